/*
 * Handles the auto-play dialog's CANCEL button: it switches the read mode to read-it-myself,
 * clears every button highlight and clears idle so the page accepts taps again.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class AutoPlayCancelListener implements DialogInterface.OnClickListener
{

	final AnimatedPageView owner;

	AutoPlayCancelListener(AnimatedPageView view)
	{
		owner = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		BookActivity.readMode = ReadMode.READMODE_READMYSELF;
		
    	for (int i = 0; i < owner.pageItems.size(); i++)
    	{
    		((AnimatedButton)owner.pageItems.get(i)).showAlt = false;
    	}

		owner.idle = false;
	}
}
