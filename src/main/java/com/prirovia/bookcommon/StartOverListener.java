package com.prirovia.bookcommon;

import android.content.DialogInterface;

final class StartOverListener implements DialogInterface.OnClickListener
{
	final AnimatedPageView owner;

	StartOverListener(AnimatedPageView view)
	{
		owner = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The tally is reset first so reading starts over from the beginning; a null tally
		// is skipped.
		if (BookActivity.tally != null)
		{
			BookActivity.tally.reset();
		}

		((BookActivity)owner.getParent()).startReading(true, false);
	}
}
