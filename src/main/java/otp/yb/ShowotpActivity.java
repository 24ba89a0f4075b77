/*
 * onCreate looks up the views, loads the slide animations and the digit sound player, and builds
 * three main-thread handlers. otpHandler recomputes the code from key.seed and the stored clock
 * difference. countdownHandler moves the pointer and counts the minute's seconds down, and
 * animationHandler restores the speaker. onCreate then runs activate on a worker thread when
 * KeyLoader has no key, or calls start at once. activate returns its result through runOnUiThread,
 * and start either moves to LoginActivity or schedules CountdownTimerTask once a second until
 * onDestroy cancels it.
 */
package otp.yb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;

import api.client.http.util.CodeUtils;
import app.keydb.KeyRecord;
import app.keydb.sql.FinishClickListener;
import app.keydb.sql.KeyLoader;
import app.keydb.store.KeyStore2;
import app.keydb.store.impl.DelegatingKeyStore;
import app.otp.ui.CountdownTimerTask;
import app.otp.ui.NoOpClickListener;
import app.otp.ui.ResetDataClickListener;
import app.otp.ui.SpeakCodeClickListener;
import app.resource.DigitSoundPlayer;
import app.resource.ServerConfig;
import app.token.crypto.OtpGenerator;
import app.token.model.TokenResponse;
import app.token.xml.TokenXmlHandler;
import yibao.baoling.rs.R;

/**
 * Activates a token when none is stored, sends an unbound phone to LoginActivity, and shows the code
 * of the current minute of the server's clock.
 */
public class ShowotpActivity extends Activity {

	public boolean readClock;
	public int progressValue;
	public int secondCounter;
	public int leftMargin;
	public int initialMargin;
	public int barWidth;
	public Handler otpHandler;
	public Handler countdownHandler;
	public Handler animationHandler;
	public KeyStore2 store;
	public View speakerLayout;
	public View resultLayout;
	public ImageView speakerImage;
	public Animation slideLeftIn;
	public Animation slideRightIn;
	public DigitSoundPlayer soundPlayer;
	public String otpCode;

