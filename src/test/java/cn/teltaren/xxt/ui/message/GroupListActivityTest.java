/*
 * Tests ChooseReceiverActivity and the group creation it feeds in GroupListActivity.
 * chooseFirstContact drives the chooser on its own and hands back its result intent. The test
 * replays that intent into the group list as an activity result, which must create a group under
 * 10191 and open its chat. The select-all test instead reads the chooser's choice from
 * AppContext.appBundle.
 */
package cn.teltaren.xxt.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.contacts.ChatActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {

	/** Picks the first contact of the first group in the receiver chooser and returns its result. */
	static Intent chooseFirstContact(Intent open) {
		ChooseReceiverActivity chooser = Robolectric.buildActivity(ChooseReceiverActivity.class, open).setup().get();
		ListView groups = (ListView) chooser.findViewById(R.id.group_choice_group_list);
		TestBackend.await(() -> groups.getAdapter().getCount() > 0);
		// Clicking the first group fills the contact list. The contact list must be measured and
		// laid out before getChildAt(0) returns a row to click.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		ListView contacts = (ListView) chooser.findViewById(R.id.group_choice_contact_list);
		contacts.measure(0, 0);
		contacts.layout(0, 0, 480, 800);
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		// Two back presses are needed before the chooser finishes with RESULT_OK. After only one,
		// the result is not yet set.
		chooser.onBackPressed();
		chooser.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		return shadowOf(chooser).getResultIntent();
	}

	@Test
	public void aGroupCreatedWithAChosenParentOpensItsChat() {
		Backend backend = TestBackend.get();
		MessagesLogin.teacher();
		MessagesLogin.contacts();
		GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		list.findViewById(R.id.create_group).performClick();
		Intent choose = MessagesLogin.started(list, ChooseReceiverActivity.class);
		assertEquals(ChooseReceiverActivity.class.getName(), choose.getComponent().getClassName());

		// Replaying the chooser's result starts the group creation. The chat opens only after the
		// backend replies, so the test waits by peeking and then takes the intent.
		shadowOf(list).receiveResult(choose, Activity.RESULT_OK, chooseFirstContact(choose));
		TestBackend.await(() -> {
			Intent next = shadowOf(list).peekNextStartedActivity();
			return next != null && ChatActivity.class.getName().equals(next.getComponent().getClassName());
		});
		Intent chat = shadowOf(list).getNextStartedActivity();
		JsonObject created = backend.lastRequest("10191");
		// The created group carries the one chosen user, and the chat opens in group mode
		// (messageType 3) with a positive group id.
		assertEquals(1, created.getAsJsonArray("users").size());
		assertEquals(3, chat.getIntExtra("messageType", 0));
		assertTrue(chat.getIntExtra("groupId", 0) > 0);
	}

	@Test
	public void theChooserReturnsTheWholeGroupOnSelectAll() {
		MessagesLogin.teacher();
		MessagesLogin.contacts();
		ChooseReceiverActivity chooser = Robolectric.buildActivity(ChooseReceiverActivity.class).setup().get();
		// The selection is read from the groupSelecterList entry in AppContext.appBundle, not from
		// the result intent, and its first entry must be marked as selected all.
		MassSMSActivityTest.chooseFirstGroup(chooser);
		@SuppressWarnings("unchecked")
		List<ContactSelecter> chosen = (List<ContactSelecter>) AppContext.appBundle.get("groupSelecterList");
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertTrue(chosen.get(0).isSelectedAll());
	}
}
