/*
 * Reads the stored key record and time difference for an activity. Each method opens the private
 * DKcode database, delegates to KeyDao and closes the database in finally. Any failure, including
 * one while opening, yields null or 0.
 */
package app.keydb.sql;

import static app.keydb.DbConfig.DATABASE_NAME;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import app.keydb.KeyRecord;

public class KeyLoader{

	public static KeyRecord loadKey(Activity activity) {
		SQLiteDatabase database=null;
		KeyRecord key=null;
		try{
			database=activity.openOrCreateDatabase(DATABASE_NAME.value, Context.MODE_PRIVATE, null);
			key=KeyDao.loadKey(database);
		}catch(Exception e){
			// ignore
		}finally{
			if(database!=null)try {database.close();} catch (Exception e) {}
		}
		return key;
	}

	/**
	 * The long is boxed on return, so the result is never null.
	 */
	public static Long loadTimeDiff(Activity activity) {
		SQLiteDatabase database=null;
		long dif=0;
		try{
			database=activity.openOrCreateDatabase(DATABASE_NAME.value, Context.MODE_PRIVATE, null);
			dif=KeyDao.loadTimeDiff(database);
		}catch(Exception e){
			// ignore
		}finally{
			if(database!=null)try {database.close();} catch (Exception e) {}
		}
		return dif;
	}
}
