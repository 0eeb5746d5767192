/*
 * Caches poke types, each an id and a title, in a local SQLite table. The constructor creates the
 * table on first use. The list, save and clear methods then share the connection from the database
 * manager.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.PokeTypeEntry;

import java.util.ArrayList;

public class PokeTypesTable {

	/* 放眼类型 */
	private final String POKE_TYPE = "poke_type_table";

	private DBManagerImpl db = null;

	public PokeTypesTable() {
		if (null == db) {
			db = DBManager.get();
		}

		// The table is created here when it is missing, so the read and write methods never meet a
		// missing table.
		if (!db.isTableExits(db.getConnection(), POKE_TYPE)) {
			createReportType();
		}

	}

	/**
	 * 建立抛瓶放网type
	 */
	private void createReportType() {
		String sql = "create table if not exists " + POKE_TYPE
				+ " (id integer primary key autoincrement, "
				+ "poketype_id integer,poketype_title varchar)";
		db.creatTable(db.getConnection(), sql, POKE_TYPE);
	}

	/**
	 * 获取所有放眼类型
	 * 
	 * @return
	 */
	public ArrayList<PokeTypeEntry> getPokeTypeList() {
		Cursor cursor = null;
		// This stays null when find returns no cursor. In that case callers get null rather than
		// an empty list.
		ArrayList<PokeTypeEntry> pokes = null;
		try {
			String sql = "select * from " + POKE_TYPE;
			// The select has no ORDER BY, so the list follows whatever order the cursor yields.
			cursor = db.find(db.getConnection(), sql, null);
			if (cursor != null) {
				pokes = new ArrayList<PokeTypeEntry>();
				while (cursor.moveToNext()) {
					PokeTypeEntry poke = new PokeTypeEntry();
					poke.setPoketype_id(cursor.getInt(cursor
							.getColumnIndex("poketype_id")));
					poke.setPoketype_title(cursor.getString(cursor
							.getColumnIndex("poketype_title")));
					pokes.add(poke);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pokes;
	}

	/**
	 * Each call inserts a new row, and nothing here stops duplicate poketype_id values.
	 */
	public void savePokeType(PokeTypeEntry poke) {
		ContentValues cv = new ContentValues();
		cv.put("poketype_id", poke.getPoketype_id());
		cv.put("poketype_title", poke.getPoketype_title());
		db.save(db.getConnection(), POKE_TYPE, cv);
	}

	public void clearTalbe() {
		// Null where and null arguments remove every row.
		db.delete(db.getConnection(), POKE_TYPE, null, null);
	}
}
