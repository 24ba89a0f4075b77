/*
 * KeyStore2 that forwards each call unchanged to delegate, which starts as a SqliteKeyStore.
 * Because the field is public, assigning it redirects all later calls.
 */
package app.keydb.store.impl;

import android.app.Activity;
import app.keydb.KeyRecord;
import app.keydb.store.KeyStore2;

public class DelegatingKeyStore implements KeyStore2{

	public KeyStore2	delegate;


	public DelegatingKeyStore() {
		delegate=new SqliteKeyStore();
	}


	@Override
	public boolean saveKey(Activity activity, KeyRecord key) {
		return delegate.saveKey(activity, key);
	}


	@Override
	public boolean reset(Activity activity) {
		return delegate.reset(activity);
	}


	@Override
	public boolean saveTimeDiff(Activity activity, long timeDiff) {
		return delegate.saveTimeDiff(activity, timeDiff);
	}

}
