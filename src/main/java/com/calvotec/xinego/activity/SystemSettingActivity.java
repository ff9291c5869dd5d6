/*
 * Settings screen showing the app version, the combined size of two cache directories, and entries
 * to clear the cache, open an about page and share a QR code image. Plain taps go through this
 * activity's onClick switch. The QR image uses a separate long-press listener that builds one
 * popup on first use and toggles it after that. Tapping the popup's text opens a share panel for
 * WeChat and QQ carrying the bundled image.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.calvotec.xinego.R;
import com.calvotec.xinego.util.CacheUtil;
import com.calvotec.xinego.util.MyToast;

import java.io.File;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
	ImageView systemsetting_recommend_iv;
	TextView systemsetting_versioncode_tv;
	TextView systemsetting_cachesize_tv;
	TextView systemsetting_clearcache_tv;
	TextView systemsetting_about_tv;
	LinearLayout systemsetting_cache_ll;
	ImageView back_iv;
	private PopupWindow avaPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		setupView();
	}

	private void setupView() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		systemsetting_cache_ll = (LinearLayout) findViewById(R.id.systemsetting_cache_ll);
		systemsetting_recommend_iv = (ImageView) findViewById(R.id.systemsetting_recommend_iv);
		systemsetting_clearcache_tv = (TextView) findViewById(R.id.systemsetting_clearcache_tv);
		systemsetting_about_tv = (TextView) findViewById(R.id.systemsetting_about_tv);
		systemsetting_cachesize_tv = (TextView) findViewById(R.id.systemsetting_cachesize_tv);
		systemsetting_versioncode_tv = (TextView) findViewById(R.id.systemsetting_versioncode_tv);

		// Stays null if the package lookup fails, and then the version text is left as set in the
		// layout.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			systemsetting_versioncode_tv.setText("当前版本：" + info.versionName);
		}

		// Size of the external cache directory together with the image loader's disk cache
		// directory, turned into text by appending an empty string.
		systemsetting_cachesize_tv.setText(CacheUtil.getDirectSize(CacheUtil.getExternalFile(this),
				ImageLoader.getInstance().getDiskCache().getDirectory())+"");
		back_iv.setOnClickListener(this);
		systemsetting_cache_ll.setOnClickListener(this);
		systemsetting_about_tv.setOnClickListener(this);
		systemsetting_recommend_iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The popup and its text view are built only on the first long press and reused
				// after that.
				if (avaPop == null) {
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					TextView textView = new TextView(SystemSettingActivity.this);
					textView.setGravity(Gravity.CENTER);
					textView.setText("分享二维码");
					textView.setBackgroundResource(R.drawable.bg_news);
					textView.setPadding(0, 20, 0, 20);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Dismissed first so the popup does not stay over the share panel.
							avaPop.dismiss();
							SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
									SHARE_MEDIA.WEIXIN,
									SHARE_MEDIA.QQ
							};
							UMImage image = new UMImage(SystemSettingActivity.this, R.drawable.download_code);
							new ShareAction(SystemSettingActivity.this).setDisplayList(displaylist)
									.withMedia(image).setListenerList(new UMShareListener() {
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
						}
					});
					// Two thirds of the screen width, e.g. 720 pixels on a 1080-pixel-wide
					// display, with the height fitting the text.
					avaPop = new PopupWindow(textView, metric.widthPixels * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT);
					avaPop.setOutsideTouchable(true);
					// Fully transparent background; setOutsideTouchable relies on a background
					// being set for outside taps to dismiss the popup.
					ColorDrawable dw = new ColorDrawable(0x00000000);
					avaPop.setBackgroundDrawable(dw);
				}
				// A long press while the popup is showing hides it instead of reopening it.
				if (avaPop.isShowing()) {
					avaPop.dismiss();
				} else {
					avaPop.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.systemsetting_cache_ll:
			// Deletes the external cache directory, recreates it if it no longer exists, then
			// clears both image loader caches and shows 0.0M without measuring again.
			File files = CacheUtil.getExternalFile(this);
			CacheUtil.delete(files);
			if (files == null || !files.exists()) {
				files.mkdirs();
			}
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			systemsetting_cachesize_tv.setText("0.0M");
			MyToast.showMsg("清理完成");
			break;
		case R.id.systemsetting_about_tv:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://www.shop.example/page-about.html");
			intent.putExtra("title", "关于我们");
			startActivity(intent);
			break;
		}
	}

}
