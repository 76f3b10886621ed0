/*
 * On a dialog click, marks scrolling done and turns zooming on in the activity's primary settings,
 * or in the secondary settings when primarySettings is null, so only one of them changes.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

 final class DialogConfirmListener implements DialogInterface.OnClickListener {
      @Override
      public void onClick(DialogInterface dialog, int which) { 
    	  if (owner.primarySettings != null) {
    		  owner.primarySettings.scrollDone = true;
    		  owner.primarySettings.zooming = true;
    	  } else {
    		  owner.secondarySettings.scrollDone = true;
    		  owner.secondarySettings.zooming = true;
    	  }
      }   
      
      final BookActivity owner;
      
  		DialogConfirmListener(BookActivity owner) {  
  			this.owner = owner;  
  		}
   } // End DialogConfirmListener
