/*
 * Keeps a local copy of match types (id, name, description, icon string) in one SQLite table and
 * maps its rows to MatchTypeEntry objects. The constructor gets the shared DBManager handle and
 * creates the table if it is missing. After that, saveMatchType appends rows, getMatchTypes and
 * getMatchType read them back, and clearTalbe empties the table.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.MatchTypeEntry;

import java.util.ArrayList;

public class MatchTypeTable {
    private final String TABLE_MATCH_TYPE = "tb_match_type";
    private DBManagerImpl db = null;
    public MatchTypeTable() {
        if(db == null){
            db = DBManager.get();
        }
        boolean bExit = db.isTableExits(db.getConnection(), TABLE_MATCH_TYPE);
        if(!bExit){
            createMatchType();
        }
    }
    
    private void createMatchType(){
        String sql = "create table if not exists " + TABLE_MATCH_TYPE 
                + " (id integer primary key autoincrement, "
                + "matchtypeid integer, matchtype_name varchar, matchtype_desc varchar,matchtype_sjwicon varchar)";
        db.creatTable(db.getConnection(), sql, TABLE_MATCH_TYPE);
    }
    /**
     * saveMatchType and both readers use these constants, so the column names they write and read
     * stay the same; they must also match the names in the create statement.
     */
    private final String MATCH_TYPE_ID = "matchtypeid";
    private final String MATCH_TYPE_NAME = "matchtype_name";
    private final String MATCH_TYPE_DESC = "matchtype_desc";
    private final String MATCH_TYPE_ICON = "matchtype_sjwicon";
    public ArrayList<MatchTypeEntry> getMatchTypes(){
        Cursor cursor = null;
        ArrayList<MatchTypeEntry> matchTypes = null; 
        try {
            // There is no where clause, so every stored match type is returned.
            cursor = db.find(db.getConnection(), "select * from " + TABLE_MATCH_TYPE, null);
            // A null cursor gives null, while a cursor with no rows gives an empty list, so
            // callers must handle both.
            if (cursor == null)
                return matchTypes;
            matchTypes = new ArrayList<MatchTypeEntry>();
            while (cursor.moveToNext()) {
                MatchTypeEntry bottleNetType = new MatchTypeEntry();
                bottleNetType.setMatchtypeid(cursor.getInt(cursor.getColumnIndex(MATCH_TYPE_ID)));
                bottleNetType.setMatchtype_name(cursor.getString(cursor.getColumnIndex(MATCH_TYPE_NAME)));
                bottleNetType.setMatchtype_desc(cursor.getString(cursor.getColumnIndex(MATCH_TYPE_DESC)));
                bottleNetType.setMatchtype_sjwicon(cursor.getString(cursor.getColumnIndex(MATCH_TYPE_ICON)));
                matchTypes.add(bottleNetType);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (cursor != null && !cursor.isClosed())
                cursor.close(); 
        }
        return matchTypes;
    } 
    
    /**
     * Inserts without checking matchtypeid, so saving the same id twice gives two rows and
     * getMatchTypes lists that id twice.
     */
    public void saveMatchType(MatchTypeEntry bottleNetType){
        ContentValues cValue = new ContentValues();
        cValue.put(MATCH_TYPE_ID, bottleNetType.getMatchtypeid());
        cValue.put(MATCH_TYPE_NAME, bottleNetType.getMatchtype_name());
        cValue.put(MATCH_TYPE_DESC, bottleNetType.getMatchtype_desc());
        cValue.put(MATCH_TYPE_ICON, bottleNetType.getMatchtype_sjwicon());
        db.save(db.getConnection(), TABLE_MATCH_TYPE, cValue);
    }
    
    public MatchTypeEntry getMatchType(int matchtypeid){
        Cursor cursor = null;
        MatchTypeEntry bottleNetType = null; 
        try {
            cursor = db.find(db.getConnection(), "select * from " + TABLE_MATCH_TYPE + " where matchtypeid=?", new String[]{String.valueOf(matchtypeid)});
            if (cursor == null)
                return bottleNetType;
            // When several rows share the id, each one overwrites the last, so the final row read
            // is returned; no match returns null.
            while (cursor.moveToNext()) {
                bottleNetType = new MatchTypeEntry();
                bottleNetType.setMatchtypeid(cursor.getInt(cursor.getColumnIndex(MATCH_TYPE_ID)));
                bottleNetType.setMatchtype_name(cursor.getString(cursor.getColumnIndex(MATCH_TYPE_NAME)));
                bottleNetType.setMatchtype_desc(cursor.getString(cursor.getColumnIndex(MATCH_TYPE_DESC)));
                bottleNetType.setMatchtype_sjwicon(cursor.getString(cursor.getColumnIndex(MATCH_TYPE_ICON)));
            }

        } catch (Exception e) {
            // The exception is printed and swallowed, so the result is null or a partly filled
            // object.
            e.printStackTrace();
        } finally{
            if (cursor != null && !cursor.isClosed())
                cursor.close(); 
        }
        return bottleNetType;
    }
    
    /**
     * Passing null for both the where clause and its arguments deletes all rows.
     */
    public void clearTalbe(){
        db.delete(db.getConnection(), TABLE_MATCH_TYPE, null, null);
    }
}
