/*
 * Keeps per-user notification counters in a local SQLite table, keyed by login_uid. A row holds
 * new-item counts for notices, messages and several feeds, plus the latest message text and
 * avatar. Saving inserts a row and reading rebuilds one PushNoticeInfo for a uid. updatePushInfo
 * changes a single column, and the delete methods remove one user's rows or all rows.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.veldatra.bottle.domain.PushNoticeInfo;

public class PushNoticeInfoTable {

	private final String PUSH_NOTICE_TABLE = "push_notice_info";
	private final String LOGIN_UID = "login_uid";
	
	private DBManager db = null;
	
	public PushNoticeInfoTable() {
		
		if (db == null) {
			db = DBManager.get();
		}
		if (!db.isTableExits(db.getConnection(),PUSH_NOTICE_TABLE)) {
			createBottleType();
		}
	}
	
	/**
	 * This works like the no-argument constructor, except that the Context is passed to the
	 * manager's get method.
	 */
	public PushNoticeInfoTable(Context context) {
		
		if (db == null) {
			db = DBManager.get(context);
		}
		if (!db.isTableExits(db.getConnection(),PUSH_NOTICE_TABLE)) {
			createBottleType();
		}
	}
	
	private void createBottleType() {
		String sql = "create table if not exists " + PUSH_NOTICE_TABLE + " (id integer primary key autoincrement,"
				+ "login_uid integer, new_notice_count integer, message_content varchar, "
				+ "message_avatar varchar, new_message_count integer, "
				+ "new_btfeed_count integer, new_exfeed_count integer, new_picfeed_count integer,new_maybeknow_count integer"
				+ ",new_task_count integer)";
		db.creatTable(db.getConnection(), sql, PUSH_NOTICE_TABLE);
		
	}
	
	/**
	 * The row is always inserted, never replaced. Saving twice for the same uid leaves two rows
	 * unless deletePushNoticeByLoginUid runs first.
	 */
	public void savePushNoticeInfo(PushNoticeInfo pushInfo, int login_uid) {
		ContentValues cv = new ContentValues();
		cv.put(LOGIN_UID, login_uid);
		cv.put("new_notice_count", pushInfo.getNew_notice_count());
		cv.put("message_content", pushInfo.getMessage_content());
		cv.put("message_avatar", pushInfo.getMessage_avatar());
		cv.put("new_message_count", pushInfo.getNew_message_count());
		cv.put("new_btfeed_count", pushInfo.getNew_btfeed_count());
		cv.put("new_picfeed_count", pushInfo.getNew_picfeed_count());
		cv.put("new_exfeed_count", pushInfo.getNew_exfeed_count());
		cv.put("new_maybeknow_count", pushInfo.getNew_maybeknow_count());
		cv.put("new_task_count", pushInfo.getNew_task_count());
		db.save(db.getConnection(), PUSH_NOTICE_TABLE, cv);
	}
	
	public void deletePushNoticeByLoginUid(int login_uid) {
		String where = LOGIN_UID + "=? ";
		db.delete(db.getConnection(), PUSH_NOTICE_TABLE, where, new String[]{String.valueOf(login_uid)});
		// The connection is closed right after the delete. The other methods here call
		// getConnection again instead of keeping a reference.
		db.closeConnection(db.getConnection());
	}
	
	/**
	 * Returns null when no row matches the uid. The returned object never has its login uid set.
	 */
	public PushNoticeInfo getPushNoticeInfo(int login_uid) {
		
		Cursor cursor = null;
		PushNoticeInfo pushInfo = null;
		
		try {
			
			cursor = db.find(db.getConnection(), "select * from " + PUSH_NOTICE_TABLE + " where " + LOGIN_UID + "=?", 
							new String[]{String.valueOf(login_uid)});
			
			if (cursor != null) {
				// Each row overwrites pushInfo, so when a uid has several rows the last row the
				// cursor yields wins.
				while (cursor.moveToNext()) {
					pushInfo = new PushNoticeInfo();
					pushInfo.setMessage_avatar(cursor.getString(cursor.getColumnIndex("message_avatar")));
					pushInfo.setMessage_content(cursor.getString(cursor.getColumnIndex("message_content")));
					pushInfo.setNew_btfeed_count(cursor.getInt(cursor.getColumnIndex("new_btfeed_count")));
					pushInfo.setNew_exfeed_count(cursor.getInt(cursor.getColumnIndex("new_exfeed_count")));
					pushInfo.setNew_picfeed_count(cursor.getInt(cursor.getColumnIndex("new_picfeed_count")));
					pushInfo.setNew_message_count(cursor.getInt(cursor.getColumnIndex("new_message_count")));
					pushInfo.setNew_notice_count(cursor.getInt(cursor.getColumnIndex("new_notice_count")));
					pushInfo.setNew_maybeknow_count(cursor.getInt(cursor.getColumnIndex("new_maybeknow_count")));
					pushInfo.setNew_task_count(cursor.getInt(cursor.getColumnIndex("new_task_count")));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return pushInfo;
	}
	
	public void clearTable() {
		db.delete(db.getConnection(), PUSH_NOTICE_TABLE, null, null);
	}
	
	/**
	 * 根据key更新
	 * @param type
	 * @param value
	 * @param login_uid
	 */
	public void updatePushInfo(String type, String value,String login_uid){
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("update ")
			.append(PUSH_NOTICE_TABLE)
			.append(" set ")
			.append(type)
			.append(" = ?")
			.append(" where ")
			.append(LOGIN_UID).append(" = ?");
			
			String sql = sb.toString();
			db.update(db.getConnection(), sql, new String[]{value, login_uid});
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
