/*
 * Shows one order's products in a list and lets the user file an after-sales request for some of
 * them, with an optional photo. onCreate builds the list with a footer form (title, content, image
 * button, submit), then requests the order's products and hands them to the adapter. The image
 * button opens a popup offering camera or gallery, and onActivityResult records the picked image
 * in tempFile and mCurImgPath, which survive recreation through the saved state. submit() checks
 * the form, builds a JSON body from the adapter's selected products and sends it with or without
 * the image, while isSubmitting makes taps do nothing during a request.
 */
package com.calvotec.xinego.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.adapter.CustomerServiceODAdapter;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.CustomerServiceODBean;
import com.calvotec.xinego.bean.Product;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.CacheUtil;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class CustomerServiceOrderDetailActivity extends BaseActivity {

    ListView customerserviceod_listview;
    CustomerServiceODAdapter mAdapter;
    private TextView customerserviceod_submit_tv;
    private EditText customerserviceod_title_et;
    private EditText customerserviceod_content_et;
    private ImageView customerserviceod_add_iv;

    private String order_id;
    private ImageView back_iv;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * The image submit() uploads; null means the request goes without a file. openCamera sets it
     * before the camera runs, so it can name a file the camera has not written yet.
     */
    private File tempFile;
    /**
     * Path of the last image actually accepted; it restores tempFile when the camera is cancelled
     * and redraws the preview after recreation.
     */
    private String mCurImgPath;
    private PopupWindow avaPop;
    /**
     * Set just before a submit request goes out and cleared in both callbacks of that request.
     */
    private boolean isSubmitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_order_detail);
        // The id from the launching intent is sent in both the product request and the submit
        // request.
        order_id = getIntent().getStringExtra("order_id");
        // setupView must run before initData, because the product callback uses the adapter that
        // setupView creates.
        setupView();
        initData();
        // The camera may outlive this activity (a rotation, or the process dying behind it), so the
        // photo's file and the image chosen before come back from the saved state.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
            mCurImgPath = savedInstanceState.getString("mCurImgPath");
            if (mCurImgPath != null) {
                ImageLoader.getInstance().displayImage("file://" + mCurImgPath, customerserviceod_add_iv);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the camera's target file can be kept here and read again in
        // onActivityResult after recreation.
        outState.putSerializable("tempFile", tempFile);
        outState.putString("mCurImgPath", mCurImgPath);
    }

    private void initData() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", order_id);
            jsonObject.put("session", Session.getInstance(this).toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpApiUtil.getInstance().getHttpService().getCSOD(jsonObject.toString(), new Callback<CustomerServiceODBean>() {
            @Override
            public void success(CustomerServiceODBean customerServiceODBean, Response response) {
                // Products reach the adapter only when ErrorHandling.handing accepts the response;
                // the adapter later reports which of them are selected for submit().
                if (ErrorHandling.handing(customerServiceODBean, CustomerServiceOrderDetailActivity.this)) {
                    mAdapter.addData(customerServiceODBean.getData().getProducts());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }




    private void setupView() {
        customerserviceod_listview = (ListView) findViewById(R.id.customerserviceod_listview);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The footer holds the whole form, so the form scrolls below the product rows.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_customerserviceod, null);
        setupFooterView(footerView);
        // The footer is added before setAdapter; on Android versions before 4.4, adding a footer
        // after the adapter is set throws.
        customerserviceod_listview.addFooterView(footerView);
        mAdapter = new CustomerServiceODAdapter();
        customerserviceod_listview.setAdapter(mAdapter);

    }

    private void setupFooterView(View footerView) {
        customerserviceod_content_et = (EditText) footerView.findViewById(R.id.customerserviceod_content_et);
        customerserviceod_title_et = (EditText) footerView.findViewById(R.id.customerserviceod_title_et);
        customerserviceod_submit_tv = (TextView) footerView.findViewById(R.id.customerserviceod_submit_tv);

        customerserviceod_submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a request do nothing, so the same request cannot be sent twice.
                if (isSubmitting) return;
                submit();
            }
        });

        customerserviceod_add_iv = (ImageView) footerView.findViewById(R.id.customerserviceod_add_iv);
        customerserviceod_add_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and reused after that.
                if (avaPop == null) {
                    View avaView = LayoutInflater.from(CustomerServiceOrderDetailActivity.this).inflate(R.layout.popupwin_avatar, null);
                    TextView cameraTv = (TextView) avaView.findViewById(R.id.camera_avapop);
                    TextView galleryTv = (TextView) avaView.findViewById(R.id.gallery_avapop);
                    cameraTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                openCamera();
                            } catch (Exception e) {
                                e.printStackTrace();
                                MyToast.showMsg("亲，请在应用程序里打开照相权限");
                            }
                        }
                    });
                    galleryTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGallery();
                        }
                    });
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The popup takes two thirds of the screen width, e.g. a 1080-pixel-wide
                    // screen gives 720 pixels.
                    avaPop = new PopupWindow(avaView, (metrics.widthPixels) * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    avaPop.setOutsideTouchable(true);
                    // A background drawable is needed for outside touches to dismiss the popup on
                    // older Android versions; this one is fully transparent.
                    ColorDrawable dw = new ColorDrawable(0x00000000);
                    avaPop.setBackgroundDrawable(dw);
                }
                // Tapping the image button toggles the popup.
                if (avaPop.isShowing())
                    avaPop.dismiss();//关闭
                else
                    avaPop.showAtLocation(v, Gravity.CENTER, 0, 0);//显示
            }
        });
    }

    /**
     * 点击拍照
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // tempFile is replaced before the camera runs, which is why a cancelled capture has to
        // restore it from mCurImgPath.
        tempFile = CacheUtil.createSaveFile(this);
        // The camera writes the full image to this file rather than returning it in the result
        // intent, so the camera branch of onActivityResult does not read data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));
        // The popup is closed before leaving, so it is not still showing on return.
        if (avaPop != null && avaPop.isShowing()) {
            avaPop.dismiss();//关闭
        }
        startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
    }

    /**
     * 打开gallery
     */
    public void openGallery() {
        Intent getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (avaPop != null && avaPop.isShowing()) {
            avaPop.dismiss();//关闭
        }
        startActivityForResult(getAlbum, PHOTO_REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both paths leave tempFile pointing at the chosen image, which submit() then uploads, and
        // show a preview on the add button; a cancelled camera leaves the image chosen before, if
        // any.
        switch (requestCode) {
            case PHOTO_REQUEST_GALLERY:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    // If no real path can be found, the URI's own path is used, which names a file
                    // only for file: URIs.
                    mCurImgPath = Util.getRealPathFromURI(this, data.getData());
                    if (null == mCurImgPath) {
                        mCurImgPath = data.getData().getPath();
                    }
                    // The gallery image itself becomes the upload file; nothing is copied.
                    tempFile = new File(mCurImgPath);
                    ImageLoader.getInstance().displayImage("file://" + tempFile.getAbsolutePath(), customerserviceod_add_iv);
                }
                break;
            case PHOTO_REQUEST_TAKEPHOTO:
                if (Activity.RESULT_OK == resultCode) {
                    // Only a successful capture records the photo's path as the accepted image.
                    mCurImgPath = tempFile.getAbsolutePath();
                    ImageLoader.getInstance().displayImage("file://" + tempFile.getAbsolutePath(), customerserviceod_add_iv);
                } else {
                    // E.g. gallery image /a.jpg chosen, then camera cancelled: tempFile goes back
                    // to /a.jpg; with no earlier image it becomes null and the request goes
                    // without a file.
                    tempFile = mCurImgPath == null ? null : new File(mCurImgPath);
                }
                break;
            default:
                break;
        }
    }

    private void submit() {
        // Checks run in this order: content not empty, title not empty, content at least 10
        // characters; the first that fails shows its toast and stops.
        if (TextUtils.isEmpty(customerserviceod_content_et.getText().toString())) {
            MyToast.showMsg("请输入详细问题");
            return;
        }

        if (TextUtils.isEmpty(customerserviceod_title_et.getText().toString())) {
            MyToast.showMsg("请输入售后标题");
            return;
        }

        // Length counts characters, so "abc" fails here while ten Chinese characters pass.
        if (customerserviceod_content_et.getText().length() < 10) {
            MyToast.showMsg("问题详情不能少于10个字");
            return;
        }
        ArrayList<Product> products = mAdapter.getSelectedProducts();

        // Nothing is sent unless at least one product is selected in the list.
        if (mAdapter.getSelectedProducts().size() == 0) {
            MyToast.showMsg("请选择产品");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(this).toJson());
            jsonObject.put("order_id", order_id);
            jsonObject.put("title", customerserviceod_title_et.getText().toString() + "");
            jsonObject.put("content", customerserviceod_content_et.getText().toString() + "");
            JSONArray idArr = new JSONArray();
            JSONArray nameArr = new JSONArray();
            JSONArray numsArr = new JSONArray();
            JSONArray bnArr = new JSONArray();

            // The four arrays run in parallel: element i of each describes the same product.
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                idArr.put(product.getProduct_id());
                nameArr.put(product.getName());
                numsArr.put(product.getNums());
                bnArr.put(product.getBn());
            }
            jsonObject.put("product_nums", numsArr);
            jsonObject.put("product_name", nameArr);
            jsonObject.put("product_bn", bnArr);
            jsonObject.put("products", idArr);
            jsonObject.put("session", Session.getInstance(this).toJson());
        } catch (JSONException e) {
        }
        // The flag is set only after every check passes, so a failed check leaves the button
        // usable.
        isSubmitting = true;
        // Without an image the JSON-only call is used; with one, the JSON goes together with the
        // file.
        if (tempFile == null) {
            HttpApiUtil.getInstance().getHttpService().submitCSOD(jsonObject.toString(), new Callback<BaseBean>() {
                @Override
                public void success(BaseBean baseBean, Response response) {
                    // The flag is cleared before the response is handled, so a rejected or failed
                    // request can be retried; a success neither clears the form nor closes the
                    // screen.
                    isSubmitting = false;
                    if (ErrorHandling.handing(baseBean, CustomerServiceOrderDetailActivity.this)) {
                        MyToast.showMsg("提交成功");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isSubmitting = false;
                    MyToast.showMsg("网络连接不好，请检查网络");
                }
            });
        } else {
            // The file is sent with the image/png type.
            TypedFile file = new TypedFile("image/png", tempFile);
            HttpApiUtil.getInstance().getHttpService().submitCSODWithFile(jsonObject.toString(), file, new Callback<BaseBean>() {
                @Override
                public void success(BaseBean baseBean, Response response) {
                    isSubmitting = false;
                    if (ErrorHandling.handing(baseBean, CustomerServiceOrderDetailActivity.this)) {
                        MyToast.showMsg("提交成功");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isSubmitting = false;
                    MyToast.showMsg("网络连接不好，请检查网络");
                }
            });
        }
    }


}
