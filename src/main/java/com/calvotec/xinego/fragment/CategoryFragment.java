/*
 * Shows a two-pane category screen: a left list of top-level categories and, on the right, either
 * the selected category's entries (getIncludes) or its brand grid, switched by two tab-like
 * buttons. onCreateView binds the views, wires every listener, then requests the category list.
 * The response fills the left list and seeds both right-hand adapters with the first category.
 * Tapping a left item re-points both right adapters at that category, so whichever pane is visible
 * already holds matching data. The search field opens a goods list on Enter, and the notice icon
 * routes to login or to messages depending on the stored session.
 */
package com.calvotec.xinego.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.GoodsListActivity;
import com.calvotec.xinego.activity.LoginActivity;
import com.calvotec.xinego.activity.NewsActivity;
import com.calvotec.xinego.adapter.CategoryLeftAdapter;
import com.calvotec.xinego.adapter.CategoryPinPaiAdapter;
import com.calvotec.xinego.adapter.CategoryRightAdapter;
import com.calvotec.xinego.bean.Category;
import com.calvotec.xinego.bean.CategoryBean;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.SharePreferenceUtil;
import com.calvotec.xinego.util.Util;
import com.calvotec.xinego.view.listview.XListView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 分类
 */
public class CategoryFragment extends BaseFragment {
    /**
     * Root view inflated in onCreateView and returned to the framework; the other view fields are
     * looked up inside it.
     */
    private View view;
    private TextView btn_fenlei, btn_pinpai;
    private XListView listview_left, listview_right;
    private ImageView fragment_notice_iv;
    private GridView pinpaiGridView;
    /**
     * Categories from the last accepted response, kept so the left-list click handler can index
     * into them; null until that response arrives.
     */
    private ArrayList<Category> leftData;
    private CategoryLeftAdapter leftAdapter;
    private CategoryRightAdapter rightAdapter;
    private CategoryPinPaiAdapter rightPinPaiAdapter;
    private EditText fragment_search_et;

    public CategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, null);
        btn_fenlei = (TextView) view.findViewById(R.id.btn_fenlei);
        btn_pinpai = (TextView) view.findViewById(R.id.btn_pinpai);
        listview_left = (XListView) view.findViewById(R.id.listview_left);
        listview_right = (XListView) view.findViewById(R.id.listview_right);
        pinpaiGridView = (GridView) view.findViewById(R.id.category_pinpai);
        fragment_search_et = (EditText) view.findViewById(R.id.fragment_search_et);
        fragment_notice_iv = (ImageView) view.findViewById(R.id.fragment_notice_iv);
        fragment_notice_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果有session就跳转到消息列表
                if (TextUtils.isEmpty(SharePreferenceUtil.getSession(getActivity()))) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    startActivity(intent);
                }
            }
        });
        fragment_search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {// 回车键事件
                // Checking ACTION_DOWN makes one Enter press, which delivers a down and an up
                // event, start the search only once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Util.hideKeyBoard(getActivity());
                    // With an empty field the keyboard is still hidden, but false is returned so
                    // the Enter key falls through to default handling and no search opens.
                    if (!TextUtils.isEmpty(fragment_search_et.getText())) {
                        Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                        // The flag tells GoodsListActivity the list comes from a search, and the
                        // raw field text is passed unchanged as the keywords.
                        intent.putExtra("flag", GoodsListActivity.FLAG_FROM_SEARCH);
                        intent.putExtra("keywords", fragment_search_et.getText().toString());
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        // Selects the category pane: this button gets the active background and white text, the
        // brand button grey text (0xff666666), and only visibility changes, so switching panes
        // never triggers a request.
        btn_fenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_fenlei.setBackgroundResource(R.drawable.btn_category_left1);
                btn_pinpai.setBackgroundResource(R.drawable.btn_category_right2);
                btn_fenlei.setTextColor(0xffffffff);
                btn_pinpai.setTextColor(0xff666666);
                listview_right.setVisibility(View.VISIBLE);
                pinpaiGridView.setVisibility(View.GONE);
            }
        });
        // Mirror of the category button: the brand grid becomes visible and the category list is
        // hidden, both keeping whatever data their adapters already hold.
        btn_pinpai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_fenlei.setBackgroundResource(R.drawable.btn_category_left2);
                btn_pinpai.setBackgroundResource(R.drawable.btn_category_right1);
                btn_fenlei.setTextColor(0xff666666);
                btn_pinpai.setTextColor(0xffffffff);
                listview_right.setVisibility(View.GONE);
                pinpaiGridView.setVisibility(View.VISIBLE);
            }
        });
        listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The list position is one ahead of leftData, so tapping position 3 reads
                // leftData.get(2); the right adapters are reloaded only when changeItemBackground
                // returns true.
                if (leftAdapter.changeItemBackground(view, position - 1)) {
                    rightAdapter.updateAdapter(leftData.get(position - 1).getCat_id(), leftData.get(position - 1).getIncludes());
                    // The brand adapter is updated together with the entry adapter so both panes
                    // always describe the same category.
                    rightPinPaiAdapter.updateAdapter(leftData.get(position - 1).getCat_id(), leftData.get(position - 1).getBrand_list());
                }
            }
        });
        // Runs on every view creation, so a rebuilt view fetches the categories again.
        getCartgoryList();
        return view;
    }

    private void getCartgoryList() {
        HttpApiUtil.getInstance().getHttpService().getCategoryList(new Callback<CategoryBean>() {
            @Override
            public void success(CategoryBean categoryBean, Response response) {
                // The adapters are built only when handing accepts the response and the fragment
                // is still in its activity; until then they stay null.
                if (ErrorHandling.handing(categoryBean, getActivity()) && isAdded()) {
                    // Stored in the field because the item-click listener reads it later to find
                    // the tapped category.
                    leftData = categoryBean.getData().getCategory();
                    leftAdapter = new CategoryLeftAdapter(leftData, getActivity());
                    listview_left.setAdapter(leftAdapter);
                    // Both right-hand adapters start on the category at index 0, which relies on
                    // the response holding at least one category.
                    rightAdapter = new CategoryRightAdapter(categoryBean.getData().getCategory().get(0).getIncludes(), getActivity(), categoryBean.getData().getCategory().get(0).getCat_id());
                    listview_right.setAdapter(rightAdapter);
                    rightPinPaiAdapter = new CategoryPinPaiAdapter(categoryBean.getData().getCategory().get(0).getBrand_list(), getActivity(), categoryBean.getData().getCategory().get(0).getCat_id());
                    pinpaiGridView.setAdapter(rightPinPaiAdapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request only shows a toast; the lists stay empty and nothing retries
                // until the view is created again.
                MyToast.showMsg("请检查网络是否连接");
            }
        });
    }
}
