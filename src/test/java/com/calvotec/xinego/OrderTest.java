/*
 * Checks the shopping flow end to end under Robolectric: the goods picker, the cart tab, checkout
 * with address and shipping choice, the order list tabs, payment, order detail and product
 * comments. Each test logs in, changes records in `ShopServer.db()` when needed, builds the screen
 * directly or follows the intent one screen started, then waits for server-filled views before
 * acting. Several tests end by reading the server's tables again, through `cartLine`, `zt` and
 * `product`, to confirm that a button changed stored data and not just the UI. Recursive text
 * search through `find` locates views that have no fixed id, such as shipping options and timeline
 * entries.
 */
package com.calvotec.xinego;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvotec.xinego.activity.CommitOrderActivity;
import com.calvotec.xinego.activity.CommnetProductsActivity;
import com.calvotec.xinego.activity.GoodsDetailActiivity;
import com.calvotec.xinego.activity.MainActivity;
import com.calvotec.xinego.activity.MyOrderListActivity;
import com.calvotec.xinego.activity.OrderDetailActivity;
import com.calvotec.xinego.activity.ShippingAddressListActivity;
import com.calvotec.xinego.activity.WebActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier lets lists and recycler views lay out every row the tests read through
 * `getChildAt`, which returns only laid-out children.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class OrderTest extends AppTest {

    /**
     * Follows each click with `idle()`, so assertions that come right after see the click's
     * effects.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void waitText(final View root, final int id, final String want) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return want.equals(text(root, id));
            }
        });
    }

    /**
     * Drains the queue of started intents inside `waitFor` until one names `cls`. Intents for
     * other screens, or with no component, are taken off the queue and dropped. The loop condition
     * stops draining once a match is found, so later intents stay queued.
     */
    private static Intent started(final Activity a, final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                    found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Returns null when the cart table has no line for the product, which tests use to check that
     * a line was deleted.
     */
    private static JsonElement cartLine(String productId) {
        for (JsonElement x : ShopServer.db().getAsJsonArray("cart")) {
            if (x.getAsJsonObject().get("product_id").getAsString().equals(productId)) {
                return x;
            }
        }
        return null;
    }

    /**
     * The stock label is filled only after the goods data arrives, so its prefix marks the screen
     * as ready for the picker.
     */
    private static Activity detail(String goodsId) throws Exception {
        Activity a = Robolectric.buildActivity(GoodsDetailActiivity.class,
                new Intent().putExtra("goods_id", goodsId)).setup().get();
        final View root = a.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(root, R.id.goodsdetail_stock_tv).startsWith("库存");
            }
        });
        return a;
    }

    /**
     * Clicks every chip in the spec grid whose label matches, and nothing if none match. Each
     * child is assumed to be a TextView.
     */
    private static void chip(Activity a, String label) {
        ViewGroup grid = (ViewGroup) a.findViewById(R.id.speview_gridlayout);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i)).getText().toString().equals(label)) {
                grid.getChildAt(i).performClick();
            }
        }
    }

    /** Job 1: the picker refuses no chip, the stepper stops at the stock, confirm adds at the server. */
    @Test
    public void addToCart() throws Exception {
        login();
        // A stock of 3 on the first goods record sets where the plus button must stop.
        ShopServer.db().getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("store", 3);
        Activity a = detail("1001");
        click(a, R.id.goodsdetail_joincart_tv);
        assertEquals(View.VISIBLE, a.findViewById(R.id.goodsdetail_speview).getVisibility());
        // Confirming before any spec chip is picked is refused with a toast, and nothing is sent.
        click(a, R.id.specview_confirm_tv);
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        // Three taps of plus against a stock of 3 leave the count at 3 and show the out-of-stock
        // toast.
        for (int i = 0; i < 3; i++) {
            click(a, R.id.specview_add_tv);
        }
        assertEquals("没有更多库存", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(a.getWindow().getDecorView(), R.id.specview_num_tv));
        // Picking the spec chip is what selects product id 1001-12, the line checked at the server
        // below.
        chip(a, "1.5kg");
        click(a, R.id.specview_confirm_tv);
        waitForToast("添加成功");
        assertEquals(3, cartLine("1001-12").getAsJsonObject().get("num").getAsInt());
        assertEquals(View.GONE, a.findViewById(R.id.goodsdetail_speview).getVisibility());
        // After one minus below the stock limit, the plus button becomes clickable again.
        click(a, R.id.specview_substract_tv);
        assertTrue(a.findViewById(R.id.specview_add_tv).isClickable());
    }

    /** Job 2: buy now adds the line and opens the checkout with it. */
    @Test
    public void buyNow() throws Exception {
        login();
        Activity a = detail("1005");
        click(a, R.id.goodsdetail_buy_tv);
        Intent next = started(a, CommitOrderActivity.class);
        // The checkout receives a list of product ids, here only the line that buy-now just added.
        assertEquals("[1005-0]", next.getStringArrayListExtra("product_id").toString());
        assertEquals(1, cartLine("1005-0").getAsJsonObject().get("num").getAsInt());
    }

    /**
     * Opens the cart tab and waits until the adapter count and the laid-out child count both equal
     * `rows`, because `row` reads laid-out children and would return null before layout.
     */
    private static Activity cartTab(final int rows) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_linear3).performClick();
        final View cart = main.findViewById(R.id.fragment_shopping_cart);
        final ListView list = (ListView) cart.findViewById(R.id.shoppingcart_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows && list.getChildCount() == rows;
            }
        });
        return main;
    }

    /**
     * `getChildAt` indexes laid-out children, so `i` matches the data row only while the list is
     * unscrolled and has no header.
     */
    private static View row(View cart, int i) {
        return ((ListView) cart.findViewById(R.id.shoppingcart_listview)).getChildAt(i);
    }

    /**
     * The total is shown in two views, for example "178." and "00", so they are joined for
     * comparison.
     */
    private static String total(View cart) {
        return text(cart, R.id.shoppingcart_price1) + text(cart, R.id.shoppingcart_price2);
    }

    /** Job 3: rows, row and select-all checkboxes, the total, +/- saved at the server with the total at once, delete. */
    @Test
    public void cart() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
        login();
        // Adds a second cart line, 1001-11 at 89.00 with quantity 2. It shows as row 1 after the
        // cart's existing single line.
        ShopServer.db().getAsJsonArray("cart").add(new JsonParser().parse(
                "{id:'7',uid:'1',goods_id:'1001',product_id:'1001-11',style:'750g',num:2}"));
        final View cart = cartTab(2).findViewById(R.id.fragment_shopping_cart);
        View r = row(cart, 1);
        assertEquals("每日坚果礼盒", text(r, R.id.item_shoppingcart_tv1));
        assertEquals("规格：750g", text(r, R.id.item_shoppingcart_tv2));
        // The expected strings use a dot even under a German default locale, so these prices must
        // not follow the default locale's decimal mark.
        assertEquals("89.00", text(r, R.id.item_shoppingcart_tv3) + text(r, R.id.item_shoppingcart_tv4));
        assertEquals("2", text(r, R.id.item_shoppingcart_tv5));
        // Checking only row 1 gives 2 x 89.00 = 178.00.
        r.findViewById(R.id.item_shoppingcart_cb1).performClick();
        idle();
        assertEquals("178.00", total(cart));
        // Select-all adds row 0's 39.90, giving 178.00 + 39.90 = 217.90.
        cart.findViewById(R.id.shoppingcart_checkbox).performClick();
        idle();
        assertEquals("217.90", total(cart));
        // One minus drops the line to 1, so the total becomes 89.00 + 39.90 = 128.90. The test
        // waits on "128." because the change goes through the server before the total is redrawn.
        row(cart, 1).findViewById(R.id.item_shoppingcart_substract_tv).performClick();
        waitText(cart, R.id.shoppingcart_price1, "128.");
        assertEquals(1, cartLine("1001-11").getAsJsonObject().get("num").getAsInt());
        ((ViewGroup) row(cart, 0)).getChildAt(1).performClick();
        idle();
        final ListView list = (ListView) cart.findViewById(R.id.shoppingcart_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(null, cartLine("1002-0"));
        assertEquals("0", total(cart));
        ((ViewGroup) row(cart, 0)).getChildAt(1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cart.findViewById(R.id.data_view_isnull).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Minus from the stock turns the greyed plus back to c999. */
    @Test
    public void cartMinusAtStockRestoresPlus() throws Exception {
        login();
        // A quantity of 2 on 1003-0 puts the line at its stock limit, which is why the plus starts
        // greyed as 0xffdddddd.
        ShopServer.db().getAsJsonArray("cart").add(new JsonParser().parse(
                "{id:'7',uid:'1',goods_id:'1003',product_id:'1003-0',style:'',num:2}"));
        View r = row(cartTab(2).findViewById(R.id.fragment_shopping_cart), 1);
        TextView plus = (TextView) r.findViewById(R.id.item_shoppingcart_add_tv);
        assertEquals(0xffdddddd, plus.getCurrentTextColor());
        r.findViewById(R.id.item_shoppingcart_substract_tv).performClick();
        // After minus brings the quantity to 1, the plus returns to 0xff999999.
        waitText(r, R.id.item_shoppingcart_tv5, "1");
        assertEquals(0xff999999, plus.getCurrentTextColor());
    }

    /**
     * Depth-first search that returns the first TextView, the root included, whose text equals
     * `text` exactly, or null when none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * The checkout is treated as loaded once a shipping option labelled EMS appears anywhere in
     * its window.
     */
    private static Activity checkout(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(CommitOrderActivity.class, intent).setup().get();
        final View root = a.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, "EMS") != null;
            }
        });
        return a;
    }

    private static String price(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.commit_order_price1) + text(a.getWindow().getDecorView(), R.id.commit_order_price2);
    }

    /** Job 4: from the cart's button, the default address, an address picked instead, shipping added to the total, commit. */
    @Test
    public void checkoutAndCommit() throws Exception {
        // With one default cart line at 39.90, choosing EMS raises the price to 59.90, a shipping
        // charge of 20.00.
        Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
        login();
        Activity main = cartTab(1);
        main.findViewById(R.id.shoppingcart_checkbox).performClick();
        main.findViewById(R.id.shoppingcart_btn).performClick();
        Activity a = checkout(started(main, CommitOrderActivity.class));
        View root = a.getWindow().getDecorView();
        assertEquals("天河路100号", text(root, R.id.commit_order_address_address));
        assertEquals("39.90", price(a));
        assertTrue(find(root, "手剥山核桃") != null);
        find(root, "EMS").performClick();
        idle();
        assertEquals("59.90", price(a));
        // Tapping the address block opens the address list in select mode, flagged by `isSelecte`
        // = 1.
        click(a, R.id.commit_order_address);
        Intent pick = started(a, ShippingAddressListActivity.class);
        assertEquals(1, pick.getIntExtra("isSelecte", 0));
        Activity list = Robolectric.buildActivity(ShippingAddressListActivity.class, pick).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.shippingaddress_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter().getCount() == 4;
            }
        });
        // The item click takes adapter position 2. Picking an address finishes the list with a
        // result.
        lv.performItemClick(null, 2, 2);
        assertTrue(list.isFinishing());
        // Each activity here is built on its own, so the picker's result code and intent are
        // handed to the checkout by hand.
        shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitText(root, R.id.commit_order_address_address, "长安街1号");
        click(a, R.id.commit_order_commit);
        waitForToast("订单提交成功");
        Intent in = started(a, MyOrderListActivity.class);
        assertEquals(1, in.getIntExtra("type", 0));
        // After the commit the unpaid tab holds two cards: the existing unpaid order and the new
        // one.
        tab(Robolectric.buildActivity(MyOrderListActivity.class, in).setup().get(), 1, 2);
        JsonArray orders = ShopServer.db().getAsJsonArray("orders");
        // The new order is the last record in the table. Its amount includes the 20.00 shipping,
        // and its cart line is gone.
        JsonObject o = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(1, o.get("zt").getAsInt());
        assertEquals("北京市北京市东城区长安街1号", o.get("ship_addr").getAsString());
        assertEquals("59.90", o.get("final_amount").getAsString());
        assertEquals(null, cartLine("1002-0"));
    }

    /** Commit refuses without shipping, then without an address. */
    @Test
    public void commitRefusals() throws Exception {
        login();
        // Replacing the addresses table with an empty array leaves checkout with no default
        // address, so the empty-address view shows.
        ShopServer.db().add("addresses", new JsonArray());
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("1002-0");
        Activity a = checkout(new Intent().putStringArrayListExtra("product_id", ids));
        assertEquals(View.VISIBLE, a.getWindow().getDecorView().findViewById(R.id.commit_order_address_null).getVisibility());
        // With neither shipping nor address chosen, the shipping check is the one that fires
        // first.
        click(a, R.id.commit_order_commit);
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        CheckBox box = (CheckBox) find(a.getWindow().getDecorView(), "快递");
        box.performClick();
        idle();
        ListView lv = a.findViewById(R.id.commit_order_listview);
        // Rebinds the shipping row at headers + 3 into the view that holds the checked box, as
        // list recycling would, and expects the box to come back unchecked.
        lv.getAdapter().getView(lv.getHeaderViewsCount() + 3, (View) box.getParent(), lv);
        assertFalse(box.isChecked());
        click(a, R.id.commit_order_commit);
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        // The order table still has 5 records, so neither refused commit created an order.
        assertEquals(5, ShopServer.db().getAsJsonArray("orders").size());
    }

    /**
     * Goes through the me tab entry so the test also checks the `type` extra that picks the list's
     * starting tab.
     */
    private static Activity orders(int entry, int type) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_linear4).performClick();
        main.findViewById(entry).performClick();
        Intent in = started(main, MyOrderListActivity.class);
        assertEquals(type, in.getIntExtra("type", -1));
        return Robolectric.buildActivity(MyOrderListActivity.class, in).setup().get();
    }

    /**
     * Switches the pager page, then waits until that page's recycler reports `cards` items and,
     * when `cards` is above 0, has laid out at least one child, so `getChildAt(0)` is a card.
     */
    private static RecyclerView tab(Activity list, int pos, final int cards) throws Exception {
        ViewPager vp = (ViewPager) list.findViewById(R.id.myorderlist_viewpager);
        vp.setCurrentItem(pos);
        idle();
        final RecyclerView rv = (RecyclerView) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(pos).getView()
                .findViewById(R.id.myorderlist_recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // When `cards` is 0 the child check is skipped, which lets a caller wait for a tab
                // to empty.
                return rv.getAdapter().getItemCount() == cards && (cards == 0 || rv.getChildCount() > 0);
            }
        });
        return rv;
    }

    /**
     * Returns -1 when no order has the id, which no assertion here expects.
     */
    private static int zt(String orderId) {
        for (JsonElement x : ShopServer.db().getAsJsonArray("orders")) {
            if (x.getAsJsonObject().get("order_id").getAsString().equals(orderId)) {
                return x.getAsJsonObject().get("zt").getAsInt();
            }
        }
        return -1;
    }

    /** Job 5: each tab lists its state; cancel an unpaid order, confirm a shipped one, a card opens its detail. */
    @Test
    public void orderList() throws Exception {
        login();
        Activity list = orders(R.id.personal_payment_rl, 1);
        View card = tab(list, 1, 1).getChildAt(0);
        assertEquals("等待买家付款", text(card, R.id.myorder_item_status_tv));
        assertEquals("共1件商品", text(card, R.id.myorder_item_num_tv));
        assertEquals("合计：￥99.00(含运费10.00)", text(card, R.id.myorder_item_price_tv));
        // Row t holds the product name and status text for tab t. Row 1 is null because the unpaid
        // tab was checked just above.
        String[][] tabs = {{"天然乳胶枕", "订单已完成"}, null, {"挂耳咖啡20片", "已付款"}, {"蓝牙耳机", "等待买家收货"}, {"不锈钢电水壶", "等待买家评价"}};
        // The step jumps from 0 to 2 and then goes up by one, so t takes the values 0, 2, 3 and 4.
        for (int t = 0; t < 5; t += t == 0 ? 2 : 1) {
            card = tab(list, t, 1).getChildAt(0);
            assertTrue(find(card, tabs[t][0]) != null);
            assertEquals(tabs[t][1], text(card, R.id.myorder_item_status_tv));
        }
        // Confirming receipt on the shipped tab moves the order to state 4 and empties that tab.
        tab(list, 3, 1).getChildAt(0).findViewById(R.id.myorder_item_confirmget_tv).performClick();
        waitForToast("确认成功");
        assertEquals(4, zt("20240003"));
        tab(list, 3, 0);
        // Cancelling asks first in an alert dialog. Only its positive button sets state 0 and
        // empties the unpaid tab.
        tab(list, 1, 1).getChildAt(0).findViewById(R.id.myorder_item_cancel_tv).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("订单取消成功");
        assertEquals(0, zt("20240001"));
        tab(list, 1, 0);
        tab(list, 2, 1).getChildAt(0).performClick();
        assertEquals("20240002", started(list, OrderDetailActivity.class).getStringExtra("order_id"));
    }

    /** A tab loads ten orders, and the next page when scrolled to the end. */
    @Test
    public void orderListPages() throws Exception {
        login();
        JsonArray all = ShopServer.db().getAsJsonArray("orders");
        // Adds eleven copies of the second order under new ids, so the paid tab holds 1 + 11 = 12
        // orders, more than one page of ten.
        for (int k = 0; k < 11; k++) {
            JsonObject o = new JsonParser().parse(all.get(1).toString()).getAsJsonObject();
            o.addProperty("order_id", "3000" + k);
            all.add(o);
        }
        Activity list = orders(R.id.personal_dilivery_rl, 2);
        RecyclerView rv = tab(list, 2, 10);
        long t = SystemClock.uptimeMillis();
        // A drag from y = 1500 up to 0 in 50-pixel steps, 1000 ms apart, scrolls the recycler to
        // its end, which requests the next page. Twelve items afterwards means the last two
        // arrived.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1500, 0));
        for (int y = 1450; y >= 0; y -= 50) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 0, 0));
        final RecyclerView.Adapter adapter = rv.getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getItemCount() == 12;
            }
        });
    }

    /**
     * Shared by the list, rotation and detail tests. The method list must show two entries, and
     * picking the first opens a web form whose HTML carries the order id.
     */
    private static void pay(Activity from, final ListView methods) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return methods.getChildCount() == 2;
            }
        });
        assertEquals("支付宝", text(methods.getChildAt(0), R.id.adapter_pay_name_tv));
        assertEquals("微信支付", text(methods.getChildAt(1), R.id.adapter_pay_name_tv));
        methods.performItemClick(methods.getChildAt(0), 0, 0);
        Intent web = started(from, WebActivity.class);
        assertTrue(web.getStringExtra("html").contains("name=\"order_id\" value=\"20240001\""));
        Robolectric.buildActivity(WebActivity.class, web).setup();
        // Building the payment page leaves the order in state 1, unpaid.
        assertEquals(1, zt("20240001"));
    }

    /** Job 6: the list's pay button lists the order's payment methods; one opens its form. */
    @Test
    public void payFromList() throws Exception {
        login();
        Activity list = orders(R.id.personal_payment_rl, 1);
        tab(list, 1, 1).getChildAt(0).findViewById(R.id.myorder_item_pay_tv).performClick();
        idle();
        pay(list, (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_pay_listview));
    }

    /** The pay dialog keeps its methods, and the tabs their orders, when the screen is rebuilt (e.g. rotated). */
    @Test
    public void payAfterRotation() throws Exception {
        login();
        ActivityController<MyOrderListActivity> c = Robolectric.buildActivity(MyOrderListActivity.class, new Intent().putExtra("type", 1)).setup();
        tab(c.get(), 1, 1).getChildAt(0).findViewById(R.id.myorder_item_pay_tv).performClick();
        idle();
        // `recreate()` rebuilds the activity as a configuration change would. The latest dialog
        // still lists both methods, and the pager again shows the unpaid card.
        final Activity list = c.recreate().get();
        pay(list, (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_pay_listview));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(list.findViewById(R.id.myorderlist_viewpager), "等待买家付款") != null;
            }
        });
    }

    private static Activity orderDetail(String id) throws Exception {
        Activity a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("order_id", id)).setup().get();
        // The order id text is set only once the detail has loaded, so it serves as the ready
        // signal.
        waitText(a.getWindow().getDecorView(), R.id.orderdetail_orderid_tv, id);
        return a;
    }

    /**
     * True when any of the views is shown, so `assertFalse(shown(...))` asserts that none of them
     * is.
     */
    private static boolean shown(Activity a, int... ids) {
        boolean any = false;
        for (int id : ids) {
            any |= a.findViewById(id).isShown();
        }
        return any;
    }

    /** Job 7: the order's data, products and amounts, its state's buttons, the logistics timeline; confirm receipt. */
    @Test
    public void orderDetail() throws Exception {
        login();
        Activity a = orderDetail("20240003");
        final View root = a.getWindow().getDecorView();
        assertEquals("广东省广州市天河区天河路100号", text(root, R.id.orderdetail_location_tv));
        assertEquals("物流托运 10.00", text(root, R.id.orderdetail_cost_freight_tv));
        // The final amount 109.00 is the product's 99.00 plus the 10.00 freight shown above it.
        assertEquals("￥109.00", text(root, R.id.orderdetail_finalamount_tv));
        assertTrue(find(root, "￥99.00*1") != null);
        assertFalse(shown(a, R.id.myorder_item_cancel_tv, R.id.myorder_item_pay_tv, R.id.myorder_item_judge_tv));
        // The logistics timeline loads after the order data, so the test waits for its first
        // entry.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(root, "顺丰速运已揽收") != null;
            }
        });
        assertTrue(find(root, "快件已到达广州天河营业点，正在派送") != null);
        // Confirming receipt from the detail moves the order to state 4, then swaps the confirm
        // button for the comment button.
        click(a, R.id.myorder_item_confirmget_tv);
        waitForToast("确认成功");
        assertEquals(4, zt("20240003"));
        assertTrue(shown(a, R.id.myorder_item_judge_tv));
        assertFalse(shown(a, R.id.myorder_item_confirmget_tv));
    }

    /** The detail's other states: unpaid (cancel, pay through the popup), paid (no buttons), done without logistics. */
    @Test
    public void orderDetailStates() throws Exception {
        login();
        Activity a = orderDetail("20240002");
        assertFalse(shown(a, R.id.myorder_item_statusbtn_ll, R.id.orderdetail_shippinginfo_ll));
        // Empties the logistics array of the fifth order record before 20240005 is opened, so that
        // detail shows its no-data text.
        ShopServer.db().getAsJsonArray("orders").get(4).getAsJsonObject().add("logistics", new JsonArray());
        final Activity done = orderDetail("20240005");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(done, R.id.orderdetail_nodata_tv);
            }
        });
        assertFalse(shown(done, R.id.myorder_item_statusbtn_ll));
        a = orderDetail("20240001");
        assertFalse(shown(a, R.id.myorder_item_confirmget_tv, R.id.myorder_item_judge_tv, R.id.orderdetail_shippinginfo_ll));
        click(a, R.id.myorder_item_pay_tv);
        // On the detail screen the pay button opens a popup window rather than a dialog, so the
        // method list is read from the popup's content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pay(a, (ListView) popup.getContentView().findViewById(R.id.popup_pay_listview));
        // The popup is closed before the cancel tap so that the next dialog is the cancel
        // confirmation.
        popup.dismiss();
        click(a, R.id.myorder_item_cancel_tv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("订单取消成功");
        assertEquals(0, zt("20240001"));
        assertFalse(shown(a, R.id.myorder_item_statusbtn_ll));
    }

    /**
     * Returns the `i`-th product of the order, or null when no order has that id.
     */
    private static JsonObject product(String orderId, int i) {
        for (JsonElement x : ShopServer.db().getAsJsonArray("orders")) {
            if (x.getAsJsonObject().get("order_id").getAsString().equals(orderId)) {
                return x.getAsJsonObject().getAsJsonArray("products").get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Both products of the order must be laid out as rows before the tests read them by child
     * index.
     */
    private static ListView comments(Intent in) throws Exception {
        Activity a = Robolectric.buildActivity(CommnetProductsActivity.class, in).setup().get();
        final ListView lv = (ListView) a.findViewById(R.id.commentproducts_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getChildCount() == 2;
            }
        });
        return lv;
    }

    /** Job 8: from the "待评价" card; empty text refused; a comment marks the product done. */
    @Test
    public void commentFromList() throws Exception {
        login();
        Activity list = orders(R.id.personal_judge_rl, 4);
        tab(list, 4, 1).getChildAt(0).findViewById(R.id.myorder_item_judge_tv).performClick();
        Intent in = started(list, CommnetProductsActivity.class);
        assertEquals("20240004", in.getStringExtra("order_id"));
        ListView lv = comments(in);
        View row = lv.getChildAt(1);
        assertEquals("不锈钢电水壶", text(row, R.id.commentproducts_name_tv));
        row.findViewById(R.id.commentproducts_submit_tv).performClick();
        // Empty comment text is refused with a toast, and nothing is sent to the server.
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) row.findViewById(R.id.commentproducts_content_et)).setText("烧水很快");
        row.findViewById(R.id.commentproducts_submit_tv).performClick();
        waitForToast("商品评价成功");
        // Only the commented product gets `is_pingjia` = 1. The other product of the same order
        // stays 0.
        assertEquals(1, product("20240004", 1).get("is_pingjia").getAsInt());
        assertEquals(0, product("20240004", 0).get("is_pingjia").getAsInt());
        // Rebinding the row shows that a product already commented on gets the finished label and
        // loses its input box.
        row = lv.getAdapter().getView(1, row, lv);
        assertTrue(row.findViewById(R.id.commentproducts_finished_tv).isShown());
        assertFalse(row.findViewById(R.id.commentproducts_content_et).isShown());
    }

    /** Job 8 from an order detail in state 4: the screen gets the order's id and sends it. */
    @Test
    public void commentFromDetail() throws Exception {
        login();
        Activity a = orderDetail("20240004");
        click(a, R.id.myorder_item_judge_tv);
        Intent in = started(a, CommnetProductsActivity.class);
        // The detail passes the order id to the comment screen, which sends it with the comment,
        // so product 0 of that order is marked as commented.
        assertEquals("20240004", in.getStringExtra("order_id"));
        View row = comments(in).getChildAt(0);
        ((EditText) row.findViewById(R.id.commentproducts_content_et)).setText("很香");
        row.findViewById(R.id.commentproducts_submit_tv).performClick();
        waitForToast("商品评价成功");
        assertEquals(1, product("20240004", 0).get("is_pingjia").getAsInt());
    }
}
