/*
 * Cache-file helpers. They find the app's external directory through DownloadUtil, name new image
 * files in it, and size or delete whole directory trees recursively.
 */
package com.calvotec.xinego.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class CacheUtil {

    public static File getExternalFile(Context context) {
        return DownloadUtil.getExternalFile(context);
    }

    // 拍照或裁剪输出的新图片文件
    public static File createSaveFile(Context context) {
        return new File(getExternalFile(context), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    // 两个目录的总大小，如 "12.3M"
    public static String getDirectSize(File dir1, File dir2) {
        // Bytes become megabytes through two divisions by 1024. For example, 12,897,485 bytes
        // gives 12.3 and prints as "12.3M". Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.1fM", (size(dir1) + size(dir2)) / 1024f / 1024f);
    }

    private static long size(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, so that case counts the file's own length.
        if (files == null) {
            return file.length();
        }
        long total = 0;
        for (File f : files) {
            total += size(f);
        }
        return total;
    }

    // 删除文件或整个目录
    public static void delete(File file) {
        // Children are deleted first because File.delete fails on a directory that still has
        // contents.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }
}
