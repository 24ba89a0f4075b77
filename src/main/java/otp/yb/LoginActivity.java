/*
 * Reads the stored token's serial number, then runs each network step on a thread of its own.
 * RequestCodeTask gets the phone number, and BindPhoneTask gets the number and the received code.
 * uiHandler drives the request button's countdown on the main thread from the countdown field.
 * showMessage lets any thread post a toast.
 */
package otp.yb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.keydb.sql.KeyLoader;
import app.otp.ui.BindPhoneTask;
import app.otp.ui.RequestCodeTask;
import yibao.baoling.rs.R;

/**
 * Binds the phone to the token with a code that the token server sends by SMS.
 */
public class LoginActivity extends Activity {

	public String accountName;
	public int countdown;
	public Handler uiHandler;
	public Button requestButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		accountName = KeyLoader.loadKey(this).serialNumber;
		final EditText phoneText = findViewById(R.id.phoneText);
		final EditText codeText = findViewById(R.id.codeText);
		requestButton = findViewById(R.id.requestButton);
		requestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at the moment of the click, so the task gets the text as it
				// stands then.
				new Thread(new RequestCodeTask(LoginActivity.this, phoneText.getText().toString())).start();
			}
		});
		findViewById(R.id.bindButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new BindPhoneTask(LoginActivity.this, phoneText.getText().toString(),
						codeText.getText().toString())).start();
			}
		});
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 2 is handled. With countdown 3 the button shows "3秒", "2秒" and "1秒" a
				// second apart, and the fourth message re-enables it.
				if (msg.what != 2)
					return;
				// the request button counts down the seconds before another code may be asked for
				if (countdown > 0) {
					requestButton.setEnabled(false);
					requestButton.setText(countdown + "秒");
					countdown--;
					// Each message schedules the next, so a single message sent after countdown is
					// set runs the whole countdown.
					sendEmptyMessageDelayed(2, 1000);
				} else {
					requestButton.setEnabled(true);
					requestButton.setText("获取验证码");
				}
			}
		};
	}

	/**
	 * It is static and posts through runOnUiThread, so it may be called from a worker thread.
	 */
	public static void showMessage(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
