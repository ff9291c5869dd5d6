/*
 * Assorted UI helpers: hide the soft keyboard, build image URLs, read the screen width, start
 * activities and resolve gallery URIs to file paths.
 */
package com.calvotec.xinego.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Util {

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Nothing happens when no view has focus, because the window token comes from the focused
        // view.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // 服务器返回的图片路径 → 与接口同一地址的完整 URL；已是 http 开头的原样返回
    public static String getImageUrl(String path) {
        // Null is returned unchanged, and so is any path starting with "http", which covers https
        // too.
        if (path == null || path.startsWith("http")) {
            return path;
        }
        String host = System.getProperty("xinego.host", "");
        if (TextUtils.isEmpty(host)) {
            host = HttpApiUtil.HOST;
        }
        return host + (path.startsWith("/") ? "" : "/") + path;
    }

    public static String getImageUrlTest(String path) {
        return getImageUrl(path);
    }

    public static int getWindowsWith(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    // 相册返回的 content:// 地址 → 文件路径，查不到时返回 null
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        // Only the DATA column is queried. The cursor is closed before returning, whether or not
        // it held a row.
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
