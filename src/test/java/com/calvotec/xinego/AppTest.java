/*
 * Base for the Robolectric UI tests. It starts one shop server per test class and publishes the
 * address it returns in the system property "xinego.host", then resets the server's data before
 * each test. Static helpers read and set view text and run the paused main looper. waitFor polls a
 * condition between looper runs, because server replies are posted back from other threads. login
 * drives the real login screen and waits for its success toast, so tests that need a session must
 * call it before opening member screens.
 */
package com.calvotec.xinego;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvotec.xinego.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every test runs against the shop server stand-in, from its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void server() {
        // Set in a class-level hook, so the property holds the server's address before any test in
        // the class builds an activity.
        System.setProperty("xinego.host", ShopServer.start());
    }

    @Before
    public void seed() {
        // Runs before every test, so data a test changes on the server (favorites added, goods
        // removed) does not carry into the next test.
        ShopServer.reset();
    }

    public static void idle() {
        // Runs only tasks already queued on the main looper; callbacks posted by server replies
        // run only when this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Runs the main looper until done holds: the server answers on other threads. At most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one that already holds returns without
        // idling or sleeping.
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One more check after the loop catches a condition that became true during the last sleep
        // before failing with "timed out".
        assertTrue("timed out", done.call());
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares only the latest toast, so a matching toast followed by any other toast
                // does not satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Logs the seeded member in through the login screen. */
    public static void login() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText("xinego");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        ((TextView) login.findViewById(R.id.btn_login)).performClick();
        // Waits on the toast text, so a failed login fails the caller with a timeout.
        waitForToast("登陆成功");
    }
}
