package otp.yb;

import android.app.Activity;
import android.app.ProgressDialog;

public class BApp extends Activity {

	public String appDirName;
	public String apkFileName;
	public int downloadState;
	public ProgressDialog progressDialog;

	public static void installApk(BApp app) {
	}
}
