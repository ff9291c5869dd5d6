/*
 * Drives the personal-centre screens under Robolectric by clicking views and following the intents
 * they start. `click` reads the next started intent, `start` checks that intent's target class and
 * builds that activity, and `open` chains the two, so each test walks from screen to screen
 * beginning at `me()`. Tests first change records in `ShopServer.db()`, then load the screens and
 * compare shown text, visibility, toasts and intent extras with values that follow from those
 * records. The list helpers shift positions past header rows, so an index always means a data row.
 */
package com.calvotec.xinego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calvotec.xinego.activity.*;
import com.calvotec.xinego.bean.PersonalData;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre and the screens it opens: messages, points, settings, QQ. */
public class MemberTest extends AppTest {

    /**
     * Returns the intent that the activity's shadow recorded for this click. Robolectric gives
     * null when the click started nothing, so callers that read the result fail right there.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Checking the component before building makes a click that opened the wrong screen fail at
     * this assertion. `setup()` then takes the activity through create, start, resume and visible,
     * so its first load has been asked for when this returns.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static <T extends Activity> T open(Activity a, int id, Class<T> c) {
        return start(c, click(a, id));
    }

    /**
     * Hands `waitFor` a check of the view's current text against `t`, for screens that fill in
     * only after a server reply.
     */
    static void waitText(final Activity a, final int id, final String t) throws Exception {
        waitFor(() -> t.equals(text(a, id)));
    }

    /** Rows of a list without its header and footer rows. */
    static int rows(ListView l) {
        // For example, an adapter count of 12 with one header and one footer gives 10 data rows. A
        // list whose adapter is not set yet counts as 0, so `waitRows` can poll before any data
        // has arrived.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    static void waitRows(final ListView l, final int n) throws Exception {
        waitFor(() -> rows(l) == n);
    }

