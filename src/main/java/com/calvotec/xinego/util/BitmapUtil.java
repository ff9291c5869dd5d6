/*
 * Decodes a bitmap from a file path and writes a bitmap back to a file as lossless PNG.
 */
package com.calvotec.xinego.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    // 头像上传声明为 image/png，所以存为 png
    public static void saveBitmap(Bitmap bitmap, File file) {
        try {
            // Failures to open or close the file are logged through MyLog and swallowed, so the
            // method returns normally either way.
            FileOutputStream out = new FileOutputStream(file);
            // The quality value 100 has no effect for PNG, which is always lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            MyLog.setLog(e.toString());
        }
    }
}
