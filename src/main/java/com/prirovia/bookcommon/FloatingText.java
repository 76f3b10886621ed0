/*
 * Animates one caption taken from an element hotspot. setup reads the text, colours and size and
 * creates the Paint; init positions the text, shrinks it to fit the screen, clamps it on-screen
 * and picks a random tilt; buildBitmap renders the outlined text. After that, update and draw run
 * each frame through three phases. In the fly-in phase (alive) the text moves from target to start
 * while growing and untilting. It then holds (rising) and finally fades (falling), after which the
 * bitmap is recycled. Typefaces loaded from assets are shared across instances through
 * AppSettings.fontCache, keyed by font name.
 */
package com.prirovia.bookcommon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public final class FloatingText {
	int fillColor;
	int strokeColor;
	
	private int viewWidth, viewHeight;
	private float startX, startY, targetX, targetY;
	private float rotation;
	/**
	 * Set by draw: 1 until falling, then 1 - fallTime / captionFallTime, clamped to 0..1.
	 */
	public float alpha = 1.0f;
	private boolean alive;
	/**
	 * Seconds counted only while a built bitmap exists, so the fly-in starts once buildBitmap has
	 * run.
	 */
	private float elapsedTime;
	
	public Rect bounds;
	
	private Paint textPaint;
	Bitmap bitmap;
	Paint bitmapPaint = new Paint();
	public List items;

	/**
	 * In milliseconds; update and draw divide it by 1000 before comparing with seconds.
	 */
	public float duration = 0;
	boolean soundPlayed = false;
	boolean silent = false;

	/**
	 * Seconds of rising before draw switches to falling; setup sets it to captionMaxScale.
	 */
	public float holdLimit;
	public float textSize;
	
	// animation parameters
	private boolean rising, falling;
	private float riseTime, fallTime;
	private DecelerateInterpolator interpolator;
	

	
	boolean fitToWidth;
	Typeface typeface;
	String text, subText;
	
	private float strokeWidth, textSizeValue, baseTextSize;
	private float textWidth, textHeight, descent, textScaleX;
	
	String soundPath;
	float lifetime = AppSettings.captionLifetime;
	/**
	 * Extra seconds after duration plus fadeSpeed before the caption sound plays.
	 */
	float soundDelay = 0.0f;
	
	String label;
	
		
	public FloatingText()
	{
		items = new ArrayList();
	}
	
	public final void release()
	{
		bounds = null;
		textPaint = null;
		typeface = null;
		
		if (this.bitmap != null)
			this.bitmap.recycle();
		this.bitmap = null;
		bitmapPaint = null;
		
		interpolator = null;
		
		for (int i = 0; i < items.size(); i ++)
			items.set(i, null);
			
		items.clear();
		items = null;
	}
	
	/**
	 * setup must run first because it creates textPaint. A null typeface is looked up by
	 * captionFontName in the shared cache, and the font is loaded and cached on a miss. When
	 * wordMatched is false, start and target both begin at the origin.
	 */
	public final void init(int viewWidth, int viewHeight, float x, float y, Typeface typeface, float originX, float originY, boolean wordMatched) {
		
		String filePath;
		int i;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		startX = originX;
		startY = originY;
		if (typeface == null)
		{
			filePath = "fonts/".concat(AppSettings.captionFontName).concat(".ttf");
		
			for (i = 0;  i < AppSettings.fontCache.size(); i ++)
			{
				if (AppSettings.captionFontName.equals(((FontEntry)AppSettings.fontCache.get(i)).fontName))
				{
					this.typeface = ((FontEntry)AppSettings.fontCache.get(i)).typeface;					
					break;
				}
				
			}
			
			// i equals the size only when the loop ended without a match.
			if (i == AppSettings.fontCache.size())
			{
				FontEntry entry = new FontEntry();
				this.typeface = Typeface.createFromAsset(AppSettings.appContext.getAssets(),filePath);
				entry.fontName = AppSettings.captionFontName;
				entry.typeface = this.typeface;
				AppSettings.fontCache.add(entry);
			}
		}
		else
			this.typeface = typeface;
	
		fitToWidth = wordMatched;
		if (wordMatched)
		{
			targetX = x;
			targetY = y;
		}
		else
		{
			targetX = startX;
			targetY = startY;
		}
		textPaint.setTypeface(this.typeface);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setStrokeWidth(strokeWidth);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextSize(textSizeValue);
		
		// reconfigure text size if we're too wide
		if (fitToWidth)
		{
			textWidth = textPaint.measureText(text, 0, text.length()) + strokeWidth * 2.0f;		
			if (textWidth > BookActivity.screenWidth * 0.75f)
			{
				// Scales the size by the overflow ratio: width 900 against a 750 limit turns size
				// 40 into 750 / 900 * 40 = 33.3, then measures again, since the stroke padding
				// does not shrink.
				textSizeValue = BookActivity.screenWidth * 0.75f / textWidth * textSizeValue;
				
				textPaint.setTextSize(textSizeValue);		
				textWidth = textPaint.measureText(text, 0, text.length()) + strokeWidth * 2.0f;		
			}
			
			// get relative size
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			
			startX -= textWidth / 2.0f;
			textHeight = fm.descent - fm.ascent;
			startY -= textHeight / 2.0f;		
			
			descent = fm.descent;
		
			// Raises the target by captionStartScale times the height above the baseline.
			float diff = AppSettings.captionStartScale * (textHeight - descent);
			targetY -= diff;
		}
		else
		{
			startX = targetX;
			startY = targetY;
			// The target is centred using the base size and the start using the enlarged
			// textSizeValue, so each is centred for the size it is drawn at.
			textPaint.setTextSize(baseTextSize);
			textWidth = textPaint.measureText(text, 0, text.length());
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			textHeight = fm.descent - fm.ascent;
			targetX -= textWidth / 2.0f;
			targetY -= textHeight / 2.0f;		
			
			textPaint.setTextSize(textSizeValue);
			textWidth = textPaint.measureText(text, 0, text.length()) + strokeWidth * 2.0f;		
			if (textWidth > BookActivity.screenWidth * 0.85f)
			{
				textSizeValue = BookActivity.screenWidth * 0.85f / textWidth * textSizeValue;
				
				textPaint.setTextSize(textSizeValue);
				textWidth = textPaint.measureText(text, 0, text.length()) + strokeWidth * 2.0f;		
			}
			
			// get relative size
			Paint.FontMetrics fm2 = textPaint.getFontMetrics();
			
			textHeight = fm2.descent - fm2.ascent;		
			descent = fm2.descent;
		
			startX -= textWidth / 2.0f;
			startY -= textHeight / 2.0f;
		}
			
		// clamp it to a decent onscreen location
		if (startX > viewWidth - (textWidth + AppSettings.captionEdgeMargin))
			startX = viewWidth - (textWidth + AppSettings.captionEdgeMargin);
		if (startX < AppSettings.captionEdgeMargin)
			startX = AppSettings.captionEdgeMargin;
		if (startY > viewHeight - (textHeight * 1.5f))
			startY = viewHeight - (textHeight * 1.5f);
		if (startY < textHeight * 0.5f)
			startY = textHeight * 0.5f;
		
		// reset animation state
		rising = false;
		riseTime = 0.0f;
		falling = false;
		fallTime = 0;
		rotation = 0;
		// Math.random gives a tilt in [-10, 10) degrees, resampled until its magnitude is at least
		// 2.
		while (Math.abs(rotation) < 2.0f)
			rotation = ((float) Math.random() - 0.5f) * 20.0f;
		elapsedTime = 0;
		alive = true;
		bitmapDirty = true;
		
		interpolator = new DecelerateInterpolator();
	}
	/**
	 * True from init until buildBitmap; meanwhile update does not count elapsedTime and draw skips
	 * the bitmap.
	 */
	private boolean bitmapDirty;

	/**
	 * hotspot indexes el.media.hotspots. A fontSize below 1 becomes 27, and the stroke width
	 * scales with el.media.origin.x.
	 */
	public final void setup(Element el, int hotspot, String label, float duration, String soundPath, float lifetime, int fillColor, int strokeColor, boolean silent) {
		this.silent = silent;
		this.label = label;
		this.duration = duration;
		this.soundPath = soundPath;
		this.lifetime = lifetime;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
		strokeWidth = AppSettings.captionStrokeFactor * el.media.origin.x;
	
		text = ((HotspotInfo)el.media.hotspots.get(hotspot)).caption;
		subText = ((HotspotInfo)el.media.hotspots.get(hotspot)).matchText;
		
		baseTextSize = el.definition.fontSize;
		if (baseTextSize < 1.0f)
			baseTextSize = 27.0f;
		
		// The starting size is enlarged: base 30 with captionStartScale 0.5 gives 60.
		textSizeValue = baseTextSize / AppSettings.captionStartScale;
		textSize = baseTextSize;
		
		textPaint = new Paint();
		// configure glyphs
		if (el.definition.font.typeface == null)
		{
			int i;
			String filePath = "fonts/".concat(AppSettings.captionFontName).concat(".ttf");
		
			for (i = 0;  i < AppSettings.fontCache.size(); i ++)
			{
				if (AppSettings.captionFontName.equals(((FontEntry)AppSettings.fontCache.get(i)).fontName))
				{
					textPaint.setTypeface(((FontEntry)AppSettings.fontCache.get(i)).typeface);
					break;
				}
				
			}
			
			if (i == AppSettings.fontCache.size())
			{
				FontEntry entry = new FontEntry();
				Typeface typeface = Typeface.createFromAsset(AppSettings.appContext.getAssets(),filePath);
				textPaint.setTypeface(typeface);
				entry.fontName = AppSettings.captionFontName;
				entry.typeface = typeface;
				AppSettings.fontCache.add(entry);
			}
		}
		else
			textPaint.setTypeface(el.definition.font.typeface);
		
		textPaint.setAntiAlias(true);
		textPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextSize(textSize);
		textPaint.setFilterBitmap(true);
			
		startX = 0.0f;
		startY = 0.0f;
		alive = false;
		elapsedTime = 0;
		rotation = 0;
		fallTime = 0;
		riseTime = 0;
		bounds = new Rect();
		bounds.set(((HotspotInfo)el.media.hotspots.get(hotspot)).bounds);
 
		textScaleX = 1.0f;
		holdLimit = AppSettings.captionMaxScale;
	}

	/**
	 * Advances the clocks only; draw changes the phase flags. Returns false only once fallTime has
	 * passed captionFallTime and elapsedTime has passed duration plus twice fadeSpeed; every other
	 * path returns true.
	 */
	public final boolean update(float timeSinceLastFrame) {

		if (bitmap != null && !bitmapDirty)
			elapsedTime += timeSinceLastFrame / 1000.0f;

		if (falling)
			fallTime += timeSinceLastFrame / 1000.0f;
		else if (rising)
			riseTime += timeSinceLastFrame / 1000.0f;

		// recycle record
		if (fallTime > AppSettings.captionFallTime && elapsedTime > (duration / 1000.0f) + AppSettings.fadeSpeed * 2.0f)
			return false;
		if (riseTime > (holdLimit))
			return true;
		if (elapsedTime > AppSettings.captionFlyInTime)
			return true;

		return true;
	}

	/**
	 * Returns false without drawing once all three phase flags are clear.
	 */
	public final boolean draw(Canvas canvas) {
		if (!alive && !rising && ! falling)
			return false;
		
		textPaint.setStrokeWidth(0.0f);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);
		
		float delta = 0.0f;
		float scaleSize = 1.0f;
		alpha = 1.0f;
		
		// falling
		if (falling)
		{
			alpha = 1.0f - fallTime / AppSettings.captionFallTime;
			if (alpha < 0.0f)
				alpha = 0.0f;
			if (alpha > 1.0f)
				alpha = 1.0f;
		}
			
		if (falling)
			delta = 1.0f;
		else
		{
			if (rising)
				delta = 1.0f;
			else
			{
				float time;
				// The ratio can exceed 1 during the hold; delta is clamped just below.
				time = (elapsedTime) / AppSettings.captionFlyInTime;					
				delta = interpolator.getInterpolation(time);
			}
		}
		
		// The sound plays at most once, when elapsedTime passes duration + fadeSpeed + soundDelay,
		// unless silent is set or extra sounds are off.
		if (!silent && AppSettings.extraSoundsEnabled && soundPath != null && !soundPlayed)
		{
			if (elapsedTime > ((duration / 1000.0f) + AppSettings.fadeSpeed + soundDelay))
			{
				soundPlayed = true;
				
				SoundManager.getInstance().playSound(soundPath,AppSettings.captionSoundVolume);
			}
		}
			
		if (delta < 0.0f) delta = 0.0f;
		if (delta > 1.0f) delta = 1.0f;

		float amount = delta;		
		// getMatrix returns a copy, which is edited and then reset to identity below, so the
		// canvas always ends with an identity matrix.
		Matrix matrix = canvas.getMatrix();
				
		float rotate = rotation * amount;
		if (bitmap != null && !bitmapDirty && !((text.length() == 1) && AppSettings.hideOneLetterCaptions)) {
			int fontAlpha = (int) (255 * (alpha));
			textPaint.setAlpha(fontAlpha);
					
			// Grows from captionStartScale at amount 0 to 1 at amount 1; a start scale of 0.5 at
			// amount 0.5 gives 0.75.
			scaleSize = AppSettings.captionStartScale + (1.0f - AppSettings.captionStartScale) * amount;
			
			// horizontal scale grows from 1 / captionFullScale to 1 as the text lands
			float scaleX = (amount - ((amount - 1.0f) / AppSettings.captionFullScale)) * scaleSize;
	
			float px = (targetX + (startX - targetX) * amount);
			float py = (targetY + (startY - targetY) * amount);
			matrix.preTranslate(px,py);
			// Rotates about the centre of the scaled text, so the tilt does not shift it sideways.
			matrix.preRotate(rotate,(textWidth * scaleX) / 2,  (textHeight * scaleSize) / 2);
			matrix.preScale(scaleX, scaleSize);
			canvas.setMatrix(matrix);
			canvas.drawBitmap(bitmap, 0, 0, textPaint);
		}
	
		matrix.reset();
		canvas.setMatrix(matrix);
		
		// recycle record
		if (fallTime > AppSettings.captionFallTime && elapsedTime > (duration / 1000.0f) + AppSettings.fadeSpeed * 2.0f)
		{	
			falling = false;
			alive = false;
		}
		else if (riseTime > (holdLimit))
		{
			rising = false;
			falling = true;
		}
		else if (elapsedTime > AppSettings.captionFlyInTime)
			rising = true;
		
		// Frees the bitmap on the frame the animation ends.
		if (!alive && !rising && !falling) {
			if (this.bitmap != null)
				this.bitmap.recycle();
			this.bitmap = null;
		}
		
		// report whether the text is still animating
		if (alive || rising || falling)
			return true;
		else
			return false;
	}

	/**
	 * The next draw returns false at its first check.
	 */
	public final void stop() {
		alive = false;
		rising = false;
		falling = false;
	}
	
	/**
	 * init must have set textWidth and textHeight. Text is drawn at x = strokeWidth, since the
	 * width includes stroke padding on both sides, with the baseline descent and stroke above the
	 * bottom. A translucent stroke pass (220 * alpha) is drawn first, then an opaque fill pass on
	 * top.
	 */
	public final void buildBitmap()
	{
		int y = (int) textHeight - (int) descent - (int)strokeWidth;
		
		bitmapPaint.setTypeface(typeface);
		bitmapPaint.setTextAlign(Paint.Align.LEFT);
		bitmapPaint.setTextScaleX(textScaleX);
		bitmapPaint.setTextSize(textSizeValue);
		bitmap = Bitmap.createBitmap((int)textWidth, (int)textHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
				
		bitmapPaint.setStrokeWidth(strokeWidth);
		bitmapPaint.setColor(strokeColor);
		bitmapPaint.setAlpha((int)(220 * alpha));
		bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		c.drawText(text, strokeWidth, y, bitmapPaint);
		
		bitmapPaint.setColor(fillColor);
		bitmapPaint.setAlpha((int)(255 * alpha));
		bitmapPaint.setStyle(Paint.Style.FILL);
		c.drawText(text, strokeWidth, y, bitmapPaint);
		
		bitmapDirty = false;
	}
}
