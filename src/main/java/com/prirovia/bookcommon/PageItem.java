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

	public int stepIndex;
		
	/** Whether it's locked. */
	boolean isLocked;
	
	/** Path. */
	String imagePath;
	
	String sound;
	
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
	 * Per-axis scale and translation, kept separately from scale and the transform matrix.
	 */
	public float sx;

	public float sy;

	public float tx;

	public float ty;

	/** Image bounds. */
	Rect bounds;

	/** Normalized position. */
	public float normalizedX;
	
	/** Normalized position. */
	public float normalizedY;

	/** Current frame. */
	public int frameIndex;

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
