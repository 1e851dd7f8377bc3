/*
 * Drives the public-account message screen end to end against the test backend. openAccount walks
 * from the contacts screen through the account's details to its message list. rows strips the
 * pull-to-refresh wrapper so that positions match data items, and tapGroup clicks one article
 * group and returns the intent it started. The first test checks that listing stores the articles
 * and that a sent reply is stored together with the server's answer. The second checks that an
 * account the server reports as gone is deleted from the local contacts and that the screen then
 * finishes. PublicVotesActivityTest reuses openAccount and tapGroup, so their waits and lookups
 * serve both classes.
 */
package cn.teltaren.xxt.ui.message;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.PublicMessageList;
import cn.teltaren.xxt.db.bean.PublicMessageReply;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.PublicMessageDao;
import cn.teltaren.xxt.db.dao.PublicMessageReplyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.contacts.ContactsActivity;
import cn.teltaren.xxt.ui.contacts.ContactsTestSupport;
import cn.teltaren.xxt.ui.contacts.PersonalDetailsActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicMessageListAcitivityTest {

	/** From tab 1, the parent opens the public account 城南实验小学 (contacts → details → chat). */
	static PublicMessageListAcitivity openAccount() {
		// setup() takes the activity through create, start and resume, so the contact load has
		// already begun when the wait below starts.
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) contacts.findViewById(R.id.contacts_istView);
		// The contact groups arrive asynchronously, and expanding before all three exist would
		// target a group that is not there yet.
		TestBackend.await(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		list.expandGroup(2);
		// performItemClick takes a flat position, so the packed position of group 2, child 0 is
		// converted through the expanded list; without the expandGroup call the child would have
		// no flat position.
		list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		PersonalDetailsActivity details = ContactsTestSupport.open(PersonalDetailsActivity.class,
				ContactsTestSupport.next(PersonalDetailsActivity.class));
		details.findViewById(R.id.img_chat).performClick();
		PublicMessageListAcitivity a = ContactsTestSupport.open(PublicMessageListAcitivity.class,
				ContactsTestSupport.next(PublicMessageListAcitivity.class));
		// Two rows is the least that tapGroup and the tests' DAO checks need before they can find
		// the account's article groups.
		TestBackend.await(() -> rows(a).getCount() >= 2);
		return a;
	}

	static ListAdapter rows(PublicMessageListAcitivity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.publicMessagelistview)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// The pull-to-refresh list adds its own header, so position 0 of the raw adapter is that
		// header; unwrapping makes index i the i-th data item. A list without headers is returned
		// unchanged.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Taps the article group with that groupId and returns the screen it opens. */
	static Intent tapGroup(PublicMessageListAcitivity a, long groupId, Class<? extends android.app.Activity> next) {
		ListAdapter adapter = rows(a);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof PublicMessageList && ((PublicMessageList) adapter.getItem(i)).getGroupid() == groupId) {
				// getView with no convertView inflates a fresh row that carries the adapter's own
				// click listener, so clicking it starts the same screen a real tap would, without
				// laying out the list.
				adapter.getView(i, null, null).findViewById(R.id.publicmessage_list_item_layout).performClick();
				return ContactsTestSupport.next(next);
			}
		}
		// Reached only when no row holds a PublicMessageList with that group id, so the failure
		// names the id that was missing.
		throw new AssertionError("no group " + groupId);
	}

	/** cmd 10029 lists and stores the articles; a reply is stored, sent (100213) and answered; an article opens the browser. */
	@Test
	public void parentReadsAndRepliesToAnAccount() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		PublicMessageListAcitivity a = openAccount();
		// The list request must carry the account id that the contacts row opened, 9001, sent as a
		// string.
		assertEquals("9001", backend.lastRequest("10029").get("pid").getAsString());
		// Two articles are stored under user 21, type 2, account 9001, first page of ten; the next
		// line expects two stored items for group 80001 under the same user.
		assertEquals(2, new PublicMessageDao(a).queryPublicMessageList(21, 2, 9001, 1, 10).size());
		assertEquals(2, new PublicMessageDao(a).queryPublicMessageListItem(80001, 21, 2).size());

		((EditText) a.findViewById(R.id.public_message_et_text)).setText("请问几点放学");
		a.findViewById(R.id.public_message_btn_send).performClick();
		PublicMessageReplyDao replies = new PublicMessageReplyDao(a);
		// Two stored replies are expected, the parent's own text and the server's answer; the
		// answer comes later, hence the wait.
		TestBackend.await(() -> replies.queryAll(21, 2).size() == 2);
		assertEquals("9001", backend.lastRequest("100213").get("detailId").getAsString());
		List<PublicMessageReply> stored = replies.queryAll(21, 2);
		assertEquals("请问几点放学", stored.get(0).getContent());
		// Reply type 2 marks the second row as the answer, and its content ends with the question
		// it echoes.
		assertEquals(2, stored.get(1).getReplyType());
		assertTrue(stored.get(1).getContent().endsWith("请问几点放学"));

		Intent browser = tapGroup(a, 80001, BrowserActivity.class);
		// Group 80001's article carries msgId 70001 into the browser intent; 0 is only the
		// fallback when the extra is missing.
		assertEquals(70001, browser.getIntExtra("msgId", 0));
	}

	/** An account the server no longer has (result state 5) is removed locally and the screen closes. */
	@Test
	public void deletedAccountIsRemovedLocally() {
		ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		Contact gone = new Contact(9099, "旧公众号", "public");
		// Contact type and group type 9 are the keys that queryById uses below, so the inserted
		// row can later be shown to be gone.
		gone.setContactType(9);
		gone.setGroupType(9);
		ContactsDao contacts = new ContactsDao(org.robolectric.RuntimeEnvironment.getApplication());
		contacts.insert(gone, 21, 2);
		// The screen is opened directly with only the pid and name extras, skipping the contacts
		// path.
		Intent open = new Intent().putExtra("pid", 9099).putExtra("name", "旧公众号");
		PublicMessageListAcitivity a = ContactsTestSupport.open(PublicMessageListAcitivity.class,
				open.setClass(org.robolectric.RuntimeEnvironment.getApplication(), PublicMessageListAcitivity.class));
		ContactsTestSupport.awaitToast("该公众号已不存在");
		// The activity records the deletion in a static flag, which stays set after this activity
		// is gone.
		assertTrue(PublicMessageListAcitivity.pidAlreadyDelete);
		assertNull(contacts.queryById(9099, 9, 21, 2));
		// The screen closes after a delay, so the main looper is advanced two seconds of virtual
		// time before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(a.isFinishing());
	}
}
