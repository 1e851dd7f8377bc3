/*
 * Tests the share target that other apps send text or pictures to. The share helper first checks
 * that the package manager lists AndroidShareActivity for ACTION_SEND of the given type, then
 * builds it. chooseReceivers stands in for ChooseReceiverActivity: it puts a selection in
 * AppContext.appBundle and then delivers RESULT_OK for the exact intent the activity started. Each
 * test then waits for the success toast and inspects the last request recorded under 10182. The
 * failure case points HttpManager at another server address and always restores the backend URL
 * afterwards.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import backend.Backend;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.ui.classalbum.ClassAlbumListActivityTest;
import cn.teltaren.xxt.ui.message.ChooseReceiverActivity;
import cn.teltaren.xxt.ui.popup.PreviewPopup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidShareActivityTest {

	static AndroidShareActivity share(String type, Intent extras) {
		Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtras(extras);
		// Asks the package manager which activities take this ACTION_SEND, which proves the
		// manifest filter matches the MIME type.
		List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(send, 0);
		boolean listed = false;
		// The OR-assignment keeps listed true once any entry names AndroidShareActivity, whatever
		// follows it.
		for (android.content.pm.ResolveInfo r : found) listed |= AndroidShareActivity.class.getName().equals(r.activityInfo.name);
		assertTrue(listed);
		return Robolectric.buildActivity(AndroidShareActivity.class, send).setup().get();
	}

	/** Chooses the class group's parent 李明家长 (or, all, the whole group) in ChooseReceiverActivity, as its result hands it on. */
	public static void chooseReceivers(Activity share, boolean all) {
		// receiveResult must be given the intent the share activity actually started, so it is
		// taken from the started-activity queue.
		Intent choose = ContactsTestSupport.next(ChooseReceiverActivity.class);
		ContactGroup group = new ContactGroup();
		group.setGroupId("301");
		group.setGroupType(2);
		Contact parent = new Contact(21, "李明家长", "301");
		parent.setContactType(2);
		Contact other = new Contact(23, "赵强家长", "301");
		other.setContactType(2);
		// Contact 21 is selected alone; with all, contact 23 is added too. The tests then expect
		// receiverIdsItem with contactId 21 in the first case and groupIdsItem with groupId 301 in
		// the second, where the whole group is chosen.
		ContactSelecter selecter = new ContactSelecter(group, Arrays.asList(parent, other));
		selecter.selectedItem(parent);
		if (all) selecter.selectedItem(other);
		List<ContactSelecter> list = new ArrayList<ContactSelecter>();
		list.add(selecter);
		// The selection travels through the static appBundle under groupSelecterList, which is why
		// the result below carries null data.
		AppContext.appBundle.put("groupSelecterList", list);
		shadowOf(share).receiveResult(choose, Activity.RESULT_OK, null);
	}

	/** The teacher shares a text from another app: receivers chosen, cmd 10182 carries the text, the parent gets it. */
	@Test
	public void teacherSharesAText() {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.TEACHER);
		AndroidShareActivity share = share("text/plain", new Intent().putExtra(Intent.EXTRA_TEXT, "春游通知：周五出发"));
		chooseReceivers(share, false);
		ContactsTestSupport.awaitToast("分享成功");
		JsonObject sent = backend.lastRequest("10182");
		assertEquals("春游通知：周五出发", sent.get("content").getAsString());
		assertEquals(21, sent.getAsJsonArray("receiverIdsItem").get(0).getAsJsonObject().get("contactId").getAsInt());
		// After a successful share the activity finishes itself.
		assertTrue(share.isFinishing());
	}

	/** A shared picture shows in its preview, is uploaded, then sent to the whole group; a failed share shows why (no network). */
	@Test
	public void pictureIsUploadedAndAFailureIsShown() throws Exception {
		Backend backend = ContactsTestSupport.backend();
		ContactsTestSupport.login(ContactsTestSupport.TEACHER);
		// The fake media store gets row 9, and the stream Uri appends 9, so the share resolves to
		// that picture.
		ClassAlbumListActivityTest.devicePictures(new Object[] {9, "shared.png", "相机"});
		AndroidShareActivity share = share("image/png", new Intent().putExtra(Intent.EXTRA_STREAM,
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9")));
		Intent preview = ContactsTestSupport.next(PreviewPopup.class);
		PreviewPopup popup = ContactsTestSupport.open(PreviewPopup.class, preview);
		// Running the main looper for 100 ms lets the preview load before its content visibility
		// is checked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.rl_content).getVisibility());
		popup.findViewById(R.id.sendimage_confirm).performClick();
		// The popup's own result intent is handed back to the share activity as the result of the
		// preview request, as the system would do.
		shadowOf(share).receiveResult(preview, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
		chooseReceivers(share, true);
		ContactsTestSupport.awaitToast("分享成功");
		JsonObject sent = backend.lastRequest("10182");
		assertEquals("301", sent.getAsJsonArray("groupIdsItem").get(0).getAsJsonObject().get("groupId").getAsString());
		// An original path under /files/ shows that the picture was uploaded and the server path
		// was sent instead of the device Uri.
		assertTrue(sent.getAsJsonArray("images").get(0).getAsJsonObject().get("original").getAsString().contains("/files/"));

		AndroidShareActivity failing = share("text/plain", new Intent().putExtra(Intent.EXTRA_TEXT, "再试一次"));
		// The property changes after the new share activity is built but before receivers are
		// chosen, so only the send goes to the unreachable address.
		System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		try {
			chooseReceivers(failing, false);
			ContactsTestSupport.awaitToast(failing.getString(R.string.network_not_connected));
		} finally {
			// The finally block restores the backend URL even if the toast never appears, so later
			// tests still reach the backend.
			System.setProperty(HttpManager.SERVER_PROPERTY, backend.url());
		}
	}
}
