/*
 * Stores third-party platform accounts in one SQLite table, each found by the pair of platform
 * type and open uid and holding a token, secret, nickname, sex, expiry and avatar. The constructor
 * gets the DBManager handle and creates the table if it is missing. save replaces any existing row
 * for the same pair, and getPlatformAccount looks one up by that pair.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.PlatformAccount;

/**
 * 第三方平台对应的用户
 *
 */
public class PlatformAccountTable {

	private DBManagerImpl db = null;
	/**
	 * These are public and static, so code outside this class can use the same table and column
	 * names.
	 */
	public static final String TABLE_NAME = "platform_account";
	public static final String ID = "_id";
	public static final String ACCESS_TOKEN = "access_Token";
	public static final String TOKEN_SECRET = "token_secret";
	public static final String NICK_NAME = "nickname";
	public static final String OPEN_UID = "open_uid";
	public static final String OPEN_SEX = "open_sex";
	public static final String OPEN_EXPIRE = "open_expire";
	public static final String OPEN_AVATAR = "open_avatar";
	public static final String OPEN_TYPE = "open_type";

	public PlatformAccountTable() {
		if (db == null) {
			db = DBManager.get();
		}
		boolean bExit = db.isTableExits(db.getConnection(), TABLE_NAME);
		if (!bExit) {
			createTable();
		}
	}

	private void createTable() {
		String sql = "create table if not exists " + TABLE_NAME+ 
				" (" + ID + " int primary key," + 
				OPEN_TYPE + " int, " + 
				NICK_NAME + " varchar, " + 
				ACCESS_TOKEN + " varchar,"+ 
				TOKEN_SECRET + " varchar," + 
				OPEN_UID + " varchar," + 
				OPEN_SEX + " int," + 
				OPEN_EXPIRE + " varchar," + 
				OPEN_AVATAR + " varchar)";
		db.creatTable(db.getConnection(), sql, TABLE_NAME);
	}

	public void save(PlatformAccount item) {
		// 先删除同一平台下同一账号的旧记录
		String where = OPEN_TYPE + "=? and " + OPEN_UID +" = ?" ;
		// Deleting before the insert means repeated saves for one type and open uid pair leave a
		// single row holding the newest values.
		db.delete(db.getConnection(), TABLE_NAME, where, new String[]{String.valueOf(item.getOpenType()), item.getOpenUid()});
		ContentValues values = new ContentValues();
		values.put(OPEN_TYPE, item.getOpenType());
		values.put(OPEN_UID, item.getOpenUid());
		values.put(OPEN_EXPIRE, item.getOpenExpire());
		values.put(OPEN_AVATAR, item.getOpenAvatar());
		values.put(OPEN_SEX, item.getOpenSex());
		values.put(NICK_NAME, item.getNickName());
		values.put(ACCESS_TOKEN, item.getAccessToken());
		values.put(TOKEN_SECRET, item.getTokenSecret());
		db.save(db.getConnection(), TABLE_NAME, values);
	}

	public PlatformAccount getPlatformAccount(int type, String openId) {
		String SQL = "select * from " + TABLE_NAME + " where " + OPEN_TYPE + "=?" + " and " + OPEN_UID + "=?";
		// find is called outside the try block, so an exception it throws reaches the caller and
		// is not printed here.
		Cursor cursor = db.find(db.getConnection(), SQL, new String[]{String.valueOf(type), openId});
		PlatformAccount account = null;
		// A null cursor and no matching row both return null.
		if (cursor == null)
			return account;
		try {
			// Fields are copied from every matching row, so the last row read is the one returned.
			while (cursor.moveToNext()) {
				account = new PlatformAccount();
				account.setAccessToken(cursor.getString(cursor.getColumnIndex(ACCESS_TOKEN)));
				account.setNickName(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
				account.setOpenAvatar(cursor.getString(cursor.getColumnIndex(OPEN_AVATAR)));
				account.setOpenExpire(cursor.getString(cursor.getColumnIndex(OPEN_EXPIRE)));
				account.setOpenSex(cursor.getInt(cursor.getColumnIndex(OPEN_SEX)));
				account.setOpenType(cursor.getInt(cursor.getColumnIndex(OPEN_TYPE)));
				account.setOpenUid(cursor.getString(cursor.getColumnIndex(OPEN_UID)));
				account.setTokenSecret(cursor.getString(cursor.getColumnIndex(TOKEN_SECRET)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return account;
	}
}
