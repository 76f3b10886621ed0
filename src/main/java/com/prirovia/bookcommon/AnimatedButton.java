/*
 * Holds one animated page button: a main and an alternate bitmap scaled to the screen,
 * screen-space bounds and positions, and two kinds of motion state. layout sets the page-to-screen
 * scale, so it must run before loadMainBitmap or loadAltBitmap if the bitmaps are to match the
 * screen; until then scale is 1,1. nextPosition walks a Path with a wrapping progress fraction,
 * while advanceProgress produces a back-and-forth offset from phase, period and amplitude. After
 * release nulls the fields, any other method throws NullPointerException.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.animation.Interpolator;

public final class AnimatedButton {

	public Rect bounds;
	/**
	 * Seconds for one full pass along the path: a 500 ms frame with speed 2 adds 500 / 2000 = 0.25
	 * to progress.
	 */
	public float speed;
	private MutablePointF startPos;
	public MutablePointF endPos;
	/**
	 * Fraction of the path covered; nextPosition subtracts 1 once per call when it passes 1.
	 */
	public float progress;
	public MutablePointF currentPos;
	public ButtonAction buttonAction;
	/**
	 * Screen-per-page ratio set by layout; loaders multiply the source size by it.
	 */
	private MutablePointF scale;
	
	private Bitmap mainBitmap;
	private Bitmap altBitmap;
	private String assetPath;
	/**
	 * Seconds into the current sweep of advanceProgress, kept within 0..period.
	 */
	public float phase = 0.0f;
	public float pathLength;
	/**
	 * Seconds for one sweep from -amplitude to +amplitude; it must be positive, since
	 * advanceProgress divides by it.
	 */
	public float period;
	
	private int baseWidth;
	private int height;
	private AssetImageLoader bitmapCache;
	public Path path;
	public PathMeasure pathMeasure;
	
	public Path reversePath;
	public PathMeasure reversePathMeasure;
	public float reversePathLength;
	/**
	 * Direction of phase in advanceProgress; it flips each time phase reaches 0 or period.
	 */
	public boolean forward = true;
	public float amplitude;
	
	public PageElement anchor;
	public ButtonSpec motion;
	public float lastProgress;
	Interpolator easing;
	/**
	 * When true and altBitmap exists, draw shows altBitmap instead of mainBitmap.
	 */
	boolean showAlt;
	public AnimatedButton() {
		bounds = new Rect();
		startPos = new MutablePointF();
		endPos = new MutablePointF();
		currentPos = new MutablePointF();
		scale = new MutablePointF();
		
		scale.x = scale.y = 1.0f;
		bitmapCache = new AssetImageLoader();
		
		showAlt = false;
		if (mainBitmap != null)
			mainBitmap.recycle();
		mainBitmap = null;
		if (altBitmap != null)
			altBitmap.recycle();
		altBitmap = null;
		buttonAction = ButtonAction.BUTTONACTION_NONE;
		
		progress = 0;
		lastProgress = 0.0f;
	}
	
	/**
	 * Needs path, pathMeasure and pathLength set first. Example: speed 2, progress 0.9 and a 300
	 * ms frame give 0.9 + 0.15 = 1.05, which wraps to 0.05. Returns a new point and leaves
	 * currentPos unchanged; the tangent is read but not returned.
	 */
	public final PointF nextPosition(long timeSinceLastFrame) {
		progress += (timeSinceLastFrame / (speed * 1000.0f));
		if (progress > 1.0f)
			progress -= 1.0f;
		
		//get current location in our path
		float[] position = new float[2];
		float[] trajectory = new float[2];
		pathMeasure.getPosTan(progress * pathLength, position, trajectory);
		
		PointF newPosition = new PointF();
		newPosition.x = position[0];
		newPosition.y = position[1];
		
		return newPosition;
	}

	public final void release()
	{
		bounds = null;
		startPos = null;
		endPos = null;
		currentPos = null;
		scale = null;
		bitmapCache = null;
		path = null;
		pathMeasure = null;
		reversePath = null;
		reversePathMeasure = null;
		if (mainBitmap != null)
			mainBitmap.recycle();
		mainBitmap = null;
		if (altBitmap != null)
			altBitmap.recycle();
		altBitmap = null;
		assetPath = null;
		motion = null;
		anchor = null;
		easing = null;
	}
	
	/**
	 * If the loader returns null, mainBitmap keeps its old value. Otherwise a 200x100 source with
	 * scale 1.5,2 is redrawn with filtering into a 300x200 bitmap.
	 */
	public final void loadMainBitmap(Context ctx, String path) {
		assetPath = new String(path);
		Bitmap source = bitmapCache.loadBitmap(ctx, assetPath, false);
		
		if (source != null) {
			baseWidth = source.getWidth();
			height = source.getHeight();
		
			// The int casts truncate, so 100 * 1.5 = 150 stays 150 but 101 * 1.5 = 151.5 becomes
			// 151.
			int w = (int) (baseWidth * scale.x);
			int h = (int) (height * scale.y);
		
			mainBitmap = Bitmap.createBitmap(w, h, source.getConfig());
			Canvas canvas = new Canvas(mainBitmap);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			Rect dst = new Rect(0, 0, w, h);
			canvas.drawBitmap(source, null, dst, paint);
		}
	}
	
	/**
	 * Unlike the scale-based loaders, this draws the source into exactly width by height, and
	 * isAlt picks which bitmap receives it.
	 */
	public final void loadImage(Context ctx, String path, int width, int height, boolean isAlt) {
		assetPath = new String(path);
		Bitmap source = bitmapCache.loadBitmap(ctx, assetPath, false);
		
		if (source != null) {
			baseWidth = width;
			this.height = height;
	
			Canvas canvas;
		
			if (!isAlt)
			{
				mainBitmap = Bitmap.createBitmap(width, height, source.getConfig());
				canvas = new Canvas(mainBitmap);
			}
			else
			{
				altBitmap = Bitmap.createBitmap(width, height, source.getConfig());
				canvas = new Canvas(altBitmap);
			}
	
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			Rect dst = new Rect(0, 0, width, height);
			canvas.drawBitmap(source, null, dst, paint);
		}
	}

	/**
	 * x and y are the top-left corner; nothing is drawn when neither bitmap is loaded.
	 */
	public final void draw(Canvas canvas, float x, float y, Paint paint) {
		if (altBitmap != null && showAlt)
			canvas.drawBitmap(altBitmap, x, y, paint);
		else if (mainBitmap != null)
			canvas.drawBitmap(mainBitmap, x, y, paint);
		
	}

	/**
	 * Converts page coordinates to screen ones. With a 1024x768 page on a 2048x1536 screen, scale
	 * is 2,2, so area.left 100 becomes bounds.left 200 and position is doubled into endPos and
	 * currentPos.
	 */
	public final void layout(PointF pageSize, PointF position, Rect area) {
		startPos.copyFrom(pageSize);
		endPos.copyFrom(position);
		bounds.left = area.left;
		bounds.right = area.right;
		bounds.top = area.top;
		bounds.bottom = area.bottom;
		
		scale.x = BookActivity.screenWidth / pageSize.x;
		scale.y = BookActivity.screenHeight / pageSize.y;
		
		// Rect fields are ints, so each compound assignment truncates the scaled value.
		bounds.left *= scale.x;
		bounds.right *= scale.x;
		bounds.top *= scale.y;
		bounds.bottom *= scale.y;
		endPos.x *= scale.x;
		endPos.y *= scale.y;			
		currentPos.copyFrom(endPos);
	}
	
	/**
	 * easing must be non-null before the first call. Example: amplitude 10, period 2, phase 0.5
	 * returns -10 + 20 * 0.5 / 2 = -5.
	 */
	public final float advanceProgress(long interval)
	{
		// linear ping-pong between -amplitude and +amplitude
		
		float delta;
		
		if (forward)
			delta = interval / 1000.0f;
		else
			delta = -interval / 1000.0f;
		phase += delta;
		if (phase < 0.0f) phase = 0.0f;
		if (phase > period) phase = period;
		
		easing.getInterpolation(phase / period);
		
		// The call that reaches an end flips forward, so the next call moves phase back the other
		// way.
		if (phase >= period)
		{
			phase = period;
			forward = !forward;
		}
		if (phase <= 0.0f)
		{
			phase = 0.0f;
			forward = !forward;
		}
		return -amplitude + ((2.0f * amplitude * 1.0f * phase) / period);
	}
	
	
	public final Bitmap getBitmap() {
		return mainBitmap;
	}

	public final void loadAltBitmap(Context applicationContext, String path) {
		assetPath = new String(path);
		Bitmap source = bitmapCache.loadBitmap(applicationContext, assetPath, false);
		if (source != null) {
			baseWidth = source.getWidth();
			height = source.getHeight();
	
			int w = (int) (baseWidth * scale.x);
			int h = (int) (height * scale.y);
			
			altBitmap = Bitmap.createBitmap(w, h, source.getConfig());
			Canvas canvas = new Canvas(altBitmap);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			Rect dst = new Rect(0, 0, w, h);
			canvas.drawBitmap(source, null, dst, paint);
		}
	}
	
	public final Bitmap getAltBitmap()
	{
		return altBitmap;
	}
}
