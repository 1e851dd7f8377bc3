/*
 * Exercises the screens reached from the settings tab against the test backend. These are avatar
 * upload, password change with re-login, picture quality, cache clearing, push options, the
 * business page, the about screen and update check, invite and share sheets, logout, comments on a
 * public page, and the one-time settings guide. Each test reaches its screen by clicking through
 * from settings() and then opening the intent that the click started. Results are checked in three
 * places: the requests the backend logged, the local DAOs for user 1 and role 1, and Robolectric's
 * records of toasts, dialogs and started activities. Tests that change backend state, such as the
 * password or a published release, undo it in a finally block so later tests see the starting
 * data.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.AccountBackendAccess;
import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.db.dao.UserSettingDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.ui.popup.SelectPicPopup;
import cn.teltaren.xxt.ui.popup.SharePopup;
import cn.teltaren.xxt.ui.setting.SettingAccountActivity;
import cn.teltaren.xxt.ui.setting.SettingActivity;
import cn.teltaren.xxt.ui.setting.SettingPictureQualityActivity;
import cn.teltaren.xxt.utils.IntentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static cn.teltaren.xxt.ui.login.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

	/**
	 * Replaced for each test in setUp. Tests read its logged requests through lastRequest and
	 * build expected URLs from url().
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = backend();
	}

	/**
	 * Runs the tasks queued on the main looper. It is used where a click only posts work, such as
	 * a dialog button that starts the next activity or a popup window that shows on the next loop
	 * pass.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls because the toast appears only after an asynchronous backend reply. Asserting right
	 * after the click would read whatever toast came before.
	 */
	private static void awaitToast(String text) {
		TestBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newAvatarIsUploadedSavedAndShown() {
		SettingActivity setting = settings();
		setting.findViewById(R.id.setting_base).performClick();
		SettingAccountActivity account = open(next());
		account.findViewById(R.id.setting_account_btn_submit).performClick();
		// With no changes the submit button answers at once with a toast and no backend round
		// trip, so a plain assert is enough here.
		assertEquals("个人信息未作修改", ShadowToast.getTextOfLatestToast());

		account.findViewById(R.id.setting_item_layout_01).performClick();
		SelectPicPopup popup = open(next());
		popup.findViewById(R.id.alert_dialog_btn_pick).performClick();
		ShadowActivity shadow = shadowOf(account);
		// getNextStartedActivityForResult removes the request it returns. The pick request is
		// taken, and its result is fed back. Only then does the account screen start the crop
		// request, which is taken in turn.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 200 by 200 bitmap filled with one colour is returned as the crop's "data" extra. This
		// is the image the submit uploads.
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		account.findViewById(R.id.setting_account_btn_submit).performClick();
		awaitToast("个人信息修改成功");
		// The avatar URL sent in the request logged under 10015 must point under the backend's
		// /files/ path. The same value must then reach the backend user record, the local RoleDao
		// row for user 1 and role 1, and the in-memory current role.
		String thumb = backend.lastRequest("10015").get("avatarThumb").getAsString();
		assertTrue(thumb.startsWith(backend.url() + "/files/"));
		assertEquals(thumb, AccountBackendAccess.user(backend, 1, 1).get("avatarThumb").getAsString());
		assertEquals(thumb, new RoleDao(setting).queryById(1, 1).getAvatarThumb());
		assertEquals(thumb, app().getCurrentRole().getAvatarThumb());
		// Removing both fields puts the backend user back with no avatar after the checks.
		AccountBackendAccess.user(backend, 1, 1).remove("avatarThumb");
		AccountBackendAccess.user(backend, 1, 1).remove("avatar");
	}

	@Test
	public void passwordChangeNeedsReLoginWithTheNewPassword() {
		// The finally block restores the old password even when an assertion fails, because the
		// following steps and other tests log in with it.
		try {
			SettingActivity setting = settings();
			setting.findViewById(R.id.setting_change_password).performClick();
			Activity change = open(next());
			type(change, R.id.setting_account_change_password_old, "teacher000");
			type(change, R.id.setting_account_change_password_new, "teacher456");
			type(change, R.id.setting_account_change_password_new_re, "teacher456");
			change.findViewById(R.id.setting_account_btn_submit).performClick();
			// A wrong old password is rejected with the username-or-password error. All three
			// fields are then typed again with the right old password.
			awaitToast(change.getString(R.string.username_or_password_error));
			type(change, R.id.setting_account_change_password_old, "teacher123");
			type(change, R.id.setting_account_change_password_new, "teacher456");
			type(change, R.id.setting_account_change_password_new_re, "teacher456");
			change.findViewById(R.id.setting_account_btn_submit).performClick();
			// Waits until the latest dialog is no longer a ProgressDialog, which means the reply
			// has replaced the progress dialog with the result alert.
			TestBackend.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
			assertEquals("密码修改成功，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The positive button's handler posts the start of the login screen, so the looper
			// must run before next() can see it.
			idle();
			LoginActivity login = open(next());

			type(login, R.id.login_editText_personName, "13800000001");
			type(login, R.id.login_editText_password, "teacher123");
			login.findViewById(R.id.login_btn).performClick();
			// The old password must now fail, and logging in with the new one must reach
			// MainFrameworkActivity.
			awaitToast("账号或密码错误");
			Intent main = login(login, "13800000001", "teacher456");
			assertEquals(cn.teltaren.xxt.ui.MainFrameworkActivity.class.getName(), main.getComponent().getClassName());
		} finally {
			AccountBackendAccess.setPassword(backend, "13800000001", "teacher123", false);
		}
	}
	@Test
	public void pictureQualityChoiceStays() {
		settings().findViewById(R.id.setting_more).performClick();
		Activity more = open(next());
		more.findViewById(R.id.picture_quality).performClick();
		Intent quality = next();
		// The quality screen is opened twice from the same intent. The second instance must draw
		// the HD arrow from stored data, not from the first screen's view state.
		open(quality).findViewById(R.id.upload_hd_layout).performClick();
		SettingPictureQualityActivity again = open(quality);
		assertEquals(View.VISIBLE, again.findViewById(R.id.upload_hd_arrow).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.upload_normal_arrow).getVisibility());
		// Upload mode 2 is what the DAO holds for user 1 and role 1 after tapping HD.
		assertEquals(2, new UserSettingDao(again).queryUserSetting(1, 1).getuploadmode());
	}

	@Test
	public void clearCacheEmptiesThePictureCache() throws Exception {
		settings().findViewById(R.id.setting_more).performClick();
		Activity more = open(next());
		// A file placed in the image cache directory must be gone after the clear-pictures button
		// is used.
		File cached = new File(FileManager.getImageCachePath(more), "old.jpg");
		assertTrue(cached.createNewFile());
		more.findViewById(R.id.clear_cache).performClick();
		// The clear-cache click opens a popup activity, and its clear-pictures button empties the
		// cache synchronously, so the toast is checked without waiting.
		open(next()).findViewById(R.id.alert_dialog_btn_clear_pic).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}

	@Test
	public void pushSettingsAreStoredForTheUser() {
		settings().findViewById(R.id.setting_more).performClick();
		Activity more = open(next());
		more.findViewById(R.id.push_setting).performClick();
		Activity push = open(next());
		// One tap on each toggle flips it. Chat message push reads 0 afterwards and do-not-disturb
		// reads 1, which also reveals the disturb time row.
		push.findViewById(R.id.push_chatmessage).performClick();
		push.findViewById(R.id.push_disturb).performClick();
		assertEquals(View.VISIBLE, push.findViewById(R.id.disturb_time_layout).getVisibility());
		assertEquals(0, new UserSettingDao(push).queryUserSetting(1, 1).getpushChatmessage());
		assertEquals(1, new UserSettingDao(push).queryUserSetting(1, 1).getpushDisturb());
	}

	@Test
	public void businessCentreShowsThePageTheBackendNames() {
		settings().findViewById(R.id.setting_more).performClick();
		Activity more = open(next());
		assertEquals("业务协办", ((TextView) more.findViewById(R.id.bussiness_text)).getText().toString());
		more.findViewById(R.id.bussiness).performClick();
		Activity business = open(next());
		WebView page = business.findViewById(R.id.webview);
		// The page URL is loaded only after a backend reply, so the test waits for any loaded URL
		// and then compares it with the expected path and query.
		TestBackend.await(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals(backend.url() + "/mobile/pull/web/business?userId=1&userType=1", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOpensIntroductionAndGuide() {
		settings().findViewById(R.id.setting_about).performClick();
		Activity about = open(next());
		// The version shown on screen and the version sent in the request logged under 20009 must
		// agree.
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().endsWith("v2.0.6"));
		// The update check runs when the screen opens. Waiting for the latest dialog to stop
		// showing means the check has finished.
		TestBackend.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("2.0.6", backend.lastRequest("20009").get("version").getAsString());
		// With no newer release published, the update hint stays hidden, and a manual check
		// reports that the app is already up to date.
		assertEquals(View.GONE, about.findViewById(R.id.iv_hint).getVisibility());
		about.findViewById(R.id.check_update).performClick();
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.introduction).performClick();
		Activity intro = open(next());
		android.support.v4.view.ViewPager pager = intro.findViewById(R.id.viewpager);
		// The introduction has five pages, and the start button on the last page (index 4)
		// finishes it.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		intro.findViewById(R.id.welcome_start).performClick();
		assertTrue(intro.isFinishing());

		about.findViewById(R.id.guide).performClick();
		BrowserActivity guide = open(next());
		assertEquals("操作指引", ((TextView) guide.findViewById(R.id.title)).getText().toString());
		assertEquals(backend.url() + "/mobile/pull/web/version/introduce?terminal=android",
				shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aboutOffersANewerRelease() {
		// A release newer than the installed one is published before settings opens. The finally
		// block removes it so other tests see no update.
		AccountBackendAccess.publishRelease("2.0.7", "新版本", new byte[16]);
		try {
			settings().findViewById(R.id.setting_about).performClick();
			Activity about = open(next());
			TestBackend.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
			// The newer release turns the hint on, and the manual check shows its release note as
			// the dialog message.
			assertEquals(View.VISIBLE, about.findViewById(R.id.iv_hint).getVisibility());
			about.findViewById(R.id.check_update).performClick();
			assertEquals("新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			AccountBackendAccess.resetRelease();
		}
	}

	@Test
	public void inviteHandsTheTextToTheShareSheet() {
		settings().findViewById(R.id.setting_invite).performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and its text must contain the
		// download phrase.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("下载地址"));
	}

	@Test
	public void logOutEndsTheSessionAndTheNextStartShowsLogin() {
		SettingActivity setting = settings();
		// The session key is read before logout so that the logout request can be matched against
		// it.
		String session = accountPrefs().getString("sessionKey", null);
		setting.findViewById(R.id.exit_app).performClick();
		Intent login = next();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("type", 0));
		// The request logged under 10012 must carry the old session key before the stored key is
		// expected to be gone.
		TestBackendAwait.request(backend, "10012", "sessionKey", session);
		assertNull(accountPrefs().getString("sessionKey", null));
		// Once the role is also forgotten in memory, start() must land on LoginActivity, because
		// the cleared preferences leave no session.
		forgetRoleInMemory();
		assertEquals(LoginActivity.class, start().getClass());
	}

	@Test
	public void publicMessagePageTakesCommentsAndShares() {
		SettingActivity setting = settings();
		// Opening the browser with message id 7 must show the share button. A comment typed there
		// is stored by the backend and sent with detailId 7 under 100213.
		IntentUtil.gotoBrowserActivity(setting, setting, "http://203.0.113.10:3005/mobile/pull/web/public/detail?id=7", 7, "校园开放日");
		BrowserActivity page = open(next());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_share).getVisibility());
		type(page, R.id.edittext, "很好的活动");
		page.findViewById(R.id.send_comment).performClick();
		awaitToast("评论成功");
		assertEquals("很好的活动", AccountBackendAccess.publicComments().get(AccountBackendAccess.publicComments().size() - 1)
				.get("content").getAsString());
		assertEquals("7", backend.lastRequest("100213").get("detailId").getAsString());

		page.findViewById(R.id.commentlist).performClick();
		Intent comments = next();
		// The comment list is compared by class name string, and it must receive the message id as
		// msgId.
		assertEquals("cn.teltaren.xxt.ui.message.PublicCommentListActivity", comments.getComponent().getClassName());
		assertEquals(7, comments.getIntExtra("msgId", 0));

		page.findViewById(R.id.btn_share).performClick();
		// The share button shows a popup window on the next loop pass. Its share view then starts
		// SharePopup carrying the same id.
		idle();
		View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.share);
		share.performClick();
		Intent sheet = next();
		assertEquals(SharePopup.class.getName(), sheet.getComponent().getClassName());
		assertEquals(7, sheet.getIntExtra("Id", 0));
	}

	@Test
	public void shareSheetHandsTheLinkToOtherApps() {
		settings();
		// SharePopup is built directly from extras. The more-share button must pass the content
		// extra unchanged as the chooser's EXTRA_TEXT.
		Intent intent = new Intent(app(), SharePopup.class).putExtra("fromType", 3).putExtra("Id", 7)
				.putExtra("title", "校园开放日").putExtra("content", "http://203.0.113.10:3005/p/7");
		SharePopup other = Robolectric.buildActivity(SharePopup.class, intent).setup().get();
		other.findViewById(R.id.alert_dialog_btn_share_more).performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://203.0.113.10:3005/p/7",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void settingsGuideShowsOnceAndATapClosesIt() {
		cn.teltaren.xxt.ui.MainFrameworkActivity main = teacherMain();
		main.findViewById(R.id.rb_setting).performClick();
		// Opening the settings tab's content intent is what starts the guide, so the guide is
		// checked as the next started activity.
		open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		Intent guide = next();
		assertEquals(GuidePagePopup.class.getName(), guide.getComponent().getClassName());
		assertEquals(7, guide.getIntExtra("guideType", 0));
		GuidePagePopup popup = open(guide);
		// Any touch down on the guide finishes it.
		popup.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(popup.isFinishing());
		// A second SettingActivity must start nothing, which proves the guide is shown only once.
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
