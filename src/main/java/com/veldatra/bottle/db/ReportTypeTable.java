/*
 * Caches report types, each an id and a name, in a local SQLite table. The constructor creates the
 * table when it is missing. getBottleNetTypes reads every row back, while saveReportType and
 * clearTalbe write through the same manager connection.
 */
package com.veldatra.bottle.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.veldatra.bottle.domain.ReportTypes;

import java.util.ArrayList;

public class ReportTypeTable {

	/* 举报类型 */
	private final String REPORT_TYPE = "report_type";

	private DBManagerImpl db = null;

	public ReportTypeTable() {
		if (null == db) {
			db = DBManager.get();
		}

		// The table is created only when the existence check fails. The create statement also says
		// "if not exists", so running it a second time does no harm.
		if (!db.isTableExits(db.getConnection(), REPORT_TYPE)) {
			createReportType();
		}

	}

	/**
	 * 建立抛瓶举网type
	 */
	private void createReportType() {
		String sql = "create table if not exists "
				+ REPORT_TYPE
				+ " (id integer primary key autoincrement, reporttypeid integer, reporttype_name varchar)";
		db.creatTable(db.getConnection(), sql, REPORT_TYPE);
	}

	/**
	 * 获取所有举报类型
	 * 
	 * @return
	 */
	public ArrayList<ReportTypes> getBottleNetTypes() {
		Cursor cursor = null;
		// This stays null unless find returns a cursor. Callers must handle a null result as well
		// as an empty list.
		ArrayList<ReportTypes> types = null;
		try {
			String sql = "select * from " + REPORT_TYPE;
			cursor = db.find(db.getConnection(), sql, null);
			if (cursor != null) {
				types = new ArrayList<ReportTypes>();
				while (cursor.moveToNext()) {
					ReportTypes bottleNetType = new ReportTypes();
					bottleNetType.setReporttypeid(cursor.getInt(cursor
							.getColumnIndex("reporttypeid")));
					bottleNetType.setReporttype_name(cursor.getString(cursor
							.getColumnIndex("reporttype_name")));
					types.add(bottleNetType);
				}
			}
		} catch (Exception e) {
			// The exception is printed and not rethrown, so a read that fails partway returns the
			// rows read so far.
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return types;
	}

	/**
	 * Each call adds a new row, so repeated saves duplicate a report type.
	 */
	public void saveReportType(ReportTypes bottleNetType) {
		ContentValues cv = new ContentValues();
		cv.put("reporttypeid", bottleNetType.getReporttypeid());
		cv.put("reporttype_name", bottleNetType.getReporttype_name());
		db.save(db.getConnection(), REPORT_TYPE, cv);
	}

	public void clearTalbe() {
		// Null selection and null arguments delete every report type.
		db.delete(db.getConnection(), REPORT_TYPE, null, null);
	}
}
