package com.calvotec.xinego.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.Category;

import java.util.ArrayList;

public class CategoryLeftAdapter extends BaseAdapter{
	
	private ArrayList<Category> cartgory;
	private Context context;
	private View selectedView;
	private int selectedPosition;
	
	private boolean flag = true;

	public CategoryLeftAdapter(ArrayList<Category> cartgory, Context context){
		this.cartgory = cartgory;
		this.context = context;
	}
	
	
	@Override
	public int getCount() {
		return cartgory.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_categoryleft, null);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.categoryleft_tv);
			viewHolder.line = convertView.findViewById(R.id.categoryleft_line);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.categoryleft_view);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The first time row 0 is drawn it is marked as selected, so the list opens with the first
		// category highlighted. flag stops this from happening again on later redraws.
		if( position == 0 && flag){
			flag = false;
			changeItemBackground(convertView, position);
		}else if(position == selectedPosition){
			// A recycled view now showing the selected row takes the highlight over.
			changeItemBackground(convertView, position);
		}else if(convertView == selectedView){
			// The highlighted view now shows another row, so it is reset and no longer held.
			selectedView = null;
			viewHolder.tv.setTextColor(Color.BLACK);
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.relativeLayout.setBackgroundResource(R.drawable.bg_category_left_item);
		}
		
		viewHolder.tv.setText(cartgory.get(position).getCat_name());
		
		return convertView;
	}
	
	/**
	 * Highlights the given row and resets the row highlighted before it. If the same view at the
	 * same position is already selected, nothing changes and false is returned. selectedView holds the
	 * row view last highlighted; getView moves it along when rows are recycled.
	 */
	public boolean changeItemBackground(View view, int position) {
		ViewHolder viewHolder;
		if (selectedView != null) {
			if (selectedView == view &&position == selectedPosition) {
				return false;
			} 
			
			viewHolder = (ViewHolder) selectedView.getTag();
			viewHolder.tv.setTextColor(Color.BLACK);
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.relativeLayout.setBackgroundResource(R.drawable.bg_category_left_item);
		}
		
		viewHolder =(ViewHolder)view.getTag();
		viewHolder.tv.setTextColor(0xfff12f49);
		viewHolder.line.setVisibility(View.VISIBLE);
		viewHolder.relativeLayout.setBackgroundColor(Color.WHITE);
		selectedView = view;
		selectedPosition = position;
		
		return true;
	}

	private class ViewHolder{
		TextView tv ;
		View line;
		RelativeLayout relativeLayout;
	}
}