	public KeyRecord key;
	public TextView otpText;
	public TextView secondText;
	public View track;
	public View pointer;
	public Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showotp);
		resultLayout = findViewById(R.id.resultLayout);
		otpText = findViewById(R.id.otpText);
		speakerLayout = findViewById(R.id.speakerLayout);
		speakerImage = findViewById(R.id.speakerImage);
		track = findViewById(R.id.track);
		pointer = findViewById(R.id.pointer);
		// Read once before any move; countdownHandler computes the margin from this starting value
		// each second, so the moves do not add up.
		initialMargin = ((MarginLayoutParams) pointer.getLayoutParams()).leftMargin;
		secondText = findViewById(R.id.secondText);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		soundPlayer = new DigitSoundPlayer(this);
		store = new DelegatingKeyStore();
		speakerLayout.setOnClickListener(new SpeakCodeClickListener(this));

		otpHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// the code of the current minute of the server's clock, read in GMT+8
				SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
				// Seconds are fixed at 00, so a server time of 14:07:09 in GMT+8 formats as "…
				// 14:07:00", and every tick in that minute yields the same code.
				minute.setTimeZone(OtpGenerator.gmt8Zone);
				// The stored difference is local minus server time, so a difference of -3600000
				// moves the local clock one hour forward.
				Date serverTime = new Date(System.currentTimeMillis() - KeyLoader.loadTimeDiff(ShowotpActivity.this));
				try {
					otpCode = OtpGenerator.generateOtp(key.seed, minute.format(serverTime));
					otpText.setText(otpCode);
				} catch (Exception e) {
					// Failure messages from generateOtp, such as the one for an empty seed, are
					// shown in place of the code.
					otpText.setText(e.getMessage());
				}
			}
		};
		countdownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				secondText.setText(secondCounter + "秒");
				// CountdownTimerTask sets the margin only when it reads the clock; the pointer moves every
				// second along the track as it is laid out now
				barWidth = track.getWidth() - pointer.getWidth();
				// Integer division gives whole pixels per second. A track 400 wide with a pointer
				// 40 wide moves 6 px per second, so progressValue 10 puts the pointer 60 px from
				// its start.
				leftMargin = initialMargin + (barWidth / 60) * progressValue;
				MarginLayoutParams params = (MarginLayoutParams) pointer.getLayoutParams();
				params.leftMargin = leftMargin;
				pointer.setLayoutParams(params);
				progressValue++;
				// at the end of the minute the next tick reads the server's clock again
				if (--secondCounter <= 0)
					readClock = true;
			}
		};
		animationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is handled; it ends the speaker's animation and lets the speaker
				// take clicks again.
				if (msg.what == 0) {
					speakerImage.setBackgroundResource(R.drawable.ml_yyspeaker0);
					speakerLayout.setClickable(true);
				}
			}
		};

		key = KeyLoader.loadKey(this);
		// Without a stored key, activation runs on a worker thread because it does network I/O;
		// with a key, the timer starts at once.
		if (key == null) {
			new Thread() {
				@Override
				public void run() {
					activate();
				}
			}.start();
		} else {
			start();
		}
	}

	/** Asks the token server for a new token and stores it with the difference of the two clocks. */
	public void activate() {
		String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		HashMap<String, String> params = new HashMap<String, String>();
		// Only imei is signed, and the same value goes into the query string.
		params.put("imei", imei);
		String body = CodeUtils.request(new HttpGet(ServerConfig.TOKEN_URL + "?imei=" + imei + "&sign="
				+ CodeUtils.sign(params)));
		// request gives "" on failure, and parsing "" throws before response is assigned, so
		// response stays null and the generic message is shown.
		TokenResponse response = null;
		boolean saved = false;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(body)), new TokenXmlHandler());
			response = app.code.CodeUtils.tokenResponse;
			// Any other errorCode saves nothing, and the server's msg is shown.
			if ("0000".equals(response.errorCode)) {
				KeyRecord record = new KeyRecord();
				record.seed = response.seed;
				record.serialNumber = response.sn;
				record.imei = imei;
				// A missing or non-numeric time throws here, so nothing is saved.
				record.time = Long.parseLong(response.initTime);
				record.expired = Long.parseLong(response.expiredTime);
				// && skips saveTimeDiff when saveKey fails. The difference is local minus server
				// time, so a server one hour ahead gives -3600000 ms.
				saved = store.saveKey(this, record)
						&& store.saveTimeDiff(this, System.currentTimeMillis() - Long.parseLong(response.serverTime));
				key = record;
			}
		} catch (Exception e) {
		}
		final String msg = response == null || response.msg == null ? "令牌激活失败" : response.msg;
		final boolean activated = saved;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On failure the dialog closes only through its button, and that button finishes
				// the screen through FinishClickListener.
				if (activated) {
					start();
				} else {
					new AlertDialog.Builder(ShowotpActivity.this).setTitle("提示").setMessage(msg)
							.setCancelable(false).setPositiveButton("确定", new FinishClickListener(ShowotpActivity.this))
							.show();
				}
			}
		});
	}

	/** Sends an unbound phone to LoginActivity, else starts the code's timer. */
	public void start() {
		// The flag defaults to false, so a phone that has never bound goes to LoginActivity.
		if (!getSharedPreferences("PHONE_BIND", MODE_PRIVATE).getBoolean("IS_BIND", false)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		// Set before scheduling so the first tick also starts with a clock read.
		readClock = true;
		timer = new Timer();
		// The task runs at once, then every 1000 ms on the Timer's own thread until onDestroy
		// cancels it.
		timer.schedule(new CountdownTimerTask(this), 0, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Digits are spoken only while the screen is in the foreground.
		soundPlayer.enabled = true;
	}

	@Override
	protected void onPause() {
		soundPlayer.enabled = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// timer stays null when start never scheduled it, either because the phone was unbound or
		// because activation failed.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("重新初始化");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item opens this dialog, which shows the serial number; its positive button
		// hands over to ResetDataClickListener.
		new AlertDialog.Builder(this).setTitle("令牌序列号").setMessage(key.serialNumber)
				.setPositiveButton("重新初始化", new ResetDataClickListener(this))
				.setNegativeButton("返回", new NoOpClickListener(this)).show();
		return true;
	}
}
