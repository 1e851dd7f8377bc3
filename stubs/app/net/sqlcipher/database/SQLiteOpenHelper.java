/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper, which no registry serves
 * here. It opens the database through Android's own android.database.sqlite.SQLiteOpenHelper
 * (so onCreate/onUpgrade run as usual) and hands the subclass the SQLiteDatabase wrapper of this
 * folder; the password is not used and the file is not encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

	private final android.database.sqlite.SQLiteOpenHelper helper;

	public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
		// The factory argument is dropped here (Android gets null), whereas SQLCipher would use a
		// given CursorFactory to build the cursors.
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return new SQLiteDatabase(helper.getWritableDatabase());
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return new SQLiteDatabase(helper.getReadableDatabase());
	}
}
