package com.prirovia.bookcommon;

import android.content.DialogInterface;

/**
 * On a button click, applies the same reset as cancelling, so both ways of leaving the dialog end
 * in the same state.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
		if (owner.secondarySettings != null) {
			owner.secondarySettings.audioEnabled.update();
			owner.secondarySettings.scrollAspect = false;
			owner.secondarySettings.strokeWidth  = true;	
		}		
		if (owner.primarySettings != null) {
			owner.primarySettings.audioEnabled.update();
			owner.primarySettings.scrollAspect = false;
			owner.primarySettings.strokeWidth  = true;	
		}
		BookActivity.clearOverlay();
    }    
    
    final BookActivity owner;
    
	DialogDismissListener(BookActivity owner) {  
		this.owner = owner;  
	}
 } // End DialogDismissListener
