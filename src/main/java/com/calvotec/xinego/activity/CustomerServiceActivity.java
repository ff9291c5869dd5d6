/*
 * Shows the customer-service orders the server returns for the current session. onCreate creates a
 * page-1 pagination and an empty orders list held by the adapter, then calls
 * getCustomerServiceOrderList. Its success callback appends the server rows to that same list and
 * notifies the adapter. The apply button opens CustomerServiceOrderListActivity and the back arrow
 * closes the screen.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.CustomerServiceAdapter;
import com.calvotec.xinego.bean.Order;
import com.calvotec.xinego.bean.OrderListBean;
import com.calvotec.xinego.bean.Pagination;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.view.listview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomerServiceActivity extends BaseActivity {
    private ImageView back_iv;
    private XListView listView;
    /**
     * Sent with each request; onCreate sets it to page 1.
     */
    private Pagination pagination;
    CustomerServiceAdapter customerServiceAdapter;
    private TextView apply_tv;
    /**
     * The adapter is given this same list object, so new rows appear only after it is changed and
     * notifyDataSetChanged is called.
     */
    ArrayList<Order> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        listView = (XListView) findViewById(R.id.customer_service_listview);
        apply_tv = (TextView) findViewById(R.id.customer_service_apply_tv);
        apply_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerServiceActivity.this, CustomerServiceOrderListActivity.class);
                startActivity(intent);
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pagination = new Pagination();
        pagination.page = 1;
        orders = new ArrayList<>();
        customerServiceAdapter = new CustomerServiceAdapter(this, orders, 0);
        listView.setAdapter(customerServiceAdapter);
        getCustomerServiceOrderList();
    }

    /**
     * The request body is the session plus the pagination JSON. Results are added after the
     * existing rows rather than replacing them; a network failure shows a toast and leaves the
     * list as it was.
     */
    public void getCustomerServiceOrderList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session", Session.getInstance(this).toJson());
            jsonObject.put("pagination", pagination.toJson());
            HttpApiUtil.getInstance().getHttpService().getCustomerServiceOrderList(jsonObject.toString(), new Callback<OrderListBean>() {
                @Override
                public void success(OrderListBean orderListBean, Response response) {
                    // When handing returns false the response is not treated as a success, and
                    // nothing is added.
                    if (ErrorHandling.handing(orderListBean, CustomerServiceActivity.this)) {
                        orders.addAll(orderListBean.getData());
                        customerServiceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    MyToast.showMsg("请检查网络是否连接");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
