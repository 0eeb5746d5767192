/*
 * Keeps the sticker-pack list for each user in a local SQLite table. Each row is tagged with the
 * login uid taken from AppContext at save time. getStickDir reads back only the current uid's
 * rows, and upStickDirlocked marks one of that user's packs as unlocked. clearTalbe empties the
 * table for all users.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.PasterDirConfigEntry;
import com.veldatra.bottle.util.AppContext;

import java.util.ArrayList;

public class StickersPackTable {

	/* 贴贴包表 */
	private final String TABLE_STICK_DIR = "stick_dir";

	private DBManager db = null;

	public StickersPackTable() {
		if (null == db) {
			db = DBManager.get();
		}

		// The table is created here when it is missing, so the other methods can assume it exists.
		if (!db.isTableExits(db.getConnection(), TABLE_STICK_DIR)) {
			createStickersPack();
		}

	}

	/**
	 * 建立贴贴包表
	 */
	private void createStickersPack() {
		String sql = "create table if not exists "
				+ TABLE_STICK_DIR
				+ " (id integer primary key autoincrement,"
				+ "login_uid integer, pasterdir_id integer, pasterdir_name varchar, pasterdir_coverurl varchar,"
				+ "credit integer,ttcredit integer,btf_level integer,useterm varchar,unlocked integer)";
		db.creatTable(db.getConnection(), sql, TABLE_STICK_DIR);
	}

	/**
	 * 获取所有贴贴包信息
	 * 
	 * @return
	 */
	public ArrayList<PasterDirConfigEntry> getStickDir() {
		Cursor cursor = null;
		ArrayList<PasterDirConfigEntry> types = null;
		try {
			String sql = "select * from " + TABLE_STICK_DIR + " where login_uid =?";
			// The current login uid is turned into a String because find takes its bind arguments
			// as a String array.
			cursor = db.find(db.getConnection(), sql, new String[]{new StringBuilder().append(AppContext.getInstance().getLogin_uid()).toString()});
			if (cursor != null) {
				types = new ArrayList<PasterDirConfigEntry>();
				// The id and login_uid columns are not copied into the entry. Only the pack fields
				// are filled.
				while (cursor.moveToNext()) {
					PasterDirConfigEntry stickDirConfigEntry = new PasterDirConfigEntry();
					stickDirConfigEntry.setPasterdir_id(cursor.getInt(cursor
							.getColumnIndex("pasterdir_id")));
					stickDirConfigEntry.setPasterdir_name(cursor.getString(cursor
							.getColumnIndex("pasterdir_name")));
					stickDirConfigEntry.setPasterdir_coverurl(cursor.getString(cursor
							.getColumnIndex("pasterdir_coverurl")));
					stickDirConfigEntry.setCredit(cursor.getInt(cursor
							.getColumnIndex("credit")));
					stickDirConfigEntry.setTtcredit(cursor.getInt(cursor
							.getColumnIndex("ttcredit")));
					stickDirConfigEntry.setBtf_level(cursor.getInt(cursor
							.getColumnIndex("btf_level")));
					stickDirConfigEntry.setUseterm(cursor.getString(cursor
							.getColumnIndex("useterm")));
					stickDirConfigEntry.setUnlocked(cursor.getInt(cursor
							.getColumnIndex("unlocked")));
					types.add(stickDirConfigEntry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return types;
	}
	
	/**
	 * 根据贴贴包ID更新其状态
	 * @param pasterdir_id
	 */
	public void upStickDirlocked(int pasterdir_id) {
		// The transaction is started and ended on getConnection() results. This only pairs up if
		// each call returns the same database object.
		db.getConnection().beginTransaction();
		try {
			// Unlocked is set to 1 only for the matching pack of the current login uid, so other
			// users' rows with the same pasterdir_id are left alone.
			db.getConnection().execSQL("update stick_dir set unlocked=? where pasterdir_id=? and login_uid=?",
					new Object[] { 1, pasterdir_id,AppContext.getInstance().getLogin_uid()});
			// This line is reached only if execSQL did not throw. Otherwise endTransaction in
			// finally ends the transaction without committing, and the update is discarded.
			db.getConnection().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.getConnection().endTransaction();
		}
	}

	public void saveStickDir(PasterDirConfigEntry stickDirConfigEntry) {
		ContentValues cv = new ContentValues();
		// The uid comes from AppContext at save time, not from the entry. Saving before login tags
		// the row with whatever uid AppContext holds then.
		cv.put("login_uid", AppContext.getInstance().getLogin_uid());
		cv.put("pasterdir_id", stickDirConfigEntry.getPasterdir_id());
		cv.put("pasterdir_name", stickDirConfigEntry.getPasterdir_name());
		cv.put("pasterdir_coverurl", stickDirConfigEntry.getPasterdir_coverurl());
		cv.put("credit", stickDirConfigEntry.getCredit());
		cv.put("ttcredit", stickDirConfigEntry.getTtcredit());
		cv.put("btf_level", stickDirConfigEntry.getBtf_level());
		cv.put("useterm", stickDirConfigEntry.getUseterm());
		cv.put("unlocked", stickDirConfigEntry.getUnlocked());
		db.save(db.getConnection(), TABLE_STICK_DIR, cv);
	}

	public void clearTalbe() {
		// Null where and null arguments delete every row, including those of other login uids.
		db.delete(db.getConnection(), TABLE_STICK_DIR, null, null);
	}
}
