/*
 * A ViewPager that ignores touch while swipeLocked is true, which both constructors set, so pages
 * change only through setCurrentItem. Every page change jumps without animation.
 */
package com.obmetra.crazymusic.presentation.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {
    /**
     * Package-private and never cleared here; when false, touches get normal ViewPager handling.
     */
    boolean swipeLocked;
    public NonSwipeableViewPager(Context context) {
        super(context);
        swipeLocked = true;
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeLocked = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false from intercept leaves touches to the child views, and returning false
        // from onTouchEvent declines the gesture.
        if(swipeLocked)
            return false;
        else
            return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(swipeLocked)
            return false;
        else
            return super.onTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The smoothScroll argument is ignored, so the change is always instant.
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
