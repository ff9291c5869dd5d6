/*
 * Loads and lists the comments for one goods item. The owner passes the goods id through
 * setGoods_id before the view exists; onCreateView builds the RecyclerView and its adapter in
 * setupView and only then starts the request in initData, so the adapter is ready when the
 * callback runs. An accepted response either shows the comment list or swaps it for an empty-state
 * view.
 */
package com.calvotec.xinego.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.GoodsCommentsAdapter;
import com.calvotec.xinego.bean.GoodsCommentBean;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoodsCommentsFragment extends Fragment {

    RecyclerView goodscomments_recyclerview;
    FrameLayout data_view_isnull;
    GoodsCommentsAdapter adapter;
    String goods_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goodscomments, null);
        setupView(view);
        initData();
        return view;
    }

    /**
     * Must be called before onCreateView, since initData reads the id once; it is not kept in any
     * saved state.
     */
    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    private void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("goods_id", goods_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getInstance().getHttpService().getGoodsComments(jsonObject.toString(), new Callback<GoodsCommentBean>() {
            @Override
            public void success(GoodsCommentBean goodsCommentBean, Response response) {
                if (ErrorHandling.handing(goodsCommentBean, getActivity())) {
                    // A null data list leaves both views exactly as the layout declared them.
                    if (goodsCommentBean.getData() != null) {
                        // addData is called once per view creation, with the whole comment list of
                        // this request.
                        adapter.addData(goodsCommentBean.getData());
                        // A non-empty list shows the RecyclerView; an empty one hides it and shows
                        // the placeholder frame instead.
                        if (goodsCommentBean.getData().size() > 0) {
                            data_view_isnull.setVisibility(View.GONE);
                            goodscomments_recyclerview.setVisibility(View.VISIBLE);
                        } else {
                            goodscomments_recyclerview.setVisibility(View.GONE);
                            data_view_isnull.setVisibility(View.VISIBLE);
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

    private void setupView(View view) {
        goodscomments_recyclerview = (RecyclerView) view.findViewById(R.id.goodscomments_recyclerview);
        data_view_isnull = (FrameLayout) view.findViewById(R.id.data_view_isnull);
        goodscomments_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GoodsCommentsAdapter(getActivity());
        goodscomments_recyclerview.setAdapter(adapter);
    }
}
