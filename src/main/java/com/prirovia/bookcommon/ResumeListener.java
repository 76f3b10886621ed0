/*
 * Handles the resume dialog's RESUME button by calling startReading(true, true) on the owning
 * view's parent.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class ResumeListener implements DialogInterface.OnClickListener
{

	final AnimatedPageView owner;

	ResumeListener(AnimatedPageView view)
	{
		owner = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		((BookActivity)owner.getParent()).startReading(true, true);
	}
}
