/*
 * Downloads the update APK for BApp in the background, then shows a dialog reporting the outcome.
 * If the file is already present under the app directory, the network is skipped; otherwise the
 * URL is streamed to storage through FileStorage. The outcome code is stored in app.downloadState
 * and the progress dialog is dismissed. The success and already-downloaded dialogs both lead to
 * installation through their positive button.
 */
package app.otp.ui;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import otp.yb.BApp;

import app.resource.ServerConfig;
import app.token.util.FileStorage;

public class DownloadThread extends Thread {

	public final String url;
	public final BApp app;

	public DownloadThread(BApp app, String url) {
		this.app = app;
		this.url = url;
	}

	@Override
	public void run() {
		// Prepares a Looper so that dialogs can be built on this non-UI thread. The Looper.loop
		// call at the end then keeps the thread processing those dialogs' messages instead of
		// returning.
		Looper.prepare();
		InputStream is = null;
		// 1: already downloaded, 0: downloaded now, -1: failed
		int result = -1;
		FileStorage fs = new FileStorage();
		try {
			boolean exists = fs.fileExists(app.appDirName + app.apkFileName);
			if (exists) {
				result = 1;
			} else {
				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setConnectTimeout(ServerConfig.CONNECT_TIMEOUT);
				conn.setReadTimeout(3 * 60 * 1000);
				is = conn.getInputStream();
				File f = fs.saveStream(app.appDirName, app.apkFileName, is);
				// A null File from saveStream leaves result at -1, which is then handled like a
				// network error.
				if (f != null) {
					result = 0;
				}
			}
		} catch (MalformedURLException e) {
			result = -1;
		} catch (IOException e) {
			result = -1;
		} catch (Exception e) {
			result = -1;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		app.downloadState = result;

		// 停止动画
		this.app.progressDialog.dismiss();

		// 更新版本
		if (result == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.app);
			builder.setTitle("下载成功").setMessage("下载成功，是否安装？")
					.setCancelable(false)
					.setPositiveButton("是", new ExitOnCancelListener(this.app))
					.create().show();
		} else if (result == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.app);
			builder.setTitle("提示").setMessage("已经下载过最新版本，是否安装？")
					.setCancelable(false)
					.setPositiveButton("是", new ExitOnConfirmListener(this.app))
					.create().show();
		} else if (result == -1) {
			// On failure, the file at the external-storage path built from the same directory and
			// file names is deleted before the error dialog appears.
			String filePath = Environment.getExternalStorageDirectory() + "/"
					+ app.appDirName + app.apkFileName;
			File f = new File(filePath);
			f.delete();
			AlertDialog.Builder builder = new AlertDialog.Builder(this.app);
			builder.setTitle("下载失败").setMessage("系统现在很繁忙呀，请稍候再试")
					.setCancelable(false)
					.setPositiveButton("确定", new DismissListener(this.app))
					.create().show();
		}

		Looper.loop();
	}
}
