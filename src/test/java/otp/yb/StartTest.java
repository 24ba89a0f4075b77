/*
 * Checks that with the served version left at 100, the launcher opens ShowotpActivity directly and
 * finishes itself.
 */
package otp.yb;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherWithNoNewerVersionOpensTheCodeScreen() throws Exception {
		AppHost.server().version = "100";
		BApp app = (BApp) AppHost.launch("358240051111110", false);
		assertTrue(AppHost.next(app) instanceof ShowotpActivity);
		assertTrue(app.isFinishing());
	}
}
