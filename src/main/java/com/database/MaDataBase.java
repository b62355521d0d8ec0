/*
 * Wraps the app's SQLite file at schema version 1. onCreate makes only IpcInfo; AlarmLog is made
 * on demand by createTableAlarmLog, and isTableExist can check for it first. Each query method
 * opens the database, runs one statement, and closes it again.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the cameras bound to alarm zones, and the alarm log.
 */
public class MaDataBase extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "bradaro.db";
	public static final String TABLE_IPC = "IpcInfo";
	public static final String TABLE_ALARM_LOG = "AlarmLog";

	public MaDataBase(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Did is the key, so a camera has one zone, but several cameras may share a zone.
		db.execSQL("CREATE TABLE " + TABLE_IPC + " (Did TEXT PRIMARY KEY, Zone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int s32OldVersion, int s32NewVersion) {
	}

	/**
	 * @Description The DID of the camera bound to the zone, or null.
	 */
	public String fetchIpcDidWithZone(String strZone) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_IPC, new String[] { "Did" }, "Zone = ?", new String[] { strZone },
				null, null, null);
		// With several cameras in the zone, the first row returned wins; the query sets no order.
		String strDid = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return strDid;
	}

	public boolean isTableExist(String strTable) {
		SQLiteDatabase db = getReadableDatabase();
		// sqlite_master lists the file's tables, so any row means the name exists.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { strTable });
		boolean bIsExist = cursor.moveToFirst();
		cursor.close();
		db.close();
		return bIsExist;
	}

	public void createTableAlarmLog() {
		SQLiteDatabase db = getWritableDatabase();
		// IF NOT EXISTS makes repeat calls harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALARM_LOG
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Cid TEXT, Time TEXT, Zone TEXT, ZoneName TEXT)");
		db.close();
	}

	public long insertAlarmLogsData(String strCid, String strTime, String strZone, String strZoneName) {
		ContentValues values = new ContentValues();
		values.put("Cid", strCid);
		values.put("Time", strTime);
		values.put("Zone", strZone);
		values.put("ZoneName", strZoneName);
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// before AlarmLog has been created.
		long s64Row = db.insert(TABLE_ALARM_LOG, null, values);
		db.close();
		return s64Row;
	}
}
