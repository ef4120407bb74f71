/*
 * Drives VideoViewActivity2 under Robolectric against content files written into a temporary
 * folder and made current, with the app singleton given a fresh CSQLite before each test. Tests
 * mostly start the activity from a saved state that leaves the player paused at a position. They
 * then advance the main looper until the player is ready or the activity finishes. They check
 * decoding and playback, taps, the info toast and watermark, the saved position and watch seconds,
 * and the USB debugging check.
 */
package in.gartatix.play;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import in.gartatix.ContentFiles;
import in.gartatix.app.GartatixAppController;
import in.gartatix.vidlist.CContentFile;
import in.gartatix.vidlist.CSQLite;
import in.gartatix.vidlist.LicenseData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivity2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GartatixAppController app;
    private CSQLite sqlite;

    @Before
    public void giveTheAppItsRecords() {
        // The tests seed and read the same CSQLite the app singleton holds, so records written
        // here are the ones the activity's toast and saves use.
        app = GartatixAppController.getInstance();
        sqlite = new CSQLite(app, app.getPackageName());
        app.setSqlite(sqlite);
    }

    /**
     * Writes a content file named after the key mode into the temp folder with the given header
     * and media, and makes it the current file that the next activity opens.
     */
    private CContentFile current(String keyMode, String header, byte[] media) throws Exception {
        return ContentFiles.current(ContentFiles.content(tmp.getRoot(), keyMode + ".mp7", keyMode, header, media));
    }

    /**
     * The saved state of a recreated player that stands paused at the position.
     */
    private static Bundle pausedAt(long position) {
        Bundle state = new Bundle();
        state.putBoolean("vidplaying", false);
        state.putLong("vidpos", position);
        return state;
    }

    /**
     * Advances the paused main looper by stepMillis at a time, for at most 3000 steps, until done
     * holds. The 1 ms sleep gives background threads real time. A timeout does not fail here; the
     * caller's asserts do.
     */
    private static void runUntil(BooleanSupplier done, int stepMillis) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            Thread.sleep(1);
        }
    }

    private static View surface(VideoViewActivity2 activity) {
        return activity.mPlayerView.getVideoSurfaceView();
    }

    @Test
    public void eachKeyModeIsDecodedAndPlaysThroughToTheEnd() throws Exception {
        // Each key mode must decode to the same 500 ms tone; the key mode is the assert message,
        // so a failure names it.
        for (String keyMode : new String[]{"___", "AkB", "xyz"}) {
            current(keyMode, "package=P1\nguid=g-" + keyMode + "\nduration=1", ContentFiles.wav(500));
            ActivityController<VideoViewActivity2> controller =
                    Robolectric.buildActivity(VideoViewActivity2.class).setup(pausedAt(0));
            VideoViewActivity2 activity = controller.get();
            runUntil(() -> activity.mPlayer.getPlaybackState() == Player.STATE_READY, 10);
            assertEquals(keyMode, Player.STATE_READY, activity.mPlayer.getPlaybackState());
            assertEquals(keyMode, 500, activity.mPlayer.getDuration());

            // With the player paused at 0, a tap starts play; the 500 ms tone then ends and the
            // activity finishes itself.
            surface(activity).performClick();
            runUntil(activity::isFinishing, 10);
            assertEquals(keyMode, Player.STATE_ENDED, activity.mPlayer.getPlaybackState());
            assertTrue(keyMode, activity.isFinishing());
            // Tears this activity down before the next loop builds another.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theInfoToastAndTheWatermarkShowTheRecordsAndLicenceValues() throws Exception {
        // Seeds record g1 with one view and 150 seconds. Opening the activity adds a view, so the
        // toast expects 2 views and 3 minutes.
        sqlite.getWatchData("g1", "P1", "Tone", 600);
        sqlite.savePlaySeconds(150, "g1", "P1");
        CContentFile file = current("___", "package=P1\nguid=g1\ntitle=Tone\nduration=600\npopup=Licensed to",
                ContentFiles.wav(500));
        LicenseData values = new LicenseData();
        values.EMail = "me@example.com";
        values.PopupTextColor = "#FF0000";
        values.Expiry = new java.util.Date();
        // Licence values feed the watermark: the popup text, the e-mail in brackets, and the
        // licence's colour.
        file.applyLicense(values);

        VideoViewActivity2 activity = Robolectric.buildActivity(VideoViewActivity2.class).setup().get();
        assertTrue(ShadowToast.showedToast(String.format("Tone%n%nViewed 2 times, 3 minutes watched.")));
        TextView watermark = activity.findViewById(R.id.tvToast);
        assertEquals("Licensed to(me@example.com)", watermark.getText().toString());
        assertEquals(0xFFFF0000, watermark.getCurrentTextColor());

        // With no popup line in the header, the watermark is the e-mail alone.
        current("___", "package=P1\nguid=g2", ContentFiles.wav(500)).applyLicense(values);
        activity = Robolectric.buildActivity(VideoViewActivity2.class).setup().get();
        assertEquals("me@example.com", ((TextView) activity.findViewById(R.id.tvToast)).getText().toString());

        // With a popup but no licence, the brackets stay, empty.
        current("___", "package=P1\nguid=g3\npopup=Free sample", ContentFiles.wav(500));
        activity = Robolectric.buildActivity(VideoViewActivity2.class).setup().get();
        assertEquals("Free sample()", ((TextView) activity.findViewById(R.id.tvToast)).getText().toString());
    }

    @Test
    public void aTapTogglesPlayAndALongPressSetsTheSpeedForTheNextStartToo() throws Exception {
        current("___", "package=P1\nguid=g1", ContentFiles.wav(500));
        VideoViewActivity2 activity = Robolectric.buildActivity(VideoViewActivity2.class).setup(pausedAt(0)).get();
        surface(activity).performClick();
        assertTrue(activity.mPlayer.getPlayWhenReady());
        surface(activity).performClick();
        assertFalse(activity.mPlayer.getPlayWhenReady());

        // A long press opens a speed list, and clicking item 10 must set 1.4x and close the
        // dialog.
        assertTrue(surface(activity).performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(10);
        assertEquals(1.4f, activity.mPlayer.getPlaybackParameters().speed, 0f);
        assertFalse(dialog.isShowing());

        // A new activity starts at 1.4x too, so the chosen speed outlives the activity.
        activity = Robolectric.buildActivity(VideoViewActivity2.class).setup(pausedAt(0)).get();
        assertEquals(1.4f, activity.mPlayer.getPlaybackParameters().speed, 0f);
    }

    @Test
    public void stoppingSavesThePositionTenSecondsEarlierAndTheWatchSecondsAtTheSpeed() throws Exception {
        new CProfileManager(app).setPlaybackSpeed(16);
        sqlite.getWatchData("g1", "P1", "Long", 600);
        // Starting at 32 s of a 35 s tone, play passes 30 s before its end, the case in which the
        // stop saves a position 10 s earlier.
        current("___", "package=P1\nguid=g1\ntitle=Long\nduration=600", ContentFiles.wav(35_000));
        ActivityController<VideoViewActivity2> controller =
                Robolectric.buildActivity(VideoViewActivity2.class).setup(pausedAt(32_000));
        VideoViewActivity2 activity = controller.get();
        runUntil(() -> activity.mPlayer.getPlaybackState() == Player.STATE_READY, 10);
        surface(activity).performClick();
        // Sleeping over a second lets the stop watch count at least one whole second of play.
        Thread.sleep(1100);
        runUntil(activity::isFinishing, 10);
        long stoppedAt = activity.mPlayer.getContentPosition();
        controller.pause().stop();

        // Played to its end, past 30 s: the next start resumes 10 s before where it stopped.
        assertTrue(stoppedAt > 30_000);
        // Built with no saved state, the activity must take its start position from what the stop
        // saved.
        VideoViewActivity2 next = Robolectric.buildActivity(VideoViewActivity2.class).setup().get();
        assertEquals(stoppedAt - 10_000, next.startPosition);
        // At 2.0x each watched second counts twice.
        int watched = sqlite.getWatchStatistics("g1", "P1").get_watchTime();
        assertTrue("watched " + watched, watched >= 2 && watched % 2 == 0);
    }

    @Test
    public void timeSpentBufferingIsNotWatchTime() throws Exception {
        current("___", "package=P1\nguid=g1", ContentFiles.wav(500));
        VideoViewActivity2 activity = Robolectric.buildActivity(VideoViewActivity2.class).setup(pausedAt(0)).get();
        // Calls the player listener directly, READY then BUFFERING while playing, so the stop
        // watch must not run through the 1.1 s sleep.
        activity.onPlayerStateChanged(true, Player.STATE_READY);
        activity.onPlayerStateChanged(true, Player.STATE_BUFFERING);
        Thread.sleep(1100);
        assertEquals(0, app.getStopWatch().getElapsedTimeSecs());
    }

    @Test
    public void withUsbDebuggingOnTheActivityFinishesOnResume() throws Exception {
        // Turns on the global ADB_ENABLED setting before the activity resumes.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        current("___", "package=P1\nguid=g1", ContentFiles.wav(500));
        VideoViewActivity2 activity = Robolectric.buildActivity(VideoViewActivity2.class).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("Please restart this app."));
    }
}
