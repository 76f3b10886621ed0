/*
 * Dialog button handler that ends the whole application at once by killing its own process,
 * whichever button was pressed.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	final PageView owner;
	
	ExitClickListener( PageView theOwner )
	{
		owner = theOwner;
	}
	
	public final void onClick( DialogInterface dialog, int which )
	{
		android.os.Process.killProcess( android.os.Process.myPid() );
	}
}
