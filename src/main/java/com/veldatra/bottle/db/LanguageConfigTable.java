/*
 * Caches a set of UI text strings as rows of the bottle_language_config table, mapping each
 * LanguageConfig getter and setter to the column of the same name. Either constructor gets a
 * DBManagerImpl (the Context one through DBManager.get(context)) and creates the table if it is
 * absent. saveBottleLanguageConfig inserts a whole config as one new row and then closes the
 * connection. getBottleLanguageConfig rebuilds a single config from the last row the cursor
 * visits, and clearTable deletes with a null selection. Saving repeatedly without clearing leaves
 * several rows, of which the reader keeps only one.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.veldatra.bottle.domain.LanguageConfig;

/**
 * Table for saving language config messages.
 * 
 * 
 */
public class LanguageConfigTable {

	private final String TABLE_BOTTLE_LANGUAGE_CONFIG = "bottle_language_config";
	private DBManagerImpl db = null;
	/**
	 * Same as the Context constructor except that the manager comes from DBManager.get() with no
	 * arguments.
	 */
	public LanguageConfigTable(){
		if (db == null) {
			db = DBManager.get();
		}
		if (!db.isTableExits(db.getConnection(), TABLE_BOTTLE_LANGUAGE_CONFIG)) {
			createBottleNetType();
		}
	}
	/**
	 * Passes the Context to DBManager.get and otherwise follows the same create-if-missing step as
	 * the no-argument constructor.
	 */
	public LanguageConfigTable(Context context){
		if (db == null) {
			db = DBManager.get(context);
		}
		if (!db.isTableExits(db.getConnection(), TABLE_BOTTLE_LANGUAGE_CONFIG)) {
			createBottleNetType();
		}
	}

	// create language config table
	private void createBottleNetType() {
		// Every column except id is varchar and matches one of the name fields below. Adding a
		// text means adding it here, as a field, and in both the save and read methods.
		String sql = "create table if not exists "
				+ TABLE_BOTTLE_LANGUAGE_CONFIG
				+ " (id integer primary key autoincrement, bottle_throw_tips varchar, bottle_throw_tips_2 varchar, "
				+ "bottle_gain_tips varchar,bottle_gain_tips_2 varchar, exchange_profile_tip varchar, "
				+ "exchange_profile_tip_2 varchar, exchange_profile_intro varchar, exchange_photo_tip varchar, "
				+ "exchange_photo_tip_2 varchar,exchange_photo_intro varchar,without_btfriend_tip varchar,"
				+ "without_btfriend_tip_2 varchar,without_friend_tip varchar, without_friend_tip_2 varchar,"
				+ "without_maybeknow_tip varchar,without_maybeknow_tip_invite varchar,without_maybeknow_tip_setup varchar,"
				+ "without_maybeknow_tip_mobile varchar,service_term varchar,photo_upload_tips varchar,"
				+ "photo_upload_tips_2 varchar,exchange_photo_prompt varchar,excredit_prompt varchar)";
		db.creatTable(db.getConnection(), sql, TABLE_BOTTLE_LANGUAGE_CONFIG);
	}

	// column names
	private String bottle_throw_tips = "bottle_throw_tips";
	private String bottle_throw_tips_2 = "bottle_throw_tips_2";
	private String bottle_gain_tips = "bottle_gain_tips";
	private String bottle_gain_tips_2 = "bottle_gain_tips_2";
	private String exchange_profile_tip = "exchange_profile_tip";
	private String exchange_profile_tip_2 = "exchange_profile_tip_2";
	private String exchange_profile_intro = "exchange_profile_intro";
	private String exchange_photo_tip = "exchange_photo_tip";
	private String exchange_photo_tip_2 = "exchange_photo_tip_2";
	private String exchange_photo_intro = "exchange_photo_intro";
	/**
	 * exchange_photo_prompt and excredit_prompt come last in the table definition but sit here;
	 * order does not matter because each value is put and read by name.
	 */
	private String exchange_photo_prompt = "exchange_photo_prompt";
	private String excredit_prompt = "excredit_prompt";
	private String without_btfriend_tip = "without_btfriend_tip";
	private String without_btfriend_tip_2 = "without_btfriend_tip_2";
	private String without_friend_tip = "without_friend_tip";
	private String without_friend_tip_2 = "without_friend_tip_2";
	private String without_maybeknow_tip = "without_maybeknow_tip";
	private String without_maybeknow_tip_invite = "without_maybeknow_tip_invite";
	private String without_maybeknow_tip_setup = "without_maybeknow_tip_setup";
	private String without_maybeknow_tip_mobile = "without_maybeknow_tip_mobile";
	private String service_term = "service_term";
	private String photo_upload_tips = "photo_upload_tips";
	private String photo_upload_tips_2 = "photo_upload_tips_2";

