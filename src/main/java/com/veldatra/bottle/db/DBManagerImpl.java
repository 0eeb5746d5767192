package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBManager on an SQLite file. The tables create themselves, so the helper creates no schema. One
 * connection serves every table and thread: a table that is done with it leaves it open for the
 * others, and it is closed when the application's manager is replaced (DBManager.get).
 */
public class DBManagerImpl extends DBManager {

	private static final String DB_NAME = "bottle.db";
	private final Context context;
	private final SQLiteOpenHelper helper;

	DBManagerImpl(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	Context getContext() {
		return context;
	}

	@Override
	public synchronized SQLiteDatabase getConnection() {
		return helper.getWritableDatabase();
	}

	/** A table is done with the connection; it stays open for the other tables and threads. */
	@Override
	public void closeConnection() {
	}

	@Override
	public void closeConnection(SQLiteDatabase db) {
	}

	synchronized void close() {
		helper.close();
	}

	@Override
	public boolean isTableExits(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { table });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void creatTable(SQLiteDatabase db, String sql, String table) {
		db.execSQL(sql);
	}

	@Override
	public void save(SQLiteDatabase db, String table, ContentValues values) {
		db.insert(table, null, values);
	}

	@Override
	public void delete(SQLiteDatabase db, String table, String where, String[] args) {
		db.delete(table, where, args);
	}

	@Override
	public Cursor find(SQLiteDatabase db, String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	@Override
	public void update(SQLiteDatabase db, String sql, String[] args) {
		db.execSQL(sql, args);
	}

	@Override
	public void update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args) {
		db.update(table, values, where, args);
	}
}
