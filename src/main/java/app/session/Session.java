/*
 * Holds the state of one session: the given otp and seed, a time starting at 0, and a new
 * TokenCache, OtpGenerator and DelegatingKeyStore.
 */
package app.session;

import app.keydb.store.KeyStore2;
import app.keydb.store.impl.DelegatingKeyStore;
import app.otp.OtpGenerator;
import app.token.util.TokenCache;

public class Session {
	
	public TokenCache cache;
	public OtpGenerator generator;
	public String seed;
	public String otp;
	public long time;
	public KeyStore2 store;
	
	public Session(String otp,String seed){
		cache = new TokenCache();
		generator = new OtpGenerator();
		time=0;
		this.otp=otp;
		this.seed=seed;
		store = new DelegatingKeyStore();
	}
}