    /** The view the list shows for item i (not counting its header). */
    static View row(ListView l, int i) {
        // Passing a null convert view inflates a fresh row, so the result does not depend on which
        // rows the list has laid out on screen.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    static Intent tap(Activity a, ListView l, int i) {
        // `performItemClick` expects the adapter position, which counts headers, so `i` is shifted
        // the same way as in `row`.
        l.performItemClick(null, i + l.getHeaderViewsCount(), i);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Tests change fields on this element before a screen loads, so the app's next request reads
     * the changed record.
     */
    static JsonElement db(String table, int i) {
        return ShopServer.db().getAsJsonArray(table).get(i);
    }

    /** Logs in, starts the app's main screen and opens the me tab once its data is shown. */
    static MainActivity me() throws Exception {
        // The me tab fills from the server, so waiting for the user name makes sure the points and
        // badges are bound before callers read them.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_linear4).performClick();
        waitText(main, R.id.personal_username_tv, "xinego");
        return main;
    }

    /** Me tab: name, points and badges (a zero badge hidden) from the server; each entry opens its screen. */
    @Test
    public void personalCentre() throws Exception {
        // Setting `zt` to 2 on the first order changes the order-state counts that the badges
        // below are expected to show.
        db("orders", 0).getAsJsonObject().addProperty("zt", 2);
        MainActivity main = me();
        assertEquals("260", text(main, R.id.personal_points_tv));
        // A badge whose count is zero is hidden instead of showing "0".
        assertEquals(View.GONE, main.findViewById(R.id.personal_paymentnum_tv).getVisibility());
        assertEquals("2", text(main, R.id.personal_diliverynum_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.personal_diliverynum_tv).getVisibility());
        assertEquals("1", text(main, R.id.personal_judgenum_tv));
        // Pairs each clickable entry's view id with the activity class its intent must name. Some
        // screens are reached from more than one entry.
        Object[][] entries = {{R.id.personal_avatar_iv, MySettingActivity.class}, {R.id.personal_mysetting_tv, MySettingActivity.class},
                {R.id.personal_point_ll, PointsListActivity.class}, {R.id.personal_allorders_tv, MyOrderListActivity.class},
                {R.id.personal_payment_rl, MyOrderListActivity.class}, {R.id.personal_store_tv, FavoritesActivity.class},
                {R.id.personal_foot_tv, MyFootActivity.class}, {R.id.personal_setting_iv, SystemSettingActivity.class},
                {R.id.personal_service_tv, CustomerServiceNoticeActivity.class}, {R.id.personal_notice_iv, NewsActivity.class}};
        for (Object[] e : entries) {
            assertEquals(((Class<?>) e[1]).getName(), click(main, (Integer) e[0]).getComponent().getClassName());
        }
        // The judge entry opens the order list and picks its tab through the `type` extra.
        assertEquals(4, click(main, R.id.personal_judge_rl).getIntExtra("type", -1));
        // The avatar also passes the loaded `PersonalData` as a serializable extra, which carries
        // the user name the me tab showed.
        assertEquals("xinego", ((PersonalData) click(main, R.id.personal_avatar_iv).getSerializableExtra("personaldata")).getUname());
    }

    /** QQ consult: the mqqwpa view intent, or a toast when no app handles it. */
    @Test
    public void qqConsult() throws Exception {
        MainActivity main = me();
        Intent i = click(main, R.id.personal_ask_tv);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The view intent carries the chat link as its data URI, not as an extra.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1", i.getDataString());
        // With `checkActivities(true)`, Robolectric resolves each started intent and throws
        // `ActivityNotFoundException` when nothing handles it. The second click therefore goes
        // down the app's no-handler path, which shows the toast.
        shadowOf(main.getApplication()).checkActivities(true);
        main.findViewById(R.id.personal_ask_tv).performClick();
        assertEquals("未找到QQ聊天，请安装QQ软件", ShadowToast.getTextOfLatestToast());
    }

    /** Messages: kinds, a kind's messages, and each message's web/goods/order target. */
    @Test
    public void messages() throws Exception {
        // Gives the first message an order id before the lists load, so the recycled-row check
        // below binds a message that has one.
        db("messages", 0).getAsJsonObject().addProperty("order_id", "20240001");
        NewsActivity kinds = open(me(), R.id.personal_notice_iv, NewsActivity.class);
        ListView l = kinds.findViewById(R.id.xlistview);
        // Two rows means two message kinds, and tapping each opens `News2Activity` with that
        // kind's title.
        waitRows(l, 2);
        assertEquals("系统消息", text(row(l, 0), R.id.tv1));
        News2Activity sys = start(News2Activity.class, tap(kinds, l, 0));
        assertEquals("系统消息", text(sys, R.id.activity_news_title));
        ListView l1 = sys.findViewById(R.id.xlistview);
        waitRows(l1, 2);
        assertEquals("五一活动", text(row(l1, 0), R.id.tv1));
        View m = row(l1, 1);
        // Binds item 0 into the view first built for item 1, as the list does when it recycles
        // rows, then checks the order id field on that reused view.
        l1.getAdapter().getView(l1.getHeaderViewsCount(), m, l1);
        assertEquals(View.GONE, m.findViewById(R.id.item_news2_orderid_tv).getVisibility());
        Intent web = tap(sys, l1, 0);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The web target's URL is built on the test server's base address that
        // `ShopServer.start()` returns.
        assertEquals(ShopServer.start() + "/web/activity.html", web.getStringExtra("url"));
        Intent goods = tap(sys, l1, 1);
        assertEquals(GoodsDetailActiivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1001", goods.getStringExtra("goods_id"));
        News2Activity ship = start(News2Activity.class, tap(kinds, l, 1));
        assertEquals("物流消息", text(ship, R.id.activity_news_title));
        ListView l2 = ship.findViewById(R.id.xlistview);
        waitRows(l2, 1);
        assertEquals("已通过顺丰速运发货", text(row(l2, 0), R.id.item_news2_shippingname_tv));
        Intent order = tap(ship, l2, 0);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("20240003", order.getStringExtra("order_id"));
    }

    /** Points: a load-more before the first page says there is no more; then pages of ten until load-more is gone. */
    @Test
    public void points() throws Exception {
        // The points screen is only created here, so its list and footer exist but the lifecycle
        // steps that load the first page have not run yet.
        Intent i = click(me(), R.id.personal_point_ll);
        org.robolectric.android.controller.ActivityController<PointsListActivity> c = Robolectric.buildActivity(PointsListActivity.class, i).create();
        ListView l = c.get().findViewById(R.id.xlistview);
        // With no data rows yet, position 1 is the footer after the single header, and its first
        // child is the load-more view. The same view object is clicked again later.
        View more = ((android.view.ViewGroup) l.getAdapter().getView(1, null, l)).getChildAt(0);
        more.performClick();
        assertEquals("亲，没有更多数据了", ShadowToast.getTextOfLatestToast());
        // Finishing the lifecycle now fetches the first page, ten rows.
        c.start().resume().visible();
        waitRows(l, 10);
        assertEquals("活动奖励", text(row(l, 0), R.id.adapter_points_reason_tv));
        assertEquals("+121", text(row(l, 0), R.id.adapter_points_point_tv));
        // The second tap adds one row, 11 in all. With nothing left to load, the load-more view is
        // hidden.
        more.performClick();
        waitRows(l, 11);
        assertEquals("注册赠送", text(row(l, 10), R.id.adapter_points_reason_tv));
        assertEquals(View.GONE, more.getVisibility());
    }

    /** A load-more that fails stops loading, so the next tap loads that page. */
    @Test
    public void pointsAfterAFailedLoadMore() throws Exception {
        ListView l = open(me(), R.id.personal_point_ll, PointsListActivity.class).findViewById(R.id.xlistview);
        waitRows(l, 10);
        // After ten data rows and one header, the footer sits at position 11.
        View more = ((android.view.ViewGroup) l.getAdapter().getView(11, null, l)).getChildAt(0);
        // Taking the points table out of the server database makes the next load fail. Putting the
        // same element back lets the retry succeed.
        JsonElement points = ShopServer.db().remove("points");
        more.performClick();
        waitForToast("网络异常，请检查网络");
        ShopServer.db().add("points", points);
        more.performClick();
        // Eleven rows, not ten or twelve, shows the retry fetched the page that had failed.
        waitRows(l, 11);
    }

    /** Settings: version, cache size and clearing it, About us. */
    @Test
    public void systemSettings() throws Exception {
        MainActivity main = me();
        // Writes a file of 1 << 20 = 1048576 zero bytes into the app's external cache folder,
        // which the settings screen reports as 1.0M.
        java.io.File junk = new java.io.File(com.calvotec.xinego.util.CacheUtil.getExternalFile(main), "junk");
        java.nio.file.Files.write(junk.toPath(), new byte[1 << 20]);
        SystemSettingActivity s = open(main, R.id.personal_setting_iv, SystemSettingActivity.class);
        assertEquals("当前版本：2.0", text(s, R.id.systemsetting_versioncode_tv));
        assertEquals("1.0M", text(s, R.id.systemsetting_cachesize_tv));
        // The clear step both deletes the file and resets the shown size to 0.0M in the same
        // click.
        s.findViewById(R.id.systemsetting_cache_ll).performClick();
        assertEquals("0.0M", text(s, R.id.systemsetting_cachesize_tv));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertTrue(!junk.exists());
        WebActivity about = open(s, R.id.systemsetting_about_tv, WebActivity.class);
        assertEquals("关于我们", text(about, R.id.web_title_tv));
        assertEquals("http://www.shop.example/page-about.html", about.getIntent().getStringExtra("url"));
    }

    /** Clearing the cache when the card's folder cannot be made (a file stands in its way) still clears the rest. */
    @Test
    public void clearCacheWithoutItsFolder() throws Exception {
        // A plain file named card is made first and set as the external storage root, so no folder
        // can be created beneath it.
        java.io.File card = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "card");
        assertTrue(card.createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Granting the write permission lets the clearing code reach the external storage path
        // instead of stopping before it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SystemSettingActivity s = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        s.findViewById(R.id.systemsetting_cache_ll).performClick();
        // The success toast still appears even though the external cache folder could not be used.
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }
}
