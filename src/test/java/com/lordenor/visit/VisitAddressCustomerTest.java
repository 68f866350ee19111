// Home-visit addresses: add and edit (AddAddressActivity returns "address"), set the default,
// delete.
package com.lordenor.visit;

import static com.lordenor.testutil.Views.dialogList;
import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.rows;
import static com.lordenor.testutil.Views.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lordenor.chinahairshow.R;
import com.lordenor.testutil.AppTest;
import com.lordenor.visit.ui.AddAddressActivity;
import com.lordenor.visit.ui.VisitAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test walks the customer's address list through add, edit, default and delete, checking both
 * the rows shown and the comuse_address table.
 */
public class VisitAddressCustomerTest extends AppTest {

	/** Types text into the address screen the intent starts and hands its answer back. */
	private static void typeAddress(Activity list, Intent edit, String text) {
		// Builds the edit screen from the intent the list started, saves the text, then passes the
		// screen's result back to the list, which Robolectric does not do between separately built
		// activities.
		Activity e = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
		((EditText) e.findViewById(R.id.add_address_editId)).setText(text);
		e.findViewById(R.id.right_text).performClick();
		shadowOf(list).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	/** Opens the action dialog of row i and picks action (0 delete, 1 edit, 2 default). */
	private static void act(ListView list, int i, int action) {
		// The first tap opens the row's action dialog; the second taps the action's row in that
		// dialog.
		tapRow(list, i);
		tapRow(dialogList(ShadowAlertDialog.getLatestAlertDialog()), action);
	}

	@Test
	public void addEditSetDefaultAndDelete() {
		login(CUSTOMER_PHONE, PASSWORD);
		Activity a = Robolectric.buildActivity(VisitAddressActivity.class).setup().get();
		ListView list = a.findViewById(R.id.visit_address_listViewId);
		waitUntil(() -> rows(list).size() == 2);
		// Rows are compared as text; the default address carries a "[默认]" prefix and is listed
		// first.
		assertTrue(rows(list).get(0).startsWith("[默认]上海市徐汇区天钥桥路100号|"));

		a.findViewById(R.id.right_text).performClick();
		Intent add = next(a, AddAddressActivity.class);
		Activity empty = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
		// Saving with no text shows a toast and sets no result, so the list gets nothing back.
		empty.findViewById(R.id.right_text).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getResultIntent());
		typeAddress(a, add, "上海市浦东新区世纪大道1号");
		// The added address is appended as the third row, index 2.
		waitUntil(() -> rows(list).size() == 3);
		assertTrue(rows(list).get(2).contains("世纪大道1号"));

		act(list, 2, 1);
		Intent edit = next(a, AddAddressActivity.class);
		assertEquals("上海市浦东新区世纪大道1号", edit.getStringExtra("address"));
		typeAddress(a, edit, "上海市浦东新区世纪大道2号");
		waitUntil(() -> rows(list).get(2).contains("世纪大道2号"));
		// The count stays 3 after the edit, so an edit updates the row instead of inserting a new
		// one.
		assertEquals(3, store().count("comuse_address", r -> r.is("customer_id", 1)));

		act(list, 2, 2);
		// Only one row may be the default: the prefix moves to row 2 and leaves row 0.
		waitUntil(() -> rows(list).get(2).contains("[默认]"));
		assertFalse(rows(list).get(0).contains("[默认]"));
		assertEquals("上海市浦东新区世纪大道2号", store().first("comuse_address", "is_default_address", 1).str("comuse_address"));

		// Deleting row 0, the former default, removes comuse_address id 1.
		act(list, 0, 0);
		waitUntil(() -> rows(list).size() == 2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(store().get("comuse_address", 1));
	}
}
