/*
 * After MarketLinkThread finishes, closes its progress dialog, drops dialog and callback, and
 * shows a connection error unless success was set.
 */
package com.prirovia.bookcommon;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {
	final MarketLinkThread owner;

	DismissHandler(MarketLinkThread that) {
		super();
		owner = that;
	}
	
	@Override
	public final void handleMessage (Message msg) {
		owner.dialog.dismiss();
		owner.dialog = null;
		owner.callback = null;
		
		if (owner.success == false) {
			AlertManager.showConnectionError();			
		}
	}
}
