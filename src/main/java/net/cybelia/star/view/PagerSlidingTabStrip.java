package net.cybelia.star.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The library's tab strip with destory(), which the tab screens call when they close.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    private ViewPager mPager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        super.setViewPager(pager);
        mPager = pager;
    }

    /**
     * Lets go of the pager and the page listener.
     */
    public void destory() {
        setOnPageChangeListener(null);
        if (mPager != null) {
            mPager.setOnPageChangeListener(null);
            mPager = null;
        }
    }
}
