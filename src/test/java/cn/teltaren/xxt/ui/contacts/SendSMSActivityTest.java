/*
 * Checks SMS sending from the teacher to parent 21. toParent logs in through MessagesLogin, reads
 * the parent from ContactsDao and can replace the phone number. It then opens SendSMSActivity with
 * the parent as the "contact" extra and fills in the message text. The first test sends a message
 * and then, logged in as the parent, finds the text in the mailbox fetched with cmd 10026. The
 * second test picks an ordinary SMS to a malformed number and expects the refusal toast.
 */
package cn.teltaren.xxt.ui.contacts;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.message.MessagesLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendSMSActivityTest {

	/** The SMS screen for parent 21 as the teacher's contacts open it (extra "contact"). */
	static SendSMSActivity toParent(String phone) {
		MessagesLogin.teacher();
		MessagesLogin.contacts();
		Contact parent = new ContactsDao(RuntimeEnvironment.getApplication()).queryById(21, 2, 1, 1);
		// Null keeps the stored phone number; any other value replaces it before the contact is
		// put into the intent.
		if (phone != null) parent.setPhone(phone);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SendSMSActivity.class).putExtra("contact", parent);
		SendSMSActivity sms = Robolectric.buildActivity(SendSMSActivity.class, open).setup().get();
		((EditText) sms.findViewById(R.id.send_sms_ed_content)).setText("请回电话");
		return sms;
	}

	@Test
	public void aSchoolSmsReachesTheParentsMailbox() {
		Backend backend = TestBackend.get();
		SendSMSActivity sms = toParent(null);
		sms.findViewById(R.id.btn_send).performClick();
		// The screen finishing is taken as the sign that the send went through.
		TestBackend.await(() -> sms.isFinishing());
		// The cmd 10028 request must name parent 21 as the receiver.
		assertEquals(21, backend.lastRequest("10028").get("receiverId").getAsInt());
		// Switches to the parent and fetches the first page of 10 messages directly, bypassing any
		// screen.
		MessagesLogin.parent();
		java.util.Map<String, Object> page = new java.util.HashMap<String, Object>();
		page.put("page", 1);
		page.put("pageSize", 10);
		assertTrue(MessagesLogin.post(cn.teltaren.xxt.net.URLHelper.MESSAGE_URL, "10026", page).contains("请回电话"));
	}

	@Test
	public void anOrdinarySmsToABadNumberIsRefused() {
		SendSMSActivity bad = toParent("12345");
		bad.findViewById(R.id.rb_ordinary_sms).performClick();
		bad.findViewById(R.id.btn_send).performClick();
		// The toast is read at once, without await, so the refusal must happen synchronously on
		// the click.
		assertEquals("手机号码格式不正确，短信发送失败", ShadowToast.getTextOfLatestToast());
	}
}
