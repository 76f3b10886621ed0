package com.prirovia.bookcommon;

import android.graphics.PointF;

/**
 * A PointF whose coordinates can be overwritten in place from another PointF.
 */
public final class MutablePointF extends PointF
{
	/**
	 * Copies known fields of PointF into this PointF instance.
	 * 
	 * @param p
	 *            the object to copy from.
	 */
	public final void copyFrom(PointF p)
	{
		x = p.x;
		y = p.y;
	}
}
