package com.prirovia.bookcommon;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

/**
 * One drawable item on a page, tied to the renderer that owns it.
 */
final class PageItem
{
	final PageRenderer owner;

	public List frames;
	
	TransformState hotspot;
	
	public List keys;

	public int highlightColor;
		
	/** Whether it's locked. */
	boolean isLocked;
	
	/** Path. */
	String imagePath;
	
	String strokeColor;
	
	/** Transform. */
	Matrix transform;
	
	/** Label. */
	String labelText;
	
	/** Tag. */
	String tag;
	
	/** Alpha. */
	public float alpha;
	
	/** Rotation. */
	public float angle;
	
	/** Base scale. */
	float baseScale;
	
	/** Whether it's visible. */
	boolean isVisible;
	
	/** Scale. */
	public float scale;
	
	/**
	 * Depth of the text below its baseline.
	 */
	public float sx;

	public float strokeWidth;

	public float ascent;

	public float descent;

	/** Image bounds. */
	Rect bounds;

	/** Normalized position. */
	public float normalizedX;
	
	/** Normalized position. */
	public float normalizedY;

	public int textColor;

	/** Speed. */
	public float speed;

	/** Current position. */
	public PointF position;

	/** Pivot point. */
	public PointF pivotPoint;
	
	/**
	 * bounds, position and pivotPoint start non-null and scale starts at 1; other references stay
	 * null until assigned.
	 */
	PageItem(PageRenderer owner)
	{
		this.owner = owner;
		bounds = new Rect();
		position = new PointF();
		scale = 1f;
		pivotPoint = new PointF();
	}
}
