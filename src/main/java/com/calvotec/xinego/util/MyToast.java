/*
 * Shows short toasts, either with a given context or with the application instance when no context
 * is at hand.
 */
package com.calvotec.xinego.util;

import android.content.Context;
import android.widget.Toast;

import com.calvotec.xinego.activity.MyApplication;

public class MyToast extends Toast {

    public MyToast(Context context) {
        super(context);
    }

    /**
     * Uses MyApplication.getInstance(), so it needs no activity context.
     */
    public static void showMsg(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsg(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }


}
