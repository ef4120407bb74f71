/*
 * Shows a quiz of multiple-choice questions one at a time in a WebView and grades the letters the
 * user ticks against each question's answer letters. onCreate either reuses the question list kept
 * in the app controller across a recreate, or starts ReadQuizTask, which parses the quiz XML off
 * the main thread into mAllQuestions and then builds the GUI. loadQuestion renders the question at
 * mCurrentQIndex as one HTML page, in question or solution mode per mCurrentLoadType. The page's
 * links and evaluate button call back through the "_" JavaScript bridge, which moves the index or
 * stores a response and renders again.
 */
package in.gartatix.quizdoc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import in.gartatix.app.GartatixAppController;
import in.gartatix.play.MainActivity;
import in.gartatix.play.R;
import in.gartatix.vidlist.CContentFile;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CMyQuizActivity extends Activity {

    private static final String TAG = "CMyQuizActivity";

    /**
     * Render modes for loadQuestion: 0 shows the question with an evaluate button, 1 shows the
     * grade, the correct answer and the solution above the same question.
     */
    private static int LOADTYPE_QUESTION = 0;
    private static int LOADTYPE_SOLUTION = 1;

    /**
     * Set only by initGUI, so it stays null until the questions are available.
     */
    WebView mWebView;
    /**
     * Created while the activity is constructed on the main thread, so posted work runs there,
     * where the WebView must be touched.
     */
    private Handler mHandler = new Handler();

    /**
     * Filled by ReadQuizTask on a background thread, or replaced by the controller's list on a
     * recreate; every render indexes into it.
     */
    ArrayList<CQuestionData> mAllQuestions = new ArrayList<>();
    /**
     * Index of the shown question, kept within 0 to size-1 by the bridge, and its render mode;
     * both go into the saved Bundle.
     */
    int mCurrentQIndex = 0, mCurrentLoadType = LOADTYPE_QUESTION;

    /**
     * Supplies the content file to read, and holds the question list across a recreate, since only
     * the index and mode go into the Bundle.
     */
    GartatixAppController mHac = GartatixAppController.getInstance();

    private static final String SAVED_QCURRENT = "mCurrentQ", SAVED_QCURRENTLOADTYPE = "mCurrentQLoadType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CContentFile quizFile = mHac.getCurrentVideoFile();

        // With no content file there is nothing to show, so the activity finishes without setting
        // any content.
        if (quizFile == null) {
            Log.d(TAG, "premature finish...");
            this.finish();
        } else {
            // block screenshots and screen recording of the quiz...
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            // Questions kept for a recreate are used only when the load had finished; else the
            // quiz is read again.
            if (savedInstanceState != null && mHac.getAllQuestions() != null && !mHac.getAllQuestions().isEmpty()) {
                // Taking the controller's list rather than parsing again keeps the responses given
                // before the recreate.
                this.mAllQuestions = mHac.getAllQuestions();
                mCurrentQIndex = savedInstanceState.getInt(SAVED_QCURRENT, 0);
                mCurrentLoadType = savedInstanceState.getInt(SAVED_QCURRENTLOADTYPE, LOADTYPE_QUESTION);

                Log.d(TAG, "recovered Question count: " + (mAllQuestions != null ? mAllQuestions.size() : 0));
                initGUI();
            } else
                new ReadQuizTask(this).execute(quizFile);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // The questions, with their responses, go to the controller and not the Bundle; onCreate
        // reads them back from there.
        mHac.setAllQuestions(mAllQuestions);

        state.putInt(SAVED_QCURRENT, mCurrentQIndex);
        state.putInt(SAVED_QCURRENTLOADTYPE, mCurrentLoadType);

        super.onSaveInstanceState(state);
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initGUI() {
        initGUI(this);
    }

    /**
     * Static so that ReadQuizTask, which holds the activity only through a WeakReference, can
     * build the GUI from onPostExecute.
     */
    static void initGUI(final CMyQuizActivity ctx) {

        ctx.setContentView(R.layout.activity_quizview);
        ctx.mWebView = ctx.findViewById(R.id.wvMain);
        ctx.mWebView.getSettings().setBuiltInZoomControls(true);

        ctx.mWebView.getSettings().setJavaScriptEnabled(true);
        ctx.mWebView.setLongClickable(true);
        // Returning true consumes every long press, so the WebView's own long-press handling such
        // as text selection does not run.
        ctx.mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Registers the bridge under the name "_" that the generated page calls as _.prev(),
        // _.next() and _.doSend(...); it is added before the first page loads.
        ctx.mWebView.addJavascriptInterface(ctx.new WebAppInterface(), "_");
        ctx.loadQuestion();
    }

    void loadQuestion() {
        // Posted so the page is built and loaded on the main thread even when a bridge call on
        // another thread triggers it.
        mHandler.post(() -> {
            StringBuilder sb = new StringBuilder();
            sb.append("<!DOCTYPE html><html><head><style type=\"text/css\">html, body{padding:0px;margin:0px;font-weight:bold;}img.nav{display:inline;width:32px;vertical-align:middle}img.Q{display: block;margin-left: auto;margin-right: auto;width:99%}.fR{float:right;}.fL{float:left;}.clr{clear:both;}div.nav{padding:4px;background-color:#efefef;margin-bottom:4px;}div.qhdg{margin:2px;font-size:large;font-weight:bold;color:navy;text-align:center;}.xdis{display:none}a{text-decoration:none}div.qtxt{font-size:large;margin:4px 1px;font-style: italic;}</style><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head><body>");

            // Both callers of initGUI reach here only with a non-empty list, so index 0 exists.
            CQuestionData cqd = mAllQuestions.get(mCurrentQIndex);
            // Clearing the response makes a revisited question start with no boxes ticked, and
            // keeps Response non-null for the contains checks below.
            if (LOADTYPE_QUESTION == mCurrentLoadType)
                cqd.Response = "";

            // The xdis class hides Previous on the first question and Next on the last; with 5
            // questions and index 4, only Next gets xdis.
            sb.append(String.format(Locale.ENGLISH,
                    "<div class=\"nav\"><div class=\"%s fL\"><a href=\"javascript:_.prev();\"><img class=\"nav\" src=\"back.png\" />&laquo;Previous</a></div><div class=\"%s fR\"><a  href=\"javascript:_.next();\">Next&raquo;<img class=\"nav\" src=\"next.png\" /></a></div><div class=\"clr\"></div></div>",
                    mCurrentQIndex <= 0 ? "xdis" : "",
                    mCurrentQIndex < mAllQuestions.size() - 1 ? "" : "xdis"
            ));

            // The heading is 1-based: index 0 of 5 questions shows "Question 1 of 5".
            sb.append(String.format(Locale.ENGLISH, "<div class=\"qhdg\">Question %d of %d</div>", 1 + mCurrentQIndex, mAllQuestions.size()));
            sb.append("<div style=\"padding:4px;\">");

            if (LOADTYPE_SOLUTION == mCurrentLoadType) {
                // An empty response counts as unattempted; lettersAllIn on an empty string is
                // true, so this check must come first.
                boolean isResponded = (null != cqd.Response) && cqd.Response.length() > 0;
                // Correct when the ticked letters and the answer's letters are the same set.
                boolean result = isResponded && lettersAllIn(cqd.Response, cqd.Answer)
                        && lettersAllIn(cqd.Answer, cqd.Response);

                // Example: response "ca" against answer "ac" passes both subset checks and shows
                // Correct; "a" against "ac" fails the second check and shows Wrong.
                sb.append(String.format("<div style=\"margin:10px 0px;text-align:center\">Your answer: %s (%s)</div>",
                        cqd.Response,
                        !isResponded
                                ? "<span style=\"color:Orange\">Unattempted<span>"
                                : result
                                ? "<span style=\"color:DarkGreen\">\u2714 Correct</span>"
                                : "<span style=\"color:Red\">\u2718 Wrong</span>")
                );

                sb.append(String.format(Locale.ENGLISH,
                        "<div style=\"text-align:center\" ><h2 style=\"margin: 4px;color:maroon\">Correct Answer: %s</h2></div>",
                        cqd.Answer
                ));

                // The solution image is added only when longer than 10 characters, so null or very
                // short values give no img element.
                if (cqd.QSolImage != null && cqd.QSolImage.length() > 10) {
                    Log.d(TAG, "QSolImage: " + cqd.QSolImage);
                    sb.append(String.format("<div><img class=\"Q\" src=\"data:image/png;base64, %s\" /></div>", cqd.QSolImage));
                }
                if (cqd.QSolText != null) sb.append(String.format("<div class=\"qtxt\">%s</div>", cqd.QSolText));

                // In solution mode the question itself follows below this separator.
                sb.append("<hr style=\"width:75%;height:2px;border:none;margin:24px auto 12px auto;background-color: #efefef;\"/><div>Question: </div>");
            } // end of if solution

            sb.append(String.format(Locale.ENGLISH, "<div class=\"qtxt\">%s</div>", cqd.QText));
            // QImage is embedded as the body of a base64 PNG data URI.
            sb.append(String.format(Locale.ENGLISH, "<div><img class=\"Q\" src=\"data:image/png;base64, %s\" /></div>", cqd.QImage));

            sb.append("<h3 style=\"margin: 4px;color:maroon\">Options: </h3>");
            // Each box is pre-ticked when its letter is in Response, so solution mode shows the
            // submitted choices; %% yields a literal percent sign in String.format.
            sb.append(String.format(
                    "<div style=\"margin:8px 12%%;\"><table><tr><td>Option&nbsp;A<td><input type=\"checkbox\" id=\"chkA\" value=\"a\" %s/></td></tr><tr><td>Option&nbsp;B<td><input type=\"checkbox\" id=\"chkB\" value=\"b\" %s/></td></tr><tr><td>Option&nbsp;C<td><input type=\"checkbox\" id=\"chkC\" value=\"c\" %s/></td></tr><tr><td>Option&nbsp;D<td><input type=\"checkbox\" id=\"chkD\" value=\"d\" %s/></td></tr><tr><td>Option&nbsp;E<td><input type=\"checkbox\" id=\"chkE\" value=\"e\" %s/></td></tr></table>",
                    cqd.Response.contains("a") ? "checked" : "",
                    cqd.Response.contains("b") ? "checked" : "",
                    cqd.Response.contains("c") ? "checked" : "",
                    cqd.Response.contains("d") ? "checked" : "",
                    cqd.Response.contains("e") ? "checked" : ""
            ));

            // The button joins the ticked letters in a-to-e order: A and C ticked sends "ac", none
            // ticked sends "".
            if (LOADTYPE_QUESTION == mCurrentLoadType)
                sb.append("<div style=\"margin:10px 0px;\"><button onclick='javascript:_.doSend((chkA.checked ? \"a\" : \"\")+(chkB.checked? \"b\" : \"\")+(chkC.checked? \"c\" : \"\")+(chkD.checked? \"d\" : \"\")+(chkE.checked? \"e\" : \"\"));'>click to evaluate</button></div>");

            sb.append("<hr style=\"width:75%;height:2px;border:none;margin:24px auto 12px auto;background-color: #efefef;\"/>");
            // The contact footer appears only when MainActivity.HOVENCLIENTID equals "gartatix".
            if ("gartatix".equals(MainActivity.HOVENCLIENTID))
                sb.append("<div style=\"margin: 24px 2px;text-align:center\"><img src=\"gartatix.png\"/><br/>Example Tutors +00-0000000000,<br/>Unit 1, Sample Park,<br/>Main Road, Sample Town.</div>");
            // Only the last question gets the feedback link with the poweredby text and the
            // closing body and html tags.
            if (mCurrentQIndex == mAllQuestions.size() - 1) {
                String url_proFeedback = "http://form.example";

                sb.append(String.format(Locale.ENGLISH, "<div style=\"margin: 24px 2px;text-align:center\"><a target=\"_blank\" href=\"%s\">%s</a></div></body></html>",
                        url_proFeedback, getResources().getString(R.string.poweredby)));
            }

            // The asset base URL lets the relative sources back.png, next.png and gartatix.png
            // load from the app's assets.
            mWebView.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html;", "utf-16", null);
        });
    }

    /**
     * True when every letter of letters, spaces aside, is also in other.
     */
    private static boolean lettersAllIn(String letters, String other) {
        // Checks each character against other with indexOf, so a doubled letter such as "aa"
        // against "a" still passes.
        for (int iq = 0; iq < letters.length(); iq++) {
            char c = letters.charAt(iq);
            if (' ' != c && other.indexOf(c) < 0)
                return false;
        }
        return true;
    }

    /**
     * Stores the ticked letters for the current question and switches it to solution mode, so the
     * next render shows its grade.
     */
    void submitCurrentQuestion(String resp) {
        mAllQuestions.get(mCurrentQIndex).Response = resp;
        mCurrentLoadType = LOADTYPE_SOLUTION;
        loadQuestion();
    }

    public class WebAppInterface {
        @JavascriptInterface
        public void next() {
            // Bridge calls come on a background thread, so the index moves on the main thread, and
            // only while a next question exists.
            mHandler.post(() -> {
                // Stops at the last index, so a stray call cannot move past the list.
                if (mCurrentQIndex >= mAllQuestions.size() - 1) return;
                ++mCurrentQIndex;
                mCurrentLoadType = LOADTYPE_QUESTION;
                loadQuestion();
            });
        }

        @JavascriptInterface
        public void prev() {
            mHandler.post(() -> {
                // Stops at index 0, mirroring the check in next.
                if (mCurrentQIndex <= 0) return;
                --mCurrentQIndex;
                mCurrentLoadType = LOADTYPE_QUESTION;
                loadQuestion();
            });
        }

        @JavascriptInterface
        public void doExit() {
            CMyQuizActivity.this.finish();
        }

        @JavascriptInterface
        public void doSend(String response) {
            submitCurrentQuestion(response);
        }
    }

    /**
     * Holds the activity weakly so a parse still running does not keep a destroyed activity in
     * memory.
     */
    private static class ReadQuizTask extends AsyncTask<CContentFile, Void, Boolean> {
        private WeakReference<CMyQuizActivity> activityRef;

        ReadQuizTask(CMyQuizActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(CContentFile... files) {
            CMyQuizActivity activity = activityRef.get();
            // If the activity is already gone, nothing is parsed and the result is false.
            if (activity == null) return false;
            // Only the first file given to execute is read.
            CContentFile cfile = files[0];
            CQuestionData cqd = null;

            // Each step sets success to false on failure, and the nested checks skip every later
            // step; the final value is what onPostExecute receives.
            boolean success = true;
            XmlPullParserFactory factory = null;
            try {
                factory = XmlPullParserFactory.newInstance();
            } catch (XmlPullParserException ex) {
                success = false;
            }

            if (success) {
                factory.setNamespaceAware(true);
                XmlPullParser xpp = null;
                try {
                    xpp = factory.newPullParser();
                } catch (XmlPullParserException ex) {
                    success = false;
                }
                if (success) {
                    try {
                        xpp.setInput(new StringReader(cfile.readQuizXML()));
                    } catch (XmlPullParserException ex) {
                        success = false;
                    }
                    if (success) {
                        Log.d(TAG, "XML Quiz read!");
                        int eventType = 0;
                        try {
                            eventType = xpp.getEventType();
                        } catch (XmlPullParserException ex) {
                            success = false;
                        }

                        if (success) {
                            // Holds the latest TEXT event; an END_TAG copies it into the matching
                            // field, so <Answer>ac</Answer> sets Answer to "ac".
                            String xText = null;
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG) {
                                    String eName = xpp.getName();
                                    // A CQuestionData start tag begins a new question; field end
                                    // tags while cqd is null are ignored.
                                    if ("CQuestionData".equals(eName)) cqd = new CQuestionData();
                                } // END of HANDLE START TAG
                                else if (eventType == XmlPullParser.END_TAG) {
                                    if (cqd != null) {
                                        String eName = xpp.getName();

                                        if ("CQuestionData".equals(eName)) {
                                            // Added from the background thread; onPostExecute
                                            // reads the list only after doInBackground returns.
                                            activity.mAllQuestions.add(cqd);
                                            Log.d(TAG, "Question read answer" + cqd.Answer);
                                            cqd = null;
                                        } else if ("QText".equals(eName)) cqd.QText = xText;
                                        else if ("QID".equals(eName)) cqd.QID = xText;
                                        else if ("QImageBase64".equals(eName)) {
                                            cqd.QImage = xText;
                                            Log.d(TAG, "QImage" + cqd.QImage);
                                        } else if ("Answer".equals(eName)) {
                                            cqd.Answer = xText;
                                            Log.d(TAG, "answer = " + cqd.Answer);
                                        } else if ("SolImageBase64".equals(eName)) cqd.QSolImage = xText;
                                        else if ("QSolText".equals(eName)) cqd.QSolText = xText;
                                    } // END if a question is being read
                                } // END of HANDLE END TAG
                                else if (eventType == XmlPullParser.TEXT) {
                                    xText = xpp.getText();
                                }// END of else if EventType text for INNER TEXT storage

                                // PROCEED TO NEXT PARSER POINTER
                                try {
                                    // A parse or read error ends the loop with success false,
                                    // leaving any questions already added in the list.
                                    eventType = xpp.next();
                                } catch (XmlPullParserException ex) {
                                    success = false;
                                    break;
                                } catch (IOException ex) {
                                    success = false;
                                    break;
                                }

                            } // END of WHILE document end is not reached
                        } // end of if success after event type is obtained.
                    } // end of if input was set
                } // END of If success for getting a pull parser
            } // END IF successfully created pull parser factory

            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            CMyQuizActivity activity = activityRef.get();
            // A screen that is gone gets no GUI.
            if (activity == null || activity.isDestroyed()) return;
            // A quiz that did not parse, or that has no questions, is not shown.
            if (!result || activity.mAllQuestions.isEmpty()) {
                // Finishing here leaves the WebView unset and never calls loadQuestion on an empty
                // list.
                Toast.makeText(activity, "The quiz could not be read.", Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            Log.d(TAG, "Deserialized Question count: " + (activity.mAllQuestions != null ? activity.mAllQuestions.size() : 0));
            CMyQuizActivity.initGUI(activity);
        }
    }
}
