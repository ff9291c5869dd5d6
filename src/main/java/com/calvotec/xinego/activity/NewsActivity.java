/*
 * Shows a single fetched list of news entries and opens a detail screen for the one tapped.
 * onCreate binds the back button and the list, wires the item click, then calls getNewsList. That
 * method's callback assigns the shared data field and installs the adapter. The click handler
 * indexes that same data field by position.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.NewsAdapter;
import com.calvotec.xinego.bean.News;
import com.calvotec.xinego.bean.NewsBean;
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

public class NewsActivity extends BaseActivity {

    private NewsAdapter newsAdapter;
    private ArrayList<News> data;
    private ImageView back_iv;
    private XListView xListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        xListView = (XListView) findViewById(R.id.xlistview);
        back_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted down by one before indexing: a click reported at
                // position 1 reads data.get(0), and position 3 reads data.get(2).
                News news = data.get(position - 1);
                Intent intent = new Intent(NewsActivity.this,
                        News2Activity.class);
                // Only the entry's type is passed on; this intent carries no other field of the
                // tapped item to News2Activity.
                intent.putExtra("type", news.getType());
                startActivity(intent);
            }
        });
        getNewsList();
    }

    /**
     * Loads the list once, and nothing here reloads it. A null data field, a response
     * ErrorHandling rejects, or a network failure (told in a toast) leaves the list without an
     * adapter, so it stays empty.
     */
    public void getNewsList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
            HttpApiUtil.getInstance().getHttpService().getFirstNewsList(jsonObject.toString(), new Callback<NewsBean>() {
                @Override
                public void success(NewsBean newsBean, Response response) {
                    if (ErrorHandling.handing(newsBean, NewsActivity.this)) {
                        if (newsBean.getData() != null) {
                            data = newsBean.getData();
                            // A new adapter is built around the fetched list rather than appended
                            // to an existing one, so each accepted load replaces whatever the list
                            // showed.
                            newsAdapter = new NewsAdapter(NewsActivity.this, data, 0);
                            xListView.setAdapter(newsAdapter);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    MyToast.showMsg("网络异常，请检查网络");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
