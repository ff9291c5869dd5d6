// Stand-in for the older com.crop image cropper, not the real library: hands on to the served
// SoundCloud android-crop, whose result comes back with request code 6709 (Crop.REQUEST_CROP).
package com.crop;

import android.app.Activity;
import android.net.Uri;

public class Crop {

    private final Uri source;
    private Uri output;
    private boolean square;

    public Crop(Uri source) {
        this.source = source;
    }

    public Crop output(Uri output) {
        this.output = output;
        return this;
    }

    /** true: a square crop. */
    public Crop setCropType(boolean square) {
        this.square = square;
        return this;
    }

    public void start(Activity activity) {
        com.soundcloud.android.crop.Crop crop = com.soundcloud.android.crop.Crop.of(source, output);
        (square ? crop.asSquare() : crop).start(activity);
    }
}
