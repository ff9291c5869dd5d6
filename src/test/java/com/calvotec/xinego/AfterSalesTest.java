/*
 * Exercises after-sales requests against ShopServer's stored returns. A test reaches the request
 * list through the notice screen, picks an order and products, and meets the form's refusals. It
 * attaches a photo from the gallery or camera, including across recreation, then views a request's
 * progress and reply. The camera cases reuse AccountTest.Media, so the photo lives at the path
 * Media last recorded. lastReturn reads the newest stored request after each send.
 */
package com.calvotec.xinego;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calvotec.xinego.activity.*;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import shopserver.ShopServer;

import static com.calvotec.xinego.MemberTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After-sales: notice, requests made and their progress, orders to apply for, the request form. */
public class AfterSalesTest extends AppTest {

    /**
     * Going on from the notice finishes it, so only the request list stays open.
     */
    static CustomerServiceActivity requests(MainActivity main) throws Exception {
        CustomerServiceNoticeActivity n = open(main, R.id.personal_service_tv, CustomerServiceNoticeActivity.class);
        CustomerServiceActivity cs = open(n, R.id.btn_next, CustomerServiceActivity.class);
        assertTrue(n.isFinishing());
        return cs;
    }

    /**
     * The button's label is checked before the click, so a row in the wrong status fails on the
     * label. Then the started screen is built.
     */
    static <T extends Activity> T button(Activity a, ListView l, int i, String label, Class<T> c) {
        View b = row(l, i).findViewById(R.id.item_btn);
        assertEquals(label, ((android.widget.TextView) b).getText().toString());
        b.performClick();
        return start(c, shadowOf(a).getNextStartedActivity());
    }

    /**
     * Expects 3 orders; order is a row index and id the number that row must show. Returns only
     * once the form lists at least one product.
     */
    static CustomerServiceOrderDetailActivity form(CustomerServiceActivity cs, int order, String id) throws Exception {
        CustomerServiceOrderListActivity ol = open(cs, R.id.customer_service_apply_tv, CustomerServiceOrderListActivity.class);
        ListView l = ol.findViewById(R.id.customer_service_listview);
        waitRows(l, 3);
        assertEquals("订单号：" + id, text(row(l, order), R.id.item_order_id));
        CustomerServiceOrderDetailActivity f = button(ol, l, order, "申请售后", CustomerServiceOrderDetailActivity.class);
        ListView pl = f.findViewById(R.id.customerserviceod_listview);
        waitFor(() -> rows(pl) > 0);
        return f;
    }

    static void fill(Activity f, String title, String content) {
        ((EditText) f.findViewById(R.id.customerserviceod_title_et)).setText(title);
        ((EditText) f.findViewById(R.id.customerserviceod_content_et)).setText(content);
    }

