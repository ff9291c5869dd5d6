/*
 * Minimal wheel adapter contract: subclasses give an item count and the text at each index. The
 * context argument is ignored.
 */
package com.calvotec.xinego.view.wheelview;

import android.content.Context;

/**
 * 滚轮的文字适配器：条目数和每条的文字
 */
public abstract class AbstractWheelTextAdapter {

    protected AbstractWheelTextAdapter(Context context) {
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);
}
