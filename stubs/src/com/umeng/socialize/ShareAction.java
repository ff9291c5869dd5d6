// Stand-in for the UMeng social share SDK (com.umeng.socialize), not the real library: the platforms
// cannot be reached here, so open() lets the user pick one of the display list and hands the title,
// text, link and picture to Android's own share chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] platforms;
    private String text, title, targetUrl;
    private UMImage image;
    private UMShareListener[] listeners;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listeners = listeners;
        return this;
    }

    public void open() {
        String[] names = new String[platforms.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms[i].toString();
        }
        new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(platforms[which]);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        for (UMShareListener listener : listeners) {
                            listener.onCancel(null);
                        }
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title);
        // Here withMedia must have been called before a share, as image is read without a check;
        // the SDK also shares text alone.
        boolean local = ContentResolver.SCHEME_ANDROID_RESOURCE.equals(image.uri.getScheme());
        if (local) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, image.uri);
        }
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, targetUrl, local ? null : image.uri.toString()}) {
            if (part != null && part.length() > 0) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        if (body.length() > 0) {
            send.putExtra(Intent.EXTRA_TEXT, body.toString());
        }
        activity.startActivity(Intent.createChooser(send, platform.toString()));
        // onResult fires for every listener as soon as the chooser opens, whatever the user then
        // picks; the UMeng SDK reports it only once the platform answers.
        for (UMShareListener listener : listeners) {
            listener.onResult(platform);
        }
    }
}
