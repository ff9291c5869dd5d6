/*
 * Binds each cart item to a swipeable list row that shows its image, name, style, a price split
 * into integer and decimal parts, its quantity and a selection checkbox. The minus and plus
 * buttons call updateCartNum, which posts the new quantity to the server. Only after a successful
 * reply does it update the bean and the row, then redraw the list. Selection toggles and accepted
 * quantity changes both send empty message 0 to the Handler the owner supplies. The goods list is
 * kept by reference, so these edits land on the caller's own ShoppingCartGoods objects. Tapping a
 * row opens the goods detail screen.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.GoodsDetailActiivity;
import com.calvotec.xinego.bean.CartNumBean;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.bean.ShoppingCartGoods;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;
import com.calvotec.xinego.view.swipemenulistview.BaseSwipListAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @描述：购物车list适配器
 */
public class ShoppingCartListAdapter extends BaseSwipListAdapter {

    /**
     * Used to inflate rows, read colours, start the detail activity and load the session for
     * requests.
     */
    private Context context;

    /**
     * Held by reference, not copied; getCount reads its size on each call, so items the caller
     * adds appear after a notifyDataSetChanged.
     */
    private ArrayList<ShoppingCartGoods> goods_list;

    /**
     * Receives empty message 0 after each selection toggle and after each quantity change the
     * server accepts.
     */
    private Handler handler;

