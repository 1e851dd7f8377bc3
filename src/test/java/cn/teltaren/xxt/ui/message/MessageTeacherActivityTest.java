package cn.teltaren.xxt.ui.message;

import android.content.Intent;
import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.ui.contacts.ChatActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTeacherActivityTest {

	@Test
	public void aParentsChatShowsInTheTeachersListAndOpensTheChat() throws Exception {
		Backend backend = TestBackend.get();
		MessagesLogin.parent();
		Map<String, Object> chat = new HashMap<String, Object>();
		chat.put("cmd", "10031");
		chat.put("messageType", 0);
		chat.put("contactId", 1);
		chat.put("contactType", 1);
		chat.put("content", "老师您好");
		MessageApi.sendChatSMSRequest(org.robolectric.RuntimeEnvironment.getApplication(), chat);

		MessagesLogin.teacher();
		MessageTeacherActivity tab = Robolectric.buildActivity(MessageTeacherActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.teacher_listview)).getRefreshableView();
		TestBackend.await(() -> MessagesLogin.indexOf(new ChatMessageDao(tab).queryChatHistory(21, 2, 1, 1, 0), "老师您好") >= 0
				&& MessagesLogin.conversationWith(list, 21, 2) >= 0);
		int row = MessagesLogin.conversationWith(list, 21, 2);
		assertNotNull(backend.lastRequest("10022"));

		list.performItemClick(null, row + 2, 0);
		Intent next = MessagesLogin.started(tab, ChatActivity.class);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(21, next.getIntExtra("contactId", 0));
	}
}
