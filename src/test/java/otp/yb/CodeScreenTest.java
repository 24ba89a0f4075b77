/*
 * Runs the whole app under Robolectric through AppHost against a TokenServer from stubs. It covers
 * activation, a refused activation, the code turning with the server's minute, the spoken digits,
 * and reinitialising. All tests share one server, so resetClock sets its clock offset back to 0
 * after each test.
 */
package otp.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.keydb.KeyRecord;
import app.keydb.sql.KeyLoader;
import app.token.crypto.OtpGenerator;
import stubs.TokenServer;
import yibao.baoling.rs.R;

@RunWith(RobolectricTestRunner.class)
public class CodeScreenTest {

	@After
	public void resetClock() throws Exception {
		AppHost.server().clockOffsetSeconds = 0;
	}

	static String codeAt(TokenServer server, long time) throws Exception {
		// Follows the same steps as the code screen's handler, so for a given server time it gives
		// the code the screen should show.
		SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
		minute.setTimeZone(OtpGenerator.gmt8Zone);
		return OtpGenerator.generateOtp(server.seed, minute.format(new Date(time)));
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper lets the work posted by the click run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void activationStoresTheIssuedTokenAndTheClockDifference() throws Exception {
		TokenServer server = AppHost.server();
		server.clockOffsetSeconds = 3600;
		ShowotpActivity screen = (ShowotpActivity) AppHost.next(AppHost.launch("358240051111110", false));
		// Once activation has stored the token, an unbound phone is sent on to LoginActivity.
		assertTrue(AppHost.next(screen) instanceof LoginActivity);
		KeyRecord key = KeyLoader.loadKey(screen);
		assertEquals(server.sn + server.seed + "358240051111110", key.serialNumber + key.seed + key.imei);
		// The difference is local minus server time, so a server one hour ahead gives about
		// -3600000 ms; the 3000 ms of slack allows for the request.
		assertEquals(-3600000, KeyLoader.loadTimeDiff(screen), 3000);
	}

	@Test
	public void refusedActivationShowsTheMessageAndFinishes() throws Exception {
		// The server refuses an empty device id, and the dialog shows the msg it sends back.
		final ShowotpActivity screen = (ShowotpActivity) AppHost.next(AppHost.launch("", false));
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("非法请求", shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theCodeFollowsTheServersMinute() throws Exception {
		final TokenServer server = AppHost.server();
		// the stand-in's clock stands 8 seconds before a minute turns
		server.clockOffsetSeconds = 52 - System.currentTimeMillis() / 1000 % 60;
		// With the offset set above, local second 40 gives an offset of 12 and local second 55
		// gives -3; either way the server's second is 52.
		final ShowotpActivity screen = AppHost.showCode();
		final TextView shown = (TextView) screen.findViewById(R.id.otpText);
		long before = server.serverTime();
		assertEquals(codeAt(server, before), shown.getText().toString());
		final String next = codeAt(server, before + 60000);
		AppHost.idleUntil(() -> next.equals(shown.getText().toString()));
		// The new code must appear within the first 2 s of the server's new minute.
		assertTrue(server.serverTime() % 60000 < 2000);
	}

	@Test
	public void theSpeakerPlaysTheDigitsOfTheCode() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		final ShowotpActivity screen = AppHost.showCode();
		List<Integer> expected = new ArrayList<Integer>();
		for (char digit : screen.otpCode.toCharArray()) {
			int res = screen.soundPlayer.getDigitSoundRes(digit);
			expected.add(res);
			// Each digit's resource gets 300 ms of media, so playback can finish as looper time
			// advances.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://yibao.baoling.rs/" + res),
					new ShadowMediaPlayer.MediaInfo(300, 0));
		}
		screen.speakerLayout.performClick();
		// Runs up to 500 rounds of 100 ms each, until six players exist, one per digit, and the
		// speaker takes clicks again.
		for (int i = 0; i < 500 && !(players.size() == 6 && screen.speakerLayout.isClickable()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		List<Integer> played = new ArrayList<Integer>();
		for (ShadowMediaPlayer player : players)
			played.add(player.getSourceResId());
		assertEquals(expected, played);
		assertTrue(screen.speakerLayout.isClickable());
	}

	@Test
	public void resetDropsTheTokenAndActivatesANewOne() throws Exception {
		TokenServer server = AppHost.server();
		ShowotpActivity screen = AppHost.showCode();
		String oldSn = KeyLoader.loadKey(screen).serialNumber;
		shadowOf(screen).clickMenuItem(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(oldSn, shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming the first dialog opens a second one, and this confirms that too.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		// With the key dropped, the next screen activates again, and the server issues a different
		// serial number.
		ShowotpActivity again = (ShowotpActivity) AppHost.next(screen);
		AppHost.idleUntil(() -> again.otpCode != null);
		assertNotEquals(oldSn, server.sn);
		assertEquals(server.sn, KeyLoader.loadKey(again).serialNumber);
	}
}
