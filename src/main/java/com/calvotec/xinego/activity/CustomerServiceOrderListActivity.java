/*
 * Lists the user's orders for after-sales service, fetching a page from the server on creation and
 * appending the results to the list behind the adapter. The pagination object holds the page
 * number sent with each request. getCustomerServiceOrderList appends rather than replaces, so each
 * call adds the returned orders below those already shown.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

public class CustomerServiceOrderListActivity extends BaseActivity {

    private ImageView back_iv;
    private XListView listView;
    ArrayList<Order> orders;
    CustomerServiceAdapter customerServiceAdapter;
    private Pagination pagination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_order_list);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        listView = (XListView) findViewById(R.id.customer_service_listview);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pagination = new Pagination();
        // Paging starts at page 1, and this value is sent in every request.
        pagination.page = 1;
        orders = new ArrayList<Order>();
        // The adapter is given the same list that the callback appends to, so addAll followed by
        // notifyDataSetChanged is how new rows appear.
        customerServiceAdapter = new CustomerServiceAdapter(this,orders,1);
        listView.setAdapter(customerServiceAdapter);
        getCustomerServiceOrderList();
    }

    public  void getCustomerServiceOrderList(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("session",Session.getInstance(this).toJson());
            jsonObject.put("pagination",pagination.toJson());
            HttpApiUtil.getInstance().getHttpService().getCustomerServiceOrderListForNoApply(jsonObject.toString(), new Callback<OrderListBean>() {
                @Override
                public void success(OrderListBean orderListBean, Response response) {
                    if(ErrorHandling.handing(orderListBean, CustomerServiceOrderListActivity.this)){
                        // Rows are appended, so calling again without changing the page would show
                        // the same orders twice.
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
