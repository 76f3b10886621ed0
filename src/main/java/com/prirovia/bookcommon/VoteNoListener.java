/*
 * For the "no" choice of a vote alert that stays open: opens the link in buttonLabels[3] when it
 * is not empty, then posts the vote on a background SendRequestThread.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class VoteNoListener implements DialogInterface.OnClickListener {
	final AlertManager owner;
	
	VoteNoListener(AlertManager that) {
		owner = that;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		//launch external content for user input
		if (!AlertManager.buttonLabels[3].equals("")) {
			AlertManager.openLink(AlertManager.buttonLabels[3], AlertManager.alertIndex);
		}
		
		//send analytic to indicate user input
		SendRequestThread sendThread = new SendRequestThread(owner);
		// Builds "&a=<alertIndex>&b=0"; an alertIndex of 4 gives "&a=4&b=0".
		sendThread.query = "&a=";
		sendThread.query = sendThread.query.concat(String.valueOf(AlertManager.alertIndex));
		sendThread.query = sendThread.query.concat("&b=");
		sendThread.query = sendThread.query.concat("0");
		sendThread.postRequest = true;
		sendThread.start();
	}
}
