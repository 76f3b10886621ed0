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
		// The bookmark is cleared first so reading starts over from the beginning; a null bookmark
		// is skipped.
		if (BookActivity.bookmark != null)
		{
			BookActivity.bookmark.clear();
		}

		((BookActivity)owner.getParent()).startReading(true, false);
	}
}
