package cn.teltaren.xxt.ui.message;

import android.content.DialogInterface;
import android.webkit.WebView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.contacts.CTDActivityTest;
import cn.teltaren.xxt.ui.contacts.ContactsTestSupport;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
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

		TestBackend.fromWebView(() -> vote.invokeNativeMethodByTag(2, 70003));
		assertEquals("是否给该选手投票？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ContactsTestSupport.awaitToast("投票成功");
		JsonObject sent = CTDActivityTest.lastGet(backend, "/mobile/admin/vote/show.do");
		assertEquals("voteOption", sent.get("action").getAsString());
		assertEquals("2", sent.get("optionId").getAsString());
		assertEquals("21", sent.get("userId").getAsString());
	}
}
