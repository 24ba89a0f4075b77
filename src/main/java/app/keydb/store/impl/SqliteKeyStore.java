/*
 * KeyStore2 backed by the private DKcode SQLite database. Each method opens the database, does its
 * writes through KeyDao or the drop statements, and closes it in finally. The result is true only
 * when every step before the close succeeded. Any exception, such as a null field in the key, is
 * swallowed and gives false.
 */
package app.keydb.store.impl;

import static app.keydb.DbConfig.DATABASE_NAME;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import app.keydb.KeyRecord;
import app.keydb.sql.KeyDao;
import app.keydb.store.KeyStore2;

public class SqliteKeyStore implements KeyStore2{

	@Override
	public boolean saveKey(Activity activity, KeyRecord key) {
		SQLiteDatabase database=null;
		boolean success=false;
		try {
			database=activity.openOrCreateDatabase(DATABASE_NAME.value, Context.MODE_PRIVATE, null);
			KeyDao.saveKey(database, key);
			success=true;
		} catch (Exception e) {
			// ignore
		}finally{
			if(database!=null)try {database.close();} catch (Exception e) {}
		}
		return success;
	}

	@Override
	public boolean reset(Activity activity) {
		SQLiteDatabase database=null;
		boolean success=false;
		try {
			database=activity.openOrCreateDatabase(DATABASE_NAME.value, Context.MODE_PRIVATE, null);
			// Dropping both tables makes later loads return null and 0. IF EXISTS lets reset
			// succeed even when the tables were never created.
			database.execSQL(KeyDao.dropKeyTableSql);
			database.execSQL(KeyDao.dropTimeTableSql);
			success=true;
		} catch (Exception e) {
			// ignore
		}finally{
			if(database!=null)try {database.close();} catch (Exception e) {}
		}
		return success;
	}

	@Override
	public boolean saveTimeDiff(Activity activity, long timeDiff) {
		SQLiteDatabase database=null;
		boolean success=false;
		try {
			database=activity.openOrCreateDatabase(DATABASE_NAME.value, Context.MODE_PRIVATE, null);
			KeyDao.saveTimeDiff(database, timeDiff);
			success=true;
		} catch (Exception e) {
			// ignore
		}finally{
			if(database!=null)try {database.close();} catch (Exception e) {}
		}
		return success;
	}

}
