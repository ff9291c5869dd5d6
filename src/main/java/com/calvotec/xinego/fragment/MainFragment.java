/*
 * Shows a home screen: a two-column goods grid whose first row is a separate header holding a
 * banner pager with page dots, shortcut tabs, four hot goods, four new goods and three categories.
 * onCreateView wires up the views and click handlers, then asks the server for the home data
 * through Retrofit. The success callback hands that data to setData, which fills the header,
 * starts a timer that turns the banner, and appends the grid goods. Header clicks go through
 * onClick by view id and read the hotGoods, newGoods and catInfo lists that setData stored.
 * onDestroy stops the banner timer.
 */
package com.calvotec.xinego.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.CaptureActivity;
import com.calvotec.xinego.activity.GoodsDetailActiivity;
import com.calvotec.xinego.activity.GoodsListActivity;
import com.calvotec.xinego.activity.HotNewActivity;
import com.calvotec.xinego.activity.LoginActivity;
import com.calvotec.xinego.activity.MainActivity;
import com.calvotec.xinego.activity.NewsActivity;
import com.calvotec.xinego.activity.WebActivity;
import com.calvotec.xinego.adapter.MainRecyclerViewAdapter;
import com.calvotec.xinego.bean.HomeBean;
import com.calvotec.xinego.bean.HomeData;
import com.calvotec.xinego.bean.HomeGoods;
import com.calvotec.xinego.util.DensityUtil;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.SharePreferenceUtil;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The search box, notice icon, scanner icon, progress bar and grid come from the fragment's
     * root layout in setupView. All other view fields come from the header layout in
     * setupHeaderView.
     */
    EditText fragment_main_search_et;
    ImageView fragment_main_notice_iv;
    RecyclerView fragment_main_recyclerview;
    ProgressBar progressbar;
    ViewPager header_main_viewpager;
    TextView header_main_series_tv, header_main_hot_tv, header_main_new_tv, header_main_base_tv, header_main_light_tv, header_main_house_tv;
    TextView header_main_hot_txt1_tv, header_main_hot_marketprice_tv, header_main_hot_xineprice_tv, header_main_new_txt1_tv, header_main_new_marketprice_tv, header_main_new_xineprice_tv;
    TextView header_main_hot_txt2_tv, header_main_hot_txt3_tv, header_main_hot_txt4_tv, header_main_new_txt2_tv, header_main_new_txt3_tv, header_main_new_txt4_tv;
    TextView header_main_cat_title_tv, header_main_cat_name_tv, header_main_cat2_name_tv, header_main_cat2_title_tv, header_main_cat3_name_tv, header_main_cat3_title_tv;
    ImageView header_main_hot_img1_iv, header_main_hot_img2_iv, header_main_hot_img3_iv, header_main_hot_img4_iv, QR_code;
    ImageView header_main_new_img1_iv, header_main_new_img2_iv, header_main_new_img3_iv, header_main_new_img4_iv;
    ImageView header_main_cat_img_iv, header_main_cat2_img_iv, header_main_cat3_img_iv;
    RelativeLayout header_main_hot1_rl, header_main_new1_rl;
    LinearLayout header_main_hot2_ll, header_main_hot3_ll, header_main_hot4_ll, header_main_new2_ll, header_main_new3_ll, header_main_new4_ll;
    LinearLayout header_main_cat1_ll, header_main_cat2_ll, header_main_cat3_ll;

    /**
     * Grid adapter; the header view is handed to it as its first row, and setData appends the
     * goods below that header.
     */
    private MainRecyclerViewAdapter mAdapter;
    /**
     * hotGoods, newGoods and catInfo stay null until setData runs. onClick checks them for null,
     * so header taps before a load do nothing.
     */
    private ArrayList<HomeGoods> hotGoods;
    private ArrayList<HomeGoods> newGoods;
    private ArrayList<HomeGoods> catInfo;
    /**
     * Banner timer; at most one is kept, since setData cancels the previous one and onDestroy
     * cancels the current one.
     */
    private Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated on its own rather than inside the root layout, because the grid
        // adapter shows it as a row of the RecyclerView.
        View root = inflater.inflate(R.layout.fragment_main, null);
        View headView = inflater.inflate(R.layout.header_main, null);
        setupView(root, headView);
        setupHeaderView(headView);
        // initData must come after both setup calls: its callback touches the progress bar and the
        // header views, and it uses the grid adapter through setData.
        initData();
        return root;
    }

    /**
     * The progress bar is hidden on success and on failure. A response with no body or no data,
     * or one that arrives after the fragment has left its activity, leaves the header unfilled
     * and shows no message.
     */
    private void initData() {
        progressbar.setVisibility(View.VISIBLE);
        HttpApiUtil.getInstance().getHttpService().getHomeData(new Callback<HomeBean>() {
            @Override
            public void success(HomeBean homeBean, Response response) {
                progressbar.setVisibility(View.GONE);
                if (homeBean != null && homeBean.getData() != null && isAdded()) {
                    setData(homeBean.getData());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressbar.setVisibility(View.GONE);
                MyToast.showMsg("服务器无响应，请检查网络");
            }
        });
    }

    private void setupView(View root, View headerView) {
        fragment_main_search_et = (EditText) root.findViewById(R.id.fragment_search_et);
        fragment_main_notice_iv = (ImageView) root.findViewById(R.id.fragment_notice_iv);
        QR_code = (ImageView) root.findViewById(R.id.QR_code);
        QR_code.setOnClickListener(this);
        // Acts only on the Enter key-down event, so one press launches a single search. The
        // keyboard is hidden even when the box is empty. The listener returns true only when it
        // starts a search, so other keys and an empty Enter still reach the EditText.
        fragment_main_search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Util.hideKeyBoard(getActivity());
                    if (!TextUtils.isEmpty(fragment_main_search_et.getText())) {
                        Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                        intent.putExtra("flag", GoodsListActivity.FLAG_FROM_SEARCH);
                        intent.putExtra("keywords", fragment_main_search_et.getText().toString());
                        startActivity(intent);
                        result = true;
                    }
                }
                return result;
            }
        });
        progressbar = (ProgressBar) root.findViewById(R.id.progressbar);

        fragment_main_notice_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no stored session the user is sent to LoginActivity instead of the notice
                // list, so NewsActivity is only opened for a logged-in user.
                if (TextUtils.isEmpty(SharePreferenceUtil.getSession(getActivity()))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    startActivity(intent);
                }
            }
        });

        fragment_main_recyclerview = (RecyclerView) root.findViewById(R.id.fragment_main_recyclerview);
        // Two vertical columns of uneven height; the header row is laid out by the adapter.
        StaggeredGridLayoutManager mGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        fragment_main_recyclerview.setLayoutManager(mGridLayoutManager);
        fragment_main_recyclerview.setItemAnimator(new DefaultItemAnimator());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width given to each grid item: half the screen minus 24 dp of spacing. For example, on a
        // 1080 px wide screen where 24 dp comes to 72 px, this gives 540 - 72 = 468 px.
        int widthPixels = displayMetrics.widthPixels / 2 - DensityUtil.dip2px(getContext(), 24);
        mAdapter = new MainRecyclerViewAdapter(widthPixels);
        fragment_main_recyclerview.setAdapter(mAdapter);
        // The adapter gets the header here, before initData runs, so the header row is in place
        // before any goods are added.
        mAdapter.setHeaderView(headerView);
    }

    private void setupHeaderView(View headerView) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;

        header_main_viewpager = (ViewPager) headerView.findViewById(R.id.header_main_viewpager);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) header_main_viewpager.getLayoutParams();
        // The banner is made half as tall as the screen is wide, for a 2:1 shape; a 1080 px wide
        // screen gives a 540 px tall pager. The cast above requires the pager's parent in the
        // header layout to be a FrameLayout.
        layoutParams.height = widthPixels * 1 / 2;
        header_main_viewpager.setLayoutParams(layoutParams);
        header_main_vpcircle_ll = (LinearLayout) headerView.findViewById(R.id.header_main_vpcircle_ll);
        header_main_series_tv = (TextView) headerView.findViewById(R.id.header_main_series_tv);
        header_main_hot_tv = (TextView) headerView.findViewById(R.id.header_main_hot_tv);
        header_main_new_tv = (TextView) headerView.findViewById(R.id.header_main_new_tv);
        header_main_base_tv = (TextView) headerView.findViewById(R.id.header_main_base_tv);
        header_main_light_tv = (TextView) headerView.findViewById(R.id.header_main_light_tv);
        header_main_house_tv = (TextView) headerView.findViewById(R.id.header_main_house_tv);
        header_main_hot_txt1_tv = (TextView) headerView.findViewById(R.id.header_main_hot_txt1_tv);
        header_main_hot_marketprice_tv = (TextView) headerView.findViewById(R.id.header_main_hot_marketprice_tv);
        header_main_hot_xineprice_tv = (TextView) headerView.findViewById(R.id.header_main_hot_xineprice_tv);
        header_main_hot_img1_iv = (ImageView) headerView.findViewById(R.id.header_main_hot_img1_iv);
        header_main_hot_txt2_tv = (TextView) headerView.findViewById(R.id.header_main_hot_txt2_tv);
        header_main_hot_img2_iv = (ImageView) headerView.findViewById(R.id.header_main_hot_img2_iv);
        header_main_hot_txt3_tv = (TextView) headerView.findViewById(R.id.header_main_hot_txt3_tv);
        header_main_hot_img3_iv = (ImageView) headerView.findViewById(R.id.header_main_hot_img3_iv);
        header_main_hot_txt4_tv = (TextView) headerView.findViewById(R.id.header_main_hot_txt4_tv);
        header_main_hot_img4_iv = (ImageView) headerView.findViewById(R.id.header_main_hot_img4_iv);
        header_main_new_txt1_tv = (TextView) headerView.findViewById(R.id.header_main_new_txt1_tv);
        header_main_new_img1_iv = (ImageView) headerView.findViewById(R.id.header_main_new_img1_iv);
        header_main_new_marketprice_tv = (TextView) headerView.findViewById(R.id.header_main_new_marketprice_tv);
        header_main_new_xineprice_tv = (TextView) headerView.findViewById(R.id.header_main_new_xineprice_tv);
        header_main_new_txt2_tv = (TextView) headerView.findViewById(R.id.header_main_new_txt2_tv);
        header_main_new_img2_iv = (ImageView) headerView.findViewById(R.id.header_main_new_img2_iv);
        header_main_new_txt3_tv = (TextView) headerView.findViewById(R.id.header_main_new_txt3_tv);
        header_main_new_img3_iv = (ImageView) headerView.findViewById(R.id.header_main_new_img3_iv);
        header_main_new_txt4_tv = (TextView) headerView.findViewById(R.id.header_main_new_txt4_tv);
        header_main_new_img4_iv = (ImageView) headerView.findViewById(R.id.header_main_new_img4_iv);
        header_main_cat_title_tv = (TextView) headerView.findViewById(R.id.header_main_cat_title_tv);
        header_main_cat_img_iv = (ImageView) headerView.findViewById(R.id.header_main_cat_img_iv);
        header_main_cat_name_tv = (TextView) headerView.findViewById(R.id.header_main_cat_name_tv);
        header_main_cat2_name_tv = (TextView) headerView.findViewById(R.id.header_main_cat2_name_tv);
        header_main_cat2_title_tv = (TextView) headerView.findViewById(R.id.header_main_cat2_title_tv);
        header_main_cat2_img_iv = (ImageView) headerView.findViewById(R.id.header_main_cat2_img_iv);
        header_main_cat3_name_tv = (TextView) headerView.findViewById(R.id.header_main_cat3_name_tv);
        header_main_cat3_img_iv = (ImageView) headerView.findViewById(R.id.header_main_cat3_img_iv);
        header_main_cat3_title_tv = (TextView) headerView.findViewById(R.id.header_main_cat3_title_tv);
        header_main_hot1_rl = (RelativeLayout) headerView.findViewById(R.id.header_main_hot1_rl);
        header_main_hot2_ll = (LinearLayout) headerView.findViewById(R.id.header_main_hot2_ll);
        header_main_hot3_ll = (LinearLayout) headerView.findViewById(R.id.header_main_hot3_ll);
        header_main_hot4_ll = (LinearLayout) headerView.findViewById(R.id.header_main_hot4_ll);
        header_main_new1_rl = (RelativeLayout) headerView.findViewById(R.id.header_main_new1_rl);
        header_main_new2_ll = (LinearLayout) headerView.findViewById(R.id.header_main_new2_ll);
        header_main_new3_ll = (LinearLayout) headerView.findViewById(R.id.header_main_new3_ll);
        header_main_new4_ll = (LinearLayout) headerView.findViewById(R.id.header_main_new4_ll);
        header_main_cat1_ll = (LinearLayout) headerView.findViewById(R.id.header_main_cat1_ll);
        header_main_cat2_ll = (LinearLayout) headerView.findViewById(R.id.header_main_cat2_ll);
        header_main_cat3_ll = (LinearLayout) headerView.findViewById(R.id.header_main_cat3_ll);

        // The six shortcut tabs, and all the hot, new and category items below, send their clicks
        // to this fragment's onClick, which tells them apart by view id.
        header_main_series_tv.setOnClickListener(this);
        header_main_hot_tv.setOnClickListener(this);
        header_main_new_tv.setOnClickListener(this);
        header_main_base_tv.setOnClickListener(this);
        header_main_light_tv.setOnClickListener(this);
        header_main_house_tv.setOnClickListener(this);

        header_main_hot1_rl.setOnClickListener(this);
        header_main_hot2_ll.setOnClickListener(this);
        header_main_hot3_ll.setOnClickListener(this);
        header_main_hot4_ll.setOnClickListener(this);
        header_main_new1_rl.setOnClickListener(this);
        header_main_new2_ll.setOnClickListener(this);
        header_main_new3_ll.setOnClickListener(this);
        header_main_new4_ll.setOnClickListener(this);
        header_main_cat1_ll.setOnClickListener(this);
        header_main_cat2_ll.setOnClickListener(this);
        header_main_cat3_ll.setOnClickListener(this);
    }

    /**
     * Row that holds one dot per banner page; setData adds the dots to it.
     */
    LinearLayout header_main_vpcircle_ll;
    /**
     * Page dots, kept in the same order as the banner pages so that the dot at index i marks page
     * i.
     */
    private ImageView[] icons;

    /**
     * Must run on the main thread after the header views are bound. It reads hot_goods and
     * new_goods at indexes 0 to 3, and cat_info at indexes 0 to 2, by position. The first hot and
     * first new entries get a name, a struck-through market price and a sale price; the others get
     * only an image and a name.
     */
    public void setData(final HomeData data) {
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        // One dot and one banner ImageView are created for each top ad, so both arrays line up
        // with data.getTop_ad() by index.
        icons = new ImageView[data.getTop_ad().size()];
        for (int i = 0; i < data.getTop_ad().size(); i++) {
            final HomeGoods topGoods = data.getTop_ad().get(i);
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView);
            // Each banner opens goods detail when its target_type is "goods", or a web page when
            // it is "web", passing target_info along. Any other type makes the tap do nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("goods".equals(topGoods.getTarget_type())) {
                        toGoodsDetail(topGoods.getTarget_info());
                    } else if ("web".equals(topGoods.getTarget_type())) {
                        toWebActivity(topGoods.getTarget_info());
                    }
                }
            });
            // Each dot starts grey and gets 6.66 dp of left padding, which puts space between
            // neighbouring dots in the row.
            icons[i] = new ImageView(getActivity());
            icons[i].setImageResource(R.drawable.circle_gray_bg);
            icons[i].setPadding(DensityUtil.dip2px(getActivity(), 6.66f), 0, 0, 0);
            header_main_vpcircle_ll.addView(icons[i]);
        }
        header_main_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Turns every dot grey, then makes the selected page's dot black. The length check
            // skips pages that have no dot.
            @Override
            public void onPageSelected(int i) {
                if (icons != null) {
                    for (int j = 0; j < icons.length; j++) {
                        icons[j].setImageResource(R.drawable.circle_gray_bg);
                    }
                    if (i < icons.length) {
                        icons[i].setImageResource(R.drawable.circle_black_bg);
                    }
                }
            }
        });

        // The pager starts on page 0 without calling onPageSelected, so the first dot is made
        // black here by hand. An empty ad list leaves all dots grey.
        if (icons != null && icons.length > 0) {
            icons[0].setImageResource(R.drawable.circle_black_bg);
        }

        // The adapter gets the banner views and the ad list in the same order, so page i shows the
        // image of ad i.
        MyAdapter myAdapter = new MyAdapter(imageViews, data.getTop_ad());
        header_main_viewpager.setAdapter(myAdapter);

        // auto-advance the banner every 3 seconds; a timer from an earlier load is stopped first
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first turn comes 1 s after loading and then one every 3 s. TimerTask runs on the
        // timer's own background thread, so the page change is posted to the pager to run on the
        // main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                header_main_viewpager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps past the last banner back to the first; with 4 banners, page 3
                        // advances to (3 + 1) % 4 = 0. With no banners there is no page to turn to.
                        if (data.getTop_ad().size() > 0)
                            header_main_viewpager.setCurrentItem((header_main_viewpager.getCurrentItem() + 1) % data.getTop_ad().size());
                    }
                });
            }
        }, 1000, 3000);
        hotGoods = data.getHot_goods();
        // The first hot item shows the name and both prices. For a market price of 199, the label
        // reads 市场价：199元, drawn struck through.
        header_main_hot_txt1_tv.setText(hotGoods.get(0).getName());
        header_main_hot_marketprice_tv.setText("市场价：" + hotGoods.get(0).getMktprice() + "元");
        // The strike-through flag is ORed into the current flags, so any paint flags already set
        // stay in place.
        header_main_hot_marketprice_tv.setPaintFlags(header_main_hot_marketprice_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        header_main_hot_xineprice_tv.setText("兴乐价：" + hotGoods.get(0).getPrice() + "元");
        // Image paths from the server go through Util.getImageUrlTest before ImageLoader loads
        // them into the views.
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(hotGoods.get(0).getImage()), header_main_hot_img1_iv);
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(hotGoods.get(1).getImage()), header_main_hot_img2_iv);
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(hotGoods.get(2).getImage()), header_main_hot_img3_iv);
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(hotGoods.get(3).getImage()), header_main_hot_img4_iv);
        header_main_hot_txt2_tv.setText("" + hotGoods.get(1).getName());
        header_main_hot_txt3_tv.setText("" + hotGoods.get(2).getName());
        header_main_hot_txt4_tv.setText("" + hotGoods.get(3).getName());

        // Same layout as the hot block: the first new item shows both prices, and items 1 to 3
        // show only an image and a name.
        newGoods = data.getNew_goods();
        header_main_new_txt1_tv.setText(newGoods.get(0).getName());
        header_main_new_marketprice_tv.setText("市场价：" + newGoods.get(0).getMktprice() + "元");
        header_main_new_marketprice_tv.setPaintFlags(header_main_new_marketprice_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        header_main_new_xineprice_tv.setText("兴乐价：" + newGoods.get(0).getPrice() + "元");
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(newGoods.get(0).getImage()), header_main_new_img1_iv);
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(newGoods.get(1).getImage()), header_main_new_img2_iv);
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(newGoods.get(2).getImage()), header_main_new_img3_iv);
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(newGoods.get(3).getImage()), header_main_new_img4_iv);
        header_main_new_txt2_tv.setText("" + newGoods.get(1).getName());
        header_main_new_txt3_tv.setText("" + newGoods.get(2).getName());
        header_main_new_txt4_tv.setText("" + newGoods.get(3).getName());

        // Each of the three category blocks shows a name, a title and an image. A later tap on one
        // of them opens the goods list for that entry's cat_id.
        catInfo = data.getCat_info();
        header_main_cat_name_tv.setText(catInfo.get(0).getName());
        header_main_cat_title_tv.setText(catInfo.get(0).getTitle());
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(catInfo.get(0).getImage()), header_main_cat_img_iv);

        header_main_cat2_name_tv.setText(catInfo.get(1).getName());
        header_main_cat2_title_tv.setText(catInfo.get(1).getTitle());
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(catInfo.get(1).getImage()), header_main_cat2_img_iv);

        header_main_cat3_name_tv.setText(catInfo.get(2).getName());
        header_main_cat3_title_tv.setText(catInfo.get(2).getTitle());
        ImageLoader.getInstance().displayImage(Util.getImageUrlTest(catInfo.get(2).getImage()), header_main_cat3_img_iv);

        // The plain grid goods are appended after the header. A tap on one opens its detail page
        // by goods_id.
        mAdapter.addDatas(data.getGoods());
        mAdapter.setOnItemClickListener(new MainRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HomeGoods data) {
                toGoodsDetail(data.getGoods_id());
            }
        });
    }

    /**
     * target_info from a "web" banner is passed to WebActivity as the "url" extra.
     */
    private void toWebActivity(String target_info) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("url", target_info);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // One handler serves the scanner icon and every header item, choosing the action by view
        // id. Ids not listed fall through to the default case and do nothing.
        switch (v.getId()) {
            case R.id.QR_code:
                Intent intent=new Intent(getActivity(),CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.header_main_series_tv:
                // The series tab does not start a new screen. It asks the host MainActivity,
                // reached through its static getInstance, to switch to its second fragment.
                MainActivity.getInstance().toSecondFragment();
                break;
            case R.id.header_main_hot_tv:
                toHotNewAccivity("hot");
                break;
            case R.id.header_main_new_tv:
                toHotNewAccivity("new");
                break;
            case R.id.header_main_base_tv:
                // The base, light and house tabs open the goods list for fixed category ids
                // written in the code, not ones taken from the server data.
                toGoodsList("75");
                break;
            case R.id.header_main_light_tv:
                toGoodsList("96");
                break;
            case R.id.header_main_house_tv:
                toGoodsList("233");
                break;


            // Until the home data has arrived (still loading, or the load failed) the hot, new and
            // category items have no goods to open.
            case R.id.header_main_hot1_rl:
                if (hotGoods != null)
                    toGoodsDetail(hotGoods.get(0).getGoods_id());
                break;
            case R.id.header_main_hot2_ll:
                if (hotGoods != null)
                    toGoodsDetail(hotGoods.get(1).getGoods_id());
                break;
            case R.id.header_main_hot3_ll:
                if (hotGoods != null)
                    toGoodsDetail(hotGoods.get(2).getGoods_id());
                break;
            case R.id.header_main_hot4_ll:
                if (hotGoods != null)
                    toGoodsDetail(hotGoods.get(3).getGoods_id());
                break;
            case R.id.header_main_new1_rl:
                // New items use the same mapping as the hot items, indexes 0 to 3.
                if (newGoods != null)
                    toGoodsDetail(newGoods.get(0).getGoods_id());
                break;
            case R.id.header_main_new2_ll:
                if (newGoods != null)
                    toGoodsDetail(newGoods.get(1).getGoods_id());
                break;
            case R.id.header_main_new3_ll:
                if (newGoods != null)
                    toGoodsDetail(newGoods.get(2).getGoods_id());
                break;
            case R.id.header_main_new4_ll:
                if (newGoods != null)
                    toGoodsDetail(newGoods.get(3).getGoods_id());
                break;

            case R.id.header_main_cat1_ll:
                // The three category blocks map to cat_info indexes 0 to 2, and each opens the
                // goods list for that category's cat_id.
                if (catInfo != null)
                    toGoodsList(catInfo.get(0).getCat_id());
                break;
            case R.id.header_main_cat2_ll:
                if (catInfo != null)
                    toGoodsList(catInfo.get(1).getCat_id());
                break;
            case R.id.header_main_cat3_ll:
                if (catInfo != null)
                    toGoodsList(catInfo.get(2).getCat_id());
                break;
            default:
                break;
        }
    }

    /**
     * type is "hot" or "new", taken from the tab that was tapped, and is passed on as the "type"
     * extra.
     */
    private void toHotNewAccivity(String type) {
        Intent intent = new Intent(getContext(), HotNewActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * FLAG_FROM_HOME tells GoodsListActivity to list by cat_id. The search box uses
     * FLAG_FROM_SEARCH with "keywords" instead.
     */
    private void toGoodsList(String cat_id) {
        Intent intent = new Intent(getActivity(), GoodsListActivity.class);
        intent.putExtra("flag", GoodsListActivity.FLAG_FROM_HOME);
        intent.putExtra("cat_id", cat_id);
        startActivity(intent);
    }

    /**
     * Every path to goods detail goes through here: banners, hot and new items, and grid taps.
     * Each passes only the goods_id extra.
     */
    private void toGoodsDetail(String goods_id) {
        Intent intent = new Intent(getActivity(), GoodsDetailActiivity.class);
        intent.putExtra("goods_id", goods_id);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further banner turns being posted to a pager that is gone. Clearing
        // the field lets the null check in setData hold if it is called again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Banner pager adapter. views and topImags are indexed together, so page i uses views[i] and
     * ad i.
     */
    class MyAdapter extends PagerAdapter {
        ArrayList<ImageView> views;
        ArrayList<HomeGoods> topImags;

        public MyAdapter(ArrayList<ImageView> views, ArrayList<HomeGoods> topImags) {
            this.views = views;
            setData(topImags);
        }

        /**
         * A null list is ignored and the previous ad list is kept.
         */
        private void setData(ArrayList<HomeGoods> topImags) {
            if (topImags != null) {
                this.topImags = topImags;
            }
        }

        /**
         * Replaces the ad list and asks the pager to rebuild. The page count still comes from
         * views, which this call leaves unchanged.
         */
        public void refreshData(ArrayList<HomeGoods> topImags) {
            setData(topImags);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The page count equals the number of banner ImageViews made in the fragment's
            // setData, one per top ad.
            return views.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Each banner view is a single ImageView added to the pager whenever its page is
            // instantiated. The image is requested again on every instantiation, because
            // destroyItem removed the view earlier.
            container.addView(views.get(position));
            ImageLoader.getInstance().displayImage(Util.getImageUrlTest(topImags.get(position).getImage()), views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for this position, so it can be
            // added back later.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so checking identity is
            // enough here.
            return view == object;
        }
    }
}
