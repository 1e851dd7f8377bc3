/*
 * Checks the collection list end to end against the test backend. The test logs in a teacher,
 * grants a role code, and uses the real API helpers to post to the circle, create an album and
 * upload one photo. It collects the post as kind 1 and the photo as kind 2, then opens the list
 * from the settings screen's collect entry. It asserts that the circle tab shows the post first,
 * and that choosing the album entry in the title popup swaps the rows to the photo.
 */
package cn.teltaren.xxt.ui.collect;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.CollectClassPictrues;
import cn.teltaren.xxt.db.bean.CollectHomeSchoolCircle;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ClassAlbumApi;
import cn.teltaren.xxt.net.api.CollectApi;
import cn.teltaren.xxt.net.api.HomeSchoolCircleApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.setting.SettingActivity;
import cn.teltaren.xxt.ui.study.StudyActivityTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectListActivityTest {

	/**
	 * Turns a raw backend reply into a Gson object; Gson throws if the reply is not a JSON object,
	 * which fails the test at that point.
	 */
	static JsonObject json(String reply) {
		return JsonParser.parseString(reply).getAsJsonObject();
	}

	@Test
	public void collectionsShowCollectedPostsAndSwitchToPhotos() throws Exception {
		StudyActivityTest.login("13800000001", "teacher123", 1);
		// The grant goes to user 1 of type 1, the account logged in on the line above, and comes
		// before any request is made under that login.
		TestBackend.get().grantRoleCode(1, 1, "JiaXiaoQuanV2");
		Context app = RuntimeEnvironment.getApplication();
		// A post and an album photo, collected as the circle and album screens do.
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("content", "collect-me");
		post.put("type", 3);
		HomeSchoolCircleApi.sendDynamicRequest(app, post);
		// A fresh map keeps the post's content out of the list query. With pageSize 1 and isPull
		// 1, only one item comes back, and item 0 is taken as the post just sent.
		post = new HashMap<String, Object>();
		post.put("type", 3);
		post.put("updateTime", "");
		post.put("isPull", 1);
		post.put("pageSize", 1);
		int postId = json(HomeSchoolCircleApi.dynamicListRequest(app, post)).getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsInt();
		// The album id comes from the creation reply's albumId field and is reused both for the
		// upload and for listing the album.
		long albumId = json(ClassAlbumApi.createAlbumRequest(app, "春游", 301)).get("albumId").getAsLong();
		Map<String, Object> photo = new HashMap<String, Object>();
		photo.put("albumId", albumId);
		// items is an array holding one map with an original path, so exactly one photo is
		// uploaded and item 0 of the listing is that photo.
		photo.put("items", new Object[] {java.util.Collections.singletonMap("original", "o.png")});
		ClassAlbumApi.uploadAlbumListRequest(app, photo);
		long photoId = json(ClassAlbumApi.getClassPictrueListRequest(app, albumId, "")).getAsJsonArray("items").get(0).getAsJsonObject().get("photoId").getAsLong();
		// The kind numbers line up with the later checks: kind 1 rows show as
		// CollectHomeSchoolCircle and kind 2 rows show as CollectClassPictrues.
		HttpManager.jsonParse(CollectApi.collectRequest(app, 1, postId), BaseResponse.class);
		HttpManager.jsonParse(CollectApi.collectRequest(app, 2, photoId), BaseResponse.class);

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_collect).performClick();
		// Building the activity from the intent that settings started gives it the same extras a
		// real tap would pass.
		CollectListActivity collect = Robolectric.buildActivity(CollectListActivity.class, StudyActivityTest.started(settings)).setup().get();
		View list = collect.findViewById(R.id.listview);
		// Rows load asynchronously, so the test waits for a non-empty adapter before it reads item
		// 0.
		TestBackend.await(() -> StudyActivityTest.rows(list).getCount() > 0);
		assertEquals("collect-me", ((CollectHomeSchoolCircle) StudyActivityTest.rows(list).getItem(0)).getContent());
		assertEquals("家校圈收藏", ((TextView) collect.findViewById(R.id.title)).getText().toString());

		collect.findViewById(R.id.title).performClick();
		// The title click opens a PopupWindow, and Robolectric's application shadow hands back the
		// most recent one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.collect_classalbum).performClick();
		// The list view is reused for both tabs, so the wait is for item 0 to change type, not
		// merely to exist.
		TestBackend.await(() -> StudyActivityTest.rows(list).getItem(0) instanceof CollectClassPictrues);
		CollectClassPictrues shown = (CollectClassPictrues) StudyActivityTest.rows(list).getItem(0);
		assertEquals("春游", shown.getalbumname());
		assertEquals(photoId, shown.getphotoId());
		assertEquals("相片收藏", ((TextView) collect.findViewById(R.id.title)).getText().toString());
	}
}
