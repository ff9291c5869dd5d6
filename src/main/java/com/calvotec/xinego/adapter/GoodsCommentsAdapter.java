/*
 * Feeds a RecyclerView with product comments, one layout per comment. addData appends and redraws
 * the whole list. Binding fills the author, a formatted date, the comment text and a title.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.GoodsComment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//详细评价界面的Adapter
public class GoodsCommentsAdapter extends RecyclerView.Adapter {

    ArrayList<GoodsComment> goodsComments = new ArrayList<>();
    Context context;

    public GoodsCommentsAdapter(Context c) {
        context = c;
    }

    /**
     * Appends to the existing comments rather than replacing them; notifyDataSetChanged rebinds
     * every visible row.
     */
    public void addData(ArrayList<GoodsComment> goodsComments) {
        this.goodsComments.addAll(goodsComments);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goodscomments, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only this adapter's holder type is bound; any other holder is left untouched.
        if (holder instanceof ViewHolder) {
            GoodsComment goodsComment = goodsComments.get(position);
            ((ViewHolder) holder).goodscomments_name_tv.setText("" + goodsComment.getAuthor());
            // getTime is treated as milliseconds since the epoch and shown as year.month.day in
            // the device's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String date = simpleDateFormat.format(new Date(goodsComment.getTime()));
            ((ViewHolder) holder).goodscomments_time_tv.setText("" + date);
            ((ViewHolder) holder).goodscomments_comment_tv.setText(goodsComment.getComment());
            ((ViewHolder) holder).goodscomments_specification_tv.setText(goodsComment.getTitle());
        }

    }


    @Override
    public int getItemCount() {
        // Follows the appended list, so the count grows with each addData call.
        return goodsComments.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_goodscomments_avatar_iv;
        TextView goodscomments_name_tv;
        TextView goodscomments_time_tv;
        TextView goodscomments_comment_tv;
        TextView goodscomments_specification_tv;

        public ViewHolder(View v) {
            super(v);
            item_goodscomments_avatar_iv = v.findViewById(R.id.item_goodscomments_avatar_iv);
            goodscomments_name_tv = v.findViewById(R.id.goodscomments_name_tv);
            goodscomments_time_tv = v.findViewById(R.id.goodscomments_time_tv);
            goodscomments_comment_tv = v.findViewById(R.id.goodscomments_comment_tv);
            goodscomments_specification_tv = v.findViewById(R.id.goodscomments_specification_tv);
        }
    }
}
