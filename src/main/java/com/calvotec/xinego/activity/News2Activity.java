/*
 * Lists one category of messages, system or logistics, chosen by the string extra type, and opens
 * the screen a tapped message points to. onCreate sets the title from type, wires the list's click
 * handler and then requests the messages. The request sends the session and type as JSON through
 * the shared HTTP service. Each successful response becomes data and a new NewsAdapter, and the
 * click handler reads the same list that backs the adapter.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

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

//消息类   系统消息 / 物流消息
public class News2Activity extends BaseActivity {

    private TextView activity_news_title;
    private ImageView back_iv;
    private XListView xListView;
    /**
     * The message category sent to the server. The value 1 gets the system title, and any other
     * value is titled as logistics.
     */
    private String type;
    /**
     * Set only after a successful response and shared with the adapter, so click positions map
     * onto it.
     */
    private ArrayList<News> data;
    private NewsAdapter newsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        activity_news_title = (TextView) findViewById(R.id.activity_news_title);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        xListView = (XListView) findViewById(R.id.xlistview);
        xListView.setEmptyView(findViewById(R.id.activity_news_emptyview));
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        type = getIntent().getStringExtra("type");
        // type must be present in the intent, because equals is called on it. Only the exact
        // string 1 selects the system title.
        if (type.equals("1")) {
            activity_news_title.setText("系统消息");
        } else {
            activity_news_title.setText("物流消息");
        }

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than the index in data, so the first
                // message, at position 1, reads data.get(0).
                News news = data.get(position - 1);
                // target_type picks the screen and target_info carries its argument: a url for
                // web, an order_id for order, a goods_id for goods. An empty or unrecognised type
                // does nothing.
                if (!TextUtils.isEmpty(news.getTarget_type())) {
                    if (news.getTarget_type().equals("web")) {
                        Intent intent = new Intent(News2Activity.this, WebActivity.class);
                        intent.putExtra("url", news.getTarget_info());
                        startActivity(intent);
                    } else if (news.getTarget_type().equals("order")) {
                        Intent intent = new Intent(News2Activity.this, OrderDetailActivity.class);
                        intent.putExtra("order_id", news.getTarget_info());
                        startActivity(intent);
                    } else if (news.getTarget_type().equals("goods")) {
                        Intent intent = new Intent(News2Activity.this, GoodsDetailActiivity.class);
                        intent.putExtra("goods_id", news.getTarget_info());
                        startActivity(intent);
                    }
                }
            }
        });
        // Runs after the click handler is set. The empty view shows until a successful response
        // brings messages.
        getNewsList();
    }

    public void getNewsList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
            jsonObject.put("type", type);

            HttpApiUtil.getInstance().getHttpService().getsecondNewsList(jsonObject.toString(), new Callback<NewsBean>() {

                @Override
                public void success(NewsBean newsBean, Response response) {

                    // A null list in the response keeps whatever adapter was there before. Each
                    // success builds a new adapter over the returned list, with 1 as its third
                    // argument.
                    if (ErrorHandling.handing(newsBean, News2Activity.this) && newsBean.getData() != null) {
                        data = newsBean.getData();
                        newsAdapter = new NewsAdapter(News2Activity.this, data, 1);
                        xListView.setAdapter(newsAdapter);
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    MyToast.showMsg("网络异常，请检查网络");
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the request is skipped and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }
}
