/*
 * Drives the shop app's account screens end to end under Robolectric, with a ShopServer whose data
 * (ShopServer.db()) the tests read and edit directly. It covers the first-run guide, tab switching
 * and exit, registration, login with remembered credentials, logout, expired sessions, password
 * and profile edits, and avatar capture, crop and upload. Flow between screens is followed by
 * taking each activity's next started intent and building the target activity from it. Results go
 * back by hand through receiveResult. The test-only Media provider records the camera file path,
 * and the photo tests check that path.
 */
package com.calvotec.xinego;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvotec.xinego.activity.EditMyInfoActivity;
import com.calvotec.xinego.activity.GuidePageActivity;
import com.calvotec.xinego.activity.LoginActivity;
import com.calvotec.xinego.activity.MainActivity;
import com.calvotec.xinego.activity.ModifyPasswordActivity;
import com.calvotec.xinego.activity.MySettingActivity;
import com.calvotec.xinego.activity.RegisterActivity;
import com.calvotec.xinego.util.Code;
import com.calvotec.xinego.util.SharePreferenceUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import shopserver.ShopServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Typing, text reading, waiting and login come from the inherited AppTest. The tests expect the
 * server to start with one member, xinego, whose password is 123456.
 */
public class AccountTest extends AppTest {

    /**
     * Every helper click is paired with idle(), so callers only call idle() themselves after
     * non-click actions such as back().
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Only the latest toast is read, so an action that shows no toast leaves an older text here.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fails unless the intent names cls, then builds cls from that same intent through setup() so
     * its extras reach the new screen.
     */
    private static <T extends Activity> T open(Intent it, Class<T> cls) {
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls on the same activity read
     * two different starts.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(shadowOf(from).getNextStartedActivity(), cls);
    }

    /**
     * Throws if the container holds no fragment, instead of returning false.
     */
    private static boolean shown(FragmentActivity a, int id) {
        return a.getSupportFragmentManager().findFragmentById(id).isVisible();
    }

