/*
 * Robolectric tests of the catalog screens, run against the server data that AppTest resets. Views
 * are found by their shown text through texts and withText, then the nearest clickable ancestor is
 * tapped. Each tap's result is read from the application shadow's queue of started intents; drain
 * empties that queue first, so next returns only what the tap started, or null. Some tests hold
 * the ShopServer class lock so that replies wait while the UI is tapped, scrolled or destroyed.
 * Others edit ShopServer.db() before or between requests to change what the server returns.
 */
package com.calvotec.xinego;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotec.xinego.activity.FavoritesActivity;
import com.calvotec.xinego.activity.GoodsDetailActiivity;
import com.calvotec.xinego.activity.GoodsListActivity;
import com.calvotec.xinego.activity.HotNewActivity;
import com.calvotec.xinego.activity.ImageShowActivity;
import com.calvotec.xinego.activity.LoginActivity;
import com.calvotec.xinego.activity.MainActivity;
import com.calvotec.xinego.activity.MyFootActivity;
import com.calvotec.xinego.activity.NewsActivity;
import com.calvotec.xinego.activity.SystemSettingActivity;
import com.calvotec.xinego.activity.WebActivity;
import com.calvotec.xinego.bean.GoodsDetail;
import com.calvotec.xinego.fragment.GoodsCommentsFragment;
import com.calvotec.xinego.fragment.GoodsWebFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.sprinkles.Query;
import shopserver.ShopServer;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7-15 and 33: home, hot/new, categories, goods list, detail, description, reviews, favorites, share, footprints. */
public class CatalogTest extends AppTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent next() {
        // Pops the oldest started intent from the shadow application's queue, or gives null when
        // the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void drain() {
        // Empties the queue, so a later next() sees only intents started after this point.
        while (next() != null) {
        }
    }

    /** The texts of the shown TextViews, in screen order. */
    private static List<String> texts(View v, List<String> out) {
        // isShown needs the view and all its ancestors to be visible, so text in hidden panels or
        // tabs is skipped; recursion keeps child order.
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> texts(View v) {
        // Idles first, so pending layout and adapter updates are in the view tree before it is
        // walked.
        idle();
        return texts(v, new ArrayList<String>());
    }

    private static View withText(View v, String text) {
        // Matches the whole text exactly and does not check visibility; the first match in
        // depth-first order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void waitText(final View root, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(root).contains(text);
            }
        });
    }

    /** Taps the nearest clickable view around the text; gives the screen that tap started. */
    private static Intent tap(View root, String text) {
        View v = withText(root, text);
        // Climbs from the text view to the first clickable ancestor, since list items and cards
        // often carry the listener on a parent layout.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return clicked(v);
    }

    private static Intent clicked(View v) {
        // Drains before the click, so the returned intent is the one this click started, or null
        // when it started nothing.
        drain();
        v.performClick();
        idle();
        return next();
    }

    private static void enter(EditText et, String s) {
        et.setText(s);
        // Only an Enter key-down is sent; the searches in these tests start their next screen on
        // it.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private static View frag(MainActivity main, int id) {
        // Looks up the fragment in the support manager by its container id and returns its root
        // view.
        return main.getSupportFragmentManager().findFragmentById(id).getView();
    }

    @Test
    public void home() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        View root = frag(main, R.id.fragment_main);
        // Home data arrives asynchronously, so the test waits for a seeded goods name before
        // reading every shown text.
        waitText(root, "纯棉四件套");
        List<String> shown = texts(root);
        for (String s : new String[]{"每日坚果礼盒", "市场价：129.00元", "兴乐价：89.00元", "智能电饭煲4L", "手剥山核桃", "不锈钢电水壶",
                "食品酒水", "舒适好眠", "数码家电"}) {
            assertTrue(s, shown.contains(s));
        }
        ViewPager banner = root.findViewById(R.id.header_main_viewpager);
        View series = root.findViewById(R.id.header_main_series_tv);
        // Two indicator dots, one for each banner in the seed; the first banner opens goods 1001
        // and the second opens WebActivity.
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.header_main_vpcircle_ll)).getChildCount());
        assertEquals("1001", clicked(banner.getChildAt(0)).getStringExtra("goods_id"));
        Intent web = clicked(banner.getChildAt(1));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebView page = open(WebActivity.class, web).findViewById(R.id.web_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/web/activity.html"));
        assertEquals("hot", tap(root, "热销").getStringExtra("type"));
        assertEquals("new", tap(root, "新品").getStringExtra("type"));
        // Pairs of entry text and the cat_id expected in the list screen that entry opens.
        String[][] lists = {{"基础建材", "75"}, {"灯饰照明", "96"}, {"家居用品", "233"}, {"家居家纺", "96"}};
        for (String[] s : lists) {
            Intent list = tap(root, s[0]);
            assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(4, list.getIntExtra("flag", 0));
            assertEquals(s[1], list.getStringExtra("cat_id"));
        }
        assertEquals("1001", tap(root, "每日坚果礼盒").getStringExtra("goods_id"));
        assertEquals("1013", tap(root, "不锈钢电水壶").getStringExtra("goods_id"));
        // enter does not drain, so the queue is emptied here and next() then returns the intent
        // started by the search.
        drain();
        enter((EditText) root.findViewById(R.id.fragment_search_et), "坚果");
        Intent found = next();
        assertEquals(3, found.getIntExtra("flag", 0));
        assertEquals("坚果", found.getStringExtra("keywords"));
        assertEquals(LoginActivity.class.getName(), clicked(root.findViewById(R.id.fragment_notice_iv)).getComponent().getClassName());
        ((RecyclerView) root.findViewById(R.id.fragment_main_recyclerview)).scrollToPosition(6);
        // The scroll above lays out item position 6, since RecyclerView creates views only for
        // positions on screen, so its price can now be found.
        assertTrue(texts(root).contains("￥19.90"));
        assertEquals("1009", tap(root, "厨房刀具五件套").getStringExtra("goods_id"));
        // The series entry switches the main screen to the classification fragment and hides home.
        clicked(series);
        assertTrue(frag(main, R.id.fragment_classification).isShown());
        assertTrue(!root.isShown());
    }

    /** With no banners the home page loads, and its banner timer turns no page. */
    @Test
    public void homeWithoutBanners() throws Exception {
        // Empties the home record's top_ad array before the activity requests it.
        ShopServer.db().getAsJsonObject("home").add("top_ad", new JsonArray());
        waitText(frag(open(MainActivity.class, new Intent()), R.id.fragment_main), "纯棉四件套");
        // The test makes no assertion: it passes if running the looper after 1.5 s of timers
        // throws nothing.
        Thread.sleep(1500);
        idle();
    }

    /** While the home data loads its items open nothing, and the screen may be left before it arrives. */
    @Test
    public void homeWhileLoading() throws Exception {
        final View root;
        synchronized (ShopServer.class) { // the server answers when the block ends
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            root = frag(c.get(), R.id.fragment_main);
            // The tap happens while the reply is held; null means it started no screen.
            assertEquals(null, clicked(root.findViewById(R.id.header_main_hot1_rl)));
            // The activity is destroyed before the reply arrives, so the reply and later callbacks
            // run against a destroyed screen.
            c.pause().stop().destroy();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.progressbar).getVisibility() == View.GONE;
            }
        });
        // The sleep and idle let the second reply reach the destroyed screen; the test passes if
        // nothing throws.
        Thread.sleep(300); // the category list's answer too
        idle();
    }

    @Test
    public void hotAndNew() throws Exception {
        View hot = open(HotNewActivity.class, new Intent().putExtra("type", "hot")).getWindow().getDecorView();
        waitText(hot, "星米智能手机");
        // Prices appear split across two TextViews, integer part with its dot and then the cents,
        // so "1999." and "00" are checked apart.
        assertTrue(texts(hot).containsAll(Arrays.asList("热门商品", "每日坚果礼盒", "1999.", "00", "热卖", "包邮")));
        View fresh = open(HotNewActivity.class, new Intent().putExtra("type", "new")).getWindow().getDecorView();
        waitText(fresh, "蓝牙耳机");
        assertTrue(texts(fresh).containsAll(Arrays.asList("新品推荐", "手剥山核桃", "39.", "90", "新品")));
        assertTrue(!texts(fresh).contains("每日坚果礼盒"));
    }

    @Test
    public void categories() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent());
        clicked(main.findViewById(R.id.main_linear2));
        View root = frag(main, R.id.fragment_classification);
        waitText(root, "休闲零食");
        assertTrue(texts(root).containsAll(Arrays.asList("食品酒水", "家居家纺", "数码家电", "坚果炒货", "茶叶")));
        ListView left = root.findViewById(R.id.listview_left);
        // Clicks the left list item at position 2 (id 1), which loads that top category's
        // subcategories in place of the first category's.
        left.performItemClick(left.getChildAt(2), 2, 1);
        waitText(root, "床上用品");
        assertTrue(!texts(root).contains("休闲零食"));
        Intent second = tap(root, "厨房用具");
        assertEquals(1, second.getIntExtra("flag", 0));
        assertEquals("100", second.getStringExtra("second_id"));
        assertEquals("96", second.getStringExtra("first_cat"));
        Intent third = tap(root, "四件套");
        assertEquals("98", third.getStringExtra("cat_id"));
        assertEquals("96", third.getStringExtra("first_cat"));
        // Switches the right side to the brand panel; btn_fenlei below switches back to the
        // category list.
        clicked(root.findViewById(R.id.btn_pinpai));
        assertTrue(root.findViewById(R.id.category_pinpai).isShown() && !root.findViewById(R.id.listview_right).isShown());
        Intent brand = tap(root, "厨之道");
        assertEquals(2, brand.getIntExtra("flag", 0));
        assertEquals("4", brand.getStringExtra("brand_id"));
        assertEquals("96", brand.getStringExtra("first_cat"));
        clicked(root.findViewById(R.id.btn_fenlei));
        assertTrue(root.findViewById(R.id.listview_right).isShown());
        drain();
        enter((EditText) root.findViewById(R.id.fragment_search_et), "枕");
        assertEquals("枕", next().getStringExtra("keywords"));
    }

    /**
     * Keeps only texts whose first matching view has the id item_goods_list_tv1, so prices and
     * labels drop out; duplicate texts resolve to their first match.
     */
    private static List<String> rows(Activity a) {
        List<String> names = new ArrayList<String>();
        ListView lv = a.findViewById(R.id.goods_list_listview);
        for (String t : texts(lv)) {
            if (withText(lv, t).getId() == R.id.item_goods_list_tv1) {
                names.add(t);
            }
        }
        return names;
    }

    private static void waitRows(final Activity a, final String... names) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares order as well as content, so the sort checks see the order the list
                // shows.
                return rows(a).equals(Arrays.asList(names));
            }
        });
    }

    /**
     * The tall screen makes the ListView create a view for every row and for the load-more footer,
     * since rows() sees only laid-out rows.
     */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void goodsList() throws Exception {
        GoodsListActivity a = open(GoodsListActivity.class, new Intent().putExtra("flag", 3).putExtra("keywords", "手机"));
        waitRows(a, "星米智能手机", "手机保护壳");
        // Each pair is the sort control to tap and the expected order, where 1 puts the case
        // first; three taps on frame2 give case, phone, case.
        int[][] sorts = {{R.id.goods_list_frame2, 1}, {R.id.goods_list_frame2, 0}, {R.id.goods_list_frame2, 1}, {R.id.goods_list_frame3, 0},
                {R.id.goods_list_frame3, 1}, {R.id.goods_list_frame1, 0}};
        for (int[] sort : sorts) {
            clicked(a.findViewById(sort[0]));
            waitRows(a, sort[1] == 1 ? "手机保护壳" : "星米智能手机", sort[1] == 1 ? "星米智能手机" : "手机保护壳");
        }
        enter((EditText) a.findViewById(R.id.activity_search_et), "坚果");
        waitRows(a, "每日坚果礼盒");
        ListView lv = a.findViewById(R.id.goods_list_listview);
        drain();
        // The click uses position 1, and the test expects the id of the search's only result.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals("1001", next().getStringExtra("goods_id"));

        // With no narrowing, this category's list holds five seeded goods; each filter panel below
        // narrows it.
        a = open(GoodsListActivity.class, new Intent().putExtra("flag", 4).putExtra("cat_id", "233"));
        waitRows(a, "星米智能手机", "蓝牙耳机", "智能电饭煲4L", "不锈钢电水壶", "手机保护壳");
        clicked(a.findViewById(R.id.goods_list_btn_1));
        tap(a.findViewById(R.id.goods_list_select_view1), "生活电器");
        waitRows(a, "智能电饭煲4L", "不锈钢电水壶");
        clicked(a.findViewById(R.id.goods_list_btn_1));
        tap(a.findViewById(R.id.goods_list_select_view1), "耳机");
        waitRows(a, "蓝牙耳机");
        clicked(a.findViewById(R.id.goods_list_btn_2));
        tap(a.findViewById(R.id.goods_list_select_view2), "美家");
        waitRows(a, "智能电饭煲4L", "不锈钢电水壶");
        clicked(a.findViewById(R.id.goods_list_btn_3));
        // Picking this price range leaves no goods, so the empty view shows and the list hides.
        clicked(a.findViewById(R.id.tv_goods_list_price2));
        waitFor(shown(a.findViewById(R.id.data_view_isnull)));
        assertTrue(!a.findViewById(R.id.goods_list_listview).isShown());
        clicked(a.findViewById(R.id.goods_list_btn_3));
        ((EditText) a.findViewById(R.id.edt_goods_list_price_min)).setText("050");
        ((EditText) a.findViewById(R.id.edt_goods_list_price_max)).setText("100");
        // "050" is kept with its zero, and the range 50 to 100 leaves only the kettle.
        clicked(a.findViewById(R.id.tv_goods_list_price_confirm));
        waitRows(a, "不锈钢电水壶");
        assertTrue(!a.findViewById(R.id.data_view_isnull).isShown());

        a = open(GoodsListActivity.class, new Intent());
        // With no extras, the first page shows 10 rows; load-more brings 14 and the footer
        // disappears.
        waitFor(count(a, 10));
        tap(a.findViewById(R.id.goods_list_listview), "查看更多");
        waitFor(count(a, 14));
        assertTrue(!texts(a.findViewById(R.id.goods_list_listview)).contains("查看更多"));
    }

    /** A sort tap empties the list at once, so a scroll before the reply meets no stale rows. */
    @Test
    public void sortThenScroll() throws Exception {
        GoodsListActivity a = open(GoodsListActivity.class, new Intent());
        ListView lv = a.findViewById(R.id.goods_list_listview);
        // getCount counts every adapter position, which is 12 once the first page has loaded;
        // rows() counts only shown names.
        waitFor(() -> lv.getCount() == 12);
        synchronized (ShopServer.class) {
            // Inside the lock no reply can arrive, so the scroll runs on whatever the list holds
            // straight after the sort tap.
            a.findViewById(R.id.goods_list_frame2).performClick();
            idle();
            lv.scrollListBy(300);
        }
        // After the lock is released, the list must return to its full count.
        waitFor(() -> lv.getCount() == 12);
    }

    /** Of two quick sort taps only the last reply is shown. */
    @Test
    public void quickSorts() throws Exception {
        GoodsListActivity a = open(GoodsListActivity.class, new Intent().putExtra("flag", 3).putExtra("keywords", "手机"));
        waitRows(a, "星米智能手机", "手机保护壳");
        // Two taps with no idle between them: the first would put the case first and the second
        // puts the phone first again, so only the second reply's order may stay.
        a.findViewById(R.id.goods_list_frame2).performClick();
        a.findViewById(R.id.goods_list_frame2).performClick();
        waitRows(a, "星米智能手机", "手机保护壳");
    }

    /** A load-more that fails stops loading, and the next tap asks for the same page again. */
    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void loadMoreAfterFailure() throws Exception {
        GoodsListActivity a = open(GoodsListActivity.class, new Intent());
        waitFor(count(a, 10));
        // Removing the goods record makes the load-more request fail; the element is kept so it
        // can be restored.
        JsonElement goods = ShopServer.db().remove("goods");
        tap(a.findViewById(R.id.goods_list_listview), "查看更多");
        waitForToast("请检查网络是否连接");
        ShopServer.db().add("goods", goods);
        // After the goods are restored the same tap must reach 14 rows, showing the failed page
        // was asked for again.
        tap(a.findViewById(R.id.goods_list_listview), "查看更多");
        waitFor(count(a, 14));
    }

    private static Callable<Boolean> count(final Activity a, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts shown name rows only, so the activity must be tall enough to lay out
                // every row.
                return rows(a).size() == n;
            }
        };
    }

    private static Callable<Boolean> shown(final View v) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.isShown();
            }
        };
    }

    /**
     * Returns the controller so callers can drive the activity's lifecycle after the goods name
     * appears.
     */
    private static ActivityController<GoodsDetailActiivity> detail(String id, String name) throws Exception {
        ActivityController<GoodsDetailActiivity> c = Robolectric.buildActivity(GoodsDetailActiivity.class,
                new Intent().putExtra("goods_id", id)).setup();
        waitText(c.get().getWindow().getDecorView(), name);
        return c;
    }

    private static Fragment tab(GoodsDetailActiivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Tab fragments are found by class among those added; null when none of that class has
            // been added.
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void goodsDetail() throws Exception {
        ActivityController<GoodsDetailActiivity> c = detail("1001", "每日坚果礼盒");
        final View root = c.get().getWindow().getDecorView();
        assertTrue(texts(root).containsAll(Arrays.asList("￥89.00", "库存：200件", "1520", "9积分", "2")));
        ViewGroup dots = root.findViewById(R.id.goodsdetail_vpcircle_ll);
        ViewGroup chips = root.findViewById(R.id.speview_gridlayout);
        assertEquals(2, dots.getChildCount());
        assertEquals("1.5kg", ((TextView) chips.getChildAt(1)).getText().toString());
        // Stops and resumes the screen so it loads again; the checks after the wait show dots and
        // spec chips stay at two, not doubled.
        c.pause().stop().restart().start().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !root.findViewById(R.id.progressbar).isShown();
            }
        });
        assertEquals(2, dots.getChildCount());
        assertEquals(2, chips.getChildCount());
        // Tapping the second image opens the viewer at position 1 with the full image list.
        Intent show = clicked(((ViewGroup) root.findViewById(R.id.goodsdetail_viewpager)).getChildAt(1));
        assertEquals(1, show.getIntExtra("position", 0));
        assertTrue(show.getStringArrayListExtra("images").get(1).endsWith("1001_2.png"));
        ImageShowActivity images = open(ImageShowActivity.class, show);
        ViewPager pager = images.findViewById(R.id.imageshow_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        PhotoView photo = (PhotoView) pager.getChildAt(1);
        // A tap on the photo finishes the viewer.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertTrue(images.isFinishing());
        // Opening the detail stored the goods in the local Sprinkles table.
        assertEquals("1001", Query.all(GoodsDetail.class).get().asList().get(0).getGoods_id());
    }

    @Test
    public void description() throws Exception {
        final GoodsDetailActiivity a = detail("1004", "西湖龙井250g").get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = (WebView) tab(a, GoodsWebFragment.class).getView();
                // Waits until the description tab has a view and has loaded HTML through
                // loadDataWithBaseURL.
                return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        String html = shadowOf((WebView) tab(a, GoodsWebFragment.class).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>西湖龙井250g</h3>") && html.contains("1004_desc.png"));
    }

    @Test
    public void reviews() throws Exception {
        GoodsDetailActiivity a = detail("1001", "每日坚果礼盒").get();
        ((TabLayout) a.findViewById(R.id.goodsdetail_tablayout)).getTabAt(2).select();
        // The tab selected above is index 2, whose fragment lists reviews for this goods.
        View root = a.getWindow().getDecorView();
        waitText(root, "王五");
        assertTrue(texts(root).containsAll(Arrays.asList("2024.04.08", "第二次买了，孩子爱吃。", "1.5kg", "李四", "2024.04.01", "750g")));
        a = detail("1003", "蔓越莓曲奇").get();
        ((TabLayout) a.findViewById(R.id.goodsdetail_tablayout)).getTabAt(2).select();
        // Goods 1003 has no reviews, so the reviews tab shows its empty view.
        waitFor(shown(tab(a, GoodsCommentsFragment.class).getView().findViewById(R.id.data_view_isnull)));
    }

    private static boolean favorite(String id) {
        // Linear scan of the server's favorites array by goods_id; any uid matches.
        for (JsonElement f : ShopServer.db().getAsJsonArray("favorites")) {
            if (f.getAsJsonObject().get("goods_id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static Callable<Boolean> stored(final TextView store, final String id, final boolean on) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the top compound drawable (index 1) and the resource id it was created
                // from.
                int icon = shadowOf(store.getCompoundDrawables()[1]).getCreatedFromResId();
                // Holds only when server state and icon agree, so a changed icon without a server
                // change still waits.
                return favorite(id) == on && icon == (on ? R.drawable.icon_stored : R.drawable.icon_store);
            }
        };
    }

    private static Callable<Boolean> items(final RecyclerView rv, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter().getItemCount() == n;
            }
        };
    }

    @Test
    public void favorites() throws Exception {
        login();
        MainActivity main = open(MainActivity.class, new Intent());
        clicked(main.findViewById(R.id.main_linear4));
        View me = frag(main, R.id.fragment_personal);
        assertEquals(FavoritesActivity.class.getName(), clicked(me.findViewById(R.id.personal_store_tv)).getComponent().getClassName());
        assertEquals(MyFootActivity.class.getName(), clicked(me.findViewById(R.id.personal_foot_tv)).getComponent().getClassName());
        assertEquals(NewsActivity.class.getName(),
                clicked(frag(main, R.id.fragment_main).findViewById(R.id.fragment_notice_iv)).getComponent().getClassName());
        TextView store = detail("1002", "手剥山核桃").get().findViewById(R.id.goodsdetail_store_tv);
        waitFor(stored(store, "1002", false));
        store.performClick();
        waitFor(stored(store, "1002", true));
        store.performClick();
        waitFor(stored(store, "1002", false));
        // Adds twelve favorites, ids 1002 to 1014 except 1005; the list then holds 10 items on its
        // first page and 14 after scrolling.
        for (int id = 1002; id <= 1014; id++) {
            if (id != 1005) {
                // Gson's JsonParser is lenient here, so unquoted keys and single-quoted values
                // parse.
                ShopServer.db().getAsJsonArray("favorites").add(new JsonParser().parse("{uid:'1',goods_id:'" + id + "'}"));
            }
        }
        FavoritesActivity fav = open(FavoritesActivity.class, new Intent());
        final RecyclerView rv = fav.findViewById(R.id.favorites_recyclerview);
        waitFor(items(rv, 10));
        assertTrue(texts(rv).containsAll(Arrays.asList("手机保护壳", "￥19.90", "不锈钢电水壶")));
        rv.smoothScrollToPosition(9);
        // Advances the looper clock by 5 s so the smooth scroll finishes and reaches the list's
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(items(rv, 14));
        // A refresh returns the list to its first page of 10 items.
        fav.onRefresh();
        waitFor(items(rv, 10));
        rv.scrollToPosition(0);
        idle();
        assertEquals("1014", tap(rv, "手机保护壳").getStringExtra("goods_id"));
        View card = withText(rv, "手机保护壳");
        // Climbs to the first long-clickable ancestor, as tap does for clicks.
        while (!card.isLongClickable()) {
            card = (View) card.getParent();
        }
        card.performLongClick();
        idle();
        // Confirms the removal in the dialog the long press opened.
        tap(fav.getWindow().getDecorView(), "确定");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The goods must be gone from both server and list, and a later item must be shown
                // in its place.
                return !favorite("1014") && !texts(rv).contains("手机保护壳") && texts(rv).contains("智能电饭煲4L");
            }
        });
    }

    /** The detail may be left before the server answers a favourite tap. */
    @Test
    public void favoriteThenLeave() throws Exception {
        login();
        ActivityController<GoodsDetailActiivity> c = detail("1002", "手剥山核桃");
        synchronized (ShopServer.class) { // the server answers when the block ends
            // The favorite tap and the destroy happen while the reply is held.
            c.get().findViewById(R.id.goodsdetail_store_tv).performClick();
            c.pause().stop().destroy();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorite("1002");
            }
        });
        // Lets the late reply's callbacks run against the destroyed screen; the test passes if
        // nothing throws.
        Thread.sleep(300);
        idle();
    }

    private static Intent share(int item) {
        drain();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        // The started intent wraps the send intent in EXTRA_INTENT, and the send intent is
        // returned.
        return next().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void share() throws Exception {
        detail("1001", "每日坚果礼盒").get().findViewById(R.id.goodsdetail_share_tv).performClick();
        Intent send = share(1);
        assertEquals("优选商城", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the goods name, its product link, then a further line that starts
        // with http.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("每日坚果礼盒\nhttp://www.mall.example/product-1001.html\nhttp"));
        waitForToast("分享成功了");
        SystemSettingActivity set = open(SystemSettingActivity.class, new Intent());
        // Each long press opens a popup, and its content view is clicked; after the first, the
        // share sends an image instead of text.
        set.findViewById(R.id.systemsetting_recommend_iv).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // Clears toasts, so the wait below needs a new success toast, not the one already shown.
        ShadowToast.reset();
        send = share(1);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("android.resource://"));
        waitForToast("分享成功了");
        set.findViewById(R.id.systemsetting_recommend_iv).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // The negative button of the latest dialog leads to the cancel toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("分享取消了");
    }

    @Test
    public void footprints() throws Exception {
        // Opening a detail records a footprint; opening 1001 again below does not add a second
        // entry, so the count is two.
        detail("1001", "每日坚果礼盒");
        View foot = open(MyFootActivity.class, new Intent()).getWindow().getDecorView();
        assertTrue(texts(foot).containsAll(Arrays.asList("我的足迹", "每日坚果礼盒")));
        detail("1002", "手剥山核桃");
        detail("1001", "每日坚果礼盒");
        MyFootActivity again = open(MyFootActivity.class, new Intent());
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.favorites_recyclerview)).getAdapter().getItemCount());
        assertTrue(texts(again.getWindow().getDecorView()).containsAll(Arrays.asList("每日坚果礼盒", "￥89.00", "手剥山核桃", "￥39.90")));
        assertEquals("1002", tap(again.getWindow().getDecorView(), "手剥山核桃").getStringExtra("goods_id"));
    }

    @Test
    public void refusals() throws Exception {
        TextView store = detail("1002", "手剥山核桃").get().findViewById(R.id.goodsdetail_store_tv);
        // Drains, so next() after the tap returns the login screen the refusal opened.
        drain();
        store.performClick();
        waitForToast("请先登录！");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // Called once without waiting: the goods is still not a favorite and the icon is
        // unchanged.
        assertTrue(stored(store, "1002", false).call());
        ShadowToast.reset();
        open(FavoritesActivity.class, new Intent());
        waitForToast("请先登录！");
        // An id with no goods on the server gives the not-found toast.
        Robolectric.buildActivity(GoodsDetailActiivity.class, new Intent().putExtra("goods_id", "9999")).setup();
        waitForToast("商品不存在");
        GoodsListActivity a = open(GoodsListActivity.class, new Intent());
        EditText min = a.findViewById(R.id.edt_goods_list_price_min);
        // Leading zeros are dropped and input is capped at six digits: "1234567" and "0123456"
        // both become "123456".
        min.setText("0089");
        assertEquals("89", min.getText().toString());
        min.setText("1234567");
        assertEquals("123456", min.getText().toString());
        min.setText("0123456");
        assertEquals("123456", min.getText().toString());
    }
}
