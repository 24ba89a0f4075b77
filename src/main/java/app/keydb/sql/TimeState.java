/*
 * Mutable holder of two times that start at 0, and a DelegatingKeyStore.
 */
package app.keydb.sql;

import app.keydb.store.KeyStore2;
import app.keydb.store.impl.DelegatingKeyStore;

public class TimeState{

	public long lastTime;
	public long startTime;
	public KeyStore2 store;
	
	public TimeState(){
		lastTime=0;
		startTime=0;
		store=new DelegatingKeyStore();
	}
}
