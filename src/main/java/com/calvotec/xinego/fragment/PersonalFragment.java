/*
 * Shows the user's profile page: name, avatar, points and per-status order counts, with rows that
 * open other screens. onCreateView inflates the layout, and setupView binds every view and
 * registers this fragment as the shared click listener. initData then posts the session as JSON.
 * On a successful reply, setupData fills the views and keeps the result in data. onClick routes
 * each view id to a screen. The settings screen is opened for a result, so onActivityResult can
 * show a new avatar image path without reloading the profile.
 */
package com.calvotec.xinego.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvotec.xinego.R;
import com.calvotec.xinego.activity.CustomerServiceNoticeActivity;
import com.calvotec.xinego.activity.FavoritesActivity;
import com.calvotec.xinego.activity.LoginActivity;
import com.calvotec.xinego.activity.MyFootActivity;
import com.calvotec.xinego.activity.MyOrderListActivity;
import com.calvotec.xinego.activity.MySettingActivity;
import com.calvotec.xinego.activity.NewsActivity;
import com.calvotec.xinego.activity.PointsListActivity;
import com.calvotec.xinego.activity.SystemSettingActivity;
import com.calvotec.xinego.bean.PersonalBean;
import com.calvotec.xinego.bean.PersonalData;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.SharePreferenceUtil;
import com.calvotec.xinego.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the single OnClickListener for every clickable view and dispatches on the view id in
 * onClick.
 */
