/*
 * Receives the three license check callbacks for a LicenseCheckActivity and records the outcome in
 * its static flags. a() marks the app licensed; b() and c() apply the grace rule and, once it no
 * longer covers them, mark it unlicensed and show dialog 0. Each callback does nothing while the
 * activity is finishing.
 */
package com.prirovia.bookcommon;

import com.android.vending.licensing.l;
import com.prirovia.bookonefishtwofish_app.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * Receives license check results; a denial or error is tolerated for two
 * days after the time stored in the "grace" file.
 */
public final class LicenseResultHandler
	implements l
{
	final LicenseCheckActivity activity;
	
	protected LicenseResultHandler(LicenseCheckActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	public final void a()
	{
		if (!activity.isFinishing())
		{
			@SuppressWarnings("unused")
			String msg1 = activity.getString(R.string.allow);
			@SuppressWarnings("unused")
			String msg2 = activity.getString(R.string.allow);
			LicenseCheckActivity.isLicensed = true;
			LicenseCheckActivity.checkStarted = false;
			// Each outcome sets the same pair, checkStarted false and checkInProgress true, so the
			// activity sees the check as finished either way.
			LicenseCheckActivity.checkInProgress = true;
		}
	}
	
	public final void b()
	{
		boolean flag;
		
		if (activity.isFinishing())
			return;

		// flag stays true only when the grace file can be neither opened nor created; the time
		// test is then skipped and the check fails at once.
		flag = true;
		
		try
		{
			FileInputStream fileinputstream1 = AppSettings.appContext.openFileInput("grace");
			fileinputstream1.close();
			flag = false;
		}
		catch (IOException ioexception) {}
		
		// The file is written only when missing, so the window counts from the first failure and
		// is never renewed; mode 0 is MODE_PRIVATE.
		if (flag) try
		{
			FileOutputStream fileoutputstream1 = AppSettings.appContext.openFileOutput("grace", 0);
			
			if (fileoutputstream1 != null)
			{
				fileoutputstream1.write(String.valueOf(System.currentTimeMillis()).getBytes());
				fileoutputstream1.close();
			} 
			flag = false;
		}
		catch (IOException ioexception1) {}
		
		if (!flag)
		{
			try
			{
				FileInputStream fileinputstream = AppSettings.appContext.openFileInput("grace");
				int i = fileinputstream.available();
				byte abyte0[] = new byte[i];
				fileinputstream.read(abyte0, 0, i);
				fileinputstream.close();
				// Example: with a stored time of 1,000,000 ms, a failure at 100,000,000 ms is
				// 99,000,000 ms later, under 172,800,000, so the method returns and the flags stay
				// as they were.
				if (System.currentTimeMillis() - Long.valueOf((new String(abyte0)).toString()).longValue() < 172800000L) // 2 days
					return;
			}
			catch (IOException ioexception2) {}
		}
		
		@SuppressWarnings("unused") 
		String msg_dont_allow = activity.getString(R.string.dont_allow);
		
		LicenseCheckActivity.isLicensed = false;
		LicenseCheckActivity.checkStarted = false;
		LicenseCheckActivity.checkInProgress = true;
		activity.showDialog(0);
	}

	/**
	 * Same grace handling and outcome as b(), without fetching the denial string.
	 */
	public final void c()
	{
		boolean flag;
		
		if (activity.isFinishing())
			return;
		
		flag = true;
		
		try
		{
			FileInputStream fileinputstream1 = AppSettings.appContext.openFileInput("grace");
			fileinputstream1.close();
			flag = false;
		}
		catch (IOException ioexception) {}
		
		if (flag) try
		{
			FileOutputStream fileoutputstream1 = AppSettings.appContext.openFileOutput("grace", 0);
			
			if (fileoutputstream1 != null)
			{
				fileoutputstream1.write(String.valueOf(System.currentTimeMillis()).getBytes());
				fileoutputstream1.close();
			} 
			flag = false;
		}
		catch (IOException ioexception1) {}
		
		if (!flag)
		{
			try
			{
				FileInputStream fileinputstream = AppSettings.appContext.openFileInput("grace");
				int i = fileinputstream.available();
				byte abyte0[] = new byte[i];
				fileinputstream.read(abyte0, 0, i);
				fileinputstream.close();
				if (System.currentTimeMillis() - Long.valueOf((new String(abyte0)).toString()).longValue() < 172800000L) // 2 days
					return;
			}
			catch (IOException ioexception2) {}
		}

		LicenseCheckActivity.isLicensed = false;
		LicenseCheckActivity.checkStarted = false;
		LicenseCheckActivity.checkInProgress = true;
		activity.showDialog(0);
	}
}
