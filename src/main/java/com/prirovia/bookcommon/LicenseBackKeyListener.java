/*
 * Closes the license check activity on any key the dialog receives, not only Back, and returns
 * true so the dialog consumes the key.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LicenseBackKeyListener
	implements android.content.DialogInterface.OnKeyListener
{
	final LicenseCheckActivity activity;

	LicenseBackKeyListener(LicenseCheckActivity licensecheckactivity)
	{
		activity = licensecheckactivity;
	}

	public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
	{
		activity.finish();
		return true;
	}
}
