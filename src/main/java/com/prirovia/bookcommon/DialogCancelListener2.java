package com.prirovia.bookcommon;

import android.content.DialogInterface;

/** Alternative dialog cancel listener (for pause dialog) */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final PageView owner;
	
	DialogCancelListener2( PageView theOwner )
	{
		owner = theOwner;
	}
	
	/**
	 * Cancelling the pause dialog resumes the page and clears the idle state.
	 */
	public final void onCancel( DialogInterface dialog )
	{
		owner.paused  = false;
		owner.idle = false;
	}
}
