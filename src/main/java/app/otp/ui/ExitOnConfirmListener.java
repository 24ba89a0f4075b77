/*
 * Positive-button handler for the already-downloaded dialog: it cancels the dialog, then asks BApp
 * to install the existing APK.
 */
package app.otp.ui;

import android.content.DialogInterface;

import otp.yb.BApp;

public class ExitOnConfirmListener implements DialogInterface.OnClickListener {
	public final BApp app;

	public ExitOnConfirmListener(BApp app) {
		this.app = app;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		BApp.installApk(this.app);
	}
}
