/*
 * Runs owner.checkAlerts with query and postRequest off the calling thread and stores the result
 * in AppSettings.alertPending; it skips this while owner.alertShown is set.
 */
package com.prirovia.bookcommon;

final class SendRequestThread extends Thread {
	String query;
	boolean postRequest;
	final AlertManager owner;
	
	SendRequestThread(AlertManager that) {
		super();
		owner = that;
	}
	
	@Override
	public final void run () {
		if (!owner.alertShown) {
			owner.alertShown = true;
			AppSettings.alertPending = owner.checkAlerts(query, postRequest);
			owner.alertShown = false;
		}
	}
}
