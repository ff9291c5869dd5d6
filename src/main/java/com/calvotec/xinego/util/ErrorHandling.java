/*
 * Checks a server response and returns true only when its status has succeed equal to 1; in every
 * other case it shows a toast and returns false. A null bean is treated as a network error and a
 * null status as a malformed reply. Error code 1 opens the login screen, and 100 also clears the
 * stored session, broadcasts "finishallactivity" and switches MainActivity to its main fragment.
 */
package com.calvotec.xinego.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvotec.xinego.activity.GoodsDetailActiivity;
import com.calvotec.xinego.activity.LoginActivity;
import com.calvotec.xinego.activity.MainActivity;
import com.calvotec.xinego.bean.BaseBean;
import com.calvotec.xinego.bean.Status;

public class ErrorHandling {

    public static boolean handing(BaseBean bean, Context mContext) {
        if (bean == null) {
            MyToast.showMsg("网络错误，请检查网络后重试");
        } else {
            Status responseStatus = bean.getStatus();
            if (responseStatus == null) {
                MyToast.showMsg("回传参数错误");
            } else if (responseStatus.succeed != 1) {
                // Codes other than 1 and 100 show the server's errorinfo, or its message if that
                // is empty, or else a generic text.
                switch (responseStatus.errorcode) {
                    case 1:
                        MyToast.showMsg("请先登录！");
                        Intent it = new Intent(mContext, LoginActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(it);
                        break;
                    case 100:
                        SharePreferenceUtil.setSession(mContext, "");
                        MyToast.showMsg("登陆过期，请重新登录！");
                        // The broadcast is sent for any context that is not a
                        // GoodsDetailActiivity.
                        if (!(mContext instanceof GoodsDetailActiivity) && !(mContext instanceof GoodsDetailActiivity)) {
                            mContext.sendBroadcast(new Intent("finishallactivity"));
                        }
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        // Relies on MainActivity.getInstance() returning a live instance at this
                        // point.
                        MainActivity.getInstance().toMainFragment();
                        break;
                    default:
                        if (!TextUtils.isEmpty(responseStatus.getErrorinfo())) {
                            MyToast.showMsg("" + responseStatus.getErrorinfo());
                        } else if (!TextUtils.isEmpty(responseStatus.getMessage())) {
                            MyToast.showMsg("" + responseStatus.getMessage());
                        } else {
                            MyToast.showMsg("请求出错，请检查网络或提交的数据是否正确");
                        }
                        break;
                }
            } else {
                return true;
            }
        }
        return false;
    }
}
