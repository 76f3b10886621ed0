/*
 * State of one SnowEffect flake, with velocity in units per second; release nulls its point
 * objects, so a released flake must not be updated.
 */
package com.prirovia.bookcommon;

import android.graphics.Point;
import android.graphics.PointF;

final class Snowflake
{
	final SnowEffect owner;
	float posX; 
	float posY;
	float offsetX;
	float offsetY;
	float speed;
	float angle;
	int bitmapIndex;
	PointF velocity;
	Point minBounds;
	Point maxBounds;			

	Snowflake( SnowEffect theOwner )
	{
		owner = theOwner;
	    velocity = new PointF();
	    minBounds = new Point();
	    maxBounds = new Point();
	}

	public final void release()
	{
		velocity = null;
		minBounds = null;
		maxBounds = null;
	}
}
