package com.prirovia.bookcommon;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.Timer;

/**
 * Shared state for hotspot pulse and bounce effects; the timer tasks write zoomPoint as x and y
 * scale factors.
 */
public final class ZoomAnimation
{
	TransformState hotspot;
	
	/** Outline colour, "#rrggbb", or null for no outline. */
	String strokeColor;
	
	final PageRenderer owner;
	
	/** Bounds. */
	Rect rect;
	
	/** Whether it's visible. */
	boolean visible;
	
	/** Angle. */
	float angle;
	
	/** Animation timer. */
	Timer pulseTimer;
	
	/** Animation timer. */
	Timer bounceTimer;
	
	/** Animation task. */
	ZoomPulseTask pulseTask;
	
	/** Offset X. */
	float offsetX;
	
	/** Offset Y. */
	float offsetY;
	
	/** Start X. */
	float startX;

	/** Start Y. */
	float startY;
	
	/** Zoom point. */
	PointF zoomPoint;
	
	Paint paintObj;
            
	/** Active timers. */
	int activeCount;
	
	/** Animation timer. */
	ZoomBounceTask bounceTask;
     
	/** Label. */
	String label;
	
	float rotation;

	float startScale;
	
	float endScale;
	
	/** Matrix. */
	Matrix matrix;
	
	Matrix inverseMatrix;
	
	/** Center. */
	PointF center;
	
	PointF touchPoint;
	
	PointF scalePoint;

	PointF offsetPoint;
	
	/** Bounding rect. */
	RectF bounds;

	boolean running;
	
	boolean ended;

    /** Progress. */
    public float progress;

    Bitmap glowBitmap;

    Bitmap iconBitmap;

    Typeface typeface;
	
    int textColor;

    int highlightColor;
    
    Paint.Style style;
	
    float strokeWidth;

    float startAlpha;
	
    /**
     * Point, rect and paint fields are allocated up front; timers, tasks and bitmaps are not.
     */
    public ZoomAnimation(PageRenderer pageRenderer)
	{
		center = new PointF();
		scalePoint = new PointF();
		style = Paint.Style.FILL;
		owner = pageRenderer;
		zoomPoint = new PointF();
		paintObj = new Paint();
		bounds = new RectF();
		rect = new Rect();
		visible = false;
		angle = 0;
		touchPoint = new PointF(); 
		offsetPoint = new PointF();
	}
}
