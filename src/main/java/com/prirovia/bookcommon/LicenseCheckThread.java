/*
 * Runs the activity's startLicenseCheck on a new thread once started.
 */
package com.prirovia.bookcommon;

final class LicenseCheckThread extends Thread
{
	final LicenseCheckActivity activity;

	LicenseCheckThread(LicenseCheckActivity licensecheckactivity)
	{
		super();
		activity = licensecheckactivity;
	}

	public final void run()
	{
		activity.startLicenseCheck();
	}
}
