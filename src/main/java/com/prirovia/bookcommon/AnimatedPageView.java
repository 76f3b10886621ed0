/*
 * Draws a menu-style page whose buttons animate from start poses to end poses, optionally preceded
 * by a startup splash that fades out while zooming. startBook must run first: it turns every
 * ButtonSpec child of the scene into an AnimatedButton, picks its interpolator, builds optional
 * oval and curved return paths, and raises endTime to the latest button finish. Each onDraw frame
 * then advances fadeProgress (splash phase) or elapsedTime (button phase) by the frame's time step
 * and calls invalidate to request the next frame. Taps are ignored until interactive is set, which
 * happens at once when the intro is skipped; an ACTION_DOWN highlights the touched button, and the
 * following ACTION_UP opens the read dialogs, the info page or the promo page. The dialog listener
 * classes report back by clearing idle and the button highlights, and onSlideFinished releases
 * bitmaps and items when the page goes away.
 */
package com.prirovia.bookcommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * View for displaying page with moving & animating series of button items,
 * or transitional animation (intro, etc.).
 */

public final class AnimatedPageView extends PageTurnView {
	
	/**
	 * The read prompt currently built by onTouchEvent, if any; prepare() cancels it, and each
	 * listener gets this view so it can clear idle and the highlights.
	 */
	public AlertDialog dialog;
	
	// Start / elapsed / end time for animations handled by this view.
	long startTime, elapsedTime, endTime;

    // List of buttons that are animated for this view.  Can be image buttons
    // or dynamic text label buttons.
    List pageItems = new ArrayList();

    // Tracks whether the author intro sound has been started.
    boolean introDone = false;
    
    // Set once the buttons accept taps.
    boolean interactive = false;
    
    /**
     * Scene given to startBook; its position is used to lay out every button, and its active flag
     * decides whether the sprite renderer is fetched, configured and drawn.
     */
    SceneItem book;
    
    // Any top-level splash image to use during intro.
    Bitmap startupImage;    
    
    // Whether the intro animation is skipped.
    boolean skipIntro;

    // Progress and easing of the startup image fade.
    int fadeProgress = 0;
    /**
     * Eases the splash fade: with the default factor an input of 0.5 becomes 0.75, so alpha and
     * zoom change fastest early on.
     */
    DecelerateInterpolator fadeInterpolator = new DecelerateInterpolator();
    boolean animating2 = false;

    /**
     * Constructs animated interactive page view.
     * @param context view context
     */
    public AnimatedPageView(Context context)
    {
    	super(context);
		AppSettings.menuShowing = true;    	
        appContext = context;
        paint = new Paint();
        animating = false;
        offsetY = 0;
		zoomPoint = new PointF(0,0);
        baseMatrix = new Matrix();		
		// Clearing the will-not-draw flag makes the framework call onDraw for this view, which
		// draws all of its content itself.
		setWillNotDraw(false);
    }

    /**
     * Resets page states for button hot spots.
     */
    final void resetPageStates()
    {
        // Clears the pressed highlight that ACTION_DOWN sets; this runs after a tap that no action
        // handles and when the read dialog is cancelled.
        for (int i = 0; i < pageItems.size(); i++)
        {
            AnimatedButton item = (AnimatedButton) pageItems.get(i);
            item.showAlt = false;
        }
    }

    /**
     * Closes any open prompt dialog.
     */
    @Override
    public final void prepare()
    {
    	// cancel() also fires the ResumeCancelListener attached to read dialogs, which clears idle
    	// and the highlights before the dialog is dismissed and dropped.
    	if (dialog != null)
    	{
    		dialog.cancel();
    		dialog.dismiss();
    		dialog = null;
    	}
    }

