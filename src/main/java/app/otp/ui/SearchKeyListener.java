/*
 * Dialog key listener that consumes the search key by returning true, so that key has no effect;
 * other keys get default handling.
 */
package app.otp.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import otp.yb.BApp;

public class SearchKeyListener implements DialogInterface.OnKeyListener {
	public SearchKeyListener(BApp app) {
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 屏蔽搜索按键行为
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		return false;
	}
}
