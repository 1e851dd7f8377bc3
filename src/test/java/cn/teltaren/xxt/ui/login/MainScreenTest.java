/*
 * Checks the teacher's main screen after a full login. It covers tab switching and its role-code
 * gate, broadcasts that raise dialogs or the message dot, and the back-key toast. It also follows
 * the update offer through to the installer intent, and an expired session back to the login
 * screen. Every test reaches the main screen through teacherMain(), and tab() opens the activity
 * held by the current tab so its class can be compared. Backend state a test changes, such as role
 * codes or a published release, is put back in finally.
 */
package cn.teltaren.xxt.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import backend.AccountBackendAccess;
import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.APKDownloadService;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.contacts.ContactsActivity;
import cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivity;
import cn.teltaren.xxt.ui.message.MessageTeacherActivity;
import cn.teltaren.xxt.ui.nav.business.BusinessActivity;
import cn.teltaren.xxt.ui.setting.SettingActivity;
import cn.teltaren.xxt.ui.study.StudyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.teltaren.xxt.ui.login.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Backend backend;

	@Before
	public void setUp() {
		backend = backend();
	}

	/** Taps a tab button; returns the screen the shown tab holds, opened (Robolectric's TabHost keeps the spec only). */
	private static Class<?> tab(MainFrameworkActivity main, int id) {
		// An id of 0 skips the click and reads the tab already shown, the one the main screen
		// opens on.
		if (id != 0) main.findViewById(id).performClick();
		// Idling lets work posted by the click finish before the current tab is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent content = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return open(content).getClass();
	}

	@Test
	public void fiveTabsOpenTheirScreensAndTheCircleIsRefusedWithoutItsCode() {
		// Revoked before teacherMain, so the teacher logs in without the circle code.
		TestBackend.get().revokeRoleCode(1, 1, "JiaXiaoQuanV2");
		MainFrameworkActivity main = teacherMain();
		// The tags must match the ones the main screen registers, spelling included.
		for (String tag : new String[] { "message", "address", "homeschool", "stydy", "settingIntent" }) {
			assertNotNull(shadowOf(main.getTabHost()).getSpecByTag(tag));
		}
		assertEquals(MessageTeacherActivity.class, tab(main, 0));

		tab(main, R.id.rb_homeschool);
		// A refused tab shows the permission hint and leaves the current tab at index 0, the
		// message tab.
		assertEquals(main.getString(R.string.role_permission_hint_txt), ShadowToast.getTextOfLatestToast());
		assertEquals(0, main.getTabHost().getCurrentTab());

		assertEquals(ContactsActivity.class, tab(main, R.id.rb_address));
		assertEquals(StudyActivity.class, tab(main, R.id.rb_study));
		assertEquals(SettingActivity.class, tab(main, R.id.rb_setting));

		main.sendBroadcast(new Intent("cn.teltaren.xxt.new.message"));
		// The dot becomes visible only after the looper has run the receiver of the new-message
		// broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.msg_list_dot).getVisibility());

		// A single back press only warns with a toast; the activity does not finish.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void circleTabOpensWithItsRoleCode() {
		backend.grantRoleCode(1, 1, "JiaXiaoQuanV2");
		try {
			MainFrameworkActivity main = teacherMain();
			assertEquals(HomeSchoolCircleActivity.class, tab(main, R.id.rb_homeschool));
			// Index 2 is the circle tab, the third of the five.
			assertEquals(2, main.getTabHost().getCurrentTab());
		} finally {
			backend.revokeRoleCode(1, 1, "JiaXiaoQuanV2");
		}
	}

	@Test
	public void reLoginAndPermissionBroadcastsShowTheirDialogs() {
		MainFrameworkActivity main = teacherMain();
		main.sendBroadcast(new Intent("cn.teltaren.xxt.reLogin").putExtra("resultMsg", "账号在别处登录"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("账号在别处登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Clears the UIUtil static that holds the re-login dialog, as backend() does between
		// tests, before the next broadcast.
		setStatic("cn.teltaren.xxt.utils.UIUtil", "reLoginDialog", null);

		main.sendBroadcast(new Intent("cn.teltaren.xxt.permission.update").putExtra("permissionUpdate", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("权限发生改变"));
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
		// Publishes a newer release whose file is 4096 zero bytes; that size is checked on the
		// saved file at the end.
		AccountBackendAccess.publishRelease("2.1.0", "修复若干问题", new byte[4096]);
		try {
			// The first login saves the account with auto-login on, so the fresh start below lands
			// on the main screen, where the update prompt is expected.
			teacherMain();
			forgetRoleInMemory();
			MainFrameworkActivity main = (MainFrameworkActivity) start();
			// Waits past any progress dialog to the prompt that follows it.
			TestBackend.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("修复若干问题", shadowOf(prompt).getMessage().toString());
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			Intent download = shadowOf(main).getNextStartedService();
			// The activity may have started other services first, so the loop skips them until it
			// reaches the download service's intent.
			while (!APKDownloadService.class.getName().equals(download.getComponent().getClassName())) {
				download = shadowOf(main).getNextStartedService();
			}
			assertEquals(APKDownloadService.class.getName(), download.getComponent().getClassName());
			// External storage is marked mounted before the service runs its start command.
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			// Runs the service's start command; the install intent it starts is then taken by
			// next().
			Robolectric.buildService(APKDownloadService.class, download).create().startCommand(0, 1);
			Intent install = next();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The saved file has the published release's 4096 bytes.
			assertEquals(4096, new java.io.File(install.getData().getPath()).length());
		} finally {
			AccountBackendAccess.resetRelease();
		}
	}

	@Test
	public void expiredSessionLeadsThroughTheReLoginDialogToTheLoginScreen() {
		teacherMain();
		// Expires sessions on the backend, so the next request, from BusinessActivity, is answered
		// with a session timeout.
		AccountBackendAccess.expireSessions(backend);
		Robolectric.buildActivity(BusinessActivity.class).setup();
		TestBackend.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.session_over_time),
				shadowOf(dialog).getMessage().toString());
		// Clears the starts queued so far, so next() below returns the one caused by the dialog
		// button.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// Confirming the dialog drops the session key but keeps the account name in the
		// preferences.
		assertNull(accountPrefs().getString("sessionKey", null));
		assertNotNull(accountPrefs().getString("userName", null));
	}
}
