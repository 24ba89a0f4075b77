/*
 * Dialog click handler with an empty body; the activity argument is not stored.
 */
package app.otp.ui;

import android.content.DialogInterface;

import otp.yb.ShowotpActivity;

/**
 * No-op click listener.
 * 
 */
public class NoOpClickListener implements DialogInterface.OnClickListener {
	public NoOpClickListener(ShowotpActivity activity) {
	}

	public void onClick(DialogInterface dialog, int id) {
	}
}
