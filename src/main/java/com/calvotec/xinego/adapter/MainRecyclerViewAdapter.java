/*
 * Adapter for a staggered goods grid. It keeps its own copy of the data and can place one
 * full-width header view before it. Adapter positions and data indexes differ by headerCount, so
 * every method converts between them: getItemCount adds it, onBindViewHolder and the click
 * handlers subtract it, and removeData adds it back when notifying. refreshData replaces the data,
 * addDatas appends to it and removeData drops one item.
 */
package com.calvotec.xinego.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.HomeGoods;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

/**
 * Goods grid of the home page, favorites and footprints. An optional header is one extra first
 * item spanning both columns; positions given to the listeners and removeData are data indexes.
 */
public class MainRecyclerViewAdapter extends RecyclerView.Adapter<MainRecyclerViewAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GOODS = 1;

    /**
     * Owned by the adapter. refreshData and addDatas copy the given items into it, so later edits
     * to the caller's list are not seen here.
     */
    private ArrayList<HomeGoods> datas = new ArrayList<>();
    /**
     * Side length in pixels applied to every card image, which makes each image square.
     */
    private int imageWidth;
    private View headerView;
    private OnItemClickListener onItemClickListener;
    private OnLongClickListener onLongClickListener;

    public MainRecyclerViewAdapter(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // A full refresh is needed because adding or removing the header shifts every position by
        // one.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLongCLickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void refreshData(ArrayList<HomeGoods> list) {
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void addDatas(ArrayList<HomeGoods> list) {
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        datas.remove(position);
        // Example: with a header, removing data index 2 notifies adapter position 3; without a
        // header it notifies position 2.
        notifyItemRemoved(position + headerCount());
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header only position 0 is the header; without one, every position is a goods
        // card.
        return position < headerCount() ? TYPE_HEADER : TYPE_GOODS;
    }

    @Override
    public int getItemCount() {
        return datas.size() + headerCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Makes the header span all columns of the staggered grid.
            lp.setFullSpan(true);
            headerView.setLayoutParams(lp);
            return new ViewHolder(headerView);
        }
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_goods_card, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while the item is removed or
                // awaiting layout, so the index can be negative and is checked before use.
                int position = holder.getAdapterPosition() - headerCount();
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(position, datas.get(position));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition() - headerCount();
                if (onLongClickListener == null || position < 0) {
                    // Returning false leaves the long press unconsumed when there is no listener
                    // or no valid index.
                    return false;
                }
                onLongClickListener.onLongClick(position, datas.get(position));
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            // The header keeps whatever content it was given; only goods cards are bound.
            return;
        }
        HomeGoods goods = datas.get(position - headerCount());
        // Width and height are set on the existing layout params before the image request, giving
        // an image of imageWidth by imageWidth.
        holder.iv.getLayoutParams().width = imageWidth;
        holder.iv.getLayoutParams().height = imageWidth;
        ImageLoader.getInstance().displayImage(Util.getImageUrl(goods.getImage()), holder.iv);
        holder.nameTv.setText(goods.getName());
        holder.priceTv.setText("￥" + goods.getPrice());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView nameTv;
        TextView priceTv;

        ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.adapter_goods_img_iv);
            nameTv = (TextView) itemView.findViewById(R.id.adapter_goods_name_tv);
            priceTv = (TextView) itemView.findViewById(R.id.adapter_goods_price_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, HomeGoods data);
    }

    public interface OnLongClickListener {
        void onLongClick(int position, HomeGoods data);
    }
}
