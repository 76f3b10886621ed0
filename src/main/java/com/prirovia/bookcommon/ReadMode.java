package com.prirovia.bookcommon;

/*
 * How a story is read: narrated, read by the reader, or turned by itself.
 */
enum ReadMode {
	/**
	 * BookActivity.readMode holds one of these; cancelling the auto-play prompt leaves
	 * READMODE_READMYSELF.
	 */
	READMODE_READTOME,
	READMODE_READMYSELF,
	READMODE_AUTOPLAY,
}
