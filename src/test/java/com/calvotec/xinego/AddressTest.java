/*
 * Exercises shipping addresses against ShopServer's stored addresses: the list, adding with the
 * region wheel, viewing, modifying, setting the default, deleting, and picking one for checkout.
 * Screen-to-screen helpers come from MemberTest and AppTest. save reads a device-side refusal at
 * once, region drives the wheel popup, and addr looks a stored address up by its id. Each action
 * is checked by reading ShopServer.db() afterwards.
 */
package com.calvotec.xinego;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.calvotec.xinego.activity.*;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import shopserver.ShopServer;

import static com.calvotec.xinego.MemberTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shipping addresses: list, add with the region wheel, view, modify, default, delete, pick. */
public class AddressTest extends AppTest {

    /**
     * The toast is read right after the click, so this suits only refusals decided on the device,
     * without a server reply.
     */
    static void save(EditAddressActivity a, String toast) {
        a.findViewById(R.id.editaddress_btn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls a wheel to item i as a user's fling ends (the value change is reported). */
    static void scroll(NumberPicker w, int i) throws Exception {
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(w, i, true);
    }

    /** Opens the region wheel once the regions are in, picks province p, city c, district d and confirms. */
    static void region(EditAddressActivity a, int p, int c, int d) throws Exception {
        a.findViewById(R.id.editaddress_address_tv).performClick();
        PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View v = pop.getContentView();
        NumberPicker pw = v.findViewById(R.id.view_wheel_province);
        // The wheel must list 3 provinces before scrolling, the count these tests expect once
        // regions arrive. p, c and d are indexes into each wheel's list.
        waitFor(() -> pw.getDisplayedValues().length == 3);
        scroll(pw, p);
        scroll((NumberPicker) v.findViewById(R.id.view_wheel_city), c);
        scroll((NumberPicker) v.findViewById(R.id.view_wheel_district), d);
        v.findViewById(R.id.view_wheel_confirm).performClick();
    }

    /**
     * Linear search by addr_id compared as a string; returns null when nothing matches, as after a
     * delete.
     */
    static JsonObject addr(String id) {
        for (com.google.gson.JsonElement e : ShopServer.db().getAsJsonArray("addresses")) {
            if (e.getAsJsonObject().get("addr_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** From my settings: the list, then a new address with its region from the wheel, then the list shows it. */
    @Test
    public void addAddress() throws Exception {
        MainActivity main = me();
        MySettingActivity set = open(main, R.id.personal_mysetting_tv, MySettingActivity.class);
        Intent i = click(set, R.id.mysetting_myaddress_ll);
        ActivityController<ShippingAddressListActivity> c = Robolectric.buildActivity(ShippingAddressListActivity.class, i).setup();
        ListView l = c.get().findViewById(R.id.shippingaddress_listview);
        waitRows(l, 2);
        assertEquals("广东省 广州市 天河区 天河路100号", text(row(l, 0), R.id.adapter_address_address_tv));
        assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.adapter_address_default_tv).getVisibility());
        EditAddressActivity e = open(c.get(), R.id.shippingaddress_addaddress_tv, EditAddressActivity.class);
        assertEquals("新增收货地址", text(e, R.id.title));
        region(e, 1, 0, 1);
        assertEquals("北京市 北京市 朝阳区", text(e, R.id.editaddress_address_tv));
        type(e, R.id.editaddress_name_tv, "李四");
        type(e, R.id.editaddress_tele_tv, "13912345678");
        type(e, R.id.editaddress_Postcode_tv, "100020");
        type(e, R.id.editaddress_detailed_tv, "建国路8号");
        e.findViewById(R.id.editaddress_btn).performClick();
        waitForToast("添加成功");
        assertTrue(e.isFinishing());
        c.pause().resume();
        waitRows(l, 3);
        assertEquals("北京市 北京市 朝阳区 建国路8号", text(row(l, 2), R.id.adapter_address_address_tv));
        // The new address is stored third, after the two seeded ones.
        JsonObject a = ShopServer.db().getAsJsonArray("addresses").get(2).getAsJsonObject();
        assertEquals("110105", a.get("district_code").getAsString());
        assertEquals("100020", a.get("zip").getAsString());
    }

    /** Each check of the form refuses with its toast, in order. */
    @Test
    public void addressChecks() throws Exception {
        login();
        EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        save(e, "姓名不能为空");
        type(e, R.id.editaddress_name_tv, "李四");
        save(e, "手机号码不能为空");
        type(e, R.id.editaddress_tele_tv, "12012345678");
        save(e, "对不起，请输入正确的手机号");
        type(e, R.id.editaddress_tele_tv, "1391234567");
        save(e, "对不起，请输入正确的手机号");
        type(e, R.id.editaddress_tele_tv, "13912345678");
        save(e, "邮政编码不能为空");
        type(e, R.id.editaddress_Postcode_tv, "100020");
        save(e, "请选择省、市、区");
        // A region must be chosen before the detail check is reached.
        region(e, 0, 1, 0);
        save(e, "详细地址不能为空");
        assertEquals(2, ShopServer.db().getAsJsonArray("addresses").size());
    }

    /** Viewing an address: set it as default, modify it (default kept), delete it after the confirm. */
    @Test
    public void viewModifyDefaultDelete() throws Exception {
        login();
        ShippingAddressListActivity list = Robolectric.buildActivity(ShippingAddressListActivity.class).setup().get();
        ListView l = list.findViewById(R.id.shippingaddress_listview);
        waitRows(l, 2);
        EditAddressActivity e = start(EditAddressActivity.class, tap(list, l, 1));
        assertEquals("长安街1号", text(e, R.id.editaddress_detailed_tv));
        assertFalse(e.findViewById(R.id.editaddress_name_tv).isEnabled());
        assertEquals("设为默认地址", text(e, R.id.editaddress_btn));
        e.findViewById(R.id.editaddress_btn).performClick();
        waitForToast("修改成功");
        assertEquals(1, addr("2").get("default_address").getAsInt());
        assertEquals(0, addr("1").get("default_address").getAsInt());

        // For row 0 the default button is hidden, and modify switches the form to edit mode.
        e = start(EditAddressActivity.class, tap(list, l, 0));
        assertEquals(View.GONE, e.findViewById(R.id.editaddress_btn).getVisibility());
        e.findViewById(R.id.btn_modify).performClick();
        assertEquals("修改收货地址", text(e, R.id.title));
        type(e, R.id.editaddress_detailed_tv, "天河路200号");
        type(e, R.id.editaddress_Postcode_tv, "510620");
        // Clears old toasts so waitForToast cannot match the earlier 修改成功 from setting the
        // default.
        ShadowToast.reset();
        e.findViewById(R.id.editaddress_btn).performClick();
        waitForToast("修改成功");
        assertEquals("天河路200号", addr("1").get("address").getAsString());
        assertEquals("510620", addr("1").get("zip").getAsString());
        // The district code stays 440106 because the region was not touched.
        assertEquals("440106", addr("1").get("district_code").getAsString());

        // Delete needs the dialog's positive button; afterwards the record is gone and the screen
        // finishes.
        e = start(EditAddressActivity.class, tap(list, l, 1));
        e.findViewById(R.id.editaddress_delete).performClick();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(null, addr("2"));
        assertTrue(e.isFinishing());
    }

    /** Checkout's address row opens the list in pick mode; a row hands its addr_id back to checkout. */
    @Test
    public void pickForCheckout() throws Exception {
        login();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommitOrderActivity.class);
        i.putStringArrayListExtra("product_id", new ArrayList<>(Arrays.asList("1")));
        CommitOrderActivity co = Robolectric.buildActivity(CommitOrderActivity.class, i).setup().get();
        ListView ol = co.findViewById(R.id.commit_order_listview);
        waitFor(() -> "天河路100号".equals(text(ol, R.id.commit_order_address_address)));
        Intent pick = click(co, R.id.commit_order_address);
        assertEquals(1, pick.getIntExtra("isSelecte", 0));
        ShippingAddressListActivity list = start(ShippingAddressListActivity.class, pick);
        ListView l = list.findViewById(R.id.shippingaddress_listview);
        waitRows(l, 2);
        // Clicking position 2 must hand back the address whose addr_id is 2.
        l.performItemClick(null, 2, 1);
        assertTrue(list.isFinishing());
        assertEquals("2", shadowOf(list).getResultIntent().getStringExtra("addr_id"));
        shadowOf(co).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> "长安街1号".equals(text(ol, R.id.commit_order_address_address)));
    }
}
