/*
 * Downloads files through the system DownloadManager and opens each finished file with a view
 * intent typed as an Android package. A static map from destination path to download id stops a
 * repeated request for the same file from being queued twice; for a tracked path, the request only
 * checks that download's status. DownloadFile registers the completion receiver and looks up the
 * manager the first time it runs, so it must be called before the receiver or queryDownloadStatus
 * can use downManager. The receiver matches each broadcast id against the map, drops the entry and
 * opens the file, then unregisters itself once no downloads remain.
 */
package com.calvotec.xinego.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 下载工具类
 */
public class DownloadUtil {

    /**
     * Appended to the external storage root to form the download folder; getExternalFile creates
     * it on first use.
     */
    public static final String FILE_PATH = "/xine/shzw";

    /**
     * Destination path to download id for each download still in flight; entries are added after a
     * successful enqueue and removed by the completion receiver or by a failed status query.
     */
    private static Map<String, Long> map = new HashMap<>();
    private static DownloadManager downManager;
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Null while no receiver is registered, so the next DownloadFile call registers a new one.
     */
    private static BroadcastReceiver receiver;

    @SuppressLint("NewApi")
    public static void DownloadFile(final Context context, String url) {
        // One shared receiver serves all downloads; it stays registered until the map empties.
        if (receiver == null) {
            receiver = new DownloadCompleteReceiver();
            context.registerReceiver(receiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        if (downManager == null) {
            downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        // When external storage is not mounted the call does nothing at all: no download and no
        // toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String folderPath = DownloadUtil.getExternalFile(context).getPath();
            // The last path segment becomes the file name, e.g. ".../dir/a%20b.apk" gives
            // "a%20b.apk", which decodes to "a b.apk".
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            fileName = URLDecoder.decode(fileName);
            final String filePath = folderPath + "/" + fileName;
            File file = new File(filePath);
            // A file already at the target path is opened instead of downloaded again; if
            // startActivity throws, for instance when no app can handle the intent, only a toast
            // is shown.
            if (file.exists()) {
                Intent i = getApkFileIntent(file);
                try {
                    context.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(context, "没有合适的软件来打开这个文件", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!map.containsKey(filePath)) {
                    final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setShowRunningNotification(true);
                    request.setVisibleInDownloadsUi(true);
                    request.setDestinationUri(Uri.fromFile(file));
                    try {
                        // If enqueue throws, nothing is put in the map, so a later call for the
                        // same URL tries again.
                        long id = downManager.enqueue(request);
                        request.setTitle("下载");
                        map.put(filePath, id);
                    } catch (Exception e) {
                        MyLog.setLog(e.toString());
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 仍在下载时只查询状态；下载失败的记录已被移除，重新下载
                    queryDownloadStatus(filePath);
                    // queryDownloadStatus drops the key only on STATUS_FAILED, so a missing key
                    // here means the old download was discarded and the recursive call queues it
                    // afresh; that call takes the enqueue branch, so the recursion goes one level
                    // deep at most.
                    if (!map.containsKey(filePath)) {
                        DownloadFile(context, url);
                    }
                }
            }
        }
    }

    /**
     * Unregisters whatever receiver the field holds but leaves the field set; the receiver clears
     * it itself.
     */
    public static void unregisterReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }

    // 接受下载完成后的intent
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * Gets every download-complete broadcast on the device, so the reverse lookup below
         * ignores ids this class did not queue.
         */
        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                String filePath = null;
                // A missing extra gives 0.
                long completeDownloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Linear search by value; the first entry whose id equals the broadcast id wins.
                Set set = map.entrySet();// 将map集合中的映射关系取出（存入到Set集合中）
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (entry.getValue().equals(completeDownloadId)) {
                        filePath = (String) entry.getKey();
                        break;
                    }
                }
                if (filePath == null) {
                    return; // 不是本类登记的下载
                }
                // The entry is removed whatever the outcome, so a failed download is no longer
                // tracked and a later DownloadFile call queues it again.
                map.remove(filePath);

                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                // set the query filter to our previously Enqueued download
                myDownloadQuery.setFilterById(completeDownloadId);

                // Query the download manager about downloads that have been
                // requested.
                Cursor myDownload = downManager.query(myDownloadQuery);
                String fileName = null;
                String fileUri = null;
                if (myDownload.moveToFirst()) {
                    int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    int fileUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                    fileName = myDownload.getString(fileNameIdx);
                    fileUri = myDownload.getString(fileUriIdx);
                }
                myDownload.close();

                // Nothing is opened unless a file exists at the tracked path, which is the case
                // only after a download has written it.
                File file = new File(filePath);
                if (file.exists()) {
                    Intent i = getApkFileIntent(file);
                    try {
                        context.startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(context, "没有合适的软件来打开这个文件",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // The early return above skips this, so a broadcast for a download not queued here
            // never unregisters the receiver.
            if (map.isEmpty()) {
                unregisterReceiver(context);
                receiver = null;
            }
        }
    }

    /**
     * 使用query()方法查询下载的状态
     */
    @SuppressLint("NewApi")
    private static void queryDownloadStatus(String filePath) {
        // Called only after containsKey succeeded, so the id lookup finds a value.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(map.get(filePath));
        Cursor c = downManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Paused, pending and running all leave the map entry in place, so the caller does
            // nothing further.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    // 正在下载，不做任何事情
                    Log.v("down", "STATUS_RUNNING");
                    break;
                // A successful download keeps its entry; the completion receiver removes it.
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 完成
                    Log.v("down", "下载完成");
                    break;
                case DownloadManager.STATUS_FAILED:
                    // 清除已下载的内容，重新下载
                    Log.v("down", "STATUS_FAILED");
                    // Removing the download from DownloadManager and dropping the key together let
                    // DownloadFile queue a fresh download.
                    downManager.remove(map.get(filePath));
                    map.remove(filePath);
                    break;
            }
        }
        c.close();
    }

    // android获取一个用于打开文件的intent
    public static Intent getApkFileIntent(File file) {
        // NEW_TASK lets the receiver's non-activity context start this; the MIME type is always
        // the package-archive type, whatever the file holds.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;
    }

    // 获取SD卡上的xine路径，不可用时使用应用缓存目录
    public static File getExternalFile(Context context) {
        // The external folder is used only when storage is mounted and write permission is
        // granted; otherwise the app cache directory is returned.
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasExternalStoragePermission(context)) {
            appCacheDir = new File(Environment.getExternalStorageDirectory()
                    + FILE_PATH);
            // ".nomedia" is written only when the folder is newly created; if mkdirs fails, the
            // cache directory is returned at once.
            if (!appCacheDir.exists()) {
                if (!appCacheDir.mkdirs()) {
                    L.w("Unable to create external cache directory");
                    return context.getCacheDir();
                }
                try {
                    new File(appCacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    L.i("Can't create \".nomedia\" file in application external cache directory");
                }
            }
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        // Makes sure the returned directory exists; the result of mkdir is not checked.
        if (!appCacheDir.exists()) {
            appCacheDir.mkdir();
        }
        return appCacheDir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        // checkCallingOrSelfPermission passes if either the calling process or this app holds the
        // permission.
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
