// Licence-server stand-in: every check is refused (b() on the main thread); nothing lets it allow.
package com.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

public final class LicenseChecker
{
	public void checkAccess(final l callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.b();
			}
		});
	}
}
