/*
 * Resumes the book when a dialog button is clicked: for each settings object present it restarts
 * the zoom animation, unpauses and re-enables touch, then clears the overlay.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
		// Each settings object is checked on its own, so either, both or neither may be resumed.
		if (owner.secondarySettings != null) {
			owner.secondarySettings.zoomAnimation.restart();
			owner.secondarySettings.paused = false;
			owner.secondarySettings.touchEnabled = true;	
		}		
		if (owner.primarySettings != null) {
			owner.primarySettings.zoomAnimation.restart();
			owner.primarySettings.paused = false;
			owner.primarySettings.touchEnabled = true;	
		}
		BookActivity.clearOverlay();
    }    
    
    final BookActivity owner;
    
	DialogDismissListener(BookActivity owner) {  
		this.owner = owner;  
	}
 } // End DialogDismissListener
