/*
 * Adapts a list of Region items for a wheel picker, showing each region's local name, or null when
 * getItemData returns null for the index.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;

import com.calvotec.xinego.bean.Region;

import java.util.List;

/**
 * 省的adapter
 */
public class ProvinceWheelAdapter extends BaseWheelAdapter<Region> {
	public ProvinceWheelAdapter(Context context, List<Region> datas) {
		super(context, datas);
	}

	@Override
	protected CharSequence getItemText(int index) {
		Region data = getItemData(index);
		return data != null ? data.getLocal_name() : null;
	}
}
