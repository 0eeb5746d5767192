/*
 * Keeps sticker rows in a local database table named stick_list, each row tagged with the set id
 * held in the pasterdir_id column. The constructor gets the manager from DBManager and creates the
 * table if isTableExits reports it missing, so the other methods can assume it exists.
 * saveStickList writes one row per call. getStickList reads back all rows for one set id as
 * StickEntry objects. clearTalbe deletes rows with no where clause.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.StickEntry;

import java.util.ArrayList;

/**
 * 贴纸表
 * 
 */
public class StickersTable {
    /**
     * Every call below hands db.getConnection() back into this same manager.
     */
    private DBManagerImpl db = null;
    private final String TABLE_STICK_LIST = "stick_list";

    /**
     * Set id column: getStickList filters on it and saveStickList fills it from its id argument.
     */
    private static final String DIR_ID = "pasterdir_id";

    // 贴纸在贴纸集合中的id
    private static final String PASTER_ID = "paster_id";
    private static final String PASTER_URL = "paster_url";


    /**
     * The SQL built in createStickers also says "if not exists", so a second creation attempt
     * leaves an existing table as it is.
     */
    public StickersTable() {
        if (db == null) {
            db = DBManager.get();
        }
        if (!db.isTableExits(db.getConnection(), TABLE_STICK_LIST)) {
            createStickers();
        }
    }

    private void createStickers() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("create table if not exists ");
        stringBuilder.append(TABLE_STICK_LIST);
        stringBuilder.append(" (");
        // Surrogate key; getStickList never copies it into a StickEntry.
        stringBuilder.append("id integer primary key autoincrement, ");
        stringBuilder.append(DIR_ID + " integer, ");
        stringBuilder.append(PASTER_ID + " integer,");
        stringBuilder.append(PASTER_URL + " varchar");
        stringBuilder.append(")");
        db.creatTable(db.getConnection(), stringBuilder.toString(), TABLE_STICK_LIST);
    }

    /***
     * 获得贴纸集合的信息
     * 
     * @param id
     * @return
     */
    public ArrayList<StickEntry> getStickList(int id) {
        // Stays null if find returns no cursor or throws before the list is built; a cursor with
        // no matching rows gives an empty list instead.
        ArrayList<StickEntry> stickEntries = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("select * from ");
        stringBuilder.append(TABLE_STICK_LIST);
        stringBuilder.append(" where ");
        stringBuilder.append(DIR_ID + "=?");
        Cursor cursor = null;
        try {
            // The id is bound as a string parameter, so id 7 becomes the argument "7" for
            // pasterdir_id=?.
            cursor = db.find(db.getConnection(), stringBuilder.toString(), new String[] { String.valueOf(id) });
            if (cursor != null) {
                stickEntries = new ArrayList<StickEntry>();
                while (cursor.moveToNext()) {
                	StickEntry stickEntry = new StickEntry();
                	// Only paster_id and paster_url are mapped; the row id and pasterdir_id are
                	// left out of the entry.
                	stickEntry.setPaster_id(cursor.getInt(cursor.getColumnIndex(PASTER_ID)));
                	stickEntry.setPaster_url(cursor.getString(cursor.getColumnIndex(PASTER_URL)));
                    stickEntries.add(stickEntry);
                }
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so rows added before it stay in the
            // returned list.
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the cursor does not stay open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return stickEntries;
    }

    /**
     * stickEntry must be non-null because its getters are called directly; id goes into
     * pasterdir_id, not into paster_id.
     */
    public void saveStickList(int id, StickEntry stickEntry) {
        ContentValues values = new ContentValues();
        values.put(DIR_ID, id);
        values.put(PASTER_ID, stickEntry.getPaster_id());
        values.put(PASTER_URL, stickEntry.getPaster_url());
        db.save(db.getConnection(), TABLE_STICK_LIST, values);
    }

    /**
     * No where clause or arguments are passed, so no set id narrows this delete, unlike
     * getStickList.
     */
    public void clearTalbe() {
        db.delete(db.getConnection(), TABLE_STICK_LIST, null, null);
    }

}
