/*
 * On a click in the review prompt, stores App_review as false in the BookData preferences, then
 * asks AlertManager to open the publisher's link with code 2.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ReviewPromptListener
	implements android.content.DialogInterface.OnClickListener
{
	final AlertManager owner;

	ReviewPromptListener(AlertManager manager)
	{
		owner = manager;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences.Editor editor;
		editor = AppSettings.appContext.getSharedPreferences("BookData", Context.MODE_PRIVATE).edit();
		editor.putBoolean("App_review", false);
		editor.commit();
		AlertManager.openLink(AppSettings.publisherId, 2L);
	}
}
