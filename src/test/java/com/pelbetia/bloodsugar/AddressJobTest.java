/*
 * Drives the shipping address list and its add or edit form for signed-in user u1001, whose two
 * addresses come from the server data. The list starts the form with an Intent the test captures
 * and launches; the form reports back with result code 24, which the test delivers to the list by
 * hand. Checks read the addresses stored on the server, including which one holds the default
 * flag.
 */
package com.pelbetia.bloodsugar;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.view.wheelcity.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import zjtr.client.android.R;

/** J52: the shipping addresses: the list, a new one with the province-city picker, the default, a change. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		// Signs in u1001 so the list loads that user's addresses.
		AppRun.signIn(RuntimeEnvironment.getApplication(), "u1001", "s-u1001", "13800000001");
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void addANewDefaultAddressWithThePicker() throws Exception {
		final Activity addresses = AppRun.launch(SetAddressActivity.class, new Intent());
		assertShows(addresses, "张三", "西湖区文三路1号", "李四");

		addresses.findViewById(R.id.tv_add_new_address).performClick();
		Intent add = shadowOf(addresses).getNextStartedActivity();
		Activity form = AppRun.launch(AddAddressActivity.class, add);
		form.findViewById(R.id.tv_save).performClick();
		// Validation runs in order: the consignee is checked before the area, so each toast
		// appears only after the earlier fields are filled.
		assertEquals("请填写收货人", toast());
		((EditText) form.findViewById(R.id.et_shouhuoren)).setText("王五");
		((EditText) form.findViewById(R.id.et_phone_number)).setText("13700000003");
		((EditText) form.findViewById(R.id.et_address_detail)).setText("越城区解放路3号");
		form.findViewById(R.id.tv_save).performClick();
		assertEquals("请选择所在地区", toast());

		form.findViewById(R.id.ll_province).performClick();
		Dialog picker = dialog();
		((WheelView) picker.findViewById(R.id.wheelcity_country)).setCurrentItem(4);
		((WheelView) picker.findViewById(R.id.wheelcity_city)).setCurrentItem(3);
		picker.findViewById(R.id.tv_sure).performClick();
		((CheckBox) form.findViewById(R.id.cb_set_address)).setChecked(true);
		form.findViewById(R.id.tv_save).performClick();
		assertTrue(waitUntil(() -> form.isFinishing()));
		assertEquals("保存成功", toast());
		// Result code 24 is what the list screen receives at the later receiveResult call.
		assertEquals(24, shadowOf(form).getResultCode());

		List<JsonObject> mine = stored("addresses", "uid", "u1001");
		// The user's two seeded addresses plus the new one make three.
		assertEquals(3, mine.size());
		JsonObject added = stored("addresses", "name", "王五").get(0);
		assertEquals("浙江省-绍兴市", added.get("area").getAsString());
		assertEquals("true", added.get("isdef").getAsString());
		// Saving a new default clears the default flag on ad1, which held it before.
		assertEquals("false", stored("addresses", "_id", "ad1").get(0).get("isdef").getAsString());

		// Delivering code 24 makes the list reload and show the new address.
		shadowOf(addresses).receiveResult(add, 24, null);
		assertShows(addresses, "王五", "越城区解放路3号");

		// Another address ticked becomes the default.
		ListView rows = rows(addresses);
		// Ticking the checkbox in the third visible row makes ad1 the default again, as the next
		// assertion shows.
		rows.getChildAt(2).findViewById(R.id.cb_address).performClick();
		assertTrue(waitUntil(() -> "修改成功".equals(toast())));
		assertEquals("true", stored("addresses", "_id", "ad1").get(0).get("isdef").getAsString());
		assertEquals("false", added.get("isdef").getAsString());
	}

	@Test
	public void cancellingThePickerKeepsTheShownArea() throws Exception {
		final Activity addresses = AppRun.launch(SetAddressActivity.class, new Intent());
		assertShows(addresses, "张三");
		ListView rows = rows(addresses);
		// The second row's modify button opens the form for editing ad1, filled with its current
		// area.
		rows.getChildAt(1).findViewById(R.id.tv_modify).performClick();
		Intent edit = shadowOf(addresses).getNextStartedActivity();
		Activity form = AppRun.launch(AddAddressActivity.class, edit);
		assertShows(form, "编辑收货地址", "浙江省-杭州市");

		form.findViewById(R.id.ll_province).performClick();
		// Cancelling the picker leaves the area unchanged, so the saved record keeps "浙江省-杭州市"
		// while only the detail changes.
		dialog().findViewById(R.id.tv_cancel).performClick();
		((EditText) form.findViewById(R.id.et_address_detail)).setText("西湖区文三路9号");
		form.findViewById(R.id.tv_save).performClick();
		assertTrue(waitUntil(() -> form.isFinishing()));
		JsonObject changed = stored("addresses", "_id", "ad1").get(0);
		assertEquals("浙江省-杭州市", changed.get("area").getAsString());
		assertEquals("西湖区文三路9号", changed.get("detail").getAsString());
	}
}
