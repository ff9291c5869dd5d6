/*
 * Builds a five-tab order list screen in which a ViewPager pages between MyOrderListFragment
 * instances, each told which order type to list. The first tab gets type 5, while tabs 1 to 4 get
 * their own index as their type. So tab position and order type differ only on the first tab. The
 * caller picks the opening tab through the int extra type, which is used as a page index.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.fragment.MyOrderListFragment;

import java.util.ArrayList;

public class MyOrderListActivity extends BaseActivity {
    /**
     * The order of these titles is the order of the tabs and pages. getPageTitle reads this array
     * by position, so it needs at least as many entries as the fragments list.
     */
    String[] tabTitles = {"历史订单", "  待付款  ", "  待发货  ", "  待收货  ", "  待评价  "};
    ImageView back_iv;
    TabLayout myorderlist_tablayout;
    ViewPager myorderlist_viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorderlist);
        setupView();
    }

    private void setupView() {
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myorderlist_tablayout = (TabLayout) findViewById(R.id.myorderlist_tablayout);
        myorderlist_viewpager = (ViewPager) findViewById(R.id.myorderlist_viewpager);
        ArrayList<MyOrderListFragment> fragments = new ArrayList<MyOrderListFragment>();
        // The count of 5 matches the length of tabTitles. Raising it without adding titles would
        // throw ArrayIndexOutOfBoundsException when reading tabTitles[i].
        for (int i = 0; i < 5; i++) {
            String title = tabTitles[i];
            TabLayout.Tab tab = myorderlist_tablayout.newTab().setText(title);
            myorderlist_tablayout.addTab(tab);
            //fragment处理
            MyOrderListFragment fragment;
            // Tab 0, the history tab, is given type 5 rather than 0. The other tabs pass their
            // index, so tab 2 lists type 2.
            if (i==0){
                fragment = new MyOrderListFragment();
                fragment.setType_orderlist(5);
            }else {

                fragment = new MyOrderListFragment();
                fragment.setType_orderlist(i);
            }
            fragments.add(fragment);
        }

        OrderListPagerAdapter pagerAdapter = new OrderListPagerAdapter(getSupportFragmentManager(), fragments);
        myorderlist_viewpager.setAdapter(pagerAdapter);
        // Links tab taps and page swipes in both directions. The tab labels come from the
        // adapter's getPageTitle, which reads the same tabTitles array.
        myorderlist_tablayout.setupWithViewPager(myorderlist_viewpager);
        myorderlist_tablayout.setTabsFromPagerAdapter(pagerAdapter);

        // The type extra is a page index, not an order type. Passing 1 opens the second tab, which
        // lists type 1. With no extra, the history tab opens.
        myorderlist_viewpager.setCurrentItem(getIntent().getIntExtra("type", 0));
    }

    /**
     * Serves the prebuilt fragments by position. A FragmentStatePagerAdapter may destroy pages
     * that scroll away and call getItem for them again, and here that call returns the same
     * instance from the list.
     */
    public class OrderListPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<MyOrderListFragment> fragments;

        public OrderListPagerAdapter(FragmentManager fm, ArrayList<MyOrderListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
