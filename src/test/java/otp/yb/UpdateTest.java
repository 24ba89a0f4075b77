/*
 * Tests the update path. launch() serves version 101 and a chosen file, starts the app and waits
 * for the offer. download() accepts the offer and waits for a dialog with the expected title.
 * assertInstalls() confirms that this dialog's positive button starts an install view of the saved
 * file. The titles mark the outcome: 下载成功 after a download, 提示 when the file already exists, and
 * 下载失败 when the server has no file.
 */
package otp.yb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.TokenServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Resets the served version and file so the update offered here does not carry into other
	 * tests that use AppHost.server().
	 */
	@After
	public void noUpdate() throws Exception {
		AppHost.server().version = "100";
		AppHost.server().apk = null;
	}

	/** Launches the app with a newer version served, takes the offer and returns the dialog that ends the download. */
	static AlertDialog download(BApp app, String title) throws Exception {
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The server builds this message from its version, so it reads 版本 101 after launch() set
		// 101.
		assertEquals("版本 101 已发布", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static BApp launch(File apk) throws Exception {
		TokenServer server = AppHost.server();
		server.version = "101";
		server.apk = apk;
		BApp app = (BApp) AppHost.launch("358240051111110", true);
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return app;
	}

	static void assertInstalls(BApp app, AlertDialog dialog, File file) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Peeking while waiting leaves the intent queued for getNextStartedActivity below.
		AppHost.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
	}

	@Test
	public void theNewVersionIsDownloadedAndInstalled() throws Exception {
		File apk = File.createTempFile("served", ".apk");
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4, 0, 1, 2 });
		BApp app = launch(apk);
		AlertDialog done = download(app, "下载成功");
		File saved = new File(Environment.getExternalStorageDirectory(), app.appDirName + app.apkFileName);
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
		assertInstalls(app, done, saved);
	}

	@Test
	public void aFileAlreadyThereIsInstalled() throws Exception {
		// With no file served, the server answers 404 for the apk, so only the file written below
		// can be installed.
		BApp app = launch(null);
		File saved = new File(Environment.getExternalStorageDirectory(), app.appDirName + app.apkFileName);
		// The download directory may not exist yet in a fresh run, so it is created before
		// writing.
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), new byte[] { 'P', 'K' });
		assertInstalls(app, download(app, "提示"), saved);
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		AlertDialog failed = download(launch(null), "下载失败");
		assertEquals("系统现在很繁忙呀，请稍候再试", shadowOf(failed).getMessage().toString());
	}
}
