package com.prirovia.bookcommon;

// Marks that a renderer was re-enabled after a scroll (PageTurnView.handleScrollDone).
final class PageEvents {
	/**
	 * Static, so one flag is shared by every renderer.
	 */
	static boolean started;

	static void reset() {
		started = false;
	}

	static void start() {
		started = true;
	}
}
