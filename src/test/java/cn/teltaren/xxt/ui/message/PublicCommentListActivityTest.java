/*
 * Tests the comment list of a public account article. openComments() builds BrowserActivity with
 * the article's extras and taps its comment button. It then opens PublicCommentListActivity from
 * the launched intent. One test checks the 100214 list request and that a posted comment appears
 * on top. The other points HttpManager at an unreachable server while a reload runs, and checks
 * that the refresh state is cleared.
 */
package cn.teltaren.xxt.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.PublicComment;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.contacts.ContactsTestSupport;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublicCommentListActivityTest {

	/** The article's browser (as a public account's article opens it), then its comment list. */
	static PublicCommentListActivity openComments() {
		Bundle b = new Bundle();
		b.putString("url", "http://203.0.113.29:3005/mobile/pull/web/article/70001");
		b.putString("title", "期末考试安排");
		// The article id 70001 is passed as msgId, and the comment list must send it as detailId.
		b.putInt("type", 2);
		b.putInt("msgId", 70001);
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtras(b)).setup().get();
		browser.findViewById(R.id.commentlist).performClick();
		return ContactsTestSupport.open(PublicCommentListActivity.class, ContactsTestSupport.next(PublicCommentListActivity.class));
	}

	static ListAdapter rows(PublicCommentListActivity a) {
		ListAdapter adapter = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView().getAdapter();
		// The header row is unwrapped so that index 0 is the first comment.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** cmd 100214 lists the comments; posting one (100213) reloads page 1 with it on top. */
	@Test
	public void parentCommentsOnAnArticle() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		PublicCommentListActivity a = openComments();
		TestBackend.await(() -> rows(a).getCount() >= 1);
		// Other tests may have left comments behind, so the starting count is recorded and the
		// check is for exactly one more.
		int shown = rows(a).getCount();
		assertEquals("70001", backend.lastRequest("100214").get("detailId").getAsString());

		((EditText) a.findViewById(R.id.edittext)).setText("考试范围是哪些？");
		a.findViewById(R.id.send_comment).performClick();
		// The success toast comes before the reload, so the count is awaited separately; the new
		// comment must be first and signed 李明家长.
		ContactsTestSupport.awaitToast("评论成功");
		TestBackend.await(() -> rows(a).getCount() == shown + 1);
		PublicComment top = (PublicComment) rows(a).getItem(0);
		assertEquals("考试范围是哪些？", top.getcontent());
		assertEquals("李明家长", top.getname());
	}

	/** A failed load ends the pull-to-refresh. */
	@Test
	public void failedLoadEndsTheRefresh() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		PublicCommentListActivity a = openComments();
		TestBackend.await(() -> rows(a).getCount() >= 1);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.listview);
		// Port 1 on loopback makes every request fail. The finally block points the property back
		// at the test backend so later tests are unaffected.
		System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		try {
			// The list is put into the refreshing state first, so the test can show the failed
			// load is what ends it.
			pull.setRefreshing(false);
			assertTrue(pull.isRefreshing());
			int toasts = ShadowToast.shownToastCount();
			// The load is started directly, and a new toast marks its failure before the refresh
			// state is checked.
			a.getCommentList("70001");
			TestBackend.await(() -> ShadowToast.shownToastCount() > toasts);
			assertFalse(pull.isRefreshing());
		} finally {
			System.setProperty(HttpManager.SERVER_PROPERTY, backend.url());
		}
	}
}