    /**
     * The first stored user is the seeded member; registered users follow it.
     */
    private static JsonObject member() {
        return ShopServer.db().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * The tests expect an empty string, not null, when no one is logged in.
     */
    private static String session() {
        return SharePreferenceUtil.getSession(RuntimeEnvironment.getApplication());
    }

    /**
     * A fresh main screen built with no intent and taken through setup().
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** From the "me" tab of a logged-in app to the settings screen. */
    private static MySettingActivity settings(final MainActivity m) throws Exception {
        // The personal tab fills the name only after it loads, so the test waits for it before
        // tapping the settings row.
        click(m, R.id.main_linear4);
        waitFor(() -> "xinego".equals(text(m, R.id.personal_username_tv)));
        click(m, R.id.personal_mysetting_tv);
        return next(m, MySettingActivity.class);
    }

    private static void register(Activity r, String... v) {
        // The fields are filled in this order: name, password, confirmation, email, mobile,
        // captcha. v may hold extra items, such as a case row's expected toast, which the loop
        // ignores.
        int[] ids = {R.id.register_username, R.id.register_password, R.id.register_confirm_password,
                R.id.register_email, R.id.register_mobile, R.id.register_code};
        for (int i = 0; i < ids.length; i++) {
            type(r, ids[i], v[i]);
        }
        click(r, R.id.btn_register);
    }

    private static void password(Activity p, String old, String pw, String again) {
        type(p, R.id.modifyPassword_old_et, old);
        type(p, R.id.modifyPassword_new_et, pw);
        type(p, R.id.modifyPassword_new_second_et, again);
        click(p, R.id.modifyPassword_submit_tv);
    }

    /**
     * Sends only a key-down event, straight to onKeyDown, with no key-up.
     */
    private static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The guide has three pages, and its start button does nothing before the last page (index 2).
     * From the last page it finishes the guide and opens main. A second launch skips the guide at
     * once, so the first-run state is kept across instances.
     */
    @Test
    public void guideShowsThreePagesOnceThenStartGoesStraightToMain() {
        GuidePageActivity g = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = (ViewPager) g.findViewById(R.id.image_pager);
        assertEquals(3, pager.getAdapter().getCount());
        click(g, R.id.lead);
        assertNull(shadowOf(g).getNextStartedActivity());
        pager.setCurrentItem(2);
        click(g, R.id.lead);
        assertTrue(g.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        // A new guide instance is already finishing after setup, which shows the guide was marked
        // as seen.
        GuidePageActivity again = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The classification tab opens without login. The cart and personal tabs start the login
     * screen and keep their fragments hidden.
     */
    @Test
    @Config(instrumentedPackages = "com.calvotec.xinego.activity.MainActivity")
    public void tabsSwitchFragmentsGateOnLoginAndBackTwiceExits() {
        MainActivity m = main();
        click(m, R.id.main_linear2);
        assertTrue(shown(m, R.id.fragment_classification));
        assertFalse(shown(m, R.id.fragment_main));
        // The tapped tab's label takes a different colour, and the first tab's label goes back to
        // the unselected one.
        assertEquals(0xfff12f49, ((TextView) m.findViewById(R.id.main_tv2)).getCurrentTextColor());
        assertEquals(0xff9a9a9a, ((TextView) m.findViewById(R.id.main_tv1)).getCurrentTextColor());
        click(m, R.id.main_linear3);
        LoginActivity login = next(m, LoginActivity.class);
        click(m, R.id.main_linear4);
        next(m, LoginActivity.class);
        assertFalse(shown(m, R.id.fragment_personal));
        click(m, R.id.main_linear1);
        assertTrue(shown(m, R.id.fragment_main));
        // With the clock moved 2100 ms before each of the first two back presses, each counts as a
        // fresh first press and shows the toast. That gives two toasts and no exit. The third
        // press comes with no time passed, and it exits.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        back(m);
        assertEquals("再按一次退出程序", toast());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        back(m);
        assertFalse(m.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        back(m);
        idle();
        assertTrue(m.isFinishing());
        // Exiting main also finishes the login screen started earlier from a tab.
        assertTrue(login.isFinishing());
    }

    /**
     * The captcha is the value Code holds now, typed upper-cased, so the check must accept that
     * case. The new user is stored second, and it can log in on the login screen that opened
     * registration.
     */
    @Test
    public void registerFromLoginWithTheCaptchaThenLogIn() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(l, R.id.login_toregister_tv);
        RegisterActivity r = next(l, RegisterActivity.class);
        register(r, "newbie", "abc123", "abc123", "new@example.com", "13912345678", Code.getInstance().getCode().toUpperCase());
        waitForToast("注册成功");
        assertTrue(r.isFinishing());
        JsonObject u = ShopServer.db().getAsJsonArray("users").get(1).getAsJsonObject();
        assertEquals("newbie", u.get("uname").getAsString());
        assertEquals("13912345678", u.get("mobile").getAsString());
        type(l, R.id.edt_username, "newbie");
        type(l, R.id.edt_password, "abc123");
        click(l, R.id.btn_login);
        waitForToast("登陆成功");
    }

    /**
     * Each row retypes all six fields and has exactly one bad field, so no case inherits an
     * earlier case's bad value. Each refusal is read from the toast at once, with no server wait.
     */
    @Test
    public void registerRefusesEachBadInputAndATakenName() throws Exception {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String c = Code.getInstance().getCode();
        String[][] cases = {
                {"", "abc123", "abc123", "a@example.com", "13912345678", c, "用户民不能为空"},
                {"n", "", "abc123", "a@example.com", "13912345678", c, "密码不能为空"},
                {"n", "abc123", "", "a@example.com", "13912345678", c, "确认密码不能为空"},
                {"n", "abc123", "abc123", "", "13912345678", c, "邮箱不能为空"},
                {"n", "abc123", "abc123", "a@example.com", "", c, "手机号不能为空"},
                {"n", "abc123", "abc123", "a@example.com", "13912345678", "", "请输入验证码"},
                {"n", "abc123", "abc124", "a@example.com", "13912345678", c, "两次密码不一致"},
                {"n", "abc123", "abc123", "a@example.com", "13912345678", c + "x", "验证码错误"},
                {"n", "abc123", "abc123", "a@example.com", "12012345678", c, "对不起，请输入正确的手机号"},
                {"n", "abc123", "abc123", "a@example", "13912345678", c, "对不起，您的邮箱格式不正确"}};
        for (String[] v : cases) {
            register(r, v);
            assertEquals(v[6], toast());
        }
        // The captcha is read again after the refresh tap, so the value typed is the latest one. A
        // correct form using the taken name xinego is then refused, the screen stays open and no
        // user is added.
        click(r, R.id.iv_showCode);
        register(r, "xinego", "abc123", "abc123", "a@example.com", "13912345678", Code.getInstance().getCode());
        waitForToast("用户名已存在");
        assertFalse(r.isFinishing());
        assertEquals(1, ShopServer.db().getAsJsonArray("users").size());
    }

    /**
     * The box is ticked at login. The device session is then JSON with a sid, which the server
     * maps to "1". A new login screen comes back with name, password and tick filled in.
     * Afterwards the cart and personal tabs open in place.
     */
    @Test
    public void loginStoresSessionRemembersPasswordAndOpensTheMemberTabs() throws Exception {
        final MainActivity m = main();
        click(m, R.id.main_linear4);
        LoginActivity l = next(m, LoginActivity.class);
        type(l, R.id.edt_username, "xinego");
        type(l, R.id.edt_password, "123456");
        ((CheckBox) l.findViewById(R.id.checkbox)).setChecked(true);
        click(l, R.id.btn_login);
        waitForToast("登陆成功");
        assertTrue(l.isFinishing());
        String sid = new org.json.JSONObject(session()).getString("sid");
        assertEquals("1", ShopServer.db().getAsJsonObject("sessions").get(sid).getAsString());
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("xinego", text(later, R.id.edt_username));
        assertEquals("123456", text(later, R.id.edt_password));
        assertTrue(((CheckBox) later.findViewById(R.id.checkbox)).isChecked());
        click(m, R.id.main_linear4);
        assertTrue(shown(m, R.id.fragment_personal));
        waitFor(() -> "xinego".equals(text(m, R.id.personal_username_tv)));
        click(m, R.id.main_linear3);
        assertTrue(shown(m, R.id.fragment_shopping_cart));
        // No login screen is started now that a session exists.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    /**
     * An empty password is refused on the device, so its toast is read at once. The wrong password
     * needs waitForToast for the server reply, and it leaves no stored session.
     */
    @Test
    public void loginRefusesEmptyAndWrongInputAndForgetsAnUntickedPassword() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.edt_username, "xinego");
        click(l, R.id.btn_login);
        assertEquals("用户名或密码不能为空", toast());
        type(l, R.id.edt_password, "wrong1");
        click(l, R.id.btn_login);
        waitForToast("用户名或密码错误");
        assertEquals("", session());
        // After the inherited login helper runs, a new login screen keeps the name but not the
        // password, and the box is unticked.
        login();
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("xinego", text(later, R.id.edt_username));
        assertEquals("", text(later, R.id.edt_password));
        assertFalse(((CheckBox) later.findViewById(R.id.checkbox)).isChecked());
    }

    /**
     * Logout clears the device session and every server session, finishes settings and shows the
     * home fragment again. After that the personal tab leads to login once more.
     */
    @Test
    public void logoutClearsTheSessionAndReturnsHome() throws Exception {
        login();
        MainActivity m = main();
        MySettingActivity s = settings(m);
        click(s, R.id.mysetting_logout_tv);
        waitForToast("注销成功");
        assertEquals("", session());
        assertEquals(0, ShopServer.db().getAsJsonObject("sessions").entrySet().size());
        assertTrue(s.isFinishing());
        assertTrue(shown(m, R.id.fragment_main));
        assertFalse(shown(m, R.id.fragment_personal));
        click(m, R.id.main_linear4);
        next(m, LoginActivity.class);
    }

    /**
     * The stored sid becomes unknown, so the next request (a password change) gets the expiry
     * toast. The app then clears the session, closes the password and settings screens and opens
     * login, while main stays on its home tab.
     */
    @Test
    public void sessionUnknownToTheServerClosesScreensAndOpensLogin() throws Exception {
        login();
        MainActivity m = main();
        MySettingActivity s = settings(m);
        click(s, R.id.mysetting_password_ll);
        ModifyPasswordActivity p = next(s, ModifyPasswordActivity.class);
        // Gson's add with an existing key replaces that member, so this empties the server's
        // session table.
        ShopServer.db().add("sessions", new JsonObject());
        password(p, "123456", "abc789", "abc789");
        waitForToast("登陆过期，请重新登录！");
        idle();
        assertEquals("", session());
        assertTrue(p.isFinishing());
        assertTrue(s.isFinishing());
        assertFalse(m.isFinishing());
        assertTrue(shown(m, R.id.fragment_main));
        // Login is started from the password screen, the one whose request was refused.
        next(p, LoginActivity.class);
    }

    /**
     * The server checks the old password, so 654321 is refused. The new password is written to the
     * member and works for a later login.
     */
    @Test
    public void changePasswordAtTheServerThenLogInWithIt() throws Exception {
        login();
        MySettingActivity s = settings(main());
        click(s, R.id.mysetting_password_ll);
        ModifyPasswordActivity p = next(s, ModifyPasswordActivity.class);
        password(p, "654321", "abc789", "abc789");
        waitForToast("原密码错误");
        password(p, "123456", "abc789", "abc789");
        waitForToast("保存成功");
        assertEquals("abc789", member().get("passwd").getAsString());
        // Only the password is typed; the name field must already hold xinego from the earlier
        // login.
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.edt_password, "abc789");
        click(l, R.id.btn_login);
        waitForToast("登陆成功");
    }

    /**
     * Runs without login, since every case is refused on the device: empty fields, a 5-character
     * old password, a hyphen and a mismatch.
     */
    @Test
    public void changePasswordChecksFormatAndMismatch() {
        ModifyPasswordActivity p = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        String[][] cases = {
                {"", "abc789", "abc789", "旧密码不能为空"},
                {"123456", "", "abc789", "新密码不能为空"},
                {"123456", "abc789", "", "新密码验证不能为空"},
                {"12345", "abc789", "abc789", "密码只能由6到16位数字、英文字母组成"},
                {"123456", "abc789", "abc-789", "密码只能由6到16位数字、英文字母组成"},
                {"123456", "abc789", "abc788", "两次密码不一致"}};
        for (String[] v : cases) {
            password(p, v[0], v[1], v[2]);
            assertEquals(v[3], toast());
        }
        // A 17-character password (abc plus 14 digits) is refused without a toast, so the toast
        // count is unchanged. The message goes on the new-password field as its error, and the
        // server still has 123456.
        int toasts = ShadowToast.shownToastCount();
        password(p, "123456", "abc78901234567890", "abc78901234567890");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("密码只能由6到16位数字、英文字母组成", ((EditText) p.findViewById(R.id.modifyPassword_new_et)).getError().toString());
        assertEquals("123456", member().get("passwd").getAsString());
    }

    /**
     * Settings shows the stored profile. One edit screen changes name, sex, mobile and email. Its
     * result is handed back by hand with receiveResult, after which settings and the server hold
     * the new values.
     */
    @Test
    public void myInfoShowsTheMemberAndSavesEdits() throws Exception {
        login();
        MySettingActivity s = settings(main());
        assertEquals("xinego", text(s, R.id.mysetting_uname_tv));
        assertEquals("张三", text(s, R.id.mysetting_name_tv));
        assertEquals("男", text(s, R.id.mysetting_sex_tv));
        assertEquals("13800138000", text(s, R.id.mysetting_mobile_tv));
        assertEquals("xinego@example.com", text(s, R.id.mysetting_email_tv));
        click(s, R.id.mysetting_sex_ll);
        // The intent is kept so the result can be matched to it when it is passed back.
        Intent it = shadowOf(s).getNextStartedActivity();
        EditMyInfoActivity e = open(it, EditMyInfoActivity.class);
        type(e, R.id.editmyinfo_name_tv, "李四");
        click(e, R.id.editmyinfo_sexgirl_tv);
        type(e, R.id.editmyinfo_mobile_tv, "13912345678");
        type(e, R.id.editmyinfo_email_tv, "li@example.com");
        click(e, R.id.editmyinfo_save_tv);
        waitForToast("保存成功");
        assertTrue(e.isFinishing());
        shadowOf(s).receiveResult(it, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("李四", text(s, R.id.mysetting_name_tv));
        assertEquals("女", text(s, R.id.mysetting_sex_tv));
        assertEquals("13912345678", text(s, R.id.mysetting_mobile_tv));
        assertEquals("li@example.com", text(s, R.id.mysetting_email_tv));
        JsonObject u = member();
        assertEquals("李四 女 13912345678 li@example.com", u.get("name").getAsString() + " " + u.get("sex").getAsString()
                + " " + u.get("mobile").getAsString() + " " + u.get("email").getAsString());
    }

    /**
     * Saving with no edits is refused, and so is a 10-digit mobile. With the mobile cleared, the
     * email check is the one that fires. The screen stays open and the server email is unchanged.
     */
    @Test
    public void myInfoRefusesBadMobileBadEmailAndNoChange() throws Exception {
        login();
        MySettingActivity s = settings(main());
        click(s, R.id.mysetting_name_ll);
        EditMyInfoActivity e = next(s, EditMyInfoActivity.class);
        click(e, R.id.editmyinfo_save_tv);
        assertEquals("您未做任何修改", toast());
        type(e, R.id.editmyinfo_mobile_tv, "1381234567");
        click(e, R.id.editmyinfo_save_tv);
        assertEquals("对不起，请输入正确的手机号", toast());
        type(e, R.id.editmyinfo_mobile_tv, "");
        type(e, R.id.editmyinfo_email_tv, "li@");
        click(e, R.id.editmyinfo_save_tv);
        assertEquals("对不起，您的邮箱格式不正确", toast());
        assertFalse(e.isFinishing());
        assertEquals("xinego@example.com", member().get("email").getAsString());
    }

    /**
     * Media is registered at the media-store authority so the camera start records its file path.
     * The camera answer opens the cropper on that file, and a gallery pick opens it on the picked
     * uri. The crop output is uploaded byte for byte and then shown in settings and the personal
     * tab.
     */
    @Test
    public void avatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        login();
        final MainActivity m = main();
        click(m, R.id.main_linear4);
        waitFor(() -> "xinego".equals(text(m, R.id.personal_username_tv)));
        click(m, R.id.personal_avatar_iv);
        Intent toSettings = shadowOf(m).getNextStartedActivity();
        final MySettingActivity s = open(toSettings, MySettingActivity.class);
        pick(s, R.id.camera_avapop, null);
        // The camera answer carries no data; the cropper opens on the path the provider recorded.
        assertEquals(Uri.fromFile(new File(Media.scanned)), shadowOf(s).getNextStartedActivity().getData());
        Uri picked = Uri.fromFile(new File(s.getCacheDir(), "picked.png"));
        image(new File(picked.getPath()), Color.BLUE);
        pick(s, R.id.gallery_avapop, picked);
        Intent crop = shadowOf(s).getNextStartedActivity();
        assertEquals(picked, crop.getData());
        // The test writes the crop result itself into the file the cropper was told to fill, so it
        // knows which bytes to expect on the server.
        final File cut = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        image(cut, Color.GREEN);
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadowOf(s).getResultCode() == Activity.RESULT_OK);
        // The xinego.host system property joined with the stored user_head path gives the uploaded
        // avatar's address.
        try (InputStream in = new URL(System.getProperty("xinego.host") + member().get("user_head").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(cut.toPath()), readAll(in));
        }
        // Green proves the cropped image is shown, not the red camera photo or the blue gallery
        // pick.
        waitFor(() -> green(s.findViewById(R.id.mysetting_avatar_iv)));
        // The settings result is forwarded to main by hand so the personal tab picks up the new
        // avatar.
        shadowOf(m).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        waitFor(() -> green(m.findViewById(R.id.personal_avatar_iv)));
    }

