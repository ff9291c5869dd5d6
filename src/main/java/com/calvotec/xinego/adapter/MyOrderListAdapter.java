/*
 * Binds a list of orders to RecyclerView rows: each row shows the order's products, its total unit
 * count and amount, and status buttons chosen by the single list type passed to the constructor.
 * Data comes in through addData (append) or refreshData (replace). onBindViewHolder builds the
 * product subviews and calls switchZt, which wires the cancel, pay, confirm-receipt or comment
 * buttons for that type. Cancel and confirm send a JSON body with the session and order id through
 * HttpApiUtil. When ErrorHandling.handing returns true, they remove the order from the shared list
 * and redraw. The pay button needs setPopupPayAdapter and setPayDialog to have been called first,
 * and tapping a row opens OrderDetailActivity with the order id and list type.
 */
package com.calvotec.xinego.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.CommnetProductsActivity;
import com.calvotec.xinego.activity.OrderDetailActivity;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.Order;
import com.calvotec.xinego.bean.Product;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyOrderListAdapter extends RecyclerView.Adapter {
    /**
     * One flag shared by every row, so while any confirm-receipt request is in flight, taps on
     * every row's confirm button are ignored.
     */
    private boolean isSubmitting;
    /**
     * Set only in the constructor, so every row takes the same branch of switchZt; the same value
     * is passed to OrderDetailActivity. Values 1 to 5 have branches, and any other value leaves
     * the status views as inflated.
     */
    int type_orderlist;
    Context context;
    /**
     * Backing list for all rows; the cancel and confirm callbacks remove entries from it directly
     * after a successful response.
     */
    ArrayList<Order> orders = new ArrayList<>();
    /**
     * The pay button checks only popupPayAdapter for null but then also uses payDialog and
     * fragmentManager, so setPayDialog must be called along with setPopupPayAdapter.
     */
    PopupPayAdapter popupPayAdapter;
    DialogFragment payDialog;
    FragmentManager fragmentManager;
    PopupWindow popupPayPw;

    public MyOrderListAdapter(int type_orderlist, Context context) {
        this.type_orderlist = type_orderlist;
        this.context = context;
    }

    public void setPopupPayAdapter(PopupPayAdapter popupPayAdapter) {
        this.popupPayAdapter = popupPayAdapter;
    }

    public void setPayDialog(DialogFragment payDialog, FragmentManager fragmentManager) {
        this.payDialog = payDialog;
        this.fragmentManager = fragmentManager;
    }

    public void setPopupPayPw(PopupWindow popupPayPw) {
        this.popupPayPw = popupPayPw;
    }


    /**
     * Appends after the current orders and redraws the whole list, e.g. 10 shown plus a page of 10
     * gives 20 rows.
     */
    public void addData(ArrayList<Order> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place, keeping the same list object that the network callbacks
     * remove from.
     */
    public void refreshData(ArrayList<Order> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the item layout's parameters while
        // leaving the attaching to RecyclerView.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        if (viewHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final Order order = orders.get(pos);
            int total_prductnum = 0;
            // A recycled holder still holds the product views of the order it showed before, so
            // they are cleared before this order's products are added.
            holder.myorder_item_products_ll.removeAllViews();
            for (int i = 0; i < order.getProducts().size(); i++) {
                Product product = order.getProducts().get(i);
                // Counts units, not lines: two products with nums 2 and 3 give 5 in the count
                // text.
                total_prductnum += product.getNums();
                // Inflated without a parent, so the root layout parameters of
                // linearlayout_product_myorder are not applied.
                View view = LayoutInflater.from(context).inflate(R.layout.linearlayout_product_myorder, null);
                ((TextView) view.findViewById(R.id.myorder_item_name_tv)).setText("" + product.getName());
                ((TextView) view.findViewById(R.id.myorder_item_spec_tv)).setText("" + product.getStyle());
                ImageLoader.getInstance().displayImage(Util.getImageUrl(product.getImg()), (ImageView) view.findViewById(R.id.myorder_item_avatar_iv));
                holder.myorder_item_products_ll.addView(view);
            }
            // Status text, marker icon and buttons depend only on type_orderlist, not on any field
            // of the order.
            switchZt(holder, order);
            holder.myorder_item_num_tv.setText("共" + total_prductnum + "件商品");
            // Shows final_amount and cost_freight as returned by Order, with the freight in
            // parentheses as part of the total.
            holder.myorder_item_price_tv.setText("合计：￥" + order.getFinal_amount() + "(含运费" + order.getCost_freight() + ")");
            // The listener is replaced on every bind, so a recycled row opens the order it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("order_id", order.getOrder_id());
                    intent.putExtra("type_order", type_orderlist);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Configures one row for the adapter's list type: each case hides the buttons that do not
     * apply and wires the rest with listeners that capture this order. Since the type never
     * changes, the views hidden for one row are the same for every recycled row.
     */
    private void switchZt(ViewHolder holder, final Order order) {
        switch (type_orderlist) {
            // Type 1 keeps cancel and pay visible: cancel asks for confirmation before sending
            // anything, and pay opens the payment dialog.
            case 1: {
                holder.myorder_item_status_tv.setText("等待买家付款");
                holder.myorder_item_statusmarker_iv.setImageResource(R.drawable.icon_waitforpay);
                holder.myorder_item_judge_tv.setVisibility(View.GONE);
                holder.myorder_item_confirmget_tv.setVisibility(View.GONE);
                holder.myorder_item_cancel_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("确定取消订单吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closes the prompt before the request starts, so no
                                        // dialog stays open while waiting for the response.
                                        dialog.cancel();
                                        JSONObject jsonObject = new JSONObject();
                                        // A JSONException only prints a stack trace, and the
                                        // request is still sent with whatever keys were put.
                                        try {
                                            jsonObject.put("session", Session.getInstance(context).toJson());
                                            jsonObject.put("order_id", order.getOrder_id());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        HttpApiUtil.getInstance().getHttpService().cancelOrder(
                                                jsonObject.toString(),
                                                new Callback<BaseBean>() {
                                                    @Override
                                                    public void success(BaseBean baseBean, Response response) {
                                                        // Only when ErrorHandling.handing accepts the
                                                        // returned BaseBean is the order removed and the
                                                        // list redrawn; on a false result nothing more
                                                        // happens here.
                                                        if (ErrorHandling.handing(baseBean, context)) {
                                                            MyToast.showMsg("订单取消成功");
                                                            // Removes the captured order object rather than a
                                                            // position, so the right entry is found even if rows
                                                            // shifted while the request was pending.
                                                            orders.remove(order);
                                                            notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                        // Every transport failure shows the same network
                                                        // message and leaves the order in the list.
                                                        MyToast.showMsg("网络异常，请检查网络");
                                                    }
                                                });
                                    }
                                }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create();
                        dialog.show();
                    }
                });
                // Loads this order's payment data into the shared popup adapter and shows the one
                // dialog that every row uses.
                holder.myorder_item_pay_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupPayAdapter == null) {
                            MyToast.showMsg("对不起，系统出错");
                        } else {
                            popupPayAdapter.refreshData(order.getPayment());
                            payDialog.show(fragmentManager, "paydialog");

                        }
                    }
                });
                break;
            }
            // Types 2 and 5 hide the whole button bar and set only the status text and marker.
            case 2: {
                holder.myorder_item_status_tv.setText("已付款");
                holder.myorder_item_statusmarker_iv.setImageResource(R.drawable.icon_wait);
                holder.myorder_item_statusbtn_ll.setVisibility(View.GONE);
                break;
            }
            // Type 3 leaves only confirm receipt, guarded by isSubmitting against repeated taps.
            case 3: {
                holder.myorder_item_status_tv.setText("等待买家收货");
                holder.myorder_item_statusmarker_iv.setImageResource(R.drawable.icon_waitfortakeover);
                holder.myorder_item_cancel_tv.setVisibility(View.GONE);
                holder.myorder_item_pay_tv.setVisibility(View.GONE);
                holder.myorder_item_judge_tv.setVisibility(View.GONE);
                holder.myorder_item_confirmget_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isSubmitting) {
                            isSubmitting = true;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("session", Session.getInstance(context).toJson());
                                jsonObject.put("order_id", order.getOrder_id());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Same body as cancel: the session JSON plus order_id, sent as a
                            // string.
                            HttpApiUtil.getInstance().getHttpService().confirmOrder(
                                    jsonObject.toString(),
                                    new Callback<BaseBean>() {
                                        @Override
                                        public void success(BaseBean baseBean, Response response) {
                                            // Cleared first on both outcomes, so a rejected or
                                            // failed confirm can be tried again.
                                            isSubmitting = false;
                                            if (ErrorHandling.handing(baseBean, context)) {
                                                MyToast.showMsg("确认成功");
                                                orders.remove(order);
                                                notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            isSubmitting = false;
                                            MyToast.showMsg("网络异常，请检查网络");
                                        }
                                    });
                        }
                    }
                });
                break;
            }
            // Type 4 leaves only the comment button.
            case 4: {
                holder.myorder_item_status_tv.setText("等待买家评价");
                holder.myorder_item_statusmarker_iv.setImageResource(R.drawable.icon_waitforjudge);
                holder.myorder_item_cancel_tv.setVisibility(View.GONE);
                holder.myorder_item_pay_tv.setVisibility(View.GONE);
                holder.myorder_item_confirmget_tv.setVisibility(View.GONE);
                holder.myorder_item_judge_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommnetProductsActivity.class);
                        // Sends the order's product list together with order_id, so the comment
                        // screen gets both the items and the order.
                        intent.putExtra("products", order.getProducts());
                        intent.putExtra("order_id", order.getOrder_id());
                        context.startActivity(intent);
                    }
                });
                break;
            }
            case 5: {
                holder.myorder_item_status_tv.setText("订单已完成");
                holder.myorder_item_statusmarker_iv.setImageResource(R.drawable.icon_yesorder);
                holder.myorder_item_statusbtn_ll.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Counts only orders; there are no header or footer rows.
     */
    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Holds the views of item_myorder, looked up once per inflated row; products_ll is refilled on
     * each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView myorder_item_num_tv;
        TextView myorder_item_status_tv;
        TextView myorder_item_price_tv;
        TextView myorder_item_cancel_tv;
        TextView myorder_item_pay_tv;
        TextView myorder_item_judge_tv;
        ImageView myorder_item_statusmarker_iv;
        TextView myorder_item_confirmget_tv;
        LinearLayout myorder_item_statusbtn_ll;
        LinearLayout myorder_item_products_ll;

        public ViewHolder(View itemView) {
            super(itemView);
            myorder_item_num_tv = (TextView) itemView.findViewById(R.id.myorder_item_num_tv);
            myorder_item_status_tv = (TextView) itemView.findViewById(R.id.myorder_item_status_tv);
            myorder_item_price_tv = (TextView) itemView.findViewById(R.id.myorder_item_price_tv);
            myorder_item_cancel_tv = (TextView) itemView.findViewById(R.id.myorder_item_cancel_tv);
            myorder_item_pay_tv = (TextView) itemView.findViewById(R.id.myorder_item_pay_tv);
            myorder_item_judge_tv = (TextView) itemView.findViewById(R.id.myorder_item_judge_tv);
            myorder_item_statusmarker_iv = (ImageView) itemView.findViewById(R.id.myorder_item_statusmarker_iv);
            myorder_item_confirmget_tv = (TextView) itemView.findViewById(R.id.myorder_item_confirmget_tv);
            myorder_item_statusbtn_ll = (LinearLayout) itemView.findViewById(R.id.myorder_item_statusbtn_ll);
            myorder_item_products_ll = (LinearLayout) itemView.findViewById(R.id.myorder_item_products_ll);
        }
    }
}
