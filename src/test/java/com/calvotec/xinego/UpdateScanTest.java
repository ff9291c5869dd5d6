/*
 * Covers the version check run when MainActivity starts and the QR scan opened from its home
 * button, both against the local ShopServer. offer() starts MainActivity and returns the update
 * dialog once the progress dialog has given way to it. press() clicks the dialog's positive
 * button. fresh() clears DownloadUtil's static state, which outlives a single test in the same
 * JVM, so each download test sees an empty map. complete() broadcasts a download completion. The
 * scan tests build NV21 camera frames holding a QR code and feed them into CaptureActivity's
 * camera.
 */
package com.calvotec.xinego;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;

import com.calvotec.xinego.activity.*;
import com.calvotec.xinego.util.DownloadUtil;
import com.calvotec.xinego.view.MyProgressDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import shopserver.ShopServer;

import static com.calvotec.xinego.MemberTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check at the app's start, and scanning a code from the home page. */
public class UpdateScanTest extends AppTest {

    static AlertDialog offer() throws Exception {
        // Clearing the shadow dialogs makes the latest-dialog lookups below see only dialogs from
        // this start.
        ShadowAlertDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean waited = false;
        // getShownDialogs also lists dialogs already dismissed, so the "please wait" progress
        // dialog is found even if the reply has already closed it.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            waited |= d instanceof MyProgressDialog && "请稍候…".equals(shadowOf((MyProgressDialog) d).getMessage().toString());
        }
        assertTrue(waited);
        // getLatestAlertDialog returns an AlertDialog and is tested against MyProgressDialog, so
        // MyProgressDialog is an AlertDialog subtype. The wait ends once a newer, non-progress
        // dialog (the offer) has been shown.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof MyProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现有新版本是否更新", shadowOf(d).getMessage().toString());
        return d;
    }

    static void press(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main thread before the caller asserts on
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /** DownloadUtil as at a fresh start, with the SD card mounted; the app. */
    static Application fresh() throws Exception {
        // The fields are static, so f.set(null, …) writes them without an instance. map gets a new
        // empty HashMap, and the other two are reset to null.
        for (String n : new String[]{"downManager", "receiver", "map"}) {
            Field f = DownloadUtil.class.getDeclaredField(n);
            f.setAccessible(true);
            f.set(null, n.equals("map") ? new java.util.HashMap<>() : null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return RuntimeEnvironment.getApplication();
    }

    static DownloadManager dm() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    static void complete(long id) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A newer version on the server: "更新" hands the apk to the DownloadManager; an apk already there opens the installer. */
    @Test
    public void update() throws Exception {
        Application app = fresh();
        press(offer());
        // The apk's file name is stored under filePath in the userInfo preferences when the update
        // is accepted.
        assertEquals("xinego-4.apk", prefs().getString("filePath", ""));
        DownloadManager dm = dm();
        assertEquals(1, shadowOf(dm).getRequestCount());
        // start() only returns the already-running server's base URL here, so the expected
        // download URL matches the one the app was given.
        assertEquals(ShopServer.start() + "/download/xinego-4.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        File apk = new File(DownloadUtil.getExternalFile(app), "xinego-4.apk");
        assertEquals(android.net.Uri.fromFile(apk), shadowOf(shadowOf(dm).getRequest(0)).getDestination());
        // createNewFile returns false if the file already exists, so this also fails on a file
        // left over from an earlier test. The file must exist for the completion to open the
        // installer.
        assertTrue(apk.createNewFile());
        // 0 is taken as the id of the first enqueued request, matching getRequest(0) above.
        complete(0L);
        assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
        // The apk now exists, so accepting the offer again opens the installer directly, and the
        // request count below stays at 1.
        press(offer());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    /** "更新" again while the apk still downloads starts no second download. */
    @Test
    public void updateAgainWhileDownloading() throws Exception {
        fresh();
        press(offer());
        // No completion was broadcast and no file exists, so the first download is still pending
        // when the second press happens.
        press(offer());
        assertEquals(1, shadowOf(dm()).getRequestCount());
    }

    /** Another download's completion is passed over; the apk's own then opens the installer. */
    @Test
    public void otherDownloadCompletes() throws Exception {
        Application app = fresh();
        press(offer());
        File apk = new File(DownloadUtil.getExternalFile(app), "xinego-4.apk");
        assertTrue(apk.createNewFile());
        // Id 7 was never enqueued, so nothing may be started. The later id-0 broadcast shows the
        // receiver is still registered.
        complete(7L);
        assertNull(shadowOf(app).getNextStartedActivity());
        complete(0L);
        assertEquals(apk.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    /** A file in the way of the download folder: the apk goes to the app's cache folder. */
    @Test
    public void updateWhenTheFolderCannotBeMade() throws Exception {
        Application app = fresh();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain file named xine blocks a directory of that name, so the destination asserted
        // below is in getCacheDir().
        assertTrue(new File(Environment.getExternalStorageDirectory(), "xine").createNewFile());
        press(offer());
        assertEquals(android.net.Uri.fromFile(new File(app.getCacheDir(), "xinego-4.apk")), shadowOf(shadowOf(dm()).getRequest(0)).getDestination());
    }

    /** No newer version: no offer, and the stored old apk is removed. */
    @Test
    public void noUpdateRemovesOldFile() throws Exception {
        // This edits the server's live data. With version 3 the reply offers nothing.
        ShopServer.db().getAsJsonObject("version").addProperty("version", 3);
        File old = new File(DownloadUtil.getExternalFile(RuntimeEnvironment.getApplication()), "xinego-3.apk");
        assertTrue(old.createNewFile());
        // commit() writes synchronously, so the stored path exists before the activity reads its
        // preferences.
        prefs().edit().putString("filePath", "xinego-3.apk").commit();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The old apk is deleted only after the reply arrives, hence the wait rather than an
        // immediate check.
        waitFor(() -> !old.exists());
        assertFalse(prefs().contains("filePath"));
        // The latest dialog still being the progress dialog proves no offer was shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof MyProgressDialog);
    }

    /** A version reply that comes after back was pressed twice shows no offer on the closing screen. */
    @Test
    public void replyAfterBackTwice() throws Exception {
        ShadowAlertDialog.reset();
        // handle() builds every reply inside synchronized (ShopServer.class). Holding that lock
        // keeps the version reply from being produced until both back presses have finished the
        // activity, which fixes the order under test.
        synchronized (ShopServer.class) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int i = 0; i < 2; i++) {
                main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
            }
            assertTrue(main.isFinishing());
        }
        AlertDialog pd = ShadowAlertDialog.getLatestAlertDialog();
        // Once the progress dialog is closed the reply has been handled. If it had produced an
        // offer, the latest dialog would differ from pd.
        waitFor(() -> !pd.isShowing());
        assertEquals(pd, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A version reply that comes after the screen was destroyed (e.g. rotated) shows nothing on its window. */
    @Test
    public void replyAfterDestroy() throws Exception {
        ShadowAlertDialog.reset();
        synchronized (ShopServer.class) {
            // Under the same lock the activity is destroyed before the server can answer.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        AlertDialog pd = ShadowAlertDialog.getLatestAlertDialog();
        // No state changes to wait on when nothing is shown, so a fixed sleep lets the reply
        // arrive and idle() runs whatever it posted.
        Thread.sleep(500); // the reply arrives
        idle();
        assertEquals(pd, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** An NV21 preview frame (640x480) holding a QR code of this text. */
    static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full-size Y plane (640*480 = 307200 bytes) followed by an interleaved
        // chroma plane of a quarter that per channel, giving 640*480*3/2 = 460800 bytes.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // Y 255 is white. Chroma 128 below is neutral, so the frame has no colour.
        Arrays.fill(f, (byte) 255);
        Arrays.fill(f, 640 * 480, f.length, (byte) 128);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // The 300x300 code is centred: x offset (640-300)/2 = 170 and y offset (480-300)/2
                // = 90. Dark modules become Y 0.
                f[(y + 90) * 640 + x + 170] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return f;
    }

    static CaptureActivity scanner() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The camera permission is granted before the scanner is opened, so CaptureActivity starts
        // with it already held.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return open(main, R.id.QR_code, CaptureActivity.class);
    }

    static void show(CaptureActivity c, String text) throws Exception {
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        // The shadow hands the frame to the preview callback registered on the activity's private
        // camera field.
        shadowOf((Camera) f.get(c)).invokePreviewCallback(frame(text));
    }

    /** Home QR button → camera: a link opens WebActivity, other text is shown in a toast. */
    @Test
    public void scan() throws Exception {
        CaptureActivity c = scanner();
        show(c, "http://127.0.0.1/web/activity.html");
        Intent web = shadowOf(c).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/activity.html", web.getStringExtra("url"));
        // After opening the link the scanner finishes itself, which is why a second scanner is
        // built below.
        assertTrue(c.isFinishing());
        c = scanner();
        show(c, "XG1001-750g");
        // Text that is not a link is only shown as a toast, and no activity is started.
        assertEquals("XG1001-750g", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
