/*
 * Keeps a local list of bottle star-level types that is not tied to any account, each with a name,
 * description, icon, visibility flag and location-select flag. The constructor fetches the shared
 * database helper and creates the table if it is missing, so reads and writes can run right after
 * construction. Callers fill the table row by row with saveBottleNetType. They then read either
 * the visible subset or a single type by nettypeid, and can wipe the table with clearTalbe.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.BottleNetTypeEntry;

import java.util.ArrayList;

/**
 * 星级类型表
 */
public class BottleNetTypeTable {
	private final String TABLE_BOTTLE_NET_TYPE = "bottle_net_type";
	private DBManagerImpl db = null;
	
	public BottleNetTypeTable(){
		if(db == null){
			db = DBManager.get();
		}
		// Creating the table only when it is missing keeps previously saved types across new
		// instances of this class.
		if(!db.isTableExits(db.getConnection(),TABLE_BOTTLE_NET_TYPE)){
			createBottleNetType();
		}
	}
	/**
	 * id 			自增
	 * nettypeid    等级id
	 * nettype_name 等级名称
	 * nettype_desc   	等级介绍
	 * nettype_sjwicon	等级图标
	 * nettype_isshow	是否显示
	 * nettype_location_select	是否有位置选择功能
	 */
	private void createBottleNetType(){
		String sql = "create table if not exists "+TABLE_BOTTLE_NET_TYPE+" (id integer primary key autoincrement, nettypeid integer, nettype_name varchar," +
				" nettype_desc varchar,nettype_sjwicon varchar," +
				" nettype_isshow integer," +
				" nettype_location_select integer" +
				")";
		db.creatTable(db.getConnection(),sql,TABLE_BOTTLE_NET_TYPE);
	}
	/**
	 * 查询瓶子星级类型列表
	 * @return
	 */
	public ArrayList<BottleNetTypeEntry> getBottleNetTypes(){
        Cursor cursor = null;
        ArrayList<BottleNetTypeEntry> bottleNetTypeArrayList = null;
        try{
	        // Only rows whose nettype_isshow is exactly 1 come back; rows saved with 0 or any
	        // other value stay stored but are hidden from this list.
	        cursor = db.find(db.getConnection(),"select * from "+TABLE_BOTTLE_NET_TYPE+" where nettype_isshow = 1",null);
	        // A null cursor gives a null return, while a table with no visible rows gives an empty
	        // list.
	        if(cursor != null){
	        	bottleNetTypeArrayList = new ArrayList<BottleNetTypeEntry>();
	            while(cursor.moveToNext()){
	            	BottleNetTypeEntry nettype = new BottleNetTypeEntry();
	            	nettype.setNettypeid(cursor.getInt(cursor.getColumnIndex("nettypeid")));
	            	nettype.setNettype_name(cursor.getString(cursor.getColumnIndex("nettype_name")));
	            	nettype.setNettype_desc(cursor.getString(cursor.getColumnIndex("nettype_desc")));
	            	nettype.setNettype_sjwicon(cursor.getString(cursor.getColumnIndex("nettype_sjwicon")));
	            	nettype.setNettype_isshow(cursor.getInt(cursor.getColumnIndex("nettype_isshow")));
	            	nettype.setNettype_location_select(cursor.getInt(cursor.getColumnIndex("nettype_location_select")));
	            	bottleNetTypeArrayList.add(nettype);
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
        return bottleNetTypeArrayList;
	}
	/**
	 * 新增星级等级类型数据
	 * @param entry
	 */
	public void saveBottleNetType(BottleNetTypeEntry entry ){
        ContentValues values = new ContentValues();
        values.put("nettypeid", entry.getNettypeid());
        values.put("nettype_name", entry.getNettype_name());
        values.put("nettype_desc", entry.getNettype_desc());
        values.put("nettype_sjwicon", entry.getNettype_sjwicon());
        values.put("nettype_isshow", entry.getNettype_isshow());
        values.put("nettype_location_select", entry.getNettype_location_select());
        // There is no check on nettypeid, so saving the same type twice stores two rows and the
        // visible list then shows it twice.
        db.save(db.getConnection(),TABLE_BOTTLE_NET_TYPE, values);
	}
	/**
	 * 获得瓶子等级类型
	 */
	public BottleNetTypeEntry getBottleNetType(int id){
		 Cursor cursor = null;
		 BottleNetTypeEntry nettype = null;
	        try{
		        // This matches on nettypeid, not the autoincrement id column, and ignores
		        // nettype_isshow, so hidden types can still be fetched here.
		        cursor = db.find(db.getConnection(),"select * from "+TABLE_BOTTLE_NET_TYPE+" where nettypeid=?",new String[]{String.valueOf(id)});
		        if(cursor != null){
		            // Each row overwrites the previous object, so if two rows share a nettypeid,
		            // the last one the cursor yields is returned; with no match the result stays
		            // null.
		            while(cursor.moveToNext()){
		            	nettype = new BottleNetTypeEntry();
		            	nettype.setNettypeid(cursor.getInt(cursor.getColumnIndex("nettypeid")));
		            	nettype.setNettype_name(cursor.getString(cursor.getColumnIndex("nettype_name")));
		            	nettype.setNettype_desc(cursor.getString(cursor.getColumnIndex("nettype_desc")));
		            	nettype.setNettype_sjwicon(cursor.getString(cursor.getColumnIndex("nettype_sjwicon")));
		            	nettype.setNettype_isshow(cursor.getInt(cursor.getColumnIndex("nettype_isshow")));
		            	nettype.setNettype_location_select(cursor.getInt(cursor.getColumnIndex("nettype_location_select")));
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
	        return nettype;
	}
    /**
     * 清空星级类型表
     */
    public void clearTalbe(){
        // The null where clause deletes every row but leaves the table in place, so later saves
        // work without recreating it.
        db.delete(db.getConnection(), TABLE_BOTTLE_NET_TYPE, null, null);
    }
}
