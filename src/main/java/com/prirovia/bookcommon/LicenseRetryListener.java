/*
 * Starts the activity's license retry when a button of the dialog it is attached to is clicked.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class LicenseRetryListener
	implements android.content.DialogInterface.OnClickListener
{
	final LicenseCheckActivity activity;

	LicenseRetryListener(LicenseCheckActivity licensecheckactivity)
	{
		activity = licensecheckactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		activity.startLicenseRetry();
	}
}
