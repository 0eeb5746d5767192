/*
 * Stores individual emotions in tb_emotion, each row tagged with the etid of the directory it
 * belongs to. The constructor creates the table on first use. getEmotions filters by etid through
 * a bound argument and saveEmotion inserts one row carrying that etid, so the two meet only
 * through matching etid values.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.EmotionEntry;

import java.util.ArrayList;

/**
 * Emotion
 * 
 */
public class EmotionTable {
	private final String TB_EMOTION = "tb_emotion";
	private DBManagerImpl db = null;

	public EmotionTable() {
		if (db == null) {
			db = DBManager.get();
		}
		if (!db.isTableExits(db.getConnection(), TB_EMOTION)) {
			createReportType();
		}

	}

	private void createReportType() {
		String sql = "create table if not exists " + TB_EMOTION
				+ " (id integer primary key autoincrement, etid integer, "
				+ "emcode varchar,emicon varchar)";
		db.creatTable(db.getConnection(), sql, TB_EMOTION);
	}

	/**
	 * Loads the emotions of one directory.
	 * 
	 * @param etid 
	 * @return
	 */
	public ArrayList<EmotionEntry> getEmotions(int etid) {
		// Stays null if the cursor is null or the query throws; with no matching rows the list is
		// empty.
		ArrayList<EmotionEntry> emotionlist = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + TB_EMOTION + " where etid=?";
			// The int is turned into a string because selection arguments are strings; for etid 5
			// the query binds "5".
			cursor = db.find(db.getConnection(), sql,
					new String[] { etid + "" });
			if (cursor != null) {
				emotionlist = new ArrayList<EmotionEntry>();
				while (cursor.moveToNext()) {
					// Only emcode and emicon are copied; the row's etid and id are not put on the
					// entry.
					EmotionEntry entry = new EmotionEntry();
					entry.setEmcode(cursor.getString(cursor
							.getColumnIndex("emcode")));
					entry.setEmicon(cursor.getString(cursor
							.getColumnIndex("emicon")));
					emotionlist.add(entry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return emotionlist;
	}

	/**
	 * Saves one emotion under the given directory id.
	 * 
	 * @param emotion
	 * @param etid
	 */
	public void saveEmotion(EmotionEntry emotion, int etid) {
		ContentValues c = new ContentValues();
		c.put("etid", etid);
		c.put("emcode", emotion.getEmcode());
		c.put("emicon", emotion.getEmicon());
		db.save(db.getConnection(), TB_EMOTION, c);//save
	}
	public void clearTalbe(){
		 db.delete(db.getConnection(), TB_EMOTION, null,null);
	}

}
