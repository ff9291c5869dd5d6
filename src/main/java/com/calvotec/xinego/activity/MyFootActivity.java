/*
 * Shows the locally stored GoodsDetail records as a two-column staggered grid of goods cards, and
 * opens the goods detail screen for a tapped card. onCreate must call setupView before initData,
 * because initData works through the adapter and the refresh layout that setupView creates. A
 * pull-to-refresh runs the same load again. The load reads every stored record with a Sprinkles
 * query, turns each one into a HomeGoods that carries only id, image, name and price, and passes
 * that list to the adapter's refreshData.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.MainRecyclerViewAdapter;
import com.calvotec.xinego.bean.GoodsDetail;
import com.calvotec.xinego.bean.HomeGoods;
import com.calvotec.xinego.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.sprinkles.Query;

public class MyFootActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView favorites_recyclerview;
    ImageView back_iv;
    TextView favorites_title_tv;
    SwipeRefreshLayout favorites_srl;
    private MainRecyclerViewAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        setupView();
        // Must come after setupView, because initData uses mAdapter and favorites_srl, which stay
        // null until setupView assigns them.
        initData();
    }

    private void initData() {
        // The query below returns its rows directly rather than through a callback, so the spinner
        // turned on here is turned off again before this method returns.
        favorites_srl.setRefreshing(true);
        List<GoodsDetail> goodsDetails = Query.all(GoodsDetail.class).get().asList();
        ArrayList<HomeGoods> homeGoodses = new ArrayList<>();
        // Copies only the four fields the grid cards need. With no stored records, the adapter
        // receives an empty list.
        for (int i = 0; i < goodsDetails.size(); i++) {
            GoodsDetail goodsDetail = goodsDetails.get(i);
            HomeGoods homeGoods = new HomeGoods();
            homeGoods.setGoods_id(goodsDetail.getGoods_id());
            homeGoods.setImage(goodsDetail.getImage());
            homeGoods.setName(goodsDetail.getName());
            homeGoods.setPrice(goodsDetail.getPrice());
            homeGoodses.add(homeGoods);
        }
        mAdapter.refreshData(homeGoodses);
        favorites_srl.setRefreshing(false);
    }

    private void setupView() {
        favorites_recyclerview = (RecyclerView) findViewById(R.id.favorites_recyclerview);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        favorites_title_tv = (TextView) findViewById(R.id.favorites_title_tv);
        // The layout's ids carry the favorites name, so the title is set here to label this screen
        // instead.
        favorites_title_tv.setText("我的足迹");
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favorites_srl = (SwipeRefreshLayout) findViewById(R.id.favorites_srl);
        favorites_srl.setOnRefreshListener(this);

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        favorites_recyclerview.setLayoutManager(mLayoutManager);
        favorites_recyclerview.setItemAnimator(new DefaultItemAnimator());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each column image is half the screen width minus 24dp converted to pixels by
        // DensityUtil.dip2px. On a 1080-pixel-wide screen that is 540 pixels minus that margin.
        int imageWidth = (metrics.widthPixels / 2) - DensityUtil.dip2px(this, 24.0F);
        mAdapter = new MainRecyclerViewAdapter(imageWidth);
        favorites_recyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MainRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HomeGoods data) {
                // Only the goods id is passed on to the detail screen, under the extra key
                // goods_id.
                toGoodsDetail(data.getGoods_id());
            }
        });

    }

    private void toGoodsDetail(String goods_id) {
        Intent intent = new Intent(this, GoodsDetailActiivity.class);
        intent.putExtra("goods_id", goods_id);
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        // A refresh reads the local store again; this screen makes no network request.
        initData();
    }
}
