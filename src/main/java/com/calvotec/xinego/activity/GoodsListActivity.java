/*
 * Shows a paged goods list fetched from the server for a filter that is seeded from the launching
 * intent's "flag" extra, and lets the user narrow it by category, brand, price range, sort order
 * or a new keyword. Every change follows the same path: mutate the shared filter, set pagination
 * back to page 1, empty goodsListData, notify its adapter, then call getGoodsList. getGoodsList
 * posts the filter and page as one JSON string and appends the response's goods to the list. It
 * also rebuilds the category and brand dropdown adapters from the same response. Category and
 * brand choices come back from those adapters as messages to the handler, which applies them.
 * Price choices made in onClick reach the same handler as what 3. A request counter makes only the
 * newest request's response or failure count.
 */
package com.calvotec.xinego.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.CategoryPinPaiAdapter;
import com.calvotec.xinego.adapter.CategoryRightAdapter;
import com.calvotec.xinego.adapter.GoodsListAdapter;
import com.calvotec.xinego.bean.Brand;
import com.calvotec.xinego.bean.Category;
import com.calvotec.xinego.bean.Filter;
import com.calvotec.xinego.bean.GoodsListBean;
import com.calvotec.xinego.bean.GoodsListGoods;
import com.calvotec.xinego.bean.Pagination;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;
import com.calvotec.xinego.view.listview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品类别二级项页
 */
public class GoodsListActivity extends BaseActivity implements XListView.IXListViewListener {

    // 选项按钮的布局
    private LinearLayout btn_1, btn_2, btn_3;
    // 选项按钮背景
    private View btnBg_1, btnBg_2, btnBg_3;
    // 选项按钮内容展示区
    private LinearLayout selectView, selectView3;

    /**
     * Category list inside the dropdown panel; it receives a fresh CategoryRightAdapter after
     * every successful load, built from that response's category list.
     */
    private XListView selectView1;
    /**
     * Brand grid inside the dropdown panel; like selectView1, its adapter is replaced on every
     * successful load.
     */
    private GridView selectView2;

    // 返回键
    private ImageView back_iv;
    // 搜索条
    private EditText activity_search_et;
    // 消息
    private ImageView activity_notice_iv;
    /**
     * Main goods list; its load-more callback is this activity's onLoadMore, and pull-to-load is
     * enabled or disabled after each response from the server's "more" flag.
     */
    private XListView goodsListView;
    // 价格选择的输入文本框
    private EditText edt_GoodsPriceMin;
    private EditText edt_GoodsPriceMax;

    /**
     * Shown in place of goodsListView whenever a successful response leaves goodsListData empty,
     * and hidden otherwise.
     */
    private FrameLayout data_isnull;

    // 显示页面
    public static final int FLAG_FROM_CATEGORY = 1;
    public static final int FLAG_FROM_BRAND = 2;
    public static final int FLAG_FROM_SEARCH = 3;
    public static final int FLAG_FROM_HOME = 4;
    /**
     * Page number sent with each request: it starts at 1, goes up by one per load-more, returns to
     * 1 on every filter or sort change, and goes back down by one when a load-more fails.
     */
    private Pagination pagination;
    /**
     * Filter sent with every request. Handlers change single fields in place, but a keyword search
     * replaces the whole object, dropping category, brand and price choices.
     */
    private Filter filter;
    // 最近一次请求的序号：更早的请求回来时已过期，不再处理
    private int request;

    /**
     * Goods shown so far across all loaded pages. After init hands it to the adapter, it is only
     * cleared and appended to and is never reassigned.
     */
    private ArrayList<GoodsListGoods> goodsListData;
    private GoodsListAdapter goodsListAdapter;

    // 左右数据适配器
    private CategoryRightAdapter categoryAdapter;
    private CategoryPinPaiAdapter pinPaiAdapter;

    // 排序选择按钮
    private FrameLayout goods_list_frame1, goods_list_frame2, goods_list_frame3;
    private TextView goods_list_tv1, goods_list_tv2, goods_list_tv3;

