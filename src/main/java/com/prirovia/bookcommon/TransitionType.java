package com.prirovia.bookcommon;

/*
 * How one page replaces another: a flip about the vertical centre line or a slide.
 */
enum TransitionType {
	/**
	 * The names come from the rotation and translation each one applies.
	 */
	TRANSITION_ROTATION,
	TRANSITION_TRANSLATION,
}
