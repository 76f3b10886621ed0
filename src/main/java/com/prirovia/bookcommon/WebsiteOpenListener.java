/*
 * Opens the URL of the last tapped website button through an ACTION_VIEW intent when the dialog's
 * OPEN button is pressed.
 */
package com.prirovia.bookcommon;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class WebsiteOpenListener implements DialogInterface.OnClickListener {
	final BookPageView page;

	WebsiteOpenListener(BookPageView page) {
		this.page = page;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(page.websiteUrl);
		if (uri != null) {
			BookActivity.playSound(2);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			page.getContext().startActivity(intent);
		}
		
		// Highlights are cleared whether or not a viewer was started.
		page.resetPressedStates();
	}
}
