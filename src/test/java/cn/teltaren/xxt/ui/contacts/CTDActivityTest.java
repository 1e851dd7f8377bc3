/*
 * Tests the parent's CTD call flow. An entry in the parent's popup is gated first by a role code,
 * then by a plan. Once both are granted, the dial list loads contact groups, a contact's call
 * button opens CTDActivity, and that screen shows remaining minutes and makes a dial request to
 * the backend. The backend is shared between tests, so an @After hook revokes parent 21's grants.
 */
package cn.teltaren.xxt.ui.contacts;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.Backend;
import backend.ContactsBackendAccess;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.ctd.ZJOpenCTDPhoneActivity;
import cn.teltaren.xxt.ui.popup.SendMsgPopupJZ;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CTDActivityTest {

	@After
	public void revoke() {
		// Both tests grant to parent 21 of type 2. Revoking here keeps one test's role code or
		// plan from opening gates in the next.
		ContactsBackendAccess.revokeCtd(TestBackend.get(), 21, 2);
	}

	/** The parent's "+" popup, CTD entry: with no role code it refuses; with the code and no plan it opens the plan order. */
	public static void tapCtd() {
		Robolectric.buildActivity(SendMsgPopupJZ.class).setup().get().findViewById(R.id.add_cdt).performClick();
	}

	/**
	 * Walks the recorded requests from newest to oldest and returns the first whose path matches,
	 * so a repeated path yields its latest call. It returns null when none matches. The list's
	 * lock is held during the walk so that entries added meanwhile do not disturb the indexes.
	 */
	public static JsonObject lastGet(Backend backend, String path) {
		synchronized (backend.received) {
			for (int i = backend.received.size() - 1; i >= 0; i--) {
				JsonObject r = backend.received.get(i);
				if (r.has("path") && path.equals(r.get("path").getAsString())) return r;
			}
		}
		return null;
	}

	/** With the role code and a plan (granted by the test), the dial list opens; a contact's call shows the minutes and dials. */
	@Test
	public void parentDialsATeacherThroughTheSchool() {
		Backend backend = ContactsTestSupport.backend();
		backend.grantRoleCode(21, 2, "QunLiaoCtdV2");
		// Granting plan 1 alongside the role code moves the popup past both gates to the dial
		// list.
		backend.grantCtdPlan(21, 2, 1);
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		tapCtd();
		CTDDialListActivity list = ContactsTestSupport.open(CTDDialListActivity.class,
				ContactsTestSupport.next(CTDDialListActivity.class));
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.ctd_contacts_listView);
		// Groups arrive asynchronously; the wait is for exactly two before group 0 is read.
		TestBackend.await(() -> view.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("老师", ((ContactGroup) view.getExpandableListAdapter().getGroup(0)).getGroupName());

		// The first group's first child row is built straight from the adapter, and its call
		// button is clicked.
		View row = view.getExpandableListAdapter().getChildView(0, 0, false, null, view);
		row.findViewById(R.id.ctd_dial_contact_call).performClick();
		CTDActivity ctd = ContactsTestSupport.open(CTDActivity.class, ContactsTestSupport.next(CTDActivity.class));
		TextView minutes = (TextView) ctd.findViewById(R.id.ctd_tv_time_content);
		// The remaining minutes come from the backend after the screen opens, so the test waits
		// for the text to appear.
		TestBackend.await(() -> minutes.getText().toString().contains("剩余时长:100分钟"));
		ctd.findViewById(R.id.ctd_call).performClick();
		ContactsTestSupport.awaitToast("语音拨号创建成功，请留意稍后电话!");
		// The dial is checked through lastGet by its path; its to parameter must be 1_1.
		assertEquals("1_1", lastGet(backend, "/mobile/pull/ctd/dial").get("to").getAsString());
		assertTrue(ctd.isFinishing());
	}

	/** The gates: no role code → refused; code but no plan → the order page; the dial list's CTD option opens the call. */
	@Test
	public void gatesAndTheDialListsCtdOption() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		tapCtd();
		// With no grant yet, tapping the entry gives only the permission hint toast.
		ContactsTestSupport.awaitToast(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.role_permission_hint_txt));

		backend.grantRoleCode(21, 2, "QunLiaoCtdV2");
		// Logging in again after the grant makes the new role code part of the session that the
		// popup checks.
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		tapCtd();
		assertNotNull(ContactsTestSupport.next(ZJOpenCTDPhoneActivity.class));

		// The dial list is built directly, with no intent, to drive showCTDDialog for a contact
		// made in the test.
		CTDDialListActivity list = Robolectric.buildActivity(CTDDialListActivity.class).setup().get();
		Contact teacher = new Contact(1, "王老师", "teachers301");
		list.showCTDDialog(teacher);
		ShadowDialog.getLatestDialog().findViewById(R.id.ctd_layout).performClick();
		// The CTD option in the dialog starts CTDActivity with the contact passed as the object
		// extra, here contact id 1.
		assertEquals(1, ((Contact) ContactsTestSupport.next(CTDActivity.class).getParcelableExtra("object")).getContactId());
	}
}
