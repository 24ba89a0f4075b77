/*
 * print walks a window's view tree depth-first and echoes each shown TextView. run drives the flow
 * step by step and samples the code screen three times.
 */
package otp.yb;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TokenServer;
import yibao.baoling.rs.R;

/**
 * The start: runs the app from its launcher against the token server's stand-in, binds the phone with
 * the code that the stand-in sends, and prints what each screen shows. Run with mvn -B test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		// Buttons and edit fields are TextViews too, so their labels print. An empty field prints
		// its hint in brackets, and hidden views are skipped.
		if (view instanceof TextView && view.isShown() && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
			TextView text = (TextView) view;
			System.out.println("   " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	@Test
	public void run() throws Exception {
		TokenServer server = AppHost.server();
		Activity screen = AppHost.launch("358240051111110", false);
		print(screen);
		print(screen = AppHost.next(screen));
		LoginActivity login = (LoginActivity) AppHost.next(screen);
		print(login);
		((TextView) login.findViewById(R.id.phoneText)).setText("13800138000");
		login.findViewById(R.id.requestButton).performClick();
		// accountName holds the sn the server issued, as LoginTest checks, and the server keys
		// codes by phone/sn.
		String key = "13800138000/" + login.accountName;
		AppHost.idleUntil(() -> server.codes.containsKey(key));
		((TextView) login.findViewById(R.id.codeText)).setText(server.codes.get(key));
		print(login);
		login.findViewById(R.id.bindButton).performClick();
		ShowotpActivity code = (ShowotpActivity) AppHost.next(login);
		for (int i = 0; i < 3; i++) {
			// Each pass waits for otpCode to be set before printing, then pauses for a second of
			// real time.
			AppHost.idleUntil(() -> code.otpCode != null);
			print(code);
			Thread.sleep(1000);
		}
	}
}
