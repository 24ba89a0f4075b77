package otp.yb;

import static app.keydb.DbConfig.KEY_VERSION_NUM;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import api.client.http.util.CodeUtils;
import app.resource.ServerConfig;

/**
 * The launcher: asks the token server for the served version before the code screen opens.
 */
public class BApp extends Activity {

	public String appDirName;
	public String apkFileName;
	public int downloadState;
	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread() {
			@Override
			public void run() {
				checkVersion();
			}
		}.start();
	}

	public void checkVersion() {
		try {
			JSONObject json = new JSONObject(CodeUtils.request(new HttpGet(ServerConfig.ANDROID_CONFIG_URL)));
			if (Integer.parseInt(json.getString(KEY_VERSION_NUM.value)) > Integer.parseInt(ServerConfig.DEFAULT_VERSION)) {
				// the update offer
			}
		} catch (Exception e) {
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showOtp();
			}
		});
	}

	public void showOtp() {
		startActivity(new Intent(this, ShowotpActivity.class));
		finish();
	}

	public static void installApk(BApp app) {
	}
}