    public ShoppingCartListAdapter(Context context, ArrayList<ShoppingCartGoods> goods_list, Handler handler) {
        this.context = context;
        this.goods_list = goods_list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return goods_list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the goods object; callers read the goods from the list
        // they passed in.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Rows are inflated once and then recycled; the holder stored as the tag saves repeated
        // findViewById lookups on later binds.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_shoppingcart_list, null);

            holder.checkBox = (CheckBox) view.findViewById(R.id.item_shoppingcart_cb1);
            holder.imageView = (ImageView) view.findViewById(R.id.item_shoppingcart_iv1);
            holder.tv1 = (TextView) view.findViewById(R.id.item_shoppingcart_tv1);
            holder.tv2 = (TextView) view.findViewById(R.id.item_shoppingcart_tv2);
            holder.tv3 = (TextView) view.findViewById(R.id.item_shoppingcart_tv3);
            holder.tv4 = (TextView) view.findViewById(R.id.item_shoppingcart_tv4);
            holder.tv5 = (TextView) view.findViewById(R.id.item_shoppingcart_tv5);
            holder.item_shoppingcart_substract_tv = (TextView) view.findViewById(R.id.item_shoppingcart_substract_tv);
            holder.item_shoppingcart_add_tv = (TextView) view.findViewById(R.id.item_shoppingcart_add_tv);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ShoppingCartGoods shoppingCartGoods = goods_list.get(position);

        // Only the colour and clickability of minus change here; the click guard below is what
        // keeps the quantity from going under 1.
        if (shoppingCartGoods.getNum() == 1) {
            holder.item_shoppingcart_substract_tv.setTextColor(context.getResources().getColor(R.color.line_inner));
        }
        if (shoppingCartGoods.getNum() >= 2) {
            holder.item_shoppingcart_substract_tv.setTextColor(context.getResources().getColor(R.color.c999));
            holder.item_shoppingcart_substract_tv.setClickable(true);
        }
        // Plus uses line_inner once the quantity reaches stock; below it, c999.
        if (shoppingCartGoods.getNum() >= shoppingCartGoods.getStore()) {
            holder.item_shoppingcart_add_tv.setTextColor(context.getResources().getColor(R.color.line_inner));
        } else {
            holder.item_shoppingcart_add_tv.setTextColor(context.getResources().getColor(R.color.c999));
        }
        // Listeners are set again on every bind, so each one closes over this position's bean and
        // the holder's current views rather than those of an item the row showed before.
        holder.item_shoppingcart_substract_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At quantity 1 nothing is sent, so minus never asks the server for 0.
                if (shoppingCartGoods.getNum() > 1) {
                    updateCartNum(shoppingCartGoods, holder.item_shoppingcart_add_tv, holder.item_shoppingcart_substract_tv, holder.tv5, shoppingCartGoods.getNum() - 1);
                }
            }
        });

        holder.item_shoppingcart_add_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is sent once the quantity reaches stock.
                if (shoppingCartGoods.getNum() < shoppingCartGoods.getStore()) {
                    updateCartNum(shoppingCartGoods, holder.item_shoppingcart_add_tv, holder.item_shoppingcart_substract_tv, holder.tv5, shoppingCartGoods.getNum() + 1);
                }
            }
        });

        holder.checkBox.setChecked(shoppingCartGoods.isSelecte());
        // The flag lives on the bean, not the view, so setChecked above restores the right state
        // when the row is recycled for another item.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoppingCartGoods.setSelecte(!shoppingCartGoods.isSelecte());
                handler.sendEmptyMessage(0);
            }
        });
        ImageLoader.getInstance().displayImage(Util.getImageUrl(shoppingCartGoods.getGoods_img()), holder.imageView);
        holder.tv1.setText(shoppingCartGoods.getGoods_name());
        holder.tv2.setText("规格：" + shoppingCartGoods.getStyle());
        // The price string is split at the dot: "12" shows "12." and "00", "12.345" shows "12."
        // and "34" (cut to two digits, not rounded), and "12.5" shows "12." and "5".
        String price[] = shoppingCartGoods.getPrice().split("\\.");
        if (price.length == 1) {
            holder.tv3.setText(price[0] + ".");
            holder.tv4.setText("00");
        } else {
            holder.tv3.setText(price[0] + ".");
            if (price[1].length() > 2) {
                holder.tv4.setText(price[1].substring(0, 2));
            } else {
                holder.tv4.setText(price[1]);
            }
        }

        holder.tv5.setText(shoppingCartGoods.getNum() + "");

        // position is captured at bind time, and the bean is read from the list again only when
        // the row is tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GoodsDetailActiivity.class);
                intent.putExtra("goods_id", goods_list.get(position).getGoods_id());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Sends rec_id (the bean's id) and new_number together with the session. The views passed in
     * are the ones the row held when clicked. A JSONException while building only prints a trace,
     * and the request still goes out with whatever was already put.
     */
    private void updateCartNum(ShoppingCartGoods shoppingCartGoods, final TextView item_shoppingcart_add_tv, final TextView item_shoppingcart_substract_tv, final TextView tv5, final int goodsNum) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Session.getInstance rereads the stored uid and sid, so a login change is picked up
            // on the next request.
            jsonObject.put("session", Session.getInstance(context).toJson());
            jsonObject.put("rec_id", shoppingCartGoods.getId());
            jsonObject.put("new_number", goodsNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getInstance().getHttpService().updateCartNum(jsonObject.toString(), new Callback<CartNumBean>() {
            @Override
            public void success(CartNumBean cartNumBean, Response response) {
                // ErrorHandling.handing decides whether the reply counts as success; when it
                // returns false, neither the bean nor the row changes.
                if (ErrorHandling.handing(cartNumBean, context)) {
                    // Colours follow the requested number: 1 greys the minus, 2 restores it, and
                    // reaching stock greys the plus, below it restores it.
                    if (goodsNum == 1) {
                        item_shoppingcart_substract_tv.setTextColor(context.getResources().getColor(R.color.line_inner));
                    }
                    if (goodsNum == 2) {
                        item_shoppingcart_substract_tv.setTextColor(context.getResources().getColor(R.color.c999));
                        item_shoppingcart_substract_tv.setClickable(true);
                    }
                    if (goodsNum >= shoppingCartGoods.getStore()) {
                        item_shoppingcart_add_tv.setTextColor(context.getResources().getColor(R.color.line_inner));
                    } else {
                        item_shoppingcart_add_tv.setTextColor(context.getResources().getColor(R.color.c999));
                    }

                    // Set only after the server accepts, so the click guards compare against the
                    // accepted quantity; message 0 has the fragment recompute the total. The rows
                    // are redrawn too, in case this row's views were recycled meanwhile.
                    shoppingCartGoods.setNum(goodsNum);
                    tv5.setText(goodsNum + "");
                    handler.sendEmptyMessage(0);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure only shows a toast; the bean keeps its old quantity, so the
                // user can tap again.
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }


    /**
     * Caches the row views: tv1 name, tv2 style, tv3 price integer part with the dot, tv4
     * decimals, tv5 quantity.
     */
    private class ViewHolder {
        CheckBox checkBox;
        ImageView imageView;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView item_shoppingcart_substract_tv;
        TextView item_shoppingcart_add_tv;
    }

}
