/*
 * Tests the vote screen that opens from a public account's article. The first test reaches it
 * through PublicMessageListAcitivityTest's openAccount and tapGroup, triggers the page's native
 * vote call, confirms the dialog and checks the GET that the app sends. The second test holds the
 * backend's answer behind the lock on backend.received until the screen has been destroyed. It
 * then waits for the vote's background task to finish on AsyncTask's serial executor and checks
 * that the late result arrives without a crash.
 */
package cn.teltaren.xxt.ui.message;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.webkit.WebView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.contacts.CTDActivityTest;
import cn.teltaren.xxt.ui.contacts.ContactsTestSupport;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicVotesActivityTest {

	/** A public account's vote article opens the vote screen; the page's vote call, confirmed, posts the choice. */
	@Test
	public void parentVotesFromAnAccountsArticle() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.PARENT);
		PublicMessageListAcitivity account = PublicMessageListAcitivityTest.openAccount();
		PublicVotesActivity vote = ContactsTestSupport.open(PublicVotesActivity.class,
				PublicMessageListAcitivityTest.tapGroup(account, 80002, PublicVotesActivity.class));
		WebView web = (WebView) vote.findViewById(R.id.webview);
		assertEquals(backend.url() + "/mobile/admin/vote/show.do?action=view&detailId=70003", shadowOf(web).getLastLoadedUrl());

		// fromWebView makes the call the way the page's script would; tag 2 with detail 70003 is
		// the call that raises the confirmation dialog checked next.
		TestBackend.fromWebView(() -> vote.invokeNativeMethodByTag(2, 70003));
		assertEquals("是否给该选手投票？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ContactsTestSupport.awaitToast("投票成功");
		// lastGet reads the query of the last GET to that path as a JsonObject, so each parameter
		// arrives as a string; user id 21 belongs to the parent logged in above.
		JsonObject sent = CTDActivityTest.lastGet(backend, "/mobile/admin/vote/show.do");
		assertEquals("voteOption", sent.get("action").getAsString());
		assertEquals("2", sent.get("optionId").getAsString());
		assertEquals("21", sent.get("userId").getAsString());
	}

	/** The user confirms a vote and leaves before the answer comes; the late answer does not crash the app. */
	@Test
	public void leavingBeforeTheVoteIsAnsweredDoesNotCrash() throws Exception {
		Backend backend = ContactsTestSupport.backend();
		// The teacher votes here: the backend takes one vote per user, and the parent's may already be in.
		ContactsTestSupport.login(ContactsTestSupport.TEACHER);
		PublicMessageListAcitivity account = PublicMessageListAcitivityTest.openAccount();
		// buildActivity keeps the controller here, so the test can later drive pause, stop and
		// destroy itself.
		ActivityController<PublicVotesActivity> screen = Robolectric.buildActivity(PublicVotesActivity.class,
				PublicMessageListAcitivityTest.tapGroup(account, 80002, PublicVotesActivity.class)).setup();
		PublicVotesActivity vote = screen.get();

		TestBackend.fromWebView(() -> vote.invokeNativeMethodByTag(2, 70003));
		// The backend records a request under this lock before it answers, so the answer waits until the screen is gone.
		synchronized (backend.received) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper(); // the dialog hands the click on through the main looper
			// Back and the whole teardown happen while the lock is still held, so the backend
			// cannot answer before the screen is gone.
			vote.findViewById(R.id.btn_back).performClick();
			screen.pause().stop().destroy();
		}
		// A task queued after the vote's on the same serial executor runs once the vote's has sent its answer on.
		CountDownLatch voteTaskDone = new CountDownLatch(1);
		// The serial executor runs one task at a time in submission order, so this countdown can
		// only run after the vote task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(voteTaskDone::countDown);
		// The ten-second bound keeps a stuck task from hanging the run; a false result fails the
		// test.
		assertTrue(voteTaskDone.await(10, TimeUnit.SECONDS));
		// The vote task posts its result to the main looper; idling delivers that result to the
		// destroyed activity, which is the moment a crash would surface.
		ShadowLooper.idleMainLooper();
		assertTrue(vote.isDestroyed());
	}
}
