/*
 * Tests CMyQuizActivity, which loads a quiz file into its WebView as generated HTML and takes
 * answers and paging through a JavaScript interface named "_". The helper page() waits for the
 * WebView to exist, idles the main looper, and returns the last HTML loaded. Each step therefore
 * calls the interface and then reads the redrawn page. The tests cover answering, marking, paging,
 * a recreate, the questions held on the app singleton, an empty quiz, and a screen destroyed
 * before its load finishes.
 */
package in.gartatix.quizdoc;

import android.os.Bundle;
import android.os.Looper;

import in.gartatix.ContentFiles;
import in.gartatix.app.GartatixAppController;
import in.gartatix.play.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CMyQuizActivityTest {
    /**
     * Two questions: question 1 expects the single answer b, and question 2 expects the two
     * letters ac.
     */
    private static final String QUIZ = "<?xml version=\"1.0\"?><ArrayOfCQuestionData>"
            + "<CQuestionData><QID>1</QID><QText>Which sum is 4?</QText><QImageBase64>iVBORw0KGgo=</QImageBase64>"
            + "<Answer>b</Answer><QSolText>Two and two make four.</QSolText></CQuestionData>"
            + "<CQuestionData><QID>2</QID><QText>Which are even?</QText><QImageBase64>iVBORw0KGgo=</QImageBase64>"
            + "<Answer>ac</Answer><QSolText>Both divide by two.</QSolText></CQuestionData></ArrayOfCQuestionData>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 500 times, 10 ms apart, for the WebView that the load creates, then idles once
     * more so the last loadDataWithBaseURL has run.
     */
    private static String page(CMyQuizActivity activity) throws InterruptedException {
        for (int i = 0; i < 500 && activity.mWebView == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.mWebView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The object registered under the name "_", which the page's javascript: links call.
     */
    private static CMyQuizActivity.WebAppInterface js(CMyQuizActivity activity) {
        return (CMyQuizActivity.WebAppInterface) shadowOf(activity.mWebView).getJavascriptInterface("_");
    }

    @Test
    public void aQuizIsAnsweredQuestionByQuestionAndKeptOverARecreate() throws Exception {
        File file = ContentFiles.quiz(tmp.getRoot(), "quiz.mp7q", "package=P1\nguid=g1", QUIZ);
        ContentFiles.current(file);

        ActivityController<CMyQuizActivity> controller = Robolectric.buildActivity(CMyQuizActivity.class).setup();
        CMyQuizActivity activity = controller.get();
        String html = page(activity);
        assertTrue(html.contains("Question 1 of 2"));
        assertTrue(html.contains("Which sum is 4?"));
        // On the first question, prev carries the xdis class and next carries none.
        assertTrue(html.contains("<div class=\"xdis fL\"><a href=\"javascript:_.prev();\">"));
        assertTrue(html.contains("<div class=\" fR\"><a  href=\"javascript:_.next();\">"));
        // The powered-by text is absent here and present on the last question's page.
        assertFalse(html.contains(activity.getString(R.string.poweredby)));

        CMyQuizActivity.WebAppInterface js = js(activity);
        // Each send redraws question 1 with the answer given, a mark, the correct answer b and the
        // solution; an empty answer is marked Unattempted.
        String[][] answers = {{"b", "\u2714 Correct"}, {"a", "\u2718 Wrong"}, {"", "Unattempted"}};
        for (String[] answer : answers) {
            js.doSend(answer[0]);
            html = page(activity);
            assertTrue(answer[1], html.contains("Your answer: " + answer[0] + " ("));
            assertTrue(answer[1], html.contains(answer[1]));
            assertTrue(answer[1], html.contains("Correct Answer: b"));
            assertTrue(answer[1], html.contains("Two and two make four."));
        }

        // A second tap before the page is drawn again stays on the last question.
        js.next();
        js.next();
        html = page(activity);
        assertTrue(html.contains("Question 2 of 2"));
        assertTrue(html.contains("Which are even?"));
        assertTrue(html.contains("<div class=\" fL\"><a href=\"javascript:_.prev();\">"));
        assertTrue(html.contains(activity.getString(R.string.poweredby)));
        js.doSend("a");
        assertTrue(page(activity).contains("\u2718 Wrong"));
        // The answer ac given as ca is still marked correct, so letter order does not matter.
        js.doSend("ca");
        assertTrue(page(activity).contains("\u2714 Correct"));

        // A recreate keeps the current question, and the new activity's interface still pages
        // back.
        controller.recreate();
        html = page(controller.get());
        assertTrue(html.contains("Question 2 of 2"));
        js(controller.get()).prev();
        assertTrue(page(controller.get()).contains("Question 1 of 2"));

        // After the process is gone no questions are kept, so the quiz is read again.
        GartatixAppController.getInstance().setAllQuestions(null);
        // An empty Bundle is passed as saved state, so only the cleared questions make it start
        // over at question 1.
        assertTrue(page(Robolectric.buildActivity(CMyQuizActivity.class).setup(new Bundle()).get())
                .contains("Question 1 of 2"));
    }

    @Test
    public void aQuizWithNoQuestionsClosesAndADestroyedScreenGetsNoPage() throws Exception {
        // Async loads go to a paused executor, so the test decides when they run, before or after
        // the activity is destroyed.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        ContentFiles.current(ContentFiles.quiz(tmp.getRoot(), "empty.mp7q", "package=P1\nguid=g1",
                "<ArrayOfCQuestionData></ArrayOfCQuestionData>"));
        CMyQuizActivity activity = Robolectric.buildActivity(CMyQuizActivity.class).setup().get();
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty question list makes the activity finish with a toast.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("The quiz could not be read."));

        ContentFiles.current(ContentFiles.quiz(tmp.getRoot(), "quiz.mp7q", "package=P1\nguid=g1", QUIZ));
        ActivityController<CMyQuizActivity> controller = Robolectric.buildActivity(CMyQuizActivity.class).setup();
        // The screen is destroyed before its load runs, so the finished load must not build a
        // WebView.
        controller.pause().stop().destroy();
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().mWebView);
    }
}
