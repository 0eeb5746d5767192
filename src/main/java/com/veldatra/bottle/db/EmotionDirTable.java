/*
 * Persists emotion directories in tb_emotion_directory and hands each directory's emotions to
 * EmotionTable, linking the two by the etid column rather than the autoincrement id. The
 * constructor creates the table when it is missing, so the other methods can rely on it existing.
 * getAllEmotions reads the directory rows and then asks EmotionTable.getEmotions for each etid.
 * saveEmotionType writes the directory row and then one EmotionTable row per entry. clearTalbe
 * works on the directory table only.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.EmotionTypes;

import java.util.ArrayList;

/**
 * 
 * Emotiondir
 * 
 */
public class EmotionDirTable {
	private final String TB_EMOTION_DIRECTORY = "tb_emotion_directory";
	private DBManagerImpl db = null;

	public EmotionDirTable() {
		if (db == null) {
			db = DBManager.get();
		}
		// The create statement runs only when the existence check fails; the SQL itself also
		// carries "if not exists".
		if (!db.isTableExits(db.getConnection(), TB_EMOTION_DIRECTORY)) {
			createEmotionDirTable();
		}
		
	}

	private void createEmotionDirTable() {
		String sql = "create table if not exists " + TB_EMOTION_DIRECTORY
				+ " (id integer primary key autoincrement, etid integer, "
				+ "etpath varchar,eticon varchar,etname varchar)";
		db.creatTable(db.getConnection(), sql, TB_EMOTION_DIRECTORY);
	}

	/**
	 * Loads all emotion directories together with their emotions.
	 * 
	 * @return
	 */
	public ArrayList<EmotionTypes> getAllEmotions() {
		// Stays null when the cursor is null or the query throws; a table with no rows gives an
		// empty list instead.
		ArrayList<EmotionTypes> list = null;
		Cursor cursor = null;
		try {
			String sql = "select * from " + TB_EMOTION_DIRECTORY;
			cursor = db.find(db.getConnection(), sql, null);
			if (cursor != null) {
				list = new ArrayList<EmotionTypes>();
				while (cursor.moveToNext()) {
					EmotionTypes emo = new EmotionTypes();
					emo.setEtid(cursor.getInt(cursor.getColumnIndex("etid")));
					emo.setEtpath(cursor.getString(cursor
							.getColumnIndex("etpath")));
					emo.setEticon(cursor.getString(cursor
							.getColumnIndex("eticon")));
					emo.setEtname(cursor.getString(cursor
							.getColumnIndex("etname")));
					list.add(emo);
				}
				// Child emotions are loaded in a second pass, after the directory cursor loop,
				// with one getEmotions query per directory; e.g. directories with etid 1, 2 and 5
				// cause three queries keyed on those values.
				if (list != null && list.size() > 0) {
					EmotionTable emotionTB = new EmotionTable();
					for (int i = 0; i < list.size(); i++) {
						int etid = list.get(i).getEtid();
						list.get(i).setEmos_list(emotionTB.getEmotions(etid));
					}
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
	 * Saves the directory and each of its emotions.
	 * 
	 * @param emotionTypes
	 */
	public void saveEmotionType(EmotionTypes emotionTypes) {
		ContentValues cv = new ContentValues();
		cv.put("etid", emotionTypes.getEtid());
		cv.put("etpath", emotionTypes.getEtpath());
		cv.put("eticon", emotionTypes.getEticon());
		cv.put("etname", emotionTypes.getEtname());
		db.save(db.getConnection(), TB_EMOTION_DIRECTORY, cv);
		EmotionTable emotionTB = new EmotionTable();
		if(emotionTypes.getEmos_list()!=null&&emotionTypes.getEmos_list().size()>0){
		for(int i=0;i<emotionTypes.getEmos_list().size();i++){
			// Children are stored under the caller-supplied etid, not the generated id, so
			// getAllEmotions finds them again only if etid was set before saving.
			emotionTB.saveEmotion(emotionTypes.getEmos_list().get(i), emotionTypes.getEtid());
		}
		}
	}
  /**
   * Passes null selection and arguments; rows in tb_emotion are left until EmotionTable.clearTalbe
   * is called.
   */
  public void clearTalbe(){
	  db.delete(db.getConnection(), TB_EMOTION_DIRECTORY, null,null);  
  }
}