    /** The avatar popup outlives a rotation, and a camera photo reaches the cropper though the app died while the camera was open. */
    @Test
    public void avatarPopupAndCameraSurviveRecreation() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        login();
        Intent it = settings(main()).getIntent();
        org.robolectric.android.controller.ActivityController<MySettingActivity> c = Robolectric.buildActivity(MySettingActivity.class, it).setup();
        click(c.get(), R.id.mysetting_avatar_iv);
        c.recreate();
        c.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.camera_avapop).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(c.get()).getNextStartedActivity().getAction());
        idle();
        Bundle state = new Bundle();
        c.pause().stop().saveInstanceState(state).destroy();
        MySettingActivity s = Robolectric.buildActivity(MySettingActivity.class, it).setup(state).get();
        image(new File(Media.scanned), Color.RED);
        s.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(new File(Media.scanned)), shadowOf(s).getNextStartedActivity().getData());
    }

    /** Taps a source in the avatar popup and answers it: the camera writes its photo, the gallery gives the picked uri. */
    private static void pick(MySettingActivity s, int source, Uri picked) throws Exception {
        // With picked null the camera is answered: a red image is written at the recorded path,
        // and the result carries no data. Otherwise the result carries the picked uri. The popup
        // is found as the activity's first fragment.
        click(s, R.id.mysetting_avatar_iv);
        s.getSupportFragmentManager().getFragments().get(0).getView().findViewById(source).performClick();
        Intent it = shadowOf(s).getNextStartedActivity();
        if (picked == null) {
            image(new File(Media.scanned), Color.RED);
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        shadowOf(s).receiveResult(it, Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
    }

    private static boolean green(android.view.View v) {
        // Any drawable other than a BitmapDrawable counts as not green. Images from image() are
        // one flat colour, so pixel (1,1) is enough.
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) v).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(1, 1) == Color.GREEN;
    }

    /** The device's media store: it scans the camera's output file into a content uri the camera writes through. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared with AfterSalesTest; it keeps the last path passed to call() until the
         * next call.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * PNG is lossless and ignores the quality argument, so the 40 by 40 file decodes to exactly
     * this colour.
     */
    private static void image(File f, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns -1 at end of stream; the caller's try block
     * closes the stream.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
