/*
 * Pauses the shared book view when the screen turns off and resumes it, passing false, when the
 * screen turns on; any other broadcast is ignored.
 */
package com.prirovia.bookcommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver
{
	public final void onReceive(Context context, Intent intent)
	{
		// Before BookSetup has a view, the broadcast is dropped.
		if (BookSetup.bookView == null)
			return;

		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			BookSetup.bookView.pause();
		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
			BookSetup.bookView.resume(false);
	}
}
