/*
 * Ends the whole process when the failed beta test dialog's button is clicked.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class TestFailureExitListener
	implements android.content.DialogInterface.OnClickListener
{
	TestFailureExitListener()
	{
		super();
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		System.exit(0);
	}
}
