/*
 * One shared login session holding uid and sid, refreshed from stored preferences on every
 * getInstance call and turned into JSON for request bodies.
 */
package com.calvotec.xinego.bean;

import android.content.Context;
import android.text.TextUtils;

import com.calvotec.xinego.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录会话（uid、sid），每次获取时从本地存储重新读取
 */

public class Session {

    private String uid;
    private String sid;
    private static Session instance;

    /**
     * Each call rereads SharePreferenceUtil.getSession, so values set through setSid or setUid
     * last only until the next call. No stored session gives "" for both fields, and stored text
     * that isn't valid JSON makes the JSONObject constructor throw JSONException.
     */
    public static Session getInstance(Context context) throws JSONException {
        if (instance == null) {
            instance = new Session();
        }
        String sessionJson = SharePreferenceUtil.getSession(context);
        if (TextUtils.isEmpty(sessionJson)) {
            instance.sid = "";
            instance.uid = "";
        } else {
            JSONObject jsonObject = new JSONObject(sessionJson);
            // optString yields "" when a key is missing, so a stored session without sid or uid
            // leaves that field empty.
            instance.sid = jsonObject.optString("sid");
            instance.uid = jsonObject.optString("uid");
        }

        return instance;
    }

    private Session() {

    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("sid", sid);
        return jsonObject;
    }


    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
