/*
 * Click handler that asks for confirmation before reinitializing the OTP data.
 */
package app.otp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import otp.yb.ShowotpActivity;

public class ResetDataClickListener implements DialogInterface.OnClickListener {
	public final ShowotpActivity activity;

	public ResetDataClickListener(ShowotpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		new AlertDialog.Builder(this.activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("提示")
				.setMessage("点击确定后将会删除旧的数据，确认要重新初始化吗? ")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// On confirmation, the activity's store is reset, then a fresh
						// ShowotpActivity is started and the current one finished, so the screen
						// is rebuilt from the reset data. Cancel has an empty handler and relies
						// on the button click dismissing the dialog.
						ResetDataClickListener.this.activity.store
								.reset(ResetDataClickListener.this.activity);
						Intent intent = new Intent();
						intent.setClass(ResetDataClickListener.this.activity,
								ShowotpActivity.class);
						ResetDataClickListener.this.activity
								.startActivity(intent);
						ResetDataClickListener.this.activity.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
}