	/**
	 * save bottlelanguageconfig entry.
	 * 
	 * @param entry
	 */
	public void saveBottleLanguageConfig(LanguageConfig entry) {
		// Any exception from building or inserting the row is printed and swallowed, so the caller
		// gets no sign that the save failed.
		try {
			ContentValues c = new ContentValues();
			c.put(bottle_throw_tips, entry.getBottle_throw_tips());
			c.put(bottle_throw_tips_2, entry.getBottle_throw_tips_2());
			c.put(bottle_gain_tips, entry.getBottle_gain_tips());
			c.put(bottle_gain_tips_2, entry.getBottle_gain_tips_2());
			c.put(exchange_profile_tip, entry.getExchange_profile_tip());
			c.put(exchange_profile_tip_2, entry.getExchange_profile_tip_2());
			c.put(exchange_profile_intro, entry.getExchange_profile_intro());
			c.put(exchange_photo_tip, entry.getExchange_photo_tip());
			c.put(exchange_photo_tip_2, entry.getExchange_photo_tip_2());
			c.put(exchange_photo_intro, entry.getExchange_photo_intro());
			c.put(exchange_photo_prompt, entry.getExchange_photo_prompt());
			c.put(excredit_prompt, entry.getExcredit_prompt());
			c.put(without_btfriend_tip, entry.getWithout_btfriend_tip());
			c.put(without_btfriend_tip_2, entry.getWithout_btfriend_tip_2());
			c.put(without_friend_tip, entry.getWithout_friend_tip());
			c.put(without_friend_tip_2, entry.getWithout_friend_tip_2());
			c.put(without_maybeknow_tip, entry.getWithout_maybeknow_tip());
			c.put(without_maybeknow_tip_invite, entry.getWithout_maybeknow_tip_invite());
			c.put(without_maybeknow_tip_setup, entry.getWithout_maybeknow_tip_setup());
			c.put(without_maybeknow_tip_mobile, entry.getWithout_maybeknow_tip_mobile());
			c.put(service_term, entry.getService_term());
			c.put(photo_upload_tips, entry.getPhoto_upload_tips());
			c.put(photo_upload_tips_2, entry.getPhoto_upload_tips_2());
			// Inserts a new row on each call; an earlier config is not replaced, so
			// getBottleLanguageConfig would see both rows.
			db.save(db.getConnection(), TABLE_BOTTLE_LANGUAGE_CONFIG, c);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs after success or failure and closes the connection; the other methods here each
			// ask db.getConnection() again rather than holding one.
			db.closeConnection();
		}
	}

	/**
	 * get bottlelanguageconfig entries.
	 * 
	 * @return
	 */
	public LanguageConfig getBottleLanguageConfig() {
		// Stays null when the table has no rows, the cursor is null or reading throws, so callers
		// must handle a missing config.
		LanguageConfig entry = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + TABLE_BOTTLE_LANGUAGE_CONFIG;
			// No arguments are bound, so every row of the table comes back.
			cursor = db.find(db.getConnection(), sql, null);
			if (cursor != null) {
				// the last row wins
				while (cursor.moveToNext()) {
					// A fresh object is made per row and overwrites the previous one; e.g. with
					// rows A then B visited in that order, B is returned and A is discarded.
					// Without ORDER BY, which row comes last is left to the query.
					entry = new LanguageConfig();
					entry.setBottle_throw_tips(cursor.getString(cursor.getColumnIndex(bottle_throw_tips)));
					entry.setBottle_throw_tips_2(cursor.getString(cursor.getColumnIndex(bottle_throw_tips_2)));
					entry.setBottle_gain_tips(cursor.getString(cursor.getColumnIndex(bottle_gain_tips)));
					entry.setBottle_gain_tips_2(cursor.getString(cursor.getColumnIndex(bottle_gain_tips_2)));
					entry.setExchange_profile_tip(cursor.getString(cursor.getColumnIndex(exchange_profile_tip)));
					entry.setExchange_profile_tip_2(cursor.getString(cursor.getColumnIndex(exchange_profile_tip_2)));
					entry.setExchange_profile_intro(cursor.getString(cursor.getColumnIndex(exchange_profile_intro)));
					entry.setExchange_photo_tip(cursor.getString(cursor.getColumnIndex(exchange_photo_tip)));
					entry.setExchange_photo_tip_2(cursor.getString(cursor.getColumnIndex(exchange_photo_tip_2)));
					entry.setExchange_photo_intro(cursor.getString(cursor.getColumnIndex(exchange_photo_intro)));
					entry.setExchange_photo_prompt(cursor.getString(cursor.getColumnIndex(exchange_photo_prompt)));
					entry.setExcredit_prompt(cursor.getString(cursor.getColumnIndex(excredit_prompt)));
					entry.setWithout_btfriend_tip(cursor.getString(cursor.getColumnIndex(without_btfriend_tip)));
					entry.setWithout_btfriend_tip_2(cursor.getString(cursor.getColumnIndex(without_btfriend_tip_2)));
					entry.setWithout_friend_tip(cursor.getString(cursor.getColumnIndex(without_friend_tip)));
					entry.setWithout_friend_tip_2(cursor.getString(cursor.getColumnIndex(without_friend_tip_2)));
					entry.setWithout_maybeknow_tip(cursor.getString(cursor.getColumnIndex(without_maybeknow_tip)));
					entry.setWithout_maybeknow_tip_invite(cursor.getString(cursor.getColumnIndex(without_maybeknow_tip_invite)));
					entry.setWithout_maybeknow_tip_setup(cursor.getString(cursor.getColumnIndex(without_maybeknow_tip_setup)));
					entry.setWithout_maybeknow_tip_mobile(cursor.getString(cursor.getColumnIndex(without_maybeknow_tip_mobile)));
					entry.setService_term(cursor.getString(cursor.getColumnIndex(service_term)));
					entry.setPhoto_upload_tips(cursor.getString(cursor.getColumnIndex(photo_upload_tips)));
					entry.setPhoto_upload_tips_2(cursor.getString(cursor.getColumnIndex(photo_upload_tips_2)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Only the cursor is closed here; the connection stays open, unlike on the save path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return entry;
	}
	/**
	 *  clear table data.
	 */
	public void clearTable(){
		 // Unlike saveBottleLanguageConfig, this does not close the connection afterwards.
		 db.delete(db.getConnection(), TABLE_BOTTLE_LANGUAGE_CONFIG, null,null);
	}

}
