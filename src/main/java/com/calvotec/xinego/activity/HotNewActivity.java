/*
 * Lists either hot goods or new goods, chosen by the "type" Intent extra. The extra sets the
 * header title and which server endpoint is called. Each call's success handler shows the returned
 * items in the ListView through a new GoodsListAdapter. A failed call shows a toast asking the
 * user to check the network. The back button closes the screen.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.GoodsListAdapter;
import com.calvotec.xinego.bean.HotNewBean;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HotNewActivity extends BaseActivity {
    ImageView back_iv;
    ListView hotnew_listview;
    TextView hotnew_title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotnew);
        setupView();
        initData();
    }

    private void initData() {
        // Read from the launching Intent; it is null when the caller supplied no type.
        String type = getIntent().getStringExtra("type");
        // Calling equals on the constant is null-safe, so a missing or unknown type falls through
        // to the new-goods branch.
        if ("hot".equals(type)) {
            hotnew_title_tv.setText("热门商品");
            HttpApiUtil.getInstance().getHttpService().getHotData(new Callback<HotNewBean>() {
                @Override
                public void success(HotNewBean hotNewBean, Response response) {
                    // The adapter is set only when ErrorHandling accepts the reply and the data
                    // list is not null; otherwise the list keeps its previous contents.
                    if (ErrorHandling.handing(hotNewBean, HotNewActivity.this) && hotNewBean.getData() != null) {
                        GoodsListAdapter adapter = new GoodsListAdapter(HotNewActivity.this, hotNewBean.getData());
                        hotnew_listview.setAdapter(adapter);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    MyToast.showMsg("请检查网络是否连接");
                }
            });
        } else {
            hotnew_title_tv.setText("新品推荐");
            HttpApiUtil.getInstance().getHttpService().getNewData(new Callback<HotNewBean>() {
                @Override
                public void success(HotNewBean hotNewBean, Response response) {
                    // Same acceptance rule as the hot branch, applied to the new-goods reply.
                    if (ErrorHandling.handing(hotNewBean, HotNewActivity.this) && hotNewBean.getData() != null) {
                        GoodsListAdapter adapter = new GoodsListAdapter(HotNewActivity.this, hotNewBean.getData());
                        hotnew_listview.setAdapter(adapter);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    MyToast.showMsg("请检查网络是否连接");
                }
            });
        }
    }

    /**
     * Must run before initData, which writes to hotnew_title_tv and hotnew_listview.
     */
    private void setupView() {
        back_iv = (ImageView) findViewById(R.id.back_iv);
        hotnew_title_tv = (TextView) findViewById(R.id.hotnew_title_tv);
        hotnew_listview = (ListView) findViewById(R.id.hotnew_listview);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
