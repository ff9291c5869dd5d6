package com.calvotec.xinego.adapter;

import android.content.Context;

import com.calvotec.xinego.bean.Region;

import java.util.List;

/**
 * 区域滚轮tab的适配器
 * 
 */
public class AreaWheelAdapter extends BaseWheelAdapter<Region> {

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param items
	 *            the items
	 */
	public AreaWheelAdapter(Context context, List<Region> items) {
		super(context, items);
	}

	@Override
	protected CharSequence getItemText(int index) {
		Region region = getItemData(index);

		return region != null ? region.getLocal_name() : null;
	}

}
