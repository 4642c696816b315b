/*
 * Exercises the shipping-address screens against the test server's data. The manager lists the
 * logged-in customer's addresses and starts the add/edit form for a result, passing a title and,
 * when editing, the chosen address. It reloads only when that result is handed back to it. Each
 * test builds the activities through Robolectric from the intents the app itself started, drives
 * clicks, and then checks both the drawn rows and the records the server stored.
 */
package com.dorvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevio.model.AddressInfo;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** zhangsan's shipping addresses (AddressManageActivity from the account page) and the add/edit form. */
public class AddressTest extends MallTestCase {

	@Test
	public void listShowsMyAddresses() throws Exception {
		// The list fills asynchronously, so rows are awaited before reading. The customer has two
		// of the server's three seeded addresses; the third belongs to someone else, as the count
		// of 3 later shows.
		ListView list = list(openManager());
		waitForRows(list, 2);
		assertEquals("新疆乌鲁木齐天山区解放北路1号", rowText(list, 0, R.id.addressText));
		// Name and mobile share one text view, joined by two tab characters.
		assertEquals("张三\t\t13800000001", rowText(list, 0, R.id.namemobileText));
		assertEquals("新疆乌鲁木齐新市区北京南路100号", rowText(list, 1, R.id.addressText));
	}

	@Test
	public void addSavesTheAddressAndTheListReloads() throws Exception {
		AddressManageActivity manager = openManager();
		ListView list = list(manager);
		waitForRows(list, 2);
		manager.findViewById(R.id.addressAddBtn).performClick();
		// Robolectric records the for-result start instead of launching it. Request code 1 is what
		// the manager uses for the add button.
		ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals("添加收货地址", started.intent.getStringExtra("title"));

		AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class, started.intent).setup().get();
		fill(form, "王五", "13800000009", "友好路8号", "830002");
		save(form);
		// The new record takes id 4, the next after the three seeded addresses, and user_id 1 ties
		// it to the logged-in customer.
		JsonObject added = record("addresses", "4");
		assertEquals("1", added.get("user_id").getAsString());
		assertEquals("王五", added.get("name").getAsString());
		assertEquals("友好路8号", added.get("street").getAsString());
		assertEquals("830002", added.get("zipcode").getAsString());

		// The result is never delivered automatically. Feeding the form's result code and intent
		// back into the manager is what triggers its reload to three rows.
		shadowOf(manager).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitForRows(list, 3);
		assertEquals("王五\t\t13800000009", rowText(list, 2, R.id.namemobileText));
	}

	@Test
	public void editUpdatesThatAddress() throws Exception {
		AddressManageActivity manager = openManager();
		ListView list = list(manager);
		waitForRows(list, 2);
		// Row 1 is the address with id 2, which the edit button passes as a serializable "address"
		// extra.
		rowView(list, 1).findViewById(R.id.addressEditBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals("编辑收货地址", started.intent.getStringExtra("title"));
		assertEquals("2", ((AddressInfo) started.intent.getSerializableExtra("address")).getId());

		AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class, started.intent).setup().get();
		// The form pre-fills its fields from the passed address, so only the street is retyped
		// here.
		assertEquals("北京南路100号", ((EditText) form.findViewById(R.id.addressEt)).getText().toString());
		((EditText) form.findViewById(R.id.addressEt)).setText("北京南路200号");
		save(form);
		assertEquals("北京南路200号", record("addresses", "2").get("street").getAsString());
		// The zipcode keeps its seeded value 830011, which shows that fields not retyped are sent
		// back unchanged.
		assertEquals("830011", record("addresses", "2").get("zipcode").getAsString());
		// There are still three records because editing updated id 2 in place instead of adding a
		// fourth.
		assertEquals(3, server.state().getAsJsonArray("addresses").size());
	}

	@Test
	public void deleteAsksThenRemovesTheAddress() throws Exception {
		AddressManageActivity manager = openManager();
		ListView list = list(manager);
		waitForRows(list, 2);
		// The delete button only opens a confirmation dialog; nothing is removed until its confirm
		// button is tapped.
		rowView(list, 0).findViewById(R.id.addressDelBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.addressDeleteConfirm).performClick();
		// After the confirm, the list reloads to one row, and the former second address moves up
		// to row 0.
		waitForRows(list, 1);
		assertFalse(dialog.isShowing());
		assertNull(record("addresses", "1"));
		assertEquals("新疆乌鲁木齐新市区北京南路100号", rowText(list, 0, R.id.addressText));
	}

	@Test
	public void formRefusesMissingFieldsAndCancelReturnsNothing() throws Exception {
		loginAs("zhangsan", "123456");
		// The form is built directly with only a title and no "address" extra, so it behaves as an
		// add form.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddressAddActivity.class);
		intent.putExtra("title", "添加收货地址");
		AddressAddActivity form = Robolectric.buildActivity(AddressAddActivity.class, intent).setup().get();
		// An empty mobile and zipcode fail validation before any request is made, so a toast
		// appears and the form stays open.
		fill(form, "王五", "", "友好路8号", "");
		form.findViewById(R.id.addressConfirmBtn).performClick();
		assertEquals("请先完善信息", ShadowToast.getTextOfLatestToast());
		// Pending work is run first, so the checks that the form is not finishing and that there
		// are still 3 records cannot pass early.
		settle();
		assertFalse(form.isFinishing());
		assertEquals(3, server.state().getAsJsonArray("addresses").size());

		form.findViewById(R.id.addressCancelBtn).performClick();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}

	/**
	 * The manager loads the current user's addresses, so logging in has to come first.
	 */
	private AddressManageActivity openManager() throws Exception {
		loginAs("zhangsan", "123456");
		return Robolectric.buildActivity(AddressManageActivity.class).setup().get();
	}

	private static void fill(AddressAddActivity form, String name, String mobile, String street, String zip) {
		((EditText) form.findViewById(R.id.personEt)).setText(name);
		((EditText) form.findViewById(R.id.phoneEt)).setText(mobile);
		((EditText) form.findViewById(R.id.addressEt)).setText(street);
		((EditText) form.findViewById(R.id.zipcodeEt)).setText(zip);
	}

	/**
	 * Saving finishes the form only after the server answers. It finishes with RESULT_OK, which is
	 * the code the manager needs in order to reload.
	 */
	private static void save(AddressAddActivity form) throws Exception {
		form.findViewById(R.id.addressConfirmBtn).performClick();
		waitFor(finishing(form));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
	}

	private static ListView list(AddressManageActivity manager) {
		return (ListView) manager.findViewById(R.id.addressListView);
	}
}
