/*
 * Lays out a checkout list in three bands: every product row, then one marker row, then one row
 * per shipping option. getCount, getItemViewType and getView all use the same index arithmetic.
 * For example, 3 products and 2 options give 6 rows: positions 0 to 2 are goods, 3 is the marker,
 * and 4 to 5 are shipping. Shipping rows behave like a radio group. A click checks its box, posts
 * the chosen Shipping to the supplied Handler, unchecks the box chosen before, and records the new
 * box and option in two shared fields.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.CheckoutOrderData;
import com.calvotec.xinego.bean.Shipping;
import com.calvotec.xinego.bean.ShoppingCartGoods;
import com.calvotec.xinego.util.DensityUtil;
import com.calvotec.xinego.util.Util;

public class CommitOrderGoodsListAdapter extends BaseAdapter {

    private final int TYPE_GOODS = 0;
    private final int TYPE_FLAG = 1;
    private final int TYPE_SHIPPING = 2;
    private Context context;
    private Handler handler;
    private CheckoutOrderData data;
    /**
     * Box currently shown as checked; null until the first click or until a bound row matches
     * checked_Shipping.
     */
    private CheckBox checked_CheckBox;
    /**
     * Option last clicked, compared by reference in getView; stays null until a click, so no box
     * starts checked.
     */
    private Shipping checked_Shipping;

    public CommitOrderGoodsListAdapter(Context c, CheckoutOrderData data, Handler handler) {
        context = c;
        this.data = data;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // The extra 1 is the single marker row between the goods and the shipping options.
        return data.getProducts().size() + 1 + data.getShipping().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than a data object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        int result = -1;
        // Positions below the product count are goods; the position equal to that count is the
        // marker; every later position is a shipping option.
        if (position >= 0 && position < data.getProducts().size()) {
            result = TYPE_GOODS;

        } else if (position == data.getProducts().size()) {

            result = TYPE_FLAG;
        } else {

            result = TYPE_SHIPPING;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        // Three types let the list hand back only a convertView of the same type, so each getTag
        // cast matches the layout it was built with.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        switch (getItemViewType(position)) {
            case TYPE_GOODS:
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_shoppingcart_list, null);
                    // Only the left padding is set, which indents goods rows.
                    convertView.setPadding(DensityUtil.dip2px(context, 25), 0, 0, 0);
                    viewHolder.checkBox = convertView.findViewById(R.id.item_shoppingcart_cb1);
                    viewHolder.imageView = convertView.findViewById(R.id.item_shoppingcart_iv1);
                    viewHolder.tv1 = convertView.findViewById(R.id.item_shoppingcart_tv1);
                    //规格
                    viewHolder.tv2 = convertView.findViewById(R.id.item_shoppingcart_tv2);
                    viewHolder.tv3 = convertView.findViewById(R.id.item_shoppingcart_tv3);
                    viewHolder.tv4 = convertView.findViewById(R.id.item_shoppingcart_tv4);
                    viewHolder.tv5 = convertView.findViewById(R.id.item_shoppingcart_tv5);
                    viewHolder.item_shoppingcart_num_tv = convertView.findViewById(R.id.item_shoppingcart_num_tv);
                    viewHolder.item_shoppingcart_substract_tv = convertView.findViewById(R.id.item_shoppingcart_substract_tv);
                    viewHolder.item_shoppingcart_add_tv = convertView.findViewById(R.id.item_shoppingcart_add_tv);

                    convertView.setTag(viewHolder);
                } else {

                    viewHolder = (ViewHolder) convertView.getTag();
                }
                ShoppingCartGoods goods = data.getProducts().get(position);
                // Set on every bind, not only when inflating, so a recycled row always shows the
                // quantity and hides the other controls.
                viewHolder.item_shoppingcart_substract_tv.setVisibility(View.GONE);
                viewHolder.item_shoppingcart_add_tv.setVisibility(View.GONE);
                viewHolder.tv5.setVisibility(View.GONE);
                viewHolder.item_shoppingcart_num_tv.setVisibility(View.VISIBLE);
                viewHolder.item_shoppingcart_num_tv.setText("x  " + goods.getNum());
                viewHolder.checkBox.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(Util.getImageUrl(goods.getGoods_img()), viewHolder.imageView);
                viewHolder.tv1.setText(goods.getGoods_name());
                //产品规格
                viewHolder.tv2.setText("规格：" + goods.getStyle());
                // The regex escapes the dot. "12.345" gives "12." and "34"; "12" gives "12." and
                // "00"; "12.5" gives "12." and "5", which is not padded.
                String[] strings = goods.getPrice().split("\\.");
                if (strings.length == 1) {
                    viewHolder.tv3.setText(strings[0] + ".");
                    viewHolder.tv4.setText("00");
                } else {
                    viewHolder.tv3.setText(strings[0] + ".");
                    if (strings[1].length() > 2) {
                        viewHolder.tv4.setText(strings[1].substring(0, 2));
                    } else {
                        viewHolder.tv4.setText(strings[1]);
                    }
                }
                break;
            case TYPE_FLAG:

                // The marker row is inflated fresh each time and has no holder.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_commitorder_flag, null);
                break;
            case TYPE_SHIPPING:

                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_commitorder_shipping, null);
                    viewHolder.checkBox = convertView.findViewById(R.id.item_commitorder_shipping_checkbox);
                    viewHolder.tv1 = convertView.findViewById(R.id.item_commitorder_shipping_tv);
                    convertView.setTag(viewHolder);
                } else {

                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Subtracts the goods count and the marker row. With 3 products, position 4 maps
                // to option 0.
                final Shipping shipping = data.getShipping().get(position - data.getProducts().size() - 1);
                viewHolder.checkBox.setText(shipping.getDt_name());
                viewHolder.tv1.setText("¥" + shipping.getPrice());
                // Rows are recycled, so the box is set again from the option last clicked, and
                // the box showing that option is the one a later click unchecks.
                viewHolder.checkBox.setChecked(shipping == checked_Shipping);
                if (shipping == checked_Shipping) {
                    checked_CheckBox = viewHolder.checkBox;
                }
                // A final copy lets the click listener reach this row's holder.
                final ViewHolder holder = viewHolder;
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click has already toggled the box, so forcing it checked keeps a
                        // tapped option selected, even when it was already chosen.
                        holder.checkBox.setChecked(true);
                        // what is 0 and obj carries the chosen Shipping; the Handler owner decides
                        // what happens next.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = shipping;
                        handler.sendMessage(message);
                        // On the first selection there is no earlier box to clear.
                        if (checked_CheckBox == null) {
                        } else {
                            // Skips unchecking when the same box is tapped again, which would
                            // otherwise undo the setChecked(true) above.
                            if (holder.checkBox != checked_CheckBox) {
                                checked_CheckBox.setChecked(false);
                            }

                        }
                        checked_CheckBox = holder.checkBox;
                        checked_Shipping = shipping;
                    }
                });
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Shared by both row types; shipping rows fill only checkBox and tv1.
     */
    private class ViewHolder {
        CheckBox checkBox;
        ImageView imageView;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView item_shoppingcart_num_tv;
        TextView item_shoppingcart_substract_tv;
        TextView item_shoppingcart_add_tv;


    }
}
