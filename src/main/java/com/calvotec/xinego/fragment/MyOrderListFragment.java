/*
 * Shows a paged, pull-to-refresh list of the user's orders for one order type, plus a dialog for
 * choosing a payment method. Paging state lives in page, more and lastVisibleItem: onResume and a
 * swipe refresh reset page to 1 and reload, while scrolling to the last row asks for the next page
 * if the server reported more. Each request posts the session, a pagination object of 10 orders
 * per page, and the type as "zt". setupView hands one PopupPayAdapter instance to both the order
 * adapter and the pay dialog; choosing a method decodes its form and opens it in WebActivity.
 */
package com.calvotec.xinego.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.WebActivity;
import com.calvotec.xinego.adapter.MyOrderListAdapter;
import com.calvotec.xinego.adapter.PopupPayAdapter;
import com.calvotec.xinego.bean.OrderListBean;
import com.calvotec.xinego.bean.Payment;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * description:订单列表fragment
 */
public class MyOrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView myorderlist_recyclerview;
    FrameLayout data_view_isnull;
    SwipeRefreshLayout myorderlist_srl;
    MyOrderListAdapter adapter;
    PopupWindow popupWindow;
    /**
     * Next page to request; at 1 the response replaces the list, above 1 it is appended.
     */
    int page = 1;
    /**
     * Adapter position of the last visible row, refreshed on every scroll and compared with the
     * item count when scrolling stops.
     */
    private int lastVisibleItem;
    private LinearLayoutManager mLayoutManager;
    /**
     * The paginated "more" value from the last accepted response; only a value above zero allows
     * loading another page.
     */
    private int more;
    int type_orderlist;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myorderlist, null);
        // Restores the order type of a rebuilt fragment before setupView hands it to the adapter.
        if (savedInstanceState != null) {
            type_orderlist = savedInstanceState.getInt("type_orderlist");
        }
        setupView(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type_orderlist", type_orderlist);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to page 1 on every resume makes returning to this screen reload from the start
        // and replace the list.
        page = 1;
        initData();
    }

    private void initData() {
        // The spinner also acts as the in-flight flag: the scroll listener checks isRefreshing
        // before starting another request.
        myorderlist_srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(getContext()).toJson());
            JSONObject pageJsonObject = new JSONObject();
            pageJsonObject.put("count", 10);
            pageJsonObject.put("page", page);
            jsonObject.put("pagination", pageJsonObject);
            jsonObject.put("zt", type_orderlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getInstance().getHttpService().getOrderList(jsonObject.toString(), new Callback<OrderListBean>() {
            @Override
            public void success(OrderListBean orderListBean, Response response) {
                myorderlist_srl.setRefreshing(false);
                if (ErrorHandling.handing(orderListBean, getActivity())) {
                    if (orderListBean.getData() != null) {
                        // Example: the first load with page 1 returning 10 orders replaces the
                        // list and moves page to 2; reaching the end then requests page 2, appends
                        // it and moves to 3. An empty first page leaves page at 1 and shows the
                        // placeholder.
                        if (page == 1) {
                            adapter.refreshData(orderListBean.getData());
                            if (orderListBean.getData().size() > 0) {
                                data_view_isnull.setVisibility(View.GONE);
                                myorderlist_srl.setVisibility(View.VISIBLE);
                                page++;
                            } else {
                                myorderlist_srl.setVisibility(View.GONE);
                                data_view_isnull.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.addData(orderListBean.getData());
                            page++;
                        }
                        // Updated only when the data list is non-null, so a response without data
                        // keeps the previous value.
                        more = orderListBean.getPaginated().getMore();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure page is left as it was, so the next scroll to the end asks for the
                // same page again.
                myorderlist_srl.setRefreshing(false);
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }

    /**
     * Must be called before the view is created and before onResume: the adapter takes the type in
     * setupView, and every request sends it as "zt". A page the framework rebuilds (e.g. after
     * rotation) gets it back from its saved state.
     */
    public void setType_orderlist(int type_orderlist) {
        this.type_orderlist = type_orderlist;
    }

    private void setupView(View view) {
        myorderlist_srl = (SwipeRefreshLayout) view.findViewById(R.id.myorderlist_srl);
        myorderlist_srl.setOnRefreshListener(this);
        myorderlist_recyclerview = (RecyclerView) view.findViewById(R.id.myorderlist_recyclerview);
        data_view_isnull = (FrameLayout) view.findViewById(R.id.data_view_isnull);

        // Created once per view and shared with the order adapter and the dialog, so both work on
        // the same instance.
        PopupPayAdapter popupPayAdapter = new PopupPayAdapter(getContext());
        MyPayDialog myPayDialog = new MyPayDialog();
        myPayDialog.setPopupPayAdapter(popupPayAdapter);

        mLayoutManager = new LinearLayoutManager(getContext());
        myorderlist_recyclerview.setLayoutManager(mLayoutManager);
        // The type must already be set here, because the adapter receives it only at construction.
        adapter = new MyOrderListAdapter(type_orderlist, getActivity());
        adapter.setPayDialog(myPayDialog, getChildFragmentManager());
        adapter.setPopupPayAdapter(popupPayAdapter);
        myorderlist_recyclerview.setAdapter(adapter);
        myorderlist_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 items and row 9 as the last visible one, 9 + 1 equals 10, so
                // stopping the scroll there may load the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    if (more > 0) {
                        // Skips the load while a request is still running, so no page is requested
                        // twice at once.
                        if (!myorderlist_srl.isRefreshing())
                            initData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded during the scroll because the layout manager's position is read here,
                // then used when the scroll state turns idle.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });

    }

    @Override
    public void onRefresh() {
        // A pull to refresh starts over from page 1, replacing the list just as onResume does.
        page = 1;
        initData();

    }

    /**
     * Static so the framework can create it without an outer fragment instance. It does so when
     * the screen is rebuilt (e.g. rotated) while the dialog shows; setPopupPayAdapter is not called
     * then, so the payment methods are kept in the saved state.
     */
    public static class MyPayDialog extends DialogFragment {
        PopupPayAdapter popupPayAdapter;

        public void setPopupPayAdapter(PopupPayAdapter popupPayAdapter) {
            this.popupPayAdapter = popupPayAdapter;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Copies every payment in the adapter into a list and stores it as a JSON string under
            // "payments", so a rebuilt dialog can refill its list.
            super.onSaveInstanceState(outState);
            ArrayList<Payment> payments = new ArrayList<>();
            for (int i = 0; i < popupPayAdapter.getCount(); i++) {
                payments.add(popupPayAdapter.getItem(i));
            }
            outState.putString("payments", new Gson().toJson(payments));
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Removes the dialog's title bar; the feature is requested before any content is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Rebuilds the adapter from the saved JSON only when no adapter was handed in and
            // saved state exists; a dialog made by setupView keeps the shared adapter.
            if (popupPayAdapter == null && savedInstanceState != null) {
                popupPayAdapter = new PopupPayAdapter(getContext());
                popupPayAdapter.refreshData(new ArrayList<>(Arrays.asList(new Gson().fromJson(savedInstanceState.getString("payments"), Payment[].class))));
            }
            View v = inflater.inflate(R.layout.popup_pay, null);
            ListView listView = (ListView) v.findViewById(R.id.popup_pay_listview);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // The payment is read from the list's own adapter at the tapped position.
                    Payment payment = (Payment) parent.getAdapter().getItem(i);

                    // 支付表单为Base64编码的html
                    String html = new String(Base64.decode(payment.getPayment_form().getBytes(), Base64.DEFAULT));
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // WebActivity receives the decoded HTML text under "html", not a URL.
                    intent.putExtra("html", html);
                    startActivity(intent);
                }

            });
            listView.setAdapter(popupPayAdapter);
            return v;
        }
    }
}
