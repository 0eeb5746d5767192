/*
 * Keeps a local copy of friend-level records in the friend_level table. The constructor creates
 * the table when it is missing. saveFriendLevel inserts one row per call, getFriendLevels reads
 * every row back into FriendLevelEntry objects by column name, and clearTable deletes with a null
 * selection. flevel_id is a plain column stored next to the autoincrement id, so saving the same
 * level twice gives two rows.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.FriendLevelEntry;

import java.util.ArrayList;

/**
 * FriendLevel
 * 
 * 
 */
public class FriendLevelTable {

	private final String TABLE_FRIENDLEVEL = "friend_level";
	private DBManagerImpl db = null;

	public FriendLevelTable() {
		if (db == null) {
			db = DBManager.get();
		}
		if (!db.isTableExits(db.getConnection(), TABLE_FRIENDLEVEL)) {
			createFriendLevel();
		}
	}

	private void createFriendLevel() {
		// These column names must match the keys used in saveFriendLevel and getFriendLevels,
		// since both sides look columns up by name.
		String sql = "create table if not exists "
				+ TABLE_FRIENDLEVEL
				+ " (id integer  primary key autoincrement, flevel_id integer, flevel_name_cn varchar, flevel_name_en varchar, flevel_level integer, flevel_credit integer, flevel_ttcredit integer, flevel_cron varchar)";
		db.creatTable(db.getConnection(), sql, TABLE_FRIENDLEVEL);
	}

	/**
	 * Loads all friend levels.
	 * 
	 * @return
	 */
	public ArrayList<FriendLevelEntry> getFriendLevels() {
		// Null is returned when the cursor is null or reading throws; an empty table yields an
		// empty list.
		ArrayList<FriendLevelEntry> list = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + TABLE_FRIENDLEVEL;
			cursor = db.find(db.getConnection(), sql, null);
			if (cursor != null) {
				list = new ArrayList<FriendLevelEntry>();
				// Each row becomes a new entry in cursor order; no ORDER BY is given, so the order
				// is whatever the query yields.
				while (cursor.moveToNext()) {
					FriendLevelEntry fle = new FriendLevelEntry();
					fle.setFlevel_id(cursor.getInt(cursor
							.getColumnIndex("flevel_id")));
					fle.setFlevel_level(cursor.getInt(cursor
							.getColumnIndex("flevel_level")));
					fle.setFlevel_credit(cursor.getInt(cursor
							.getColumnIndex("flevel_credit")));
					fle.setFlevel_ttcredit(cursor.getInt(cursor
							.getColumnIndex("flevel_ttcredit")));
					fle.setFlevel_cron(cursor.getString(cursor
							.getColumnIndex("flevel_cron")));
					fle.setFlevel_name_cn(cursor.getString(cursor
							.getColumnIndex("flevel_name_cn")));
					fle.setFlevel_name_en(cursor.getString(cursor
							.getColumnIndex("flevel_name_en")));
					list.add(fle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Inserts a new row on every call; nothing here replaces an existing level that has the same
	 * flevel_id.
	 */
	public void saveFriendLevel(FriendLevelEntry fle) {
		ContentValues cv = new ContentValues();
		cv.put("flevel_id", fle.getFlevel_id());
		cv.put("flevel_name_cn", fle.getFlevel_name_cn());
		cv.put("flevel_name_en", fle.getFlevel_name_en());
		cv.put("flevel_level", fle.getFlevel_level());
		cv.put("flevel_credit", fle.getFlevel_credit());
		cv.put("flevel_ttcredit", fle.getFlevel_ttcredit());
		cv.put("flevel_cron", fle.getFlevel_cron());
		db.save(db.getConnection(), TABLE_FRIENDLEVEL, cv);
	}
	public void clearTable(){
		 db.delete(db.getConnection(), TABLE_FRIENDLEVEL, null,null);
	}

}
