/*
 * A menu item whose setters style its own TextView directly. The width is stored separately and
 * read by the row when it lays the item out.
 */
package com.calvotec.xinego.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 侧滑菜单项，自带显示用的 TextView
 */
public class SwipeMenuItem {

    final TextView view;
    /**
     * Width in pixels, 0 by default. A zero-width item neither shows nor adds to the swipe
     * distance.
     */
    int width;

    public SwipeMenuItem(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
    }

    @SuppressWarnings("deprecation")
    public void setBackground(Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        view.setText(title);
    }

    public void setTitleSize(int size) {
        // The one-argument setTextSize reads the size in scaled pixels (sp).
        view.setTextSize(size);
    }

    public void setTitleColor(int color) {
        view.setTextColor(color);
    }
}
