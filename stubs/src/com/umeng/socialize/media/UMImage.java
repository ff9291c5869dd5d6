// Stand-in for the UMeng social share SDK (com.umeng.socialize), not the real library:
// the picture to share, an app drawable or a web address.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UMImage {

    public final Uri uri;

    public UMImage(Context context, int drawableId) {
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + drawableId);
    }

    public UMImage(Context context, String url) {
        uri = Uri.parse(url);
    }
}
