/*
 * Stores chat contacts in one SQLite table keyed by username. A single shared helper, built on the
 * chat helper's app context, opens it on first use. saveContactList replaces the whole table
 * inside a transaction, so a failure partway leaves the old rows in place.
 */
package cn.evberel.teacher.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.evberel.teacher.chat.domain.User;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;

import java.util.List;

/**
 * 联系人表
 */
public class UserDao extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_HEADER = "header";

	private static UserDao instance;

	private UserDao(Context context) {
		// Version 1 with an empty onUpgrade: raising the version without filling onUpgrade keeps
		// the old table exactly as it is.
		super(context, "contacts.db", null, 1);
	}

	public static synchronized UserDao getInstance() {
		if (instance == null) {
			// HXSDKHelper must have run onInit first; until then its app context is null.
			instance = new UserDao(HXSDKHelper.getInstance().getAppContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
				+ COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT, " + COLUMN_NAME_HEADER + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the stored contacts with the list.
	 */
	public synchronized void saveContactList(List<User> contactList) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting every row first makes the list the table's whole new content. A username
			// repeated in the list fails its insert on the primary key, and insert reports that by
			// its return value rather than throwing, so the first entry wins.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				db.insert(TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
