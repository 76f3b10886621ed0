/*
 * OK-button listener for the missing-image dialog built by AssetImageLoader.loadBitmapScaledXY; it
 * keeps its loader but takes no action.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class AssetErrorOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {}  
    
    final AssetImageLoader owner;
    
	AssetErrorOkListener(AssetImageLoader owner) {  
		this.owner = owner;  
	}
 } // End AssetErrorOkListener
