/*
 * Shows the signed-in user's favorite goods in a two-column staggered grid, loaded page by page
 * from the server. initData posts the session plus a page number; page 1 replaces the adapter
 * contents and later pages are appended. The swipe-refresh spinner doubles as the in-flight flag:
 * initData turns it on, each callback turns it off, and the scroll listener loads the next page
 * only while it is off. onRefresh resets the page to 1. A long press asks for confirmation, and
 * deleteFavorite then removes the item on the server and from the list.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.MainRecyclerViewAdapter;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.FavoritesBean;
import com.calvotec.xinego.bean.HomeGoods;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.DensityUtil;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoritesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView favorites_recyclerview;
    ImageView back_iv;
    SwipeRefreshLayout favorites_srl;
    /**
     * Highest adapter position visible in either column, updated on every scroll and compared with
     * the item count to detect the end of the list.
     */
    private int lastVisibleItem;
    private MainRecyclerViewAdapter mAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Server-reported "more" flag from the last page; it stays 0 until the first successful
     * response, so no scroll paging happens before then.
     */
    int more;
    /**
     * Next page to request; it advances only after a successful response, so a failed request
     * retries the same page.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        setupView();
        initData();
    }

    private void initData() {
        // Set before the request so the scroll listener's isRefreshing() check blocks a second
        // page load while this one is pending.
        favorites_srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(FavoritesActivity.this).toJson());
            JSONObject pagiJO=new JSONObject();
            pagiJO.put("count",10);
            pagiJO.put("page",page);
            jsonObject.put("pagination",pagiJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request body is {"session":…, "pagination":{"count":10,"page":page}}; if the JSON
        // building threw, whatever keys were already added are still sent.
        HttpApiUtil.getInstance().getHttpService().getFavorites(jsonObject.toString(), new Callback<FavoritesBean>() {
            @Override
            public void success(FavoritesBean favoritesBean, Response response) {
                favorites_srl.setRefreshing(false);
                if (ErrorHandling.handing(favoritesBean, FavoritesActivity.this)) {
                    // page==1 means a first load or a pull-to-refresh, so the old list is replaced
                    // rather than extended.
                    if (page==1){
                        mAdapter.refreshData(favoritesBean.getData());
                    }else {
                        mAdapter.addDatas(favoritesBean.getData());
                    }
                    page++;
                    more=favoritesBean.getPaginated().getMore();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                favorites_srl.setRefreshing(false);
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }

    private void setupView() {
        favorites_recyclerview = (RecyclerView) findViewById(R.id.favorites_recyclerview);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favorites_srl = (SwipeRefreshLayout) findViewById(R.id.favorites_srl);
        favorites_srl.setOnRefreshListener(this);
        // Two vertical spans; onScrolled depends on this count because it reads exactly two
        // entries from findLastVisibleItemPositions.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        favorites_recyclerview.setLayoutManager(mLayoutManager);
        favorites_recyclerview.setItemAnimator(new DefaultItemAnimator());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each cell's image width is half the screen width minus 24dp converted to pixels, so both
        // columns fit with margins on a 1080px-wide screen and any density.
        int imageWidth = metrics.widthPixels / 2 - DensityUtil.dip2px(FavoritesActivity.this, 24);
        mAdapter = new MainRecyclerViewAdapter(imageWidth);
        favorites_recyclerview.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MainRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HomeGoods data) {
                toGoodsDetail(data.getGoods_id());
            }
        });
        mAdapter.setOnLongCLickListener(new MainRecyclerViewAdapter.OnLongClickListener() {
            @Override
            public void onLongClick(final int position, final HomeGoods data) {
                Snackbar.make(getWindow().getDecorView(),"确定取消该收藏吗!", Snackbar.LENGTH_LONG)
                        .setAction("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteFavorite(position, data);
                            }
                        }).show();
            }
        });
        favorites_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped, the last adapter item is
                // visible, and the server said more pages exist.
                if (newState == recyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount() && more > 0) {
                    if (!favorites_srl.isRefreshing()) {
                        initData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPositions(null);
                // The last visible position is reported per span, so the larger of the two column
                // values is the true bottom of the list.
                lastVisibleItem = Math.max(lastVisibleItemPosition[0], lastVisibleItemPosition[1]);
            }
        });
    }

    /**
     * Removes one favorite by goods_id; the row at the captured position is dropped from the
     * adapter only when the server reply passes ErrorHandling.
     */
    private void deleteFavorite(final int position, HomeGoods data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(FavoritesActivity.this).toJson());
            jsonObject.put("goods_id", data.getGoods_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getInstance().getHttpService().delFavorite(jsonObject.toString(), new Callback<BaseBean>() {
            @Override
            public void success(BaseBean baseBean, Response response) {
                if (ErrorHandling.handing(baseBean, FavoritesActivity.this)) {
                    // Removes by the position recorded at long-press time, not by goods_id.
                    mAdapter.removeData(position);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }

    private void toGoodsDetail(String goods_id) {
        Intent intent = new Intent(FavoritesActivity.this, GoodsDetailActiivity.class);
        intent.putExtra("goods_id", goods_id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Restarts paging so the success callback replaces the list instead of appending.
        page=1;
        initData();
    }
}
