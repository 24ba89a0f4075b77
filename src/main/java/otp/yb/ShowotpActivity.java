package otp.yb;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.keydb.store.KeyStore2;
import app.resource.DigitSoundPlayer;

public class ShowotpActivity extends Activity {

	public boolean running;
	public int progressValue;
	public int secondCounter;
	public int leftMargin;
	public int initialMargin;
	public int barWidth;
	public Handler otpHandler;
	public Handler countdownHandler;
	public Handler animationHandler;
	public KeyStore2 authenticator;
	public View speakerLayout;
	public View resultLayout;
	public ImageView speakerImage;
	public Animation slideLeftIn;
	public Animation slideRightIn;
	public DigitSoundPlayer clock;
	public String otpCode;
}
