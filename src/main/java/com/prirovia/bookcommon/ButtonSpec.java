/*
 * Plain data holder for one on-screen button: label and text, start and end points with offsets,
 * touch and pressed state, easing, action, bounds, alpha and scale values, and a tween state. The
 * constructor starts it hidden, unpressed and fully opaque, with no easing or action.
 */
package com.prirovia.bookcommon;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.Interpolator;

final class ButtonSpec
{
	String label;

	PointF start;

	PointF end;

	public float offsetX;

	public float offsetY;

	public PointF offset;

	boolean pressed;

	public boolean visible;

	PointF touch;

	Easing easing;

	ButtonAction action;

	public Rect bounds;

	int alpha;

	float scale;

	Interpolator interpolator;

	TransformState tween;
	
	int fadeAlpha;
	
	float scaleX;
	
	float scaleY;

	String text;
	
	Point anchor;

	public ButtonSpec()
	{
		super();
		pressed = false;
		visible = false;
		touch = null;
		easing = Easing.NONE;
		action = ButtonAction.BUTTONACTION_NONE;
		bounds = new Rect();
		alpha = 255;
		fadeAlpha = 255;
		tween = new TransformState();
		text = "";
		anchor = new Point();
		// Scale is copied from AppSettings.buttonWarpSpeed when the button is constructed.
		scale = AppSettings.buttonWarpSpeed;
	}
}
