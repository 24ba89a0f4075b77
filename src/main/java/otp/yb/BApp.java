/*
 * On launch, a worker thread fetches the served config as JSON and compares its version number
 * with ServerConfig.DEFAULT_VERSION. It then returns to the main thread to show either an update
 * dialog or ShowotpActivity. Choosing download shows the progress dialog and starts DownloadThread
 * with the served URL. installApk opens the saved file with the package installer.
 */
package otp.yb;

import static app.keydb.DbConfig.KEY_KERSION_MARK;
import static app.keydb.DbConfig.KEY_VERSION_NUM;
import static app.keydb.DbConfig.KEY_VERSION_URL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import api.client.http.util.CodeUtils;
import app.otp.ui.DownloadThread;
import app.otp.ui.SearchKeyListener;
import app.resource.ServerConfig;

/**
 * The launcher: asks the token server for the served version and offers a newer one for download
 * before the code screen opens.
 */
public class BApp extends Activity {

	/** The download's folder under external storage; FileStorage joins it to the file name as it is. */
	public String appDirName = "security/";
	public String apkFileName = "security.apk";
	public int downloadState;
	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here but shown only when a download starts; setCancelable(false) keeps the back
		// key from dismissing it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在下载新版本...");
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new SearchKeyListener(this));
		// The version check does network I/O, so it runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				checkVersion();
			}
		}.start();
	}

	public void checkVersion() {
		try {
			// request returns "" on failure and JSONObject rejects it, so an unreachable server
			// ends in showOtp.
			JSONObject json = new JSONObject(CodeUtils.request(new HttpGet(ServerConfig.ANDROID_CONFIG_URL)));
			// The versions are compared as integers: a served "12" against a default of "11"
			// offers the update. A missing or non-numeric value throws and also falls through to
			// showOtp.
			if (Integer.parseInt(json.getString(KEY_VERSION_NUM.value)) > Integer.parseInt(ServerConfig.DEFAULT_VERSION)) {
				final String url = json.getString(KEY_VERSION_URL.value);
				final String mark = json.getString(KEY_KERSION_MARK.value);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						offerUpdate(url, mark);
					}
				});
				// Without this return the code screen would open over the update dialog.
				return;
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

	/**
	 * mark, the served text, becomes the dialog's message, and the dialog can be left only by its
	 * buttons.
	 */
	public void offerUpdate(final String url, String mark) {
		new AlertDialog.Builder(this).setTitle("发现新版本").setMessage(mark).setCancelable(false)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.show();
						new DownloadThread(BApp.this, url).start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showOtp();
					}
				}).show();
	}

	public void showOtp() {
		startActivity(new Intent(this, ShowotpActivity.class));
		// Finishing keeps the launcher off the back stack.
		finish();
	}

	/** Hands the downloaded apk to the package installer. */
	public static void installApk(BApp app) {
		// The path joins the two fields under external storage, giving <external
		// storage>/security/security.apk.
		File apk = new File(Environment.getExternalStorageDirectory(), app.appDirName + app.apkFileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		app.startActivity(intent);
		app.finish();
	}
}
