/*
 * Handles a click on an AlertManager dialog by storing the long 2 under Review_wait_days in the
 * private BookData preferences, whichever button was pressed.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ReviewDialogListener implements DialogInterface.OnClickListener {
    final AlertManager owner;
    
    ReviewDialogListener(AlertManager manager) { this.owner = manager; }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context                 = AppSettings.appContext;
        SharedPreferences sharedPrefs   = context.getSharedPreferences("BookData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        
        editor.putLong("Review_wait_days", 2L);        
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }   
 
}
