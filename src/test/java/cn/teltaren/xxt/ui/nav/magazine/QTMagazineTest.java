/*
 * Walks the magazine screens. The grid of issues leads to a cover, the cover to a menu of
 * directories, and a directory to a paged reader of web views. Each step builds the next activity
 * from the intent the previous one started, and the next helper checks that intent's target class.
 * A login helper grants the role code first, so the magazine is available to both the parent and
 * the student.
 */
package cn.teltaren.xxt.ui.nav.magazine;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.MagazineItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.login.AccountTestSupport;
import cn.teltaren.xxt.ui.nav.SchoolTestLogin;
import cn.teltaren.xxt.ui.popup.SharePopup;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QTMagazineTest {

	static Backend loggedIn(String account, String password, int userId, int userType) throws Exception {
		// This uses the backend set up by the account test support, then grants the role code
		// before logging in so the role may open the magazine.
		Backend backend = AccountTestSupport.backend();
		backend.grantRoleCode(userId, userType, "YingYongV2");
		SchoolTestLogin.login(account, password, userId);
		return backend;
	}

	/**
	 * The next started activity must target cls. It is then built from that intent so its extras
	 * carry over.
	 */
	static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void parentReadsAChapterOfAnIssue() throws Exception {
		Backend backend = loggedIn("13800000002", "parent123", 21, 2);
		QTMagazineActivity activity = Robolectric.buildActivity(QTMagazineActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.magazine_gridview)).getRefreshableView();
		// The issue grid loads asynchronously, and two issues are expected.
		TestBackend.await(() -> grid.getAdapter().getCount() == 2);
		MagazineItem first = (MagazineItem) grid.getAdapter().getItem(0);
		int reads = first.getReadNumber();
		// Tapping the item's background view both records a read on the backend and starts the
		// cover screen.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.magazine_gridview_item_background).performClick();
		// The wait matches on postId, so an older request recorded under 50003 for another issue
		// cannot satisfy it.
		TestBackend.await(() -> backend.lastRequest("50003") != null
				&& backend.lastRequest("50003").get("postId").getAsInt() == first.getPostId());
		// The read count is raised on the same item object the adapter holds, so the value read
		// before the tap grows by exactly one.
		assertEquals(reads + 1, first.getReadNumber());

		QTMagazineCoverActivity cover = next(activity, QTMagazineCoverActivity.class);
		cover.findViewById(R.id.magazine_cover).performClick();
		QTMagazineMenuActivity menu = next(cover, QTMagazineMenuActivity.class);
		ListView directories = (ListView) menu.findViewById(R.id.magazine_menu_list);
		// The menu's list stays hidden until its directories arrive. Three directory rows and two
		// pager pages are expected.
		TestBackend.await(() -> directories.getVisibility() == View.VISIBLE && directories.getAdapter().getCount() == 3);
		assertEquals(2, ((ViewPager) menu.findViewById(R.id.magazine_vpager)).getAdapter().getCount());

		// Tapping directory row 2 opens the reader on page 2 of its 4 pages.
		directories.performItemClick(null, 2, 0);
		QTMagazineReadActivity read = next(menu, QTMagazineReadActivity.class);
		ViewPager pages = (ViewPager) read.findViewById(R.id.magazine_read_vpager);
		assertEquals(4, pages.getAdapter().getCount());
		assertEquals(2, pages.getCurrentItem());
		// Idling lets the pager create its fragments, so each fragment's WebView has loaded its
		// URL before the loop reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String url = null;
		// The loop scans every created fragment, because the pager also keeps the pages next to
		// the current one, and picks the WebView whose URL ends in /3.
		for (android.support.v4.app.Fragment f : read.getSupportFragmentManager().getFragments()) {
			WebView page = (WebView) f.getView().findViewById(R.id.magazine_read_webview);
			if (shadowOf(page).getLastLoadedUrl().endsWith("/3")) url = shadowOf(page).getLastLoadedUrl();
		}
		// Page index 2 maps to the URL suffix 3, under the issue's post id.
		assertEquals(backend.url() + "/mobile/pull/magazine/" + first.getPostId() + "/3", url);
		// The URL is fetched for real from the backend to show that the page holds the expected
		// article text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("学生作品 第1篇"));
		}
	}

	@Test
	public void studentSharesTheNewestIssue() throws Exception {
		loggedIn("s31", "student123", 31, 3);
		QTMagazineActivity activity = Robolectric.buildActivity(QTMagazineActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.magazine_gridview)).getRefreshableView();
		TestBackend.await(() -> grid.getAdapter().getCount() == 2);
		activity.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(SharePopup.class.getName(), share.getComponent().getClassName());
		// The share popup's title extra is the name of the first issue in the grid.
		assertEquals(((MagazineItem) grid.getAdapter().getItem(0)).getName(), share.getStringExtra(SharePopup.TITLE));
	}
}
