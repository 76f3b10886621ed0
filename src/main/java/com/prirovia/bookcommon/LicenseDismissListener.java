/*
 * Closes the license check activity when a button of the dialog it is attached to is clicked.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class LicenseDismissListener
	implements android.content.DialogInterface.OnClickListener
{
	final LicenseCheckActivity activity;

	LicenseDismissListener(LicenseCheckActivity licensecheckactivity)
	{
		activity = licensecheckactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		activity.finish();
	}
}
