package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.BottleTypeEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottle types from the server's configuration, one row per type. Their tags are not kept here:
 * the screens fetch them when they need them.
 */
public class BottleTypeTable {

	private final String TABLE_BOTTLE_TYPE = "bottle_type";
	private DBManagerImpl db = null;

	public BottleTypeTable() {
		if (db == null) {
			db = DBManager.get();
		}
		if (!db.isTableExits(db.getConnection(), TABLE_BOTTLE_TYPE)) {
			String sql = "create table if not exists " + TABLE_BOTTLE_TYPE
					+ " (id integer primary key autoincrement, "
					+ "bttypeid integer, bttype_sjdicon varchar, bttype_sjwicon varchar, bttype_samecity integer, "
					+ "bttype_samecity_show integer, bttype_samearea integer, bttype_samearea_show integer, bttype_needsex integer, "
					+ "bttype_needsex_show integer, bttype_needage_show integer, bttype_needage integer, bttype_allow_sendfriend integer, "
					+ "bttype_allow_pick integer, bttype_pick_show integer, bttype_allow_spread integer, bttype_spread_show integer, "
					+ "bttype_message_show integer, bttype_message_must integer, bttype_pic_show integer, bttype_pic_must integer, "
					+ "bttype_doing_show integer, bttype_doing_must integer, bttype_poll_show integer, bttype_poll_must integer, "
					+ "bttype_otheruserfeed_show integer, bttype_otheruserfeed integer, bttype_otheruserreply_show integer, bttype_otheruserreply integer, "
					+ "bttype_isshow integer, bttype_location_select integer, bttype_name varchar, bttype_desc varchar, "
					+ "bttype_tips varchar)";
			db.creatTable(db.getConnection(), sql, TABLE_BOTTLE_TYPE);
		}
	}

	public void saveBottleType(List<BottleTypeEntry> types) {
		for (BottleTypeEntry entry : types) {
			ContentValues cv = new ContentValues();
			cv.put("bttypeid", entry.getBttypeid());
			cv.put("bttype_sjdicon", entry.getBttype_sjdicon());
			cv.put("bttype_sjwicon", entry.getBttype_sjwicon());
			cv.put("bttype_samecity", entry.getBttype_samecity());
			cv.put("bttype_samecity_show", entry.getBttype_samecity_show());
			cv.put("bttype_samearea", entry.getBttype_samearea());
			cv.put("bttype_samearea_show", entry.getBttype_samearea_show());
			cv.put("bttype_needsex", entry.getBttype_needsex());
			cv.put("bttype_needsex_show", entry.getBttype_needsex_show());
			cv.put("bttype_needage_show", entry.getBttype_needage_show());
			cv.put("bttype_needage", entry.getBttype_needage());
			cv.put("bttype_allow_sendfriend", entry.getBttype_allow_sendfriend());
			cv.put("bttype_allow_pick", entry.getBttype_allow_pick());
			cv.put("bttype_pick_show", entry.getBttype_pick_show());
			cv.put("bttype_allow_spread", entry.getBttype_allow_spread());
			cv.put("bttype_spread_show", entry.getBttype_spread_show());
			cv.put("bttype_message_show", entry.getBttype_message_show());
			cv.put("bttype_message_must", entry.getBttype_message_must());
			cv.put("bttype_pic_show", entry.getBttype_pic_show());
			cv.put("bttype_pic_must", entry.getBttype_pic_must());
			cv.put("bttype_doing_show", entry.getBttype_doing_show());
			cv.put("bttype_doing_must", entry.getBttype_doing_must());
			cv.put("bttype_poll_show", entry.getBttype_poll_show());
			cv.put("bttype_poll_must", entry.getBttype_poll_must());
			cv.put("bttype_otheruserfeed_show", entry.getBttype_otheruserfeed_show());
			cv.put("bttype_otheruserfeed", entry.getBttype_otheruserfeed());
			cv.put("bttype_otheruserreply_show", entry.getBttype_otheruserreply_show());
			cv.put("bttype_otheruserreply", entry.getBttype_otheruserreply());
			cv.put("bttype_isshow", entry.getBttype_isshow());
			cv.put("bttype_location_select", entry.getBttype_location_select());
			cv.put("bttype_name", entry.getBttype_name());
			cv.put("bttype_desc", entry.getBttype_desc());
			cv.put("bttype_tips", entry.getBttype_tips());
			db.save(db.getConnection(), TABLE_BOTTLE_TYPE, cv);
		}
	}

	/** All types in the order they were saved; an empty list when there are none. */
	public List<BottleTypeEntry> getBottleTypes() {
		return query("select * from " + TABLE_BOTTLE_TYPE + " order by id", null);
	}

