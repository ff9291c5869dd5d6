/*
 * Shows one after-sales return request identified by the "return_id" intent extra. onCreate binds
 * the views in setupView before init sends the detail request, because the response callback
 * writes straight into them. setData fills the text fields, inflates one row per product and one
 * row per comment, and hides the feedback section when there are no comments.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.CustomerServiceComment;
import com.calvotec.xinego.bean.CustomerServiceODBean;
import com.calvotec.xinego.bean.CustomerServiceODData;
import com.calvotec.xinego.bean.Product;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomerServiceDetailActivity extends BaseActivity {
    private String return_id;
    private TextView cs_orderid_tv;
    private TextView cs_time_tv;
    private TextView cs_status_tv;
    private TextView cs_title_tv;
    private TextView cs_content_tv;
    ImageView back_iv;
    private LinearLayout cs_comment_ll;
    private LinearLayout cs_products_ll;
    private LinearLayout cs_djfk_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_detail);
        return_id = getIntent().getStringExtra("return_id");
        setupView();
        init();
    }

    /**
     * The request is sent even if building the JSON threw; the body then holds only what was put
     * before the exception.
     */
    private void init() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
            jsonObject.put("return_id", return_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getInstance().getHttpService().getAlreadyReturnCSOD(jsonObject.toString(), new Callback<CustomerServiceODBean>() {
            @Override
            public void success(CustomerServiceODBean customerServiceODBean, Response response) {
                if (ErrorHandling.handing(customerServiceODBean, CustomerServiceDetailActivity.this)) {
                    // A success response with null data leaves the screen showing its layout
                    // defaults.
                    if (customerServiceODBean.getData() != null)
                        setData(customerServiceODBean.getData());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }

    /**
     * Each call appends rows to the product and comment containers without clearing them; here it
     * runs once per successful response.
     */
    private void setData(CustomerServiceODData data) {
        // Concatenating with "" turns any value into text and shows a null as "null" instead of
        // throwing.
        cs_title_tv.setText("" + data.getTitle());
        cs_orderid_tv.setText("" + data.getOrder_id());
        cs_time_tv.setText("" + data.getAdd_time());
        cs_status_tv.setText("" + data.getStatus());

        cs_content_tv.setText("" + data.getContent());
        // getProducts must not be null; an empty list just adds no rows. Rows are inflated with a
        // null parent and take the container's layout defaults when added.
        for (int i = 0; i < data.getProducts().size(); i++) {
            //加载数据
            View view = LayoutInflater.from(this).inflate(R.layout.linearlayout_product_orderdetail, null);
            // Each row shows the image from Util.getImageUrl(product.getImg()), the name, and
            // price times count as text, e.g. price 9.9 and nums 2 show "￥9.9*2".
            Product product = data.getProducts().get(i);
            ImageLoader.getInstance().displayImage(Util.getImageUrl(product.getImg()), (ImageView) view.findViewById(R.id.orderdetail_image_iv));
            ((TextView) view.findViewById(R.id.orderdetail_name_tv)).setText("" + product.getName());
            ((TextView) view.findViewById(R.id.orderdetail_price_tv)).setText("￥" + product.getPrice() + "*" + product.getNums());
            cs_products_ll.addView(view);
        }
        // A null or empty comment list hides cs_djfk_ll; otherwise each comment gets a row showing
        // its time and content.
        if (data.getComment() != null && data.getComment().size() > 0) {
            for (int i = 0; i < data.getComment().size(); i++) {
                //加载数据
                View view = LayoutInflater.from(this).inflate(R.layout.linearlayout_comment_csdetail, null);
                CustomerServiceComment comment = data.getComment().get(i);
                ((TextView) view.findViewById(R.id.comment_cs_time)).setText("" + comment.getTime());
                ((TextView) view.findViewById(R.id.comment_cs_content)).setText("" + comment.getContent());
                cs_comment_ll.addView(view);
            }
        } else {
            cs_djfk_ll.setVisibility(View.GONE);
        }
    }


    /**
     * Binds every view setData writes to and sets up the back handler, so it must run before the
     * detail request is sent.
     */
    private void setupView() {
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cs_orderid_tv = (TextView) findViewById(R.id.cs_orderid_tv);
        cs_time_tv = (TextView) findViewById(R.id.cs_time_tv);
        cs_status_tv = (TextView) findViewById(R.id.cs_status_tv);
        cs_title_tv = (TextView) findViewById(R.id.cs_title_tv);
        cs_content_tv = (TextView) findViewById(R.id.cs_content_tv);
        cs_products_ll = (LinearLayout) findViewById(R.id.cs_products_ll);
        cs_comment_ll = (LinearLayout) findViewById(R.id.cs_comment_ll);
        cs_djfk_ll = (LinearLayout) findViewById(R.id.cs_djfk_ll);
    }
}
