/*
 * Supplies ListView rows for News items in one of two layouts picked by the flag fixed at
 * construction. Flag 0 uses item_news1 with an image, title, time and content. Any other value
 * uses item_news2, which adds an order number, shipping carrier, tracking number and an optional
 * image, each hidden when its field is empty. Rows are recycled through a view holder stored as
 * the view's tag.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.News;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<News> data;
    /**
     * Fixed for the adapter's life, so a recycled view's tag always holds the holder type of the
     * branch that reads it.
     */
    private int flag;

    public NewsAdapter(Context context, ArrayList<News> data, int flag) {
        this.context = context;
        // The list passed in is stored as is, so changes to it show once the list is redrawn.
        this.data = data;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return data.size();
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

        News news = data.get(position);

        if (flag == 0) {
            ViewHolder1 holder1;
            // A null convertView means there is no row to reuse: inflate one and keep its holder
            // as the tag; otherwise take the holder back and skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_news1, null);
                holder1 = new ViewHolder1(convertView);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) convertView.getTag();
            }

            // The image value is passed to ImageLoader unchanged here, while the item_news2 branch
            // passes it through Util.getImageUrl first.
            ImageLoader.getInstance().displayImage(news.getImg(), holder1.iv);
            holder1.tv1.setText(news.getTitle());
            holder1.tv2.setText(news.getAddtime());
            holder1.tv3.setText(news.getContent());
        } else {
            ViewHolder2 holder2;
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.item_news2, null);
                holder2 = new ViewHolder2(convertView);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
            // Each optional field sets both VISIBLE and GONE because a recycled row keeps the
            // visibility of the news it showed before. For example, a row reused after a news item
            // with an order number would otherwise still show that line for one without it.
            if (!TextUtils.isEmpty(news.getOrder_id())) {
                holder2.item_news2_orderid_tv.setText("订单编号：" + news.getOrder_id());
                holder2.item_news2_orderid_tv.setVisibility(View.VISIBLE);
            } else {
                holder2.item_news2_orderid_tv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(news.getShipping_name())) {
                holder2.item_news2_shippingname_tv.setText("已通过" + news.getShipping_name()+"发货");
                holder2.item_news2_shippingname_tv.setVisibility(View.VISIBLE);
            } else {
                holder2.item_news2_shippingname_tv.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(news.getShipping_sn())) {
                holder2.item_news2_shippingsn_tv.setText("快递单号：" + news.getShipping_sn());
                holder2.item_news2_shippingsn_tv.setVisibility(View.VISIBLE);
            } else {
                holder2.item_news2_shippingsn_tv.setVisibility(View.GONE);
            }
            // An empty img hides the image view instead of starting a load.
            if (!TextUtils.isEmpty(news.getImg())) {
                ImageLoader.getInstance().displayImage(Util.getImageUrl(news.getImg()), holder2.item_news2_img_iv);
                holder2.item_news2_img_iv.setVisibility(View.VISIBLE);
            } else {
                holder2.item_news2_img_iv.setVisibility(View.GONE);
            }
            holder2.tv1.setText(news.getTitle());
            holder2.tv2.setText(news.getAddtime());
            holder2.tv3.setText(news.getContent());
        }
        return convertView;
    }


    /**
     * Holder for item_news1: the image plus title, time and content.
     */
    private class ViewHolder1 {
        public ImageView iv;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;

        public ViewHolder1(View convertView) {
            iv = (ImageView) convertView.findViewById(R.id.iv);
            tv1 = (TextView) convertView.findViewById(R.id.tv1);
            tv2 = (TextView) convertView.findViewById(R.id.tv2);
            tv3 = (TextView) convertView.findViewById(R.id.tv3);
        }
    }

    /**
     * Holder for item_news2; tv1 to tv3 carry the same title, time and content as in ViewHolder1.
     */
    private class ViewHolder2 {
        public ImageView item_news2_img_iv;
        public TextView item_news2_shippingname_tv;
        public TextView item_news2_shippingsn_tv;
        public TextView item_news2_orderid_tv;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;

        public ViewHolder2(View convertView) {
            item_news2_img_iv = (ImageView) convertView.findViewById(R.id.item_news2_img_iv);
            item_news2_shippingname_tv = (TextView) convertView.findViewById(R.id.item_news2_shippingname_tv);
            item_news2_shippingsn_tv = (TextView) convertView.findViewById(R.id.item_news2_shippingsn_tv);
            item_news2_orderid_tv = (TextView) convertView.findViewById(R.id.item_news2_orderid_tv);
            tv1 = (TextView) convertView.findViewById(R.id.tv1);
            tv2 = (TextView) convertView.findViewById(R.id.tv2);
            tv3 = (TextView) convertView.findViewById(R.id.tv3);
        }
    }
}
