/*
 * Checks the key store round trip: DelegatingKeyStore saves a key and a time difference, KeyLoader
 * reads them back, and reset removes them.
 */
package app.keydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.keydb.sql.KeyLoader;
import app.keydb.store.impl.DelegatingKeyStore;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreTest {

	@Test
	public void savedKeyAndTimeDiffAreReadBackUntilReset() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		KeyRecord key = new KeyRecord();
		key.seed = "000102030405060708090a0b0c0d0e0f";
		key.serialNumber = "SN1";
		key.imei = "358240051111110";
		key.time = 1000;
		key.expired = 2000;
		DelegatingKeyStore store = new DelegatingKeyStore();
		assertTrue(store.saveKey(activity, key));
		// A negative difference, as when the server's clock runs ahead, must keep its sign.
		assertTrue(store.saveTimeDiff(activity, -4200));

		KeyRecord loaded = KeyLoader.loadKey(activity);
		assertEquals(key.toString(), loaded.toString());
		assertEquals(-4200L, (long) KeyLoader.loadTimeDiff(activity));

		assertTrue(store.reset(activity));
		assertNull(KeyLoader.loadKey(activity));
		// After reset, the missing key reads as null and the missing difference reads as 0.
		assertEquals(0L, (long) KeyLoader.loadTimeDiff(activity));
	}
}
