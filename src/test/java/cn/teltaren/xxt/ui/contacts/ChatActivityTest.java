/*
 * Tests ChatActivity for a parent talking to a teacher, against the shared test backend.
 * withTeacher builds the chat intent, payingParent grants the chat role code and logs in parent
 * 22, and storeNewMessages copies fetched messages into the local store as the heartbeat does. The
 * tests cover sending text and pictures, the disabled input without the code, drafts and read
 * state, resending a failed picture, and where a new message lands after older pages are loaded.
 * Several tests switch accounts with MessagesLogin.teacher to check, through request 10021, what
 * the teacher received.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.IMService;
import cn.teltaren.xxt.net.IMServiceTest;
import cn.teltaren.xxt.net.InstanceMessageHelper;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.MessageListResponse;
import cn.teltaren.xxt.net.URLHelper;
import cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest;
import cn.teltaren.xxt.ui.message.MessagesLogin;
import cn.teltaren.xxt.ui.popup.SelectPicPopup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** The chat with the teacher as IntentUtil.gotoChatActivity opens it. */
	public static Intent withTeacher() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		// These extras make the chat open with contact 1 of type 1, the same pair the local
		// history queries below use.
		i.putExtra("contactId", 1);
		i.putExtra("contactType", 1);
		i.putExtra("contactName", "王老师");
		i.putExtra("contactAvatar", "");
		i.putExtra("groupId", 0);
		i.putExtra("messageType", 0);
		return i;
	}

	/** Parent role 22 with the paid chat code (the seed grants none). */
	static void payingParent() {
		TestBackend.get().grantRoleCode(22, 2, "TongXunLuV2");
		MessagesLogin.as(MessagesLogin.PARENT, "parent123", 22);
	}

	/** Fetches the logged-in user's new messages as the heartbeat does and stores them for that user. */
	public static void storeNewMessages(int userId, int userType) throws Exception {
		// The reply is parsed into MessageListResponse, and its items are inserted for the given
		// user id and type. The caller must already be logged in as that user, because the request
		// uses the current session.
		InstanceMessageHelper.insertReceiverMessage(RuntimeEnvironment.getApplication(), HttpManager.jsonParse(
				MessageApi.getSMSListRequest(RuntimeEnvironment.getApplication(), ""), MessageListResponse.class).getItems(), userId, userType);
	}

	@Test
	public void aTextAndAPictureAreSentToTheTeacherAndStored() throws Exception {
		Backend backend = TestBackend.get();
		payingParent();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, withTeacher()).setup().get();
		((EditText) chat.findViewById(R.id.chat_edit)).setText("王老师，孩子今天请假");
		chat.findViewById(R.id.chat_btn_send).performClick();
		ChatMessageDao dao = new ChatMessageDao(chat);
		// The text is sent asynchronously, so the test waits until the local history for parent 22
		// (type 2) with contact 1 (type 1) holds it.
		TestBackend.await(() -> MessagesLogin.indexOf(dao.queryChatHistory(22, 2, 1, 1, 0), "王老师，孩子今天请假") >= 0);

		assertEquals("王老师，孩子今天请假", backend.lastRequest("10031").get("content").getAsString());
		List<ChatMessage> rows = dao.queryChatHistory(22, 2, 1, 1, 0);
		ChatMessage stored = rows.get(MessagesLogin.indexOf(rows, "王老师，孩子今天请假"));
		// A non-null msgId shows the stored row was given an id, not left as a bare local draft.
		assertNotNull(stored.getMsgId());

		// A real 40×30 PNG is written so that the upload reads an actual image file.
		File picture = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		chat.findViewById(R.id.btn_chat_add_image1).performClick();
		SelectPicPopup select = Robolectric.buildActivity(SelectPicPopup.class, MessagesLogin.started(chat, SelectPicPopup.class)).setup().get();
		select.findViewById(R.id.alert_dialog_btn_pick).performClick();
		// The picker path goes through SelectPicPopup and then PreviewPopup; the test fakes the
		// preview's OK result carrying imagePath.
		Intent pick = MessagesLogin.started(chat, cn.teltaren.xxt.ui.popup.PreviewPopup.class);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture.getPath()));
		// The earlier text request had no images, so the wait ends only once a 10031 request holds
		// exactly one image.
		TestBackend.await(() -> backend.lastRequest("10031").has("images")
				&& backend.lastRequest("10031").getAsJsonArray("images").size() == 1);
		assertTrue(backend.lastRequest("10031").getAsJsonArray("images").get(0).getAsJsonObject()
				.get("original").getAsString().contains("/files/"));

		MessagesLogin.teacher();
		// After switching to the teacher, the 10021 reply must contain the text, which proves it
		// reached the other side.
		assertTrue(MessagesLogin.post(URLHelper.MESSAGE_URL, "10021", new HashMap<String, Object>()).contains("孩子今天请假"));
	}

	@Test
	public void withoutThePaidCodeTheInputIsDisabled() {
		// Clearing the session's role code before the chat opens is what disables the input and
		// raises the permission toast.
		MessagesLogin.parent().setRoleCode("");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, withTeacher()).setup().get();
		assertFalse(chat.findViewById(R.id.chat_edit).isEnabled());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("没有权限发送消息"));
	}

	@Test
	public void aDraftComesBackAndMassMessagesShowAndAreRead() throws Exception {
		MessagesLogin.teacher();
		Map<String, Object> mass = new HashMap<String, Object>();
		Map<String, Object> to = new HashMap<String, Object>();
		to.put("contactId", 22);
		to.put("contactType", 2);
		mass.put("receiverIdsItem", new Object[] { to });
		mass.put("content", "本周五下午放假");
		// The teacher sends one message to contact 22 of type 2 through 10023; the parent then
		// logs in and stores it locally.
		MessagesLogin.post(URLHelper.MESSAGE_URL, "10023", mass);
		payingParent();
		storeNewMessages(22, 2);

		ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, withTeacher()).setup();
		ListView rows = ((PullToRefreshListView) first.get().findViewById(R.id.chat_listview)).getRefreshableView();
		TestBackend.await(() -> MessagesLogin.rowWith(rows, "本周五下午放假") >= 0);
		// Zero unread after the row shows means that opening the chat marks the stored message as
		// read.
		assertEquals(0, InstanceMessageHelper.queryAllUnreadMessageCount(first.get(), 22, 2));

		((EditText) first.get().findViewById(R.id.chat_edit)).setText("草稿未发");
		// Running the full teardown triggers the draft save, and a fresh chat with the same
		// contact shows the unsent text again.
		first.pause().stop().destroy();
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, withTeacher()).setup().get();
		assertEquals("草稿未发", ((EditText) again.findViewById(R.id.chat_edit)).getText().toString());
	}

	@Test
	public void aPictureWhoseSendFailedReachesTheTeacherWhenResent() throws Exception {
		payingParent();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, withTeacher()).setup().get();
		ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();
		// Converts the adapter's last position into a child index among visible views: headers
		// plus count minus one minus the first visible position. For example, with 1 header, 3
		// rows and first visible 0, the last row is child 3.
		Supplier<View> lastRow = () -> rows.getChildAt(rows.getHeaderViewsCount() + MessagesLogin.rows(rows).getCount() - 1 - rows.getFirstVisiblePosition());
		File picture = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		HttpManager.isNetAvailable = false; // the chat request is refused, the upload still goes through
		try {
			chat.findViewById(R.id.btn_chat_add_image1).performClick();
			SelectPicPopup select = Robolectric.buildActivity(SelectPicPopup.class, MessagesLogin.started(chat, SelectPicPopup.class)).setup().get();
			select.findViewById(R.id.alert_dialog_btn_pick).performClick();
			Intent pick = MessagesLogin.started(chat, cn.teltaren.xxt.ui.popup.PreviewPopup.class);
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture.getPath()));
			// Success or failure is read from the row itself: the progress bar gone and the failed
			// marker shown.
			TestBackend.await(() -> lastRow.get() != null && lastRow.get().findViewById(R.id.chat_item_progressBar).getVisibility() == View.GONE
					&& lastRow.get().findViewById(R.id.send_failed).getVisibility() == View.VISIBLE);
		} finally {
			// The network flag is restored in finally so the resend and later tests can reach the
			// backend.
			HttpManager.isNetAvailable = true;
		}

		// Tapping the failed marker asks whether to resend; the positive button confirms.
		lastRow.get().findViewById(R.id.send_failed).performClick();
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait also ends on the failure toast, so a failed resend is reported by the assertion
		// below instead of by a timeout.
		TestBackend.await(() -> lastRow.get().findViewById(R.id.chat_image_content).getVisibility() == View.VISIBLE
				|| "图片发送失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("the resent picture failed again", "图片发送失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		View sent = lastRow.get().findViewById(R.id.chat_image_content);
		MessagesLogin.teacher();
		// The image view's content description must appear in the teacher's 10021 reply, which
		// ties the resent picture to what arrived.
		assertTrue(MessagesLogin.post(URLHelper.MESSAGE_URL, "10021", new HashMap<String, Object>()).contains(sent.getContentDescription()));
	}

	@Test
	public void aNewMessageAfterLoadingOlderOnesShowsAtTheBottom() throws Exception {
		MessagesLogin.teacher();
		// Twenty messages give two pages: the chat first shows 10, and pulling loads the older 10,
		// for 20 in total.
		for (int i = 1; i <= 20; i++) IMServiceTest.chat(22, 2, "第" + i + "次作业提醒");
		payingParent();
		storeNewMessages(22, 2);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, withTeacher()).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.chat_listview);
		ListView rows = pull.getRefreshableView();
		TestBackend.await(() -> MessagesLogin.rows(rows).getCount() == 10);
		HomeSchoolCircleActivityTest.pull(pull, true);
		TestBackend.await(() -> MessagesLogin.rows(rows).getCount() == 20);

		MessagesLogin.teacher();
		IMServiceTest.chat(22, 2, "明天上午停课");
		payingParent();
		storeNewMessages(22, 2);
		// The new-message broadcast reloads the chat. Of 21 messages only the newest 10 remain,
		// and the new one sits last at index 9, at the bottom.
		chat.sendBroadcast(new Intent(IMService.IM_NEW_MESSAGE_ACTION));
		TestBackend.await(() -> MessagesLogin.rows(rows).getCount() == 10);
		assertEquals(9, MessagesLogin.rowWith(rows, "明天上午停课"));
	}
}
