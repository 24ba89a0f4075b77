/*
 * Dialog click listener whose onClick ignores the click.
 */
package app.keydb.sql;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
