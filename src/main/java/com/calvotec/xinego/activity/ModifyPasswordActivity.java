/*
 * Change-password screen: the submit button validates three fields locally and, if they pass,
 * posts the stored session with the old, new and repeated new password as a JSON string.
 * isSumbitting blocks further submits from the start of a request until either callback runs. The
 * back icon delegates to onBackPressed, and the screen stays open after a successful save.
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
import com.calvotec.xinego.bean.Session;
import com.calvotec.xinego.util.ErrorHandling;
import com.calvotec.xinego.util.HttpApiUtil;
import com.calvotec.xinego.util.MyToast;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The whole input must be 6 to 16 ASCII letters or digits; the trailing + makes the quantifier
     * possessive, which accepts the same strings here because matches() requires the full input.
     */
    private static final String PASSWORD_PATTERN = "[a-zA-Z0-9]{6,16}+";
    EditText modifyPassword_old_et;
    EditText modifyPassword_new_et;
    TextView modifyPassword_submit_tv;
    ImageView back_iv;
    /**
     * True from the start of a request until success or failure clears it.
     */
    private boolean isSumbitting;
    EditText modifyPassword_new_second_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);
        initView();
    }
    private void initView() {
        modifyPassword_old_et = (EditText) findViewById(R.id.modifyPassword_old_et);
        modifyPassword_new_et = (EditText) findViewById(R.id.modifyPassword_new_et);
        modifyPassword_submit_tv = (TextView) findViewById(R.id.modifyPassword_submit_tv);
        modifyPassword_new_second_et = (EditText) findViewById(R.id.modifyPassword_new_second_et);
        back_iv = (ImageView) findViewById(R.id.back_iv);

        modifyPassword_submit_tv.setOnClickListener(this);
        back_iv.setOnClickListener(this);


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                this.onBackPressed();
                break;
            case R.id.modifyPassword_submit_tv:
               // Taps made while a request is in flight are ignored.
               if(!isSumbitting) {
                    submit();
               }
                break;
        }
    }

    private void submit() {
       if(checkPasswords()){
           // Set only after validation passes, so a rejected form can be resubmitted at once.
           isSumbitting =true;
           JSONObject jsonObject = new JSONObject();
           try{
               // The session comes from Session.getInstance as JSON; the password fields are
               // trimmed exactly as checkPasswords trimmed them, so the values that were validated
               // are the ones sent.
               jsonObject.put("session", Session.getInstance(this).toJson());
               jsonObject.put("old_passwd",modifyPassword_old_et.getText().toString().trim());
               jsonObject.put("passwd",modifyPassword_new_et.getText().toString().trim());
               jsonObject.put("passwd_re",modifyPassword_new_second_et.getText().toString().trim());
           }catch (JSONException e){
               e.printStackTrace();
           }
           HttpApiUtil.getInstance().getHttpService().changePassword(jsonObject.toString(), new Callback<BaseBean>() {
               @Override
               public void success(BaseBean baseBean, Response response) {
                   // Cleared before the reply is checked, so another submit is allowed whatever
                   // the outcome.
                   isSumbitting = false;
                   if (ErrorHandling.handing(baseBean, ModifyPasswordActivity.this)) {
                       MyToast.showMsg("保存成功");
                   }
               }
               @Override
               public void failure(RetrofitError error) {
                   isSumbitting =false;
                   MyToast.showMsg("网络异常，请检查网络");
               }
           });
       }
    }


    /**
     * Checks run in order and stop at the first failure, each with its own message: empty fields,
     * then the pattern for the old, new and repeated password, then equality. Values are trimmed
     * first, so surrounding spaces are ignored. Example: old abc123, new abcdef1, repeat abcdef2
     * passes every pattern and fails only the equality check.
     */
    private boolean checkPasswords() {
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        String oldpwd = modifyPassword_old_et.getText().toString().trim();
        String newpwd = modifyPassword_new_et.getText().toString().trim();
        String newsecpwd = modifyPassword_new_second_et.getText().toString().trim();

        if(TextUtils.isEmpty(oldpwd)) {
            MyToast.showMsg("旧密码不能为空");
        }else if(TextUtils.isEmpty(newpwd)) {
            MyToast.showMsg("新密码不能为空");
        }else if(TextUtils.isEmpty(newsecpwd)) {
            MyToast.showMsg("新密码验证不能为空");
        }else if(!pattern.matcher(oldpwd).matches()){
            MyToast.showMsg("密码只能由6到16位数字、英文字母组成");
        } else if(!pattern.matcher(newpwd).matches()) {
            // Only the new-password pattern failure is shown as an error on the field itself;
            // every other failure uses a toast.
            modifyPassword_new_et.setError("密码只能由6到16位数字、英文字母组成");
        }else if(!pattern.matcher(newsecpwd).matches()){
            MyToast.showMsg("密码只能由6到16位数字、英文字母组成");
        } else if(!newpwd.equals(newsecpwd)){
            MyToast.showMsg("两次密码不一致");
        } else {
            return true;
        }
        // Reached by every failing branch.
        return false;
    }
}
