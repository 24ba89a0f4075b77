package otp.yb;

import android.app.Activity;
import android.os.Handler;

public class LoginActivity extends Activity {

	public String accountName;
	public int countdown;
	public Handler uiHandler;

	public static void showMessage(Activity activity, String text) {
	}
}
