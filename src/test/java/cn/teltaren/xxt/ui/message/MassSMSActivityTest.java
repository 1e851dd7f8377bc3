/*
 * Drives the mass-message screen end to end under Robolectric: open() logs the teacher in, loads
 * contacts and reaches MassSMSActivity through the "+" popup, and chooseClass() hands back the
 * chooser's result the way Android would. Each test then works the screen's widgets and checks the
 * outcome. The checks are the toasts, the last request the test backend recorded, and what a
 * parent later fetches. Each launch is read from the started-activity queue, so a step that opens
 * a screen must run before the helper that looks for it.
 */
package cn.teltaren.xxt.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.dao.SMSTemplateDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.URLHelper;
import cn.teltaren.xxt.ui.popup.SelectPicPopup;
import cn.teltaren.xxt.ui.popup.SendMsgPopup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MassSMSActivityTest {

	/** The mass message screen as the teacher's "+" popup opens it. */
	static MassSMSActivity open() {
		// The teacher must be the current role before contacts() runs, because the contact refresh
		// reads the current role's user id and type.
		MessagesLogin.teacher();
		MessagesLogin.contacts();
		SendMsgPopup popup = Robolectric.buildActivity(SendMsgPopup.class).setup().get();
		popup.findViewById(R.id.add_mass_sms).performClick();
		// The screen is built from the intent the popup actually started, so it gets whatever
		// extras the popup put on it.
		Intent next = MessagesLogin.started(popup, MassSMSActivity.class);
		return Robolectric.buildActivity(MassSMSActivity.class, next).setup().get();
	}

	/** The whole first class group, chosen in ChooseReceiverActivity. */
	static void chooseClass(MassSMSActivity mass) {
		mass.findViewById(R.id.tv_receiver_persons).performClick();
		Intent choose = MessagesLogin.started(mass, ChooseReceiverActivity.class);
		ChooseReceiverActivity chooser = Robolectric.buildActivity(ChooseReceiverActivity.class, choose).setup().get();
		chooseFirstGroup(chooser);
		// receiveResult delivers the chooser's own result intent to the mass screen as its
		// onActivityResult, under the request the launch used.
		shadowOf(mass).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
	}

	/** Ticks "select all" on the chooser's first group and confirms. */
	static void chooseFirstGroup(ChooseReceiverActivity chooser) {
		ListView groups = (ListView) chooser.findViewById(R.id.group_choice_group_list);
		// The group list fills asynchronously, so the test waits for at least one row before
		// touching it.
		TestBackend.await(() -> groups.getAdapter().getCount() > 0);
		// Without a measure and layout pass the ListView has no child views, and getChildAt(0)
		// would return null.
		groups.measure(0, 0);
		groups.layout(0, 0, 480, 800);
		groups.getChildAt(0).findViewById(R.id.item_group_choice_select_all).performClick();
		chooser.findViewById(R.id.group_choice_btn_ok).performClick();
	}

	@Test
	public void aMassMessageWithAPictureReachesTheClassParents() throws Exception {
		Backend backend = TestBackend.get();
		MassSMSActivity mass = open();
		chooseClass(mass);
		((EditText) mass.findViewById(R.id.message_ed_content)).setText("明天上午八点开运动会");
		// A real 40x30 PNG on disk gives the screen a readable file to attach, in place of a
		// gallery pick.
		File picture = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		mass.findViewById(R.id.btn_add_pic).performClick();
		SelectPicPopup select = Robolectric.buildActivity(SelectPicPopup.class, MessagesLogin.started(mass, SelectPicPopup.class)).setup().get();
		select.findViewById(R.id.alert_dialog_btn_pick).performClick();
		// Choosing "pick" on SelectPicPopup makes the mass screen open PreviewPopup with
		// openMethod "album". The result it expects back carries the file under "imagePath".
		Intent pick = MessagesLogin.started(mass, cn.teltaren.xxt.ui.popup.PreviewPopup.class);
		assertEquals("album", pick.getStringExtra("openMethod"));
		shadowOf(mass).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture.getPath()));
		mass.findViewById(R.id.btn_send).performClick();
		// Sending runs in the background and the screen finishes itself on success, so finishing
		// is the signal that the request is done.
		TestBackend.await(() -> mass.isFinishing());

		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// 10023 is the mass-send request. Its first group must be class 301, and its first image
		// must point at an uploaded path containing "/files/".
		JsonObject sent = backend.lastRequest("10023");
		assertEquals("301", sent.getAsJsonArray("groupIdsItem").get(0).getAsJsonObject().get("groupId").getAsString());
		assertTrue(sent.getAsJsonArray("images").get(0).getAsJsonObject().get("original").getAsString().contains("/files/"));
		// Logging in as the parent and fetching messages with cmd 10021 shows that the text
		// reached a receiver, not just the sender.
		MessagesLogin.parent();
		assertTrue(MessagesLogin.post(URLHelper.MESSAGE_URL, "10021", new HashMap<String, Object>()).contains("明天上午八点开运动会"));
	}

	@Test
	public void noReceiverOrNoContentIsRefused() {
		MassSMSActivity mass = open();
		((EditText) mass.findViewById(R.id.message_ed_content)).setText("内容");
		mass.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
		chooseClass(mass);
		((EditText) mass.findViewById(R.id.message_ed_content)).setText("");
		mass.findViewById(R.id.btn_send).performClick();
		assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTemplatePickedTwiceFillsTheMessage() {
		MassSMSActivity mass = open();
		mass.findViewById(R.id.btn_add_template).performClick();
		Intent open = MessagesLogin.started(mass, SMSTemplateActivity.class);
		SMSTemplateActivity templates = Robolectric.buildActivity(SMSTemplateActivity.class, open).setup().get();
		ListView list = (ListView) templates.findViewById(R.id.sms_template_ListView);
		TestBackend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The same row is clicked twice; the screen must still end with RESULT_OK and the template
		// table must report rows for queryCount(1, 1).
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
		assertTrue(new SMSTemplateDao(templates).queryCount(1, 1) > 0);

		// The template screen's result intent carries the text under "smsTemplate", and the mass
		// screen copies it into the content box.
		shadowOf(mass).receiveResult(open, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
		assertEquals(shadowOf(templates).getResultIntent().getStringExtra("smsTemplate"),
				((EditText) mass.findViewById(R.id.message_ed_content)).getText().toString());
	}
}
