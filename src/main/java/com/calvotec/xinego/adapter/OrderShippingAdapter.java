/*
 * Renders shipping tracking entries as a vertical timeline in a ListView: each row shows a
 * location text and a time, plus a circle with connector lines above and below. Entries only grow
 * through addData, and getView picks the connectors and circle style from the row's position.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.OrderShipping;

import java.util.ArrayList;

public class OrderShippingAdapter extends BaseAdapter {
    /**
     * Grows only through addData; nothing here removes entries.
     */
    ArrayList<OrderShipping> orderShippings = new ArrayList<>();
    Context context;

    public OrderShippingAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored with no redraw, while an empty one still triggers
     * notifyDataSetChanged.
     */
    public void addData(ArrayList<OrderShipping> orderShippings) {
        if (orderShippings != null) {
            this.orderShippings.addAll(orderShippings);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return orderShippings.size();
    }

    @Override
    public Object getItem(int pos) {
        return orderShippings.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once and kept in the tag for recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orderdetail, null);
            holder = new ViewHolder();
            holder.orderdetail_item_line1 = convertView.findViewById(R.id.orderdetail_item_line1);
            holder.orderdetail_item_circle_iv = (ImageView) convertView.findViewById(R.id.orderdetail_item_circle_iv);
            holder.orderdetail_item_line2 = convertView.findViewById(R.id.orderdetail_item_line2);
            holder.orderdetail_location_tv = (TextView) convertView.findViewById(R.id.orderdetail_location_tv);
            holder.orderdetail_time_tv = (TextView) convertView.findViewById(R.id.orderdetail_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderShipping orderShipping = orderShippings.get(pos);
        // Position decides the timeline shape. With three entries, row 0 hides the line above and
        // uses circle_green_bg; row 2 hides the line below and also uses circle_green_bg; row 1
        // shows both lines with circle_c5_bg. A single entry takes only this first branch, so its
        // line below stays visible.
        if (pos == 0) {
            holder.orderdetail_item_line1.setVisibility(View.INVISIBLE);
            holder.orderdetail_item_line2.setVisibility(View.VISIBLE);
            holder.orderdetail_item_circle_iv.setBackgroundResource(R.drawable.circle_green_bg);
        } else if (pos == (orderShippings.size() - 1)) {
            holder.orderdetail_item_line1.setVisibility(View.VISIBLE);
            holder.orderdetail_item_line2.setVisibility(View.INVISIBLE);
            holder.orderdetail_item_circle_iv.setBackgroundResource(R.drawable.circle_green_bg);
        } else {
            holder.orderdetail_item_line1.setVisibility(View.VISIBLE);
            holder.orderdetail_item_line2.setVisibility(View.VISIBLE);
            holder.orderdetail_item_circle_iv.setBackgroundResource(R.drawable.circle_c5_bg);
        }
        // Concatenating with an empty string turns a null value into the text "null" rather than
        // passing null to setText.
        holder.orderdetail_location_tv.setText("" + orderShipping.getContext());
        holder.orderdetail_time_tv.setText("" + orderShipping.getTime());
        return convertView;
    }

    class ViewHolder {
        View orderdetail_item_line1;
        View orderdetail_item_line2;
        ImageView orderdetail_item_circle_iv;
        TextView orderdetail_location_tv;
        TextView orderdetail_time_tv;
    }
}
