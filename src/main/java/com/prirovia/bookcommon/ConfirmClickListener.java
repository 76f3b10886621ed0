/*
 * On confirm, asks the owner's parent BookActivity to turn the page and unpauses the view.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	final PageView owner;
	    
	ConfirmClickListener( PageView theOwner )
	{
		owner = theOwner;
	}
	
	public final void onClick( DialogInterface dialog, int which )
	{
		// Setting swiping before the call makes a repeat click do nothing until the flag is
		// cleared elsewhere.
		if ( owner.swiping == false )
		{
			owner.swiping = true;
			((BookActivity)owner.getParent()).turnPage( true, false, false );
			owner.paused  = false;
		}
	}
}
