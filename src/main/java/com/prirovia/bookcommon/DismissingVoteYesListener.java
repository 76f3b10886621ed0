/*
 * For the "yes" choice of a dismissing vote alert: opens the link in buttonLabels[3] when it is
 * not empty, posts the vote on a background SendRequestThread, then calls
 * closeAlertAfterDismissal.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class DismissingVoteYesListener implements DialogInterface.OnClickListener {
	final AlertManager owner;
	
	DismissingVoteYesListener(AlertManager that) {
		owner = that;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		//launch external content for user input
		if (!AlertManager.buttonLabels[3].equals("")) {
			AlertManager.openLink(AlertManager.buttonLabels[3], AlertManager.alertIndex);
		}
		
		//send analytic to indicate user input
		SendRequestThread sendThread = new SendRequestThread(owner);
		// Builds "&a=<alertIndex>&b=1"; an alertIndex of 7 gives "&a=7&b=1".
		sendThread.query = "&a=";
		sendThread.query = sendThread.query.concat(String.valueOf(AlertManager.alertIndex));
		sendThread.query = sendThread.query.concat("&b=");
		sendThread.query = sendThread.query.concat("1");
		sendThread.postRequest = true;
		sendThread.start();
		
		AlertManager.closeAlertAfterDismissal(owner);
	}
}
