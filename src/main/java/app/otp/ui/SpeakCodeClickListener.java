/*
 * Reads the current OTP aloud when the speaker area is tapped. The click disables further taps and
 * starts two slide animations. When the right-hand slide ends, a worker thread plays one sound per
 * character through DigitSoundPlayer and then posts message 0 to the activity's animationHandler.
 */
package app.otp.ui;

import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import otp.yb.ShowotpActivity;

import yibao.baoling.rs.R;

import app.resource.DigitSoundPlayer;

public class SpeakCodeClickListener implements View.OnClickListener {

	public final ShowotpActivity activity;

	public SpeakCodeClickListener(ShowotpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.speakerLayout.setClickable(false);
		this.activity.speakerLayout
				.startAnimation(this.activity.slideLeftIn);
		this.activity.resultLayout
				.startAnimation(this.activity.slideRightIn);

		this.activity.slideRightIn
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						SpeakCodeClickListener.this.activity.speakerImage
								.setBackgroundResource(R.drawable.ml_yyspeaker1);
						Thread speakThread = new Thread() {
							@Override
							public void run() {
								DigitSoundPlayer player = SpeakCodeClickListener.this.activity.soundPlayer;
								String code = SpeakCodeClickListener.this.activity.otpCode;
								try {
									// Sound ids for the first six characters of otpCode are looked
									// up before any sound plays. A shorter code throws here, which
									// skips playback but still reaches the message below.
									int[] sounds = new int[6];
									for (int n = 0; n < 6; n++) {
										sounds[n] = player.getDigitSoundRes(code.charAt(n));
									}
									// play the digits one after another, stopping as soon as the player is stopped
									for (int n = 0; n < sounds.length; n++) {
										if (!player.enabled) {
											break;
										}
										if (n > 0) {
											// The enabled flag is checked again after the gap
											// sleep, so a player stopped during the pause plays no
											// further digit.
											Thread.sleep(player.gapMs);
											if (!player.enabled) {
												break;
											}
										}
										player.playSound(sounds[n]);
									}
								} catch (Exception e) {
								}
								Message msg = SpeakCodeClickListener.this.activity.animationHandler
										.obtainMessage();
								msg.what = 0;
								SpeakCodeClickListener.this.activity.animationHandler
										.sendMessage(msg);
							}
						};
						speakThread.start();
					}
				});
	}
}
