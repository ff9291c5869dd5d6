/*
 * Shows one row per order, each with a strip of its products, a status line, the order id and one
 * button. The flag passed to the constructor picks the button label and the screen the button
 * opens. With FLAG_FROM_NO_APPLY it opens the order detail screen and passes "order_id". Any other
 * value opens the detail screen and passes "return_id". Product strips are rebuilt from scratch on
 * every bind.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.CustomerServiceDetailActivity;
import com.calvotec.xinego.activity.CustomerServiceOrderDetailActivity;
import com.calvotec.xinego.bean.Order;
import com.calvotec.xinego.bean.Product;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

//售后服务列表适配界面
public class CustomerServiceAdapter extends BaseAdapter {

    public static final int FLAG_FROM_APPLY = 0;
    /**
     * Only this value is tested; any other flag, including FLAG_FROM_APPLY, takes the second
     * branch.
     */
    public static final int FLAG_FROM_NO_APPLY = 1;
    ArrayList<Order> orders = new ArrayList<>();
    Context context;
    int flag;

    public CustomerServiceAdapter(Context context, ArrayList<Order> orders, int flag) {
        // Keeps the caller's list itself, so the placeholder list from the field initializer is
        // replaced.
        this.orders = orders;
        this.context = context;
        this.flag = flag;
    }


    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_service, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Order order = orders.get(position);

        // A recycled row still holds the earlier order's product views, so they are cleared before
        // one view per product is inflated.
        vh.item_products_ll.removeAllViews();
        for (int i = 0; i < order.getProducts().size(); i++) {
            Product product = order.getProducts().get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.linearlayout_product_myorder, null);
            TextView textView = view.findViewById(R.id.myorder_item_name_tv);
            // Prefixing "" turns a null name into the text "null" rather than passing null.
            textView.setText("" + product.getName());
            ImageView imageView = view.findViewById(R.id.myorder_item_avatar_iv);
            ImageLoader.getInstance().displayImage(Util.getImageUrl(product.getImg()), imageView);
            vh.item_products_ll.addView(view);
        }

        // An empty or null status shows blank. Without this check, "" + null would display "null".
        if (TextUtils.isEmpty(order.getStatus_info())) {
            vh.item_order_status.setText("");
        } else {
            vh.item_order_status.setText("" + order.getStatus_info());
        }

        vh.item_order_id.setText("订单号：" + order.getOrder_id());

        if (flag == FLAG_FROM_NO_APPLY) {
            vh.item_btn.setText("申请售后");

        } else {
            vh.item_btn.setText("查看进度");
        }

        // The listener is replaced on every bind so it captures this row's order and not a
        // recycled one.
        vh.item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag == FLAG_FROM_NO_APPLY) {
                    //申请售后
                    Intent intent = new Intent(context, CustomerServiceOrderDetailActivity.class);
                    intent.putExtra("order_id", order.getOrder_id());
                    context.startActivity(intent);
                } else {
                    //查看进度
                    Intent intent = new Intent(context, CustomerServiceDetailActivity.class);
                    intent.putExtra("return_id", order.getReturn_id());
                    context.startActivity(intent);
                }
            }
        });


        return convertView;
    }

    class ViewHolder {
        TextView item_order_id;
        TextView item_order_status;
        LinearLayout item_products_ll;
        TextView item_btn;

        public ViewHolder(View view) {
            item_order_id = view.findViewById(R.id.item_order_id);
            item_order_status = view.findViewById(R.id.item_order_status);
            item_products_ll = view.findViewById(R.id.item_products_ll);
            item_btn = view.findViewById(R.id.item_btn);
        }
    }

}
