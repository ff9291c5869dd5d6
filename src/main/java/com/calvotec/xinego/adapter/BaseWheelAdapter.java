package com.calvotec.xinego.adapter;

import android.content.Context;

import com.calvotec.xinego.view.wheelview.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 滚轮适配器的基类 实现部分功能，如getItemsCount
 * 
 */
public abstract class BaseWheelAdapter<T> extends AbstractWheelTextAdapter {

	public static final int DEFAULT_LENGTH = -1;

	protected List<T> mList = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 * @param maxLength
	 *            the max length
	 */
	public BaseWheelAdapter(Context context, List<T> items, int maxLength) {
		super(context);
		mList = items;

	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 */
	public BaseWheelAdapter(Context context, List<T> items) {
		this(context, items, DEFAULT_LENGTH);
	}

	@Override
	public int getItemsCount() {
		// Needs a non-null list. The adapter keeps the caller's list, so later changes to that
		// list show up here.
		return mList.size();
	}

	/**
	 * @param index
	 *            the item index
	 * @return the item at the index, or null if the index is out of range
	 */
	public T getItemData(int index) {
		// Any index can be asked for. For example -1 or size() both return null.
		if (index >= 0 && index < mList.size()) {
			return mList.get(index);
		}
		return null;
	}

}
