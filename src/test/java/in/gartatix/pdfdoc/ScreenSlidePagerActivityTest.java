/*
 * Builds page-only content files and checks that ScreenSlidePagerActivity pages through the
 * current file's images, keeps page bytes out of its saved state, and finishes when there is no
 * file to show.
 */
package in.gartatix.pdfdoc;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import in.gartatix.ContentFiles;
import in.gartatix.play.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenSlidePagerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every page is 20 pixels high, so the width alone tells which page a fragment shows.
     */
    private static byte[] png(int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The width of the image that the page's fragment shows.
     */
    private static int shownWidth(ScreenSlidePagerActivity activity, int page) {
        // Finds the fragment whose ARG_PAGE argument equals the page; returns -1 when the pager
        // has not created that page yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page == fragment.getArguments().getInt(ScreenSlidePageFragment.ARG_PAGE)) {
                ImageView image = fragment.getView().findViewById(R.id.iv);
                return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
            }
        }
        return -1;
    }

    @Test
    public void thePagesOfTheCurrentFileShowInAPager() throws Exception {
        // Widths 30, 40 and 50 stand for pages 0, 1 and 2, so a wrong page mapping shows up as a
        // wrong width.
        byte[][] pages = {png(30), png(40), png(50)};
        File file = ContentFiles.content(tmp.getRoot(), "pages.mp7x", "___", "package=P1\nguid=g1", new byte[0], pages);
        ContentFiles.current(file);

        ScreenSlidePagerActivity activity = Robolectric.buildActivity(ScreenSlidePagerActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(30, shownWidth(activity, 0));

        // Idling the main looper lets the pager create page 1's fragment before its image is
        // checked.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(40, shownWidth(activity, 1));
    }

    @Test
    public void theSavedStateHoldsNoPageImages() throws Exception {
        // Two pages of 400,000 bytes each; a saved state that held either page would go far over
        // the 100,000-byte bound.
        byte[] page = new byte[400_000];
        new Random(1).nextBytes(page);
        File file = ContentFiles.content(tmp.getRoot(), "big.mp7x", "___", "package=P1\nguid=g1", new byte[0], page, page);
        ContentFiles.current(file);

        ActivityController<ScreenSlidePagerActivity> controller =
                Robolectric.buildActivity(ScreenSlidePagerActivity.class).setup();
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // The message reports the actual parcel size when the check fails.
        assertTrue("saved " + parcel.dataSize(), parcel.dataSize() < 100_000);
        parcel.recycle();
    }

    @Test
    public void withNoCurrentFileTheActivityFinishes() {
        // Asserts that the activity is already finishing right after setup when it finds no
        // current file.
        assertTrue(Robolectric.buildActivity(ScreenSlidePagerActivity.class).setup().get().isFinishing());
    }
}