    /**
     * Starts initializing & launching interstitial page (e.g.: book, menu or splash).
     * @param scene scene holding the animated items
     * @param introAtMenu true to skip the intro animation
     */
    public final void startBook(SceneItem scene, boolean introAtMenu)
    {
    	AssetImageLoader loader = new AssetImageLoader();
        
        if(!skipIntro)
        {
        	startupImage = loader.loadBitmap(AppSettings.appContext, "images/ombook_startup.png", true);        	
        }

        book = scene;
        skipIntro = introAtMenu;

        // With the intro on, the intro music is prepared and the value from getMusicDuration
        // becomes startTime, which is added to every button's delay, so button motion is offset by
        // it.
        if(!skipIntro)
        {
        	SoundManager.getInstance();
        	SoundManager.prepareSound(AppSettings.introMusic, AppSettings.introMusicVolume, AppSettings.introMusicType);
        	SoundManager.getInstance();
        	startTime = SoundManager.getMusicDuration();
        }
        
        // endTime starts at startTime and is raised below to the latest finishTime of any button;
        // onDraw waits for it before showing pending prompts.
        endTime = startTime;        
        
        // Build up list of animated items.
    	for (int i = 0; i < scene.children.size(); i++)
    	{
        	final AnimatedButton item = new AnimatedButton();        	
        	// Items are kept in scene order; drawing and both touch hit tests walk the list in
        	// this order, so the first matching item wins a tap.
        	pageItems.add(item);

        	final ButtonSpec spec = (ButtonSpec)scene.children.get(i);
            item.motion = spec;
            // Each item is laid out at its end position, the pose it holds once its animation is
            // done.
            item.layout(book.position, spec.tween.endPosition, spec.bounds);
            
            if (spec.label != null)
            {
            	item.loadImage(getContext(), spec.label, spec.anchor.x, spec.anchor.y, false);
            }            

            if (!spec.text.equals(""))
            {
            	item.loadImage(getContext(), spec.text, spec.anchor.x, spec.anchor.y, true);
            }
            
            // Only eased items get an interpolator; onDraw reads it only when easing is not NONE,
            // so items without easing never touch it.
            if (spec.easing != Easing.NONE)
            {
            	if (spec.easing == Easing.LINEAR)
            	{
            		spec.interpolator = new LinearInterpolator();
            	}
            	else if (spec.easing == Easing.EASE_IN)
            	{
            		spec.interpolator = new AccelerateInterpolator();
            	}
            	else if (spec.easing == Easing.EASE_IN_OUT)
            	{
            		spec.interpolator = new AccelerateDecelerateInterpolator();
            	}
            	else if (spec.easing == Easing.EASE_OUT)
            	{
            		spec.interpolator = new DecelerateInterpolator();
            	}
            }
            
            // Setup for periodic motion pattern.
            if (spec.offsetX != 0)
            {
            	// A non-zero offsetX marks periodic motion: offsetX becomes the amplitude and
            	// offsetY the period, and onDraw later takes rotation from advanceProgress instead
            	// of the tween once the item is in place.
            	item.amplitude = spec.offsetX;
            	item.period = spec.offsetY;
            	item.easing = new AccelerateDecelerateInterpolator();
            }
            
            // scaleY is the delay and scaleX the duration, both in seconds. Example: startTime 0,
            // scaleY 0.5, scaleX 1.5 gives finishTime 2000, and endTime becomes 2000 if no other
            // item ends later.
            long finishTime = startTime + (long)(spec.scaleY * 1000 + spec.scaleX * 1000);
            
            if (finishTime > endTime)
            {
            	endTime = finishTime;
            }

            // If specified, define start-position warp path for item.
            if (spec.start != null)
            {
            	// start holds an oval's width and height; the oval is centred on the origin, so
            	// positions along it are offsets that onDraw adds to the item's pose through
            	// nextPosition.
            	PointF ovalSize = spec.start;
            	float speed = spec.scale;

            	RectF oval = new RectF();
            	item.path = new Path();
            	item.pathMeasure = new PathMeasure();
            	
            	oval.left = -(ovalSize.x / 2);
            	oval.right = (ovalSize.x / 2);
            	oval.top = -(ovalSize.y / 2);
            	oval.bottom = (ovalSize.y / 2);
            	
            	// The closed measure gives the oval's full perimeter, which is stored with the
            	// speed for the item to move along it.
            	item.path.addOval(oval, Path.Direction.CCW);
            	
            	item.pathMeasure.setPath(item.path, true);
            	item.pathLength = item.pathMeasure.getLength();
            	
            	item.speed = speed;            	            	
            }
            
            // If specified, define reverse start/end warp (i.e.: dismissal) path.
            if (spec.touch != null)
            {
            	// Builds a loop from start to end and back, both curves bent toward the touch
            	// point; the two curves mirror each other, so half the path length lands exactly
            	// on the end position.
            	PointF start = spec.tween.startPosition;
            	PointF touch = spec.touch;
            	PointF dest = spec.tween.endPosition;
            	
            	item.reversePath = new Path();
            	item.reversePathMeasure = new PathMeasure();

            	item.reversePath.moveTo(start.x, start.y);
            	item.reversePath.quadTo(touch.x, touch.y, dest.x, dest.y);
            	item.reversePath.quadTo(touch.x, touch.y, start.x, start.y);

            	// forceClosed adds no length here because the path already ends at its start
            	// point.
            	item.reversePathMeasure.setPath(item.reversePath, true);
            	item.reversePathLength = item.reversePathMeasure.getLength();
            }
            
            item.buttonAction = spec.action;
        }        
    	
    	// Reset frame rate marker & launch initial interstitial text track.
    	frameTime = prevFrameTime = System.currentTimeMillis();
    	// Restarting elapsedTime at zero replays every button's delay and duration from the
    	// beginning.
    	elapsedTime = 0;

    	if (book.active)
    	{
    		// The sprite renderer is fetched only for an active scene; onDraw checks for null
    		// again before drawing sprites, because it may still be absent.
    		renderer = BookActivity.getRenderer();
    		
    		if (renderer != null)
    		{
    			renderer.configure(book.style);
    		}    		
    	}
    	
    	// Clearing idle lets touches through, though they are still ignored until interactive is
    	// set.
    	idle = false;
    }

    /**
     * Plays author intro sound.
     */
    @Override
    public final void onFlipFinished()
    {
		// Plays the configured menu sound when a page flip completes.
		SoundManager.getInstance();
		SoundManager.playSoundConfig(AppSettings.menuSoundConfig);
    }

    /**
     * Cleans up intro view.
     */
    @Override
    public final void onSlideFinished()
    {
		// Unload book bitmaps before switching.
		super.release();
		
		// After this cleanup the view holds no items, paint or scene, so it is not meant to be
		// drawn or touched again.
		pageBitmap = null;
		paint = null;        
        
		for (int i = 0; i < pageItems.size(); i++)
		{
			// Each item releases its own resources before its slot is cleared and the list is
			// dropped.
			AnimatedButton item = (AnimatedButton)pageItems.get(i);
			item.release();						
			pageItems.set(i, null);
		}
		
		pageItems.clear();
		pageItems = null;

		previousPage = null;
        backBitmap = null;
        overlayBitmap = null;
        book = null;
        appContext = null;
        renderer = null;
        
        if (startupImage != null)
        {
        	// The splash may already have been recycled and cleared by onDraw after its fade; the
        	// null check covers that case.
        	startupImage.recycle();
        	startupImage = null;
        }
        
        fadeInterpolator = null;
        dialog = null;
    }

