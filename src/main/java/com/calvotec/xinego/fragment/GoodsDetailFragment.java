/*
 * Shows one product's detail screen: onStart sends the session and goods_id, and on success
 * setData fills the text fields, builds the image pager with its dot indicators and lays out the
 * first specification group as row-wrapped selectable chips. All button taps go through onClick:
 * the favourite button toggles via an add or delete call, share opens a Umeng share panel, and
 * cart and buy either submit straight away or first open the specification panel when the product
 * has one. The quantity stepper, chip selection and the two cart requests share goodsNum,
 * goodsStoreNum, pid, isBuy and isSubmitting. goods_id, and shop_id if used, should be set before
 * onStart, since initData and the cart requests read them. Lifting a finger with the scroll view
 * at its bottom asks the host activity to switch fragments.
 */
package com.calvotec.xinego.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.CommitOrderActivity;
import com.calvotec.xinego.activity.GoodsDetailActiivity;
import com.calvotec.xinego.activity.ImageShowActivity;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.GoodsDetail;
import com.calvotec.xinego.bean.GoodsDetailBean;
import com.calvotec.xinego.bean.JoinCartBean;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.bean.SpeKind;
import com.calvotec.xinego.bean.Specification;
import com.calvotec.xinego.util.DensityUtil;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoodsDetailFragment extends Fragment implements View.OnClickListener {
    LinearLayout goodsdetail_vpcircle_ll, goodsdetail_speview;
    FrameLayout goodsdetail_speview_fl;
    GridLayout speview_gridlayout;
    ImageView speview_close_iv;
    TextView specview_substract_tv, specview_num_tv, specview_add_tv, specview_confirm_tv;
    ViewPager goodsdetail_viewpager;
    ProgressBar progressbar;
    TextView goodsdetail_name_tv, goodsdetail_monthlysales_tv, goodsdetail_evalquantity_tv, goodsdetail_integral_tv, goodsdetail_stock_tv,
            goodsdetail_price_tv, goodsdetail_store_tv, goodsdetail_share_tv, goodsdetail_joincart_tv, goodsdetail_buy_tv;
    GridLayout goodsdetail_tag_ll;
    ScrollView scrollView;
    /**
     * Quantity sent as "number" in both cart requests; the stepper keeps it between 1 and
     * goodsStoreNum.
     */
    private int goodsNum = 1;
    /**
     * Stock from the last load; it is the stepper's upper bound.
     */
    private int goodsStoreNum;
    private String goods_id, shop_id;
    /**
     * isSubmitting is set before each request and cleared in both callbacks; cart and buy are not
     * sent while it is true. isBuy tells the confirm button which of the two cart requests to
     * send.
     */
    private boolean isCollected, isSubmitting, isBuy;
    /**
     * Id of the selected specification value; 0 means none is selected, and confirm refuses to
     * send then.
     */
    private long pid;
    /**
     * Chip currently selected, or null; kept so the previous chip can be restored to its
     * unselected look.
     */
    private TextView currentTextView;
    /**
     * Dot indicators, one per product image, in the same order as the pager pages.
     */
    private ImageView[] icons;
    /**
     * First specification group, used only if it has at least one value; while null, cart and buy
     * skip the panel.
     */
    private Specification specification;
    /**
     * Main product image, used as the share thumbnail.
     */
    private String targetImgUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root params are not resolved against a
        // container; setupView binds every view before it is returned.
        View view = inflater.inflate(R.layout.fragment_goodsdetail, null);
        setupView(view);
        return view;
    }

    @Override
    public void onStart() {
        // Runs on every start, so the product reloads each time the screen becomes visible again;
        // setData is written to clear what the previous load added.
        initData();
        super.onStart();
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    /**
     * The progress bar stays visible until either callback hides it. A JSONException while
     * building the body is only printed, and the request is still sent with whatever was put.
     */
    private void initData() {
        progressbar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(getActivity()).toJson());
            jsonObject.put("goods_id", goods_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpApiUtil.getInstance().getHttpService().getGoodsDetail(jsonObject.toString(), new retrofit.Callback<GoodsDetailBean>() {
            @Override
            public void success(final GoodsDetailBean goodsDetailBean, Response response) {
                progressbar.setVisibility(View.GONE);
                // Views are filled, and save() is called on the data, only when ErrorHandling
                // accepts the response and it carries data.
                if (ErrorHandling.handing(goodsDetailBean, getActivity())) {
                    if (goodsDetailBean.getData() != null) {
                        setData(goodsDetailBean.getData());
                        goodsDetailBean.getData().save();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressbar.setVisibility(View.GONE);
                MyToast.showMsg("网络异常，请检查网络");
            }
        });
    }

    /**
     * Fills the screen from one response. Click listeners for favourite, share, cart and buy are
     * attached here, so those buttons do nothing until the first load succeeds.
     */
    private void setData(final GoodsDetail data) {
        targetImgUrl = data.getImage();
        goodsdetail_store_tv.setOnClickListener(this);
        goodsdetail_share_tv.setOnClickListener(this);
        goodsdetail_joincart_tv.setOnClickListener(this);
        goodsdetail_buy_tv.setOnClickListener(this);
        goodsdetail_name_tv.setText(data.getName() + "");
        goodsdetail_monthlysales_tv.setText(data.getBuy_count() + "");
        // Score shown with a points suffix; stock is shown with a prefix and a unit.
        goodsdetail_integral_tv.setText(data.getScore() + "积分");
        goodsdetail_evalquantity_tv.setText(data.getComments_count() + "");
        goodsdetail_stock_tv.setText("库存：" + data.getStore() + "件");
        goodsStoreNum = data.getStore();
        // goodsNum starts at 1, so when stock is 1 or less the plus button must be disabled right
        // away. The click handler disables it only after an increment.
        if (goodsNum >= goodsStoreNum) {
            specview_add_tv.setTextColor(getResources().getColor(R.color.line_inner));
            specview_add_tv.setClickable(false);
        }
        goodsdetail_price_tv.setText("￥" + data.getPrice());
        // Only the value 1 counts as favourited; any other value shows the plain icon.
        if (data.getIs_collection() == 1) {
            isCollected = true;
            // isAdded guards getResources, since the response may arrive after the fragment has
            // been detached.
            if (isAdded())
                goodsdetail_store_tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_stored), null, null);
        } else {
            isCollected = false;
            if (isAdded())
                goodsdetail_store_tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_store), null, null);
        }
        ArrayList<ImageView> imageViews = new ArrayList<>();
        // onStart loads again on every return to the screen: drop the dots, chips and page
        // listener of the last load
        goodsdetail_vpcircle_ll.removeAllViews();
        goodsdetail_viewpager.clearOnPageChangeListeners();
        speview_gridlayout.removeAllViews();
        currentTextView = null;
        pid = 0;
        // One dot per image; an empty image list gives no dots and an empty pager.
        icons = new ImageView[data.getImages().size()];
        for (int i = 0; i < data.getImages().size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView);
            // The index is copied into a final local so each page's listener opens
            // ImageShowActivity at its own image, with the full list passed along.
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ImageShowActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("images", data.getImages());
                    startActivity(intent);
                }
            });
            icons[i] = new ImageView(getActivity());
            icons[i].setImageResource(R.drawable.circle_gray_bg);
            // Left padding spaces the dots apart.
            icons[i].setPadding(DensityUtil.dip2px(getActivity(), 6.66f), 0, 0, 0);
            goodsdetail_vpcircle_ll.addView(icons[i]);
        }
        goodsdetail_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (icons != null) {
                    for (int i = 0; i < icons.length; i++) {
                        icons[i].setImageResource(R.drawable.circle_gray_bg);
                    }
                    if (position < icons.length)
                        icons[position].setImageResource(R.drawable.circle_black_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first dot is highlighted here because onPageSelected is not called for the starting
        // page.
        if (icons != null && icons.length > 0) {
            icons[0].setImageResource(R.drawable.circle_black_bg);
        }
        // Page views and image URLs are passed in the same order, so index i refers to the same
        // image in both lists.
        MyAdapter adapter = new MyAdapter(imageViews, data.getImages());
        goodsdetail_viewpager.setAdapter(adapter);
        //设置规格
        if (data.getSpecification() != null) {
            if (data.getSpecification().size() != 0) {
                // A group with an empty value list is treated as no specification.
                if (data.getSpecification().get(0).getValue().size() != 0) {
                    specification = data.getSpecification().get(0);
                }
            }
        }
        // 商品无规格时不生成规格选项
        if (specification == null) {
            return;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Chips are placed row by row: totalWidth starts with 40dp of margin allowance, and each
        // chip adds its measured width plus its 14dp right margin. When the sum passes the screen
        // width, the chip starts a new row at column 0 and the sum restarts from it. Example at
        // density 3 on a 1080 px screen (40dp = 120 px, 14dp = 42 px) with 300 px chips: 462, then
        // 804, then 1146 > 1080, so the third chip goes to row 1 and the sum resets to 462.
        int winWidth = displayMetrics.widthPixels;
        int row = 0;
        int column = 0;
        int totalWidth = DensityUtil.dip2px(getContext(), 40);
        GridLayout.LayoutParams layoutParamsAdd;
        GridLayout.Spec rowSpecAdd;
        GridLayout.Spec columnSpecAdd;
        for (int i = 0; i < specification.getValue().size(); i++) {
            final int index = i;
            final TextView textView = new TextView(getContext());
            textView.setBackgroundResource(R.drawable.btn_goods_list_4);
            textView.setTextColor(Color.rgb(153, 153, 153));
            textView.setText(specification.getValue().get(i).getLabel() + "");
            textView.setPadding(DensityUtil.dip2px(getContext(), 8f), DensityUtil.dip2px(getContext(), 8f),
                    DensityUtil.dip2px(getContext(), 8f), DensityUtil.dip2px(getContext(), 8f));
            // An UNSPECIFIED measure gives the chip's natural width, text plus padding, before it
            // is attached, which the wrapping above needs.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            textView.measure(w, h);
            totalWidth += (textView.getMeasuredWidth() + DensityUtil.dip2px(getContext(), 14f));
            if (totalWidth > winWidth) {
                row++;
                column = 0;
                totalWidth = DensityUtil.dip2px(getContext(), 40f) + textView.getMeasuredWidth() + DensityUtil.dip2px(getContext(), 14f);
            }
            rowSpecAdd = GridLayout.spec(row);
            // Post-increment: this chip takes the current column and the next chip the one after
            // it.
            columnSpecAdd = GridLayout.spec(column++);
            layoutParamsAdd = new GridLayout.LayoutParams(rowSpecAdd, columnSpecAdd);
            // The 14dp right margin is the same 14dp that is counted in totalWidth.
            layoutParamsAdd.setMargins(0, DensityUtil.dip2px(getContext(), 10f), DensityUtil.dip2px(getContext(), 14f), 0);
            textView.setLayoutParams(layoutParamsAdd);
            speview_gridlayout.addView(textView);
            // Tapping another chip selects it, restores the old one and stores the new value's id
            // in pid. Tapping the selected chip again clears the selection and resets pid to 0, so
            // confirm then asks for a choice.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTextView != textView) {
                        if (currentTextView != null) {
                            currentTextView.setBackgroundResource(R.drawable.btn_goods_list_4);
                            currentTextView.setTextColor(Color.rgb(153, 153, 153));
                        }
                        currentTextView = textView;
                        textView.setBackgroundResource(R.drawable.btn_category_right_item2);
                        textView.setTextColor(Color.WHITE);
                        pid = specification.getValue().get(index).getId();
                    } else {
                        textView.setBackgroundResource(R.drawable.btn_goods_list_4);
                        textView.setTextColor(Color.rgb(153, 153, 153));
                        currentTextView = null;
                        pid = 0;
                    }
                }
            });
        }

    }

    /**
     * Binds views and wires click handling. Minus starts grey and unclickable because goodsNum
     * starts at 1. Then sizes the pager from the screen width and requests a set of permissions
     * with request code 100.
     */
    private void setupView(View view) {
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        goodsdetail_viewpager = (ViewPager) view.findViewById(R.id.goodsdetail_viewpager);
        goodsdetail_vpcircle_ll = (LinearLayout) view.findViewById(R.id.goodsdetail_vpcircle_ll);
        goodsdetail_speview = (LinearLayout) view.findViewById(R.id.goodsdetail_speview);
        // onClick has no case for this id, so the listener only makes the panel take its own taps.
        goodsdetail_speview.setOnClickListener(this);
        goodsdetail_speview_fl = (FrameLayout) view.findViewById(R.id.goodsdetail_speview_fl);
        speview_close_iv = (ImageView) view.findViewById(R.id.speview_close_iv);
        // Tapping the frame closes the panel through the matching onClick case, as the close icon
        // does.
        goodsdetail_speview_fl.setOnClickListener(this);
        speview_close_iv.setOnClickListener(this);
        speview_gridlayout = (GridLayout) view.findViewById(R.id.speview_gridlayout);
        specview_substract_tv = (TextView) view.findViewById(R.id.specview_substract_tv);
        specview_num_tv = (TextView) view.findViewById(R.id.specview_num_tv);
        specview_substract_tv.setTextColor(getResources().getColor(R.color.line_inner));
        specview_substract_tv.setClickable(false);
        specview_add_tv = (TextView) view.findViewById(R.id.specview_add_tv);
        specview_confirm_tv = (TextView) view.findViewById(R.id.specview_confirm_tv);
        specview_substract_tv.setOnClickListener(this);
        specview_add_tv.setOnClickListener(this);
        specview_confirm_tv.setOnClickListener(this);

        goodsdetail_name_tv = (TextView) view.findViewById(R.id.goodsdetail_name_tv);
        goodsdetail_tag_ll = (GridLayout) view.findViewById(R.id.goodsdetail_tag_ll);
        goodsdetail_monthlysales_tv = (TextView) view.findViewById(R.id.goodsdetail_monthlysales_tv);
        goodsdetail_evalquantity_tv = (TextView) view.findViewById(R.id.goodsdetail_evalquantity_tv);
        goodsdetail_integral_tv = (TextView) view.findViewById(R.id.goodsdetail_integral_tv);
        goodsdetail_stock_tv = (TextView) view.findViewById(R.id.goodsdetail_stock_tv);
        goodsdetail_price_tv = (TextView) view.findViewById(R.id.goodsdetail_price_tv);
        goodsdetail_store_tv = (TextView) view.findViewById(R.id.goodsdetail_store_tv);
        goodsdetail_share_tv = (TextView) view.findViewById(R.id.goodsdetail_share_tv);
        goodsdetail_joincart_tv = (TextView) view.findViewById(R.id.goodsdetail_joincart_tv);
        goodsdetail_buy_tv = (TextView) view.findViewById(R.id.goodsdetail_buy_tv);
        scrollView = (ScrollView) view.findViewById(R.id.goodsdetail_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger-up runs the bottom check; returning false lets the scroll view
                // handle the touch and keep scrolling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        doOnBorderListener();
                        break;
                }
                return false;
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) goodsdetail_viewpager.getLayoutParams();
        // Height is 1.1 times the screen width: a 1080 px wide screen gives 1188 px.
        layoutParams.height = width * 11 / 10; // 高度:根据屏幕的宽带设置ViewPager的高度
        goodsdetail_viewpager.setLayoutParams(layoutParams); // 设置ViewPager的高度
        String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS};
        ActivityCompat.requestPermissions(getActivity(), mPermissionList, 100);
    }

    private void doOnBorderListener() {
        // 底部
        View contentView = scrollView.getChildAt(0);
        // At the bottom when the content height is no more than scroll offset plus visible height:
        // content 3000, view 1800 and scrollY 1200 give 3000 <= 3000, which is true. The cast
        // needs the host to be a GoodsDetailActiivity.
        if (contentView != null && contentView.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
            ((GoodsDetailActiivity) getActivity()).setSelectedFragment();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goodsdetail_store_tv:
                addFavorite();
                break;
            case R.id.goodsdetail_share_tv:
                // The share panel offers four targets. The text is the product name as shown, the
                // target page is built from goods_id, and the image comes from targetImgUrl
                // through Util.getImageUrl.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                        {
                                SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE,
                        };
                UMImage image = new UMImage(getActivity(),Util.getImageUrl(targetImgUrl));//网络图片

                new ShareAction(getActivity()).setDisplayList(displaylist)
                        .withText(goodsdetail_name_tv.getText().toString() + "")
                        .withTitle("优选商城")
                        .withTargetUrl("http://www.mall.example/product-" + goods_id + ".html")
                        .withMedia(image)
                        .setListenerList(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                MyToast.showMsg("分享成功了");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                MyToast.showMsg("分享失败了");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                MyToast.showMsg("分享取消了");
                            }
                        }).open();
                break;
            case R.id.goodsdetail_joincart_tv:
                // With a specification the panel opens and the request waits for confirm; without
                // one, the request is sent at once with pid 0, unless another request is still in
                // flight.
                isBuy = false;
                if (specification != null) {
                    goodsdetail_speview.setVisibility(View.VISIBLE);
                    goodsdetail_speview_fl.setVisibility(View.VISIBLE);
                } else {
                    if (!isSubmitting)
                        joinCart();
                }
                break;
            case R.id.goodsdetail_buy_tv:
                // Same flow as cart, but isBuy makes confirm send the buy request.
                isBuy = true;
                if (specification != null) {
                    goodsdetail_speview.setVisibility(View.VISIBLE);
                    goodsdetail_speview_fl.setVisibility(View.VISIBLE);
                } else {
                    if (!isSubmitting)
                        joinCartBuy();
                }
                break;
            case R.id.goodsdetail_speview_fl:
                goodsdetail_speview_fl.setVisibility(View.GONE);
                goodsdetail_speview.setVisibility(View.GONE);
                break;
            case R.id.speview_close_iv:
                goodsdetail_speview.setVisibility(View.GONE);
                goodsdetail_speview_fl.setVisibility(View.GONE);
                break;
            case R.id.specview_substract_tv:
                // The quantity never goes below 1, and minus is disabled again on reaching 1. Plus
                // is re-enabled on leaving stock.
                if (goodsNum > 1) {
                    goodsNum--;
                    if (goodsNum == 1) {
                        specview_substract_tv.setTextColor(getResources().getColor(R.color.line_inner));
                        specview_substract_tv.setClickable(false);
                    }
                    // goodsNum == goodsStoreNum - 1 means the quantity has just stepped down from
                    // the stock limit.
                    if (goodsNum == goodsStoreNum - 1) {
                        specview_add_tv.setTextColor(getResources().getColor(R.color.c999));
                        specview_add_tv.setClickable(true);
                    }
                    specview_num_tv.setText(goodsNum + "");
                }
                break;
            case R.id.specview_add_tv:
                // Example with stock 3: 1 to 2 re-enables minus, and 2 to 3 disables plus. Any
                // further tap shows the no-more-stock toast.
                if (goodsNum >= goodsStoreNum) {
                    MyToast.showMsg("没有更多库存");
                } else {
                    goodsNum++;
                    if (goodsNum == 2) {
                        specview_substract_tv.setTextColor(getResources().getColor(R.color.c999));
                        specview_substract_tv.setClickable(true);
                    }
                    if (goodsNum == goodsStoreNum) {
                        specview_add_tv.setTextColor(getResources().getColor(R.color.line_inner));
                        specview_add_tv.setClickable(false);
                    }
                    specview_num_tv.setText(goodsNum + "");
                }
                break;
            case R.id.specview_confirm_tv:
                // Confirm needs a chosen chip. isBuy, set by whichever button opened the panel,
                // picks the request.
                if (pid == 0) {
                    MyToast.showMsg("请选择规格");
                } else {
                    if (!isSubmitting) {
                        if (isBuy) {
                            joinCartBuy();
                        } else {
                            joinCart();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Umeng share API so it can finish share flows that
        // started other activities.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends delete or add according to the current isCollected. The flag and icon flip only when
     * the server accepts, so a failed call leaves both unchanged. isAdded guards getResources, as
     * the answer may come after the user has left the screen.
     */
    private void addFavorite() {
        isSubmitting = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(getContext()).toJson());
            jsonObject.put("goods_id", goods_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both branches send the same session and goods_id body; isCollected alone picks the
        // delete or add call.
        if (isCollected) {
            HttpApiUtil.getInstance().getHttpService().delFavorite(jsonObject.toString(), new retrofit.Callback<BaseBean>() {
                @Override
                public void success(BaseBean baseBean, Response response) {
                    isSubmitting = false;
                    if (ErrorHandling.handing(baseBean, getActivity())) {
                        isCollected = false;
                        if (isAdded())
                            goodsdetail_store_tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_store), null, null);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isSubmitting = false;
                    MyToast.showMsg("网络异常，请检查网络");
                }
            });
        } else {
            HttpApiUtil.getInstance().getHttpService().addFavorite(jsonObject.toString(), new retrofit.Callback<BaseBean>() {
                @Override
                public void success(BaseBean baseBean, Response response) {
                    isSubmitting = false;
                    if (ErrorHandling.handing(baseBean, getActivity())) {
                        isCollected = true;
                        if (isAdded())
                            goodsdetail_store_tv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_stored), null, null);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isSubmitting = false;
                    MyToast.showMsg("网络异常，请检查网络");
                }
            });
        }
    }

    /**
     * 加入购物车
     */
    private void joinCart() {
        // Body: session, gid, shop_id only when non-empty, number as goodsNum, and spec as a
        // one-element array holding pid. pid is 0 when no chip is chosen. On an accepted response
        // with data, shows a toast and hides both the panel and its backdrop.
        isSubmitting = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(getActivity()).toJson());
            jsonObject.put("gid", goods_id);
            if (!TextUtils.isEmpty(shop_id)) {
                jsonObject.put("shop_id", shop_id);
            }
            jsonObject.put("number", goodsNum);

            JSONObject speObject = new JSONObject();
            speObject.put("pid", pid);
            JSONArray array = new JSONArray();
            array.put(speObject);
            jsonObject.put("spec", array);
            HttpApiUtil.getInstance().getHttpService().joinCart(jsonObject.toString(), new retrofit.Callback<JoinCartBean>() {
                @Override
                public void success(JoinCartBean joinCartBean, Response response) {
                    isSubmitting = false;
                    if (ErrorHandling.handing(joinCartBean, getActivity())) {
                        if (joinCartBean.getData() != null) {
                            MyToast.showMsg("添加成功");
                            if (goodsdetail_speview.getVisibility()==View.VISIBLE){
                                goodsdetail_speview.setVisibility(View.GONE);
                            }
                            goodsdetail_speview_fl.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isSubmitting = false;
                    MyToast.showMsg("网络异常，请检查网络");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接购买
     */
    private void joinCartBuy() {
        // Sends the same body to the same joinCart endpoint as joinCart. On an accepted response
        // with data, it also opens CommitOrderActivity with the returned product id.
        isSubmitting = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", Session.getInstance(getActivity()).toJson());
            jsonObject.put("gid", goods_id);
            if (!TextUtils.isEmpty(shop_id)) {
                jsonObject.put("shop_id", shop_id);
            }
            jsonObject.put("number", goodsNum);

            JSONObject speObject = new JSONObject();
            speObject.put("pid", pid);
            JSONArray array = new JSONArray();
            array.put(speObject);
            jsonObject.put("spec", array);
            HttpApiUtil.getInstance().getHttpService().joinCart(jsonObject.toString(), new retrofit.Callback<JoinCartBean>() {
                @Override
                public void success(JoinCartBean joinCartBean, Response response) {
                    isSubmitting = false;
                    if (ErrorHandling.handing(joinCartBean, getActivity())) {
                        if (joinCartBean.getData() != null) {
                            if (goodsdetail_speview.getVisibility()==View.VISIBLE){
                                goodsdetail_speview.setVisibility(View.GONE);
                            }
                            goodsdetail_speview_fl.setVisibility(View.GONE);
                            // The order screen receives the id wrapped in a one-element list.
                            ArrayList<String> product_id = new ArrayList<String>();
                            product_id.add(joinCartBean.getData().getProduct_id());
                            Intent intent = new Intent(getActivity(), CommitOrderActivity.class);
                            intent.putExtra("product_id", product_id);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isSubmitting = false;
                    MyToast.showMsg("网络异常，请检查网络");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShopId(String shop_id) {
        this.shop_id = shop_id;
    }

    /**
     * Pager pages are the ImageViews built in setData. Each page's image is loaded when the page
     * is created, from the URL at the same index. The page count comes from the views, and a null
     * URL list becomes empty.
     */
    class MyAdapter extends PagerAdapter {
        ArrayList<String> topImags;
        ArrayList<ImageView> views;

        public MyAdapter(ArrayList<ImageView> views, ArrayList<String> topImags) {
            this.views = views;
            setData(topImags);
        }

        private void setData(ArrayList<String> topImags) {
            if (topImags != null) {
                this.topImags = topImags;
            } else {
                this.topImags = new ArrayList<>();
            }
        }

        /**
         * Replaces the URL list and asks the pager to rebind; the page views themselves stay the
         * same.
         */
        public void refreshData(ArrayList<String> topImags) {
            setData(topImags);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The stored view is added and its image requested each time the page is created. The
            // view itself is returned as the page key, which is what the identity check in
            // isViewFromObject expects.
            container.addView(views.get(position));
            ImageLoader.getInstance().displayImage(Util.getImageUrl(topImags.get(position)), views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the list keeps it, so recreating the page reuses the same
            // ImageView.
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