	/** The type with this id, or null when it is not stored. */
	public BottleTypeEntry getBottleType(int bttypeid) {
		List<BottleTypeEntry> types = query("select * from " + TABLE_BOTTLE_TYPE + " where bttypeid=?",
				new String[] { String.valueOf(bttypeid) });
		return types.isEmpty() ? null : types.get(0);
	}

	public void clearTable() {
		db.delete(db.getConnection(), TABLE_BOTTLE_TYPE, null, null);
	}

	private List<BottleTypeEntry> query(String sql, String[] args) {
		List<BottleTypeEntry> types = new ArrayList<BottleTypeEntry>();
		Cursor cursor = db.find(db.getConnection(), sql, args);
		try {
			while (cursor.moveToNext()) {
				types.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return types;
	}

	private BottleTypeEntry read(Cursor cursor) {
		BottleTypeEntry entry = new BottleTypeEntry();
		entry.setBttypeid(cursor.getInt(cursor.getColumnIndex("bttypeid")));
		entry.setBttype_sjdicon(cursor.getString(cursor.getColumnIndex("bttype_sjdicon")));
		entry.setBttype_sjwicon(cursor.getString(cursor.getColumnIndex("bttype_sjwicon")));
		entry.setBttype_samecity(cursor.getInt(cursor.getColumnIndex("bttype_samecity")));
		entry.setBttype_samecity_show(cursor.getInt(cursor.getColumnIndex("bttype_samecity_show")));
		entry.setBttype_samearea(cursor.getInt(cursor.getColumnIndex("bttype_samearea")));
		entry.setBttype_samearea_show(cursor.getInt(cursor.getColumnIndex("bttype_samearea_show")));
		entry.setBttype_needsex(cursor.getInt(cursor.getColumnIndex("bttype_needsex")));
		entry.setBttype_needsex_show(cursor.getInt(cursor.getColumnIndex("bttype_needsex_show")));
		entry.setBttype_needage_show(cursor.getInt(cursor.getColumnIndex("bttype_needage_show")));
		entry.setBttype_needage(cursor.getInt(cursor.getColumnIndex("bttype_needage")));
		entry.setBttype_allow_sendfriend(cursor.getInt(cursor.getColumnIndex("bttype_allow_sendfriend")));
		entry.setBttype_allow_pick(cursor.getInt(cursor.getColumnIndex("bttype_allow_pick")));
		entry.setBttype_pick_show(cursor.getInt(cursor.getColumnIndex("bttype_pick_show")));
		entry.setBttype_allow_spread(cursor.getInt(cursor.getColumnIndex("bttype_allow_spread")));
		entry.setBttype_spread_show(cursor.getInt(cursor.getColumnIndex("bttype_spread_show")));
		entry.setBttype_message_show(cursor.getInt(cursor.getColumnIndex("bttype_message_show")));
		entry.setBttype_message_must(cursor.getInt(cursor.getColumnIndex("bttype_message_must")));
		entry.setBttype_pic_show(cursor.getInt(cursor.getColumnIndex("bttype_pic_show")));
		entry.setBttype_pic_must(cursor.getInt(cursor.getColumnIndex("bttype_pic_must")));
		entry.setBttype_doing_show(cursor.getInt(cursor.getColumnIndex("bttype_doing_show")));
		entry.setBttype_doing_must(cursor.getInt(cursor.getColumnIndex("bttype_doing_must")));
		entry.setBttype_poll_show(cursor.getInt(cursor.getColumnIndex("bttype_poll_show")));
		entry.setBttype_poll_must(cursor.getInt(cursor.getColumnIndex("bttype_poll_must")));
		entry.setBttype_otheruserfeed_show(cursor.getInt(cursor.getColumnIndex("bttype_otheruserfeed_show")));
		entry.setBttype_otheruserfeed(cursor.getInt(cursor.getColumnIndex("bttype_otheruserfeed")));
		entry.setBttype_otheruserreply_show(cursor.getInt(cursor.getColumnIndex("bttype_otheruserreply_show")));
		entry.setBttype_otheruserreply(cursor.getInt(cursor.getColumnIndex("bttype_otheruserreply")));
		entry.setBttype_isshow(cursor.getInt(cursor.getColumnIndex("bttype_isshow")));
		entry.setBttype_location_select(cursor.getInt(cursor.getColumnIndex("bttype_location_select")));
		entry.setBttype_name(cursor.getString(cursor.getColumnIndex("bttype_name")));
		entry.setBttype_desc(cursor.getString(cursor.getColumnIndex("bttype_desc")));
		entry.setBttype_tips(cursor.getString(cursor.getColumnIndex("bttype_tips")));
		return entry;
	}
}
