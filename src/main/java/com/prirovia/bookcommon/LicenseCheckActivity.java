/*
 * Runs the licence check for the activities that extend it, and builds the refusal dialog as
 * dialog 0. Its Retry, Exit and back-key listeners take over from there. Three static flags record
 * whether the app is licensed, whether a check was ever started and whether one is running. Being
 * static, they are shared by every instance and read from outside this class; LicenceTest, for
 * example, polls checkInProgress.
 */
package com.prirovia.bookcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.android.vending.licensing.LicenseChecker;
import com.prirovia.bookonefishtwofish_app.R;

public class LicenseCheckActivity extends Activity
{
	public static boolean isLicensed = false;
	public static boolean checkStarted = false;
	public static boolean checkInProgress = false;

	// Called on the UI thread by MainActivity and on a worker thread by LicenseCheckThread
	protected void startLicenseCheck()
	{
		checkStarted = true;
		new LicenseChecker().checkAccess(new LicenseResultHandler(this));
	}

	void startLicenseRetry()
	{
		checkStarted = true;
		// Cleared before the thread starts, so anyone polling the flag sees it go true again only
		// once a new check sets it.
		checkInProgress = false;
		new LicenseCheckThread(this).start();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only id 0 is built here; other ids fall through to Activity's default.
		if (id != 0)
			return super.onCreateDialog(id);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Application Not Licensed");
		builder.setMessage(R.string.dont_allow);
		builder.setPositiveButton("Retry", new LicenseRetryListener(this));
		builder.setNegativeButton("Exit", new LicenseDismissListener(this));
		builder.setOnKeyListener(new LicenseBackKeyListener(this));
		// With cancelling off, the back key reaches LicenseBackKeyListener instead of simply
		// closing the dialog.
		builder.setCancelable(false);
		return builder.create();
	}
}
