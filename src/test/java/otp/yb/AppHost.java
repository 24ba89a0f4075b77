package otp.yb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.URI;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.TokenServer;

/**
 * Runs the app as its launcher starts it, under Robolectric, against the token server's stand-in.
 */
public class AppHost {

	/**
	 * Static, so one TokenServer serves the whole run; tests that change it set it back.
	 */
	static TokenServer server;

	/** The stand-in, started once on the port of server.base.url, where the app looks for it. */
	public static TokenServer server() throws Exception {
		if (server == null)
			server = new TokenServer(URI.create(System.getProperty("server.base.url")).getPort(), "100", null, 0);
		return server;
	}

	/** Starts the activity that the manifest names for MAIN/LAUNCHER, on a phone with that device id. */
	public static Activity launch(String deviceId, boolean bound) throws Exception {
		server();
		Context context = RuntimeEnvironment.getApplication();
		// Device id and binding flag are set before the launch, since the activities read them
		// while starting.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
		context.getSharedPreferences("PHONE_BIND", Context.MODE_PRIVATE).edit().putBoolean("IS_BIND", bound).commit();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// The launcher is looked up in the manifest rather than named, so the test follows the
		// manifest.
		String name = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		return start(name, main);
	}

	/** Launches the app on a bound phone and waits for the code screen to show a code. */
	public static ShowotpActivity showCode() throws Exception {
		final ShowotpActivity screen = (ShowotpActivity) next(launch("358240051111110", true));
		idleUntil(() -> screen.otpCode != null);
		return screen;
	}

	static Activity start(String name, Intent intent) throws Exception {
		// setup runs create, start and resume up to a visible activity.
		return (Activity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Waits for the activity to start another one, and starts that. */
	public static Activity next(final Activity from) throws Exception {
		// peek leaves the intent in place, and getNextStartedActivity then takes it.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(intent.getComponent().getClassName(), intent);
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Network calls run on real threads, so the looper is idled every 20 ms until they post
		// back.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
		}
		fail("timed out");
	}
}
