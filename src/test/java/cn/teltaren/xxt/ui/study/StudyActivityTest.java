/*
 * Robolectric tests cover the study tab, the app square, app details and subscriptions, run
 * against TestBackend with apps granted per user through grantAppOrder. login() clears the
 * singletons through HomeSchoolCircleActivityTest.resetStatics before storing the login, so a test
 * does not see another's singletons. Study screens are built through study() and recorded, so the
 * @After method can stop each one's carousel executor. started() drains the queue of started
 * activities and returns the last one, which is why tests call it once before a tap they check.
 */
package cn.teltaren.xxt.ui.study;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.AppInfo;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.LoginResponse;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.message.PublicMessageListAcitivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyActivityTest {

	/**
	 * Logs in through the login cmd and stores the login state as LoginManager does (session key,
	 * roles, current role), after dropping the app's singletons left by an earlier test.
	 */
	public static Role login(String account, String password, int userId) {
		cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest.resetStatics();
		return TestBackend.storeLogin(account, password, userId);
	}

	/** The activity the screen started last (the first-run guide is passed over). */
	public static Intent started(Activity a) {
		Intent last = null;
		// Drains the shadow's queue of started activities, keeping the last one; returns null if
		// nothing was started since the previous drain.
		for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) last = i;
		return last;
	}

	/** The rows a pull-to-refresh list holds (its header row left out). */
	public static Adapter rows(View pullList) {
		// The list's adapter is a HeaderViewListAdapter around the screen's own adapter.
		// Unwrapping it gives positions without the header, so index 0 is the first app.
		return ((HeaderViewListAdapter) ((PullToRefreshListView) pullList).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static List<String> names(Adapter a) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) names.add(((AppInfo) a.getItem(i)).getName());
		return names;
	}

	/** What a pull up on the list does. */
	static void pullUp(View pullList) throws Exception {
		// Calls the screen's two-way refresh listener through PullToRefreshBase's private field,
		// as a finished pull up would, which loads the next page.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(pullList)).onPullUpToRefresh((PullToRefreshBase) pullList);
	}

	private final List<StudyActivity> studies = new ArrayList<StudyActivity>();

	/** The study tab as the app opens it. */
	StudyActivity study() {
		StudyActivity study = Robolectric.buildActivity(StudyActivity.class).setup().get();
		studies.add(study);
		return study;
	}

	/** The ad carousel's timer thread outlives the screen: stop it, so it can't tick into later tests. */
	@After
	public void stopCarousels() throws Exception {
		java.lang.reflect.Field f = StudyActivity.class.getDeclaredField("scheduledExecutorService");
		f.setAccessible(true);
		// Reads each screen's private scheduledExecutorService and calls shutdownNow on it.
		for (StudyActivity s : studies) ((java.util.concurrent.ExecutorService) f.get(s)).shutdownNow();
	}

	@Test
	public void studyHomeShowsAdsSubscriptionsAndSquareAndOpensAnH5App() {
		Backend backend = TestBackend.get();
		login("13800000002", "parent123", 22);
		// App 101 is granted to parent 22 before the screen loads. The wait requires 1
		// subscription, 5 square apps and 3 ads, and the single subscription must be that app.
		backend.grantAppOrder(22, 2, 101);
		StudyActivity study = study();
		GridView mine = (GridView) study.findViewById(R.id.study_grid_my_subscribe);
		GridView square = (GridView) study.findViewById(R.id.study_grid_square);
		ViewPager ads = (ViewPager) study.findViewById(R.id.viewPager);
		TestBackend.await(() -> mine.getAdapter().getCount() == 1 && square.getAdapter().getCount() == 5
				&& ads.getAdapter().getCount() == 3);
		assertEquals("口算练习", ((AppInfo) mine.getAdapter().getItem(0)).getName());
		assertEquals(View.VISIBLE, study.findViewById(R.id.framelayout).getVisibility());

		// Drains activities started while loading, so the next started() returns only what the ad
		// tap started.
		started(study);
		ads.getChildAt(0).performClick();
		Intent ad = started(study);
		assertEquals(BrowserActivity.class.getName(), ad.getComponent().getClassName());
		// The ad opens the in-app browser at the backend's /study/ad URL carrying an ad id.
		assertTrue(ad.getExtras().getString(BrowserActivity.URL).startsWith(backend.url() + "/study/ad?id="));
		mine.performItemClick(null, 0, 0);
		Intent open = started(study);
		assertEquals(StudyBrowserActivity.class.getName(), open.getComponent().getClassName());
		StudyBrowserActivity page = Robolectric.buildActivity(StudyBrowserActivity.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The H5 app page loads asynchronously. It must load /study/app with id 101 and show the
		// app name as its title.
		TestBackend.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.url() + "/study/app?id=101"));
		assertEquals("口算练习", ((TextView) page.findViewById(R.id.title)).getText().toString());

		square.performItemClick(null, 1, 1);
		assertEquals(AppDetailActivity.class.getName(), started(study).getComponent().getClassName());
	}

	@Test
	public void aSubscribedAppOpensByItsOpenType() {
		Backend backend = TestBackend.get();
		login("13800000001", "teacher123", 1);
		// Apps 102 to 104 are granted to the teacher. Positions are looked up by name, since the
		// grid's order is not asserted.
		for (int id : new int[] {102, 103, 104}) backend.grantAppOrder(1, 1, id);
		StudyActivity study = study();
		GridView mine = (GridView) study.findViewById(R.id.study_grid_my_subscribe);
		TestBackend.await(() -> names(mine.getAdapter()).containsAll(java.util.Arrays.asList("英语点读", "成长资讯", "作文辅导")));
		List<String> names = names(mine.getAdapter());
		started(study);

		// Not installed: its download page in the browser; installed: the app itself, with the user.
		mine.performItemClick(null, names.indexOf("英语点读"), 0);
		// Not yet installed, the app opens a VIEW intent whose data starts with the backend's URL.
		Intent browser = started(study);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(backend.url()));
		// Registers a package of that name with the shadow package manager. The next tap then
		// finds it installed and launches its MainActivity with userId 1 and a non-null appToken.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "org.school.study.reader";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(study.getPackageManager()).installPackage(installed);
		mine.performItemClick(null, names.indexOf("英语点读"), 0);
		Intent app = started(study);
		assertEquals("org.school.study.reader.MainActivity", app.getComponent().getClassName());
		assertEquals(1, app.getIntExtra("userId", 0));
		assertNotNull(app.getStringExtra("appToken"));

		// An app of public-account kind opens the public message list with account id 501 under
		// "pid".
		mine.performItemClick(null, names.indexOf("成长资讯"), 0);
		Intent account = started(study);
		assertEquals(PublicMessageListAcitivity.class.getName(), account.getComponent().getClassName());
		assertEquals(501, account.getExtras().getInt("pid"));

		mine.performItemClick(null, names.indexOf("作文辅导"), 0);
		// This app opens an alert dialog, checked by a fragment of its message.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("电脑"));
	}

	@Test
	public void theSquareListsByOrdersAndPagesAndSearchLoadsAtOnce() throws Exception {
		Backend backend = TestBackend.get();
		login("13800000001", "teacher123", 1);
		AppSquareActivity square = Robolectric.buildActivity(AppSquareActivity.class).setup().get();
		View byOrders = square.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.app_list);
		// The orders tab, fragment 0, loads a first page of 10 apps; the pull up fetches the next
		// page and brings it to 12.
		TestBackend.await(() -> rows(byOrders).getCount() == 10);
		assertEquals("数学微课", ((AppInfo) rows(byOrders).getItem(0)).getName());
		pullUp(byOrders);
		TestBackend.await(() -> rows(byOrders).getCount() == 12);

		square.findViewById(R.id.iv_search).performClick();
		((EditText) square.findViewById(R.id.edit_search)).setText("数学");
		square.findViewById(R.id.iv_search_second).performClick();
		// Search results live in fragment 1, and the pager moves to it. The search request
		// recorded under 30001 carries orderType 2.
		View found = square.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.app_list);
		TestBackend.await(() -> rows(found).getCount() == 2);
		assertEquals(java.util.Arrays.asList("数学微课", "数学思维"), names(rows(found)));
		assertEquals(1, ((ViewPager) square.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals("2", backend.lastRequest("30001").get("orderType").getAsString());
		// A new search after paging on starts again from page 1.
		pullUp(found);
		// Waits for the page-2 request so the next search follows a finished pull. The rows after
		// that search must be exactly the two new results, with nothing kept from earlier pages.
		TestBackend.await(() -> "2".equals(backend.lastRequest("30001").get("page").getAsString()));
		square.findViewById(R.id.iv_search).performClick();
		((EditText) square.findViewById(R.id.edit_search)).setText("英语");
		square.findViewById(R.id.iv_search_second).performClick();
		TestBackend.await(() -> names(rows(found)).equals(java.util.Arrays.asList("英语点读", "英语单词")));

		ListView list = ((PullToRefreshListView) found).getRefreshableView();
		// ListView position 2 counts the header row, so it is the second result. It must open the
		// detail of app 109 for a result.
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(square).getNextStartedActivityForResult().intent;
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("109", detail.getStringExtra("appid"));
	}

	@Test
	public void appDetailPreviewsAndOrdersAPaidApp() throws Exception {
		Backend backend = TestBackend.get();
		login("13800000002", "parent123", 21);
		backend.grantAppOrder(21, 2, 109);
		AppDetailActivity detail = detail("109", null);
		// The detail page is the backend's third-party detail URL for Android and user 21. page()
		// fetches it over HTTP, and the served page contains the app's name.
		String url = shadowOf((WebView) detail.findViewById(R.id.app_detail_webview)).getLastLoadedUrl();
		assertTrue(url.startsWith(backend.url() + "/mobile/pull/web/thirdparty/detail?terminal=android&userId=21"));
		assertTrue(page(url).contains("英语单词"));

		// Calls the JavaScript bridge directly with a tag. The look tag starts BrowserPicActivity
		// with one picture under "items".
		detail.invokeNativeMethodByTag("/thirdparty/look");
		TestBackend.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent pics = shadowOf(detail).getNextStartedActivity();
		assertEquals(BrowserPicActivity.class.getName(), pics.getComponent().getClassName());
		assertEquals(1, pics.getStringArrayListExtra("items").size());

		// The order call is run through TestBackend.fromWebView, and confirm() taps OK. The order
		// request recorded under 30004 then carries requestType 2.
		TestBackend.fromWebView(() -> detail.invokeNativeMethodByTag("/thirdparty/order"));
		confirm();
		// The toast count, taken before waiting, must grow by exactly one, so the order shows its
		// success toast once.
		int before = ShadowToast.shownToastCount();
		TestBackend.await(() -> ShadowToast.showedToast("订购成功"));
		assertEquals("2", backend.lastRequest("30004").get("requestType").getAsString());
		assertEquals(before + 1, ShadowToast.shownToastCount());
		detail.onBackPressed();
		// Leaving after an order returns "updated" true to the caller.
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("updated", false));
	}

	@Test
	public void mySubscriptionsListFiltersAndUnsubscribe() {
		Backend backend = TestBackend.get();
		login("13800000002", "parent123", 21);
		backend.grantAppOrder(21, 2, 105);
		backend.grantAppOrder(21, 2, 107);
		StudyMySubscribeActivity subs = Robolectric.buildActivity(StudyMySubscribeActivity.class).setup().get();
		View list = subs.findViewById(R.id.my_subscibe_listview);
		TestBackend.await(() -> names(rows(list)).containsAll(java.util.Arrays.asList("数学微课", "古诗词")));

		((EditText) subs.findViewById(R.id.my_subscibe_edit)).setText("sxwk");
		// Typing letters into the filter leaves only the one matching subscription.
		TestBackend.await(() -> names(rows(list)).equals(java.util.Arrays.asList("数学微课")));

		View row = rows(list).getView(0, null, null);
		row.findViewById(R.id.my_subscibe_item_btn_unsubscribe).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> ShadowToast.showedToast("退订申请已提交"));
		// Confirming the unsubscribe keeps this app's row but sets its odStatus to 3, and sends a
		// request recorded under 30003 with id 105.
		assertEquals(3, ((AppInfo) rows(list).getItem(0)).getOdStatus());
		assertEquals("105", backend.lastRequest("30003").get("id").getAsString());
	}

	static AppDetailActivity detail(String appId, String open) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("appid", appId);
		// "open" is set only when given; the public-account case passes 501.
		if (open != null) intent.putExtra("open", open);
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.app_detail_webview);
		// The page starts loading (what the WebView reports before its scripts may call the bridge).
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		return detail;
	}

	/** Taps OK on the confirm dialog shown last. */
	static void confirm() {
		// Finds the OK button by id inside the latest dialog's decor view, so it works with the
		// app's own dialog layouts.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.dialog_ok).performClick();
	}

	static String page(String url) throws Exception {
		// A plain GET read whole as UTF-8. A status of 400 or above makes getInputStream throw,
		// and readAllBytes needs Java 9 or later.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	@Test
	public void studyRulesAndGates() throws Exception {
		Backend backend = TestBackend.get();
		login("13800000002", "parent123", 22);
		// The bridge is visible to the page's scripts.
		assertTrue(AppDetailActivity.class.getMethod("invokeNativeMethodByTag", String.class)
				.isAnnotationPresent(JavascriptInterface.class));
		// Trial and order are purchases: refused as unpaid until paid.
		AppDetailActivity detail = detail("111", null);
		// A trial of app 111 with no order is refused after confirmation with the unpaid toast.
		detail.invokeNativeMethodByTag("/thirdparty/try");
		confirm();
		TestBackend.await(() -> ShadowToast.showedToast("尚未支付，订购未生效"));
		detail.onBackPressed();
		// Defaulting to true makes the check fail when the extra is missing, not only when it is
		// true.
		assertFalse(shadowOf(detail).getResultIntent().getBooleanExtra("updated", true));
		// An order of a public account keeps its messages; only a cancel drops them.
		backend.grantAppOrder(22, 2, 103);
		int[] told = {0};
		// The static listener counts calls. Ordering app 103, opened with account 501, leaves it
		// at 0; cancelling that order calls it once.
		AppDetailActivity.setOrderPublicListener(() -> told[0]++);
		AppDetailActivity account = detail("103", "501");
		account.invokeNativeMethodByTag("/thirdparty/order");
		confirm();
		TestBackend.await(() -> ShadowToast.showedToast("订购成功"));
		assertEquals(0, told[0]);
		account.invokeNativeMethodByTag("/thirdparty/cancelorder");
		confirm();
		TestBackend.await(() -> told[0] == 1);
		// A free app's unsubscribe drops its row and tells the study page.
		backend.grantAppOrder(22, 2, 110);
		StudyMySubscribeActivity subs = Robolectric.buildActivity(StudyMySubscribeActivity.class).setup().get();
		View list = subs.findViewById(R.id.my_subscibe_listview);
		TestBackend.await(() -> names(rows(list)).contains("书法练习"));
		int at = names(rows(list)).indexOf("书法练习");
		// The row view is built from the unwrapped adapter, then unsubscribe is tapped and
		// confirmed. This free app's row is removed outright, while the paid app in the earlier
		// test kept its row with a changed status.
		rows(list).getView(at, null, null).findViewById(R.id.my_subscibe_item_btn_unsubscribe).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> !names(rows(list)).contains("书法练习"));
		subs.onBackPressed();
		// Leaving after that unsubscribe returns "subscribe" true.
		assertTrue(shadowOf(subs).getResultIntent().getBooleanExtra("subscribe", false));
	}
}
