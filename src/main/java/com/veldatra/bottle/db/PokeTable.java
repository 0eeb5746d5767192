/*
 * Caches poke entries in a local SQLite table. The constructor gets the shared database manager
 * and creates the table if it is missing. After that, the read, save and clear methods each go
 * through the manager's connection.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.PokesEntry;

import java.util.ArrayList;

public class PokeTable {

	/* 放眼类型 */
	private final String POKE_TYPE = "poke_table";

	private DBManagerImpl db = null;

	public PokeTable() {
		if (null == db) {
			db = DBManager.get();
		}

		// The table is checked and created here, so the methods below can assume it exists.
		if (!db.isTableExits(db.getConnection(), POKE_TYPE)) {
			createReportType();
		}

	}

	/**
	 * 建立抛瓶放网type
	 */
	private void createReportType() {
		String sql = "create table if not exists "
				+ POKE_TYPE
				+ " (id integer primary key autoincrement, poketypeid integer, pokeid integer,poke_title varchar,poke_pic_url varchar)";
		db.creatTable(db.getConnection(), sql, POKE_TYPE);
	}

	/**
	 * 获取所有放眼信息
	 * 
	 * @return
	 */
	public ArrayList<PokesEntry> getPokeList() {
		// The result is null if find gives no cursor or throws before the list is built. It is an
		// empty list when the table has no rows, and a partial list if a read fails partway,
		// because the exception is only printed.
		Cursor cursor = null;
		ArrayList<PokesEntry> pokes = null;
		try {
			String sql = "select * from " + POKE_TYPE;
			cursor = db.find(db.getConnection(), sql, null);
			if (cursor != null) {
				pokes = new ArrayList<PokesEntry>();
				while (cursor.moveToNext()) {
					PokesEntry poke = new PokesEntry();
					poke.setPoketypeid(cursor.getInt(cursor
							.getColumnIndex("poketypeid")));
					poke.setPokeid(cursor.getInt(cursor
							.getColumnIndex("pokeid")));
					poke.setPoke_title(cursor.getString(cursor
							.getColumnIndex("poke_title")));
					poke.setPoke_pic_url(cursor.getString(cursor
							.getColumnIndex("poke_pic_url")));
					pokes.add(poke);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pokes;
	}

	/**
	 * Each call inserts a new row, and the autoincrement id is left to the database.
	 */
	public void savePoke(PokesEntry poke) {
		ContentValues cv = new ContentValues();
		cv.put("poketypeid", poke.getPoketypeid());
		cv.put("pokeid", poke.getPokeid());
		cv.put("poke_title", poke.getPoke_title());
		cv.put("poke_pic_url", poke.getPoke_pic_url());
		db.save(db.getConnection(), POKE_TYPE, cv);
	}

	public void clearTalbe() {
		// A null where clause with null arguments deletes every row.
		db.delete(db.getConnection(), POKE_TYPE, null, null);
	}
}
