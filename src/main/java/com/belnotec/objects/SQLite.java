/*
 * Keeps the ids of followed users in a single-table database. getfollow reports whether an id has
 * a row, follow adds one and unfollow deletes it, and each call opens the database through the
 * helper when needed.
 */
package com.belnotec.objects;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local follow store: the ids of the users that this device follows. */
public class SQLite extends SQLiteOpenHelper {

	public SQLite(Context context) {
		super(context, "sexygirls.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// userid is the primary key, so inserting the same id twice would clash; follow's OR
		// IGNORE turns a repeat into a no-op instead of an error.
		db.execSQL("CREATE TABLE follow (userid TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean getfollow(String userid) {
		Cursor c = getReadableDatabase().rawQuery("SELECT userid FROM follow WHERE userid = ?", new String[]{userid});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void follow(String userid) {
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO follow (userid) VALUES (?)", new Object[]{userid});
	}

	public void unfollow(String userid) {
		getWritableDatabase().execSQL("DELETE FROM follow WHERE userid = ?", new Object[]{userid});
	}
}