    /**
     * For device-side refusals only: the toast is read at once.
     */
    static void submit(Activity f, String toast) {
        f.findViewById(R.id.customerserviceod_submit_tv).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The newest request is the array's last entry; this throws if none are stored.
     */
    static JsonObject lastReturn() {
        com.google.gson.JsonArray r = ShopServer.db().getAsJsonArray("returns");
        return r.get(r.size() - 1).getAsJsonObject();
    }

    /** A request with a ticked product and a photo is sent and then listed as under review. */
    @Test
    public void applyWithPhoto() throws Exception {
        MainActivity main = me();
        CustomerServiceActivity cs = requests(main);
        CustomerServiceOrderDetailActivity f = form(cs, 0, "20240004");
        ListView pl = f.findViewById(R.id.customerserviceod_listview);
        assertEquals("手剥山核桃", text(row(pl, 0), R.id.customerserviceod_name_tv));
        CheckBox box = row(pl, 1).findViewById(R.id.customerserviceod_checkbox);
        box.performClick();
        pl.getAdapter().getView(0, (View) box.getParent(), pl);
        assertFalse(box.isChecked());
        fill(f, "水壶漏水", "电水壶底部漏水，无法正常使用。");
        f.findViewById(R.id.customerserviceod_add_iv).performClick();
        shadowOf(f.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gallery_avapop).performClick();
        Intent pick = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = new File(f.getCacheDir(), "photo.png");
        // The gallery file holds only a few header bytes; the test checks the upload path, not the
        // image.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        f.findViewById(R.id.customerserviceod_submit_tv).performClick();
        waitForToast("提交成功");
        JsonObject r = lastReturn();
        assertEquals("20240004", r.get("order_id").getAsString());
        assertEquals("水壶漏水", r.get("title").getAsString());
        assertEquals(1, r.getAsJsonArray("products").size());
        assertEquals("1013-0", r.getAsJsonArray("products").get(0).getAsJsonObject().get("product_id").getAsString());
        String img = r.get("img").getAsString();
        ListView l = requests(main).findViewById(R.id.customer_service_listview);
        waitRows(l, 2);
        assertEquals("订单号：20240004", text(row(l, 0), R.id.item_order_id));
        assertEquals("审核中", text(row(l, 0), R.id.item_order_status));
        assertTrue(img.startsWith("/images/upload/"));
    }

    /** The form refuses empty or short content, no title and no product; without a photo it is sent without one. */
    @Test
    public void formChecks() throws Exception {
        CustomerServiceOrderDetailActivity f = form(requests(me()), 2, "20240002");
        submit(f, "请输入详细问题");
        fill(f, "", "咖啡已过期很久了，要求退货");
        submit(f, "请输入售后标题");
        fill(f, "过期", "咖啡已过期");
        submit(f, "问题详情不能少于10个字");
        fill(f, "过期", "咖啡已过期很久了要退");
        submit(f, "请选择产品");
        assertEquals(1, ShopServer.db().getAsJsonArray("returns").size());
        ((CheckBox) row((ListView) f.findViewById(R.id.customerserviceod_listview), 0).findViewById(R.id.customerserviceod_checkbox)).performClick();
        f.findViewById(R.id.customerserviceod_submit_tv).performClick();
        waitForToast("提交成功");
        assertEquals("20240002", lastReturn().get("order_id").getAsString());
        assertFalse(lastReturn().has("img"));
    }

    /**
     * Media must be registered before the camera tap so the start records its file path in
     * Media.scanned.
     */
    static void camera(Activity f) {
        Robolectric.setupContentProvider(AccountTest.Media.class, android.provider.MediaStore.AUTHORITY);
        f.findViewById(R.id.customerserviceod_add_iv).performClick();
        shadowOf(f.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.camera_avapop).performClick();
    }

    /** Ticks the first product, fills the form and sends it. */
    static void send(Activity f) throws Exception {
        ListView pl = f.findViewById(R.id.customerserviceod_listview);
        // Waits for the product rows, since send may follow a rebuilt form that loads them again.
        waitFor(() -> rows(pl) > 0);
        ((CheckBox) row(pl, 0).findViewById(R.id.customerserviceod_checkbox)).performClick();
        fill(f, "过期", "咖啡已过期很久了要退");
        f.findViewById(R.id.customerserviceod_submit_tv).performClick();
        waitForToast("提交成功");
    }

    /** A camera opened and then cancelled (it leaves no file) leaves the request without a photo. */
    @Test
    public void cameraCancelled() throws Exception {
        CustomerServiceOrderDetailActivity f = form(requests(me()), 2, "20240002");
        camera(f);
        // delete() returns true only if the file existed, so this also proves the camera start
        // created it.
        assertTrue(new File(AccountTest.Media.scanned).delete());
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        send(f);
        assertFalse(lastReturn().has("img"));
    }

    /** The form is recreated while the camera is open (the app died behind it): the photo taken is still sent. */
    @Test
    public void cameraPhotoAfterRecreation() throws Exception {
        Intent it = form(requests(me()), 2, "20240002").getIntent();
        org.robolectric.android.controller.ActivityController<CustomerServiceOrderDetailActivity> c = Robolectric.buildActivity(CustomerServiceOrderDetailActivity.class, it).setup();
        camera(c.get());
        android.os.Bundle state = new android.os.Bundle();
        c.pause().stop().saveInstanceState(state).destroy();
        CustomerServiceOrderDetailActivity f = Robolectric.buildActivity(CustomerServiceOrderDetailActivity.class, it).setup(state).get();
        // The photo is written only after the rebuild, as a camera finishing after the app was
        // recreated would do.
        Files.write(new File(AccountTest.Media.scanned).toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        f.onActivityResult(1, Activity.RESULT_OK, null);
        send(f);
        assertTrue(lastReturn().get("img").getAsString().startsWith("/images/upload/"));
    }

    /** "查看进度" shows a request with its products and the reply; a request without reply hides the reply block. */
    @Test
    public void progress() throws Exception {
        CustomerServiceActivity cs = requests(me());
        ListView l = cs.findViewById(R.id.customer_service_listview);
        waitRows(l, 1);
        assertEquals("已处理", text(row(l, 0), R.id.item_order_status));
        CustomerServiceDetailActivity d = button(cs, l, 0, "查看进度", CustomerServiceDetailActivity.class);
        waitText(d, R.id.cs_title_tv, "枕头有异味");
        assertEquals("20240005", text(d, R.id.cs_orderid_tv));
        assertEquals("已处理", text(d, R.id.cs_status_tv));
        android.view.ViewGroup replies = d.findViewById(R.id.cs_comment_ll);
        assertEquals("您好，已同意退货，请寄回商品，收到后为您退款。", text(replies.getChildAt(0), R.id.comment_cs_content));
        assertEquals("天然乳胶枕", text(((android.view.ViewGroup) d.findViewById(R.id.cs_products_ll)).getChildAt(0), R.id.orderdetail_name_tv));
        // Replaces comment with an empty array in the first stored request.
        db("returns", 0).getAsJsonObject().add("comment", new com.google.gson.JsonArray());
        d = Robolectric.buildActivity(CustomerServiceDetailActivity.class, d.getIntent()).setup().get();
        waitText(d, R.id.cs_title_tv, "枕头有异味");
        assertEquals(View.GONE, d.findViewById(R.id.cs_djfk_ll).getVisibility());
    }
}
