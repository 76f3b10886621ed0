/*
 * When an overlay dialog is cancelled, restarts the zoom animation, unpauses and re-enables touch
 * for whichever settings objects exist, then clears the overlay.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class OverlayCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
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
		
		// The overlay is cleared even when neither settings object exists.
		BookActivity.clearOverlay();
    }    
    
    final BookActivity owner;
    
	OverlayCancelListener(BookActivity owner) {  
		this.owner = owner;  
	}
 } // End OverlayCancelListener
