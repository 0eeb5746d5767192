/*
 * Stores one block of app-wide settings in a local SQLite table: platform enable flags, a feedback
 * uid and version strings. Either constructor gets the DBManager handle, with or without a
 * context, and creates the table when it is missing. saveBottleOtherConfig appends a row and never
 * replaces earlier ones. getBottleOtherConfig keeps only the last row the cursor yields, so
 * clearTable is what keeps the table down to a single config.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.veldatra.bottle.domain.OtherConfigEntry;

public class OtherConfigTable {
	private final String TABLE_BOTTLE_OTHER_CONFIG = "bottle_other_config";
	private DBManagerImpl db = null;
	public OtherConfigTable() {
		if(db == null){
			db = DBManager.get();
		}
		// The table is created in the constructor, so any method can be called right after
		// construction.
		boolean bExit = db.isTableExits(db.getConnection(), TABLE_BOTTLE_OTHER_CONFIG);
		if(!bExit){
			createBottleNetType();
		}
	}
	public OtherConfigTable(Context context) {
		if(db == null){
			db = DBManager.get(context);
		}
		boolean bExit = db.isTableExits(db.getConnection(), TABLE_BOTTLE_OTHER_CONFIG);
		if(!bExit){
			createBottleNetType();
		}
	}
	private void createBottleNetType(){
		// The *_enable flags are integers, and the three version fields are varchar, so they are
		// stored and read back as plain strings.
		String sql = "create table if not exists " + TABLE_BOTTLE_OTHER_CONFIG 
				+ " (id integer primary key autoincrement, "
				+ "feedback_uid integer, qq_enable integer, weibo_enable integer,"
				+ "tencent_enable integer, renren_enable integer, douban_enable integer, "
				+ "twitter_enable integer, facebook_enable integer, register_enable integer,"
				+ "last_poke_version varchar,android_version_feature varchar ,last_android_version varchar)";
		db.creatTable(db.getConnection(), sql, TABLE_BOTTLE_OTHER_CONFIG);
	}
	
	public void saveBottleOtherConfig(OtherConfigEntry otherConfigEntry){
		ContentValues cValue = new ContentValues();
		cValue.put("feedback_uid", otherConfigEntry.getFeedback_uid());
		cValue.put("qq_enable",otherConfigEntry.getQq_enable());
		cValue.put("weibo_enable", otherConfigEntry.getWeibo_enable());
		cValue.put("tencent_enable", otherConfigEntry.getTencent_enable());
		cValue.put("renren_enable", otherConfigEntry.getRenren_enable());
		cValue.put("douban_enable", otherConfigEntry.getDouban_enable());
		cValue.put("twitter_enable", otherConfigEntry.getTwitter_enable());
		cValue.put("facebook_enable", otherConfigEntry.getFacebook_enable());
		cValue.put("register_enable", otherConfigEntry.getRegister_enable());
		cValue.put("last_android_version", otherConfigEntry.getLast_android_version());
		//如果last_poke_version为空，则赋予一个老版本的值。
		cValue.put("last_poke_version", TextUtils.isEmpty(otherConfigEntry.getLast_poke_version()) ? "2000-01-13-01" : otherConfigEntry.getLast_poke_version());
		cValue.put("android_version_feature", otherConfigEntry.getAndroid_version_feature());
		db.save(db.getConnection(), TABLE_BOTTLE_OTHER_CONFIG, cValue);
	}
	
	public OtherConfigEntry getBottleOtherConfig(){
		Cursor cursor = null;
		OtherConfigEntry otherConfigEntry = null;
		try {
			// Reads every row with no filter; with several rows, each pass of the loop replaces
			// the entry and leaves the last one read.
			cursor = db.find(db.getConnection(), "select * from " + TABLE_BOTTLE_OTHER_CONFIG, null);
			// A missing cursor and an empty table both return null, so callers must treat null as
			// no saved config.
			if (cursor == null)
				return otherConfigEntry;
			while (cursor.moveToNext()) {
				otherConfigEntry = new OtherConfigEntry();
				otherConfigEntry.setFeedback_uid(cursor.getInt(cursor.getColumnIndex("feedback_uid")));
				otherConfigEntry.setDouban_enable(cursor.getInt(cursor.getColumnIndex("douban_enable")));
				otherConfigEntry.setFacebook_enable(cursor.getInt(cursor.getColumnIndex("facebook_enable")));
				otherConfigEntry.setQq_enable(cursor.getInt(cursor.getColumnIndex("qq_enable")));
				otherConfigEntry.setRenren_enable(cursor.getInt(cursor.getColumnIndex("renren_enable")));
				otherConfigEntry.setTencent_enable(cursor.getInt(cursor.getColumnIndex("tencent_enable")));
				otherConfigEntry.setTwitter_enable(cursor.getInt(cursor.getColumnIndex("twitter_enable")));
				otherConfigEntry.setWeibo_enable(cursor.getInt(cursor.getColumnIndex("weibo_enable")));
				otherConfigEntry.setRegister_enable(cursor.getInt(cursor.getColumnIndex("register_enable")));
				otherConfigEntry.setLast_android_version(cursor.getString(cursor.getColumnIndex("last_android_version")));
				otherConfigEntry.setLast_poke_version(cursor.getString(cursor.getColumnIndex("last_poke_version")));
				otherConfigEntry.setAndroid_version_feature(cursor.getString(cursor.getColumnIndex("android_version_feature")));
			}

		} catch (Exception e) {
			// Errors are only printed, and the method still returns whatever entry was built.
			e.printStackTrace();
		} finally{
			if (cursor != null && !cursor.isClosed())
				cursor.close(); 
		}
		return otherConfigEntry;
	}
	
	/**
	 * Passing null for the where clause and its arguments removes all config rows.
	 */
	public void clearTable(){
		db.delete(db.getConnection(), TABLE_BOTTLE_OTHER_CONFIG, null, null);
	}
}
