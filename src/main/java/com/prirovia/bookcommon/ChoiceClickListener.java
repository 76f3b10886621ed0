/*
 * Dialog button handler that puts the owner view's overlay back to BookActivity.normalOverlay and
 * clears its paused and idle flags.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener
{
	final PageView owner;
	    
	ChoiceClickListener( PageView theOwner )
	{
		owner = theOwner;
	}
	
	public final void onClick( DialogInterface dialog, int which )
	{
		owner.overlayBitmap = BookActivity.normalOverlay;
		owner.paused  = false;
		owner.idle = false;
	}
}
