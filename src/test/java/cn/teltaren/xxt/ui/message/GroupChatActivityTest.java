/*
 * Checks the group chat entry in SendMsgPopupJZ for a parent. Without the required role code the
 * popup refuses with a permission toast. With the code, choosing a contact in GroupChatActivity
 * opens a ChatActivity. parents locates a group in the expandable list by name, so the test can
 * click its first child once the backend has filled the list.
 */
package cn.teltaren.xxt.ui.message;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.ui.contacts.ChatActivity;
import cn.teltaren.xxt.ui.popup.SendMsgPopupJZ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

	@Test
	public void withoutThePaidCodeThePopupRefuses() {
		// An empty role code must start no activity and must show the permission hint toast.
		MessagesLogin.parent().setRoleCode("");
		SendMsgPopupJZ popup = Robolectric.buildActivity(SendMsgPopupJZ.class).setup().get();
		popup.findViewById(cn.teltaren.xxt.jiezhangjz.R.id.add_group).performClick();
		assertNull(shadowOf(popup).getNextStartedActivity());
		assertEquals(popup.getString(cn.teltaren.xxt.jiezhangjz.R.string.role_permission_hint_txt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneChosenParentOpensTheChatWithThem() {
		// The code is granted on the backend before the parent logs in, so the logged-in role
		// carries it.
		TestBackend.get().grantRoleCode(21, 2, "QunLiaoCtdV2");
		MessagesLogin.parent();
		MessagesLogin.contacts();
		SendMsgPopupJZ popup = Robolectric.buildActivity(SendMsgPopupJZ.class).setup().get();
		popup.findViewById(cn.teltaren.xxt.jiezhangjz.R.id.add_group).performClick();
		Intent open = MessagesLogin.started(popup, GroupChatActivity.class);
		assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());

		GroupChatActivity screen = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
		ExpandableListView list = (ExpandableListView) screen.findViewById(cn.teltaren.xxt.jiezhangjz.R.id.group_chat_elv);
		// The group list fills asynchronously, so the test waits until the parents group exists
		// before using its index.
		TestBackend.await(() -> parents(list.getExpandableListAdapter()) >= 0);
		// onChildClick is called directly with the first child of that group. The confirm button
		// must then open the chat with contact 23.
		screen.onChildClick(list, null, parents(list.getExpandableListAdapter()), 0, 0);
		screen.findViewById(cn.teltaren.xxt.jiezhangjz.R.id.group_chat_btn_sure).performClick();
		Intent chat = MessagesLogin.started(screen, ChatActivity.class);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(23, chat.getIntExtra("contactId", 0));
	}

	/**
	 * Returns the first group that is a ContactGroup with the parents group name. It returns -1
	 * when no group matches, including groups of any other type.
	 */
	static int parents(ExpandableListAdapter a) {
		for (int i = 0; i < a.getGroupCount(); i++) {
			Object g = a.getGroup(i);
			if (g instanceof ContactGroup && "家长".equals(((ContactGroup) g).getGroupName())) return i;
		}
		return -1;
	}
}
