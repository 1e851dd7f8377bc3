/*
 * Checks the parent's mailbox against the test backend. A teacher posts a letter, the parent opens
 * it, and the test checks the read status, the reply request and the stored reply. teacherWrites
 * switches to the teacher login before posting, so each test has to switch back to the parent
 * before opening MailBoxActivity. openLetter waits for the pulled list to fill, taps the row with
 * the given text, and returns the intent that the tap starts.
 */
package cn.teltaren.xxt.ui.mailbox;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.MailBoxReply;
import cn.teltaren.xxt.db.dao.MailBoxDao;
import cn.teltaren.xxt.db.dao.MailBoxReplyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.URLHelper;
import cn.teltaren.xxt.ui.message.MessagesLogin;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailBoxActivityTest {

	/** The teacher's school SMS (cmd 10028) to parent 21: a letter in the parent's mailbox. */
	static void teacherWrites(String text) {
		// The post is made under the teacher's login, so whichever role was logged in before is
		// replaced.
		MessagesLogin.teacher();
		Map<String, Object> sms = new HashMap<String, Object>();
		sms.put("receiverId", 21);
		sms.put("receiverType", 2);
		sms.put("content", text);
		MessagesLogin.post(URLHelper.MESSAGE_URL, "10028", sms);
	}

	/** Opens the mailbox as parent 21 and taps the letter with that text. */
	static Intent openLetter(MailBoxActivity box, String text) {
		// The rows live in the ListView inside the pull-to-refresh wrapper, not in the wrapper
		// itself.
		ListView list = ((PullToRefreshListView) box.findViewById(R.id.mailbox_listview)).getRefreshableView();
		TestBackend.await(() -> MessagesLogin.rows(list).getCount() > 0);
		for (int i = 0; i < MessagesLogin.rows(list).getCount(); i++) {
			if (text.equals(((cn.teltaren.xxt.db.bean.MessageHistroy) MessagesLogin.rows(list).getItem(i)).getContent())) {
				// Row i of MessagesLogin.rows sits at ListView position i + 1, so the click passes
				// the shifted position and id. The first matching text wins.
				list.performItemClick(null, i + 1, i + 1);
				return MessagesLogin.started(box, MailBoxDetailActivity.class);
			}
		}
		// No row with that text fails the test, instead of returning null.
		throw new AssertionError("no letter " + text);
	}

	@Test
	public void aLetterIsListedAndOpenedAsRead() {
		teacherWrites("请周五来校开家长会");
		MessagesLogin.parent();
		MailBoxActivity box = Robolectric.buildActivity(MailBoxActivity.class).setup().get();
		Intent detail = openLetter(box, "请周五来校开家长会");

		assertEquals(MailBoxDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("王老师", detail.getStringExtra("sendName"));
		// After opening, the letter's status for receiver 21 of type 2 must read 2 in the local
		// MailBoxDao.
		assertEquals(2, new MailBoxDao(box).queryStatusByMsgId(detail.getIntExtra("msgId", 0), 21, 2));
	}

	@Test
	public void aReplyReachesTheTeacherAndMarksTheLetterReplied() {
		Backend backend = TestBackend.get();
		teacherWrites("孩子最近作业完成得很好");
		MessagesLogin.parent();
		MailBoxActivity box = Robolectric.buildActivity(MailBoxActivity.class).setup().get();
		Intent open = openLetter(box, "孩子最近作业完成得很好");
		MailBoxDetailActivity detail = Robolectric.buildActivity(MailBoxDetailActivity.class, open).setup().get();
		((EditText) detail.findViewById(R.id.chat_edit)).setText("谢谢老师");
		detail.findViewById(R.id.chat_btn_send).performClick();
		int msgId = open.getIntExtra("msgId", 0);
		// The reply updates the status asynchronously, so the test waits until it reads 1 before
		// checking the request.
		TestBackend.await(() -> new MailBoxDao(detail).queryStatusByMsgId(msgId, 21, 2) == 1);

		JsonObject sent = backend.lastRequest("10028");
		assertEquals("谢谢老师", sent.get("content").getAsString());
		// The reply goes out under the same command 10028, addressed with receiveId 1.
		assertEquals(1, sent.get("receiveId").getAsInt());
		List<MailBoxReply> replies = new MailBoxReplyDao(detail).queryAll(msgId, 21, 2);
		// The reply is also kept locally under the same message id and receiver.
		assertEquals("谢谢老师", replies.get(0).getContent());
		detail.onBackPressed();
		// Going back sets result code 5 on the detail screen.
		assertEquals(5, shadowOf(detail).getResultCode());
	}
}
