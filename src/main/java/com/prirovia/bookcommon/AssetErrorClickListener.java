/*
 * OK-button listener for the missing-image dialog built by AssetImageLoader.loadBitmap; it keeps
 * its loader and adds no action.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class AssetErrorClickListener implements DialogInterface.OnClickListener {
   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
   
   final AssetImageLoader owner;
   
	AssetErrorClickListener(AssetImageLoader owner) {  
		this.owner = owner; 
	}
} // End AssetErrorClickListener
