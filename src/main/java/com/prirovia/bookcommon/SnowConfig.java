/*
 * Plain settings holder that SnowEffect.configure copies: area bounds, flake count, fall angle and
 * spread in degrees, and speed range.
 */
package com.prirovia.bookcommon;

import android.graphics.Rect;

/** Snow effect configuration. */ 
final class SnowConfig
{
	Rect bounds = new Rect();										
	float count;
	float angle;
	float angleSpread;
	float minSpeed;
	float maxSpeed;
}