    /**
     * init must run before the filter is seeded and before getGoodsList, because it finds the
     * search box that FLAG_FROM_SEARCH writes into and creates the list and adapter that the
     * response callback fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        init();

        // Pagination is created here rather than in init, so no click handler in init may fire
        // before onCreate finishes; Android delivers those events only after it returns.
        pagination = new Pagination();
        pagination.page = 1;

        filter = new Filter();
        // A missing or unknown flag reads as 0, matches no branch, and the first load goes out
        // with an empty Filter.
        int flag = getIntent().getIntExtra("flag", 0);
        if (flag == FLAG_FROM_CATEGORY) {
            filter.first_cat = getIntent().getStringExtra("first_cat");
            filter.cat_id = getIntent().getStringExtra("cat_id");
            filter.second_id = getIntent().getStringExtra("second_id");

        } else if (flag == FLAG_FROM_BRAND) {
            filter.first_cat = getIntent().getStringExtra("first_cat");
            filter.brand_id = getIntent().getStringExtra("brand_id");

        } else if (flag == FLAG_FROM_SEARCH) {
            // The keyword is also echoed into the search box, so a later Enter press without edits
            // repeats the same search.
            filter.keywords = getIntent().getStringExtra("keywords");
            activity_search_et.setText(filter.keywords);

        } else if (flag == FLAG_FROM_HOME) {// 首页过来的
            // From the home page only one id is passed, and it fills both cat_id and first_cat.
            filter.cat_id = getIntent().getStringExtra("cat_id");
            filter.first_cat = filter.cat_id ;

        }

        // First page load; later loads happen only through user actions or load-more.
        getGoodsList();
    }

    /**
     * 初始化
     */
    private void init() {
        // Looks up every view, then wires the sort tabs, search box, dropdown buttons, panel,
        // goods list and price inputs. It also creates goodsListData and its adapter, which
        // getGoodsList needs.
        btn_1 = (LinearLayout) findViewById(R.id.goods_list_btn_1);
        btn_2 = (LinearLayout) findViewById(R.id.goods_list_btn_2);
        btn_3 = (LinearLayout) findViewById(R.id.goods_list_btn_3);

        btnBg_1 = findViewById(R.id.goods_list_btn_bg_1);
        btnBg_2 = findViewById(R.id.goods_list_btn_bg_2);
        btnBg_3 = findViewById(R.id.goods_list_btn_bg_3);

        selectView = (LinearLayout) findViewById(R.id.goods_list_select_view);
        selectView1 = (XListView) findViewById(R.id.goods_list_select_view1);
        selectView2 = (GridView) findViewById(R.id.goods_list_select_view2);
        selectView3 = (LinearLayout) findViewById(R.id.goods_list_select_view3);

        goodsListView = (XListView) findViewById(R.id.goods_list_listview);

        edt_GoodsPriceMin = (EditText) findViewById(R.id.edt_goods_list_price_min);
        edt_GoodsPriceMax = (EditText) findViewById(R.id.edt_goods_list_price_max);

        back_iv = (ImageView) findViewById(R.id.back_iv);
        activity_search_et = (EditText) findViewById(R.id.activity_search_et);
        activity_notice_iv = (ImageView) findViewById(R.id.activity_notice_iv);
        activity_notice_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsListActivity.this, NewsActivity.class);
                startActivity(intent);
            }
        });

        data_isnull = (FrameLayout) findViewById(R.id.data_view_isnull);

        goods_list_frame1 = (FrameLayout) findViewById(R.id.goods_list_frame1);
        goods_list_frame2 = (FrameLayout) findViewById(R.id.goods_list_frame2);
        goods_list_frame3 = (FrameLayout) findViewById(R.id.goods_list_frame3);
        goods_list_tv1 = (TextView) findViewById(R.id.goods_list_tv1);
        goods_list_tv2 = (TextView) findViewById(R.id.goods_list_tv2);
        goods_list_tv3 = (TextView) findViewById(R.id.goods_list_tv3);

        // Default-order tab. It does nothing while sort_by is already 0, so repeated taps do not
        // refetch; otherwise it highlights itself and resets both arrow tabs to the neutral arrow.
        goods_list_frame1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filter.sort_by != 0) {
                    goods_list_tv1.setTextColor(getResources().getColor(R.color.red));
                    goods_list_tv2.setTextColor(getResources().getColor(R.color.black));
                    goods_list_tv3.setTextColor(getResources().getColor(R.color.black));
                    goods_list_tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_arrow), null);
                    goods_list_tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_arrow), null);

                    // Every reset runs in this order: page back to 1, old rows cleared and the
                    // adapter told, then the fetch, whose response appends to the now-empty list.
                    pagination.page = 1;
                    filter.sort_by = 0;
                    goodsListData.clear();
                    goodsListAdapter.notifyDataSetChanged();
                    getGoodsList();
                }
            }
        });

        // Second sort tab toggles between sort_by 1 (up arrow) and 2 (down arrow). From any other
        // state it first becomes 1 and takes the highlight. Unlike the first tab, every tap
        // refetches.
        goods_list_frame2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filter.sort_by == 1) {
                    goods_list_tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_downarrow), null);
                    filter.sort_by = 2;
                } else {
                    goods_list_tv1.setTextColor(getResources().getColor(R.color.black));
                    goods_list_tv2.setTextColor(getResources().getColor(R.color.red));
                    goods_list_tv3.setTextColor(getResources().getColor(R.color.black));
                    goods_list_tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_arrow), null);
                    goods_list_tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_uparrow), null);
                    filter.sort_by = 1;
                }
                pagination.page = 1;
                goodsListData.clear();
                goodsListAdapter.notifyDataSetChanged();
                getGoodsList();
            }
        });

        // Third sort tab, the same toggle as the second tab but with sort_by 3 (up arrow) and 4
        // (down arrow).
        goods_list_frame3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filter.sort_by == 3) {
                    goods_list_tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_downarrow), null);
                    filter.sort_by = 4;
                } else {
                    goods_list_tv1.setTextColor(getResources().getColor(R.color.black));
                    goods_list_tv2.setTextColor(getResources().getColor(R.color.black));
                    goods_list_tv3.setTextColor(getResources().getColor(R.color.red));
                    goods_list_tv2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_arrow), null);
                    goods_list_tv3.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_uparrow), null);
                    filter.sort_by = 3;
                }
                pagination.page = 1;
                goodsListData.clear();
                goodsListAdapter.notifyDataSetChanged();
                getGoodsList();
            }
        });

        // 返回键
        back_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.hideKeyBoard(GoodsListActivity.this);
                finish();
            }
        });
        /** 点击search时 关闭选择View **/
        activity_search_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dropdown panel with the collapse animation and clears all three
                // button highlights, but only if the panel is open.
                if (selectView.getVisibility() == View.VISIBLE) {
                    selectView.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_2);
                    selectView.startAnimation(anim);

                    // 改变选择按钮字体背景
                    btnBg_1.setVisibility(View.GONE);
                    btn_1.setBackgroundResource(R.drawable.btn_goods_list_1);
                    btnBg_2.setVisibility(View.GONE);
                    btn_2.setBackgroundResource(R.drawable.btn_goods_list_1);
                    btnBg_3.setVisibility(View.GONE);
                    btn_3.setBackgroundResource(R.drawable.btn_goods_list_1);
                }
            }
        });

        /** 点击search时 关闭选择View **/
        activity_search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same close as the click listener. The focus listener covers the tap that first
                // gives the box focus, which on Android does not by itself fire the click
                // listener.
                if (hasFocus && selectView.getVisibility() == View.VISIBLE) {
                    selectView.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_2);
                    selectView.startAnimation(anim);

                    // 改变选择按钮字体背景
                    btnBg_1.setVisibility(View.GONE);
                    btn_1.setBackgroundResource(R.drawable.btn_goods_list_1);
                    btnBg_2.setVisibility(View.GONE);
                    btn_2.setBackgroundResource(R.drawable.btn_goods_list_1);
                    btnBg_3.setVisibility(View.GONE);
                    btn_3.setBackgroundResource(R.drawable.btn_goods_list_1);
                }
            }
        });

        // 搜索事件
        activity_search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down of Enter, so the matching key-up does not start a
                // second search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Util.hideKeyBoard(GoodsListActivity.this);
                    // An empty box falls through to return false, leaving the key unhandled and
                    // the current results untouched.
                    if (!TextUtils.isEmpty(activity_search_et.getText())) {

                        edt_GoodsPriceMin.setText("");
                        edt_GoodsPriceMax.setText("");
                        // A brand-new Filter means the search ignores any earlier category, brand
                        // or price choice; the price boxes are emptied to match.
                        filter = new Filter();
                        filter.keywords = activity_search_et.getText().toString();
                        pagination.page = 1;
                        goodsListData.clear();
                        // As in the other resets, the adapter is told right away so the old
                        // results vanish before the response comes in.
                        goodsListAdapter.notifyDataSetChanged();
                        getGoodsList();

                        // Consuming the Enter key keeps the EditText from also handling it itself.
                        return true;
                    }
                }
                return false;
            }
        });

        /** 第一个按钮 **/
        btn_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 改变选择按钮字体背景
                if (btnBg_1.getVisibility() == View.GONE) {
                    // Highlight toggle: if this button was not highlighted, it takes the highlight
                    // and the other two lose theirs; otherwise it just clears its own. This is
                    // decided apart from the panel state below.
                    btnBg_1.setVisibility(View.VISIBLE);
                    btn_1.setBackgroundResource(R.drawable.btn_goods_list_2);

                    btnBg_2.setVisibility(View.GONE);
                    btn_2.setBackgroundResource(R.drawable.btn_goods_list_1);
                    btnBg_3.setVisibility(View.GONE);
                    btn_3.setBackgroundResource(R.drawable.btn_goods_list_1);
                } else {
                    btnBg_1.setVisibility(View.GONE);
                    btn_1.setBackgroundResource(R.drawable.btn_goods_list_1);
                }

                // 显示下拉选择框
                if (selectView.getVisibility() == View.GONE) {
                    // Closed panel: open it showing only the category list, with the expand
                    // animation.
                    selectView.setVisibility(View.VISIBLE);
                    selectView1.setVisibility(View.VISIBLE);
                    selectView2.setVisibility(View.GONE);
                    selectView3.setVisibility(View.GONE);

                    Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_1);
                    selectView.startAnimation(anim);

                } else if (selectView1.getVisibility() == View.GONE) {
                    // Panel already open on another section: switch to the category list without
                    // animating.
                    selectView1.setVisibility(View.VISIBLE);
                    selectView2.setVisibility(View.GONE);
                    selectView3.setVisibility(View.GONE);
                } else {
                    selectView.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_2);
                    selectView.startAnimation(anim);
                }
                Util.hideKeyBoard(GoodsListActivity.this);
            }
        });

        /** 第二个按钮 **/
        btn_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same highlight toggle as the first button, for the second one.
                if (btnBg_2.getVisibility() == View.GONE) {

                    btnBg_1.setVisibility(View.GONE);
                    btn_1.setBackgroundResource(R.drawable.btn_goods_list_1);

                    btnBg_2.setVisibility(View.VISIBLE);
                    btn_2.setBackgroundResource(R.drawable.btn_goods_list_2);
                    btnBg_3.setVisibility(View.GONE);
                    btn_3.setBackgroundResource(R.drawable.btn_goods_list_1);
                } else {
                    btnBg_2.setVisibility(View.GONE);
                    btn_2.setBackgroundResource(R.drawable.btn_goods_list_1);
                }

                // 显示下拉选择框
                if (selectView.getVisibility() == View.GONE) {
                    // Same three-way panel logic as the first button: open on the brand grid,
                    // switch to it, or close if it is already showing.
                    selectView.setVisibility(View.VISIBLE);
                    selectView1.setVisibility(View.GONE);
                    selectView2.setVisibility(View.VISIBLE);
                    selectView3.setVisibility(View.GONE);

                    Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_1);
                    selectView.startAnimation(anim);

                } else if (selectView2.getVisibility() == View.GONE) {
                    selectView1.setVisibility(View.GONE);
                    selectView2.setVisibility(View.VISIBLE);
                    selectView3.setVisibility(View.GONE);
                } else {
                    selectView.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_2);
                    selectView.startAnimation(anim);
                }
                Util.hideKeyBoard(GoodsListActivity.this);
            }
        });

        /** 第三个按钮 **/
        btn_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same highlight toggle, for the third button.
                if (btnBg_3.getVisibility() == View.GONE) {
                    btnBg_1.setVisibility(View.GONE);
                    btn_1.setBackgroundResource(R.drawable.btn_goods_list_1);

                    btnBg_2.setVisibility(View.GONE);
                    btn_2.setBackgroundResource(R.drawable.btn_goods_list_1);
                    btnBg_3.setVisibility(View.VISIBLE);
                    btn_3.setBackgroundResource(R.drawable.btn_goods_list_2);
                } else {
                    btnBg_3.setVisibility(View.GONE);
                    btn_3.setBackgroundResource(R.drawable.btn_goods_list_1);
                }

                // 显示下拉选择框
                if (selectView.getVisibility() == View.GONE) {
                    // Opens, switches to or closes the price section, selectView3, by the same
                    // three-way rule.
                    selectView.setVisibility(View.VISIBLE);
                    selectView1.setVisibility(View.GONE);
                    selectView2.setVisibility(View.GONE);
                    selectView3.setVisibility(View.VISIBLE);

                    Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_1);
                    selectView.startAnimation(anim);

                } else if (selectView3.getVisibility() == View.GONE) {
                    selectView1.setVisibility(View.GONE);
                    selectView2.setVisibility(View.GONE);
                    selectView3.setVisibility(View.VISIBLE);
                } else {
                    selectView.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_2);
                    selectView.startAnimation(anim);
                }
                Util.hideKeyBoard(GoodsListActivity.this);
            }
        });

        /** 选则框区域 在点击事件 **/
        selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the panel area itself, outside a row the child views handle, closes the
                // panel and clears every button highlight.
                selectView.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_2);
                selectView.startAnimation(anim);

                // 改变选择按钮字体背景
                btnBg_1.setVisibility(View.GONE);
                btn_1.setBackgroundResource(R.drawable.btn_goods_list_1);
                btnBg_2.setVisibility(View.GONE);
                btn_2.setBackgroundResource(R.drawable.btn_goods_list_1);
                btnBg_3.setVisibility(View.GONE);
                btn_3.setBackgroundResource(R.drawable.btn_goods_list_1);

                Util.hideKeyBoard(GoodsListActivity.this);
            }
        });

        // 加载商品数据
        goodsListData = new ArrayList<GoodsListGoods>();
        // The adapter gets the same list object that getGoodsList appends to and the resets clear.
        goodsListAdapter = new GoodsListAdapter(GoodsListActivity.this, goodsListData);
        goodsListView.setAdapter(goodsListAdapter);

        // Registers this activity for the list's refresh and load-more callbacks with id 0;
        // onRefresh is empty, so only load-more has an effect.
        goodsListView.setXListViewListener(this, 0);

        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsListActivity.this, GoodsDetailActiivity.class);
                // The clicked position is reduced by one before indexing the data, so list row 1
                // opens element 0.
                intent.putExtra("goods_id", goodsListData.get(position - 1).getGoods_id());
                startActivity(intent);
            }
        });

        // 金额选择限制
        edt_GoodsPriceMin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips one leading zero when the text is longer than one character. setText
                // triggers this watcher again, so "007" becomes "07" and then "7", while a lone
                // "0" is kept.
                String string = edt_GoodsPriceMin.getText().toString();
                if (edt_GoodsPriceMin.getText().length() > 1 && string.startsWith("0")) {
                    edt_GoodsPriceMin.setText(string.substring(1, string.length()));
                    edt_GoodsPriceMin.setSelection(edt_GoodsPriceMin.getText().length());
                } else if (string.length() > 6) {
                    edt_GoodsPriceMin.setText(string.substring(0, 6));
                    edt_GoodsPriceMin.setSelection(6);
                }
            }
        });

        // 金额选择限制
        edt_GoodsPriceMax.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same leading-zero and six-character rules as the minimum price field.
                String string = edt_GoodsPriceMax.getText().toString();
                if (edt_GoodsPriceMax.getText().length() > 1 && string.startsWith("0")) {
                    edt_GoodsPriceMax.setText(string.substring(1, string.length()));
                    edt_GoodsPriceMax.setSelection(edt_GoodsPriceMax.getText().length());
                } else if (string.length() > 6) {
                    edt_GoodsPriceMax.setText(string.substring(0, 6));
                    edt_GoodsPriceMax.setSelection(6);
                }
            }
        });
    }

    /**
     * Builds {"filter":…, "pagination":…} from the current filter and page and sends it as one
     * string. If building the JSON throws, the exception is only printed, no request goes out, and
     * the counter is not advanced.
     */
    private void getGoodsList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("filter", filter.toJson());
            jsonObject.put("pagination", pagination.toJson());
            // Each call takes a new number; a callback whose number no longer matches request
            // belongs to a superseded call. For example, tapping two sort tabs quickly sends
            // requests 5 and 6, and only 6's goods are appended.
            final int sent = ++request;
            HttpApiUtil.getInstance().getHttpService()
                    .getGoodsList(jsonObject.toString(), new Callback<GoodsListBean>() {

                        @Override
                        public void success(GoodsListBean goodListBean, Response response) {
                            // Results are applied only for the latest request and only when
                            // ErrorHandling.handing returns true.
                            if (sent == request && ErrorHandling.handing(goodListBean, GoodsListActivity.this)) {

                                // Appends rather than replaces: resets have already emptied the
                                // list, so page 1 fills it and later pages extend it.
                                goodsListData.addAll(goodListBean.getData());
                                goodsListAdapter.notifyDataSetChanged();
                                goodsListView.stopLoadMore();

                                // A "more" value of 0 turns off further load-more; any other value
                                // turns it back on.
                                if (goodListBean.getPaginated().getMore() == 0) {
                                    goodsListView.setPullLoadEnable(false);
                                } else {
                                    goodsListView.setPullLoadEnable(true);
                                }
                                // A null category or brand list becomes an empty adapter, so the
                                // dropdown shows nothing instead of the previous response's
                                // entries.
                                if (goodListBean.getCategory_list() == null) {
                                    categoryAdapter = new CategoryRightAdapter(new ArrayList<Category>(),
                                            GoodsListActivity.this, handler);
                                } else {
                                    categoryAdapter = new CategoryRightAdapter(goodListBean.getCategory_list(),
                                            GoodsListActivity.this, handler);
                                }
                                if (goodListBean.getBrand_list() == null) {
                                    pinPaiAdapter = new CategoryPinPaiAdapter(new ArrayList<Brand>(),
                                            GoodsListActivity.this, handler);
                                } else {
                                    pinPaiAdapter = new CategoryPinPaiAdapter(goodListBean.getBrand_list(),
                                            GoodsListActivity.this, handler);
                                }
                                // Both dropdowns are rebuilt on every page, including load-more
                                // pages, and each new adapter gets the handler so a choice comes
                                // back as a message.
                                selectView1.setAdapter(categoryAdapter);
                                selectView2.setAdapter(pinPaiAdapter);

                                // Decided by the total of all pages loaded, not by this page
                                // alone.
                                if (goodsListData.size() > 0) {
                                    data_isnull.setVisibility(View.GONE);
                                    goodsListView.setVisibility(View.VISIBLE);
                                } else {
                                    data_isnull.setVisibility(View.VISIBLE);
                                    goodsListView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // A stale failure is ignored entirely, so it neither changes the page
                            // nor stops the loading footer started by a newer request.
                            if (sent != request) return;
                            // On failure the list is left as it is; a failed load-more gives its
                            // page back, so the next load-more asks for it again.
                            if (pagination.page > 1) pagination.page--;
                            // Ends the loading footer and tells the user to check the network; the
                            // toast text asks whether the network is connected.
                            goodsListView.stopLoadMore();
                            MyToast.showMsg("请检查网络是否连接");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh(int id) {
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore(int id) {
        // Advances to the next page before fetching. For example, after page 2 the request asks
        // for page 3, and if that fails the failure callback sets it back to 2.
        pagination.page++;
        getGoodsList();
    }

    // 主要是用于用户选择分类或品牌后，更改当前页面的筛选条件，重新获取页面数据
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread for every choice. It first closes the panel and clears all
        // button highlights, then switches on msg.what: 0 sets second_id, 1 sets cat_id and 2 sets
        // brand_id, each clearing the other two ids. 3 sets the price range from arg1 and arg2.
        // Every case restarts at page 1. The handler is a field initialised when the activity
        // object is built, so it already exists when getGoodsList passes it to the adapters.
        @Override
        public void handleMessage(Message msg) {

            selectView.setVisibility(View.GONE);
            selectView.startAnimation(AnimationUtils.loadAnimation(GoodsListActivity.this, R.anim.goods_list_scale_2));

            // 改变选择按钮字体背景
            btnBg_1.setVisibility(View.GONE);
            btn_1.setBackgroundResource(R.drawable.btn_goods_list_1);
            btnBg_2.setVisibility(View.GONE);
            btn_2.setBackgroundResource(R.drawable.btn_goods_list_1);
            btnBg_3.setVisibility(View.GONE);
            btn_3.setBackgroundResource(R.drawable.btn_goods_list_1);

            switch (msg.what) {
                // For 0, 1 and 2, msg.obj carries the chosen id and is stored through toString, so
                // it must not be null. The price boxes are emptied, but the filter's min and max
                // price are not changed here.
                case 0:
                    edt_GoodsPriceMin.setText("");
                    edt_GoodsPriceMax.setText("");
                    filter.brand_id = null;
                    filter.cat_id = null;
                    filter.second_id = msg.obj.toString();
                    pagination.page = 1;
                    goodsListData.clear();
                    goodsListAdapter.notifyDataSetChanged();
                    getGoodsList();
                    break;
                case 1:
                    edt_GoodsPriceMin.setText("");
                    edt_GoodsPriceMax.setText("");
                    filter.brand_id = null;
                    filter.second_id = null;
                    filter.cat_id = msg.obj.toString();
                    pagination.page = 1;
                    goodsListData.clear();
                    goodsListAdapter.notifyDataSetChanged();
                    getGoodsList();
                    break;
                case 2: // 品牌
                    edt_GoodsPriceMin.setText("");
                    edt_GoodsPriceMax.setText("");
                    filter.cat_id = null;
                    filter.second_id = null;
                    filter.brand_id = msg.obj.toString();
                    pagination.page = 1;
                    goodsListData.clear();
                    goodsListAdapter.notifyDataSetChanged();
                    getGoodsList();
                    break;
                // The price message arrives from onClick below. arg1 is the minimum and arg2 the
                // maximum, e.g. 90 and 199 for the second preset.
                case 3: // 价格区间
                    filter.min_price = msg.arg1;
                    filter.max_price = msg.arg2;
                    pagination.page = 1;
                    goodsListData.clear();
                    goodsListAdapter.notifyDataSetChanged();
                    getGoodsList();
                    break;
            }
            Util.hideKeyBoard(GoodsListActivity.this);
        }
    };

    /**
     * Handles the price section's controls by view id. The six presets and the confirm button each
     * send a what 3 message to the handler, while reset only empties the two boxes and sends
     * nothing.
     */
    public void onClick(View view) {

        // One message is prepared up front. Cases that do not call sendMessage simply drop it.
        Message message = new Message();
        message.what = 3;
        switch (view.getId()) {
            case R.id.tv_goods_list_price1:
                message.arg1 = 0;
                message.arg2 = 89;
                handler.sendMessage(message);
                break;
            case R.id.tv_goods_list_price2:
                message.arg1 = 90;
                message.arg2 = 199;
                handler.sendMessage(message);
                break;
            case R.id.tv_goods_list_price3:
                message.arg1 = 200;
                message.arg2 = 399;
                handler.sendMessage(message);
                break;
            case R.id.tv_goods_list_price4:
                message.arg1 = 400;
                message.arg2 = 699;
                handler.sendMessage(message);
                break;
            case R.id.tv_goods_list_price5:
                message.arg1 = 700;
                message.arg2 = 1499;
                handler.sendMessage(message);
                break;
            case R.id.tv_goods_list_price6:
                message.arg1 = 1500;
                // The top preset has no real upper bound, so a very large maximum stands in for
                // it.
                message.arg2 = 999999999;
                handler.sendMessage(message);
                break;
            case R.id.tv_goods_list_price_reset:
                edt_GoodsPriceMin.setText("");
                edt_GoodsPriceMax.setText("");
                break;
            case R.id.tv_goods_list_price_confirm:
                String minPrice = edt_GoodsPriceMin.getText().toString();
                String maxPrice = edt_GoodsPriceMax.getText().toString();
                // An empty minimum is sent as 0. The watcher keeps each field at six characters,
                // so a value such as 999999 fits easily in an int.
                if (TextUtils.isEmpty(minPrice)) {
                    message.arg1 = 0;
                } else {
                    message.arg1 = Integer.parseInt(minPrice);
                }
                // An empty maximum is also sent as 0, so confirming with only a minimum filled
                // sends a range such as 50 to 0.
                if (TextUtils.isEmpty(maxPrice)) {
                    message.arg2 = 0;
                } else {
                    message.arg2 = Integer.parseInt(maxPrice);
                }
                handler.sendMessage(message);
                break;
        }
    }
}
