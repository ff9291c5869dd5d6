/*
 * Collects the registration fields, checks them locally and posts them to the register service.
 * onCreate shows a generated captcha image and keeps its lowercased text in real_code, and tapping
 * the image redraws both. The register button calls register, which stops at the first failed
 * check with a toast and sends the request only when every check passes. A response that
 * ErrorHandling.handing accepts closes the screen.
 */
package com.calvotec.xinego.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.util.Code;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册界面
 */

public class RegisterActivity
		extends BaseActivity {

	/**
	 * Accepts 11 digits: a 1, a two-character group from the listed sets, then eight more digits;
	 * for example 13812345678 matches as 1, 38, 12345678, while 12012345678 fails because 20 is in
	 * no group.
	 */
	String MOBILE_FORMAT = "^1(3[0-9]|4[57]|5[0-35-9]|7[01678]|8[0-9])\\d{8}$";
	String EMAIL_FORMAT = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	private EditText register_username;
	private EditText register_password;
	private EditText register_email;
	private EditText register_mobile;
	ImageView       back_iv;
	ImageView       iv_showCode;
	TextView        btn_register;
	private EditText register_code;
	private EditText register_confirm_password;
	/**
	 * Lowercased captcha text for the image on screen; it starts empty and is set in onCreate
	 * before any click can reach register.
	 */
	String real_code = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		iv_showCode = (ImageView) findViewById(R.id.iv_showCode);
		iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
		// 获取验证码的值
		real_code = Code.getInstance().getCode().toLowerCase();
		iv_showCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image and the stored text are refreshed together, so typed input is compared
				// against the captcha now displayed.
				iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
				real_code = Code.getInstance().getCode().toLowerCase();
			}
		});

		register_code = (EditText) findViewById(R.id.register_code);
		register_username = (EditText) findViewById(R.id.register_username);
		register_password = (EditText) findViewById(R.id.register_password);
		register_confirm_password = (EditText) findViewById(R.id.register_confirm_password);
		register_email = (EditText) findViewById(R.id.register_email);
		register_mobile = (EditText) findViewById(R.id.register_mobile);
		btn_register = (TextView) findViewById(R.id.btn_register);
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * Checks run in a fixed order, and the first failure shows one toast and ends the method. The
	 * captcha input is lowercased before comparing, so AbC matches a stored abc. Empty checks come
	 * before the regex checks, so an empty mobile is reported as missing, not as malformed.
	 */
	private void register() {
		JSONObject jsonObject = new JSONObject();
		try {
			if(TextUtils.isEmpty(register_username.getText().toString())){
				MyToast.showMsg("用户民不能为空");
			}else if(TextUtils.isEmpty(register_password.getText().toString())){
				MyToast.showMsg("密码不能为空");
			}else if(TextUtils.isEmpty(register_confirm_password.getText().toString())){
				MyToast.showMsg("确认密码不能为空");
			}else if(TextUtils.isEmpty(register_email.getText().toString())){
				MyToast.showMsg("邮箱不能为空");
			}else if(TextUtils.isEmpty(register_mobile.getText().toString())){
				MyToast.showMsg("手机号不能为空");
			}else if(TextUtils.isEmpty(register_code.getText().toString())){
				MyToast.showMsg("请输入验证码");
			}
			else if(!register_password.getText().toString().equals(register_confirm_password.getText().toString())){
				MyToast.showMsg("两次密码不一致");
			}else if(!register_code.getText().toString().toLowerCase().equals(real_code)){
				MyToast.showMsg("验证码错误");
			}else{
			String mobile = register_mobile.getText().toString();
			Pattern p = Pattern.compile(MOBILE_FORMAT);
			Matcher m = p.matcher(mobile);
			if (!m.matches()) {
				MyToast.showMsg("对不起，请输入正确的手机号");
			} else {
				// Fields are put into jsonObject before the email check, but the request is sent
				// only if the email also matches.
				jsonObject.put("mobile", mobile);
				jsonObject.put("passwd", register_password.getText().toString());
				jsonObject.put("uname", register_username.getText().toString());
				String email = register_email.getText().toString();
				Pattern p2 = Pattern.compile(EMAIL_FORMAT);
				Matcher m2 = p2.matcher(email);
				if (!m2.matches()) {
					MyToast.showMsg("对不起，您的邮箱格式不正确");
				} else {
					jsonObject.put("email", register_email.getText().toString());
					HttpApiUtil.getInstance().getHttpService().register(jsonObject.toString(), new retrofit.Callback<BaseBean>() {
						@Override
						public void success(BaseBean baseBean, Response response) {
							// The screen closes only when handing accepts the response body; any
							// other outcome is left to that method.
							if (ErrorHandling.handing(baseBean, RegisterActivity.this)){
								MyToast.showMsg("注册成功");
								finish();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							MyToast.showMsg("网络异常，请检查网络");
						}
					});
				}
			}
		}
		} catch (JSONException e) {
			// put is declared to throw JSONException; here it is only logged and no request is
			// sent.
			e.printStackTrace();
		}
	}


}
