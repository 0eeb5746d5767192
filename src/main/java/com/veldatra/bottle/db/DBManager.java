package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veldatra.bottle.util.BottleApplication;

/**
 * The app's local database. The table classes get the manager through get() and hand the
 * connection back into each call.
 */
public abstract class DBManager {

	private static DBManagerImpl manager;

	/** The manager on the application's database. */
	public static DBManagerImpl get() {
		return get(BottleApplication.getInstance());
	}

	public static synchronized DBManagerImpl get(Context context) {
		Context app = context.getApplicationContext();
		if (manager == null || manager.getContext() != app) {
			if (app != BottleApplication.getInstance()) {
				// late work of an earlier application keeps to its own database
				return new DBManagerImpl(app);
			}
			if (manager != null) {
				manager.close();
			}
			manager = new DBManagerImpl(app);
		}
		return manager;
	}

	public abstract SQLiteDatabase getConnection();

	public abstract void closeConnection();

	public abstract void closeConnection(SQLiteDatabase db);

	public abstract boolean isTableExits(SQLiteDatabase db, String table);

	public abstract void creatTable(SQLiteDatabase db, String sql, String table);

	public abstract void save(SQLiteDatabase db, String table, ContentValues values);

	public abstract void delete(SQLiteDatabase db, String table, String where, String[] args);

	public abstract Cursor find(SQLiteDatabase db, String sql, String[] args);

	/** Runs an update statement with its arguments bound. */
	public abstract void update(SQLiteDatabase db, String sql, String[] args);

	public abstract void update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args);
}
