/*
 * Shows the shopping cart as a swipe list, with a select-all box, a total split into two text
 * views and a checkout button. onCreateView binds the views, builds a one-item delete swipe menu
 * and creates the adapter over goods_list, a list this fragment and the adapter share. initData
 * resets the controls, replaces goods_list with the server's list and switches between the empty
 * and filled layouts. Deleting an item calls the server and then reloads through initData. The
 * adapter reports changes through handler, which recomputes the total with setPrice and syncs the
 * select-all box; checkout sends the selected product ids to the order screen.
 */
package com.calvotec.xinego.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.CommitOrderActivity;
import com.calvotec.xinego.activity.LoginActivity;
import com.calvotec.xinego.activity.MainActivity;
import com.calvotec.xinego.activity.NewsActivity;
import com.calvotec.xinego.adapter.ShoppingCartListAdapter;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.bean.ShoppingCartBean;
import com.calvotec.xinego.bean.ShoppingCartGoods;
import com.calvotec.xinego.util.DensityUtil;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.SharePreferenceUtil;
import com.calvotec.xinego.view.swipemenulistview.SwipeMenu;
import com.calvotec.xinego.view.swipemenulistview.SwipeMenuCreator;
import com.calvotec.xinego.view.swipemenulistview.SwipeMenuItem;
import com.calvotec.xinego.view.swipemenulistview.SwipeMenuListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 购物车
 */
public class ShoppingCartFragment extends BaseFragment {

	private View view;

	private CheckBox shoppingcart_checkbox;
	private TextView shoppingcart_btn, shoppingcart_price1, shoppingcart_price2;
	private SwipeMenuListView swipeMenuListView;

	private ImageView back_iv, fragment_notice_iv;
	/**
	 * Shared with listAdapter; it is cleared and refilled in place rather than replaced, so the
	 * adapter keeps seeing the same list.
	 */
	private ArrayList<ShoppingCartGoods> goods_list;
	private ShoppingCartListAdapter listAdapter;

