/*
 * Drives the delivery-address screens end to end under Robolectric and checks the shop server's
 * Customer record alongside them. addAddress goes from the list through MyAddrNewActivity and its
 * region wheels, then back to the reloaded list. The test chains two adds, a default switch, an
 * edit and a delete, and checks both the rows on screen and c.addresses after each step. The list
 * lives in one ActivityController, which is paused while a form is in front and resumed afterwards
 * so that it reloads. The await, row and clickText helpers come from CartJobsTest.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.hmkj.entity.MyAddrData;
import com.android.ibeierbuy.R;
import com.android.ibeierbuy.ShopTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import shopserver.Customer;

import static com.android.abekj.activity.CartJobsTest.await;
import static com.android.abekj.activity.CartJobsTest.awaitToast;
import static com.android.abekj.activity.CartJobsTest.clickText;
import static com.android.abekj.activity.CartJobsTest.dialogShows;
import static com.android.abekj.activity.CartJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage and pick delivery addresses. */
public class AddressJobsTest extends ShopTest {

	/** On the address list: "添加" opens the form; fills it in, picks the region (province, city, district) on the
	 *  wheels, the first one when none is given, and saves; the list is shown again (resumed) and has reloaded. */
	static void addAddress(ActivityController<MyAddrActivity> list, Customer c, String name, String tel, String addr, String... region) {
		MyAddrActivity a = list.get();
		// Count taken before the form saves, so the end checks expect exactly one more. For
		// example, with one address stored, the server must then hold 2 and the list must show 2
		// rows.
		int before = c.addresses.size();
		click(a, R.id.tv_add);
		Intent i = started(a);
		assertEquals(MyAddrNewActivity.class.getName(), i.getComponent().getClassName());
		// Pausing the list while the form is on top makes the later resume run its reload, which
		// the final await depends on.
		list.pause();
		MyAddrNewActivity form = open(MyAddrNewActivity.class, i);
		type(form, R.id.edconsignee, name);
		type(form, R.id.edconsigneetel, tel);
		type(form, R.id.edadrss, addr);
		// Submit stays disabled with name, phone and street filled in until a region is picked, so
		// a region is required.
		assertFalse(form.findViewById(R.id.my_bt_submit).isEnabled());
		click(form, R.id.citychooselay);
		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		// Collects the dialog's NumberPickers in the order find returns them. region[k] is then
		// set on wheels.get(k), so that order must be province, city, district.
		RechargeJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wheels, new ArrayList<View>());
		for (int k = 0; k < region.length; k++) {
			// turned as a user turns it: the next wheel is filled with what lies under this choice
			NumberPicker w = wheels.get(k);
			// Looks the wanted name up among the wheel's shown labels. -1 means it is not offered
			// under the picks already made on the wheels before it.
			int to = Arrays.asList(w.getDisplayedValues()).indexOf(region[k]);
			assertTrue(region[k] + " is on the wheel", to >= 0);
			int from = w.getValue();
			// setValue does not notify the listener, so the listener is called by hand with the
			// old and new index. This refills the next wheel before the loop searches it.
			w.setValue(to);
			if (shadowOf(w).getOnValueChangeListener() != null) shadowOf(w).getOnValueChangeListener().onValueChange(w, from, to);
		}
		// With no region given the loop does nothing, and confirming keeps every wheel on its
		// first entry.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		idle();
		assertTrue(form.findViewById(R.id.my_bt_submit).isEnabled());
		click(form, R.id.my_bt_submit);
		// Saving finishes the form; the toast and the server count are checked only after that.
		await("form closed", () -> form.isFinishing());
		assertEquals("收货地址添加成功", toast());
		assertEquals(before + 1, c.addresses.size());
		list.resume();
		ListView lv = (ListView) a.findViewById(R.id.prlist);
		// The reload is asynchronous, so this polls until the adapter reaches the new count.
		await("address listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == before + 1);
	}

	@Test
	public void addressesAreAddedMadeDefaultEditedAndDeleted() {
		Customer c = login("13800000000");
		SetUpActivity setup = open(SetUpActivity.class);
		click(setup, R.id.my_rela_adrss);
		// The list is built from the intent the settings row started. Its controller is kept so
		// that addAddress can pause and resume it.
		ActivityController<MyAddrActivity> list = Robolectric.buildActivity(MyAddrActivity.class, started(setup)).setup();
		MyAddrActivity a = list.get();
		ListView lv = (ListView) a.findViewById(R.id.prlist);

		addAddress(list, c, "李四", "13900000001", "建国路88号院");
		addAddress(list, c, "王五", "13900000002", "人民路100号", "新疆维吾尔自治区", "乌鲁木齐市", "天山区");
		assertTrue(row(lv, "收货人: 李四") != null && row(lv, "收货人: 王五") != null);
		// a new address is made the default (the form's switch starts on)
		Map<String, Object> first = c.addresses.get(0), second = c.addresses.get(1);
		// type "1" marks the default. The second add took it over, leaving the first address at
		// "0".
		assertEquals("0", first.get("type"));
		assertEquals("1", second.get("type"));
		// The city field stores the three wheel picks joined by commas.
		assertEquals("新疆维吾尔自治区,乌鲁木齐市,天山区", second.get("city"));

		// The first address's default control swaps the two type values, and the list reorders
		// with the default on top.
		row(lv, "收货人: 李四").findViewById(R.id.iv_lay).performClick();
		awaitToast("设置默认地址成功");
		assertEquals("1", first.get("type"));
		assertEquals("0", second.get("type"));
		await("default listed first", () -> "李四".equals(((MyAddrData) lv.getAdapter().getItem(0)).Consignee));

		// edit: the form comes filled in; the change is saved on the same address
		row(lv, "收货人: 李四").findViewById(R.id.tv_bianji).performClick();
		list.pause();
		// The form is opened from the intent the list started for the tapped row's edit control.
		MyAddrNewActivity form = open(MyAddrNewActivity.class, started(a));
		assertEquals("编辑地址", ((TextView) form.findViewById(R.id.adrss_title)).getText().toString());
		assertEquals("李四", ((TextView) form.findViewById(R.id.edconsignee)).getText().toString());
		type(form, R.id.edadrss, "建国路99号院");
		click(form, R.id.my_bt_submit);
		// Editing shows the same toast as adding.
		awaitToast("收货地址添加成功");
		list.resume();
		await("edited address listed", () -> row(lv, "建国路99号院") != null);
		// first is the same server map as before, so the edit changed that record in place. It
		// also stayed the default.
		assertEquals("建国路99号院", first.get("addr"));
		assertEquals("1", first.get("type"));

		row(lv, "收货人: 王五").findViewById(R.id.tv_del).performClick();
		assertTrue(dialogShows("确定删除收货地址?"));
		// The delete goes through only after the dialog's "删除" button is clicked.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		awaitToast("删除地址成功");
		await("one address left", () -> lv.getAdapter().getCount() == 1);
		assertEquals(1, c.addresses.size());
		// Only the edited default address remains.
		assertEquals("李四", c.addresses.get(0).get("name"));
	}
}
