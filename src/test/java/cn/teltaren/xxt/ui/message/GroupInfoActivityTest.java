/*
 * Tests group messaging and group management against the test backend. groupOfThree grants the
 * paid code to parent 22, logs in as that parent, and creates a group with the teacher and parent
 * 21, returning the new group id. group builds the intent that ChatActivity and GroupInfoActivity
 * need, using messageType 3. Each test then acts in the screen, waits for the matching backend
 * request, and finally polls as the teacher to confirm the effect reached another member.
 */
package cn.teltaren.xxt.ui.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.URLHelper;
import cn.teltaren.xxt.ui.contacts.ChatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoActivityTest {

	/** Paying parent 22 creates a group with the teacher and parent 21 (cmd 10191); its id. */
	static int groupOfThree() {
		// The code is granted before the login, so the session of parent 22 is allowed to create
		// groups.
		TestBackend.get().grantRoleCode(22, 2, "TongXunLuV2");
		MessagesLogin.as(MessagesLogin.PARENT, "parent123", 22);
		Map<String, Object> teacher = new HashMap<String, Object>();
		teacher.put("contactId", 1);
		teacher.put("contactType", 1);
		Map<String, Object> parent = new HashMap<String, Object>();
		parent.put("contactId", 21);
		parent.put("contactType", 2);
		Map<String, Object> create = new HashMap<String, Object>();
		create.put("users", new Object[] { teacher, parent });
		create.put("name", "三人小组");
		String reply = MessagesLogin.post(URLHelper.MODULE_URL, "10191", create);
		// The reply must be JSON with a numeric gid. If it is missing, the test fails here.
		return JsonParser.parseString(reply).getAsJsonObject().get("gid").getAsInt();
	}

	static Intent group(Class<?> screen, int gid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		i.putExtra("groupId", gid);
		i.putExtra("messageType", 3);
		return i;
	}

	@Test
	public void aGroupMessageReachesTheOtherMembers() {
		Backend backend = TestBackend.get();
		int gid = groupOfThree();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, group(ChatActivity.class, gid)).setup().get();
		// Waits for the request logged under 10193 so that the chat's initial load is done before
		// sending.
		TestBackend.await(() -> backend.lastRequest("10193") != null);
		((EditText) chat.findViewById(R.id.chat_edit)).setText("周末一起去图书馆");
		chat.findViewById(R.id.chat_btn_send).performClick();
		// Several 10031 requests can happen, so the wait also matches the content to be sure the
		// sent message is the one checked.
		TestBackend.await(() -> backend.lastRequest("10031") != null && backend.lastRequest("10031").has("content")
				&& "周末一起去图书馆".equals(backend.lastRequest("10031").get("content").getAsString()));

		assertEquals(gid, backend.lastRequest("10031").get("id").getAsInt());
		MessagesLogin.teacher();
		// The teacher's poll under 10021 must contain at least one item for this group.
		JsonObject poll = JsonParser.parseString(MessagesLogin.post(URLHelper.MESSAGE_URL, "10021", new HashMap<String, Object>())).getAsJsonObject();
		boolean got = false;
		for (JsonElement e : poll.getAsJsonArray("items")) {
			got |= e.getAsJsonObject().get("groupId").getAsInt() == gid;
		}
		assertTrue(got);
	}

	@Test
	public void theCreatorRemovesAMemberAndDissolvesTheGroup() {
		Backend backend = TestBackend.get();
		int gid = groupOfThree();
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, group(GroupInfoActivity.class, gid)).setup().get();
		GridView members = (GridView) info.findViewById(R.id.gridview);
		// The member grid shows four cells for the three members. Measuring and laying it out
		// creates its child views, without which getChildAt returns null.
		TestBackend.await(() -> members.getAdapter().getCount() == 4);
		members.measure(0, 0);
		members.layout(0, 0, 480, 800);
		// Tapping the third cell's avatar asks for confirmation. Confirming sends 10192 for this
		// group with one user in the list.
		members.getChildAt(2).findViewById(R.id.groupmember_avatar).performClick();
		TestBackend.await(() -> ShadowAlertDialog.getLatestDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> backend.lastRequest("10192") != null
				&& backend.lastRequest("10192").get("gid").getAsInt() == gid);
		assertEquals(1, backend.lastRequest("10192").getAsJsonArray("users").size());

		info.findViewById(R.id.exit_group).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> info.isFinishing());
		assertEquals(2, shadowOf(info).getResultIntent().getIntExtra("type", 0));
		MessagesLogin.teacher();
		String poll = MessagesLogin.post(URLHelper.MESSAGE_URL, "10021", new HashMap<String, Object>());
		assertTrue(JsonParser.parseString(poll).getAsJsonObject().get("groupIdStrRemore").getAsString().contains(String.valueOf(gid)));
	}
}