    /**
     * Draws animated page items.
     */
    @Override
    protected final void onDraw(Canvas canvas)
    {        
    	// Returning here skips the invalidate at the end of the frame, so this view stops
    	// requesting redraws while paused until something invalidates it again.
    	if (AppSettings.isPaused)
    	{
    		return;
    	}
    	
		// Bitmap filtering smooths the scaled and rotated button images.
		paint.setFilterBitmap(true);
    	this.canvas = canvas;    	
    	// delta is the time step returned by the elapsedTime() method, not the field of that name;
    	// it advances fadeProgress or elapsedTime and drives pulses, paths and sprites.
    	long delta = elapsedTime();    	    			    	    	

        applyMatrix();		        

    	computeLayout();
		
		animateFlip(delta);
		
    	// Reset to base.
		Matrix savedTransform = new Matrix();        
		// setConcat stores pageMatrix × savedMatrix, so savedMatrix applies first and pageMatrix
		// after it; the per-item matrices below repeat this with the item's own matrix m applied
		// before both.
		savedTransform.set(savedMatrix);
		savedTransform.setConcat(pageMatrix, savedTransform);
		this.canvas.setMatrix(savedTransform);
        
    	// Draw white page base.
    	Rect target = new Rect();
    	// The white base covers the full screen size kept by BookActivity; setColor also resets
    	// the paint's alpha to 255, so the splash is first drawn fully opaque.
    	target.top = 0;
    	target.bottom = BookActivity.screenHeight;
    	target.left = 0;
    	target.right = BookActivity.screenWidth;
    	    	
    	paint.setColor(Color.WHITE);
    	canvas.drawRect(target, paint);    	

        // Show interstitial start frame if available.    	
		if (!skipIntro && (startupImage != null) && (fadeProgress < AppSettings.fadeDuration + AppSettings.slideDuration))
		{
			// Control fade over screenshot.
			if (fadeProgress > AppSettings.fadeDuration)
			{
				// Once fadeProgress passes fadeDuration, buttons are drawn at their start poses
				// beneath the splash, so they are already in place as it fades away. Items with
				// neither a bitmap nor visible set are skipped.
				for (int i = 0; i < pageItems.size(); i++)
    			{
					AnimatedButton item = (AnimatedButton)pageItems.get(i);
					ButtonSpec params = item.motion;

			    	if ((item.getBitmap() != null) || params.visible)
		    		{
						TransformState tw = params.tween;

						paint.setAlpha(params.alpha);			    	
						PointF pos = new PointF();
						Matrix m = new Matrix();	        	        	        	
	        	    	        	    	    	
			    		float maxScaleX = tw.startScale.x;
			    		float maxScaleY = tw.startScale.y;
			    		float maxX = tw.startPosition.x;
			    		float maxY = tw.startPosition.y;
			    		float rotation = tw.startRotation;
			    		
			    		if (item.getBitmap() != null)
			    		{
			    			// A bitmap is culled when its top-left lies past the screen's right or
			    			// bottom edge, or when its scaled right or bottom edge lies left of or
			    			// above zero.
			    			if ((maxX > BookActivity.screenWidth) || (maxY > BookActivity.screenHeight)
			    					|| (maxX + (item.getBitmap().getWidth() * maxScaleX) < 0) || (maxY + (item.getBitmap().getHeight() * maxScaleY) < 0))
			    			{
			    				continue;
			    			}

			    			// Scaling about the page centre moves the origin to -(s-1)·centre; the
			    			// translate adds that back so the top-left lands at (maxX, maxY).
			    			// Example: s 2 and pageWidth 800 move x=0 to -400, and then +400+maxX
			    			// gives maxX.
			    			m.preScale(maxScaleX, maxScaleY, pageWidth/2, pageHeight/2);
			    			m.postTranslate(maxX + ((maxScaleX - 1f) * pageWidth / 2f), maxY + ((maxScaleY - 1f) * pageHeight / 2f));

			    			float[] values = new float[9];
			    			m.getValues(values);			    			
			    			// The pivot is the scaled bitmap's centre: the matrix's translation,
			    			// which is the top-left, plus half the scaled size.
			    			m.postRotate(rotation, values[Matrix.MTRANS_X] + ((item.getBitmap().getWidth() * maxScaleX))/2, values[Matrix.MTRANS_Y]
					    		+ ((item.getBitmap().getHeight() * maxScaleY))/2);
			    		}
			    		
			    		// Draw button.			    		
			    		if (maxScaleX > .3 && maxScaleY > .3)
			    		{			    			
			    			// This phase draws only poses scaled above 0.3 on both axes.
			    			Matrix itemMatrix = new Matrix();
					    	itemMatrix.set(savedMatrix);
					    	itemMatrix.preConcat(m);
					        itemMatrix.setConcat(pageMatrix, itemMatrix);
					        
					        this.canvas.setMatrix(itemMatrix);
			    			item.draw(canvas, pos.x, pos.y, paint);
			    		}
		    		}
    			}								        
				
				// Reset matrix to draw over whole screen.
				canvas.setMatrix(savedMatrix);				
        	    				
        	    // Slowly fade off of the start image along eased curve.
				float age = fadeProgress - AppSettings.fadeDuration;

        		// Example: fadeDuration 500, slideDuration 1000 and fadeProgress 1000 give age 500
        		// and percent 0.5, which is eased to 0.75; alpha becomes 63 and the zoom factor
        		// 1.4125.
        		float percent = age / AppSettings.slideDuration;
        	    percent = fadeInterpolator.getInterpolation(percent);

        	    // Set alpha of startup image.	
        	    float alpha = 255f * (1f - percent);
        	    if (alpha < 0) {alpha = 0;}			        

        	    paint.setAlpha((int)alpha);

        	    // Add expanding zoom factor too.
	            float factor = 1f + .55f * percent;
			    
			    // Scale intro frame around the page center.
			    Matrix splashMatrix = new Matrix();
			    Matrix zoomMatrix = new Matrix();
			    	
			    splashMatrix.set(savedMatrix);
			    // The zoom is centred on the page and combined with savedMatrix only, without
			    // pageMatrix, so the splash grows evenly around the middle as it fades.
			    zoomMatrix.setScale(factor, factor, pageWidth / 2, pageHeight / 2);
			    splashMatrix.preConcat(zoomMatrix);			    			    			   

				this.canvas.setMatrix(splashMatrix);
			}
			
			// Draw opening screenshot frame for initial presentation.
			canvas.drawBitmap(startupImage, 0, 0, paint);
        	    	
        	// The progress advances after drawing, so the first frame shows the splash at
        	// fadeProgress 0; the phase ends when fadeProgress reaches fadeDuration plus
        	// slideDuration.
        	fadeProgress+=delta;
        	invalidate();        	
        }
    	
    	// Startup fade/animation frame done, so show either button art or dynamic text.
        else
        {
        	// Start author intro once, after the startup image.
        	if (!skipIntro && !AppSettings.audioMuted)
        	{
        		// introDone latches, so the music is stopped and the menu sound started only in
        		// the first frame after the splash; when muted or skipping, neither happens and
        		// the flag stays false.
        		if (!introDone)
        		{
        			introDone = true;        		
        			SoundManager.getInstance();
        			SoundManager.stopMusic();        		
        			SoundManager.getInstance();
        			SoundManager.playSoundConfig(AppSettings.menuSoundConfig);
        		}
        	}

        	paint.setAlpha(255);

        	// Animate buttons into place.
	    	if (!skipIntro)
	    	{
	    		// Can now clean up splash frame since fade-off already has occurred.
	        	if (startupImage != null)
	        	{
	        		// The splash is no longer drawn after its fade, so its memory is freed here on
	        		// the first button-phase frame.
	        		startupImage.recycle();
	        		startupImage = null;
	        	}	    		
	    		
	    		// Counts items that reached their end pose this frame; taps are enabled only when
	    		// the count matches the item count.
	    		int itemsDone = 0;
				
	    		for (int i = 0; i < pageItems.size(); i++)
				{        			
					AnimatedButton item = (AnimatedButton)pageItems.get(i);
					ButtonSpec params = item.motion;

	    	    	if ((item.getBitmap() != null) || params.visible)
		    		{
			    		TransformState tw = params.tween;

				    	PointF pos = new PointF();
				    	Matrix m = new Matrix();	        	        	        	        	    	    	
			    		
				    	float maxScaleX = tw.startScale.x;
			    		float maxScaleY = tw.startScale.y;
			    		float maxX = tw.startPosition.x;
			    		float maxY = tw.startPosition.y;
			    		float rotation = tw.startRotation;	   	    		
			    		
			    		boolean autoRotating = false;
			    		
			    		if (params.easing != Easing.NONE)
			    		{
				    		// The delay is measured from startTime, so the item holds its start
				    		// pose and start alpha until elapsedTime passes this mark.
				    		long showTime = (int)(params.scaleY*1000) + startTime;	            		

				    		if (elapsedTime <= showTime)
				    		{
					    		maxScaleX = tw.startScale.x;
					    		maxScaleY = tw.startScale.y;
					    		maxX = tw.startPosition.x;
					    		maxY = tw.startPosition.y;
					    		rotation = tw.startRotation;
					    		
					    		paint.setAlpha(params.alpha);
				    		}

				    		// Mid-animation: interpolate.
				    		else if (elapsedTime <= showTime + (params.scaleX*1000))
				    		{
				    			// Example: showTime 500, scaleX 1.5 and elapsedTime 1250 give 750
				    			// / 1500 = 0.5 before easing; exactly at the end the value is 1
				    			// and the item counts as done.
				    			float percent = (float)(elapsedTime - showTime) / (params.scaleX*1000);
				    			if (percent > 1) {percent = 1;}

				    			if (percent == 1)
				    			{
				    				itemsDone++;
				    			}			    			

				    			// Easing is applied once here, and the same eased value drives
				    			// position, scale, rotation and alpha together.
				    			percent = params.interpolator.getInterpolation(percent);        			

				    			if (params.touch != null)
				    			{	                				
			            			// Halving the eased value keeps the item on the outward curve:
			            			// 1 maps to half the loop's length, which is the end position,
			            			// and 0.5 to a quarter of it.
			            			float pathDistance = percent * .5f;			            			
			            			pathDistance *= item.reversePathLength;
			            			
			            			float pathPos[] = new float[2];
			            			float tan[] = new float[2];
			            			
			            			item.reversePathMeasure.getPosTan(pathDistance, pathPos, tan);
			            			
									PointF pt = new PointF();

									pt.x = pathPos[0];
									pt.y = pathPos[1];
				    				
				            		maxX = pt.x;
				            		maxY = pt.y;
				    			}
				    			else
				    			{
				    				// Without a return path the position moves in a straight line
				    				// from the start to the end position.
				    				maxX = tw.startPosition.x + ((tw.endPosition.x - tw.startPosition.x) * percent);
				    				maxY = tw.startPosition.y + ((tw.endPosition.y - tw.startPosition.y) * percent);		    				
				    			}
					    		
					    		maxScaleX = tw.startScale.x + ((tw.endScale.x - tw.startScale.x) * percent);
					    		maxScaleY = tw.startScale.y + ((tw.endScale.y - tw.startScale.y) * percent);		    				

				    			float start = tw.startRotation;
				    			float sweep = tw.endRotation - tw.startRotation;
				    			rotation = start + (sweep * percent);
					    		
					    		// Alpha blends from alpha to fadeAlpha; for example, 0 and 255 at
					    		// 0.5 give 127.
					    		paint.setAlpha((int)(params.alpha + ((params.fadeAlpha - params.alpha) * percent)));
							}
				    		
				    		// Animation finished.
				    		else
				    		{
					    		// Past its duration the item holds its end pose and fadeAlpha;
					    		// periodic items then switch to automatic rotation.
					    		maxScaleX = tw.endScale.x;
					    		maxScaleY = tw.endScale.y;
					    		maxX = tw.endPosition.x;
					    		maxY = tw.endPosition.y;
					    		rotation = tw.endRotation;
					    		
					    		paint.setAlpha(params.fadeAlpha);
					    		itemsDone++;
					    		
					    		// Periodic rotation once in final place.
					    		if (params.offsetX != 0)
					    		{
					    			autoRotating = true;
					    		}
				    		}
			    		}
			    		
			    		// No easing.
			    		else
			    		{
				    		// Items without easing appear at their end pose at once and count as
				    		// done from the first frame.
				    		maxScaleX = tw.endScale.x;
				    		maxScaleY = tw.endScale.y;
				    		maxX = tw.endPosition.x;
				    		maxY = tw.endPosition.y;				    		
				    		rotation = tw.endRotation;
				    		
				    		paint.setAlpha(params.fadeAlpha);
				    		itemsDone++;
				    		
				    		// Periodic rotation once in final place.
				    		if (params.offsetX != 0)
				    		{
				    			autoRotating = true;
				    		}
			    		}
			    		
			    		// Handle start warp & exit path.
			    		if (params.start != null)
			    		{
				    		// The oval offset from nextPosition is added after the pose is chosen,
				    		// so it applies in every phase above.
				    		PointF pt = item.nextPosition(delta);

				    		maxX += pt.x;
				    		maxY += pt.y;			    			
			    		}
			    		
			    		if (autoRotating)
			    		{
			    			// Automatic rotation replaces the tweened angle with the value
			    			// advanceProgress returns for this frame's time step.
			    			rotation = item.advanceProgress(delta);
			    		}
			    		
			    		if (item.getBitmap() != null)
			    		{
				    		// Culling here tests against the page size, while the splash and skip
				    		// branches test against the screen size.
				    		if ((maxX > pageWidth) || (maxY > pageHeight)
				    				|| (maxX + (item.getBitmap().getWidth() * maxScaleX) < 0)
				    				|| (maxY + (item.getBitmap().getHeight() * maxScaleY) < 0))
				    		{
				    			continue;
				    		}

			    			m.preScale(maxScaleX, maxScaleY, pageWidth / 2, pageHeight / 2);
				    		m.postTranslate(maxX + ((maxScaleX - 1f) * pageWidth / 2f), maxY + ((maxScaleY - 1f) * pageHeight / 2f));

			    			float[] values = new float[9];
			    			m.getValues(values);
			    			
			    			// Clamp minimum rotation.
			    			if (rotation < .1f && item.getBitmap().getWidth() < pageWidth / 2f)
			    			{
			    				// Any rotation below 0.1 degrees, negative ones included, is
			    				// raised to 0.1 for bitmaps narrower than half the page; wider
			    				// bitmaps keep their angle.
			    				rotation = .1f;
			    			}
			    			
			    			if (!autoRotating)
			    			{
				    			m.postRotate(rotation, values[Matrix.MTRANS_X] + ((item.getBitmap().getWidth() * maxScaleX)) / 2, values[Matrix.MTRANS_Y]
				    				+ ((item.getBitmap().getHeight() * maxScaleY)) / 2);			    					
			    			}
			    			else
			    			{
			    				// Periodic items rotate about the spec's offset point in page
			    				// coordinates rather than about their own centre.
			    				m.postRotate(rotation, params.offset.x, params.offset.y);
			    			}
			    		}
						
			    		// Draw button.
			    		if (!params.visible)
			    		{
				    		// A pressed item takes its alpha from pulseAlpha for this frame,
				    		// replacing the tweened alpha.
				    		if (params.pressed)
				    		{
					    		paint.setAlpha(BookActivity.pulseAlpha(delta));
				    		}

				    		if (maxScaleX > .03 && maxScaleY > .03)
				    		{
				    			// Draw label anchored.
				    		    Matrix itemMatrix = new Matrix();
				    		    // This phase has a lower scale threshold of 0.03, so items growing
				    		    // from small starting scales appear sooner.
				    		    itemMatrix.set(savedMatrix);
				    		    itemMatrix.preConcat(m);
				    		    itemMatrix.setConcat(pageMatrix, itemMatrix);
				    		    
				    		    this.canvas.setMatrix(itemMatrix);			    			
					    		item.draw(canvas, pos.x, pos.y, paint);
				    		}
			    		}

			    		// Draw renderer sprites.
			    		else
			    		{
			    			// Items with visible set draw the renderer's sprites instead of their
			    			// own bitmap; renderer.update runs once for each such item in every
			    			// frame.
			    			if (book.active)
			    			{
				    			if (renderer != null)
				    			{                	
				    				Matrix screenMatrix = new Matrix();
				    				screenMatrix.set(savedMatrix);
				    				screenMatrix.setConcat(pageMatrix, screenMatrix);

				    				this.canvas.setMatrix(screenMatrix);
				    						    				
				    				// The renderer takes seconds: a 16 ms step becomes 0.016.
				    				float time = (float)(delta) / 1000;
				    				
				    				renderer.update(time);
				    				
				    				Snowflake nextGlyph;
				    				Bitmap glyph;
				    				
				    				// Render screen items.			    				
				        			for (int glyphNum = 0; glyphNum < renderer.count; glyphNum++)
				        			{
				        				// Each sprite picks its bitmap through its bitmapIndex and
				        				// is drawn at its own position under the page matrix.
				        				nextGlyph = (Snowflake)renderer.flakes.get(glyphNum);
					    				glyph = (Bitmap)renderer.bitmaps.get(nextGlyph.bitmapIndex);
					    				
					    				canvas.drawBitmap(glyph, nextGlyph.posX, nextGlyph.posY, paint);
				        			}
				    			}		    				
			    			}			    			
			    		}
		    		}
				}

	    		// The timeline advances only after drawing, so the first frame is drawn at
	    		// elapsedTime 0.
	    		elapsedTime+=delta;
	    		// interactive is only ever set in this view, never cleared, so once every item is
	    		// done, taps stay enabled.
	    		if (itemsDone == pageItems.size())
	    		{
	    			interactive = true;
	    		}
	    	}

	    	// Go straight to interactive post-animation state from start if
	    	// intro is marked as not enabled.
	    	else
	    	{
	    		// With the intro skipped, taps are enabled at once and every item is drawn at its
	    		// end pose with fadeAlpha.
	    		interactive = true;	    		
	    		
				for (int i = 0; i < pageItems.size(); i++)
    			{
	    			boolean autoRotating = false;

					AnimatedButton item = (AnimatedButton)pageItems.get(i);
					ButtonSpec params = item.motion;
					
					if ((item.getBitmap() != null) || params.visible)
					{
						TransformState tw = params.tween;
						
						paint.setAlpha(params.fadeAlpha);
						PointF pos = new PointF();
						Matrix m = new Matrix();        	    	    	    	    	
			    		
				    	float maxScaleX = tw.endScale.x;
			    		float maxScaleY = tw.endScale.y;
			    		float maxX = tw.endPosition.x;
			    		float maxY = tw.endPosition.y;
			    		float rotation = tw.endRotation;
			    		
			    		if (params.offsetX != 0.0f)
			    		{			    		
			    			autoRotating = true;
			    		}
			    		
			    		// Handle start warp & exit path.
			    		if (params.start != null)
			    		{
				    		PointF pt = item.nextPosition(delta);

				    		maxX += pt.x;
				    		maxY += pt.y;			    			
			    		}
			    		
			    		if (autoRotating)
			    		{
			    			rotation = item.advanceProgress(delta);
			    		}
			    		
			    		if (item.getBitmap() != null)
			    		{
			    			// As in the splash phase, culling here tests against the screen size.
			    			if ((maxX > BookActivity.screenWidth) || (maxY > BookActivity.screenHeight)
			    					|| (maxX + (item.getBitmap().getWidth() * maxScaleX) < 0)
				    				|| (maxY + (item.getBitmap().getHeight() * maxScaleY) < 0))
			    			{
			    				continue;
			    			}			    			

			    			m.preScale(maxScaleX, maxScaleY, pageWidth/2, pageHeight/2);
			    			m.postTranslate(maxX + ((maxScaleX - 1f) * pageWidth / 2f), maxY + ((maxScaleY - 1f) * pageHeight / 2f));			    			

			    			float[] values = new float[9];
			    			m.getValues(values);
			    			
			    			// Clamp minimum rotation.
			    			if (rotation < .1f && item.getBitmap().getWidth() < pageWidth / 2)
				    		{
				    			rotation = .1f;
				    		}
				    			
				    		if (!autoRotating)
				    		{
					    		m.postRotate(rotation, values[Matrix.MTRANS_X] + ((item.getBitmap().getWidth() * maxScaleX)) / 2, values[Matrix.MTRANS_Y]
					    		    + ((item.getBitmap().getHeight() * maxScaleY)) / 2);			    					
				    		}
				    		else
				    		{
				    			m.postRotate(rotation, params.offset.x, params.offset.y);
				    		}			    			
			    		}
			    		
			    		// Draw button.
			    		if (!params.visible)
			    		{
				    		if (params.pressed)
				    		{
					    		paint.setAlpha(BookActivity.pulseAlpha(delta));
				    		}

				    		if (maxScaleX > .3 && maxScaleY > .3)
				    		{
				    			// Draw image item anchored.
			    				Matrix itemMatrix = new Matrix();
			    				// Only poses scaled above 0.3 on both axes are drawn in this
			    				// branch.
			    				itemMatrix.set(savedMatrix);
			    				itemMatrix.preConcat(m);
			    				itemMatrix.setConcat(pageMatrix, itemMatrix);
			    				
			    				this.canvas.setMatrix(itemMatrix);
					    		
					    		item.draw(canvas, pos.x, pos.y, paint);
				    		}
			    		}			    		
			    		else
			    		{
			    			// Renderer sprites are drawn and updated exactly as in the animated
			    			// branch.
			    			if (book.active)
			    			{
				    			if (renderer != null)
				    			{		                	
				    				Matrix screenMatrix = new Matrix();
				    				screenMatrix.set(savedMatrix);
				    				screenMatrix.setConcat(pageMatrix, screenMatrix);

				    				this.canvas.setMatrix(screenMatrix);
				    						    				
				    				float time = (float)(delta) / 1000;
				    				
				    				renderer.update(time);
				    				
				    				Snowflake nextGlyph;
				    				Bitmap glyph;
				    				
				    				// Render screen items.			    				
				        			for (int glyphNum = 0; glyphNum < renderer.count; glyphNum++)
				        			{
				        				nextGlyph = (Snowflake)renderer.flakes.get(glyphNum);
					    				glyph = (Bitmap)renderer.bitmaps.get(nextGlyph.bitmapIndex);
					    				
					    				canvas.drawBitmap(glyph, nextGlyph.posX, nextGlyph.posY, paint);
				        			}
				    			}
			    			}			    			
			    		}
					}
    			}

	    		// elapsedTime still advances here, because the prompt check below compares it
	    		// against 1000 when returning to the menu.
	    		elapsedTime+=delta;
	    	}
	    	
    	    // The alpha is restored and the base matrix applied so the overlay and zoom frame are
    	    // not drawn with a button's alpha or transform.
    	    paint.setAlpha(255);

    	    // Reset matrix to draw over whole screen.
			Matrix screenMatrix = new Matrix();
			screenMatrix.set(savedMatrix);
		    screenMatrix.setConcat(pageMatrix, screenMatrix);	
		    
		    this.canvas.setMatrix(screenMatrix);
			
			// Draw hotspot overlay if present.
			if (BookActivity.hotspots != null)
			{
				// The overlay is drawn only when both the hotspot set and its image exist, the
				// same pair that ACTION_UP requires before testing hotspot regions.
				if (BookActivity.hotspotImage != null)
				{
					canvas.drawBitmap(BookActivity.hotspotImage, BookActivity.hotspotFrame.left, BookActivity.hotspotFrame.top, paint);				
				}
			}
			
			// Show pending prompt once the intro animation is done.
			if ((elapsedTime > endTime && !skipIntro) || (elapsedTime > 1000 && AppSettings.menuReturned))
			{
				// The review prompt takes priority; at most one prompt opens per frame, and each
				// flag is cleared as its prompt is shown so it never repeats.
				if (AppSettings.showReviewPrompt)
				{					
					BookActivity.promptHandler.showReview();
					AppSettings.showReviewPrompt = false;
				}
				else if (AppSettings.alertPending)
				{
					BookActivity.promptHandler.showPrompt(null, true, null);
					AppSettings.alertPending = false;
				}
				
				// menuReturned is cleared whenever the timing test passes, even if no prompt was
				// pending.
				AppSettings.menuReturned = false;
			}

            // drawZoomFrame receives the same frame time step as the rest of the drawing.
            drawZoomFrame(delta);
            
            // Check if done scrolling and need to reset renderer.
        	if (scrollDone)
        	{
        		// When scrolling ends, the pages are reset once and the flag is cleared so the
        		// reset does not repeat next frame.
        		BookActivity.resetPages();
        		
        		scrollDone = false;
        	}
	    	
	    	// Requesting the next frame keeps the animation, pulses and sprites running.
	    	invalidate();
        }
    }        

