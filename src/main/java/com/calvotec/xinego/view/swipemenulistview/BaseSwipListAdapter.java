package com.calvotec.xinego.view.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * SwipeMenuListView 的适配器基类
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {
}
