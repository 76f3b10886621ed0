package com.prirovia.bookcommon;

import android.content.DialogInterface;

/** Cancel listener of the "Return to Main Menu?" dialog */
final class ReturnDialogCancelListener implements DialogInterface.OnCancelListener
{
	final PageView owner;
	
	ReturnDialogCancelListener( PageView theOwner )
	{
		owner = theOwner;
	}
	
	/**
	 * Cancelling the pause dialog resumes the page and clears the idle state.
	 */
	public final void onCancel( DialogInterface dialog )
	{
		// Both flags are cleared, so the page runs and takes input again.
		owner.paused  = false;
		owner.idle = false;
	}
}
