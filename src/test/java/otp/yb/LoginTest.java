/*
 * Tests the login screen against the server from AppHost.server(). login() reaches LoginActivity,
 * requestCode() asks for a code for PHONE and reads the one the server stored, and bind() submits
 * a code. The checks cover the button countdown, a correct code binding the phone, and a wrong
 * code being refused.
 */
package otp.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.TokenServer;
import yibao.baoling.rs.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static final String PHONE = "13800138000";

	/**
	 * Two AppHost.next steps from the launched screen reach the login screen.
	 */
	static LoginActivity login() throws Exception {
		return (LoginActivity) AppHost.next(AppHost.next(AppHost.launch("358240051111110", false)));
	}

	/** Asks for a code for PHONE and returns the code that the stand-in sent. */
	static String requestCode(LoginActivity login) throws Exception {
		TokenServer server = AppHost.server();
		String key = PHONE + "/" + server.sn;
		// Clearing the key first keeps an earlier code from ending the wait below at once.
		server.codes.remove(key);
		((TextView) login.findViewById(R.id.phoneText)).setText(PHONE);
		login.findViewById(R.id.requestButton).performClick();
		// Waiting for the disabled button as well ensures the app has handled the reply and begun
		// counting down.
		AppHost.idleUntil(() -> server.codes.containsKey(key) && !login.requestButton.isEnabled());
		return server.codes.get(key);
	}

	static void bind(LoginActivity login, String code) {
		((TextView) login.findViewById(R.id.codeText)).setText(code);
		login.findViewById(R.id.bindButton).performClick();
	}

	@Test
	public void requestingACodeSendsItAndCountsDown() throws Exception {
		LoginActivity login = login();
		assertEquals(AppHost.server().sn, login.accountName);
		requestCode(login);
		Button button = login.requestButton;
		assertEquals("60秒", button.getText().toString());
		// The server answers with countdown 60, so one second later the label reads 59, and 61
		// seconds in all is past the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(button.isEnabled());
		assertEquals("获取验证码", button.getText().toString());
	}

	@Test
	public void theSentCodeBindsThePhone() throws Exception {
		LoginActivity login = login();
		bind(login, requestCode(login));
		assertTrue(AppHost.next(login) instanceof ShowotpActivity);
		assertTrue(login.isFinishing());
		SharedPreferences bind = login.getSharedPreferences("PHONE_BIND", Context.MODE_PRIVATE);
		assertTrue(bind.getBoolean("IS_BIND", false));
		assertEquals(PHONE, bind.getString("BIND_PHONE", null));
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() throws Exception {
		LoginActivity login = login();
		String code = requestCode(login);
		// Server codes are six digits and may be 000000, so the fallback always gives a code that
		// differs from the one sent.
		bind(login, code.equals("000000") ? "111111" : "000000");
		AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.getSharedPreferences("PHONE_BIND", Context.MODE_PRIVATE).getBoolean("IS_BIND", false));
	}
}
