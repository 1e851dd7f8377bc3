/*
 * Checks that a database left by a version-400 install is upgraded in place. The current schema is
 * created, five columns are dropped and the version is set back to 400. The circle feed must then
 * show a teacher's post with sender id 1.
 */
package cn.teltaren.xxt.ui.homeschoolcircle;

import android.database.sqlite.SQLiteDatabase;

import cn.teltaren.xxt.TestBackend;
import cn.teltaren.xxt.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeSchoolCircleAfterUpgradeTest {

	@Test
	public void aDeviceUpdatedFromVersion400ShowsTheCirclesPostsWithTheirSenders() throws Exception {
		// The file a version-400 install left: today's tables less the columns DBUpdate adds.
		android.app.Application app = RuntimeEnvironment.getApplication();
		new DBHelper(app).getWritableDatabase("secret_key").close();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath(DBHelper.databaseName).getPath(), null, 0);
		for (String column : new String[] {"role.phone", "message.groupId", "message.messageType",
				"homeSchoolCircle.senderId", "homeSchoolCircle.senderType"}) {
			// Each "table.column" becomes a drop statement; for example "role.phone" gives "alter
			// table role drop column phone".
			old.execSQL("alter table " + column.replace(".", " drop column "));
		}
		old.setVersion(400);
		old.close();

		HomeSchoolCircleActivityTest.teacher();
		HomeSchoolCircleActivityTest.post(1, "after-upgrade");
		HomeSchoolCircleActivityTest.parent();
		HomeSchoolCircleActivity feed = HomeSchoolCircleActivityTest.feed();
		TestBackend.await(() -> HomeSchoolCircleActivityTest.shown(feed).contains("after-upgrade"));
		assertEquals(1, HomeSchoolCircleActivityTest.row(feed, "after-upgrade").getSenderId());
	}
}
