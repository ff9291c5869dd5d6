/*
 * Launches the app as the device would and records what it shows. Before the test, the class setup
 * starts the local ShopServer and puts its base URL in the xinego.host system property. The test
 * then gets the launcher intent from the package manager and builds that activity through
 * Robolectric's lifecycle. It lets the main looper drain for about a second, then walks the decor
 * view printing visible texts and renders the same view into a PNG.
 */
package com.calvotec.xinego;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its host (Robolectric) does it: the shop server stand-in, the endpoint setting,
 * then the manifest's launcher activity. Prints the screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @BeforeClass
    public static void server() {
        // @BeforeClass runs before start(), so the property is set before the launcher activity is
        // created.
        System.setProperty("xinego.host", ShopServer.start());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is null when the manifest declares no launcher activity, and the next
        // line would then fail with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // idle() only runs work already posted to the main thread, while server replies come back
        // on other threads. Fifty rounds of idle plus a 20 ms sleep (about 1000 ms) give those
        // replies time to arrive and have their posted callbacks run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + cls.getSimpleName());
        printTexts(root);
        // The qualifiers set density xhdpi (factor 2), so a 360x640 dp screen is 720x1280 px.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View v) {
        // A view with no visible rectangle is skipped along with its whole subtree, so hidden or
        // clipped children are never printed.
        if (!v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
