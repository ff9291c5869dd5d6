/*
 * Shows a grid of brands. Each cell holds the brand name and a logo that ImageLoader loads from
 * the URL Util.getImageUrl builds from the brand's logo value. Tapping a cell opens
 * GoodsListActivity for that brand when the context is MainActivity, and otherwise posts the brand
 * id to the handler so the hosting screen can act on it. The adapter keeps its own list, filled by
 * a constructor and replaced by updateAdapter, and first_cat goes along with each brand launch.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.GoodsListActivity;
import com.calvotec.xinego.activity.MainActivity;
import com.calvotec.xinego.bean.Brand;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

public class CategoryPinPaiAdapter extends BaseAdapter{
	
	
	private Context context;
	/**
	 * The constructors fill this list by copying the caller's elements with addAll, so later
	 * changes to the caller's list don't reach the grid. updateAdapter is the way to replace the
	 * contents.
	 */
	private ArrayList<Brand> brand = new ArrayList<Brand>();
	public Handler handler;
	private String first_cat;
	
	
	
	public CategoryPinPaiAdapter(ArrayList<Brand> brand,
			Context context,Handler handler) {
		this.handler = handler;
		this.brand.addAll(brand);
		this.context = context;
	}
	
	public CategoryPinPaiAdapter(ArrayList<Brand> brand,
			Context context,String first_cat) {
		this.brand.addAll(brand);
		this.context = context;
		this.first_cat = first_cat;
	}
	

	@Override
	public int getCount() {
		return brand.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if(convertView ==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gridview, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.gridview_item_iv);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.gridview_item_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv.setText(brand.get(position).getBrand_name());
		  ImageLoader.getInstance().displayImage(
				  Util.getImageUrl(brand.get(position).getBrand_logo()), viewHolder.iv);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(context instanceof MainActivity){
					Intent i = new Intent(context,GoodsListActivity.class);
					i.putExtra("flag", GoodsListActivity.FLAG_FROM_BRAND);
					i.putExtra("brand_id", brand.get(position).getBrand_id());
					i.putExtra("first_cat", first_cat);
					context.startActivity(i);
				}else{
					Message message = new Message();
					// Code 2 marks a brand tap. CategoryRightAdapter sends 0 and 1 for the two
					// category levels.
					message.what = 2;
					message.obj = brand.get(position).getBrand_id();
					handler.sendMessage(message);
					
				}
				
			}
		});
		
		return convertView;
	}
	
	
	private class ViewHolder{
		ImageView iv ;
		TextView tv;
	}
	/**
	 * Replaces the brands and first_cat together, then asks the grid to redraw so every visible
	 * cell is rebound to the new list.
	 */
	public void updateAdapter( String first_cat,ArrayList<Brand>  brands) {
		this.brand.clear();
		this.brand.addAll(brands);
		this.first_cat = first_cat;
		notifyDataSetChanged();
	}
	

}
