/*
 * Checks the contact details screen that opens from the teacher's contacts list. details() expands
 * a group and clicks one child by its flat list position. It then takes the matching intent from
 * the started-activity queue and builds the details activity from it. The test checks the fields
 * filled by cmd 10033, the call and SMS actions for a parent, and the chat refusal for a student.
 */
package cn.teltaren.xxt.ui.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityTest {

	static PersonalDetailsActivity details(ContactsActivity contacts, int group, int child) {
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.contacts_istView);
		// The group must be expanded first, because a collapsed group's children have no flat
		// position and the click would land elsewhere.
		list.expandGroup(group);
		// Packs the group and child into one long position and converts it to the list's flat
		// index, which is what performItemClick expects.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return ContactsTestSupport.open(PersonalDetailsActivity.class, ContactsTestSupport.next(PersonalDetailsActivity.class));
	}

	static String text(PersonalDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The teacher taps a parent in the contacts: cmd 10033 fills the details, labelled by the contact's type; call, SMS. */
	@Test
	public void teacherSeesAParentsDetailsAndCalls() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.TEACHER);
		ContactsActivity contacts = ContactsActivityTest.openContacts();
		PersonalDetailsActivity a = details(contacts, 0, 1);
		// Waits until the cmd 10033 response has filled the student name before reading any field.
		TestBackend.await(() -> text(a, R.id.stuName).length() > 0);
		// The contactId sent must be the parent's user id, 21.
		assertEquals("21", backend.lastRequest("10033").get("contactId").getAsString());
		assertEquals("家长", text(a, R.id.contactType));
		assertEquals("李明家长", text(a, R.id.contactName));
		assertEquals("李明", text(a, R.id.stuName));
		assertEquals("13800000002", text(a, R.id.phone));

		a.findViewById(R.id.img_call).performClick();
		// The call button opens a dialog, and its call row starts a dial intent. That intent is
		// matched by its tel data scheme, not by its target class.
		ShadowDialog.getLatestDialog().findViewById(R.id.call_layout).performClick();
		Intent dial = ContactsTestSupport.next(i -> i.getData() != null && "tel".equals(i.getData().getScheme()));
		assertEquals("tel:13800000002", dial.getData().toString());
		a.findViewById(R.id.img_sms).performClick();
		// The SMS screen receives the contact as the Parcelable extra "contact", and its id must
		// still be 21.
		assertEquals("21", String.valueOf(((cn.teltaren.xxt.db.bean.Contact) ContactsTestSupport.next(SendSMSActivity.class)
				.getParcelableExtra("contact")).getContactId()));

		// Child 0 of the same group is a student. The chat button must show the permission toast
		// and leave the chat layout visible.
		PersonalDetailsActivity student = details(contacts, 0, 0);
		TestBackend.await(() -> text(student, R.id.stuName).length() > 0);
		assertEquals("学生", text(student, R.id.contactType));
		student.findViewById(R.id.img_chat).performClick();
		ContactsTestSupport.awaitToast(student.getString(R.string.role_permission_hint_txt));
		assertTrue(student.findViewById(R.id.chat_layout).getVisibility() == View.VISIBLE);
	}
}
