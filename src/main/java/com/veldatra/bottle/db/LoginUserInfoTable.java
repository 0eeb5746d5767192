/*
 * Stores the signed-in user's profile and linked-account flags in a local SQLite table keyed by
 * login_uid, through the shared DBManager handle. Either constructor gets that handle and creates
 * the table on first use, so any instance can read and write at once. saveLoginUserInfo inserts
 * one row per call and never removes earlier rows. getLoginUserInfo maps the rows for a uid back
 * into an entry, and deleteLoginUserInfoById or clearTable remove rows.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.veldatra.bottle.domain.LoginUserInfoEntry;

public class LoginUserInfoTable {
	private final String TABLE_BOTTLE_TYPE = "loginuser_info";
	private DBManager db = null;
	/**
	 * Uses the no-argument DBManager.get(); the Context constructor below differs only in passing
	 * a context to DBManager.get.
	 */
	public LoginUserInfoTable() {
		if(db == null){
			db = DBManager.get();
		}
		// Checking first skips the create statement when the table already exists; the statement
		// itself also says if not exists.
		boolean bExit = db.isTableExits(db.getConnection(), TABLE_BOTTLE_TYPE);
		if(!bExit){
			createBottleType();
		}
	}
	public LoginUserInfoTable(Context context) {
		if(db == null){
			db = DBManager.get(context);
		}
		boolean bExit = db.isTableExits(db.getConnection(), TABLE_BOTTLE_TYPE);
		if(!bExit){
			createBottleType();
		}
	}
	private void createBottleType() {
		// The flag columns ending in ok and basicinfo_fullfill are integers and the text fields
		// are varchar; save never writes id, which is SQLite's autoincrement key.
		String sql = "create table if not exists " + TABLE_BOTTLE_TYPE
				+ " (id integer primary key autoincrement,"
				+ "login_uid integer, basicinfo_fullfill integer, basicinfo_tip varchar,"
				+ "basicinfo_intro varchar, avatar varchar,"
				+ "nickname varchar, doing varchar, facebookok integer, twitterok integer, qqok integer, show_postpic_tips varchar,"
				+ "sinaok integer, tqqok integer, renrenok integer, doubanok integer)";
		db.creatTable(db.getConnection(), sql, TABLE_BOTTLE_TYPE);
	} 
	
	private final String LOGIN_UID = "login_uid";
	/**
	 * loginUserId fills login_uid instead of a value from the entry, so the caller decides which
	 * user the row belongs to. Nothing is deleted first, so saving twice for uid 7 leaves two rows
	 * for that uid.
	 */
	public void saveLoginUserInfo(LoginUserInfoEntry loginUserInfoEntry, int loginUserId){
		ContentValues cValue = new ContentValues();
		cValue.put(LOGIN_UID, loginUserId);
		cValue.put("basicinfo_fullfill", loginUserInfoEntry.getBasicinfo_fullfill());
		cValue.put("basicinfo_tip", loginUserInfoEntry.getBasicinfo_tip());
		cValue.put("basicinfo_intro", loginUserInfoEntry.getBasicinfo_intro());
		cValue.put("avatar", loginUserInfoEntry.getAvatar());
		cValue.put("nickname", loginUserInfoEntry.getNickname());
		cValue.put("doing", loginUserInfoEntry.getDoing());
		cValue.put("facebookok", loginUserInfoEntry.getFacebookok());
		cValue.put("twitterok", loginUserInfoEntry.getTwitterok());
		cValue.put("qqok", loginUserInfoEntry.getQqok());
		cValue.put("sinaok", loginUserInfoEntry.getSinaok());
		cValue.put("tqqok", loginUserInfoEntry.getTqqok());
		cValue.put("renrenok", loginUserInfoEntry.getRenrenok());
		cValue.put("doubanok", loginUserInfoEntry.getDoubanok());
		cValue.put("show_postpic_tips", loginUserInfoEntry.getShow_postpic_tips());
		db.save(db.getConnection(), TABLE_BOTTLE_TYPE, cValue);
	}
	
	public void deleteLoginUserInfoById(int loginUserId){
		String where = LOGIN_UID + "=? ";
		db.delete(db.getConnection(), TABLE_BOTTLE_TYPE, where, new String[]{String.valueOf(loginUserId)});
		// The connection goes to closeConnection right after the delete, a step that save and the
		// reads do not take.
		db.closeConnection(db.getConnection());
	}
	
	public LoginUserInfoEntry getLoginUserInfo(int loginUserId){
		Cursor cursor = null;
		LoginUserInfoEntry loginUserInfo = null;
		try {
			cursor = db.find(db.getConnection(), "select * from " + TABLE_BOTTLE_TYPE + " where login_uid=?", new String[]{String.valueOf(loginUserId)});
			if (cursor == null)
				return loginUserInfo;
			// Each matching row replaces the previous object, so with duplicates the last row read
			// wins; with no match the method returns null.
			while (cursor.moveToNext()) {
				loginUserInfo = new LoginUserInfoEntry();
				loginUserInfo.setBasicinfo_fullfill(cursor.getInt(cursor.getColumnIndex("basicinfo_fullfill")));
				loginUserInfo.setBasicinfo_tip(cursor.getString(cursor.getColumnIndex("basicinfo_tip")));
				loginUserInfo.setBasicinfo_intro(cursor.getString(cursor
						.getColumnIndex("basicinfo_intro")));
				loginUserInfo.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				loginUserInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				loginUserInfo.setDoing(cursor.getString(cursor.getColumnIndex("doing")));
				loginUserInfo.setFacebookok(cursor.getInt(cursor.getColumnIndex("facebookok")));
				loginUserInfo.setTwitterok(cursor.getInt(cursor.getColumnIndex("twitterok")));
				loginUserInfo.setQqok(cursor.getInt(cursor.getColumnIndex("qqok")));
	            loginUserInfo.setSinaok(cursor.getInt(cursor.getColumnIndex("sinaok")));
	            loginUserInfo.setTqqok(cursor.getInt(cursor.getColumnIndex("tqqok")));
	            loginUserInfo.setRenrenok(cursor.getInt(cursor.getColumnIndex("renrenok")));
	            loginUserInfo.setDoubanok(cursor.getInt(cursor.getColumnIndex("doubanok")));
				loginUserInfo.setShow_postpic_tips(cursor.getString(cursor.getColumnIndex("show_postpic_tips")));
			}

		} catch (Exception e) {
			// Read failures are only printed, and the method then returns whatever was built so
			// far, possibly null.
			e.printStackTrace();
		} finally{
			// Runs on every exit from the try, including the exception path.
			if (cursor != null && !cursor.isClosed())
				cursor.close(); 
		}
		return loginUserInfo;
	}
	
	/**
	 * A null where clause and null arguments delete every row, for all users.
	 */
	public void clearTable(){
		db.delete(db.getConnection(), TABLE_BOTTLE_TYPE, null, null);
	}
}
