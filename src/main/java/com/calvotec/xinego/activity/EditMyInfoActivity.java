/*
 * Lets the user edit their name, mobile, sex and email, starting from the PersonalData passed in
 * under "personaldata". Existing text values appear only as hints, so an empty field means keep
 * the stored value, and saveMyInfo sends the typed value or the stored one for each field. The two
 * sex checkboxes behave as a pair: checking one clears the other and records the choice in the sex
 * field. A save is sent only when changNum shows at least one change, and the isSumbitting flag
 * blocks a second save until the first one answers. On success the updated PersonalData is
 * returned to the caller with RESULT_OK.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotec.xinego.R;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.PersonalData;
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 编辑个人资料
 * 
 */
public class EditMyInfoActivity extends BaseActivity {
	
    /* 姓名*/
    EditText editmyinfo_name_tv;
    /* 手机*/
    EditText editmyinfo_mobile_tv;
    /* 性别boy*/
    CheckBox editmyinfo_sexboy_tv;
    /* 性别girl*/
    CheckBox editmyinfo_sexgirl_tv;
    /* 邮箱*/
    EditText editmyinfo_email_tv;
    /* 保存按钮*/
    TextView editmyinfo_save_tv;
    /*返回按钮*/
    ImageView back_iv;
    /* 个人资料*/
    PersonalData data;
    /*判别是否做任何修改，为0不保存*/
    private int changNum;
    /**
     * Same mobile pattern as the address screen: 11 digits that start with 1 and have an allowed
     * second digit.
     */
    String MOBILE_FORMAT="^1(3[0-9]|4[57]|5[0-35-9]|7[01678]|8[0-9])\\d{8}$";
    String EMAIL_FORMAT="^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    /* 判别是否正在提交*/
    private boolean isSumbitting;
    /* 性别*/
    private String sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editmyinfo);
        // setupView reads this object right away, so the extra has to be present.
        data = (PersonalData) getIntent().getSerializableExtra("personaldata");
        setupView();
    }

    /**
     *加载控件
     */
    private void setupView() {
        back_iv = (ImageView) findViewById(R.id.back_iv);
        editmyinfo_name_tv = (EditText) findViewById(R.id.editmyinfo_name_tv);
        editmyinfo_mobile_tv = (EditText) findViewById(R.id.editmyinfo_mobile_tv);
        editmyinfo_sexboy_tv = (CheckBox) findViewById(R.id.editmyinfo_sexboy_tv);
        // Unchecking a box does not change sex; only a check writes it and clears the other box,
        // so the last box checked wins.
        editmyinfo_sexboy_tv.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					editmyinfo_sexgirl_tv.setChecked(false);
					sex = "男";
				}
			}
        });
        editmyinfo_sexgirl_tv = (CheckBox) findViewById(R.id.editmyinfo_sexgirl_tv);
        editmyinfo_sexgirl_tv.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					editmyinfo_sexboy_tv.setChecked(false);
					sex = "女";
				}
				
			}
        	
        });
        editmyinfo_email_tv = (EditText) findViewById(R.id.editmyinfo_email_tv);
        editmyinfo_save_tv = (TextView) findViewById(R.id.editmyinfo_save_tv);
        /*根据传过来的信息，加载当前个人资料*/
        if (!TextUtils.isEmpty(data.getName())){
        	editmyinfo_name_tv.setHint(""+data.getName());
        }
        if (!TextUtils.isEmpty(data.getMobile())){
        	editmyinfo_mobile_tv.setHint(""+data.getMobile());
        }
        if (!TextUtils.isEmpty(data.getEmail())){
        	editmyinfo_email_tv.setHint(""+data.getEmail());
        }
        // Any stored sex other than "男", including null, starts as "女". The listeners are already
        // attached, so setChecked also triggers them, and sex is set directly here as well.
        if ("男".equals(data.getSex())) {
            editmyinfo_sexboy_tv.setChecked(true);
            sex = "男";
        } else {
            editmyinfo_sexgirl_tv.setChecked(true);
            sex = "女";
        }

        editmyinfo_save_tv.setOnClickListener(new OnClickListener() {
            /*保存个人资料信息*/
            @Override
            public void onClick(View v) {
                // Taps while a request is pending are ignored; the flag is cleared in both
                // callbacks.
                if (!isSumbitting) {
					saveMyInfo();
				}
            }
        });
        
        back_iv.setOnClickListener(new OnClickListener() {
            /*返回上一个Activity*/
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
    }

    /**
     * Each field adds one to changNum when it differs: typed text for name, mobile and email, or a
     * sex differing from the stored one. The stored value is sent for any field left blank. For
     * example, typing only a new email gives changNum 1 and sends the old name, sex and mobile
     * with it.
     */
    private void saveMyInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
        	// The local data object is updated at the same time, so it can be returned as the new
        	// profile after a successful save.
        	if (!TextUtils.isEmpty(editmyinfo_name_tv.getText().toString())){
        		jsonObject.put("name", editmyinfo_name_tv.getText().toString());
        		data.setName(editmyinfo_name_tv.getText().toString());
        		changNum++;
        	}else {
				jsonObject.put("name", ""+data.getName());
			}
        	if(!sex.equals(data.getSex())){
        		jsonObject.put("sex", sex);
        		data.setSex(sex);
        		changNum++;
        	}else {
				jsonObject.put("sex", sex);
			}
            
            if (!TextUtils.isEmpty(editmyinfo_mobile_tv.getText().toString())){
            	String mobile = editmyinfo_mobile_tv.getText().toString();
            	Pattern p = Pattern.compile(MOBILE_FORMAT);
                 
                Matcher m = p.matcher(mobile);  
                 
                boolean b = m.matches();
                
                // An invalid mobile or email stops the save before isSumbitting is set, so the
                // user can correct it and tap again.
                if (!b) {
					MyToast.showMsg("对不起，请输入正确的手机号");
					return;
				}
            	jsonObject.put("mobile", mobile);
            	data.setMobile(editmyinfo_mobile_tv.getText().toString());
            	changNum++;
            }else {
				jsonObject.put("mobile", ""+data.getMobile());
			}
            if (!TextUtils.isEmpty(editmyinfo_email_tv.getText().toString())) {
				String email = editmyinfo_email_tv.getText().toString();
				Pattern p = Pattern.compile(EMAIL_FORMAT);
	             
	            Matcher m = p.matcher(email);  
	             
	            boolean b = m.matches();
	            
	            if (!b) {
					MyToast.showMsg("对不起，您的邮箱格式不正确");
					return;
				}
				jsonObject.put("email", editmyinfo_email_tv.getText().toString());
				data.setEmail(editmyinfo_email_tv.getText().toString());
				changNum++;
			}else {
				jsonObject.put("email", ""+data.getEmail());
			}
            // With nothing changed, no request is made.
            if (changNum==0) {
				MyToast.showMsg("您未做任何修改");
				return;
			}
            jsonObject.put("session", Session.getInstance(EditMyInfoActivity.this).toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag is set only once the request is really about to be sent.
        isSumbitting = true;
        HttpApiUtil.getInstance().getHttpService()
                .saveMyInfo(jsonObject.toString(), new Callback<BaseBean>() {

                    @Override
                    public void success(BaseBean bean, Response response) {
                        isSumbitting = false;
                        if (ErrorHandling.handing(bean, EditMyInfoActivity.this)) {
                            MyToast.showMsg("保存成功");
                            Intent intent = new Intent();
                			// The caller receives the updated profile through the result intent
                			// instead of reloading it.
                			intent.putExtra("personaldata", data);
    		                setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isSumbitting = false;
                        MyToast.showMsg("网络异常，请检查网络");
                    }
                });
    }
}
