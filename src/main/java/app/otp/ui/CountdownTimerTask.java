/*
 * Timer tick that drives the OTP screen's 60-second countdown by writing progress fields on
 * ShowotpActivity and messaging its handlers.
 */
package app.otp.ui;

import android.os.Message;

import java.util.Date;
import java.util.TimerTask;

import app.keydb.sql.KeyLoader;

import otp.yb.ShowotpActivity;

public class CountdownTimerTask extends TimerTask {

	public final ShowotpActivity activity;

	public CountdownTimerTask(ShowotpActivity activity) {
		this.activity = activity;
	}

	public void run() {

		// Refresh Progress Bar
		if (this.activity.readClock || this.activity.progressValue > 60) {
			Message updateMessage = this.activity.otpHandler.obtainMessage();
			this.activity.otpHandler.sendMessage(updateMessage);
			if (this.activity.readClock) {
				long sysTime = System.currentTimeMillis();
				long timeDiff = KeyLoader.loadTimeDiff(this.activity);
				long authTime = sysTime - timeDiff;
				Date date = new Date(authTime);
				int nowSec = date.getSeconds();
				if (nowSec == 0) {
					this.activity.progressValue = 0;
					this.activity.secondCounter = 60;
				} else {
					this.activity.progressValue = nowSec + 1;
					this.activity.secondCounter = 60 - nowSec;
				}
				this.activity.readClock = false;
			} else {
				this.activity.progressValue = 0;
				this.activity.secondCounter = 60;
			}
			this.activity.leftMargin = this.activity.initialMargin
					+ (this.activity.barWidth / 60)
					* this.activity.progressValue;
		}

		try {
			this.activity.countdownHandler
					.sendMessage(this.activity.countdownHandler
							.obtainMessage());
		} catch (Throwable t) {
		}
	}
}
