/*
 * Shows a list of goods with a thumbnail, a name, a price split across two views and a row of
 * small tag labels. Views are recycled through a holder set as the row tag. The tag row is emptied
 * and refilled from the item's flag strings on every bind.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.GoodsListGoods;
import com.calvotec.xinego.util.DensityUtil;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

//商品列表的Adapter
public class GoodsListAdapter extends BaseAdapter {

    private ArrayList<GoodsListGoods> goodsList;
    private Context context;

    public GoodsListAdapter(Context c, ArrayList<GoodsListGoods> l) {
        context = c;
        // Holds the caller's list itself, not a copy.
        goodsList = l;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the goods object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_goods_list, null);
            viewHolder = new ViewHolder();
            viewHolder.iv1 = view.findViewById(R.id.item_goods_list_iv1);
            viewHolder.tv1 = view.findViewById(R.id.item_goods_list_tv1);
            viewHolder.tv2 = view.findViewById(R.id.item_goods_list_tv2);
            viewHolder.tv3 = view.findViewById(R.id.item_goods_list_tv3);
            viewHolder.ll1 = view.findViewById(R.id.item_goods_list_ll1);
            view.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) view.getTag();
        }
        ImageLoader.getInstance().displayImage(Util.getImageUrl(goodsList.get(i).getSmall_pic()), viewHolder.iv1);
        viewHolder.tv1.setText(goodsList.get(i).getName());
        // Splits on a literal dot. "9.999" shows "9." and "99", "9" shows "9." and "00", and "9.5"
        // shows "9." and "5".
        String[] strings = goodsList.get(i).getPrice().split("\\.");
        if (strings.length == 1) {
            viewHolder.tv2.setText(strings[0] + ".");
            viewHolder.tv3.setText("00");
        } else {
            viewHolder.tv2.setText(strings[0] + ".");
            if (strings[1].length() > 2) {
                viewHolder.tv3.setText(strings[1].substring(0, 2));
            } else {
                viewHolder.tv3.setText(strings[1]);
            }
        }
        // Clears tags left by the goods this recycled row showed before.
        viewHolder.ll1.removeAllViews();
        // One label per flag string; an empty flag list leaves the row blank.
        for (String string : goodsList.get(i).getFlag()) {
            TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.btn_flag_goods_list);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only a right margin is set, so labels sit in a line with a gap after each.
            lp.setMargins(0, 0, DensityUtil.dip2px(context, 8), 0);
            textView.setLayoutParams(lp);
            textView.setTextColor(Color.WHITE);
            textView.setText(string);
            // The single-argument setTextSize uses scaled pixels, so 10 follows the user's font
            // scale.
            textView.setTextSize(10);
            viewHolder.ll1.addView(textView);
        }

        return view;
    }

    private class ViewHolder {
        ImageView iv1;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        LinearLayout ll1;
    }

}
