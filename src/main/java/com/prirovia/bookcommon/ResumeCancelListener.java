/*
 * Runs when a read dialog is cancelled, including through prepare(): it clears idle and every
 * button highlight.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class ResumeCancelListener implements DialogInterface.OnCancelListener
{
	final AnimatedPageView owner;

	ResumeCancelListener(AnimatedPageView view)
	{
		owner = view;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		owner.idle = false;
		owner.resetPageStates();
	}
}
