/*
 * Shows the pages of the controller's current content file as full-screen images that the user
 * swipes through. onCreate takes the file from GartatixAppController and closes at once if the
 * file or the stop watch is missing. Otherwise it gives a ViewPager an adapter that makes one
 * ScreenSlidePageFragment per page index. Each fragment reads its page bytes back through
 * mPDFFile.
 */
package in.gartatix.pdfdoc;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import in.gartatix.app.GartatixAppController;
import in.gartatix.play.R;
import in.gartatix.vidlist.CContentFile;

public class ScreenSlidePagerActivity extends FragmentActivity
{
    CContentFile mPDFFile;
    View mDecorView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final GartatixAppController appCont = GartatixAppController.getInstance();
        mPDFFile = appCont.getCurrentVideoFile();
        // Both values must be present; the early return skips the layout setup, so a finishing
        // activity builds no pager.
        if (null == mPDFFile || null == appCont.getStopWatch())
        {
            finish();
            return;
        }

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_screen_slide);

        ViewPager viewPager = findViewById(R.id.pager);
        // With reverse drawing order the left page is drawn above the right one, so it slides over
        // the page that DepthPageTransformer shrinks and fades in place.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));

        mDecorView = getWindow().getDecorView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // The flags are set again on each focus gain because they can be cleared while the window
        // lacks focus; the sticky mode lets a swipe show the bars only briefly.
        if (hasFocus)
        {
            mDecorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // The pager position is used directly as the page index.
            return ScreenSlidePageFragment.create(position);
        }

        @Override
        public int getCount()
        {
            // The count is read from the file on every call, so it always matches mPDFFile.
            return mPDFFile.getCountOfPDFPages();
        }

    }
}
