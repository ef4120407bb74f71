package in.gartatix.pdfdoc;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    public void transformPage(View view, float position)
    {
        // Width is read each call because the translation must cancel exactly one page of sliding.
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity, -1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        }
        else if (position <= 0) { // [-1, 0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Reset every property the right-hand branch may have changed, since ViewPager reuses
            // page views and would otherwise keep a shrunken or shifted page.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
        else if (position <= 1) { // (0, 1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // At position 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875; it reaches MIN_SCALE only
            // when the page is fully to the right.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
        else {
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
