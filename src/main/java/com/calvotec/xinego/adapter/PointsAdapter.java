/*
 * ListView adapter over a caller-owned list of points entries. Each row shows reason, time and
 * point text through a cached view holder.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.PointsItem;

import java.util.ArrayList;

//积分明细列表，每页通过addPoints追加
public class PointsAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's own list, not a copy. addPoints appends into it, so the caller also
     * sees the added entries.
     */
    private ArrayList<PointsItem> points;

    public PointsAdapter(Context context, ArrayList<PointsItem> points) {
        this.context = context;
        this.points = points;
    }

    public void addPoints(ArrayList<PointsItem> list) {
        points.addAll(list);
        // Earlier pages stay and each call adds the next page at the end; for example, 20 rows
        // plus a page of 20 gives 40.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return points.size();
    }

    @Override
    public Object getItem(int i) {
        return points.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflated without a parent. The holder stored in the tag lets recycled rows skip the
            // findViewById lookups.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_points_item, null);
            viewHolder = new ViewHolder();
            viewHolder.reasonTv = (TextView) view.findViewById(R.id.adapter_points_reason_tv);
            viewHolder.timeTv = (TextView) view.findViewById(R.id.adapter_points_time_tv);
            viewHolder.pointTv = (TextView) view.findViewById(R.id.adapter_points_point_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PointsItem item = points.get(i);
        viewHolder.reasonTv.setText(item.getReason());
        viewHolder.timeTv.setText(item.getAddtime());
        viewHolder.pointTv.setText(item.getPoint());
        return view;
    }

    private class ViewHolder {
        TextView reasonTv;
        TextView timeTv;
        TextView pointTv;
    }
}
