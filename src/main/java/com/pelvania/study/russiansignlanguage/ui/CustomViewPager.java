package com.pelvania.study.russiansignlanguage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping is disabled unless enabled with setPagingEnabled.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Off by default, so a new pager ignores swipes until setPagingEnabled(true).
     */
    private boolean pagingEnabled = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performClick();
        // If not enabled always returns false.
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * Returning false leaves touches to child views instead of taking them for a page swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // If not enabled does not intercept touch event.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // If not enabled always returns false.
        return pagingEnabled && super.performClick();
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

}
