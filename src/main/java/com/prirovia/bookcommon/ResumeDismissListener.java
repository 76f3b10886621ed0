/*
 * Handles the resume dialog's CANCEL button: it clears every button highlight and the owner's idle
 * flag, starts nothing and leaves the read mode as the tap set it.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class ResumeDismissListener implements DialogInterface.OnClickListener
{
	final AnimatedPageView owner;

	ResumeDismissListener(AnimatedPageView view)
	{
		owner = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
        for (int i = 0; i < owner.pageItems.size(); i++)
    	{
    		((AnimatedButton)owner.pageItems.get(i)).showAlt = false;
    	}	 

		owner.idle = false;				
	}
}
