/*
 * Drives MainActivity end to end under Robolectric: the first-start prompt, adding a folder
 * through the stub documents provider, listing and rescanning, the licence screen with the device
 * code, and which viewer each kind of free file opens. A fixed ANDROID_ID makes the device code
 * predictable.
 */
package in.gartatix.play;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import in.gartatix.ContentFiles;
import in.gartatix.app.GartatixAppController;
import in.gartatix.pdfdoc.ScreenSlidePagerActivity;
import in.gartatix.quizdoc.CMyQuizActivity;
import in.gartatix.stubs.LocalFolderDocumentsProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // The device code of this ANDROID_ID: '5' % 9, 'f' % 9, '3' % 9, 'a' % 9.
    private static final String DEVICE_CODE = "8367";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each test sets the same ANDROID_ID, so the device code is always DEVICE_CODE.
     */
    @Before
    public void setAndroidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d468");
    }

    /**
     * Clicks Add folder, answers the folder picker with dir through the stub provider and waits
     * for the scan to finish.
     */
    private static MainActivity startWithFolder(File dir) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnAddFolder).performClick();
        LocalFolderDocumentsProvider.answerFolderPicker(activity, dir);
        return waitForScan(activity);
    }

    /**
     * Polls for up to 1000 rounds of 10 ms while the wait screen (child 0) shows; idling the main
     * looper lets the scan's onPostExecute run.
     */
    private static MainActivity waitForScan(MainActivity activity) throws InterruptedException {
        ViewFlipper flipper = activity.findViewById(R.id.vfMain);
        for (int i = 0; i < 1000 && flipper.getDisplayedChild() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static int shown(MainActivity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.vfMain)).getDisplayedChild();
    }

    /**
     * Trimming removes the four-space indent of file rows, so they compare with bare titles.
     */
    private static List<String> listed(MainActivity activity) {
        ListView list = activity.findViewById(R.id.lvFiles);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getItem(i).toString().trim());
        return rows;
    }

    /**
     * Clicks a row through the list's item listener; returns null when no activity was started.
     */
    private static Intent choose(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.lvFiles);
        list.performItemClick(null, row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFirstStartAsksForAFolder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 2 is the message screen, which shows the prompt when no folder has been saved.
        assertEquals(2, shown(activity));
        assertTrue(((TextView) activity.findViewById(R.id.tvMessage)).getText().toString().contains("Add a folder"));
    }

    @Test
    public void anAddedFolderIsListedAndScannedAgainAtTheNextStart() throws Exception {
        File dir = tmp.newFolder("course");
        ContentFiles.content(dir, "one.mp7", "___", "package=P1\nguid=g1\ntitle=One", new byte[100]);
        ContentFiles.quiz(dir, "two.mp7q", "package=P1\nguid=g2\ntitle=Two", "<ArrayOfCQuestionData/>");

        MainActivity activity = startWithFolder(dir);
        assertEquals(1, shown(activity));
        assertEquals(Arrays.asList("COURSE", "One", "Two (quiz)"), listed(activity));

        // A new activity lists the folder again with no picker, since the URI was saved and its
        // permission persisted.
        MainActivity next = waitForScan(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(Arrays.asList("COURSE", "One", "Two (quiz)"), listed(next));
    }

    @Test
    public void aFileWithoutALicenceShowsTheDeviceCodeAndBackReturnsToTheList() throws Exception {
        File dir = tmp.newFolder("course");
        ContentFiles.content(dir, "one.mp7", "___", "package=P1\nguid=g1", new byte[100]);
        // None of these matches: another device code, expired, another client id.
        ContentFiles.licence(dir, "device.snkx", "a@example.com", "YOUR_CLIENT_ID|P1|1234|2099-01-01|#FF0000|0|1|1|1|1");
        // This licence matches in all but expiry, which is in the past, and its last flag is 0, so
        // it is not evergreen either.
        ContentFiles.licence(dir, "expired.snkx", "a@example.com", "YOUR_CLIENT_ID|P1|" + DEVICE_CODE + "|2020-01-01|#FF0000|0|1|1|1|0");
        ContentFiles.licence(dir, "client.snkx", "a@example.com", "OTHER|P1|" + DEVICE_CODE + "|2099-01-01|#FF0000|0|1|1|1|1");
        MainActivity activity = startWithFolder(dir);

        // Row 1 is the only file; no viewer starts, and the licence screen (child 4) shows
        // instead.
        assertNull(choose(activity, 1));
        assertEquals(4, shown(activity));
        assertTrue(((TextView) activity.findViewById(R.id.tvLicenseRequired)).getText().toString().contains(DEVICE_CODE));
        // The gate returns before the file is made current, so no file reaches a viewer.
        assertNull(GartatixAppController.getInstance().getCurrentVideoFile());

        // Back from the licence screen returns to the file list (child 1).
        activity.onBackPressed();
        assertEquals(1, shown(activity));
    }

    @Test
    public void aFreeFileOpensInTheViewerOfItsKind() throws Exception {
        File dir = tmp.newFolder("free");
        // One page after the media gives this file both a video row "A" and a page-only row "A
        // (pages)", and its package opens without any licence.
        ContentFiles.content(dir, "a.mp7", "___", "package=ABCDE\nguid=g1\ntitle=A", new byte[100], new byte[]{1});
        ContentFiles.quiz(dir, "b.mp7q", "package=ABCDE\nguid=g2\ntitle=B", "<ArrayOfCQuestionData/>");
        MainActivity activity = startWithFolder(dir);
        assertEquals(Arrays.asList("FREE", "A", "A (pages)", "B (quiz)"), listed(activity));

        List<Class<?>> viewers = Arrays.asList(VideoViewActivity2.class, ScreenSlidePagerActivity.class, CMyQuizActivity.class);
        for (int row = 1; row <= 3; row++) {
            Intent started = choose(activity, row);
            assertEquals(viewers.get(row - 1).getName(), started.getComponent().getClassName());
            // The viewer reads the same object that the tapped row holds in mRows.
            assertSame(activity.mRows.get(row), GartatixAppController.getInstance().getCurrentVideoFile());
        }
    }
}
