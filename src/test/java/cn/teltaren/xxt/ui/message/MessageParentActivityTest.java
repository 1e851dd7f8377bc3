/*
 * Covers the parent's message tab (MessageParentActivity) and the shortcut chooser it opens. A
 * teacher's chat is posted to parent 21 first, the role is switched to the parent, and the screen
 * is built. Each check then drives the list, grid or chooser and waits on the database or the
 * backend. teacherSays() leaves the teacher logged in, so every test logs the parent in again
 * before building a screen. layout() gives the list real child views, so touch events and
 * getChildAt can reach rows.
 */
package cn.teltaren.xxt.ui.message;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.NewMessage;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.URLHelper;
import cn.teltaren.xxt.ui.nav.notice.NoticeListAcitivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageParentActivityTest {

	/** The teacher's chat to parent 21, sent as the app sends it. */
	static void teacherSays(String text) {
		// The chat is sent as the teacher with cmd 10031 to contact 21 of type 2, which parent()
		// logs in as user 21.
		MessagesLogin.teacher();
		Map<String, Object> chat = new HashMap<String, Object>();
		chat.put("messageType", 0);
		chat.put("contactId", 21);
		chat.put("contactType", 2);
		chat.put("content", text);
		MessagesLogin.post(URLHelper.CONTACTS_URL, "10031", chat);
	}

	static void layout(View v) {
		// EXACTLY specs at 480x800 force a full-size layout, so the list creates views for its
		// visible rows.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	@Test
	public void theParentListShowsTheChatAndTheGridAndASwipeDeletes() {
		teacherSays("请带好作业本");
		MessagesLogin.parent();
		MessageParentActivity screen = Robolectric.buildActivity(MessageParentActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.parent_listview)).getRefreshableView();
		// Both must hold before going on: the chat stored locally under parent 21 and teacher 1,
		// and a conversation row for contact 1 of type 1 in the list.
		TestBackend.await(() -> MessagesLogin.indexOf(new ChatMessageDao(screen).queryChatHistory(1, 1, 21, 2, 0), "请带好作业本") >= 0
				&& MessagesLogin.conversationWith(list, 1, 1) >= 0);
		// Two is added for the header rows ahead of the adapter's items. This matches the child
		// index only while the list sits at the top.
		int at = MessagesLogin.conversationWith(list, 1, 1) + 2;

		GridView grid = (GridView) screen.findViewById(R.id.teacher_gridView1);
		// The parent's grid shows four cells, with 通知 first.
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("通知", ((NewMessage) grid.getAdapter().getItem(0)).getMsgName());

		layout(list);
		View row = list.getChildAt(at);
		// Events are sent through the middle of the row, so the move stays within that one row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A leftward drag from x 400 to x 100 in three 10 ms steps is the swipe that should reveal
		// the row's control area.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y, 0));
		// The list is laid out again because the swipe changes the row's views, and the new state
		// shows only after a pass.
		layout(list);
		View control = list.getChildAt(at).findViewById(R.id.control_area);
		assertEquals(View.VISIBLE, control.getVisibility());

		list.getChildAt(at).findViewById(R.id.cdt_del).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 0 of the confirm dialog deletes. Afterwards both the conversation row and the
		// stored chat must be gone.
		shadowOf(dialog).clickOnItem(0);
		assertEquals(-1, MessagesLogin.conversationWith(list, 1, 1));
		assertEquals(-1, MessagesLogin.indexOf(new ChatMessageDao(screen).queryChatHistory(1, 1, 21, 2, 0), "请带好作业本"));
	}

	@Test
	public void choosingShortcutsPutsTheMailboxOnTheGrid() {
		MessagesLogin.parent();
		MessageParentActivity screen = Robolectric.buildActivity(MessageParentActivity.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.teacher_gridView1);
		// Position 3 of the grid is the cell that opens MessageParentMoreActivity.
		grid.performItemClick(null, 3, 3);
		Intent more = MessagesLogin.started(screen, MessageParentMoreActivity.class);
		assertEquals(MessageParentMoreActivity.class.getName(), more.getComponent().getClassName());

		MessageParentMoreActivity chooser = Robolectric.buildActivity(MessageParentMoreActivity.class, more).setup().get();
		// The chooser loads its choices on the main looper, so a second of idle time lets that
		// load finish before long-pressing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView all = (GridView) chooser.findViewById(R.id.message_more_grid);
		// Three shortcuts are already selected, so item 6 is refused with the limit toast.
		// Long-pressing item 0 drops one selection, which lets item 6 in.
		longPress(all, 6);
		assertEquals("至多选择3个,请删除选中的某一个", ShadowToast.getTextOfLatestToast());
		longPress(all, 0);
		longPress(all, 6);
		chooser.onBackPressed();
		assertEquals(MessageParentMoreActivity.MORE_RESULT_CODE, shadowOf(chooser).getResultCode());

		// onActivityResult is called directly with request code 101 and MORE_RESULT_CODE, and the
		// grid's third cell then reads 信箱.
		screen.onActivityResult(101, MessageParentMoreActivity.MORE_RESULT_CODE, null);
		assertEquals("信箱", ((NewMessage) grid.getAdapter().getItem(2)).getMsgName());
	}

	@Test
	public void backingOutOfTheChooserAtOnceLeavesTheGridAsItWas() {
		MessagesLogin.parent();
		MessageParentActivity screen = Robolectric.buildActivity(MessageParentActivity.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.teacher_gridView1);
		String third = ((NewMessage) grid.getAdapter().getItem(2)).getMsgName();
		grid.performItemClick(null, 3, 3);
		Intent more = MessagesLogin.started(screen, MessageParentMoreActivity.class);

		// Not made visible: Robolectric would run the loading spinner's frames and move the clock past the load.
		MessageParentMoreActivity chooser = Robolectric.buildActivity(MessageParentMoreActivity.class, more)
				.create().start().resume().get();
		// Backing out before the chooser's load runs must finish it as RESULT_CANCELED and leave
		// the grid's four cells and third name unchanged.
		chooser.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(chooser.isFinishing());
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(third, ((NewMessage) grid.getAdapter().getItem(2)).getMsgName());
	}

	static void longPress(GridView grid, int position) {
		// The listener is called directly with a null view, passing the position as the id as
		// well, so no laid-out cell is needed.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
	}

	@Test
	public void theNewMessagesEntryOpensTheSchoolMessageDetails() {
		MessagesLogin.parent();
		MessageParentActivity screen = Robolectric.buildActivity(MessageParentActivity.class).setup().get();
		Backend backend = TestBackend.get();
		// The screen's own 20010 request must have gone out before the teacher's chat is sent.
		TestBackend.await(() -> backend.lastRequest("20010") != null);
		teacherSays("明天春游");
		// teacherSays() switched the role to the teacher, so the parent logs in again before the
		// screen is used.
		MessagesLogin.parent();

		screen.findViewById(R.id.new_msg_layout).performClick();
		Intent details = MessagesLogin.started(screen, MessageParentSetActivity.class);
		assertEquals(MessageParentSetActivity.class.getName(), details.getComponent().getClassName());
		MessageParentSetActivity set = Robolectric.buildActivity(MessageParentSetActivity.class, details).setup().get();
		ListView rows = (ListView) set.findViewById(R.id.parent_msg_listView);
		TestBackend.await(() -> rows.getAdapter().getCount() > 0);
		boolean shown = false;
		// The rows can hold items of other types, so each one is type-checked before its content
		// is read.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			shown |= row instanceof ChatMessage && "明天春游".equals(((ChatMessage) row).getContent());
		}
		assertTrue(shown);
	}

	@Test
	public void aShortcutOpensItsScreenOnlyWithThePaidCode() {
		// With an empty role code, the first grid cell only shows the permission toast.
		MessagesLogin.parent().setRoleCode("");
		MessageParentActivity unpaid = Robolectric.buildActivity(MessageParentActivity.class).setup().get();
		((GridView) unpaid.findViewById(R.id.teacher_gridView1)).performItemClick(null, 0, 0);
		assertEquals(unpaid.getString(R.string.role_permission_hint_txt), ShadowToast.getTextOfLatestToast());

		// The code is granted to user 21 of type 2 on the backend, so a fresh login picks it up.
		// The same click must then start NoticeListAcitivity.
		TestBackend.get().grantRoleCode(21, 2, "YingYongV2");
		MessagesLogin.parent();
		MessageParentActivity screen = Robolectric.buildActivity(MessageParentActivity.class).setup().get();
		((GridView) screen.findViewById(R.id.teacher_gridView1)).performItemClick(null, 0, 0);
		assertNotNull(MessagesLogin.started(screen, NoticeListAcitivity.class));
	}
}
