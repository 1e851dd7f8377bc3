/*
 * Checks the teacher's outbox (MessageHistoryActivity) after a mass message is posted straight to
 * the backend, skipping the compose screen. outboxAfterSending() posts cmd 10023 for class 301 and
 * builds the outbox afterwards. It then waits until the row with the text appears. row() finds
 * that row's index in the unwrapped adapter, which the tests turn into list positions for clicks.
 */
package cn.teltaren.xxt.ui.message;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.MessageHistroy;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.URLHelper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageHistoryActivityTest {

	/** The teacher's mass message (cmd 10023) to class 301, then the outbox as the teacher grid opens it. */
	static MessageHistoryActivity outboxAfterSending(String text) {
		MessagesLogin.teacher();
		// Class 301 is sent as a group of type 2, the same shape the compose screen's request is
		// checked for.
		Map<String, Object> cls = new HashMap<String, Object>();
		cls.put("groupId", "301");
		cls.put("groupType", 2);
		Map<String, Object> mass = new HashMap<String, Object>();
		mass.put("groupIdsItem", new Object[] { cls });
		mass.put("content", text);
		MessagesLogin.post(URLHelper.MESSAGE_URL, "10023", mass);
		// The outbox is built only after the post, so its first load already includes the message.
		MessageHistoryActivity outbox = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) outbox.findViewById(R.id.message_history_listview)).getRefreshableView();
		// The list loads asynchronously; waiting on the exact text avoids matching rows left
		// behind by earlier tests.
		TestBackend.await(() -> row(list, text) >= 0);
		return outbox;
	}

	/** The adapter index of the outbox row with that text, or -1. */
	static int row(ListView list, String text) {
		// The index is into the wrapped adapter, below any header rows, so a click position must
		// add the header count.
		for (int i = 0; i < MessagesLogin.rows(list).getCount(); i++) {
			if (text.equals(((MessageHistroy) MessagesLogin.rows(list).getItem(i)).getContent())) return i;
		}
		return -1;
	}

	@Test
	public void theOutboxListsTheSentMessageAndSearchOpensIt() {
		MessageHistoryActivity outbox = outboxAfterSending("下周一交春游回执");
		ListView list = ((PullToRefreshListView) outbox.findViewById(R.id.message_history_listview)).getRefreshableView();
		MessageHistroy first = (MessageHistroy) MessagesLogin.rows(list).getItem(row(list, "下周一交春游回执"));
		// Class 301's message counts two receivers, the two parents the receive-status test
		// expects to see listed.
		assertEquals(2, first.getReceiverCount());

		((EditText) outbox.findViewById(R.id.et_search)).setText("春游回执");
		ListView found = (ListView) outbox.findViewById(R.id.message_history_search_listview);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		Intent status = MessagesLogin.started(outbox, MessageReceiveStatusActivity.class);
		assertEquals(MessageReceiveStatusActivity.class.getName(), status.getComponent().getClassName());
		// The receive-status screen is opened with the outbox row's message id under "messageId".
		assertEquals(first.getMsgId(), status.getIntExtra("messageId", 0));
	}

	@Test
	public void theReceiveStatusShowsTheMessageAndItsReceivers() {
		MessageHistoryActivity outbox = outboxAfterSending("家长会通知回执");
		ListView list = ((PullToRefreshListView) outbox.findViewById(R.id.message_history_listview)).getRefreshableView();
		// Adding 1 to the adapter index gives the ListView position past the one header row above
		// the outbox rows.
		list.performItemClick(null, row(list, "家长会通知回执") + 1, 0);
		Intent open = MessagesLogin.started(outbox, MessageReceiveStatusActivity.class);
		MessageReceiveStatusActivity status = Robolectric.buildActivity(MessageReceiveStatusActivity.class, open).setup().get();
		TextView receivers = (TextView) status.findViewById(R.id.message_receive_status_receiver_txt);
		// The receivers are loaded after the screen opens, so the test waits for the text before
		// reading it.
		TestBackend.await(() -> receivers.getText().length() > 0);

		assertEquals("家长会通知回执", ((TextView) status.findViewById(R.id.message_receive_status_content_txt)).getText().toString());
		assertTrue(receivers.getText().toString().contains("李明家长"));
		assertTrue(receivers.getText().toString().contains("赵强家长"));
	}
}
