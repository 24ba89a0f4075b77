/*
 * Dialog button handler that only cancels the dialog; the BApp argument is not kept.
 */
package app.otp.ui;

import android.content.DialogInterface;

import otp.yb.BApp;

public class DismissListener implements DialogInterface.OnClickListener {

	public DismissListener(BApp app) {
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
