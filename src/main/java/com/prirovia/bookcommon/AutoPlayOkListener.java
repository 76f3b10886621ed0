/*
 * Handles the auto-play dialog's OK button by calling startReading(true, false) on the owning
 * view's parent.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class AutoPlayOkListener implements DialogInterface.OnClickListener
{
	final AnimatedPageView owner;

	AutoPlayOkListener(AnimatedPageView view)
	{
		owner = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		((BookActivity)owner.getParent()).startReading(true, false);
	}
}
