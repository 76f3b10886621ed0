package com.prirovia.bookcommon;

/*
 * Where a page or subpage was entered from; picks how its transition starts.
 */
enum TransitionFromType {
	TRANSITION_FROMPREVIOUSPAGE,
	TRANSITION_FROMPREVIOUSSUBPAGE,
	TRANSITION_FROMNEXTPAGE,
	/**
	 * Used when reading picks up from saved progress rather than from a page turn.
	 */
	TRANSITION_FROMRESUME,
	TRANSITION_FROMNEXTSUBPAGE,
}
