/*
 * Dialog button listener that keeps its BookActivity and takes no action of its own when clicked.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }    
    
    final BookActivity owner;
    
	DialogButtonListener(BookActivity owner) {  
		this.owner = owner;  
	}
 } // End DialogButtonListener
