/*
 * Drives the contacts screen under Robolectric against the test backend and checks it through the
 * adapter of its expandable list. openContacts builds the activity and waits until the adapter
 * holds groups, so every caller must first run ContactsTestSupport.backend() and login(). names()
 * flattens groups and children into one list, so a whole tree can be compared as a single string.
 * One test covers the parent's first load, the pinyin search and pinning a public account. The
 * other covers the failed-refresh dialog, the side bar touch and the pinned group header.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.adapter.ContactsAdapterN;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.widget.PinnedHeaderExpandableListView;
import cn.teltaren.xxt.widget.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	/**
	 * Runs the activity through create, start and resume, then blocks until loaded groups reach
	 * the adapter. Without the wait, a read made right after setup could see an empty adapter.
	 */
	static ContactsActivity openContacts() {
		ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		TestBackend.await(() -> adapter(a).getGroupCount() > 0);
		return a;
	}

	/**
	 * Reads a private field by reflection. Only fields declared on the runtime class itself are
	 * found, not inherited ones. Any reflection failure is rethrown as an IllegalStateException.
	 */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static ContactsAdapterN adapter(ContactsActivity a) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.contacts_istView);
		return (ContactsAdapterN) list.getExpandableListAdapter();
	}

	/**
	 * Each group adds its name with a trailing colon, followed by its children's names in adapter
	 * order. For example, a group with two members yields three entries.
	 */
	static List<String> names(ContactsAdapterN adapter) {
		List<String> names = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			names.add(((ContactGroup) adapter.getGroup(g)).getGroupName() + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) names.add(((Contact) adapter.getChild(g, c)).getContactName());
		}
		return names;
	}

	/** The parent opens tab 1: cmd 10034 fills the groups; search by pinyin; pin a public account to the top. */
	@Test
	public void parentSeesContactsSearchesAndPinsAnAccount() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		ContactsActivity a = openContacts();
		ContactsAdapterN adapter = adapter(a);
		// Proves the groups came through cmd 10034 and not only from the local store.
		assertTrue(backend.lastRequest("10034") != null);
		assertEquals("[老师:, 王老师, 家长:, 赵强家长, 公众号:, 城南实验小学, 区教育局]", names(adapter).toString());

		((EditText) a.findViewById(R.id.et_search)).setText("zq");
		TestBackend.await(() -> names(adapter).toString().equals("[家长:, 赵强家长]"));
		((EditText) a.findViewById(R.id.et_search)).setText("");
		TestBackend.await(() -> adapter.getGroupCount() == 3);

		// Builds the row of the second public account (group 2, child 1) directly from the adapter
		// and clicks its pin control. That account must then come first, both in the adapter and
		// in the order ContactsDao returns for the parent's ids.
		View row = adapter.getChildView(2, 1, false, null, (ExpandableListView) a.findViewById(R.id.contacts_istView));
		row.findViewById(R.id.contact_first).performClick();
		assertEquals("区教育局", ((Contact) adapter.getChild(2, 0)).getContactName());
		List<Contact> stored = new ContactsDao(a).queryByGroupId("public", 21, 2);
		assertEquals("区教育局", stored.get(0).getContactName());
	}

	/** Faults the list rests on: a failed refresh closes its dialog; the side bar and pinned header are joined. */
	@Test
	public void failedRefreshEndsAndSideBarAndHeaderWork() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.TEACHER);
		// Points the server property at an unreachable local endpoint, so the refresh started on
		// opening fails. The finally block restores the backend's URL so that later steps and
		// tests still reach it.
		System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		try {
			Robolectric.buildActivity(ContactsActivity.class).setup().get();
			ContactsTestSupport.awaitToast("通讯录刷新失败，请检查网络连接后重试");
			// The latest dialog is the refresh progress dialog, and it must be dismissed once the
			// failure toast appears.
			assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		} finally {
			System.setProperty(HttpManager.SERVER_PROPERTY, backend.url());
		}

		ContactsActivity a = openContacts();
		ContactsAdapterN adapter = adapter(a);
		assertEquals("[三年级一班:, 李明, 李明家长, 赵强, 赵强家长, 三年级二班:, 李红, 李红家长, 公众号:, 城南实验小学, 区教育局]",
				names(adapter).toString());
		PinnedHeaderExpandableListView list = (PinnedHeaderExpandableListView) a.findViewById(R.id.contacts_istView);
		SideBar bar = (SideBar) a.findViewById(R.id.sideBar1);
		// The side bar gets no layout pass in the test, so it is laid out by hand to 30 by 270
		// before a touch at y 165 is sent. That touch must expand group 2 and leave group 0
		// collapsed.
		bar.layout(0, 0, 30, 270);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 165, 0));
		assertTrue(list.isGroupExpanded(2));
		assertFalse(list.isGroupExpanded(0));

		// Calls the list's scroll callback with item 0 as the first visible item. The pinned
		// header, read from the private mHeaderView field, must then show the first group's name.
		list.onScroll(list, 0, 1, list.getCount());
		View header = (View) field(list, "mHeaderView");
		assertEquals("三年级一班", ((TextView) header.findViewById(R.id.group_chat_group_item_tv_group_name)).getText().toString());
	}
}
