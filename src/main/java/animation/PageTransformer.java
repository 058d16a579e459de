package animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page change effect of the step pagers: the page that leaves fades out while the next one fades in.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
