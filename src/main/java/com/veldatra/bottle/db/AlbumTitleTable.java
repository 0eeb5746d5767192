/*
 * Stores album headers in a local table tied to the logged-in user, with insert, rename,
 * delete-by-id and wipe operations built on the shared database helper. The constructor gets the
 * helper and creates the table on first use, so every other method assumes the table already
 * exists. Reads and the scoped writes filter on useraccount, which is taken from the current login
 * uid at call time. Switching users therefore changes which rows are seen without altering the
 * table.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.MyAlbumEntry;
import com.veldatra.bottle.util.AppContext;

import java.util.ArrayList;

/**
 * 相册抬头本地数据库表
 */
public class AlbumTitleTable {
	private final String ALBUM_TITLE = "album_title_table";
	private DBManagerImpl db = null;
	
	public AlbumTitleTable(){
		if(db == null){
			db = DBManager.get();
		}
		// The existence check means the create statement runs only when the table is missing; the
		// SQL's "if not exists" is a second guard.
		if(!db.isTableExits(db.getConnection(),ALBUM_TITLE)){
			createAlbumTable();
		}
	}
	/**
	 * id 			自增
	 * myAlbumId    相册id
	 * myAlbumTitle 相册抬头
	 * isDefault   	是否是手机默认的相册
	 * useraccount  当前登录用户id
	 */
	private void createAlbumTable(){
		String sql = "create table if not exists "+ALBUM_TITLE+" (id integer primary key autoincrement, myalbum_id integer, myalbum_title varchar," +
				"myalbum_isdefault integer," +
				"useraccount varchar" +
				")";
		db.creatTable(db.getConnection(),sql,ALBUM_TITLE);
	}
	/**
	 * 查询相册列表
	 * @return
	 */
	public ArrayList<MyAlbumEntry> getAlbumTitles(){
        Cursor cursor = null;
        ArrayList<MyAlbumEntry> albumArrayList = null;
        try{
	        // Concatenating the uid with an empty string turns it into text, e.g. uid 42 becomes
	        // "42", which matches rows saved under that account.
	        cursor = db.find(db.getConnection(),"select * from "+ALBUM_TITLE+" where useraccount=?",new String[]{AppContext.getInstance().getLogin_uid()+""});
	        // A null cursor leaves the result null, while a query with no matching rows yields an
	        // empty list, so callers must handle both.
	        if(cursor != null){
	        	albumArrayList = new ArrayList<>();
	            while(cursor.moveToNext()){
	                MyAlbumEntry albumEntry = new MyAlbumEntry();
	                albumEntry.setMyalbum_id(cursor.getInt(cursor.getColumnIndex("myalbum_id")));
	                albumEntry.setMyalbum_title(cursor.getString(cursor.getColumnIndex("myalbum_title")));
	                albumEntry.setMyalbum_isdefault(cursor.getInt(cursor.getColumnIndex("myalbum_isdefault")));
	                albumArrayList.add(albumEntry);
	            }
	        }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
                cursor = null;
            }
        }
        return albumArrayList;
	}
	/**
	 * 新增相册
	 * @param myAlbumEntry
	 */
	public void saveAlbum(MyAlbumEntry myAlbumEntry ){
        ContentValues values = new ContentValues();
        values.put("useraccount", AppContext.getInstance().getLogin_uid());
        values.put("myalbum_id", myAlbumEntry.getMyalbum_id());
        values.put("myalbum_title", myAlbumEntry.getMyalbum_title());
        values.put("myalbum_isdefault", myAlbumEntry.getMyalbum_isdefault());
        // This is a plain insert with no uniqueness check, so saving the same album id twice
        // stores two rows that the list read returns twice.
        db.save(db.getConnection(),ALBUM_TITLE, values);
	}

    /**
     * 相册重命名
     */
    public void updateAlbumTitle(MyAlbumEntry myAlbumEntry){
        if(db == null){
            db = DBManager.get();
        }
        try {
            ContentValues values = new ContentValues();
            values.put("myalbum_id", myAlbumEntry.getMyalbum_id());
            values.put("myalbum_title", myAlbumEntry.getMyalbum_title());
            // The update is scoped to the current user and album id; the id written back equals
            // the one matched, so only the title effectively changes.
            db.update(db.getConnection(),ALBUM_TITLE, values, "useraccount=? and myalbum_id=?", new String[]{AppContext.getInstance().getLogin_uid()+"",myAlbumEntry.getMyalbum_id()+""});
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 删除相册
     * @param myAlbumId
     */
    public void deleteAlbumById(String myAlbumId){
        db.delete(db.getConnection(),ALBUM_TITLE," useraccount=? and myalbum_id=? ",
                new String[]{AppContext.getInstance().getLogin_uid()+"",myAlbumId});
    }

    /**
     * 清空表
     */
    public void clearTalbe(){
        // The null where clause removes rows of every account, not only the logged-in one.
        db.delete(db.getConnection(), ALBUM_TITLE, null, null);
    }
}
