/*
 * Handles the website dialog's CANCEL button by clearing every button highlight on the page that
 * opened it.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	final BookPageView page;

	DialogCancelListener(BookPageView page) {
		this.page = page;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		page.resetPressedStates();
	}
};
