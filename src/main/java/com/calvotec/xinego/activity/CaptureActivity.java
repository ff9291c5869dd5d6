/*
 * QR scanner that opens the back camera in onResume, shows its preview on a SurfaceView, and
 * decodes each preview frame with ZXing until one succeeds. The preview can only start once the
 * camera is open and the surface exists, so startPreview is called from both onResume and
 * surfaceCreated and takes effect on whichever comes second. A decoded http or https link opens
 * WebActivity, any other text is shown as a toast, and the activity then finishes. onPause stops
 * and releases the camera so that a later onResume, or another app, can open it again.
 */
package com.calvotec.xinego.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calvotec.xinego.R;
import com.calvotec.xinego.util.MyToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：相机预览帧(NV21)用 ZXing 解码，网址用 WebActivity 打开，其他内容 toast 显示
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. startPreview checks it because
     * setPreviewDisplay needs a live surface.
     */
    private boolean hasSurface;
    /**
     * Preview frame size, read when the camera opens. onPreviewFrame uses it to wrap each frame
     * buffer.
     */
    private int previewWidth, previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.own_activity_capture);
        holder = ((SurfaceView) findViewById(R.id.capture_surface)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 授权后页面重新 onResume 时打开相机
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any failure, including a missing camera or a denied permission, leaves camera null, so
        // onPause and startPreview skip it.
        try {
            camera = Camera.open();
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            startPreview();
        } catch (Exception e) {
            camera = null;
            MyToast.showMsg("无法打开相机");
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so that onPreviewFrame is not called for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() throws IOException {
        if (camera != null && hasSurface) {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text;
        try {
            // The whole frame is the scan area. The luminance source reads the Y plane at the
            // start of the NV21 buffer.
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false)))).getText();
        } catch (ReaderException e) {
            return; // 这一帧没有二维码，等下一帧
        }
        // Further frames are stopped so that only the first successful decode is acted on before
        // finish.
        camera.setPreviewCallback(null);
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", text);
            startActivity(intent);
        } else {
            MyToast.showMsg(text);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        try {
            startPreview();
        } catch (IOException e) {
            MyToast.showMsg("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
