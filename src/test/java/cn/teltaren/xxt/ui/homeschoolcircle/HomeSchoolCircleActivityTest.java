/*
 * Robolectric tests drive the home-school circle screens against the TestBackend server, and the
 * static helpers here are reused by other test classes. A test logs in through login(), teacher()
 * or parent(). These drop the app's singletons on the first login under a new Robolectric
 * application; later account changes within the test go through switchTo(), which does not reset.
 * Posts are usually made straight through the app's API with post(). A screen is then built, and
 * TestBackend.await polls until the asynchronous loads appear in the rows read by shown() or
 * row(). reset() runs after each test, so the database and context singletons are cleared before
 * the next one.
 */
package cn.teltaren.xxt.ui.homeschoolcircle;

import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.HomeSchoolCircle;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleDao;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.HomeSchoolCircleApi;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.HomeSchoolCircleResponse;
import cn.teltaren.xxt.net.response.LoginResponse;
import cn.teltaren.xxt.ui.BaseActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSchoolCircleActivityTest {

	/**
	 * The Robolectric application whose singletons were last dropped. login() compares it with the
	 * current application, so only the first login of a test resets, and later logins in the same
	 * test keep the database already filled.
	 */
	private static android.app.Application resetFor;

	/**
	 * Logs in through the login cmd and stores the login state as LoginManager does (session key,
	 * roles, current role), with the paid circle role code granted first when asked. The app's
	 * singletons from an earlier test (base activity's context, database) are dropped first.
	 */
	public static Role login(String account, String password, int userId, int userType, boolean circlePaid) {
		// A differing instance marks the first login under a new application. For example,
		// teachersPostRepliedByAParent calls teacher() twice within one test, and only a first
		// call under a new application clears state.
		if (RuntimeEnvironment.getApplication() != resetFor) {
			resetFor = RuntimeEnvironment.getApplication();
			resetStatics();
		}
		return switchTo(account, password, userId, userType, circlePaid);
	}

	/**
	 * Runs after each test, so the singletons are cleared even when a test makes no further login;
	 * the next test's first login() repeats the reset.
	 */
	@org.junit.After
	public void reset() {
		resetStatics();
	}

	/** Drops the app's singletons (base activity's context, database), so that no test sees another's. */
	public static void resetStatics() {
		try {
			// Each pair names a class and one of its static fields. If a field is renamed,
			// getDeclaredField throws, and the exception is wrapped below as an
			// IllegalStateException.
			for (Object[] f : new Object[][] {{BaseActivity.class, "appContext"}, {DBManager.class, "mDBManagerInstance"},
					{cn.teltaren.xxt.db.DBHelper.class, "mdbHelper"}}) {
				java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
				field.setAccessible(true);
				// For the database helper entry, the database is opened and closed before the
				// reference is set to null; the other two fields are only nulled.
				if (field.get(null) instanceof cn.teltaren.xxt.db.DBHelper) ((cn.teltaren.xxt.db.DBHelper) field.get(null)).getWritableDatabase("secret_key").close();
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in as another user within a test (no reset). */
	public static Role switchTo(String account, String password, int userId, int userType, boolean circlePaid) {
		Backend backend = TestBackend.get();
		// The grant is made on the backend before storeLogin, so the login that follows already
		// sees it. Passing false changes nothing on the backend, which lets a test revoke the code
		// first and log in unpaid.
		if (circlePaid) backend.grantRoleCode(userId, userType, "JiaXiaoQuanV2");
		return TestBackend.storeLogin(account, password, userId);
	}

	public static Role teacher() {
		// The teacher account: user 1 of type 1, with the circle code granted.
		return login("13800000001", "teacher123", 1, 1, true);
	}

	public static Role parent() {
		// The parent account: user 21 of type 2, with the circle code granted.
		return login("13800000002", "parent123", 21, 2, true);
	}

	/** Posts through the app's own cmd as the logged-in user; returns the new post's id. */
	static int post(int type, String content) throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The send response is parsed only as a BaseResponse. The new id is therefore read back
		// through a one-item list request of the same type, with an empty updateTime and isPull 1,
		// taking the first item. This relies on the newest post coming first.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("type", type);
		HttpManager.jsonParse(HomeSchoolCircleApi.sendDynamicRequest(app, params), BaseResponse.class);
		params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("updateTime", "");
		params.put("isPull", 1);
		params.put("pageSize", 1);
		return HttpManager.jsonParse(HomeSchoolCircleApi.dynamicListRequest(app, params), HomeSchoolCircleResponse.class)
				.getItems().get(0).getId();
	}

	static ListView list(android.app.Activity activity) {
		// The pull-to-refresh widget wraps the real ListView, so the adapter and item clicks are
		// reached through getRefreshableView().
		return ((PullToRefreshListView) activity.findViewById(R.id.home_school_circle_list)).getRefreshableView();
	}

	static List<String> shown(android.app.Activity activity) {
		ListView list = list(activity);
		List<String> texts = new ArrayList<String>();
		// The adapter also holds rows that are not posts, and only post contents are kept. An
		// index in the returned list is therefore not an adapter position; the tests reach a
		// post's row at index + 2.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof HomeSchoolCircle) texts.add(((HomeSchoolCircle) item).getContent());
		}
		return texts;
	}

	/** Pulls the list down (newer) or up (older), as the gesture calls the screen's refresh listener. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshListView view, boolean down) {
		try {
			// The screen registers its two-way refresh listener in PullToRefreshBase's private
			// mOnRefreshListener2 field. Calling it directly runs the same callback a finished
			// gesture would, with no touch events.
			java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView> l =
					(com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>) f.get(view);
			if (down) l.onPullDownToRefresh(view);
			else l.onPullUpToRefresh(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps row i of the list in the popup window shown last. */
	public static void pick(int listId, int i) {
		// Takes the popup last shown in the application and clicks its child view i, passing i as
		// both position and id. getChildAt only returns views the list has already created.
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(listId);
		list.performItemClick(list.getChildAt(i), i, i);
	}

	@Test
	public void browseShowsTheScopesPostsAndDropsDeletedOnes() throws Exception {
		// Parent 22's post lies outside parent 21's scope. It and the type-3 post are the two that
		// must be missing from the type-1 feed checked below.
		login("13800000002", "parent123", 22, 2, true);
		post(1, "browse-302");
		teacher();
		post(1, "browse-a");
		int b = post(1, "browse-b");
		post(1, "browse-c");
		post(3, "browse-school");

		parent();
		// Parent 21's feed opens on type 1. The newest of the teacher's three posts, browse-c,
		// must be listed above the oldest, browse-a.
		HomeSchoolCircleActivity activity = Robolectric.buildActivity(HomeSchoolCircleActivity.class).setup().get();
		TestBackend.await(() -> shown(activity).contains("browse-c"));
		List<String> rows = shown(activity);
		assertTrue(rows.indexOf("browse-c") < rows.indexOf("browse-a"));
		assertTrue(!rows.contains("browse-302") && !rows.contains("browse-school"));
		// The post is held exactly once in the local cache queried for parent 21, so the first
		// load did not store it twice.
		assertEquals(1, new HomeSchoolCircleDao(activity).queryCircleList(21, 2, 1).stream()
				.filter(c -> "browse-b".equals(c.getContent())).count());

		// The teacher deletes post b. Switching back without a reset keeps the feed's database, so
		// the pull down must drop b from both the rows and the cache.
		switchTo("13800000001", "teacher123", 1, 1, true);
		HttpManager.jsonParse(HomeSchoolCircleApi.deleteCircleMsgById(activity, b), BaseResponse.class);
		switchTo("13800000002", "parent123", 21, 2, true);
		pull((PullToRefreshListView) activity.findViewById(R.id.home_school_circle_list), true);
		TestBackend.await(() -> !shown(activity).contains("browse-b"));
		assertNull(new HomeSchoolCircleDao(activity).queryById(21, 2, b));
		// The last row shown is kept before pulling up. The older-page request must carry isPull 0
		// and that row's dateTime as updateTime, so paging continues from the end of the list.
		HomeSchoolCircle last = row(activity, shown(activity).get(shown(activity).size() - 1));
		pull((PullToRefreshListView) activity.findViewById(R.id.home_school_circle_list), false);
		TestBackend.await(() -> TestBackend.get().lastRequest("10041").get("isPull").getAsInt() == 0);
		assertEquals(last.getDateTime(), TestBackend.get().lastRequest("10041").get("updateTime").getAsString());
		TestBackend.await(() -> !((PullToRefreshListView) activity.findViewById(R.id.home_school_circle_list)).isRefreshing());
		// Once the refresh has ended, every shown text is distinct, so the older page did not
		// repeat rows already listed.
		assertEquals(shown(activity).size(), new java.util.HashSet<String>(shown(activity)).size());

		// The title opens the scope popup. Row 1 switches the feed to the school circle: the title
		// text changes, and the list holds the type-3 post but no longer the type-1 ones.
		activity.findViewById(R.id.home_school_circle_title).performClick();
		pick(R.id.actionGroupList, 1);
		TestBackend.await(() -> shown(activity).contains("browse-school"));
		assertEquals("学校圈", ((android.widget.TextView) activity.findViewById(R.id.home_school_circle_title)).getText().toString());
		assertTrue(!shown(activity).contains("browse-c"));
	}

	/** A small PNG on the device, as a picked or shot picture. */
	public static String picture(String name) throws Exception {
		// Writes an 8 by 8 red bitmap as a PNG into the cache directory under the given name,
		// replacing any file of that name, and returns its absolute path.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.RED);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	@Test
	public void postWithAPictureShowsOnTopOfTheFeed() throws Exception {
		Backend backend = TestBackend.get();
		teacher();
		HomeSchoolCircleActivity feed = Robolectric.buildActivity(HomeSchoolCircleActivity.class).setup().get();
		// Waits until the feed has sent its list request and hidden its loading layout, so the
		// send button acts on a loaded screen.
		TestBackend.await(() -> backend.lastRequest("10041") != null && feed.findViewById(R.id.refresh_loading_layout).getVisibility() == android.view.View.GONE);
		feed.findViewById(R.id.home_school_circle_btnSend).performClick();
		// The compose screen is started for a result with typeIndex 1; the post it sends is
		// checked below to carry type 3.
		android.content.Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(1, open.getIntExtra("typeIndex", -1));

		SendDynamicMessageActivity send = Robolectric.buildActivity(SendDynamicMessageActivity.class, open).setup().get();
		((android.widget.EditText) send.findViewById(R.id.message_ed_content)).setText("post-with-picture");
		send.findViewById(R.id.btn_add_pic).performClick();
		android.content.Intent album = shadowOf(send).getNextStartedActivity();
		assertEquals(cn.teltaren.xxt.ui.classalbum.LocalAlbumAcitvity.class.getName(), album.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(picture("post.png"));
		// Delivers the album screen's result: a list holding the one PNG path under the extra
		// "data".
		shadowOf(send).receiveResult(album, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", picked));
		send.findViewById(R.id.btn_send).performClick();
		TestBackend.await(send::isFinishing);

		// The send request carries the text, type 3, and the picture already uploaded. The picture
		// appears as the first image's "original" URL under the backend's /files/ path.
		JsonObject sent = backend.lastRequest("10042");
		assertEquals("post-with-picture", sent.get("content").getAsString());
		assertEquals(3, sent.get("type").getAsInt());
		String url = sent.getAsJsonArray("images").get(0).getAsJsonObject().get("original").getAsString();
		assertTrue(url.startsWith(backend.url() + "/files/"));
		// The compose screen finishes with result code 3. Handing that code back to the feed must
		// reload it, so the new post becomes the first row.
		assertEquals(3, shadowOf(send).getResultCode());
		shadowOf(feed).receiveResult(open, 3, null);
		TestBackend.await(() -> !shown(feed).isEmpty() && "post-with-picture".equals(shown(feed).get(0)));
	}

	/** Opens the feed and waits for its first load to be shown. */
	static HomeSchoolCircleActivity feed() {
		HomeSchoolCircleActivity feed = Robolectric.buildActivity(HomeSchoolCircleActivity.class).setup().get();
		// Only the first load is awaited, not loads started after it; openedFeed() waits for those
		// too.
		TestBackend.await(() -> feed.findViewById(R.id.refresh_loading_layout).getVisibility() == android.view.View.GONE);
		return feed;
	}

	static HomeSchoolCircle row(android.app.Activity feed, String content) {
		ListView list = list(feed);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Matches on exact content, and the first match wins. If there is no match, an
			// AssertionError names the missing content.
			if (item instanceof HomeSchoolCircle && content.equals(((HomeSchoolCircle) item).getContent())) return (HomeSchoolCircle) item;
		}
		throw new AssertionError("no row " + content);
	}

	public static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailCommentsPraisesCollectsAndShares() throws Exception {
		Backend backend = TestBackend.get();
		teacher();
		int id = post(1, "detail-post");
		parent();
		HomeSchoolCircleActivity feed = feed();
		TestBackend.await(() -> shown(feed).contains("detail-post"));
		ListView list = list(feed);
		int at = shown(feed).indexOf("detail-post");
		// Adapter position at + 2 is the post's row, and the post id is passed as the row id. The
		// click must start the detail screen for a result with that id under circleID.
		list.performItemClick(null, at + 2, id);
		android.content.Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(id, open.getIntExtra("circleID", -1));

		SendCommentActivity detail = Robolectric.buildActivity(SendCommentActivity.class, open).setup().get();
		assertEquals("detail-post", text(detail, R.id.home_school_circle_detial_content));
		((android.widget.EditText) detail.findViewById(R.id.home_school_circle_detial_edit)).setText("好照片");
		detail.findViewById(R.id.home_school_circle_detial_btn_send).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.home_school_circle_detial_comment_list);
		// The comment list fills asynchronously. Its single reply must be the typed text, and the
		// reply counter must read 1.
		TestBackend.await(() -> comments.getAdapter().getCount() == 1);
		assertEquals("好照片", ((cn.teltaren.xxt.db.bean.HomeSchoolCircleReply) comments.getAdapter().getItem(0)).getContent());
		assertEquals("1", text(detail, R.id.home_school_circle_detial_reply));

		detail.findViewById(R.id.home_school_circle_detial_praise).performClick();
		// Tapping praise raises the praise counter from 0 to 1 once the request returns.
		TestBackend.await(() -> "1".equals(text(detail, R.id.home_school_circle_detial_praise)));

		detail.findViewById(R.id.btn_share).performClick();
		// The share button opens a popup. Its collect entry sends a request recorded under 10171
		// with the post id and type 1; its share entry starts SharePopup with the id under "Id".
		android.view.View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		panel.findViewById(R.id.collect).performClick();
		TestBackend.await(() -> backend.lastRequest("10171") != null && backend.lastRequest("10171").get("id").getAsInt() == id);
		assertEquals(1, backend.lastRequest("10171").get("type").getAsInt());
		panel.findViewById(R.id.share).performClick();
		android.content.Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(cn.teltaren.xxt.ui.popup.SharePopup.class.getName(), share.getComponent().getClassName());
		assertEquals(id, share.getIntExtra("Id", 0));

		cn.teltaren.xxt.ui.popup.SharePopup popup = Robolectric.buildActivity(cn.teltaren.xxt.ui.popup.SharePopup.class, share).setup().get();
		popup.findViewById(R.id.alert_dialog_btn_share_homeschoolcircle).performClick();
		android.app.AlertDialog scope = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Row 1 of the scope dialog picks the target. The request recorded under 10181 must carry
		// jxqType 3 and mothed 1, and the popup then finishes.
		scope.getListView().performItemClick(null, 1, 1);
		TestBackend.await(popup::isFinishing);
		JsonObject shared = backend.lastRequest("10181");
		assertEquals(3, shared.get("jxqType").getAsInt());
		assertEquals(1, shared.get("mothed").getAsInt());
	}

	@Test
	public void feedRowPraisesAndLongPressActsOnThePost() throws Exception {
		Backend backend = TestBackend.get();
		teacher();
		int theirs = post(1, "row-theirs");
		parent();
		int mine = post(1, "row-mine");
		HomeSchoolCircleActivity feed = feed();
		TestBackend.await(() -> shown(feed).contains("row-theirs"));
		ListView list = list(feed);
		int at = shown(feed).indexOf("row-theirs");
		// The row view is built straight from the adapter, as the list would build it, so its
		// praise area can be clicked without laying out the list.
		android.view.View rowView = list.getAdapter().getView(at + 2, null, list);
		rowView.findViewById(R.id.home_school_circle_list_item_praise_layout).performClick();
		TestBackend.await(() -> row(feed, "row-theirs").getGoodCount() == 1);
		// A praise updates both the row's bean and the cached copy, each showing 1.
		assertEquals(1, new HomeSchoolCircleDao(feed).queryById(21, 2, theirs).getGoodCount());

		// A long press on another user's post opens the action popup with its last action, delete,
		// hidden. Copy puts the content on the clipboard, and share starts an activity with the
		// content under "content".
		list.getOnItemLongClickListener().onItemLongClick(list, rowView, at + 2, theirs);
		android.view.View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		android.view.ViewGroup actions = (android.view.ViewGroup) panel.findViewById(R.id.layout);
		android.view.View delete = actions.getChildAt(actions.getChildCount() - 1);
		assertEquals(android.view.View.GONE, delete.getVisibility());
		panel.findViewById(R.id.copy).performClick();
		android.content.ClipboardManager clip = (android.content.ClipboardManager) feed.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals("row-theirs", clip.getText().toString());
		panel.findViewById(R.id.share).performClick();
		assertEquals("row-theirs", shadowOf(feed).getNextStartedActivity().getStringExtra("content"));

		at = shown(feed).indexOf("row-mine");
		// The same row view is passed again, but for the parent's own position. The delete view
		// taken from the first popup turns visible, so the screen sets delete per pressed post on
		// that same view.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView, at + 2, mine);
		assertEquals(android.view.View.VISIBLE, delete.getVisibility());
		delete.performClick();
		TestBackend.await(() -> !shown(feed).contains("row-mine"));
		// Deleting removes the row, sends a request recorded under 10048 with the post's id, and
		// removes the post from the cache.
		assertEquals(mine, backend.lastRequest("10048").get("id").getAsInt());
		assertNull(new HomeSchoolCircleDao(feed).queryById(21, 2, mine));
	}

	/** The teacher posts, parent 21 replies to the post, and the teacher is logged in again; gives the post's id. */
	static int teachersPostRepliedByAParent(String content, String reply) throws Exception {
		teacher();
		int id = post(1, content);
		switchTo("13800000002", "parent123", 21, 2, true);
		// Parent 21 replies through the API with no screen open. The last teacher() runs within
		// the same test, so it grants the code and stores the login again without clearing the
		// database.
		HomeSchoolCircleApi.sendCommentRequest(RuntimeEnvironment.getApplication(), id, reply);
		teacher();
		return id;
	}

	@Test
	public void myMessagesListRepliesAndPraisesOnMyPosts() throws Exception {
		int id = teachersPostRepliedByAParent("mine-to-answer", "回复-my-message");
		HomeSchoolCircleActivity feed = feed();
		// Waits for the badge to show a non-empty count while visible, which means the feed has
		// fetched the teacher's new messages.
		TestBackend.await(() -> text(feed, R.id.home_school_circle_my_message_text).length() > 0
				&& feed.findViewById(R.id.home_school_circle_my_message_text).getVisibility() == android.view.View.VISIBLE);
		feed.findViewById(R.id.home_school_circle_my_message_btn).performClick();
		android.content.Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
		HomeSchoolCircleMyMessageAcitvity messages = Robolectric.buildActivity(HomeSchoolCircleMyMessageAcitvity.class, open).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.home_school_circle_my_message_list);
		TestBackend.await(() -> messages.findViewById(R.id.refresh_loading_layout).getVisibility() == android.view.View.GONE);
		int at = -1;
		// Finds the reply by its text; the last match wins. at stays -1 if there is no match,
		// which the assertion rejects.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("回复-my-message".equals(((cn.teltaren.xxt.db.bean.HomeSchoolCircleMyMessage) list.getAdapter().getItem(i)).getContent())) at = i;
		}
		assertTrue(at >= 0);
		// Clicking opens the post's detail screen for a result with the post id, and marks that
		// message's item as read (isRead 1) in the adapter.
		list.performItemClick(null, at, 0);
		android.content.Intent detail = shadowOf(messages).getNextStartedActivityForResult().intent;
		assertEquals(SendCommentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getIntExtra("circleID", -1));
		assertEquals(1, ((cn.teltaren.xxt.db.bean.HomeSchoolCircleMyMessage) list.getAdapter().getItem(at)).getIsRead());
	}

	@Test
	public void badgeCountsNewRepliesOnMyPostsAfterAPlainStart() throws Exception {
		int id = teachersPostRepliedByAParent("badge-post", "回复-badge");
		HomeSchoolCircleActivity feed = openedFeed();
		assertEquals(android.view.View.VISIBLE, feed.findViewById(R.id.home_school_circle_my_message_text).getVisibility());
		// The badge text must equal the unread count the cache holds for the teacher, user 1 of
		// type 1.
		assertEquals(String.valueOf(new cn.teltaren.xxt.db.dao.HomeSchoolCircleMyMessageDao(feed).queryUnReadNum(1, 1)),
				text(feed, R.id.home_school_circle_my_message_text));
	}

	/** Opens the circle and waits until the loads started on opening, which run one after another, are done. */
	static HomeSchoolCircleActivity openedFeed() throws Exception {
		HomeSchoolCircleActivity feed = feed();
		// AsyncTask's serial executor runs tasks one at a time in order, so this empty task
		// finishes only after every task queued before it. Waiting on it for up to ten seconds
		// (TimeoutException beyond that) and then idling the main looper runs the result callbacks
		// those tasks posted.
		java.util.concurrent.FutureTask<Void> after = new java.util.concurrent.FutureTask<Void>(() -> null);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(10, java.util.concurrent.TimeUnit.SECONDS);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return feed;
	}

	@Test
	public void badgeCountsAReplyOlderThanAnotherAccountsNewestMessage() throws Exception {
		parent();
		// The teacher's reply on the parent's post comes before the parent's reply on the
		// teacher's post. The teacher opens the feed first, so the teacher's newest message is
		// newer than the reply waiting for the parent, yet the parent's badge must still count it
		// as 1 unread.
		int mine = post(1, "parent-badge-post");
		switchTo("13800000001", "teacher123", 1, 1, true);
		HomeSchoolCircleApi.sendCommentRequest(RuntimeEnvironment.getApplication(), mine, "回复-parent-badge");
		teachersPostRepliedByAParent("teacher-badge-post", "回复-teacher-badge");
		openedFeed();
		switchTo("13800000002", "parent123", 21, 2, true);
		HomeSchoolCircleActivity feed = openedFeed();
		assertEquals(android.view.View.VISIBLE, feed.findViewById(R.id.home_school_circle_my_message_text).getVisibility());
		assertEquals(1, new cn.teltaren.xxt.db.dao.HomeSchoolCircleMyMessageDao(feed).queryUnReadNum(21, 2));
	}

	@Test
	public void replyOnADeletedPostSaysItCannotBeFetchedAndCloses() throws Exception {
		int id = teachersPostRepliedByAParent("gone-post", "回复-gone-post");
		// The teacher deletes the post after the parent's reply, so the reply still lists in the
		// teacher's messages while its post is gone.
		HttpManager.jsonParse(HomeSchoolCircleApi.deleteCircleMsgById(RuntimeEnvironment.getApplication(), id), BaseResponse.class);
		HomeSchoolCircleActivity feed = feed();
		feed.findViewById(R.id.home_school_circle_my_message_btn).performClick();
		HomeSchoolCircleMyMessageAcitvity messages = Robolectric.buildActivity(HomeSchoolCircleMyMessageAcitvity.class,
				shadowOf(feed).getNextStartedActivityForResult().intent).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.home_school_circle_my_message_list);
		TestBackend.await(() -> messages.findViewById(R.id.refresh_loading_layout).getVisibility() == android.view.View.GONE);
		int at = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("回复-gone-post".equals(((cn.teltaren.xxt.db.bean.HomeSchoolCircleMyMessage) list.getAdapter().getItem(i)).getContent())) at = i;
		}
		list.performItemClick(null, at, 0);
		SendCommentActivity detail = Robolectric.buildActivity(SendCommentActivity.class,
				shadowOf(messages).getNextStartedActivityForResult().intent).setup().get();
		// Opening the detail of a post that no longer exists shows the fetch-failure toast and
		// finishes the screen.
		TestBackend.await(detail::isFinishing);
		assertEquals("动态获取失败，请检查网络连接后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publicArticleIsSharedToTheSchoolCircleThroughItsScreen() {
		// The code is revoked and the login made unpaid, so the first send is refused with the
		// not-subscribed toast. parent() then grants it again without a reset, and the same
		// screen's second send goes through.
		TestBackend.get().revokeRoleCode(21, 2, "JiaXiaoQuanV2");
		login("13800000002", "parent123", 21, 2, false);
		String url = "http://203.0.113.29:3005/mobile/pull/web/article/70001";
		// fromType 3 marks an article share. The circle button must start
		// SendPublicMessageActivity, which shows the title.
		android.content.Intent share = new android.content.Intent(RuntimeEnvironment.getApplication(), cn.teltaren.xxt.ui.popup.SharePopup.class)
				.putExtra("fromType", 3).putExtra("Id", 70001).putExtra("title", "期末考试安排").putExtra("content", url);
		cn.teltaren.xxt.ui.popup.SharePopup popup = Robolectric.buildActivity(cn.teltaren.xxt.ui.popup.SharePopup.class, share).setup().get();
		popup.findViewById(R.id.alert_dialog_btn_share_homeschoolcircle).performClick();
		android.content.Intent open = shadowOf(popup).getNextStartedActivity();
		assertEquals(SendPublicMessageActivity.class.getName(), open.getComponent().getClassName());

		SendPublicMessageActivity send = Robolectric.buildActivity(SendPublicMessageActivity.class, open).setup().get();
		assertEquals("期末考试安排", text(send, R.id.share_content));
		send.findViewById(R.id.btn_send).performClick();
		TestBackend.await(() -> "您尚未开通家校圈业务".equals(ShadowToast.getTextOfLatestToast()));
		parent();
		send.findViewById(R.id.btn_send).performClick();
		TestBackend.await(send::isFinishing);
		HomeSchoolCircleActivity feed = feed();
		feed.findViewById(R.id.home_school_circle_title).performClick();
		pick(R.id.actionGroupList, 1);
		// The shared post's content is the title, a space and the URL, and it must appear exactly
		// once in the school circle.
		TestBackend.await(() -> shown(feed).contains("期末考试安排 " + url));
		assertEquals(1, java.util.Collections.frequency(shown(feed), "期末考试安排 " + url));
	}

	@Test
	public void postRulesEmptyTooLongDraftAndSharedText() {
		Backend backend = TestBackend.get();
		parent();
		// Counts the requests received so far, so the checks below cover only requests sent by
		// this test's screens.
		int before = backend.received.size();
		SendDynamicMessageActivity send = Robolectric.buildActivity(SendDynamicMessageActivity.class).setup().get();
		send.findViewById(R.id.btn_send).performClick();
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
		android.widget.EditText edit = (android.widget.EditText) send.findViewById(R.id.message_ed_content);
		edit.setText("草稿");
		// Appending 140 characters to the two-character draft leaves the text unchanged, so an
		// edit that would pass the length limit is dropped whole.
		edit.append(new String(new char[140]).replace('\0', 'x'));
		assertEquals("草稿", edit.getText().toString());
		// A second screen is destroyed with text typed, and a fresh screen then shows that text.
		// The draft is therefore saved when the screen closes and restored when one is created.
		org.robolectric.android.controller.ActivityController<SendDynamicMessageActivity> c =
				Robolectric.buildActivity(SendDynamicMessageActivity.class).setup();
		((android.widget.EditText) c.get().findViewById(R.id.message_ed_content)).setText("留着下次发");
		c.pause().stop().destroy();
		SendDynamicMessageActivity again = Robolectric.buildActivity(SendDynamicMessageActivity.class).setup().get();
		assertEquals("留着下次发", text(again, R.id.message_ed_content));
		// None of the refused sends or draft steps produced a request recorded under 10042.
		assertTrue(backend.receivedSince(before).stream()
				.noneMatch(r -> r.has("cmd") && "10042".equals(r.get("cmd").getAsString())));

		android.content.Intent shared = new android.content.Intent(android.content.Intent.ACTION_SEND).setType("text/plain")
				.putExtra(android.content.Intent.EXTRA_TEXT, "别处分享来的话");
		// A text/plain ACTION_SEND must resolve to SendDynamicMessageActivity. Started with that
		// intent, the screen fills its edit box from EXTRA_TEXT.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(shared, 0).stream()
				.anyMatch(r -> SendDynamicMessageActivity.class.getName().equals(r.activityInfo.name)));
		shared.setClass(RuntimeEnvironment.getApplication(), SendDynamicMessageActivity.class);
		SendDynamicMessageActivity fromApp = Robolectric.buildActivity(SendDynamicMessageActivity.class, shared).setup().get();
		assertEquals("别处分享来的话", text(fromApp, R.id.message_ed_content));
		// With the code revoked after the screen opened, the send is refused with the
		// not-subscribed toast.
		backend.revokeRoleCode(21, 2, "JiaXiaoQuanV2");
		fromApp.findViewById(R.id.btn_send).performClick();
		TestBackend.await(() -> "您尚未开通家校圈业务".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailRefusesAnEmptyCommentAndARepeatedPraise() throws Exception {
		Backend backend = TestBackend.get();
		teacher();
		int id = post(1, "rules-detail");
		parent();
		// The parent praises before the screen opens, so the detail shows 1 and a second tap is
		// refused locally.
		HomeSchoolCircleApi.praiseRequest(RuntimeEnvironment.getApplication(), id);
		int before = backend.received.size();
		SendCommentActivity detail = Robolectric.buildActivity(SendCommentActivity.class,
				new android.content.Intent().putExtra("circleID", id)).setup().get();
		TestBackend.await(() -> "rules-detail".equals(text(detail, R.id.home_school_circle_detial_content)));
		((android.widget.EditText) detail.findViewById(R.id.home_school_circle_detial_edit)).setText("   ");
		detail.findViewById(R.id.home_school_circle_detial_btn_send).performClick();
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.receivedSince(before).stream()
				.noneMatch(r -> r.has("cmd") && "10043".equals(r.get("cmd").getAsString())));
		assertEquals("1", text(detail, R.id.home_school_circle_detial_praise));
		detail.findViewById(R.id.home_school_circle_detial_praise).performClick();
		// A repeated praise shows the already-praised toast and sends no request recorded under
		// 10044.
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.receivedSince(before).stream()
				.noneMatch(r -> r.has("cmd") && "10044".equals(r.get("cmd").getAsString())));
	}

	@Test
	public void replyAreaTapRefreshesThatRowOnReturn() throws Exception {
		teacher();
		int older = post(1, "reply-older");
		post(1, "reply-newer");
		parent();
		HomeSchoolCircleActivity feed = feed();
		TestBackend.await(() -> shown(feed).contains("reply-older"));
		ListView list = list(feed);
		int at = shown(feed).indexOf("reply-older");
		// The newer post lists first, so reply-older sits after index 0 and the checks below can
		// tell the tapped row from the other.
		assertTrue(at > 0);
		list.getAdapter().getView(at + 2, null, list).findViewById(R.id.home_school_circle_list_item_reply_layout).performClick();
		android.content.Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(older, open.getIntExtra("circleID", -1));
		// A comment is added on the backend before the detail opens, so the detail loads 1 reply.
		// Back returns its result code to the feed, which must raise only that row's comment count
		// to 1 and leave reply-newer at 0.
		HomeSchoolCircleApi.sendCommentRequest(feed, older, "楼下");
		SendCommentActivity detail = Robolectric.buildActivity(SendCommentActivity.class, open).setup().get();
		TestBackend.await(() -> "1".equals(text(detail, R.id.home_school_circle_detial_reply)));
		detail.findViewById(R.id.home_school_circle_detial_btn_back).performClick();
		shadowOf(feed).receiveResult(open, shadowOf(detail).getResultCode(), null);
		assertEquals(1, row(feed, "reply-older").getCommentCount());
		assertEquals(0, row(feed, "reply-newer").getCommentCount());
	}

	@Test
	public void parentsGetNoTeachersCircle() throws Exception {
		teacher();
		post(2, "teachers-only");
		parent();
		HomeSchoolCircleActivity feed = feed();
		feed.findViewById(R.id.home_school_circle_title).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The parent's scope popup has 2 entries. A direct type-2 list request made as the parent
		// returns no items, though the teacher posted one there.
		assertEquals(2, ((ListView) popup.getContentView().findViewById(R.id.actionGroupList)).getAdapter().getCount());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", 2);
		params.put("updateTime", "");
		params.put("isPull", 1);
		params.put("pageSize", 20);
		assertTrue(HttpManager.jsonParse(HomeSchoolCircleApi.dynamicListRequest(feed, params), HomeSchoolCircleResponse.class)
				.getItems().isEmpty());
	}

	@Test
	public void articleSharedToAChatGroupReachesItsMembersChat() throws Exception {
		teacher();
		cn.teltaren.xxt.ui.popup.SharePopup popup = Robolectric.buildActivity(cn.teltaren.xxt.ui.popup.SharePopup.class,
				new android.content.Intent().putExtra("fromType", 3).putExtra("Id", 70002).putExtra("title", "寒假安全提示")).setup().get();
		// The teacher shares article 70002 to chat, picks receivers through the contacts test
		// helper and waits for the success toast. The parent, switched in without a reset, must
		// then find a chat row with the article title.
		popup.findViewById(R.id.alert_dialog_btn_share_chatroom).performClick();
		cn.teltaren.xxt.ui.contacts.AndroidShareActivityTest.chooseReceivers(popup, true);
		TestBackend.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		switchTo("13800000002", "parent123", 21, 2, true);
		cn.teltaren.xxt.ui.contacts.ChatActivityTest.storeNewMessages(21, 2);
		android.app.Activity chat = Robolectric.buildActivity(cn.teltaren.xxt.ui.contacts.ChatActivity.class,
				cn.teltaren.xxt.ui.contacts.ChatActivityTest.withTeacher()).setup().get();
		ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.chat_listview)).getRefreshableView();
		TestBackend.await(() -> cn.teltaren.xxt.ui.message.MessagesLogin.rowWith(rows, "寒假安全提示") >= 0);
	}
}
