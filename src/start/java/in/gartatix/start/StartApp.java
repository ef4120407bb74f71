/*
 * The app's start under Robolectric, its host here (see README): builds MainActivity through
 * create, start and resume, prints the texts that its screen shows and writes target/screen.png.
 * With -Dcontent=DIR it presses "Add folder" and answers the folder picker with DIR, through the
 * stubs/ documents provider. It sets only what a device has: an ANDROID_ID.
 */
package in.gartatix.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import in.gartatix.play.MainActivity;
import in.gartatix.play.R;
import in.gartatix.stubs.LocalFolderDocumentsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run as a JUnit test so that Robolectric supplies the Android classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Set before the activity is built, because the device code comes from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d468");
        // setup runs create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String content = System.getProperty("content");
        if (content != null && !content.isEmpty()) {
            activity.findViewById(R.id.btnAddFolder).performClick();
            LocalFolderDocumentsProvider.answerFolderPicker(activity, new File(content));
            ViewFlipper flipper = activity.findViewById(R.id.vfMain);
            // The scan runs off the main thread while the wait screen (child 0) shows.
            for (int i = 0; i < 3000 && flipper.getDisplayedChild() == 0; i++) {
                // Each round idles the main looper, so onPostExecute can switch the flipper. This
                // takes at most about 30 s.
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Lets posted work and layout finish before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden views are skipped with their children, so only the shown flipper child prints.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
