/*
 * Lists the easing modes a ButtonSpec can use; NONE is its default.
 */
package com.prirovia.bookcommon;

enum Easing
{
	NONE, LINEAR, EASE_IN, EASE_OUT, EASE_IN_OUT
}
