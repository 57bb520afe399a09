package pt.fraunhofer.camera;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that handles the possibility to control the enabled state of paging through swipes
 */
public class SwipeControlViewPager extends ViewPager {
    /**
     * When false, both touch methods return false, so the pager neither intercepts nor consumes
     * touches and its children still receive them.
     */
    private boolean swipeEnabled = true;

    public SwipeControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the swipe state
     *
     * @param enable should the viewpager be swipeable or disabled
     */
    public void setEnableSwipe(boolean enable) {
        swipeEnabled = enable;
    }

    /**
     * Overrides ViewPager.onTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    /**
     * Overrides ViewPager.onInterceptTouchEvent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }
}