	/**
	 * No child views are positioned; everything on this page is drawn in onDraw.
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {}	

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Events are consumed but ignored while a dialog or page change is in progress, or before
		// the buttons finish animating.
		if (idle || scrolling || flipping || (!interactive))
		{
			return true;
		}
		
		int eventCode = event.getAction();

		if (eventCode == MotionEvent.ACTION_DOWN)
		{		
			float x = event.getX(0);
			float y = event.getY(0);			

			// animating marks that a press began here; ACTION_UP acts only after it, so a release
			// without a matching press does nothing.
			animating = true;
			elapsed = System.currentTimeMillis();

			// Remember touch point.
			zoomPoint.x = event.getX(0);
			zoomPoint.y = event.getY(0);

	    	// Bounds are tested with strict inequalities, so a touch exactly on an edge misses;
	    	// only items with an action get the highlight, and the search stops at the first one.
	    	for (int itemNum = 0; itemNum < pageItems.size(); itemNum++)
	    	{
        		AnimatedButton currentItem = (AnimatedButton)pageItems.get(itemNum);
	    		Rect bounds = currentItem.bounds;

				if (x > bounds.left && x < bounds.right)
				{
					if (y > bounds.top && y < bounds.bottom)
					{				
						if (currentItem.motion.action != ButtonAction.BUTTONACTION_NONE)
						{
							((AnimatedButton)pageItems.get(itemNum)).showAlt = true;
							return true;
						}
					}
	        	}
			}
		}

		else if (eventCode == MotionEvent.ACTION_UP)
		{
			if (animating)
			{
				animating = false;
				
				float x = event.getX(0);
				float y = event.getY(0);
				
				// Handle taps on hotspot areas.
        		if (BookActivity.hotspots != null && BookActivity.hotspotImage != null)
        		{
					// Hotspot regions are tested before buttons, so a release inside a region
					// opens its prompt and no button action runs.
					for (int i = 0; i < BookActivity.hotspots.regions.length; i++)
			        {
						if (BookActivity.hotspots.regions[i].contains((int)x, (int)y))
						{
							BookActivity.promptHandler.showPrompt(BookActivity.hotspots.title, false, BookActivity.hotspots.labels);					        				        						
							return true;
						}					        
			        }    
        		}
		        
        		// Buttons are tested again on release; an action runs only if the finger lifts
        		// inside a button's bounds.
        		for (int i = 0; i < pageItems.size(); i++)
				{
        			AnimatedButton currentItem = (AnimatedButton)pageItems.get(i);
		    		Rect bounds = currentItem.bounds;
					
					if (x > bounds.left && x < bounds.right)
					{
						if (y > bounds.top && y < bounds.bottom)
						{
							switch (currentItem.motion.action)
							{
								// Continue reading: Show resume message before proceeding.
								case BUTTONACTION_READTOME:
								case BUTTONACTION_READITMYSELF:
								case BUTTONACTION_AUTOPLAY:
									
									// idle blocks further touches until a dialog listener clears
									// it or reading starts.
									idle = true;									
									BookActivity.playSound(2);
									dialog = new AlertDialog.Builder(getContext()).create();
									
									// The cancel listener clears idle and the highlights when the
									// dialog is cancelled by the back key or through prepare().
									dialog.setOnCancelListener(new ResumeCancelListener(this));
									
									if (currentItem.motion.action == ButtonAction.BUTTONACTION_READTOME)
									{
										dialog.setTitle("Would you like to resume where you left off?");
										BookActivity.readMode = ReadMode.READMODE_READTOME;
									}
									else if (currentItem.motion.action == ButtonAction.BUTTONACTION_READITMYSELF)
									{
										dialog.setTitle("Would you like to resume where you left off?");
										BookActivity.readMode = ReadMode.READMODE_READMYSELF;										
									}
									else
									{
										// Auto-play shows its own title and message; with no saved
										// resume state it offers only OK and CANCEL.
										BookActivity.readMode = ReadMode.READMODE_AUTOPLAY;
										
										dialog.setTitle("Auto play is self-running.");
										dialog.setMessage("Use Home button to quit.");
										
										BookActivity activity = (BookActivity)getParent();
										
										// A resume state with width zero or less takes the path
										// with no resume option.
										if (activity.resumeState.width <= 0)						            				
										{
											dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new AutoPlayOkListener(this));
											dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new AutoPlayCancelListener(this));

											dialog.setIcon(0);

											dialog.show();
											
											// The dialog's button views exist only after show(),
											// so their text size is set afterwards.
											dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);											
											dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
											
											return true;
										}
									}

									BookActivity activity = (BookActivity)getParent();
									// Read modes and auto-play with a saved state of zero width or
									// less start reading at once through startReading(true,
									// false), without showing the dialog; the read mode set above
									// still applies.
									if (activity.resumeState.width <= 0)
									{
										((BookActivity)this.getParent()).startReading(true, false);
										
						        		return true;
									}									

									// RESUME calls startReading with true as the second argument,
									// START OVER resets the tally and calls it with false, and
									// CANCEL only clears the highlights and idle.
									dialog.setButton(DialogInterface.BUTTON_POSITIVE, "RESUME", new ResumeListener(this));
									dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new ResumeDismissListener(this));
									dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "START OVER", new StartOverListener(this));

									dialog.setIcon(0);
									dialog.show();

									dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
									dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
									dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
									
					        		return true;
								
								// Info page.
								case BUTTONACTION_INFO:
									
			    					// The info page opens with a rotation transition; the pressed
			    					// highlight is left as it is.
			    					BookActivity.playSound(2);
	
			    					((BookActivity)getParent()).showPage(PageType.PAGETYPE_INFO, TransitionType.TRANSITION_ROTATION);
						    		return true;
								
								// More apps page; also clears button highlights.
								case BUTTONACTION_PROMO:
									
			    					// The promo page opens with a rotation transition, and every
			    					// highlight is cleared before returning.
			    					BookActivity.playSound(2);
			    					((BookActivity)getParent()).showPage(PageType.PAGETYPE_APPS, TransitionType.TRANSITION_ROTATION);
				            		
				            		for (int j = 0; j < pageItems.size(); j++)
				                	{
				                		((AnimatedButton)pageItems.get(j)).showAlt = false;
				                	}
				            		
						    		return true;

								// Other actions fall through so the remaining items are still
								// tested and the highlights are cleared below.
								default:
									break;
							}
						}
					}					        
				}

    			// Reached when the release handled no action, so the pressed highlight from
    			// ACTION_DOWN is removed.
    			resetPageStates();
			}
		}

		// Every event is reported as consumed, so this view keeps receiving the rest of each
		// gesture.
		return true;
	}		
}
