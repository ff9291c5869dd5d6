/*
 * Shows a goods description as HTML in a WebView that is created in code rather than inflated. The
 * goods id must be set through setGoods_id before the view is created, because onCreateView at
 * once sends it as JSON to getGoodsWeb. On success, once ErrorHandling.handing accepts the
 * response, the returned HTML string is loaded. On a network failure a toast is shown and the
 * WebView stays blank.
 */
package com.calvotec.xinego.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calvotec.xinego.bean.GoodsWebBean;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品详情页的"详情"标签：商品描述 html
 */
public class GoodsWebFragment extends Fragment {

    WebView goodsweb_webview;
    String goods_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        goodsweb_webview = new WebView(getActivity());
        initData();
        return goodsweb_webview;
    }

    /**
     * Call this before the fragment's view is created. Otherwise goods_id is still null when the
     * request is built, and JSONObject.put with a null value leaves the key out.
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
        // The callback runs after the request ends, so getActivity() may be null by then if the
        // fragment has already detached.
        HttpApiUtil.getInstance().getHttpService().getGoodsWeb(jsonObject.toString(), new Callback<GoodsWebBean>() {
            @Override
            public void success(GoodsWebBean goodsWebBean, Response response) {
                if (ErrorHandling.handing(goodsWebBean, getActivity())) {
                    // 描述里的相对图片地址按接口地址解析
                    goodsweb_webview.loadDataWithBaseURL(Util.getImageUrl("/"), goodsWebBean.getData(),
                            "text/html", "utf-8", null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }
}
