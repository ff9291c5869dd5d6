/*
 * Runs the checkout screen. It takes product ids from the starting intent, asks the server for a
 * checkout preview, and shows the address header, the goods list and the total. The address header
 * opens ShippingAddressListActivity for a result, and the returned addr_id triggers a fresh
 * preview request. The goods adapter reports the chosen delivery method back through handler,
 * which stores shipping and reprices. Submitting needs both a shipping choice and a named address;
 * it sends the previewed totals and products, then opens the order list on success.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.CommitOrderGoodsListAdapter;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.CheckoutOrderBean;
import com.calvotec.xinego.bean.CheckoutOrderData;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.bean.Shipping;
import com.calvotec.xinego.bean.ShoppingCartGoods;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.view.listview.XListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommitOrderActivity extends BaseActivity {

    /**
     * Request code for the address picker; onActivityResult matches on it to know the result may
     * carry an addr_id.
     */
    public final int RESULT_ADDRESS_LIST = 1;
    private ArrayList<String> product_id;
    private TextView tv_address_name;
    private TextView tv_address_tel;
    private TextView tv_address_address;
    private LinearLayout ll_address;
    private LinearLayout ll_address_null;

    private View headerView;
    private XListView listView;
    private double price;
    private CommitOrderGoodsListAdapter goodsListAdapter;
    private CheckoutOrderData data;
    private TextView commit_order_price1;
    private TextView commit_order_price2;
    private TextView commit_order_commit;
    private String addr_id;
    private Shipping shipping;
    private ImageView back_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_order);
        // The header is inflated with no parent and added to the list as a header view, so its
        // address views scroll with the goods rows.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_commitorder_header, null);
        tv_address_name = (TextView) headerView.findViewById(R.id.commit_order_address_name);
        tv_address_tel = (TextView) headerView.findViewById(R.id.commit_order_address_tel);
        tv_address_address = (TextView) headerView.findViewById(R.id.commit_order_address_address);
        ll_address = (LinearLayout) headerView.findViewById(R.id.commit_order_address);
        ll_address_null = (LinearLayout) headerView.findViewById(R.id.commit_order_address_null);
        listView = (XListView) findViewById(R.id.commit_order_listview);
        commit_order_price1 = (TextView) findViewById(R.id.commit_order_price1);
        commit_order_price2 = (TextView) findViewById(R.id.commit_order_price2);
        commit_order_commit = (TextView) findViewById(R.id.commit_order_commit);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.addHeaderView(headerView);
        // Both address states, the empty placeholder here and the filled address below, open the
        // same picker with "isSelecte" 1, so the user can add or change an address from either.
        ll_address_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommitOrderActivity.this, ShippingAddressListActivity.class);
                intent.putExtra("isSelecte", 1);
                startActivityForResult(intent, RESULT_ADDRESS_LIST);
            }
        });
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommitOrderActivity.this, ShippingAddressListActivity.class);
                intent.putExtra("isSelecte", 1);
                startActivityForResult(intent, RESULT_ADDRESS_LIST);
            }
        });
        commit_order_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shipping stays null until a message with what 0 reaches handler, so submission
                // is blocked until a delivery method has been chosen.
                if (shipping == null) {
                    MyToast.showMsg("请选择配送方式");
                } else {
                    commitOrder();
                }
            }
        });
        // getOrderData iterates this list, so the caller must put a "product_id" string list in
        // the intent.
        product_id = getIntent().getStringArrayListExtra("product_id");

        getOrderData();
    }

    private void commitOrder() {
        // Same rule as setData: an address without a name counts as no address.
        if (data.getAddress() == null || TextUtils.isEmpty(data.getAddress().getName())) {
            MyToast.showMsg("请选择收货地址");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session", Session.getInstance(this).toJson());
            jsonObject.put("addr_id", data.getAddress().getAddr_id());
            // total and weight are taken from the last preview response, not recomputed here; the
            // delivery fee travels separately inside the shipping object.
            jsonObject.put("total", data.getTotalprice());
            jsonObject.put("weight", data.getWeight());
            JSONObject shippingJson = new JSONObject();
            shippingJson.put("dt_id", shipping.getDt_id());
            shippingJson.put("dt_name", shipping.getDt_name());
            shippingJson.put("price", shipping.getPrice());
            jsonObject.put("shipping", shippingJson);
            JSONArray jsonArray = new JSONArray();
            // Product ids come from the preview's products rather than the intent list, so the
            // order matches what was shown.
            for (ShoppingCartGoods shoppingCartGoods : data.getProducts()) {
                jsonArray.put(shoppingCartGoods.getId());
            }
            jsonObject.put("product_id", jsonArray);
            HttpApiUtil.getInstance().getHttpService().commitOrder(jsonObject.toString(), new Callback<BaseBean>() {
                @Override
                public void success(BaseBean baseBean, Response response) {
                    // ErrorHandling.handing decides whether the response counts as success; only
                    // then does the screen open the order list with type 1 and close itself.
                    if (ErrorHandling.handing(baseBean, CommitOrderActivity.this)) {
                        MyToast.showMsg("订单提交成功");
                        Intent intent = new Intent(CommitOrderActivity.this, MyOrderListActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    MyToast.showMsg("网络异常，请检查网络");

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getOrderData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
            JSONArray array = new JSONArray();
            for (String productId : product_id) {
                array.put(productId);
            }
            // The first request omits addr_id; it is sent only once the address picker has
            // returned one.
            if (!TextUtils.isEmpty(addr_id)) {
                jsonObject.put("addr_id", addr_id);
            }
            jsonObject.put("product_id", array);
            HttpApiUtil.getInstance().getHttpService().checkoutOrder(jsonObject.toString(), new Callback<CheckoutOrderBean>() {
                @Override
                public void success(CheckoutOrderBean checkoutOrderBean, Response response) {
                    if (ErrorHandling.handing(checkoutOrderBean, CommitOrderActivity.this)) {
                        // Each successful preview replaces data and builds a new adapter, while
                        // shipping keeps its last value, so setData's repricing still adds the
                        // earlier delivery fee.
                        data = checkoutOrderBean.getData();
                        goodsListAdapter = new CommitOrderGoodsListAdapter(CommitOrderActivity.this, data,handler);
                        listView.setAdapter(goodsListAdapter);
                        setData();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    MyToast.showMsg("网络异常，请检查网络");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setData() {
        if (data.getAddress() == null || TextUtils.isEmpty(data.getAddress().getName())) {
            ll_address.setVisibility(View.GONE);
            ll_address_null.setVisibility(View.VISIBLE);
        } else {
            ll_address_null.setVisibility(View.GONE);
            ll_address.setVisibility(View.VISIBLE);
            tv_address_name.setText(data.getAddress().getName());
            tv_address_tel.setText(data.getAddress().getMobile());
            tv_address_address.setText(data.getAddress().getAddress());
        }
        // Double.valueOf throws NumberFormatException on a non-numeric total; the parsed value is
        // the goods total before shipping.
        price = Double.valueOf(data.getTotalprice());
        setPrice();
    }

    /**
     * Splits the price into an integer part with its dot and a two-digit fraction, shown in
     * separate views. Example: total "12.5" plus shipping "6" gives "18.50", shown as "18." and
     * "50". The dot is fixed, whatever the device's language.
     */
    private void setPrice() {
        
        DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String price_string;
        if (shipping != null) {
            price_string = df.format(price + Double.valueOf(shipping.getPrice()));
        } else {
            price_string = df.format(price);
        }
        // For a finite price the Locale.US formatter writes a dot and two decimals, so splitting
        // on the escaped dot gives two parts, e.g. "18.50" becomes "18" and "50".
        String[] strings = price_string.split("\\.");
        
        // Without a fractional part the second view shows "00", keeping the two-view layout
        // filled.
        if (strings.length == 1) {
            commit_order_price1.setText(strings[0] + ".");
            commit_order_price2.setText("00");
        } else {
            commit_order_price1.setText(strings[0] + ".");
            // Longer fractions are cut to two digits for display, not rounded.
            if(strings[1].length() > 2){
                commit_order_price2.setText(strings[1].substring(0,2));
            }else{
                commit_order_price2.setText(strings[1]);
            }
        }
    }

    /**
     * Created on the main thread during construction and handed to the adapter in getOrderData.
     * Messages with what 0 carry the selected Shipping in obj, and setPrice then adds its price to
     * the goods total; other what values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://shipping
                    shipping = (Shipping) msg.obj;
                    setPrice();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Intent parameter here shadows the data field. If the picker returns without an
        // intent, addr_id keeps its previous value, and the preview is reloaded either way so the
        // header shows the current address.
        if (requestCode == RESULT_ADDRESS_LIST) {
            if (data != null) {
                addr_id = data.getStringExtra("addr_id");
            }
            getOrderData();

        }
    }
}
