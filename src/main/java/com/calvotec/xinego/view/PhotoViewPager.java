/*
 * A ViewPager that treats an IllegalArgumentException raised while intercepting touch as "do not
 * intercept".
 */
package com.calvotec.xinego.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：缩放手势时 ViewPager 可能抛出 IllegalArgumentException，这里吞掉
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false lets the event go on to the child view, so the child keeps the
            // gesture.
            return false;
        }
    }
}