	//无数据界面
	private FrameLayout data_view_isnull;
	//有数据界面
	private LinearLayout data_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shoppingcart, null);
		shoppingcart_checkbox = (CheckBox) view.findViewById(R.id.shoppingcart_checkbox);
		shoppingcart_btn = (TextView) view.findViewById(R.id.shoppingcart_btn);
		swipeMenuListView = (SwipeMenuListView) view.findViewById(R.id.shoppingcart_listview);
		shoppingcart_price1 = (TextView) view.findViewById(R.id.shoppingcart_price1);
		shoppingcart_price2 = (TextView) view.findViewById(R.id.shoppingcart_price2);
		back_iv = (ImageView) view.findViewById(R.id.back_iv);
		fragment_notice_iv = (ImageView) view.findViewById(R.id.fragment_notice_iv);

		//无数据界面
		data_view_isnull = (FrameLayout) view.findViewById(R.id.data_view_isnull);

		//有数据界面
		data_view = (LinearLayout) view.findViewById(R.id.data_view);

		// The creator adds exactly one item, so the only index onMenuItemClick receives is 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF1, 0x2F, 0x49)));
				// set item width
				deleteItem.setWidth(DensityUtil.dip2px(getActivity(), 90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		swipeMenuListView.setMenuCreator(creator);

		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
					case 0:
						// position indexes goods_list directly, which works because the adapter is
						// built over the same list; the row disappears only after the reload that
						// follows a successful server reply.
						removeGoodsFromCart(goods_list.get(position).getId());
						break;
				}
				return false;
			}
		});

		shoppingcart_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A click listener runs after the box has toggled, so isChecked gives the new
				// state, which is copied to every item.
				for (ShoppingCartGoods shoppingCartGoods : goods_list) {
					shoppingCartGoods.setSelecte(shoppingcart_checkbox.isChecked());
				}
				// The rows are redrawn with the new flags, and then the total is recomputed from
				// those same flags.
				listAdapter.notifyDataSetChanged();
				setPrice();
			}
		});

		shoppingcart_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						CommitOrderActivity.class);
				// Only selected items are collected; with none selected, an empty list is still
				// sent and the order screen still opens.
				ArrayList<String> product_id = new ArrayList<String>();
				for (ShoppingCartGoods shoppingCartGoods : goods_list) {
					if (shoppingCartGoods.isSelecte()) {
						product_id.add(shoppingCartGoods.getProduct_id());
					}
				}
				intent.putStringArrayListExtra("product_id", product_id);
				startActivity(intent);
			}
		});

		// When hosted by MainActivity the back arrow is hidden; in any other host it finishes the
		// host activity.
		if (getActivity() instanceof MainActivity) {
			back_iv.setVisibility(View.GONE);
		}

		fragment_notice_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(SharePreferenceUtil
						.getSession(getActivity()))) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							NewsActivity.class);
					startActivity(intent);
				}
			}
		});

		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		goods_list = new ArrayList<ShoppingCartGoods>();
		listAdapter = new ShoppingCartListAdapter(getActivity(),
				goods_list,handler);
		swipeMenuListView.setAdapter(listAdapter);

		return view;
	}

	public void initData() {

		// Controls are reset before the request, so the previous selection and total are cleared
		// even if the request fails; the total shows "0" until the next selection change calls
		// setPrice.
		shoppingcart_checkbox.setChecked(false);
		shoppingcart_price1.setText("0");
		shoppingcart_price2.setText("");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("session", Session.getInstance(getActivity())
					.toJson());
			HttpApiUtil.getInstance().getHttpService()
					.getShoppingCartList(jsonObject.toString(),
							new Callback<ShoppingCartBean>() {

								@Override
								public void success(ShoppingCartBean shoppingCartBean,
										Response response) {
									if (ErrorHandling.handing(shoppingCartBean,
											getActivity())) {
										// Cleared before the refill so that a repeated load does
										// not duplicate items.
										goods_list.clear();
										goods_list.addAll(shoppingCartBean.getData().getGoods_list());
										listAdapter.notifyDataSetChanged();
										//显示数据界面
										if (goods_list.size() > 0) {
											data_view_isnull.setVisibility(View.GONE);
											data_view.setVisibility(View.VISIBLE);
										} else {
											//显示空数据界面
											data_view_isnull.setVisibility(View.VISIBLE);
											data_view.setVisibility(View.GONE);
										}
									}
								}

								@Override
								public void failure(RetrofitError retrofitError) {
									MyToast.showMsg("网络异常，请检查网络");
								}

							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 删除商品
	private void removeGoodsFromCart(String rec_id) {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("session", Session.getInstance(getActivity())
					.toJson());
			// rec_id is the cart entry id taken from getId, not the product id that checkout
			// sends.
			jsonObject.put("rec_id", rec_id);
			HttpApiUtil.getInstance().getHttpService()
					.removeGoodsFromCart(jsonObject.toString(),
							new Callback<BaseBean>() {

								@Override
								public void success(BaseBean baseBean, Response response) {
									if (ErrorHandling.handing(baseBean,
											getActivity())) {
										// Reloading also resets the select-all box and the total,
										// because initData clears them first.
										initData();
									}
								}

								@Override
								public void failure(RetrofitError retrofitError) {
									MyToast.showMsg("网络异常，请检查网络");
								}

							});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 设置价格
	void setPrice() {
		// Sums price times quantity over the selected items; e.g. one item at "12.5" with quantity
		// 2 and one at "3" with quantity 1 give 28.0, shown as "28." and "00". A price string that
		// is not a number makes Double.valueOf throw NumberFormatException.
		double price = 0.00;
		for (ShoppingCartGoods shoppingCartGoods : goods_list) {
			if (shoppingCartGoods.isSelecte()) {
				price += Double.valueOf(shoppingCartGoods.getPrice()) * shoppingCartGoods.getNum();
			}
		}
		// The pattern always yields at least one integer digit and two fraction digits. For
		// example, 0 becomes "0.00". The dot is fixed, whatever the device's language.
		DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Splitting at the dot gives the integer part and the fraction, which go into two separate
		// text views.
		String prices[] = df.format(price).split("\\.");
		if (prices.length == 1) {
			shoppingcart_price1.setText(prices[0] + ".");
			shoppingcart_price2.setText("00");
		} else {
			shoppingcart_price1.setText(prices[0] + ".");
			if (prices[1].length() > 2) {
				shoppingcart_price2.setText(prices[1].substring(0, 2));
			} else {
				shoppingcart_price2.setText(prices[1]);
			}
		}
	}

	// 选中状态变化时更新全选框和价格
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is sent through the handler given to the adapter when an item's selection
			// or quantity changes.
			switch (msg.what) {
				case 0:
					// The box starts checked and is unchecked at the first unselected item, so an
					// empty cart leaves it checked; setChecked does not fire the box's click
					// listener, so the items' flags are not rewritten.
					shoppingcart_checkbox.setChecked(true);
					setPrice();
					for (ShoppingCartGoods shoppingCartGoods : goods_list) {
						if (!shoppingCartGoods.isSelecte()) {
							shoppingcart_checkbox.setChecked(false);
							break;
						}
					}
					break;
				default:
					break;
			}
		}
	};
}
