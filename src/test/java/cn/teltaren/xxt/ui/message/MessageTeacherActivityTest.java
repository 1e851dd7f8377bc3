/*
 * Tests the teacher's message tab (MessageTeacherActivity). The first test covers a parent's chat:
 * it is sent through MessageApi, then shows up in the teacher's list, and clicking it opens
 * ChatActivity for contact 21. The second goes through the main framework's first tab. It opens
 * each school screen from grid cells 4–7 and follows a parent's question through the answer
 * screen. It then checks both the 10084 request and the reloaded answer list.
 */
package cn.teltaren.xxt.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.AskReplyListItem;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.api.AskReplyApi;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.SelectClassActivity;
import cn.teltaren.xxt.ui.contacts.ChatActivity;
import cn.teltaren.xxt.ui.login.AccountTestSupport;
import cn.teltaren.xxt.ui.nav.SchoolTestLogin;
import cn.teltaren.xxt.ui.nav.askreply.AskQuestionActivity;
import cn.teltaren.xxt.ui.nav.askreply.AskReplyDetailAcitivity;
import cn.teltaren.xxt.ui.nav.askreply.AskReplyListAcitivity;
import cn.teltaren.xxt.ui.nav.attendance.QTAttendanceActivity;
import cn.teltaren.xxt.ui.nav.exam.ExamListActivity;
import cn.teltaren.xxt.ui.nav.schedule.ScheduleActivity;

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
		// The parent sends to contact 1 of type 1, the teacher, with cmd placed in the map that
		// sendChatSMSRequest posts.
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
		// From the teacher's side the history is looked up as contact 21 of type 2 viewed by user
		// 1 of type 1, the reverse of the parent's view.
		TestBackend.await(() -> MessagesLogin.indexOf(new ChatMessageDao(tab).queryChatHistory(21, 2, 1, 1, 0), "老师您好") >= 0
				&& MessagesLogin.conversationWith(list, 21, 2) >= 0);
		int row = MessagesLogin.conversationWith(list, 21, 2);
		// Loading the tab must have made a 10022 request.
		assertNotNull(backend.lastRequest("10022"));

		// Two is added for the header rows ahead of the adapter's items. The chat screen must be
		// opened for contact 21.
		list.performItemClick(null, row + 2, 0);
		Intent next = MessagesLogin.started(tab, ChatActivity.class);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(21, next.getIntExtra("contactId", 0));
	}

	/** From the app's start the teacher's grid opens questions, attendance, timetable and exams; the teacher answers a parent's question. */
	@Test
	public void teachersGridOpensTheSchoolScreensAndAnswersAParentsQuestion() throws Exception {
		Backend backend = AccountTestSupport.backend();
		MessagesLogin.parent();
		Map<String, Object> ask = new HashMap<String, Object>();
		ask.put("subjectId", 2);
		ask.put("gradeId", 3);
		ask.put("content", "分数怎么比大小？");
		// The question is posted as the parent for subject 2 and grade 3, so the teacher's
		// question list has something to show.
		AskReplyApi.askQuestionRequest(org.robolectric.RuntimeEnvironment.getApplication(), ask);

		MainFrameworkActivity main = AccountTestSupport.teacherMain();
		// The tab's content intent is taken from the current tab spec and opened as its own
		// activity, which is how the main screen hosts it.
		MessageTeacherActivity tab = AccountTestSupport.open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		// Launches from startup are cleared so that each read in the loop returns the launch from
		// that cell's click.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		GridView grid = (GridView) tab.findViewById(R.id.teacher_gridView1);
		// Pending main-thread work is run so the grid's cells exist before getChildAt reads them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String[] names = { "答疑", "考勤", "课程表", "成绩" };
		Class<?>[] screens = { AskReplyListAcitivity.class, QTAttendanceActivity.class, ScheduleActivity.class, ExamListActivity.class };
		Intent[] opened = new Intent[4];
		// Cells 4 to 7 must show these names in order and each must start its matching screen.
		for (int i = 0; i < 4; i++) {
			android.view.View cell = grid.getChildAt(4 + i);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.msg_name)).getText().toString());
			grid.performItemClick(cell, 4 + i, 4 + i);
			opened[i] = shadowOf(tab).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
		}
		Activity exams = AccountTestSupport.open(opened[3]);
		// The exam list starts SelectClassActivity as soon as it opens.
		assertEquals(SelectClassActivity.class.getName(), shadowOf(exams).getNextStartedActivity().getComponent().getClassName());

		AskReplyListAcitivity questions = AccountTestSupport.open(opened[0]);
		PullToRefreshListView list = (PullToRefreshListView) questions.findViewById(R.id.ask_reply_list);
		// The question must be loaded and be the first row before it is clicked.
		TestBackend.await(() -> SchoolTestLogin.rows(list).getCount() > 0
				&& "分数怎么比大小？".equals(((AskReplyListItem) SchoolTestLogin.rows(list).getItem(0)).getContent()));
		// Position 1 is the first question, past the list's one header row.
		list.getRefreshableView().performItemClick(null, 1, 0);
		AskReplyDetailAcitivity detail = AccountTestSupport.open(shadowOf(questions).getNextStartedActivity());
		detail.findViewById(R.id.ask_reply_detail_btn_answer).performClick();
		Intent answering = shadowOf(detail).getNextStartedActivity();
		AskQuestionActivity answer = AccountTestSupport.open(answering);
		((TextView) answer.findViewById(R.id.message_ed_content)).setText("通分以后再比较分子。");
		answer.findViewById(R.id.btn_send).performClick();
		// The answer is sent in the background and the screen finishes on success. The 10084
		// request must carry the typed text.
		TestBackend.await(() -> answer.isFinishing());
		assertEquals("通分以后再比较分子。", backend.lastRequest("10084").get("content").getAsString());
		// Handing the answer screen's result to the detail screen makes it reload its answers,
		// which must then hold exactly the new one.
		shadowOf(detail).receiveResult(answering, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
		PullToRefreshListView answers = (PullToRefreshListView) detail.findViewById(R.id.ask_reply_detail_answer);
		TestBackend.await(() -> SchoolTestLogin.rows(answers).getCount() == 1);
		assertEquals("通分以后再比较分子。", ((AskReplyListItem) SchoolTestLogin.rows(answers).getItem(0)).getContent());
	}
}
