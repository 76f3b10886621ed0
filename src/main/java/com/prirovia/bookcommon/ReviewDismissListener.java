/*
 * Dialog button handler that writes false to the App_review flag in the app-private BookData
 * shared preferences, whichever button was pressed.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/** Review dialog dismiss listener. */
final class ReviewDismissListener implements DialogInterface.OnClickListener
{
	final AlertManager owner;
	
	ReviewDismissListener( AlertManager theOwner )
	{
		owner = theOwner;
	}
	
	public void onClick( DialogInterface dialog, int id ) 
	{
		Context context  = AppSettings.appContext;
		SharedPreferences preferences = context.getSharedPreferences( "BookData", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean( "App_review", false );
		// commit writes synchronously, so the flag is stored before the handler returns.
		editor.commit();						
	}
}
