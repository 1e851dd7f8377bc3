/*
 * Exercises the class album screens in Robolectric against the test backend. Data is seeded
 * through the app's own API calls, and each screen is opened from the intent its predecessor
 * started. Results are passed back with receiveResult, so every step follows the app's navigation.
 * Assertions read adapters, dialogs, toasts and the backend's last request per cmd. Login and file
 * helpers come from HomeSchoolCircleActivityTest, whose statics are reset after each test, and
 * Media answers media-store queries for the local picker tests.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.bean.ClassAlbum;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.dao.ClassAlbumDao;
import cn.teltaren.xxt.db.dao.ClassDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ClassAlbumApi;
import cn.teltaren.xxt.net.response.ClassAddAlbumResponse;
import cn.teltaren.xxt.net.response.UploadImageResponse;
import cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivity;
import cn.teltaren.xxt.ui.popup.PreviewPopup;
import cn.teltaren.xxt.ui.popup.SelectPicPopup;
import cn.teltaren.xxt.ui.popup.SharePopup;
import cn.teltaren.xxt.ui.study.BrowserPicActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest.parent;
import static cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest.pick;
import static cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest.picture;
import static cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest.teacher;
import static cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassAlbumListActivityTest {

	@org.junit.After
	public void reset() {
		// State those shared helpers keep in statics is reset so it does not carry into the next
		// test.
		cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivityTest.resetStatics();
	}

	/** Logs the teacher in with the school's two classes cached, as the class list keeps them. */
	static void teacherWithClasses() {
		teacher();
		List<ClassItem> classes = new ArrayList<ClassItem>();
		for (Object[] c : new Object[][] {{301, "三年级一班"}, {302, "三年级二班"}}) {
			ClassItem item = new ClassItem();
			item.setId((Integer) c[0]);
			item.setName((String) c[1]);
			classes.add(item);
		}
		// The classes are stored under the arguments 1, 1, the same pair the album DAO queries
		// below pass.
		new ClassDao(RuntimeEnvironment.getApplication()).insert(classes, 1, 1);
	}

	/** As the logged-in user: an album of the class with the pictures uploaded to it; returns its id. */
	static long album(int classId, String name, int pictures) throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The album is created first, so its id exists for the upload cmd at the end.
		long id = HttpManager.jsonParse(ClassAlbumApi.createAlbumRequest(app, name, classId), ClassAddAlbumResponse.class).getalbumId();
		List<Image> images = new ArrayList<Image>();
		for (int i = 0; i < pictures; i++) {
			String url = "http://203.0.113.10:3005/mobile/pull/V2/upload/albumpic/hz/1/1";
			// Each file comes from picture(name + i + ".png"), so two pictures of 春游301 are
			// 春游3010.png and 春游3011.png. The response's original and thumb go into an Image.
			UploadImageResponse r = HttpManager.jsonParse(HttpManager.uploadFile(url, new File(picture(name + i + ".png"))),
					UploadImageResponse.class);
			Image image = new Image();
			image.setOriginal(r.getOriginal());
			image.setThumb(r.getThumb());
			images.add(image);
		}
		// With pictures 0, the cmd is still sent, with an empty items list.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("albumId", id);
		params.put("items", images);
		HttpManager.jsonParse(ClassAlbumApi.uploadAlbumListRequest(app, params), cn.teltaren.xxt.net.response.BaseResponse.class);
		return id;
	}

	static ListView albums(Activity a) {
		// The refreshable ListView inside the pull-to-refresh widget holds the album adapter.
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	static List<String> names(Activity a) {
		List<String> names = new ArrayList<String>();
		ListView list = albums(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that aren't ClassAlbum are skipped, and adapter item 0 is one of them. So
			// names index n is list position n + 1, as the clicks below add.
			if (item instanceof ClassAlbum) names.add(((ClassAlbum) item).getname());
		}
		return names;
	}

	static ClassAlbumListActivity albumList() {
		ClassAlbumListActivity a = Robolectric.buildActivity(ClassAlbumListActivity.class).setup().get();
		// The screen counts as loaded once the refresh indicator is gone.
		TestBackend.await(() -> a.findViewById(R.id.refresh_loading_layout).getVisibility() == View.GONE);
		return a;
	}

	@Test
	public void albumListByClassWithSearchAndOneTimeWarning() throws Exception {
		Backend backend = TestBackend.get();
		teacherWithClasses();
		album(301, "春游301", 2);
		album(302, "运动会302", 1);
		HomeSchoolCircleActivity circle = Robolectric.buildActivity(HomeSchoolCircleActivity.class).setup().get();
		circle.findViewById(R.id.home_school_classalbum_btn).performClick();
		Intent open = shadowOf(circle).getNextStartedActivity();
		ClassAlbumListActivity list = Robolectric.buildActivity(ClassAlbumListActivity.class, open).setup().get();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("WIFI"));
		TestBackend.await(() -> names(list).contains("春游301"));
		// The list loads class 301, the first cached class, so 302's album stays out until the
		// class is switched below.
		assertEquals(301, backend.lastRequest("10121").get("classId").getAsInt());
		assertFalse(names(list).contains("运动会302"));
		ClassAlbumDao dao = new ClassAlbumDao(list);
		// The album cache must already hold both uploaded pictures of 春游301 once the list has
		// loaded.
		long id = dao.queryClassAlbumList(1, 1).stream().filter(a -> "春游301".equals(a.getname())).findFirst().get().getalbumId();
		assertEquals(2, dao.queryClassPictruesList(id, 1, 1).size());

		((android.widget.EditText) list.findViewById(R.id.search_classalbum)).setText("春游");
		// Typing a name prefix filters the list, and the matching album stays in it.
		assertTrue(names(list).contains("春游301"));
		list.findViewById(R.id.title).performClick();
		// The title opens the class picker, and entry 1 of actionGroupList switches to class 302,
		// after which only its album shows.
		pick(R.id.actionGroupList, 1);
		TestBackend.await(() -> names(list).contains("运动会302"));
		assertFalse(names(list).contains("春游301"));

		// Clearing the latest dialog lets the null check see only what a second opening shows,
		// which proves the WIFI warning appears once.
		ShadowDialog.reset();
		Robolectric.buildActivity(ClassAlbumListActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void parentSeesTheChildsClassAlbums() throws Exception {
		Backend backend = TestBackend.get();
		teacherWithClasses();
		album(301, "家长可见301", 1);
		parent();
		ClassAlbumListActivity list = albumList();
		TestBackend.await(() -> names(list).contains("家长可见301"));
		// The parent's request also carries classId 301, the class the teacher's album was made
		// for.
		assertEquals(301, backend.lastRequest("10121").get("classId").getAsInt());
	}

	@Test
	public void teacherDeletesAnAlbumByLongPress() throws Exception {
		Backend backend = TestBackend.get();
		teacherWithClasses();
		long id = album(301, "待删相册", 0);
		ClassAlbumListActivity list = albumList();
		TestBackend.await(() -> names(list).contains("待删相册"));
		ListView view = albums(list);
		int at = names(list).indexOf("待删相册");
		// The position is names index + 1 because of the non-album item at 0; a null view and id 0
		// are passed.
		view.getOnItemLongClickListener().onItemLongClick(view, null, at + 1, 0);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> !names(list).contains("待删相册"));
		// The delete cmd 101210 must carry the album id, and the local cache must drop the album
		// too.
		assertEquals(String.valueOf(id), backend.lastRequest("101210").get("albumId").getAsString());
		assertTrue(new ClassAlbumDao(list).queryClassAlbumList(1, 1).stream().noneMatch(a -> a.getalbumId() == id));
	}

	static List<ClassPictrues> photos(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		List<ClassPictrues> photos = new ArrayList<ClassPictrues>();
		// Grid items are all ClassPictrues, so grid position i is photos index i with no offset.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) photos.add((ClassPictrues) grid.getAdapter().getItem(i));
		return photos;
	}

	@Test
	public void albumPhotosAreShownAndATeacherDeletesOne() throws Exception {
		Backend backend = TestBackend.get();
		teacherWithClasses();
		long id = album(301, "照片墙", 3);
		ClassAlbumListActivity list = albumList();
		TestBackend.await(() -> names(list).contains("照片墙"));
		// The item click opens the album's picture list for a result, with albumId in the extras.
		albums(list).performItemClick(null, names(list).indexOf("照片墙") + 1, 0);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(id, open.getLongExtra("albumId", 0));
		ClassPictureListActivity grid = Robolectric.buildActivity(ClassPictureListActivity.class, open).setup().get();
		TestBackend.await(() -> photos(grid).size() == 3);
		assertEquals("照片墙", text(grid, R.id.title));

		GridView view = (GridView) grid.findViewById(R.id.gridview);
		long photo = photos(grid).get(1).getphotoId();
		// Position 1 and the photo's own id are passed, then the confirm dialog's positive button
		// deletes it.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 1, photo);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.await(() -> photos(grid).size() == 2);
		assertEquals(String.valueOf(photo), backend.lastRequest("101212").get("photoId").getAsString());
		assertTrue(photos(grid).stream().noneMatch(p -> p.getphotoId() == photo));
	}

	@Test
	public void myUploadsShowThePhotosIUploaded() throws Exception {
		teacherWithClasses();
		album(302, "我传的", 2);
		ClassAlbumListActivity list = albumList();
		list.findViewById(R.id.title).performClick();
		// Entry 2 of the title's picker opens a picture list started with classId 0, where the
		// upload button is invisible.
		pick(R.id.actionGroupList, 2);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(0, open.getIntExtra("classId", -1));
		ClassPictureListActivity grid = Robolectric.buildActivity(ClassPictureListActivity.class, open).setup().get();
		TestBackend.await(() -> photos(grid).size() >= 2);
		assertEquals(View.INVISIBLE, grid.findViewById(R.id.upload).getVisibility());
		assertTrue(photos(grid).stream().allMatch(p -> p.getalbumId() > 0));
	}

	@Test
	public void viewerShowsLikesAndCommentsAndTakesNewOnes() throws Exception {
		Backend backend = TestBackend.get();
		teacherWithClasses();
		long id = album(301, "看大图", 2);
		parent();
		// The picture list is opened directly as the parent, with classId -1 instead of a class.
		ClassPictureListActivity grid = Robolectric.buildActivity(ClassPictureListActivity.class,
				new Intent().putExtra("albumId", id).putExtra("title", "看大图").putExtra("classId", -1)).setup().get();
		TestBackend.await(() -> photos(grid).size() == 2);
		long second = photos(grid).get(1).getphotoId();
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 1, second);
		Intent open = shadowOf(grid).getNextStartedActivity();
		ClassPictureDetailActivity viewer = Robolectric.buildActivity(ClassPictureDetailActivity.class, open).setup().get();
		// The viewer counts as loaded once its progress bar is gone; 10123 then holds the clicked
		// photo's id.
		TestBackend.await(() -> viewer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals(String.valueOf(second), backend.lastRequest("10123").get("photoId").getAsString());
		assertEquals("0", text(viewer, R.id.album_goodcount));

		((android.widget.EditText) viewer.findViewById(R.id.edittext)).setText("拍得真好");
		// The posted comment must appear as the single child of comment_layout, with its text.
		viewer.findViewById(R.id.send_comment).performClick();
		android.widget.LinearLayout comments = (android.widget.LinearLayout) viewer.findViewById(R.id.comment_layout);
		TestBackend.await(() -> comments.getChildCount() == 1);
		assertEquals("拍得真好", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());
		viewer.findViewById(R.id.album_good).performClick();
		TestBackend.await(() -> "1".equals(text(viewer, R.id.album_goodcount)));
		// The like goes up as cmd 10126 with type 2 and lifts the count from 0 to 1.
		assertEquals(2, backend.lastRequest("10126").get("type").getAsInt());

		androidx_viewpager(viewer).setCurrentItem(0);
		// Paging to photo 0 fetches its details anew. The wait needs both a 10123 request for
		// another photo and the load to finish, so the count read after belongs to that photo.
		TestBackend.await(() -> backend.lastRequest("10123").get("photoId").getAsLong() != second
				&& viewer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals("0", text(viewer, R.id.album_goodcount));
		androidx_viewpager(viewer).setCurrentItem(1);
		TestBackend.await(() -> backend.lastRequest("10123").get("photoId").getAsLong() == second
				&& viewer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		// Back on photo 1, its details are requested again, and the like and the comment must both
		// still be 1.
		assertEquals("1", text(viewer, R.id.album_goodcount));
		assertEquals(1, comments.getChildCount());

		android.support.v4.view.ViewPager pager = androidx_viewpager(viewer);
		// instantiateItem hands back the page view for position 1, which is long-pressed to open
		// the action popup.
		View page = (View) pager.getAdapter().instantiateItem(pager, 1);
		page.performLongClick();
		// Idling lets the popup show before its content is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		panel.findViewById(R.id.collect).performClick();
		TestBackend.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Collecting the same photo a second time gives a different toast from the first.
		panel.findViewById(R.id.collect).performClick();
		TestBackend.await(() -> "您已收藏过该内容".equals(ShadowToast.getTextOfLatestToast()));
		panel.findViewById(R.id.share).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(SharePopup.class.getName(), share.getComponent().getClassName());
		// The share screen is told fromType 2.
		assertEquals(2, share.getIntExtra("fromType", 0));
	}

	static android.support.v4.view.ViewPager androidx_viewpager(Activity a) {
		return (android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager);
	}

	@Test
	public void uploadAndCreateAlbumShowTheNewPhotosInTheList() throws Exception {
		Backend backend = TestBackend.get();
		teacherWithClasses();
		// An existing album makes the upload screen start with a target already named.
		album(301, "旧相册", 0);
		ClassAlbumListActivity list = albumList();
		list.findViewById(R.id.newalbum).performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		ClassUploadPictureActivity upload = Robolectric.buildActivity(ClassUploadPictureActivity.class, open).setup().get();
		TestBackend.await(() -> text(upload, R.id.switch_album_name).length() > 0);
		assertEquals("旧相册", text(upload, R.id.switch_album_name));

		// createAlbum returns the add-album intent, which carries class 301, the class the list
		// had loaded.
		assertEquals(301, createAlbum(upload, "新建的相册").getIntExtra("classId", 0));
		assertEquals("新建的相册", text(upload, R.id.switch_album_name));

		// Clears the starts createAlbum left, so the next read is the tile click's start.
		shadowOf(upload).clearNextStartedActivities();
		GridView tiles = (GridView) upload.findViewById(R.id.gridview);
		// Tile 0 is clicked through a fresh view from the adapter, whose album_pictrue child takes
		// the click.
		tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.album_pictrue).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent select = shadowOf(upload).getNextStartedActivity();
		assertEquals(SelectPicPopup.class.getName(), select.getComponent().getClassName());
		SelectPicPopup popup = Robolectric.buildActivity(SelectPicPopup.class, select).setup().get();
		popup.findViewById(R.id.alert_dialog_btn_pick).performClick();
		// The album pick opens PreviewPopup for a result on the upload screen, with openMethod
		// "album".
		Intent preview = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals("album", preview.getStringExtra("openMethod"));
		// The preview's result is given with a picture path, after which the grid must have 2
		// tiles.
		shadowOf(upload).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture("upload.png")));
		assertEquals(2, tiles.getAdapter().getCount());

		upload.findViewById(R.id.ok).performClick();
		TestBackend.await(upload::isFinishing);
		JsonObject sent = backend.lastRequest("10125");
		// After ok, the upload cmd 10125 carries exactly the one picture added.
		assertEquals(1, sent.getAsJsonArray("items").size());
		shadowOf(list).receiveResult(open, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		// Once the result reaches the list, the new album must head the names, and adapter item 1
		// (names index 0) must count 1 photo.
		TestBackend.await(() -> names(list).indexOf("新建的相册") == 0
				&& ((ClassAlbum) albums(list).getAdapter().getItem(1)).getphotos() == 1);
	}

	@Test
	public void aNewAlbumBecomesTheTargetAfterTheAlbumListFailedToLoad() throws Exception {
		Backend backend = TestBackend.get();
		teacherWithClasses();
		ClassAlbumListActivity list = albumList();
		list.findViewById(R.id.newalbum).performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		ClassUploadPictureActivity upload;
		// The server property points at a server that doesn't answer while the upload screen
		// loads, so its album list request ends in the network toast. The finally block puts
		// backend.url() back.
		System.setProperty(HttpManager.SERVER_PROPERTY, "http://127.0.0.1:1");
		try {
			upload = Robolectric.buildActivity(ClassUploadPictureActivity.class, open).setup().get();
			TestBackend.await(() -> ShadowToast.showedToast(upload.getString(R.string.network_not_connected)));
		} finally {
			System.setProperty(HttpManager.SERVER_PROPERTY, backend.url());
		}

		// Even with no album list loaded, a newly created album becomes the upload target.
		createAlbum(upload, "新建的相册");
		assertEquals("新建的相册", text(upload, R.id.switch_album_name));
	}

	/** Creates an album of the given name from the upload screen and hands the result back to it. */
	static Intent createAlbum(ClassUploadPictureActivity upload, String name) {
		// The new-album button opens the add screen for a result.
		upload.findViewById(R.id.new_album).performClick();
		Intent create = shadowOf(upload).getNextStartedActivityForResult().intent;
		ClassAddAlbumActivity add = Robolectric.buildActivity(ClassAddAlbumActivity.class, create).setup().get();
		((android.widget.EditText) add.findViewById(R.id.edittext)).setText(name);
		add.findViewById(R.id.ok).performClick();
		// Waits for the add screen to finish, then hands its result code and intent to the upload
		// screen.
		TestBackend.await(add::isFinishing);
		shadowOf(upload).receiveResult(create, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		return create;
	}

	@Test
	public void parentsDeleteNothingAndAnUploadNeedsAPicture() throws Exception {
		teacherWithClasses();
		album(301, "家长不能删", 1);
		parent();
		ClassAlbumListActivity list = albumList();
		TestBackend.await(() -> names(list).contains("家长不能删"));
		// Dialogs are reset so the null check proves a parent's long press opens no delete
		// confirm.
		ShadowDialog.reset();
		albums(list).getOnItemLongClickListener().onItemLongClick(albums(list), null, names(list).indexOf("家长不能删") + 1, 0);
		assertNull(ShadowDialog.getLatestDialog());

		list.findViewById(R.id.newalbum).performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		ClassUploadPictureActivity upload = Robolectric.buildActivity(ClassUploadPictureActivity.class, open).setup().get();
		TestBackend.await(() -> text(upload, R.id.switch_album_name).length() > 0);
		// Parents get no new-album button on the upload screen, and ok with no picture only shows
		// a toast.
		assertEquals(View.GONE, upload.findViewById(R.id.new_album).getVisibility());
		upload.findViewById(R.id.ok).performClick();
		assertEquals("你未选择图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyAlbumNameIsRefused() {
		Backend backend = TestBackend.get();
		teacherWithClasses();
		// The count of received requests marks where this test's requests start.
		int before = backend.received.size();
		ClassAddAlbumActivity add = Robolectric.buildActivity(ClassAddAlbumActivity.class, new Intent().putExtra("classId", 301)).setup().get();
		((android.widget.EditText) add.findViewById(R.id.edittext)).setText("  ");
		// A name of only spaces is refused: a toast shows, the screen stays open, and no 10124 cmd
		// is received after the mark.
		add.findViewById(R.id.ok).performClick();
		assertEquals("相册名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(backend.receivedSince(before).stream().noneMatch(r -> r.has("cmd") && "10124".equals(r.get("cmd").getAsString())));
	}

	/** The device's pictures as MediaStore answers them: rows of path, album (bucket) and id. */
	public static class Media extends ContentProvider {
		/**
		 * Shared static rows of id, path and album name, filled by devicePictures; one provider
		 * class serves every test.
		 */
		public static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// Thumbnail queries always get an empty cursor with the requested columns.
			if (uri.toString().contains("thumbnails")) return c;
			// A last segment of "media" means the whole table, as for EXTERNAL_CONTENT_URI. Any
			// other segment is matched against row ids, so a URI ending in 9 returns row 9 only.
			String id = uri.getLastPathSegment();
			for (Object[] r : rows) {
				if (!"media".equals(id) && !String.valueOf(r[0]).equals(id)) continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String col = projection[i];
					// Columns map by name: _ID to the id, DATA to the path, BUCKET_DISPLAY_NAME to
					// the album, and BUCKET_ID to the album's hashCode, so pictures of one album
					// share a bucket. Any other column gets the file name, such as b1.png.
					values[i] = MediaStore.Images.Media._ID.equals(col) ? r[0] : MediaStore.Images.Media.DATA.equals(col) ? r[1]
							: MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(col) ? r[2]
							: MediaStore.Images.Media.BUCKET_ID.equals(col) ? r[2].hashCode() : new File((String) r[1]).getName();
				}
				c.addRow(values);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports image/png.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts, deletes and updates change nothing and report none done.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts pictures on the device (id, path, album) and registers the media store that lists them. */
	public static void devicePictures(Object[]... pictures) throws Exception {
		// Clears rows so pictures from an earlier test are gone.
		Media.rows.clear();
		// Each file name becomes a full path through picture().
		for (Object[] p : pictures) Media.rows.add(new Object[] {p[0], picture((String) p[1]), p[2]});
		// Registering under MediaStore.AUTHORITY routes the app's media-store queries to Media.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
	}

	@Test
	public void localAlbumTicksUpToFivePicturesPreviewsAndReturnsThem() throws Exception {
		parent();
		// Six pictures in one album and one in another give two folders, and six is one more than
		// the picker allows.
		devicePictures(new Object[] {1, "a1.png", "相机"}, new Object[] {2, "a2.png", "相机"}, new Object[] {3, "a3.png", "相机"},
				new Object[] {4, "a4.png", "相机"}, new Object[] {5, "a5.png", "相机"}, new Object[] {6, "a6.png", "相机"},
				new Object[] {7, "b1.png", "截图"});
		LocalAlbumAcitvity picker = Robolectric.buildActivity(LocalAlbumAcitvity.class, new Intent()).setup().get();
		ListView folders = (ListView) picker.findViewById(R.id.local_album_list);
		TestBackend.await(() -> folders.getAdapter().getCount() == 2);
		// The test doesn't rely on folder order, so the camera folder's position is looked up.
		int camera = ((ImageAlbum) folders.getAdapter().getItem(0)).getTitle().equals("相机") ? 0 : 1;
		folders.performItemClick(null, camera, camera);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		GridView grid = (GridView) picker.findViewById(R.id.local_album_content_grid);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("相机", text(picker, R.id.tv_title));
		for (int i = 0; i < 6; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// Each cell is clicked with a fresh view; the sixth click hits the limit toast and
			// leaves 5 in selectFilePath.
			grid.performItemClick(cell, i, i);
		}
		assertEquals("一次最多添加5张", ShadowToast.getTextOfLatestToast());
		assertEquals(5, LocalAlbumAcitvity.selectFilePath.size());

		picker.findViewById(R.id.local_album_content_btn_preview).performClick();
		Intent preview = shadowOf(picker).getNextStartedActivity();
		assertEquals(BrowserPicActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getStringArrayListExtra("items").get(0).startsWith("file://"));

		picker.findViewById(R.id.local_album_content_btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ArrayList<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("data");
		assertEquals(5, paths.size());
		// ok returns the 5 paths under "data", and they point at real files.
		assertTrue(new File(paths.get(0)).exists());
	}

	@Test
	public void previewPicksFromTheAlbumRotatesAndReturnsTheCopy() throws Exception {
		parent();
		devicePictures(new Object[] {9, "pick.png", "相机"});
		PreviewPopup preview = Robolectric.buildActivity(PreviewPopup.class, new Intent().putExtra("openMethod", "album")).setup().get();
		// The pick request is read only after 100 ms of looper time, so a start posted with a
		// short delay has happened.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent pickIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		shadowOf(preview).receiveResult(pickIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9")));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.rl_content).getVisibility());
		preview.findViewById(R.id.rotate_right).performClick();
		// After a right turn, the confirm returns a path to a non-empty file.
		preview.findViewById(R.id.sendimage_confirm).performClick();
		String path = shadowOf(preview).getResultIntent().getStringExtra("imagePath");
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void previewTakesACameraShot() throws Exception {
		parent();
		PreviewPopup preview = Robolectric.buildActivity(PreviewPopup.class, new Intent().putExtra("openMethod", "camera")).setup().get();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent camera = shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture intent names the file to write. The test writes a picture there as the
		// camera would, then reports RESULT_OK with no data.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.copy(new File(picture("shot.png")).toPath(), new File(out.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(preview).receiveResult(camera, Activity.RESULT_OK, null);
		preview.findViewById(R.id.sendimage_confirm).performClick();
		// The returned path must be that same output file.
		assertEquals(new File(out.getPath()), new File(shadowOf(preview).getResultIntent().getStringExtra("imagePath")));
	}
}
