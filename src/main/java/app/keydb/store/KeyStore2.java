/*
 * Saves keys and time differences or resets them, each method reporting success as a boolean.
 */
package app.keydb.store;

import android.app.Activity;
import app.keydb.KeyRecord;

public interface KeyStore2{

	public boolean saveKey(Activity activity, KeyRecord key);
	
	public boolean reset(Activity activity);
	
	public boolean saveTimeDiff(Activity activity, long timeDiff);
}
