package com.prirovia.bookcommon;

import android.content.DialogInterface;

/**
 * <p>A {@link DialogInterface.OnClickListener OnClickListener} that takes no
 * action upon receiving a click.</p>
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	/**
	 * Empty on purpose, so the button does nothing beyond what the dialog itself does.
	 */
	public final void onClick (DialogInterface dialog, int id) {
		//no-op
	}
}
