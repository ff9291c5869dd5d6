/*
 * Lists second-level categories. Each row shows the category name and, below it, its third-level
 * categories wrapped into as many horizontal sub-rows as the available width needs. A tap on the
 * second-level area or on a third-level name opens GoodsListActivity with that category id and
 * first_cat when the context is MainActivity. Otherwise the tap sends the id to the handler, with
 * what 0 for second level and 1 for third level. The context must be an Activity, because the
 * constructors cast it to read the window width that sets the wrap width.
 */
package com.calvotec.xinego.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.GoodsListActivity;
import com.calvotec.xinego.activity.MainActivity;
import com.calvotec.xinego.bean.Category;
import com.calvotec.xinego.util.DensityUtil;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

/**
 * 分类列表右侧adapter（包括分类和品牌）
 * 
 *
 */
public class CategoryRightAdapter extends BaseAdapter {

	private ArrayList<Category> includes = new ArrayList<Category>();
	private Context context;
	private LayoutInflater inflate;
	public Handler handler;
	// 填充子分类的线性布局的宽度
	private int linearWidth;
	private String first_cat;

	public CategoryRightAdapter(ArrayList<Category> includes, Context context,
			Handler handler) {
		this.handler = handler;
		// This constructor keeps the caller's list itself, so the clear and addAll in
		// updateAdapter change that list too. The other constructor copies the elements into the
		// adapter's own list.
		this.includes = includes;
		this.context = context;
		inflate = LayoutInflater.from(context);
		// The wrap width is 70% of the window width minus 44dp; multiplying before dividing keeps
		// integer division from dropping more than a fraction. For a 1080px window where 44dp
		// comes to 132px, that is 756 - 132 = 624px.
		this.linearWidth = Util.getWindowsWith((Activity) context) * 7 / 10
				- DensityUtil.dip2px(context, 44);
	}

	public CategoryRightAdapter(ArrayList<Category> includes, Context context,
			String first_cat) {
		this.first_cat = first_cat;
		this.includes.addAll(includes);
		this.context = context;
		inflate = LayoutInflater.from(context);
		this.linearWidth = Util.getWindowsWith((Activity) context) * 7 / 10
				- DensityUtil.dip2px(context, 44);
	}

	@Override
	public int getCount() {
		return includes.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflate.inflate(R.layout.listitem_categoryright,
					null);
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.categoryright_tv);
			viewHolder.line = convertView
					.findViewById(R.id.categoryright_line);
			viewHolder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.categoryright_linearlayout);
			viewHolder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.categoryright_second);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv.setText(includes.get(position).getCat_name());

		viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof MainActivity) {
					Intent i = new Intent(context, GoodsListActivity.class);
					i.putExtra("flag", GoodsListActivity.FLAG_FROM_CATEGORY);
					i.putExtra("second_id", includes.get(position).getCat_id());
					i.putExtra("first_cat", first_cat);
					context.startActivity(i);
				} else {
					Message message = new Message();
					message.what = 0;
					message.obj = includes.get(position).getCat_id();
					handler.sendMessage(message);
				}
			}
		});

		// 填充第三级分类
		int currentWidth = 0; // 当前线性布局的宽度
		LinearLayout linearLayout = new LinearLayout(context);
		ArrayList<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
		// A recycled row still holds the sub-rows from its last binding, so they are removed
		// before one empty sub-row is added. With no third-level list, the row keeps just that
		// empty sub-row.
		viewHolder.linearLayout.removeAllViews();
		viewHolder.linearLayout.addView(linearLayout);
		linearLayouts.add(linearLayout);
		if (includes.get(position).getIncludes() != null) {
			for (final Category category : includes.get(position).getIncludes()) {
				View view = inflate.inflate(
						R.layout.listitem_categoryright_item, null);
				TextView tv = (TextView) view
						.findViewById(R.id.categoryright_item_tv);
				tv.setText(category.getCat_name());

				// UNSPECIFIED specs measure the text at its natural width, with no limit from a
				// parent.
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				tv.measure(w, h);

				// Equal weight on every item stretches the items of one sub-row across its width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
				view.setLayoutParams(lp);
				int width = tv.getMeasuredWidth();
				// Each item adds its width plus 10 to the running sum. When the sum passes
				// linearWidth, a new sub-row starts and the sum restarts at the item's own width.
				// With linearWidth 624 and three items 200 wide, the sums are 210, 420 and 630, so
				// the third item opens a second sub-row where the sum is 200.
				currentWidth = currentWidth + width + 10;
				if (currentWidth > linearWidth) {
					currentWidth = width;
					LinearLayout newLinearLayout = new LinearLayout(context);
					linearLayouts.add(newLinearLayout);
					viewHolder.linearLayout.addView(newLinearLayout);
				}

				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (context instanceof MainActivity) {
							Intent i = new Intent(context,
									GoodsListActivity.class);
							i.putExtra("flag", GoodsListActivity.FLAG_FROM_CATEGORY);
							i.putExtra("cat_id", category.getCat_id());
							i.putExtra("first_cat", first_cat);
							context.startActivity(i);
						} else {
							Message message = new Message();
							message.what = 1;
							message.obj = category.getCat_id();
							handler.sendMessage(message);
						}

					}
				});
				// Appends to the newest sub-row, which is the one just created whenever this item
				// overflowed.
				linearLayouts.get(linearLayouts.size() - 1).addView(view);

			}
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tv;
		private View line;
		private LinearLayout linearLayout;// 第三级分类，线性布局
		private RelativeLayout relativeLayout;// 第二级分类的点击区域

	}

	/**
	 * Replaces the categories and first_cat together and redraws the list.
	 */
	public void updateAdapter(String first_cat, ArrayList<Category> categories) {
		this.includes.clear();
		this.includes.addAll(categories);
		this.first_cat = first_cat;
		notifyDataSetChanged();
	}

}
