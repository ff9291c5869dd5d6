/*
 * A ProgressDialog whose message is set when it is constructed; showing and dismissing are left to
 * the caller.
 */
package com.calvotec.xinego.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
