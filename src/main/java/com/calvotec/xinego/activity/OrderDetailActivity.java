/*
 * Displays one order, named by the order_id intent extra: its header details, status-dependent
 * action buttons and, for some statuses, a list of shipping records. onCreate runs setupView
 * first, which binds every view and installs the list header and adapter, and only then
 * initOrderDetail, whose callback writes into those views. That callback stores the Order in data
 * and calls switchZt, which shows or hides the buttons, attaches their listeners and may call
 * initOrderShipping to fill the adapter. The cancel, pay, confirm and comment actions all read the
 * shared order_id and data fields.
 */
package com.calvotec.xinego.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.OrderShippingAdapter;
import com.calvotec.xinego.adapter.PopupPayAdapter;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.Order;
import com.calvotec.xinego.bean.OrderDetailBean;
import com.calvotec.xinego.bean.OrderShippingBean;
import com.calvotec.xinego.bean.Payment;
import com.calvotec.xinego.bean.Product;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderDetailActivity extends BaseActivity {
    /**
     * Read once in onCreate and reused by the detail, cancel and confirm requests, so they all
     * refer to the same order.
     */
    private String order_id;
    ListView orderdetail_listview;
    OrderShippingAdapter adapter;
    private TextView orderdetail_orderid_tv;
    private TextView orderdetail_time_tv;
    private TextView orderdetail_username_tv;
    private TextView orderdetail_tele_tv;
    private TextView orderdetail_location_tv;
    private TextView orderdetail_cost_freight_tv;
    private TextView orderdetail_finalamount_tv;
    private TextView myorder_item_judge_tv;
    private TextView myorder_item_confirmget_tv;
    private TextView myorder_item_pay_tv;
    private TextView myorder_item_cancel_tv;
    private LinearLayout myorder_item_statusbtn_ll;
    ImageView back_iv;
    private LinearLayout orderdetail_products_ll;
    private LinearLayout orderdetail_shippinginfo_ll;
    private PopupWindow popupWindow;
    /**
     * Null until the detail request succeeds; the pay and comment listeners read it, and switchZt
     * only attaches them after setupHeaderData has assigned it.
     */
    private Order data;
    private TextView orderdetail_nodata_tv;
    /**
     * Blocks a second confirm request while one is in flight; both callbacks of the confirm
     * request clear it.
     */
    private boolean isSubmitting;
    ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        order_id = getIntent().getStringExtra("order_id");
        // setupView must come first, because initOrderDetail shows progressbar at once and its
        // callback fills header views that are bound there.
        setupView();
        initOrderDetail();
    }

    private void initOrderShipping() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
            // Reads the same intent extra that onCreate stored in order_id, so the shipping query
            // targets the same order as the detail query.
            jsonObject.put("order_id", getIntent().getStringExtra("order_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above is only logged, and the request is still sent with whatever keys
        // were added before it.
        HttpApiUtil.getInstance().getHttpService().getOrderShipping(jsonObject.toString(), new Callback<OrderShippingBean>() {
            @Override
            public void success(OrderShippingBean orderShippingBean, Response response) {
                if (ErrorHandling.handing(orderShippingBean, OrderDetailActivity.this)) {
                    if (orderShippingBean.getData() != null) {
                        // A present wrapper with a null or empty inner list shows the no-data
                        // label; a missing wrapper leaves the label as it was.
                        if (orderShippingBean.getData().getData() == null || orderShippingBean.getData().getData().size() == 0) {
                            orderdetail_nodata_tv.setVisibility(View.VISIBLE);
                        } else {
                            // Records are handed to the adapter through addData; switchZt avoids a
                            // second fetch so the same records are not handed over again.
                            adapter.addData(orderShippingBean.getData().getData());
                            orderdetail_nodata_tv.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }

    private void initOrderDetail() {
        // Both callbacks hide the progress bar, including when ErrorHandling rejects the reply or
        // data is null, so any reply ends the spinner.
        progressbar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
            jsonObject.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getInstance().getHttpService().getOrderDetail(jsonObject.toString(), new Callback<OrderDetailBean>() {
            @Override
            public void success(OrderDetailBean orderDetailBean, Response response) {
                if (ErrorHandling.handing(orderDetailBean, OrderDetailActivity.this)) {
                    if (orderDetailBean.getData() != null) {
                        setupHeaderData(orderDetailBean.getData());
                    }
                }
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                progressbar.setVisibility(View.GONE);
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }

    /**
     * Runs once per accepted detail load, then passes the status to switchZt with needShip true,
     * so the first status applied also fetches shipping where that status needs it.
     */
    private void setupHeaderData(Order data) {
        this.data = data;
        orderdetail_orderid_tv.setText("" + data.getOrder_id());
        orderdetail_time_tv.setText("" + data.getCreatetime());
        orderdetail_username_tv.setText("" + data.getShip_name());
        orderdetail_tele_tv.setText("" + data.getShip_mobile());
        orderdetail_location_tv.setText("" + data.getShip_addr());
        orderdetail_cost_freight_tv.setText("物流托运 " + data.getCost_freight());
        orderdetail_finalamount_tv.setText("￥" + data.getFinal_amount());
        // Product rows are appended to the container without clearing it first.
        for (int i = 0; i < data.getProducts().size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.linearlayout_product_orderdetail, null);
            // Each row shows the product's image, name, style and a price label joining price and
            // quantity; for example, a price of 12.5 with 2 pieces reads ￥12.5*2.
            Product product = data.getProducts().get(i);
            ImageLoader.getInstance().displayImage(Util.getImageUrl(product.getImg()), (ImageView) view.findViewById(R.id.orderdetail_image_iv));
            ((TextView) view.findViewById(R.id.orderdetail_name_tv)).setText("" + product.getName());
            ((TextView) view.findViewById(R.id.orderdetail_spec_tv)).setText("" + product.getStyle());
            ((TextView) view.findViewById(R.id.orderdetail_price_tv)).setText("￥" + product.getPrice() + "*" + product.getNums());
            orderdetail_products_ll.addView(view);
        }
        switchZt(data.getZt(), true);
    }

    /**
     * Applies the view state for status zt, and needShip says whether statuses 3, 4 and 5 fetch
     * shipping records. Branches mostly hide views and attach listeners, so a later call builds on
     * what an earlier one hid, as the confirm path does when it moves from 3 to 4.
     */
    private void switchZt(int zt, boolean needShip) {
        switch (zt) {
            // Case 1 keeps the cancel and pay buttons, hides confirm and comment, and hides the
            // shipping area.
            case 1:
                myorder_item_judge_tv.setVisibility(View.GONE);
                myorder_item_confirmget_tv.setVisibility(View.GONE);
                orderdetail_shippinginfo_ll.setVisibility(View.GONE);
                myorder_item_cancel_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling asks for confirmation first; only the positive button sends
                        // the request, and the negative button just closes the dialog.
                        AlertDialog alert = new AlertDialog.Builder(OrderDetailActivity.this)
                                .setTitle("确定取消订单吗？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("session", Session.getInstance(OrderDetailActivity.this).toJson());
                                                    jsonObject.put("order_id", order_id);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                HttpApiUtil.getInstance().getHttpService().cancelOrder(jsonObject.toString(), new Callback<BaseBean>() {
                                                    @Override
                                                    public void success(BaseBean baseBean, Response response) {
                                                        isSubmitting = false;
                                                        if (ErrorHandling.handing(baseBean, OrderDetailActivity.this)) {
                                                            MyToast.showMsg("订单取消成功");
                                                            // On success the whole button row is hidden, which
                                                            // removes every action from this screen without
                                                            // reloading the order.
                                                            myorder_item_statusbtn_ll.setVisibility(View.GONE);
                                                        }
                                                    }

                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                        isSubmitting = false;
                                                        MyToast.showMsg("网络异常，请检查网络");
                                                    }
                                                });
                                            }
                                        }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).create();
                        alert.show();
                    }
                });
                myorder_item_pay_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is built on the first tap and then kept, so its payment list
                        // comes from data as it stood then, and later taps reuse the same window.
                        if (popupWindow == null) {
                            View popupView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.popup_pay, null);
                            popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            ListView listview = (ListView) popupView.findViewById(R.id.popup_pay_listview);
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The adapter's item at the clicked position is the Payment
                                    // shown in that row; no header is added to this list, so no
                                    // offset is applied.
                                    Payment payment = (Payment) parent.getAdapter().getItem(position);

                                    // 支付表单是base64编码的，先用android的Base64解码成html
                                    byte[] encoded = Base64.decode(payment.getPayment_form().getBytes(), Base64.DEFAULT);
                                    // The decoded bytes become a String in the platform default
                                    // charset and are passed whole to WebActivity under the html
                                    // key.
                                    String html = new String(encoded);

                                    Intent intent = new Intent(OrderDetailActivity.this,
                                            WebActivity.class);
                                    intent.putExtra("html", html);
                                    startActivity(intent);
                                }
                            });
                            PopupPayAdapter popupPayAdapter = new PopupPayAdapter(OrderDetailActivity.this);
                            popupPayAdapter.refreshData(data.getPayment());
                            listview.setAdapter(popupPayAdapter);

                            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            popupWindow.setContentView(popupView);
                            // A transparent background, together with outside-touchable and
                            // focusable, lets a tap outside the popup or the back key dismiss it.
                            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setFocusable(true);
                        }
                        // Shown centred over the window's decor view, whichever view was tapped.
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                });
                break;
            case 2:
                // Case 2 hides the whole button row and the shipping area, leaving only the header
                // details.
                myorder_item_statusbtn_ll.setVisibility(View.GONE);
                orderdetail_shippinginfo_ll.setVisibility(View.GONE);
                break;
            case 3:
                // needShip is true on the call from setupHeaderData and false when the confirm
                // callback switches to 4, so this screen fetches shipping records once.
                if (needShip) {
                    initOrderShipping();
                }
                myorder_item_cancel_tv.setVisibility(View.GONE);
                myorder_item_pay_tv.setVisibility(View.GONE);
                myorder_item_judge_tv.setVisibility(View.GONE);
                myorder_item_confirmget_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap while isSubmitting is true does nothing, so rapid taps send a
                        // single confirm request.
                        if (!isSubmitting) {
                            isSubmitting = true;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("session", Session.getInstance(OrderDetailActivity.this).toJson());
                                jsonObject.put("order_id", order_id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            HttpApiUtil.getInstance().getHttpService().confirmOrder(jsonObject.toString(), new Callback<BaseBean>() {
                                @Override
                                public void success(BaseBean baseBean, Response response) {
                                    isSubmitting = false;
                                    if (ErrorHandling.handing(baseBean, OrderDetailActivity.this)) {
                                        MyToast.showMsg("确认成功");
                                        // Moves the screen straight to status 4 without refetching
                                        // the order; needShip false keeps the shipping records
                                        // already loaded from being requested and added again.
                                        switchZt(4, false);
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
                orderdetail_shippinginfo_ll.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (needShip) {
                    initOrderShipping();
                }
                myorder_item_cancel_tv.setVisibility(View.GONE);
                myorder_item_pay_tv.setVisibility(View.GONE);
                myorder_item_confirmget_tv.setVisibility(View.GONE);
                // 从状态3切换过来时评价按钮是隐藏的
                myorder_item_judge_tv.setVisibility(View.VISIBLE);
                orderdetail_shippinginfo_ll.setVisibility(View.VISIBLE);
                myorder_item_judge_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment screen receives the loaded order's full product list and its
                        // id; data is set by then, because this branch runs only after
                        // setupHeaderData or the confirm callback.
                        Intent intent = new Intent(OrderDetailActivity.this, CommnetProductsActivity.class);
                        intent.putExtra("products", data.getProducts());
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                    }
                });
                break;
            case 5:
                if (needShip) {
                    initOrderShipping();
                }
                // Case 5 shows the shipping records but hides the whole button row.
                myorder_item_statusbtn_ll.setVisibility(View.GONE);
                orderdetail_shippinginfo_ll.setVisibility(View.VISIBLE);
                break;
            // Any other status leaves the views as the layout inflated them and attaches no
            // listeners.
            default:
                break;
        }
    }

    private void setupView() {
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        myorder_item_judge_tv = (TextView) findViewById(R.id.myorder_item_judge_tv);
        myorder_item_confirmget_tv = (TextView) findViewById(R.id.myorder_item_confirmget_tv);
        myorder_item_pay_tv = (TextView) findViewById(R.id.myorder_item_pay_tv);
        myorder_item_cancel_tv = (TextView) findViewById(R.id.myorder_item_cancel_tv);
        myorder_item_statusbtn_ll = (LinearLayout) findViewById(R.id.myorder_item_statusbtn_ll);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        orderdetail_listview = (ListView) findViewById(R.id.orderdetail_listview);

        // The order fields and product rows live in this header view, which scrolls above the
        // shipping records that the adapter supplies.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_orderdetail, null);
        setupHeaderView(headerView);
        // Adding it with isSelectable false keeps taps on the header from arriving as item clicks,
        // and it is added before setAdapter below.
        orderdetail_listview.addHeaderView(headerView, null, false);

        adapter = new OrderShippingAdapter(this);
        orderdetail_listview.setAdapter(adapter);
    }

    private void setupHeaderView(View headerView) {
        // The views are looked up in headerView rather than in the activity, because the header is
        // not attached to the window when this runs.
        orderdetail_nodata_tv = (TextView) headerView.findViewById(R.id.orderdetail_nodata_tv);
        orderdetail_orderid_tv = (TextView) headerView.findViewById(R.id.orderdetail_orderid_tv);
        orderdetail_time_tv = (TextView) headerView.findViewById(R.id.orderdetail_time_tv);
        orderdetail_username_tv = (TextView) headerView.findViewById(R.id.orderdetail_username_tv);
        orderdetail_tele_tv = (TextView) headerView.findViewById(R.id.orderdetail_tele_tv);
        orderdetail_location_tv = (TextView) headerView.findViewById(R.id.orderdetail_location_tv);
        orderdetail_cost_freight_tv = (TextView) headerView.findViewById(R.id.orderdetail_cost_freight_tv);
        orderdetail_finalamount_tv = (TextView) headerView.findViewById(R.id.orderdetail_finalamount_tv);
        orderdetail_products_ll = (LinearLayout) headerView.findViewById(R.id.orderdetail_products_ll);
        orderdetail_shippinginfo_ll = (LinearLayout) headerView.findViewById(R.id.orderdetail_shippinginfo_ll);
    }
}
