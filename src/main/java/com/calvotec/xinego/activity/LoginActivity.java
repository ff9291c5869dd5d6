/*
 * Login screen: it reads a user name and password, posts them as a JSON string through the shared
 * Retrofit service, and on an accepted reply stores the returned session and closes itself. init()
 * prefills both fields from SharePreferenceUtil and wires the remember checkbox, whose state lives
 * in needRemember and is read only when the reply arrives. A back icon finishes the screen and an
 * underlined link opens RegisterActivity.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.LoginBean;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;
import com.calvotec.xinego.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity {

    private EditText edt_username;
    private EditText edt_password;
    private TextView btn_login;//登录
    private ImageView back;
    /**
     * Mirrors the checkbox; starts false and becomes true when init() restores a saved password,
     * because setChecked fires the listener that is already attached by then.
     */
    private boolean needRemember = false;
    private TextView login_toregister_tv;
    private CheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // init() must run before the listeners below, since it assigns back, btn_login and
        // login_toregister_tv; calling setOnClickListener first would hit null fields.
        init();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        login_toregister_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Empty user name or password stops here with a toast and no request. Otherwise the name is
     * saved before sending, so it is kept even if login fails, and the body also carries the push
     * channel and user ids from BaiduPushReceiver's static fields plus the device type.
     */
    private void login() {
        final String userName = edt_username.getText().toString();
        final String password = edt_password.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            MyToast.showMsg("用户名或密码不能为空");
        } else {
            SharePreferenceUtil.setUserName(this, userName);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uname", userName);
                jsonObject.put("passwd", password);
                jsonObject.put("channel_id", BaiduPushReceiver.channelId);
                jsonObject.put("user_id", BaiduPushReceiver.userId);
                jsonObject.put("device", "android");
                // userName and password are final so this anonymous callback can capture them for
                // the password-saving step after the reply.
                HttpApiUtil.getInstance().getHttpService().login(jsonObject.toString(), new Callback<LoginBean>() {
                    @Override
                    public void success(LoginBean loginBean, Response response) {
                        // The reply is acted on only when ErrorHandling.handing returns true;
                        // otherwise nothing here changes and the screen stays open.
                        boolean handing = ErrorHandling.handing(loginBean, LoginActivity.this);
                        try {
                            //Login successed
                            if (handing) {
                                // The session is stored as the JSON text of the returned session
                                // object; MainActivity treats a non-empty stored session as logged
                                // in.
                                SharePreferenceUtil.setSession(LoginActivity.this,loginBean.getData().getSession().toJson().toString());
                                //Save user password
                                if(needRemember){
                                    SharePreferenceUtil.setPW(LoginActivity.this,userName,password);
                                }else {
                                    SharePreferenceUtil.setPW(LoginActivity.this,userName,"");
                                }
                                MyToast.showMsg("登陆成功");
                                finish();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any transport failure shows the same network toast and the screen stays
                        // open for another try.
                        MyToast.showMsg("请检查网络是否连接");
                    }
                });
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    private void init() {
        edt_username = (EditText) findViewById(R.id.edt_username);
        edt_password = (EditText) findViewById(R.id.edt_password);
        // The last name used is read from preferences; a saved password is then looked up under
        // that name, and only when the name is non-empty.
        String userName = SharePreferenceUtil.getUserName(this);
        btn_login = (TextView) findViewById(R.id.btn_login);
        login_toregister_tv = (TextView) findViewById(R.id.login_toregister_tv);
        login_toregister_tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        back = (ImageView) findViewById(R.id.back_iv);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                needRemember = isChecked;
            }
        });
        // Example: if the last login for name u had the box ticked, both fields are filled and the
        // box is ticked again; if it was unticked, only the name is filled.
        if(!TextUtils.isEmpty(userName)){
            edt_username.setText(userName);
            String password = SharePreferenceUtil.getPW(this,userName);
            if(!TextUtils.isEmpty(password)){
                edt_password.setText(password);
                checkbox.setChecked(true);
            }
        }
    }
}
