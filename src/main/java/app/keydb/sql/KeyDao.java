/*
 * Builds the SQL for two tables, one holding a key record and one holding a single time
 * difference, and reads and writes them through a caller-supplied SQLiteDatabase. Each save drops
 * its table, recreates it and inserts one row, so a table written only through these methods holds
 * at most one row, and each load reads the first row. Loads swallow every exception and return
 * null or 0, so a table that does not exist yet reads as empty. Saves let exceptions reach the
 * caller.
 */
package app.keydb.sql;

import static app.keydb.DbConfig.*;
import static app.url.TextUtils.appendPair;
import static app.url.TextUtils.newBuilder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.keydb.KeyRecord;

public class KeyDao{

	public static final String	keyTable			=		KEY_TABLE_NAME.value;
	public static final String	timeTable			=		KEY_TABLE_NAME2.value;
	
	/**
	 * id is INTEGER PRIMARY KEY, so SQLite assigns it itself when saveKey inserts a row without
	 * it.
	 */
	public static final String	createKeyTableSql	=appendPair(newBuilder(
						"CREATE TABLE ").append(keyTable).append(" (")
				.append(KEY_ID.value).append(" INTEGER PRIMARY KEY,")
				.append(KEY_SEED.value).append(" TEXT,")
				.append(KEY_TIME.value).append(" BIGINT,")
				.append(KEY_SERIAL_ID.value).append(" TEXT,")
				.append(KEY_EXPIRED.value).append(" BIGINT,")
			, KEY_IMEI.value," TEXT)");
	
	public static final String	createTimeTableSql	=appendPair(newBuilder(
			"CREATE TABLE ").append(timeTable).append(" (")
				.append(KEY_ID.value).append(" INTEGER PRIMARY KEY,")
			, KEY_TIMEDIF.value," BIGINT)");

	public static final String dropKeyTableSql=newBuilder("DROP TABLE IF EXISTS ").append(KEY_TABLE_NAME.value).toString();
	public static final String dropTimeTableSql=newBuilder("DROP TABLE IF EXISTS ").append(KEY_TABLE_NAME2.value).toString();

	public static KeyRecord loadKey(SQLiteDatabase db) {
		String[] cols = new String[] { KEY_SEED.value,
				 KEY_SERIAL_ID.value, KEY_IMEI.value,KEY_TIME.value,KEY_EXPIRED.value };
        Cursor cursor = null;
		try{
			// No selection or ordering is given, so every row comes back and only the first is
			// read. A missing table makes query throw, and the catch turns that into null.
			cursor = db.query(KEY_TABLE_NAME.value, cols, null, null, null, null, null);
			// Returning here still runs the finally block, so the cursor is closed on this path
			// too.
			if(cursor.getCount()==0)return null;
			KeyRecord key=new KeyRecord();
			
		    cursor.moveToFirst();
		    
	    	// Indexes are looked up by name rather than assumed from the order of cols.
	    	int seedColumn = cursor.getColumnIndex(KEY_SEED.value);
	    	int sidColumn = cursor.getColumnIndex(KEY_SERIAL_ID.value);
	    	int imeiColumn = cursor.getColumnIndex(KEY_IMEI.value);
	    	int timeColumn = cursor.getColumnIndex(KEY_TIME.value);
	    	int expiredColumn = cursor.getColumnIndex(KEY_EXPIRED.value);
		    
		    key.seed=cursor.getString(seedColumn);
		    key.serialNumber=cursor.getString(sidColumn);
		    key.imei=cursor.getString(imeiColumn);
		    key.time=cursor.getLong(timeColumn);
		    key.expired=cursor.getLong(expiredColumn);
	    	return key;
		}catch (Exception e) {
			// ignore
		}finally{
			if(cursor!=null)cursor.close();
		}
		return null;
	}

	public static long loadTimeDiff(SQLiteDatabase db) {
		String[] cols = new String[] { KEY_TIMEDIF.value };
        Cursor cursor = null;
		try{
			cursor = db.query(KEY_TABLE_NAME2.value, cols, null, null, null, null, null);
			// An empty or missing table yields 0, the same as a stored difference of zero, so
			// callers cannot tell the two apart.
			if(cursor.getCount()==0)return 0;
			
		    cursor.moveToFirst();
		    
	    	int difColumn = cursor.getColumnIndex(KEY_TIMEDIF.value);
	    	return cursor.getLong(difColumn);
		}catch (Exception e) {
			// ignore
		}finally{
			if(cursor!=null)cursor.close();
		}
		return 0;
	}

	public static void saveTimeDiff(SQLiteDatabase db, long dif) {
		// The long is written as a quoted literal: a dif of -1500 gives values('-1500'), and the
		// BIGINT column's integer affinity stores it as the number -1500.
		String sql=newBuilder("insert into ").append(timeTable)
				.append(" ( ").append(KEY_TIMEDIF.value).append(" ) ")
				.append("values('").append(dif).append("');").toString();
		// Dropping and recreating first discards any earlier value, so loadTimeDiff then reads the
		// newest one. The three statements run separately, so a failure after the drop leaves no
		// table, which loadTimeDiff reads as 0.
		db.execSQL(dropTimeTableSql);
		db.execSQL(createTimeTableSql);
		db.execSQL(sql);
	}
	
	public static void saveKey(SQLiteDatabase db, KeyRecord key) {
			String sql = newBuilder("insert into ").append(keyTable)
					.append(" (").append(KEY_SEED.value).append(",")
							.append(KEY_TIME.value).append(",")
							.append(KEY_SERIAL_ID.value).append(",")
							.append(KEY_EXPIRED.value).append(",").append(KEY_IMEI.value)
					.append(") values(?,?,?,?,?);").toString();
			// values are bound, not spliced into the statement
			Object[] args = new Object[] { key.seed.toString(), key.time,
					key.serialNumber.toString(), key.expired, key.imei.toString() };
			// Drop and recreate leave only the new row, which is the first row loadKey reads.
			db.execSQL(dropKeyTableSql);
			db.execSQL(createKeyTableSql);
			db.execSQL(sql, args);
	}
}
