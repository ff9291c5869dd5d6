/*
 * Shows the user's points records ten at a time in a load-more list that reuses the news layout
 * with its own title. The page and more fields carry the paging state between calls: onCreate
 * fetches page 1, each response that brings records advances page, and the reported more value
 * decides whether onLoadMore fetches again or stops. Pull-to-refresh is wired but does nothing.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.PointsAdapter;
import com.calvotec.xinego.bean.PointsBean;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.view.listview.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PointsListActivity extends BaseActivity{
	private TextView activity_news_title;
	private ImageView back_iv;
	private XListView xListView;
    PointsAdapter adapter;
	/**
	 * The next page to request; it advances only when a response brings records, so a failed or
	 * empty reply leaves the same page to be requested again.
	 */
	private int page = 1;
	/**
	 * Copied from the response's pagination when that is present, and otherwise kept; zero turns
	 * further loading off. It starts at 0, but the first request is sent directly from onCreate,
	 * not through onLoadMore.
	 */
	private int more = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
        activity_news_title = (TextView) findViewById(R.id.activity_news_title);
        activity_news_title.setText("积分列表");

		back_iv = (ImageView) findViewById(R.id.back_iv);
		xListView = (XListView) findViewById(R.id.xlistview);
        xListView.setPullLoadEnable(true);
		xListView.setEmptyView(findViewById(R.id.activity_news_emptyview));
        // The adapter starts empty, so the empty view shows until the first records arrive.
        adapter = new PointsAdapter(this,new ArrayList<>());
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh(int id) {
			}

			@Override
			public void onLoadMore(int id) {
				if(more > 0) {
					getPointsList();
				} else {
					xListView.stopLoadMore();
					MyToast.showMsg("亲，没有更多数据了");
				}
			}
		}, 0);
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        getPointsList();
	}

    public void getPointsList(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(PointsListActivity.this).toJson());
            JSONObject pageObj = new JSONObject();
            pageObj.put("count",10);
            pageObj.put("page",page);
            jsonObject.put("pagination", pageObj);
            HttpApiUtil.getInstance().getHttpService().getPointsList(jsonObject.toString(), new Callback<PointsBean>() {
                @Override
                public void success(PointsBean pointsBean, Response response) {
                    // Loading is stopped before any check, so the footer resets even when
                    // ErrorHandling rejects the reply.
                    xListView.stopLoadMore();
                    if(ErrorHandling.handing(pointsBean, PointsListActivity.this)) {
                        if (pointsBean.getData() != null && pointsBean.getData().size() > 0) {
                            adapter.addPoints(pointsBean.getData());
                            // Example: page 1 returns 10 records with more 1, so page becomes 2
                            // and the next load-more asks for page 2; a later reply with more 0
                            // turns pull-load off.
                            page++;
                        }
                        if(pointsBean.getPaginated() != null) {
                            more = pointsBean.getPaginated().getMore();
                        }
                        if (more == 0) {
                            xListView.setPullLoadEnable(false);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    xListView.stopLoadMore();
                    MyToast.showMsg("网络异常，请检查网络");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