public class PersonalFragment extends BaseFragment implements
		View.OnClickListener {

	TextView personal_username_tv, personal_allorders_tv,
	personal_payment_tv, personal_dilivery_tv, personal_takeover_tv,
	personal_judge_tv,personal_points_tv, personal_recharge_tv,
	personal_ask_tv,personal_service_tv,personal_store_tv,
	personal_mysetting_tv, personal_foot_tv;

	/**
	 * Count badges over the order-status rows; each one is hidden when its count is zero or less.
	 */
	TextView personal_paymentnum_tv,personal_diliverynum_tv,personal_takeovernum_tv;
	TextView personal_judgenum_tv;

	ImageView personal_notice_iv, personal_setting_iv,personal_avatar_iv;

	RelativeLayout personal_payment_rl, personal_dilivery_rl,
	personal_takeover_rl, personal_judge_rl;

	private LinearLayout personal_point_ll;

	/**
	 * Request code for the settings screen; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_AVATAR_CHANGE = 1000;

	/**
	 * Last profile received from the server, forwarded to the settings screen; it stays null until
	 * a load succeeds.
	 */
	private PersonalData data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal, null);
		setupView(view);
		return view;
	}

	public void initData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The request body is a JSON object whose only key is session; if put fails, the
			// exception is printed and an empty object is still sent.
			jsonObject.put("session", Session.getInstance(getContext()).toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpApiUtil.getInstance().getHttpService().getPersonalData(jsonObject.toString(),
				new Callback<PersonalBean>() {

					@Override
					public void success(PersonalBean personalBean, Response response) {
						// Views are filled only when ErrorHandling.handing accepts the reply and
						// the reply carries data; otherwise nothing on screen changes.
						if (ErrorHandling.handing(personalBean, getActivity())) {
							if (personalBean.getData() != null) {
								setupData(personalBean.getData());
							}
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						// A network failure leaves the previously shown values in place and only
						// shows a toast.
						MyToast.showMsg("网络异常，请检查网络");
					}

				});
	}

	/**
	 * Writes to views bound in setupView, so it must not run before onCreateView has returned.
	 */
	private void setupData(PersonalData personalData) {
		this.data = personalData;
		personal_username_tv.setText(personalData.getUname());

		// Points and the avatar are also set inside this block, so a reply without order counts
		// updates only the user name.
		if(personalData.getOrder_num() != null){
			//待支付
			if (personalData.getOrder_num().getAwait_pay() > 0) {
				// Appending an empty string turns the count into text, e.g. 3 becomes "3"; passing
				// an int directly would select the resource-id overload of setText.
				personal_paymentnum_tv.setText(personalData.getOrder_num().getAwait_pay() + "");
				personal_paymentnum_tv.setVisibility(View.VISIBLE);
			}else{
				personal_paymentnum_tv.setVisibility(View.GONE);
			}
			//待发货
			if (personalData.getOrder_num().getAwait_ship() > 0) {
				personal_diliverynum_tv.setText(personalData.getOrder_num().getAwait_ship() + "");
				personal_diliverynum_tv.setVisibility(View.VISIBLE);
			}else{
				personal_diliverynum_tv.setVisibility(View.GONE);
			}
			//待确认收货
			if (personalData.getOrder_num().getShipped() > 0) {
				personal_takeovernum_tv.setText(personalData.getOrder_num().getShipped() + "");
				personal_takeovernum_tv.setVisibility(View.VISIBLE);
			}else{
				personal_takeovernum_tv.setVisibility(View.GONE);
			}
			//待评论
			if (personalData.getOrder_num().getDpingjia() > 0) {
				personal_judgenum_tv.setText(personalData.getOrder_num().getDpingjia() + "");
				personal_judgenum_tv.setVisibility(View.VISIBLE);
			}else{
				personal_judgenum_tv.setVisibility(View.GONE);
			}
			//积分
			personal_points_tv.setText(personalData.getPoint() + "");

			// The value Util.getImageUrlTest returns for the head field is handed to ImageLoader,
			// which loads it into the avatar view asynchronously.
			ImageLoader.getInstance().displayImage(Util.getImageUrlTest(personalData.getUser_head()),personal_avatar_iv);
		}
	}

	/**
	 * Every id looked up here must exist in fragment_personal; a missing one leaves a null field,
	 * and the later setOnClickListener call then throws.
	 */
	private void setupView(View view) {

		personal_username_tv = (TextView) view
				.findViewById(R.id.personal_username_tv);
		personal_notice_iv = (ImageView) view
				.findViewById(R.id.personal_notice_iv);
		personal_setting_iv = (ImageView) view
				.findViewById(R.id.personal_setting_iv);

		personal_avatar_iv = (ImageView) view
				.findViewById(R.id.personal_avatar_iv);

		personal_points_tv = (TextView) view
				.findViewById(R.id.personal_points_tv);

		personal_point_ll = (LinearLayout) view.findViewById(R.id.personal_point_ll);

		personal_allorders_tv = (TextView) view
				.findViewById(R.id.personal_allorders_tv);
		personal_payment_tv = (TextView) view
				.findViewById(R.id.personal_payment_tv);

		personal_payment_rl = (RelativeLayout) view
				.findViewById(R.id.personal_payment_rl);

		personal_paymentnum_tv = (TextView) view
				.findViewById(R.id.personal_paymentnum_tv);

		personal_dilivery_rl = (RelativeLayout) view
				.findViewById(R.id.personal_dilivery_rl);

		personal_diliverynum_tv = (TextView) view
				.findViewById(R.id.personal_diliverynum_tv);


		personal_dilivery_tv = (TextView) view
				.findViewById(R.id.personal_dilivery_tv);

		personal_takeover_rl = (RelativeLayout) view
				.findViewById(R.id.personal_takeover_rl);
		personal_takeover_tv = (TextView) view
				.findViewById(R.id.personal_takeover_tv);
		personal_takeovernum_tv = (TextView) view
				.findViewById(R.id.personal_takeovernum_tv);

		personal_judge_tv = (TextView) view
				.findViewById(R.id.personal_judge_tv);
		personal_judge_rl = (RelativeLayout) view
				.findViewById(R.id.personal_judge_rl);
		personal_judgenum_tv = (TextView) view
				.findViewById(R.id.personal_judgenum_tv);

		personal_recharge_tv = (TextView) view
				.findViewById(R.id.personal_recharge_tv);
		personal_ask_tv = (TextView) view.findViewById(R.id.personal_ask_tv);
		personal_service_tv = (TextView) view
				.findViewById(R.id.personal_service_tv);
		personal_store_tv = (TextView) view
				.findViewById(R.id.personal_store_tv);
		personal_mysetting_tv = (TextView) view
				.findViewById(R.id.personal_mysetting_tv);
		personal_foot_tv = (TextView) view.findViewById(R.id.personal_foot_tv);

		personal_point_ll.setOnClickListener(this);
		personal_setting_iv.setOnClickListener(this);
		personal_avatar_iv.setOnClickListener(this);
		personal_notice_iv.setOnClickListener(this);
		personal_allorders_tv.setOnClickListener(this);

		personal_payment_rl.setOnClickListener(this);
		personal_dilivery_rl.setOnClickListener(this);
		personal_takeover_rl.setOnClickListener(this);
		personal_judge_rl.setOnClickListener(this);

		personal_recharge_tv.setOnClickListener(this);
		personal_ask_tv.setOnClickListener(this);
		personal_service_tv.setOnClickListener(this);
		personal_store_tv.setOnClickListener(this);
		personal_mysetting_tv.setOnClickListener(this);
		personal_foot_tv.setOnClickListener(this);

		personal_avatar_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the avatar opens the same settings screen as the settings row, so both paths
			// can come back with a new avatar.
			case R.id.personal_avatar_iv:
				// 我的设置
				toMySettingActivity();
				break;
			//积分
			case R.id.personal_point_ll:
				toPointListActivity();
				break;
			case R.id.personal_allorders_tv:
				// Order rows pass a type to the order list: 0 all, 1 awaiting payment, 2 awaiting
				// shipment, 3 awaiting receipt, 4 awaiting review.
				toMyOrderActivity(0);
				break;
			case R.id.personal_payment_rl:
				toMyOrderActivity(1);
				break;
			case R.id.personal_dilivery_rl:
				toMyOrderActivity(2);
				break;
			case R.id.personal_takeover_rl:
				toMyOrderActivity(3);
				break;
			case R.id.personal_judge_rl:
				toMyOrderActivity(4);
				break;
			case R.id.personal_ask_tv:
				// 在线询问
				try {
					// Opens a chat link through a custom URI scheme; when no installed app handles
					// it, startActivity throws ActivityNotFoundException and the catch shows an
					// install prompt instead.
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					MyToast.showMsg("未找到QQ聊天，请安装QQ软件");
				}
				break;
			case R.id.personal_store_tv:
				// 我的收藏
				toFavoritesActivity();
				break;
			case R.id.personal_service_tv:
				// 客服须知
				Intent serviceNoticeIntent = new Intent(getActivity(),
						CustomerServiceNoticeActivity.class);
				startActivity(serviceNoticeIntent);
				break;
			case R.id.personal_mysetting_tv:
				// 我的设置
				toMySettingActivity();
				break;
			case R.id.personal_foot_tv:
				// 我的足迹
				Util.startActivity(getContext(), MyFootActivity.class);
				break;
			case R.id.personal_setting_iv:
				// 系统设置
				Util.startActivity(getContext(), SystemSettingActivity.class);
				break;
			case R.id.personal_notice_iv:
				// An empty stored session means no login, so the login screen opens instead of the
				// messages screen.
				if (TextUtils.isEmpty(SharePreferenceUtil
						.getSession(getActivity()))) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							NewsActivity.class);
					startActivity(intent);
				}
				break;

		default:
			break;
	}
	}

	//积分
	private void toPointListActivity()
	{
		Intent intent = new Intent(getContext(),PointsListActivity.class);
		startActivity(intent);
	}

	/**
	 * type travels as the int extra "type"; the values onClick uses are listed at the order-row
	 * cases.
	 */
	private void toMyOrderActivity(int type)
	{
		Intent intent = new Intent(getContext(), MyOrderListActivity.class);
		intent.putExtra("type",type);
		startActivity(intent);
	}

	private void toMySettingActivity() {
		Intent intent = new Intent(getContext(), MySettingActivity.class);
		// data is null until setupData has run, so the settings screen can receive a null profile.
		intent.putExtra("personaldata", data);
		// Started for a result with REQUEST_AVATAR_CHANGE so the avatar can be updated locally
		// when that screen returns.
		startActivityForResult(intent, REQUEST_AVATAR_CHANGE);
	}

	private void toFavoritesActivity() {
		Intent intent = new Intent(getContext(), FavoritesActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_AVATAR_CHANGE:
				if (resultCode == Activity.RESULT_OK) {
					// The new image location comes back in the "imgpath" extra; an empty value or
					// a null view leaves the avatar unchanged.
					String imgPath = data.getStringExtra("imgpath");
					if (!TextUtils.isEmpty(imgPath) && personal_avatar_iv != null) {
						ImageLoader.getInstance()
								.displayImage(imgPath, personal_avatar_iv);
					}
				}
				break;

			default:
				break;
		}
	}
}
