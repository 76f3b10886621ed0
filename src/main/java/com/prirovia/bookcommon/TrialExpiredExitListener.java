/*
 * Ends the whole process when the expired trial dialog's button is clicked.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class TrialExpiredExitListener
	implements android.content.DialogInterface.OnClickListener
{
	TrialExpiredExitListener()
	{
		super();
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		System.exit(0);
	}
}
