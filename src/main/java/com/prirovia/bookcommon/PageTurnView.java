/*
 * Abstract view that draws one page bitmap and animates page changes on it: a flip about the
 * vertical axis, a horizontal slide, and a zoom/scroll that either clips the page from a moving
 * edge or scales it horizontally. Each onDraw takes the milliseconds since the last frame,
 * rebuilds baseMatrix from the canvas matrix, works out the clip and scale, draws pageBitmap, then
 * runs the zoom step and redraws while scrolling continues. startFlip and startSlide create the
 * interpolators that animateFlip and animateSlide read, so a start call must come first.
 * Neighbouring pages share progress through pageOffset and slideElapsed, and each animation
 * reports its end to the parent, which must be a BookActivity.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public abstract class PageTurnView extends LinearLayout
{
    public Canvas canvas;
    protected Bitmap pageBitmap;
    protected Bitmap backBitmap;
    protected Bitmap leftBitmap;
    protected Bitmap rightBitmap;
    protected Bitmap shadowBitmap;
    protected Paint paint;
    protected Rect bounds;
    protected Rect tapHintBounds, tapWordsBounds;
    protected boolean visible = false;
    protected boolean reverse;
    static Context appContext;
    protected boolean clipping;
    /**
     * Milliseconds of zoom/scroll progress, grown by each frame's delta; a scrolling, unclipped
     * page copies it from previousPage.
     */
    public float pageOffset = 0.0f;
    protected boolean scrolling = false;
    protected boolean scrollDone = false;
    protected float scale = 1f;
    protected int offsetX = 0;
    public PageTurnView previousPage = null;
    public PageTurnView nextPage;
    public PageType pageType;
    protected TransitionFromType transitionFrom;
    protected boolean flipping = false;
    protected float flipElapsed;
    protected boolean flipForward;
    boolean flipRight;
    protected PointF endPoint;
    protected PointF startPoint;
    protected long prevFrameTime;
    protected long frameTime;
    protected float flipStart;
    protected Camera camera;
    protected long elapsed;
    /**
     * Rebuilt on every onDraw by applyMatrix, so the per-frame preScale in drawZoomFrame does not
     * build up across frames.
     */
    protected Matrix baseMatrix = new Matrix();
    protected boolean slideActive = false;
    public float slideElapsed;
    public Matrix slideMatrix = new Matrix();
    private AccelerateInterpolator accelerator;
    private DecelerateInterpolator decelerator;
    PageTurnView pendingPage;
    boolean hasPending;
    boolean locked = false;
    boolean paused;
    protected boolean slideForward;
    boolean slideRight;
    boolean finished = false;
    boolean activated = false;
    SnowEffect renderer;
    boolean idle = true;
    protected PageRenderer zoomAnimation = null;
    boolean zooming = false;
    /**
     * Used as the horizontal shift of the page; it is the x of the flip and scale pivots and is
     * added to every slide offset.
     */
    protected float offsetY = BookActivity.defaultOffset;
    protected int pageWidth = BookActivity.defaultWidth;
    protected boolean animating;
    protected int pageHeight = BookActivity.defaultHeight;
    protected PointF touchPoint;
    protected PointF zoomPoint = new PointF(0.0f, 0.0f);
    /**
     * Holds the flip transform alone, without baseMatrix.
     */
    public Matrix pageMatrix = new Matrix();
    protected Bitmap overlayBitmap = null;
    protected Bitmap blankBitmap = BookActivity.blankBitmap;
    protected Matrix savedMatrix;
    
	/**
	 * Rotates the page about its vertical centre line over AppSettings.flipDuration; forward
	 * flips accelerate, backward flips decelerate.
	 */
	protected final void animateFlip(long delta)
	{
		// Angle pairs by case: forward right 0→90, forward left 360→270, backward left 90→0,
		// backward right 270→360.
		if (flipping) {
			// t uses flipElapsed from before this frame's delta is added. For example, with a 500
			// ms flip and 16 ms frames, the frame at flipElapsed 496 shows t 0.992 and stops only
			// once flipElapsed passes 500.
			float t = flipElapsed / AppSettings.flipDuration;
			if (t > 1.0f) {
				t = 1.0f;
			}
			
			// Needs the interpolator for this direction, which only startFlip creates.
			float interpolation = (flipForward) ? accelerator.getInterpolation(t) : decelerator.getInterpolation(t);
			float angle = 0f;
			
			if (flipForward && flipRight) {
				angle = interpolation * 90.0f; 
			}
			else if (flipForward) {
				angle = 360.0f - interpolation * 90.0f; 
			}
			else if (!flipForward && !flipRight) {
				angle = (1.0f - interpolation) * 90.0f; 
			}
			else {
				angle = 270.0f + interpolation * 90.0f; 
			}
			
			flipElapsed += delta;
			camera = new Camera();
			Matrix m = new Matrix();
			camera.rotateY(angle);
			camera.getMatrix(m);
			// The pre- and post-translate move the rotation pivot to the page centre at x =
			// pageWidth/2 + offsetY, so the page turns about its middle rather than its left edge.
			m.preTranslate(-pageWidth / 2.0f - offsetY, -pageHeight / 2.0f);
			m.postTranslate(pageWidth / 2.0f + offsetY, pageHeight / 2.0f);
			float yScale = 0f;
			
			if (flipForward) {
				// Forward flips shrink the height from 1 to about 0.75, since sin(1.57) is close
				// to 1. Backward flips grow it from 0.75 back to about 1.
				yScale = 1.0f - (float)Math.sin(1.57f * interpolation) * 0.25f; 
				m.postScale(1.0f, yScale, pageWidth / 2.0f + offsetY, pageHeight / 2.0f);
			}
			else {
				yScale = 0.75f + (float)Math.sin(1.57f * interpolation) * 0.25f; 
				m.postScale(1.0f, yScale, pageWidth / 2.0f + offsetY, pageHeight / 2.0f);
			}
          
			m.postScale(1.0f, yScale, pageWidth / 2.0f + offsetY, pageHeight / 2.0f);
			pageMatrix.set(m);
			// The canvas gets baseMatrix followed by the flip, so the frame's base scale and x
			// shift are applied as well.
			m.setConcat(baseMatrix, m);
			canvas.setMatrix(m);
 
			// A forward flip reports onFlipFinished with its side. A backward flip reports
			// onFlipStopped.
			if (flipElapsed > AppSettings.flipDuration) {
				flipping = false;
				if (flipForward) {
					((BookActivity)getParent()).onFlipFinished(flipRight);
				} else {
					flipping = false;
	    	
					((BookActivity)getParent()).onFlipStopped();
				}
			}
		}
	}

	public final void setTransitionFrom(TransitionFromType from) {
		transitionFrom = from;
	}
	
	abstract void onFlipFinished();

	/**
	 * Restarts frame timing so that the first delta after the switch is near zero and not the time
	 * spent before it.
	 */
	public final void startPendingPage(PageTurnView target) {
		hasPending = true;
		pendingPage = target;
		if (zoomAnimation != null) {
			zoomAnimation.startTiming();
		}
		
		frameTime = prevFrameTime = System.currentTimeMillis(); 
	}

	/**
	 * Resets progress to zero and starts scrolling. Only zoomIn turns on clipping; without it the
	 * page is only rescaled by computeLayout.
	 */
	public final void startZoom(boolean zoomIn, boolean clip) {
		scrolling = true;
		idle = false;
		pageOffset = 0.0f;
		frameTime = prevFrameTime = System.currentTimeMillis(); 
		reverse = clip;
	    if (zoomIn) {
	    	clipping = true;
	    	reverse = clip;
	    }		
	}
	
	protected final boolean drawZoomFrame(float delta) {
		// While clipping, blankBitmap is drawn at offsetX under a horizontal scale pivoted at
		// offsetX + 213.
		if (clipping) {
      	  	offsetX -= 213;
      	  	Rect rect = new Rect(0, 0, pageWidth, pageHeight);
	    	canvas.clipRect(rect, Region.Op.REPLACE);
	    	if (reverse) {
	    		// Horizontal scale grows from 0.05 to 1 over pageTurnDuration when reversed, and
	    		// shrinks toward 0.01 otherwise, so it never reaches zero.
	    		float xScale = 0.05f + 0.95f * (pageOffset / (float)AppSettings.pageTurnDuration); 
	    		if (xScale > 1.0f) {
	    			xScale = 1.0f;
	    		}
	    		baseMatrix.preScale(xScale, 1.0f, offsetX + 213, 0.0f); 
	    	} else {
	    		float xScale = 1.0f - (pageOffset / (float)AppSettings.pageTurnDuration) * 1.0f;
	    		if (xScale < 0.01f) {
	    			xScale = 0.01f;
	    		}
	    		baseMatrix.preScale(xScale, 1.0f, offsetX + 213, 0.0f); 
	    	}
	    	
	    	canvas.setMatrix(baseMatrix);
    	  	canvas.drawBitmap(blankBitmap, offsetX, 0.0f, paint);
    	} else {
    	  	canvas.setMatrix(baseMatrix);
    	}
      
	    // Progress grows after this frame is drawn, so each frame shows the offset from before its
	    // own delta.
	    if (scrolling) {
    	  	pageOffset += delta;
	    }
     
	    
	    // Returns true just once, on the frame where scrolling has ended while clipping, after
	    // telling the parent onZoomEnd. After that it returns scrollDone.
	    if (scrollDone && clipping) {
	    	((BookActivity)getParent()).onZoomEnd();
    		clipping = false;
    		return true;
    	} 

	    return scrollDone;
	}

	/**
	 * Resets the flip clock and builds only the interpolator that the chosen direction uses.
	 */
	protected final void startFlip(boolean flipForward, boolean flipRight) 
	{
		flipStart = 0.0f;
		this.flipForward = flipForward;
		this.flipRight = flipRight;
		camera = new Camera();
		flipElapsed = 0.0f;
		flipping = true;
		flipElapsed = 0.0f;
		frameTime = prevFrameTime = System.currentTimeMillis(); 
		if (!flipForward) {
			decelerator = new DecelerateInterpolator();
		} else {
			accelerator = new AccelerateInterpolator();
		}
	}

	protected final boolean animateSlide(long delta) {
		if (!slideActive) {
			return false;
		}
	 	
		// A backward slide follows nextPage's clock, so the two pages move in step. nextPage must
		// not be null here.
		if (!slideForward) {
			slideElapsed = nextPage.slideElapsed;
		}
	 	
		float t = slideElapsed / AppSettings.pageSlideDuration;
		if (t > 1.0f) {
			t = 1.0f;
		}
		
		float interpolation = decelerator.getInterpolation(t);

		if (interpolation > 1.0f) {
			interpolation = 1.0f;
		}
	 
		float offset = 0.0f;
		// Offsets: forward right 0→-pageWidth, forward left 0→pageWidth, backward left
		// -pageWidth→0, backward right pageWidth→0, each shifted by offsetY.
		if (slideForward && slideRight) {
			offset = interpolation * -pageWidth + offsetY;
		} else if (slideForward) {
			offset = interpolation * pageWidth + offsetY;
		} else if (!slideForward && !slideRight) {
			offset = (1.0f - interpolation) * -pageWidth + offsetY;
		} else {
			offset = (1.0f - interpolation) * pageWidth + offsetY;
		}
			
		slideElapsed += delta;
	 		 
		Matrix m = new Matrix();
		m.preTranslate(offset, 0);
		canvas.setMatrix(m);
		slideMatrix = m;
	 		
		// Only the backward page ends the slide. It clears slideActive on both pages and tells the
		// parent. The forward page keeps returning true until that happens.
		if (slideElapsed > AppSettings.pageSlideDuration) {
			if (!slideForward) {
				slideActive = false;
				nextPage.slideActive = false;
				((BookActivity)getParent()).onSlideEnd();
				return false;
			}
		}

		return true;
	}

	abstract void onSlideFinished();

	/**
	 * Must come before animateSlide, which reads the decelerator created here.
	 */
	protected final void startSlide(boolean slideForward, boolean slideRight) {
		this.slideForward = slideForward;
		this.slideRight = slideRight;
		slideElapsed = 0.0f;
		slideActive = true;
		slideElapsed = 0.0f;
		frameTime = prevFrameTime = System.currentTimeMillis(); 
		decelerator = new DecelerateInterpolator();
	}


	/**
	 * Drops the view's references to its matrices, overlay bitmap, camera and interpolators. The
	 * draw and animation steps read these, so this belongs after the view stops drawing.
	 */
	public final void release()
	{
		zoomPoint = null;
		pageMatrix = null;
		slideMatrix = null;
		baseMatrix = null;
		overlayBitmap = null;
		camera = null;
		decelerator = null;
		accelerator = null;
	}

	/**
	 * Restarts frame timing before the subclass prepare and a redraw.
	 */
	public final void activate()
	{
		frameTime = prevFrameTime = System.currentTimeMillis();
		activated = true;
		prepare();
		invalidate();
	}

	/**
	 * Ends the zoom/scroll; drawZoomFrame sees scrollDone on the next frame.
	 */
	public final void stopScrolling()
	{
		scrolling = false;
		scrollDone = true;
	}

	/** Re-enables the renderer after the scroll has completed and clears the done flag. */
	public final void handleScrollDone()
	{
		// The renderer restart and PageEvents reset/start happen only when a renderer is attached;
		// the flag is cleared either way.
		if (zoomAnimation != null) {
			zoomAnimation.active = true;
			PageEvents.reset();
			PageEvents.start();
		}
		scrollDone = false;
	}
 
	
	public PageTurnView(Context context)
	{
		super(context);
		// ViewGroups skip onDraw by default; this makes onDraw run.
		setWillNotDraw(false);
	}
	
	protected final void computeLayout()
	{
		offsetX = 0;
		// A plain scroll takes its progress from the page before it, so linked pages scale
		// together.
		if (scrolling && !clipping) {
			if (previousPage != null) pageOffset = previousPage.pageOffset; 
		}
		
		scale = 1.0f;
		if (clipping) {
			if (reverse) {
				// For example, with pageWidth 800 and pageTurnDuration 400, pageOffset 200 gives
				// offsetX 800 - 400 = 400, so the clip keeps x 400..800.
				offsetX = pageWidth - (int)(pageOffset * ((float)pageWidth / (float)AppSettings.pageTurnDuration));
				// Crossing these limits ends the scroll by the same flags that stopScrolling sets.
				if (offsetX < -301) {
					scrolling = false;
					scrollDone = true;
				}
			} else {
	    		offsetX = (int)(pageOffset * ((float)pageWidth / (float)AppSettings.pageTurnDuration));
	    		if (offsetX > pageWidth + 115) {
	    			scrolling = false;
	    			scrollDone = true;
	    		}
			}
     	  		
			Rect rect = new Rect(offsetX, 0, pageWidth, pageHeight );
			canvas.clipRect(rect);
   
		} else if (scrolling) {
		  	if (reverse) {
		  		// Scroll scale runs between 0.75 and 1 over pageTurnDuration and is capped at 1.
		  		scale = 1.0f - (pageOffset / ((float)AppSettings.pageTurnDuration)) * 0.25f; 
		  	} else {
		  		// For example, pageOffset 200 of 400 gives 0.75 + 0.125 = 0.875.
		  		scale = 0.75f + (pageOffset / ((float)AppSettings.pageTurnDuration)) * 0.25f; 
		  	}
      	  
		  	if (scale > 1.0f) {
		  		scale = 1.0f;
		  	}
		}
	}
	
	protected final void applyMatrix()
	{
		// The canvas's x translation is replaced by BookActivity.defaultOffset, and scale squeezes
		// the width. onDraw calls this before computeLayout, so the scale used is the one left
		// from the previous frame.
		savedMatrix = canvas.getMatrix();
		
		float[] values = new float[9];
		savedMatrix.getValues(values);
		values[Matrix.MTRANS_X] = BookActivity.defaultOffset;
		savedMatrix.setValues(values);
		savedMatrix.preScale(scale, 1.0f);
		baseMatrix = savedMatrix;
		canvas.setMatrix(baseMatrix);
	}
	
	protected final long elapsedTime()
	{
		// While paused the delta is 0, but prevFrameTime still moves forward, so resuming causes
		// no jump.
		frameTime = System.currentTimeMillis();
		long delta = frameTime - prevFrameTime;
		prevFrameTime = frameTime;
		if (paused) delta = 0;
		return delta;
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		this.canvas = canvas;

		long delta = elapsedTime();
		
		applyMatrix();
		computeLayout();
		
		this.canvas.drawBitmap(pageBitmap, 0, 0, paint);
		// A frame that does not end the zoom schedules another redraw as long as scrolling is on.
		if (!drawZoomFrame(delta)) {
			if (scrolling) {
				invalidate();
				return;
			}
		}
		
		return;
	}
	

	/**
	 * Left empty, so child views are never positioned.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{	
	}
	
	abstract void prepare();
	

}
