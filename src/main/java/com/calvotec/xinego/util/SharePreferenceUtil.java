/*
 * Reads and writes single strings in three private preference files: the session in "userInfo", an
 * image path in "imgfile", and in "login" the user name under "un" plus one value per user keyed
 * by that user name itself. Every getter returns "" when nothing is stored, so callers cannot tell
 * an empty value from a missing one. Every setter uses commit, which writes to disk before
 * returning.
 */
package com.calvotec.xinego.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    public static String getSession(Context mContext) {
        SharedPreferences sh = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return sh.getString("session", "");
    }

    /**
     * ErrorHandling clears the session by storing "" here.
     */
    public static void setSession(Context mContext, String session) {
        SharedPreferences sh = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("session", session);
        editor.commit();
    }

    public static String getCutImgFilepath(Context mContext) {
        SharedPreferences sh = mContext.getSharedPreferences("imgfile", Context.MODE_PRIVATE);
        return sh.getString("cutimg", "");
    }

    public static void setCutImgFilepath(Context mContext, String filepath) {
        SharedPreferences sh = mContext.getSharedPreferences("imgfile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("cutimg", filepath);
        editor.commit();
    }

    public static String getUserName(Context mContext) {
        SharedPreferences sh = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        return sh.getString("un", "");
    }

    public static void setUserName(Context mContext, String un) {
        SharedPreferences sh = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("un", un);
        editor.commit();
    }

    /**
     * The key is the user name passed in, so each user name keeps its own stored value.
     */
    public static String getPW(Context mContext, String un) {
        SharedPreferences sh = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        return sh.getString(un, "");
    }

    public static void setPW(Context mContext, String un, String pw) {
        SharedPreferences sh = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString(un, pw);
        editor.commit();
    }

}
