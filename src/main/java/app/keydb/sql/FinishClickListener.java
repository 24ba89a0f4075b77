/*
 * Dialog click listener that finishes the given activity whichever button was pressed, ignoring
 * any exception finish throws.
 */
package app.keydb.sql;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishClickListener implements DialogInterface.OnClickListener{

	public final Activity	activity;


	public FinishClickListener(Activity activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		try{
			activity.finish();
		}catch(Exception e){}
	}
}
