/*
 * Product detail screen with three swipeable tabs: a goods page, a web page and a comments page.
 * All three get the goods_id passed in the launching Intent, and only the goods fragment also
 * receives shop_id. The tabs are wired to the ViewPager through MyFragmentPageAdapter, and their
 * titles come from tabTitles. Share results from the Umeng SDK are passed on through
 * onActivityResult. The header has a back button and a button that opens the shopping cart.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.UMShareAPI;
import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.MyFragmentPageAdapter;
import com.calvotec.xinego.fragment.GoodsCommentsFragment;
import com.calvotec.xinego.fragment.GoodsDetailFragment;
import com.calvotec.xinego.fragment.GoodsWebFragment;

import java.util.ArrayList;

public class GoodsDetailActiivity extends BaseActivity implements View.OnClickListener {

    ImageView back_iv;
    ImageView goodsdetail_trolley_iv;
    ViewPager goodsdetail_activity_viewpager;
    TabLayout goodsdetail_tablayout;
    MyFragmentPageAdapter adapter;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Tab titles, in the same order the fragments are added in setupView.
     */
    private String[] tabTitles = {"商品", "详情", "评价"};
    private GoodsDetailFragment goodsDetailFragment;
    private GoodsWebFragment goodsWebFragment;
    private GoodsCommentsFragment goodsCommentsFragment;
    String goods_id;
    String shop_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setupView, which hands them to the fragments; either one is null
        // if the caller omitted it.
        goods_id=getIntent().getStringExtra("goods_id");
        shop_id=getIntent().getStringExtra("shop_id");
        setContentView(R.layout.activity_goodsdetail);
        setupView();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share SDK so it can finish share or login flows
        // started from this screen.
        UMShareAPI.get(this ).onActivityResult(requestCode, resultCode, data);
    }

    private void setupView() {
        back_iv = (ImageView) findViewById(R.id.back_iv);
        goodsdetail_trolley_iv = (ImageView) findViewById(R.id.goodsdetail_trolley_iv);
        goodsdetail_activity_viewpager = (ViewPager) findViewById(R.id.goodsdetail_activity_viewpager);
        goodsdetail_tablayout = (TabLayout) findViewById(R.id.goodsdetail_tablayout);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        goodsDetailFragment = new GoodsDetailFragment();
        goodsDetailFragment.setGoods_id(goods_id);
        goodsDetailFragment.setShopId(shop_id);
        goodsWebFragment = new GoodsWebFragment();
        goodsWebFragment.setGoods_id(goods_id);
        goodsCommentsFragment = new GoodsCommentsFragment();
        goodsCommentsFragment.setGoods_id(goods_id);
        fragments.add(goodsDetailFragment);
        fragments.add(goodsWebFragment);
        fragments.add(goodsCommentsFragment);
        // Fragment order here (goods, web, comments) decides which page setSelectedFragment
        // reaches with index 1.
        adapter = new MyFragmentPageAdapter(getSupportFragmentManager(), tabTitles, fragments);
        goodsdetail_activity_viewpager.setAdapter(adapter);
        goodsdetail_tablayout.setupWithViewPager(goodsdetail_activity_viewpager);
        back_iv.setOnClickListener(this);
        goodsdetail_trolley_iv.setOnClickListener(this);
    }

    /**
     * Public so other code can jump to the second tab (the web fragment); it also moves the tab
     * indicator to that tab.
     */
    public void setSelectedFragment() {
        goodsdetail_activity_viewpager.setCurrentItem(1);
        // Position 0 with an offset of 1.0 puts the indicator exactly on tab 1; the true flag also
        // updates the selected tab text.
        goodsdetail_tablayout.setScrollPosition(0,1f,true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.goodsdetail_trolley_iv:
                Intent intent = new Intent(GoodsDetailActiivity.this, ShoppingCartActivity.class);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
