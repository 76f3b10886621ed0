package com.prirovia.bookcommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

import com.prirovia.bookonefishtwofish_app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public final class PageView extends PageTurnView {
	Size pageState = new Size();

	boolean returnPending = false;
	boolean pageReady = false;
	boolean touchEnabled = true;
	boolean redrawPending =  false;

	private float pageScaleFactor = 1.0f;
	private Rect pageBounds;
	PointF pageScale = new PointF();
	PointF scratchPoint = new PointF();
	Matrix pageMatrix2 = new Matrix();
	Matrix displayMatrix = new Matrix();

	private List hitAreas;
	private List animations;

	float tapHintStart = 0.0f;
	float swipeHintStart = 0.0f;
	float tapWordsHintStart = 0.0f;
	float hintTime = 0.0f;
	float hintAnimTime = 0.0f;
	boolean hintShowing = false;
	boolean tapHintDismissing = false;
	boolean tapWordsHintDismissing = false;
	int tapHintAlpha = 0;
	int tapWordsHintAlpha = 0;
	float lastTouchX;

	Interpolator pageInterpolator;
	Interpolator hintInterpolator;

	ResetFlagTask pageTask;
	Timer pageTimer;

	long transitionElapsed;
	long transitionOffset;
	long transitionDuration;
	long pageDuration;

	boolean released = false;
	long touchStartTime;
	PointF startPoint2 = new PointF();
	PointF endPoint2 = new PointF();
	
	public AlertDialog dialog;

	TransformState transitionCorners;
	boolean transitionDone;

	private boolean isPlaying;

	int hitIndex;
	Element currentPage;
	AssetImageLoader imageLoader;

	float swipeHintElapsed = 0.0f;
	float tapHintElapsed = 0.0f;
	float tapWordsHintElapsed = 0.0f;

	boolean swipeReleased = false;
	boolean swipeActive = false;
	boolean touchAccepted = true;
	boolean swiping = false;
	boolean busy = false;
	Timer swipeTimer;
	HoldTimerTask swipeTask;
	Timer tallyTimer;
	ScheduledCallTask tallyTask;
	
	
	ArrayList hotspotBitmaps = new ArrayList();
	ArrayList hotspotMatrices = new ArrayList();
	Element hotspotPage = null;
	
	boolean clearingAnimations = false;

	public PageView(final Context c) {
		super(c);
		AppSettings.menuShowing = false;
		appContext = c;
		zoomAnimation = new PageRenderer();
		paint = new Paint();
		hitIndex = 0;
		animating = false;
		offsetY = 0.0f;
		zoomPoint = new PointF(0.0f, 0.0f);
		overlayBitmap = BookActivity.normalOverlay;
		bounds = BookActivity.overlayBounds;
		setWillNotDraw(false);

	}

	private boolean hitTestHotspots(float touchX, float touchY) {
		// Word taps apply only with wordTapEnabled, while text is not playing and touches are
		// accepted. A hit highlights that word and starts dismissing the tap-words hint.
		if (AppSettings.wordTapEnabled && !isPlaying && touchAccepted) {
			for (int i = 0; i < zoomAnimation.wordIndexes.size(); i++) {
				ZoomAnimation za = (ZoomAnimation) zoomAnimation.words
						.get(((Integer) zoomAnimation.wordIndexes.get(i))
								.intValue());
				RectF bounds = za.bounds;
				if (touchX > bounds.left && touchX < bounds.right
						&& touchY > bounds.top && touchY < bounds.bottom) {
					zoomAnimation.highlightWord(i, this);
					if (shadowBitmap != null && !tapWordsHintDismissing && !AppSettings.tapWordsHintFaded) {
						tapWordsHintDismissing = true;
						hintTime = 0.0f;
						tapWordsHintElapsed = 0.0f;
					}
					return true;
				}
			}
		}

		touchAccepted = true;
		if (BookActivity.readMode == ReadMode.READMODE_AUTOPLAY) {
			return false;
		}
		// Tapping the text area toggles playback. With wordTapEnabled, only a press shorter than
		// longPressTime stops playback, and any tap there is consumed. busy guards against
		// re-entry while toggling.
		if (zoomAnimation.clipRegion.contains((int) touchX, (int) touchY)) {
			if (AppSettings.wordTapEnabled) {
				if (isPlaying
						&& touchStartTime < AppSettings.longPressTime) {
					isPlaying = false;
					zoomAnimation.reset();
					busy = false;
					return true;
				}
				return true;
			}
			if (!busy && !zoomAnimation.startingPlayback) {
				busy = true;
				clipping = false;
				if (isPlaying) {
					isPlaying =false;
					zoomAnimation.reset();
					busy = false;
				} else {
					zoomAnimation.startPlayback();
					frameTime = prevFrameTime = System.currentTimeMillis();
					invalidate();
					busy = false;
				}
			}
			return true;
		}

		return false;
	}

	@Override
	final void prepare() {
		// cancel lets the cancel listener run before the dialog is removed. The field is cleared
		// so a later prepare does nothing.
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	final void loadPage(final BookPage page, final Size pendingState) {
		
		pageState.width = pendingState.width;
		pageState.height = pendingState.height;
		currentPage = (Element) page.elements.get(pendingState.height);
		// The average of the element's start and end x scale.
		pageScaleFactor = (currentPage.transform.bottomRight.x + currentPage.transform.bottomLeft.x)/2.0f;
		imageLoader = new AssetImageLoader();
		if (AppSettings.debugMode) {
			pageBitmap = imageLoader.loadBitmap(getContext(), page.title, true);
			if (pageBitmap == null) {
				// fall back to the image named after the page index
				int idx = Integer.valueOf(page.pageIndex).intValue();
				// Rebuild an asset name from the page index: lowercase, spaces and hyphens become
				// underscores, any other character outside a-z0-9._ is dropped. For example,
				// "Page-3 A" becomes "page_3_a".
				page.title = "images/"+String.format(AppSettings.pageImageFormat, idx).toLowerCase().replaceAll("[- ]", "_").replaceAll("[^a-z0-9._]", "");
				pageBitmap = imageLoader.loadBitmap(getContext(), page.title, true);
			}
			pageScale.x = 1.0f;
			pageScale.y = 1.0f;
		}
		else {
			// The bitmap is loaded at the largest x scale any child element reaches, so zoomed
			// views keep detail. This is capped at 1.75 to bound memory.
			float maxScale = 0.0f;
			for (int i = 0; i < currentPage.media.elements.size(); i++) {
				final Element child = ((Element) currentPage.media.elements.get(i));
				final TransformState t = child.transform;

				if (t.bottomLeft.x > maxScale) {
					maxScale = t.bottomLeft.x;
				}
				if (t.bottomRight.x > maxScale) {
					maxScale = t.bottomRight.x;
				}
			}
			if (maxScale > 1.75f) {
				maxScale = 1.75f;
			}

			pageBitmap = imageLoader.loadScaledBitmap(getContext(), page.title, maxScale);
			if (pageBitmap == null) {
				// fall back to the image named after the page index
				int idx = Integer.valueOf(page.pageIndex).intValue();
				page.title = "images/"+String.format(AppSettings.pageImageFormat, idx).toLowerCase().replaceAll("[- ]", "_").replaceAll("[^a-z0-9._]", "");
				pageBitmap = imageLoader.loadScaledBitmap(getContext(), page.title, maxScale);
				// Last attempt at scale 1.0. A bitmap at maxScale may not fit in memory when a
				// smaller one does.
				if(pageBitmap == null){
					pageBitmap = imageLoader.loadScaledBitmap(getContext(), page.title, 1.0f);
				}
			}

			// The ratio between view size and the loaded image size. It makes the loaded bitmap
			// fill the page at transform scale 1.
			pageScale.x = (float)pageWidth/imageLoader.imageWidth;
			pageScale.y = (float)pageHeight/imageLoader.imageHeight;
		}
		// Without a page bitmap nothing else in this method runs and pageReady stays false. onDraw
		// also returns early while pageBitmap is null.
		if (pageBitmap == null) {
			AlertDialog dialog = new AlertDialog.Builder(AppSettings.appContext).create();
			dialog.setTitle("Out of Memory");
			dialog.setMessage("The application is running low on memory.\nTry restarting your device.");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new ExitClickListener(this));
			dialog.show();
		} else {
			pageInterpolator = new AccelerateDecelerateInterpolator();

			Element element = (Element) page.elements.get(pendingState.height);
			
			Matrix m = new Matrix();
	
			float x = element.transform.bottomLeft.x;
			float y = element.transform.bottomLeft.y;
			float ox = element.transform.topRight.x;
			float oy = element.transform.topRight.y;
			float dx = BookActivity.screenWidth;
			float dy = BookActivity.screenHeight;
	
			// Scale the page about the screen centre, then shift by the stored offset. The extra
			// (s-1)*d/2 term cancels the centre shift, so the net effect is scale about the origin
			// plus offset. For example, s=2 on a 1024-wide screen adds 512.
			m.preScale(x*pageScale.x, y*pageScale.y, dx/2, dy/2);
			m.postTranslate(ox+((x*pageScale.x-1)*dx/2), oy+((y*pageScale.y-1)*dy/2));
			
			zoomAnimation.setMatrices(m, m);
			zoomAnimation.initPage(this, currentPage, pageScale);
			pageBounds = zoomAnimation.bounds;
			
			// the last child element that has effects becomes the hotspot page
			for(int i = 0; i < element.media.elements.size(); i++){
				if(((Element)element.media.elements.get(i)).effects.size() > 0){
					hotspotPage = (Element)(element.media.elements.get(i));
				}
			}
			if(hotspotPage != null){
				// load the bitmaps for all fx
				for(int i = 0; i < hotspotPage.effects.size(); i++){
					int sx = pageBitmap.getWidth();
					Bitmap b = imageLoader.loadBitmapScaledXY(getContext(), ((Effect)hotspotPage.effects.get(i)).name, 1.0f, 1.0f);
					hotspotBitmaps.add(b);

					// create matrices for mapping the bitmaps to the area to be influenced
					Matrix accum = new Matrix();
					Matrix inverse = new Matrix();
					hotspotMatrices.add(accum);

					Matrix m2 = new Matrix();
					TransformState t = hotspotPage.transform;
					if(((Effect)hotspotPage.effects.get(i)).active){
						m2.postScale(t.bottomRight.x*pageScale.x, t.bottomRight.y*pageScale.y, dx/2, dy/2);
						m2.postTranslate(t.topLeft.x+((t.bottomRight.x*pageScale.x-1)*dx/2), t.topLeft.y+((t.bottomRight.y*pageScale.y-1)*dy/2));
					} else {
						m2.postScale(t.bottomLeft.x*pageScale.x, t.bottomLeft.y*pageScale.y, dx/2, dy/2);
						m2.postTranslate(t.topRight.x+((t.bottomLeft.x*pageScale.x-1)*dx/2), t.topRight.y+((t.bottomLeft.y*pageScale.y-1)*dy/2));
					}
					// These shared values end up holding only the last effect's settings.
					BookActivity.effectAmount = ((Effect)hotspotPage.effects.get(i)).amount;
					BookActivity.effectRepeat = ((Effect)hotspotPage.effects.get(i)).repeatCount;
					BookActivity.effectFrames = ((Effect)hotspotPage.effects.get(i)).frameCount;
					
					// invert and save this matrix to map hotspot rect to the bitmap
					m2.invert(inverse);
					((Effect)hotspotPage.effects.get(i)).matrix.set(inverse);
				}
			}
			
			TransformState transition;
			transitionCorners = new TransformState();
			transitionCorners.copyFrom(currentPage.transform);
			transition = transitionCorners;
			
			// Milliseconds: definition.width (the duration) is in seconds, plus holdDelay. For example, 3.0 s
			// with holdDelay 500 gives 3500.
			pageDuration = (long) (((element.definition.width*1000)))+AppSettings.holdDelay;
			
			switch(transitionListener){
				case TRANSITION_FROMRESUME:
					transitionCorners.topLeft.x = transitionCorners.topRight.x;
					transitionCorners.topLeft.y = transitionCorners.topRight.y;
					transitionCorners.bottomRight.x = transitionCorners.bottomLeft.x;
					transitionCorners.bottomRight.y = transitionCorners.bottomLeft.y;
					// Same collapse as coming from the next page, with pageDuration also forced to
					// 0 and the fade-in turned off.
					transitionCorners.scale = 0.0f;
					transitionCorners.rotation = 0.0f;
					pageDuration = 0;
					zoomAnimation.fadingIn = false;
					break;
				case TRANSITION_FROMNEXTSUBPAGE:
					Element next = (Element) page.elements.get(pendingState.height+1);
					// swap start and end of the next subpage's transform to run it backwards
					TransformState a = transitionCorners;
					TransformState b = next.transform;
					a.topLeft.x = b.topRight.x;
					a.topLeft.y = b.topRight.y;
					
					a.topRight.x = b.topLeft.x;
					a.topRight.y = b.topLeft.y;
					
					a.bottomRight.x = b.bottomLeft.x;
					a.bottomRight.y = b.bottomLeft.y;
					
					a.bottomLeft.x = b.bottomRight.x;
					a.bottomLeft.y = b.bottomRight.y;
					
					a.pivotX = b.pivotY;
					a.pivotY = b.pivotX;
					a.rotation = b.rotation;
					a.scale = b.scale;
					transition = a;
					
					// Durations are seconds turned into milliseconds: the subpage duration plus
					// the transition offset (rotation) and length (scale). For example, 2.0 + 0.5
					// + 1.0 gives 3500 ms.
					pageDuration = (long)(next.definition.width*1000)+(long)(b.rotation*1000)+(long)(b.scale*1000);
					break;
				case TRANSITION_FROMNEXTPAGE:
					pageDuration = AppSettings.pageTurnDuration+AppSettings.holdDelay;
					// coming from next page, flip
					transitionCorners.topLeft.x = transitionCorners.topRight.x;
					transitionCorners.topLeft.y = transitionCorners.topRight.y;
					transitionCorners.bottomRight.x = transitionCorners.bottomLeft.x;
					transitionCorners.bottomRight.y = transitionCorners.bottomLeft.y;
					// Collapse the start onto the end (topLeft=topRight, bottomRight=bottomLeft)
					// and zero the timing, so the page appears directly at its resting placement.
					transitionCorners.scale = 0.0f;
					transitionCorners.rotation = 0.0f;
					break;
				default:break;
			}
			
			// A zero-length subpage always ends up with pageDuration 0, whatever the transition
			// case set above.
			if((element.definition.width == 0)){
				pageDuration = 0;
			}
			startPoint2.set(transition.topLeft);
			endPoint2.set(transition.bottomRight);

			// rotation and scale of the transition state are reused as the delay and length of the
			// move, in seconds. Here they are turned into milliseconds.
			transitionOffset = (long)(transition.rotation*1000);
			transitionDuration = (long)(transition.scale*1000);
			// -1 means the transition has not started yet. onDraw turns it into 0 on its first
			// frame.
			transitionElapsed = -1;
			transitionDone = false;
			
			hitAreas = new ArrayList();
			animations = new ArrayList();

			// attach HitArea object to subpages
			for (int i = 0; i < page.hotspots.size(); i++) {
				final HotspotInfo hs = (HotspotInfo) page.hotspots.get(i);
				hs.enabled = false;
				hs.height = -1;
				// Start every hotspot group at its first member (posX), so the first tap plays the
				// first entry.
				hs.type = hs.posX;
				// A first child of -1 marks a hotspot that applies to every subpage, so the
				// per-subpage order check below is skipped.
				if(((Integer)hs.children.get(0)).intValue() == -1){
				
					// special case for touch-all
					Matrix m2 = new Matrix();

					int index = hs.order;
					TransformState t = ((Element) page.elements.get(index)).transform;
					m2.postScale(t.bottomLeft.x, t.bottomLeft.y, dx/2, dy/2);
					m2.postTranslate(t.topRight.x+((t.bottomLeft.x-1)*dx/2), t.topRight.y+((t.bottomLeft.y-1)*dy/2));

					Matrix inverse = new Matrix();

					m2.invert(inverse);

					m2.reset();
					m2.preScale(transition.bottomLeft.x, transition.bottomLeft.y, dx/2, dy/2);
					m2.postTranslate(transition.topRight.x+((transition.bottomLeft.x-1)*dx/2), transition.topRight.y+((transition.bottomLeft.y-1)*dy/2));


					// Maps a rectangle from the hotspot's own element placement to where the
					// current transition ends. It first undoes the element's scale/translate
					// (inverse), then applies the transition's end scale/translate (m2).
					Matrix touchCorrection = new Matrix();
					touchCorrection.set(inverse);
					touchCorrection.postConcat(m2);

					final HitArea h = new HitArea(this);
					h.index = i;

					Rect b = h.bounds;
					b.set(((HotspotInfo) element.media.hotspots.get(i)).bounds);
					final RectF bf = new RectF();
					bf.set(b);
					// mapRect gives the axis-aligned bounds of the mapped rectangle. The int casts
					// below truncate toward zero.
					touchCorrection.mapRect(bf);

					// store transformed hitarea
					b.left = (int)bf.left;
					b.right = (int)bf.right;
					b.top = (int)bf.top;
					b.bottom = (int)bf.bottom;

					hitAreas.add(h);
					hs.enabled = true;
				} else {
				
					for(int j = 0; j < hs.children.size(); j++){

						if (((Integer)hs.children.get(j)).intValue() == element.order) {


							Matrix m2 = new Matrix();

							int index = hs.order;
							TransformState t = ((Element) page.elements.get(index)).transform;
							m2.postScale(t.bottomLeft.x, t.bottomLeft.y, dx/2, dy/2);
							m2.postTranslate(t.topRight.x+((t.bottomLeft.x-1)*dx/2), t.topRight.y+((t.bottomLeft.y-1)*dy/2));

							Matrix inverse = new Matrix();

							m2.invert(inverse);

							m2.reset();
							m2.preScale(transition.bottomLeft.x, transition.bottomLeft.y, dx/2, dy/2);
							m2.postTranslate(transition.topRight.x+((transition.bottomLeft.x-1)*dx/2), transition.topRight.y+((transition.bottomLeft.y-1)*dy/2));


							Matrix touchCorrection = new Matrix();
							touchCorrection.set(inverse);
							touchCorrection.postConcat(m2);

							final HitArea h = new HitArea(this);
							h.index = i;

							Rect b = h.bounds;
							b.set(((HotspotInfo) element.media.hotspots.get(i)).bounds);
							final RectF bf = new RectF();
							bf.set(b);
							touchCorrection.mapRect(bf);

							// store transformed hitarea
							b.left = (int)bf.left;
							b.right = (int)bf.right;
							b.top = (int)bf.top;
							b.bottom = (int)bf.bottom;

							hitAreas.add(h);
							hs.enabled = true;

						}
					}
				}
				// Add an empty placeholder for a hotspot that matched no subpage. This keeps
				// hitAreas aligned with the hotspot indexes used by onTouchEvent. The
				// placeholder's bounds are never set by this method.
				if (!hs.enabled) {
					HitArea h = new HitArea(this);
					h.index = i;
					hitAreas.add(h);
				}
			}
			
			if (BookActivity.readMode != ReadMode.READMODE_AUTOPLAY) {
				// Each hint only appears on one configured page and subpage, and only until its
				// flag records that it has been shown.
				if ((currentPage.media.pageIndex == AppSettings.swipeHintPage) && (currentPage.order == AppSettings.swipeHintSubpage) && !AppSettings.swipeHintShown) {
					float hintScaleX = page.origin.x * AppSettings.swipeHintScale;
					float hintScaleY = page.origin.y * AppSettings.swipeHintScale;
					leftBitmap = imageLoader.loadBitmapScaledXY(getContext(), "images/swipe_hint.png", hintScaleX, hintScaleY);
					if(leftBitmap != null){
						touchPoint = new PointF();
						// Centre the hint image on a point scaled by the page origin. imageWidth
						// and imageHeight come from the most recent load.
						touchPoint.x = (AppSettings.swipeHintCenter.x * page.origin.x) - (int) (imageLoader.imageWidth/2.0f);
						touchPoint.y = (AppSettings.swipeHintCenter.y * page.origin.y) - (int) (imageLoader.imageHeight/2.0f);
						hintInterpolator = new CycleInterpolator(1);
					} else {
						leftBitmap = imageLoader.loadBitmapScaledXY(getContext(), "images/swipeanywhere_ipad.png", hintScaleX, hintScaleY);
					}
					if(leftBitmap != null){
						touchPoint = new PointF();
						touchPoint.x = (AppSettings.swipeHintCenter.x * page.origin.x) - (int) (imageLoader.imageWidth/2.0f);
						touchPoint.y = (AppSettings.swipeHintCenter.y * page.origin.y) - (int) (imageLoader.imageHeight/2.0f);
						hintInterpolator = new CycleInterpolator(1);
						if (BookActivity.readMode == ReadMode.READMODE_READMYSELF) {
							// -1 means no delay has been chosen yet; 4 seconds is used and stored.
							if(AppSettings.swipeHintDelay == -1){
								AppSettings.swipeHintDelay = 4;
							}
							swipeHintStart = AppSettings.swipeHintDelay;
						} else {
							// In other modes the hint waits until the page's animation ends, plus
							// half a second. For example, 3000 ms gives 3.5 s.
							swipeHintStart = (zoomAnimation.getDuration() + 500.0f) / 1000.0f;
						}
					}


				}
				if ((currentPage.media.pageIndex == AppSettings.tapHintPage) && (currentPage.order == AppSettings.tapHintSubpage) && !AppSettings.tapHintDismissed) {
					float hintScaleX = page.origin.x * AppSettings.tapHintScale;
					float hintScaleY = page.origin.y * AppSettings.tapHintScale;
					rightBitmap = imageLoader.loadBitmapScaledXY(getContext(), "images/tap_hint.png", hintScaleX, hintScaleY);
					if(rightBitmap != null){
						startPoint = new PointF();
						startPoint.x = (AppSettings.tapHintCenter.x * page.origin.x) - (int) (imageLoader.imageWidth/2.0f);
						startPoint.y = (AppSettings.tapHintCenter.y * page.origin.y) - (int) (imageLoader.imageHeight/2.0f);
						hintInterpolator = new CycleInterpolator(1);
						tapHintBounds = new Rect();
						tapHintBounds.left = (int)startPoint.x;
						tapHintBounds.top = (int)startPoint.y;
						tapHintBounds.right = tapHintBounds.left+rightBitmap.getWidth();
						tapHintBounds.bottom = tapHintBounds.top+rightBitmap.getHeight();
					} else {
						rightBitmap = imageLoader.loadBitmapScaledXY(getContext(), "images/tap_ipad.png", hintScaleX, hintScaleY);
					}
					if(rightBitmap != null){
						startPoint = new PointF();
						startPoint.x = (AppSettings.tapHintCenter.x * page.origin.x) - (int) (imageLoader.imageWidth/2.0f);
						startPoint.y = (AppSettings.tapHintCenter.y * page.origin.y) - (int) (imageLoader.imageHeight/2.0f);
						hintInterpolator = new CycleInterpolator(1);
						tapHintBounds = new Rect();
						tapHintBounds.left = (int)startPoint.x;
						tapHintBounds.top = (int)startPoint.y;
						tapHintBounds.right = tapHintBounds.left+rightBitmap.getWidth();
						tapHintBounds.bottom = tapHintBounds.top+rightBitmap.getHeight();
						if (BookActivity.readMode == ReadMode.READMODE_READMYSELF) {
							if(AppSettings.tapHintDelay == -1){
								AppSettings.tapHintDelay = 4;
							}
							tapHintStart = AppSettings.tapHintDelay;
						} else {
							tapHintStart = (zoomAnimation.getDuration() + 500.0f) / 1000.0f;
						}
					}
				}
				if ((currentPage.media.pageIndex == AppSettings.tapWordsHintPage) && (currentPage.order == AppSettings.tapWordsHintSubpage) && !AppSettings.tapWordsHintDismissed) {
					float hintScaleX = page.origin.x * AppSettings.tapWordsHintScale;
					float hintScaleY = page.origin.y * AppSettings.tapWordsHintScale;
					shadowBitmap = imageLoader.loadBitmapScaledXY(getContext(), "images/tapwords_hint.png", hintScaleX, hintScaleY);
					if(shadowBitmap != null){
						endPoint = new PointF();
						endPoint.x = (AppSettings.tapWordsHintCenter.x * page.origin.x) - (int) (imageLoader.imageWidth/2.0f);
						endPoint.y = (AppSettings.tapWordsHintCenter.y * page.origin.y) - (int) (imageLoader.imageHeight/2.0f);
						hintInterpolator = new CycleInterpolator(1);
						tapWordsBounds = new Rect();
						tapWordsBounds.left = (int)endPoint.x;
						tapWordsBounds.top = (int)endPoint.y;
						tapWordsBounds.right = tapWordsBounds.left+shadowBitmap.getWidth();
						tapWordsBounds.bottom = tapWordsBounds.top+shadowBitmap.getHeight();
					} else {
						shadowBitmap = imageLoader.loadBitmapScaledXY(getContext(), "images/tapwords_ipad.png", hintScaleX, hintScaleY);
					}
					if(shadowBitmap != null){
						endPoint = new PointF();
						endPoint.x = (AppSettings.tapWordsHintCenter.x * page.origin.x) - (int) (imageLoader.imageWidth/2.0f);
						endPoint.y = (AppSettings.tapWordsHintCenter.y * page.origin.y) - (int) (imageLoader.imageHeight/2.0f);
						hintInterpolator = new CycleInterpolator(1);
						tapWordsBounds = new Rect();
						tapWordsBounds.left = (int)endPoint.x;
						tapWordsBounds.top = (int)endPoint.y;
						tapWordsBounds.right = tapWordsBounds.left+shadowBitmap.getWidth();
						tapWordsBounds.bottom = tapWordsBounds.top+shadowBitmap.getHeight();
						if (BookActivity.readMode == ReadMode.READMODE_READMYSELF) {
							if(AppSettings.tapWordsHintDelay == -1){
								AppSettings.tapWordsHintDelay = 4;
							}
							tapWordsHintStart = AppSettings.tapWordsHintDelay;
						} else {
							tapWordsHintStart = (zoomAnimation.getDuration() + 500.0f) / 1000.0f;
						}
					}
				}
			}
			
			if (currentPage.media.loaded) {
				renderer = BookActivity.getRenderer();
				if (renderer != null) {
					// The particle layer is only set for whole-page arrivals, not for moves
					// between subpages.
					if(transitionListener == TransitionFromType.TRANSITION_FROMPREVIOUSPAGE || transitionListener == TransitionFromType.TRANSITION_FROMNEXTPAGE || transitionListener == TransitionFromType.TRANSITION_FROMRESUME){
						renderer.configure(currentPage.media.layer);
					}
				}
			}

			SoundManager.getInstance();
			SoundManager.playSoundConfig(currentPage.text);
			frameTime = prevFrameTime = System.currentTimeMillis();
			pageReady = true;
		}
	}

	public final void startPageTimer(boolean intro) {

		pageTimer = new Timer();
		pageTask = new ResetFlagTask(this);
		pageTask.pendingPage = this;
		final long duration;
		if(intro){
			// The cast binds before the multiply, so fractional seconds are dropped. For example,
			// an autoPlayWait of 2.5 gives 2000 ms.
			duration = (long) AppSettings.autoPlayWait * 1000;
		} else {
			// The last subpage waits autoPlayPageWait seconds; other subpages wait autoPlaySubpageWait seconds.
			if(pageState.height == (currentPage.media.elements.size()-1)){
				duration = (long) AppSettings.autoPlayPageWait * 1000;
			} else {
				duration = (long) AppSettings.autoPlaySubpageWait * 1000;
			}
		}
		// The first run comes after duration. The 1000000 ms period means repeats are practically
		// never reached before the timer is cancelled.
		pageTimer.schedule(pageTask, duration, 1000000);

	}

	@Override
	public final void onFlipFinished() {
		SoundManager.getInstance();
		SoundManager.playSoundConfig(currentPage.text);
	}
	
	@Override
	public final void onSlideFinished() {
		// Everything the page holds is released here. The view must not be drawn or touched after
		// this, since most fields become null.
		super.release();

		if(pageBitmap != null){
			pageBitmap.recycle();
		}
		pageBitmap = null;
		
		for(int i = 0; i < hotspotBitmaps.size(); i++){
			((Bitmap)hotspotBitmaps.get(i)).recycle();
			hotspotBitmaps.set(i, null);
			hotspotMatrices.set(i, null);
		}
		hotspotBitmaps.clear();
		hotspotMatrices.clear();
		pageScale = null;
		scratchPoint = null;
		pageMatrix2 = null;

		clearAnimations();
		animations.clear();
		animations = null;

		// clear hittestareas
		for (int i = 0; i < hitAreas.size(); i++) {
			((HitArea) hitAreas.get(i)).bounds = null;
			hitAreas.set(i, null);
		}
		hitAreas.clear();
		hitAreas = null;
		startPoint2 = null;
		endPoint2 = null;
		pageState = null;
		zoomAnimation.release();
		zoomAnimation = null;
		paint = null;
		pageInterpolator = null;
		hintInterpolator = null;
		touchPoint = null;
		startPoint = null;
		tapHintBounds = null;
		endPoint = null;
		bounds = null;
		transitionCorners = null;
		
		pendingPage = null;
		previousPage = null;
		
		// Tasks that may still fire lose their reference to this view before the timers are
		// cancelled.
		if(pageTask != null){
			pageTask.pendingPage = null;
		}
		if(swipeTask != null){
			swipeTask.target = null;
		}
		if(pageTimer != null){
			pageTimer.cancel();
		}
		if(swipeTimer != null){
			swipeTimer.cancel();
		}
		if(tallyTimer != null){
			tallyTimer.cancel();
		}
		imageLoader = null;
		currentPage = null;
		backBitmap = null;
		overlayBitmap = null;
		if(leftBitmap != null){
			leftBitmap.recycle();
		}
		leftBitmap = null;
		if(rightBitmap != null){
			rightBitmap.recycle();
		}
		rightBitmap = null;
		if(shadowBitmap != null){
			shadowBitmap.recycle();
		}
		shadowBitmap = null;
		appContext = null;

		zoomPoint = null;
		baseMatrix = null;
		savedMatrix = null;

		camera = null;
		pageMatrix = null;

		renderer = null;
		dialog = null;
		System.gc();
	}

	/**
	 * Removes from the front until empty, stopping and releasing each FloatingText. Null entries
	 * would throw here.
	 */
	public final void clearAnimations() {
		while (animations.size() > 0) {
			((FloatingText) animations.get(0)).stop();
			((FloatingText) animations.get(0)).release();
			animations.set(0, null);
			animations.remove(0);
		}
		animations.clear();
	}

	/**
	 * Restarts text playback from the beginning, and counts as the user's action for dismissing
	 * the tap-words hint.
	 */
	public final void resumePlayback() {
		clipping = false;
		if(isPlaying){
			zoomAnimation.reset();
		}
		zoomAnimation.startPlayback();
		isPlaying = true;
		frameTime = prevFrameTime = System.currentTimeMillis();
		swipeActive = false;
		

		if(shadowBitmap != null && !tapWordsHintDismissing && !AppSettings.tapWordsHintFaded) {
			tapWordsHintDismissing = true;
			AppSettings.tapWordsHintDismissed = true;
			hintTime = 0.0f;
			tapWordsHintElapsed = 0.0f;
		}
	}
	
	@Override
	protected final void onDraw(Canvas cv) {

		// Nothing is drawn, and no redraw is requested, while paused, released or without a page
		// bitmap.
		if (pageBitmap == null || AppSettings.isPaused || released) {
			return;
		}

		// Postpones drawing by one frame and asks for another frame instead.
		if (redrawPending) {
			invalidate();
			return;
		}

		canvas = cv;

		long duration = elapsedTime();
		paint.setColorFilter(AppSettings.highlightFilter);


		// Index 2 of the 3x3 values is the x translation. The canvas matrix keeps its scale but
		// takes BookActivity.defaultOffset as its horizontal offset. m2 keeps this unscaled copy for the
		// background fill.
		savedMatrix = canvas.getMatrix();
		float[] m = new float[9];
		savedMatrix.getValues(m);
		m[2] = BookActivity.defaultOffset;
		savedMatrix.setValues(m);
		Matrix m2 = new Matrix(savedMatrix);

		savedMatrix.preScale(scale, 1.0f);
		Matrix pageMatrix2 = new Matrix();
		float[] xy = new float[2];
		Rect dst = new Rect();
		Rect src2 = new Rect();

		// Animate the move while going forward before the scroll ends, or going back after the
		// scroll ends until the move completes.
		if ( (reverse && (scrollDone && !transitionDone)) || (!reverse && !scrollDone)) {

			if (transitionElapsed == -1) {
				transitionElapsed = 0;
			}
			if (transitionElapsed <= (transitionOffset + transitionDuration)) {
				TransformState state = transitionCorners;
				// delta is 0 during the offset, then grows linearly to 1 over transitionDuration.
				// For example, offset 500 and duration 1000 at elapsed 1000 gives 0.5 before
				// easing.
				float delta = transitionElapsed > transitionOffset ? (float) (transitionElapsed - transitionOffset)
						/ (transitionDuration) : 0.0f;
				float scaleFactor = pageInterpolator.getInterpolation(delta);
				// Interpolates from the start corners (bottomRight scale, topLeft offset) to the
				// end corners (bottomLeft scale, topRight offset).
				float scaleX = state.bottomRight.x + ( (state.bottomLeft.x - state.bottomRight.x)*scaleFactor);
				float scaleY = state.bottomRight.y + ( (state.bottomLeft.y - state.bottomRight.y)*scaleFactor);

				float offsetX = state.topLeft.x + ( (state.topRight.x - state.topLeft.x)*scaleFactor);
				float offsetY = state.topLeft.y + ( (state.topRight.y - state.topLeft.y)*scaleFactor);

				// The current scale and offset are kept so a later frame outside the transition
				// can hold this position.
				startPoint2.x = offsetX;
				startPoint2.y = offsetY;
				endPoint2.x = scaleX;
				endPoint2.y = scaleY;
				scaleX *= pageScale.x;
				scaleY *= pageScale.y;
				pageMatrix2.preScale(scaleX, scaleY, pageWidth/2, pageHeight/2);
				pageMatrix2.postTranslate(offsetX+((scaleX-1)*pageWidth/2), offsetY+((scaleY-1)*pageHeight/2));
				for(int i = 0; i < hotspotBitmaps.size(); i++){
					Effect e = (Effect)hotspotPage.effects.get(i);
					((Matrix)hotspotMatrices.get(i)).set(e.matrix);
					((Matrix)hotspotMatrices.get(i)).postConcat(pageMatrix2);
					xy[0] = e.transform.topLeft.x;
					xy[1] = e.transform.topLeft.y;
					float[] dest = new float[2];
					dest[0] = e.transform.topRight.x;
					dest[1] = e.transform.topRight.y;
					((Matrix)hotspotMatrices.get(i)).mapPoints(dest);
					((Matrix)hotspotMatrices.get(i)).mapPoints(xy);
					src2.left = 0;
					src2.top = 0;
					src2.right = ((Bitmap)hotspotBitmaps.get(i)).getWidth();
					src2.bottom = ((Bitmap)hotspotBitmaps.get(i)).getHeight();

					dst.left = (int)xy[0];
					dst.top = (int)xy[1];
					dst.right = (int)dest[0];
					dst.bottom = (int)dest[1];
					
				}
				transitionElapsed += duration;
			} else {
				float scaleX = transitionCorners.bottomLeft.x;
				float scaleY = transitionCorners.bottomLeft.y;
				float offsetX = transitionCorners.topRight.x;
				float offsetY = transitionCorners.topRight.y;
				startPoint2.set(transitionCorners.topRight);
				endPoint2.set(transitionCorners.bottomLeft);
				scaleX *= pageScale.x;
				scaleY *= pageScale.y;
				pageMatrix2.preScale(scaleX, scaleY, pageWidth/2, pageHeight/2);
				pageMatrix2.postTranslate(offsetX+((scaleX-1)*pageWidth/2), offsetY+((scaleY-1)*pageHeight/2));
				for(int i = 0; i < hotspotBitmaps.size(); i++){
					Effect e = (Effect)hotspotPage.effects.get(i);
					((Matrix)hotspotMatrices.get(i)).set(e.matrix);
					((Matrix)hotspotMatrices.get(i)).postConcat(pageMatrix2);
					xy[0] = e.transform.topLeft.x;
					xy[1] = e.transform.topLeft.y;
					float[] dest = new float[2];
					dest[0] = e.transform.topRight.x;
					dest[1] = e.transform.topRight.y;
					((Matrix)hotspotMatrices.get(i)).mapPoints(dest);
					((Matrix)hotspotMatrices.get(i)).mapPoints(xy);
					src2.left = 0;
					src2.top = 0;
					src2.right = ((Bitmap)hotspotBitmaps.get(i)).getWidth();
					src2.bottom = ((Bitmap)hotspotBitmaps.get(i)).getHeight();

					dst.left = (int)xy[0];
					dst.top = (int)xy[1];
					dst.right = (int)dest[0];
					dst.bottom = (int)dest[1];
					
				}
				transitionDone = true;
			}
		} else {
			float scaleX;
			float scaleY;
			float offsetX;
			float offsetY;
			// Outside the transition, use the end placement if it finished, or else the last
			// interpolated one.
			if (transitionDone) {

				TransformState state = transitionCorners;
				scaleX = state.bottomLeft.x;
				scaleY = state.bottomLeft.y;
				offsetX = state.topRight.x;
				offsetY = state.topRight.y;
				startPoint2.set(state.topRight);
				endPoint2.set(state.bottomLeft);
			} else {
				scaleX = endPoint2.x;
				scaleY = endPoint2.y;
				offsetX = startPoint2.x;
				offsetY = startPoint2.y;
			}

			scaleX *= pageScale.x;
			scaleY *= pageScale.y;

			pageMatrix2.preScale(scaleX, scaleY, pageWidth/2, pageHeight/2);
			pageMatrix2.postTranslate(offsetX+((scaleX-1)*pageWidth/2), offsetY+((scaleY-1)*pageHeight/2));

			for(int i = 0; i < hotspotBitmaps.size(); i++){
				Effect e = (Effect)hotspotPage.effects.get(i);
				((Matrix)hotspotMatrices.get(i)).set(e.matrix);
				((Matrix)hotspotMatrices.get(i)).postConcat(pageMatrix2);
				xy[0] = e.transform.topLeft.x;
				xy[1] = e.transform.topLeft.y;
				float[] dest = new float[2];
				dest[0] = e.transform.topRight.x;
				dest[1] = e.transform.topRight.y;
				((Matrix)hotspotMatrices.get(i)).mapPoints(dest);
				((Matrix)hotspotMatrices.get(i)).mapPoints(xy);
				src2.left = 0;
				src2.top = 0;
				src2.right = ((Bitmap)hotspotBitmaps.get(i)).getWidth();
				src2.bottom = ((Bitmap)hotspotBitmaps.get(i)).getHeight();

				dst.left = (int)xy[0];
				dst.top = (int)xy[1];
				dst.right = (int)dest[0];
				dst.bottom = (int)dest[1];
				
			}
			
			
		}
		// After the move ends, transitionElapsed keeps counting. The hints below compare it with
		// pageDuration.
		if (transitionDone) {
			transitionElapsed += duration;
		}

		displayMatrix.set(savedMatrix);
		displayMatrix.preConcat(pageMatrix2);
		baseMatrix.set(savedMatrix);
		computeLayout();

		canvas.setMatrix(displayMatrix);

		paint.setDither(false);


		canvas.setMatrix(m2);
		Rect r = new Rect();
		r.top = 0;
		r.bottom = BookActivity.screenHeight;
		r.left = 0;
		r.right = BookActivity.screenWidth;

		paint.setColor(0xFFFFFFFF);
		cv.drawRect(r, paint);

		canvas.setMatrix(displayMatrix);
		cv.drawBitmap(pageBitmap, 0.0f, 0.0f, paint);
		
		zoomAnimation.setMatrices(pageMatrix2, displayMatrix);
		for(int i = 0; i < hotspotBitmaps.size(); i++){
			paint.setAlpha(BookActivity.fadeAlpha(duration));
			cv.setMatrix(savedMatrix);
			// src2 and dst hold the values from the last effect computed above, so each hotspot
			// bitmap is drawn into that rectangle.
			cv.drawBitmap((Bitmap) hotspotBitmaps.get(i), src2, dst, paint);
			paint.setAlpha(255);
		}
		canvas.setMatrix(savedMatrix);
		paint.setAlpha(255);

		if (currentPage.media.loaded && renderer != null) {
			renderer.update(duration / 1000.0f);
			int size = (int) renderer.count;

			for (int i = 0; i < size; i++) {
				Snowflake ct = (Snowflake) renderer.flakes.get(i);
				Bitmap avatar = (Bitmap) renderer.bitmaps.get(ct.bitmapIndex);
				cv.drawBitmap(avatar, ct.posX, ct.posY, paint);
			}
		}
		
		cv.setMatrix(savedMatrix);
		
		boolean playingSFX;
		// set when the text frame was already drawn in this pass
		boolean frameDrawn;
		// Text is drawn here, under the hints, only for pages with static items or zero duration
		// that are not finished. Otherwise it is drawn later, after the hints.
		if ((!zoomAnimation.hasStaticItems && pageDuration != 0) || finished) {
			playingSFX = false;
			frameDrawn = false;
		} else {
			float elapsed = 0.0f;
			// While a reverse scroll is in progress, the text is drawn with zero elapsed time, so
			// it does not advance.
			if (!reverse || (reverse && scrollDone)) {
				elapsed = duration; 
			}
			playingSFX = false;
			for (int i = 0; i < animations.size(); i++) {
				if (((FloatingText) animations.get(i)).update(duration)) {
					playingSFX = true;
				} else {
					zoomAnimation.removeMatches(((FloatingText) animations
							.get(i)).items);
				}
			}

			isPlaying = zoomAnimation.drawFrame(elapsed, cv,
					playingSFX);
			frameDrawn = true;
		}

		// draw before animated text
		cv.setMatrix(savedMatrix);

		// Hints only appear once the page has been shown for pageDuration ms.
		if(transitionElapsed > pageDuration){
			if (leftBitmap != null) {
				hintShowing = true;
				if (swipeHintElapsed >= swipeHintStart) {
					int swipeHintAlpha;
					// Fade in linearly over hintFadeInTime seconds. For example, hintTime 0.5 of 1.0
					// gives alpha 127.
					if (swipeHintElapsed <= (swipeHintStart + AppSettings.hintFadeInTime)) {
						float ba = hintTime / (float) AppSettings.hintFadeInTime;
						float a = (255 * ba);
						swipeHintAlpha = (int) a;
						hintTime += duration / (float) 1000.0;
					} else {
						// After the fade-in, the hint pulses. The fractional part of the scaled
						// time drives a one-cycle sine, and alpha stays between hintPulseFloor*255
						// and 255.
						float f = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
						float i = f - (long) f;
						float a = hintInterpolator.getInterpolation(i);
						// sqrt(1-a*a) is 1 when the sine is 0 and 0 at its peaks. For example,
						// hintPulseFloor 0.5 at a=1 gives alpha 127.
						swipeHintAlpha = (int) (255 * (AppSettings.hintPulseFloor + ((1.0f - AppSettings.hintPulseFloor) * Math.sqrt(1.0 - a * a))));
						hintAnimTime += duration / (float) 1000.0;
					}
					paint.setAlpha(swipeHintAlpha);
					canvas.drawBitmap(leftBitmap, touchPoint.x, touchPoint.y, paint);
					AppSettings.swipeHintShown = true;
				}
				swipeHintElapsed += duration / (float) 1000.0;
			}
			
			if (rightBitmap != null && !AppSettings.tapHintFaded) {
				
				if (!tapHintDismissing) {
					hintShowing = true;
					if (tapHintElapsed >= tapHintStart) {
						if (tapHintElapsed <= (tapHintStart + AppSettings.hintFadeInTime)) {
							float ba = hintTime / (float) AppSettings.hintFadeInTime;
							float a = (255 * ba);
							tapHintAlpha = (int) a;
							hintTime += duration / (float) 1000.0;
						} else {
							float f = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
							float i = f - (long) f;
							float a = hintInterpolator.getInterpolation(i);
							tapHintAlpha = (int) (255 * (AppSettings.hintPulseFloor + ((1.0f - AppSettings.hintPulseFloor) * Math.sqrt(1.0 - a * a))));
							hintAnimTime += duration / (float) 1000.0;
						}
						paint.setAlpha(tapHintAlpha);
						canvas.drawBitmap(rightBitmap, startPoint.x, startPoint.y, paint);
						
					}
				} else {
					int alpha;
					// During dismissal, once past tapHintDismissDelay, the hint fades and shrinks about its
					// centre as hintTime approaches tapHintShrinkTime. The scale is kept at or above 0.01.
					if (tapHintElapsed > AppSettings.tapHintDismissDelay) {
						float s = 1.0f - (hintTime / AppSettings.tapHintShrinkTime);
						alpha = (int) (tapHintAlpha * s);
						if (alpha < 0) {
							alpha = 0;
						}
						hintTime += duration / (float) 1000.0;
						// shrink the touchHint
						if(s < 0.01f){
							s = 0.01f;
						}
						Matrix shrinkMatrix = new Matrix();
						shrinkMatrix.set(savedMatrix);
						shrinkMatrix.preScale(s, s, (float)(tapHintBounds.left+tapHintBounds.right)/2.0f, (float)(tapHintBounds.top+tapHintBounds.bottom)/2.0f);
						canvas.setMatrix(shrinkMatrix);
					} else {
						float f = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
						float i = f - (long) f;
						float a = hintInterpolator.getInterpolation(i);
						tapHintAlpha = (int) (255 * (AppSettings.hintPulseFloor + ((1.0f - AppSettings.hintPulseFloor) * Math.sqrt(1.0 - a * a))));
						hintAnimTime += duration / (float) 1000.0;
						alpha = tapHintAlpha;

					}
					paint.setAlpha(alpha);
					canvas.drawBitmap(rightBitmap, startPoint.x, startPoint.y, paint);
					// A fully faded hint is recorded as done through tapHintFaded, so it is not
					// drawn on later pages.
					if (alpha == 0) {
						hintShowing = false;
						AppSettings.tapHintFaded = true;
					}
				}
				tapHintElapsed += duration / (float) 1000.0;
			}
			
			if (shadowBitmap != null && !AppSettings.tapWordsHintFaded) {
				if (!tapWordsHintDismissing) {
					hintShowing = true;
					if (tapWordsHintElapsed >= tapWordsHintStart) {
						if (tapWordsHintElapsed <= (tapWordsHintStart + AppSettings.hintFadeInTime)) {
							float ba = hintTime / (float) AppSettings.hintFadeInTime;
							float a = (255 * ba);
							tapWordsHintAlpha = (int) a;
							hintTime += duration / (float) 1000.0;
						} else {
							float f = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
							float i = f - (long) f;
							float a = hintInterpolator.getInterpolation(i);
							tapWordsHintAlpha = (int) (255 * (AppSettings.hintPulseFloor + ((1.0f - AppSettings.hintPulseFloor) * Math.sqrt(1.0 - a * a))));
							hintAnimTime += duration / (float) 1000.0;
						}				
						paint.setAlpha(tapWordsHintAlpha);
						canvas.drawBitmap(shadowBitmap, endPoint.x, endPoint.y, paint);
					}
				} else {
					int alpha;
					// Same fade-and-shrink dismissal as the tap hint, using the caption settings
					// for timing.
					if (tapWordsHintElapsed > AppSettings.captionFullScale) {
						float s = 1.0f - (hintTime / AppSettings.captionMaxScale);
						alpha = (int) (tapWordsHintAlpha * s);
						if(alpha < 0){
							alpha = 0;
						}
						hintTime += duration / (float) 1000.0;

						if(s < 0.01f){
							s = 0.01f;
						}
						Matrix shrinkMatrix = new Matrix();
						shrinkMatrix.set(savedMatrix);
						shrinkMatrix.preScale(s, s, (float)(tapWordsBounds.left+tapWordsBounds.right)/2.0f, (float)(tapWordsBounds.top+tapWordsBounds.bottom)/2.0f);
						canvas.setMatrix(shrinkMatrix);
					} else {
						float f = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
						float i = f - (long) f;
						float a = hintInterpolator.getInterpolation(i);
						tapWordsHintAlpha = (int) (255 * (AppSettings.hintPulseFloor + ((1.0f - AppSettings.hintPulseFloor) * Math.sqrt(1.0 - a * a))));
						hintAnimTime += duration / (float) 1000.0;
						alpha = tapWordsHintAlpha;
					}
					paint.setAlpha(alpha);
					canvas.drawBitmap(shadowBitmap, endPoint.x, endPoint.y, paint);
					if (alpha == 0) {
						hintShowing = false;
						AppSettings.tapWordsHintFaded = true;
		
					}
				}
				tapWordsHintElapsed += duration / (float) 1000.0;
			}
			
			canvas.setMatrix(savedMatrix);
			// Text not drawn before the hints is drawn here, on top of them.
			if (!finished && !frameDrawn) {
				for (int i = 0; i < animations.size(); i++) {
					if (((FloatingText) animations.get(i)).update(duration)) {
						playingSFX = true;
					} else {
						zoomAnimation.removeMatches(((FloatingText) animations
								.get(i)).items);
					}
				}
				isPlaying = zoomAnimation.drawFrame(duration, cv,
						playingSFX);
			}
			for (int i = 0; i < animations.size(); i++) {
				cv.setMatrix(savedMatrix);
				// A FloatingText that finished drawing is released and nulled in place. Removing
				// it here would shift the indexes of this loop.
				if (!((FloatingText) animations.get(i)).draw(cv)) {
					((FloatingText) animations.get(i)).release();
					animations.set(i, null);
				}
			}
			// Nulled entries are compacted only while onTouchEvent is not iterating the list. The
			// i-- re-checks the slot that shifted down.
			if(!clearingAnimations){
				// drop the animations that finished drawing
				for (int i = 0; i < animations.size(); i++) {
					if(animations.get(i) == null){
						animations.remove(i);
						i--;
					}
				}
			}
			cv.setMatrix(savedMatrix);
		}

		if (BookActivity.readMode != ReadMode.READMODE_AUTOPLAY) {
			cv.setMatrix(savedMatrix);
			int alpha = AppSettings.returnButtonAlpha;
			paint.setAlpha(alpha);
			cv.drawBitmap(overlayBitmap, bounds.left, bounds.top, paint);
			paint.setAlpha(255);
		}
		// A pending return turns the page at once when canTurn is false. Otherwise it uses the
		// three-argument turn and keeps drawing.
		if (returnPending && !finished) {
			if (!((BookActivity)getParent()).canTurn()) {
				returnPending = false;
				if (pageTimer != null) {
					if(pageTask != null){
						pageTask.pendingPage = null;
					}
					pageTimer.cancel();
				}

				((BookActivity) getParent()).turnPage(true, false);
				return;
			}
			((BookActivity) getParent()).turnPage(true, true, false);
		}
		if (scrollDone && zooming) {
			zooming = false;
			returnPending = false;
			if (pageTimer != null) {
				if(pageTask != null){
					pageTask.pendingPage = null;
				}
				pageTimer.cancel();
			}
			((BookActivity) getParent()).turnPage(true, false, false);
			
		} else {
			// While the next page is pending and the text is not fully visible, this view stops
			// drawing and the pending page takes over.
			if (hasPending && !zoomAnimation.fullyVisible) {
				pendingPage.locked = true;
				released = true;
				((PageView) pendingPage).redrawPending = false;
			} else {
				if (locked) {
					locked = false;
					((BookActivity) getParent()).refresh();
					invalidate();
				}
				// Touches each effect without using the result.
				if(hotspotPage != null){
					for(int i = 0; i < hotspotPage.effects.size(); i++){
						hotspotPage.effects.get(i);
					}
				}
				drawZoomFrame((float) duration);
				invalidate();
			}
		}
	}
	
	@Override
	protected final void onLayout(final boolean changed, final int left, final int top,
			final int right, final int bottom) {
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		int action = -1;

		// Touches are consumed and ignored while idle, scrolling, a page is pending or a swipe is
		// being handled.
		if (idle || scrolling || hasPending) {
			return true;
		}
		// we're already processing a swipe motion
		if(swiping){
			return true;
		}

		action = event.getAction();

		final float x = event.getX(0);
		final float y = event.getY(0);

		if (action == MotionEvent.ACTION_DOWN && touchEnabled) {
			animating = true;
			elapsed = System.currentTimeMillis();
			touchStartTime = System.currentTimeMillis();
			if (BookActivity.readMode != ReadMode.READMODE_AUTOPLAY) {
				// Only the first pointer with id 0 sets the swipe start. Multi-touch downs leave
				// zoomPoint unchanged.
				if (event.getPointerCount() == 1 && event.getPointerId(0) == 0) {
					zoomPoint.x = event.getX(0);
					zoomPoint.y = event.getY(0);
					lastTouchX = zoomPoint.x;
				}
				if (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
					if(BookActivity.pressedOverlay != null){
						overlayBitmap = BookActivity.pressedOverlay;
					}
				}
			}
			// Until the entry transition ends, a touch only records its start.
			if (!transitionDone) {
				return true;
			}
			// hit in text area
			if (AppSettings.wordTapEnabled && BookActivity.readMode != ReadMode.READMODE_AUTOPLAY && zoomAnimation.clipRegion.contains((int) x, (int) y)) {
				if (isPlaying) {
					zoomAnimation.reset();
					touchAccepted = false;
				}
				// Any earlier hold timer is stopped and detached, so only one HoldTimerTask ticks
				// every 50 ms.
				if (swipeTimer != null) {
					swipeTimer.cancel();
					swipeTask.target = null;
				}
				swipeReleased = false;
				swipeActive = true;
				swipeTimer = new Timer();
				swipeTask = new HoldTimerTask(this);
				swipeTask.tickInterval = (long)50;
				swipeTask.target = this;
				swipeTimer.schedule(swipeTask, 50, 50);
				invalidate();
				return true;
			}
		}
		else if(action == MotionEvent.ACTION_UP && animating){

			animating = false;
			touchEnabled = true;
			swipeReleased = true;
			// From here on touchStartTime holds the press length in ms. hitTestHotspots compares
			// it with longPressTime.
			touchStartTime = System.currentTimeMillis() - touchStartTime;
			overlayBitmap = BookActivity.normalOverlay;
			// a long enough horizontal swipe turns the page
			boolean hit = false;
			lastTouchX = x;
			if (BookActivity.readMode != ReadMode.READMODE_AUTOPLAY) {
				if (event.getPointerCount() == 1 && event.getPointerId(0) == 0) {
					swiping = true;
					float xt = event.getX(0) - zoomPoint.x;
					// The horizontal distance must exceed swipeDistance pixels to count as a swipe. A
					// negative xt (moving left) turns forward.
					if(Math.abs(xt) > AppSettings.swipeDistance){
						if (!((BookActivity) getParent()).canTurn()) {
							hit = ((BookActivity) getParent()).turnPage(xt < 0, false);
						} else {
							if(xt > 0){
								hit = ((BookActivity) getParent()).turnPage(false, false);
							} else {
								((BookActivity) getParent()).turnPage(true, true, false);
								hit = true;
							}
						}
					}
					// After a turn, each running FloatingText is told the page turned. swiping
					// stays true so further touches are ignored.
					if(hit){
						for (int i = 0; i < animations.size(); i++) {
							((FloatingText) animations.get(i)).silent = true;
						}
						invalidate();
						return true;
					}
					swiping = false;
				}
			}
			// A release on the overlay button pauses playback and asks about returning to the
			// menu.
			if (BookActivity.readMode != ReadMode.READMODE_AUTOPLAY && (x > bounds.left && x < bounds.right) && (y > bounds.top && y < bounds.bottom)) {
				// ask whether to return to the main menu
				paused = true;
				idle = true;
				if(isPlaying){
					busy = true;
					isPlaying = false;
					zoomAnimation.reset();
					busy = false;
				}
				BookActivity.setState(2);
				dialog = new AlertDialog.Builder(getContext()).create();
				dialog.setTitle("Return to Main Menu?");
				dialog.setOnCancelListener(new ReturnDialogCancelListener(this));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new ConfirmClickListener(this));
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
						new ChoiceClickListener(this));
				dialog.setIcon(R.drawable.btn_return);
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
				touchAccepted = true;

				return true;

			}
			// Hotspots respond only after the transition has ended and the text is fully visible.
			// wordsBeforeHotspots decides whether word hits are tested before or after the picture hotspots.
			if(transitionDone && zoomAnimation.fullyVisible){
				// check hotspots
				if(AppSettings.wordsBeforeHotspots){
					boolean hit2 = hitTestHotspots(x, y);
					if(hit2){
						return true;
					}
				}
				for (int i = 0; i < hitAreas.size(); i++) {
					HitArea h = (HitArea) hitAreas.get(i);
					Rect b = h.bounds;
					HotspotInfo hs = (HotspotInfo) currentPage.media.hotspots.get(h.index);
					if (x > b.left && x < b.right && y > b.top && y < b.bottom) {
						// ignore the tap if more than 3 animations run and none has a finished sound,
						// or if more than 5 animations run; keep onDraw from compacting the list meanwhile
						clearingAnimations = true;
						int count = 0;
						for (int j = 0; j < animations.size(); j++) {
							if (animations.get(j) != null) {
								((FloatingText) animations.get(j)).holdLimit = 0.1f;

								if(SoundManager.isFinished(((FloatingText) animations.get(j)).label)){
									count++;
								}
							}
						}
						clearingAnimations = false;
						if (((animations.size() > 3) && (count == 0)) || (animations.size() > 5)) {
							touchAccepted = true;
							return true;
						}
						// find the next enabled hotspot of this group, starting at the current one
						int index = 0;
						int grow;
						for (grow = 0; grow < hs.posY; grow++) {
							// Walk the hotspot's group cyclically, starting at its current member.
							// posX is the first index of the group, posY its size, and type the
							// member whose turn it is. For example, posX=4, posY=3, type=5 tries
							// 5, 6, 4 as grow goes 0, 1, 2.
							index = ((hs.type - hs.posX + grow) % hs.posY) + hs.posX;
							HotspotInfo hs2 = (HotspotInfo) currentPage.media.hotspots.get(index);
							if (hs2.enabled) {
								break;
							}
						}
						// Skip the other members of this group in the outer loop so one tap is
						// handled once per group. This relies on group members being stored next
						// to each other in hitAreas.
						i+= hs.posY-1;
						// grow only reaches posY when no member of the group is enabled; in that
						// case the tap falls through to the next hit area.
						if (grow != hs.posY) {
							hs = (HotspotInfo) currentPage.media.hotspots.get(index);
							// hitAreas is indexed like the page's hotspot list. This works because
							// loadPage adds at least one HitArea per hotspot in hotspot order.
							h = (HitArea) hitAreas.get(index);
							// Advance the group's turn to the member after the chosen one,
							// wrapping inside the group. With index=5, posX=4, posY=3,
							// delta=(1+5-4)%3=2, so every member's type becomes 6.
							int delta = 1 + index - hs.posX;
							delta = delta % hs.posY;
							// Every member of the group stores the same type, so a later tap on
							// any member continues from the same place.
							for (int j = hs.posX; j < hs.posX + hs.posY; j++) {
								((HotspotInfo) currentPage.media.hotspots.get(j)).type = hs.posX + delta;
							}
							boolean overlap = zoomAnimation.isAnimating();
							String obj = null;
							float y2 = 0.0f;
							float labelDelay = 0.0f;
							HotspotInfo hotspot = (HotspotInfo) currentPage.media.hotspots.get(hs.posX);
							int count2 = 0;
							// Tally hotspots play a tally sound whose setting depends on whether
							// this is the first, last or a middle find. The spoken label is then
							// scheduled after tallyLabelDelay seconds.
							if(hotspot.selected){
								count2 = BookActivity.tally.markFound(hotspot.textA, currentPage.media.pageIndex);
							}
							
							if (hotspot.selected && (count2 > 0)) {
								int max = BookActivity.tally.getItemCount(hotspot.textA);
								String sound = "tally_gotone";
								if(count2 == 1){
									SoundManager.playIfStopped(sound, AppSettings.tallyFirstVolume);
								} else if(count2 == max){
									SoundManager.playIfStopped(sound, AppSettings.tallyLastVolume);
								} else {
									SoundManager.playIfStopped(sound, AppSettings.tallyNextVolume);
								}
								if(overlap){
									labelDelay = 0.0f;
								} else {
									labelDelay = AppSettings.tallyLabelDelay;
									y2 = SoundManager.getSoundDuration(hs.textC);
									tallyTimer = new Timer();
									tallyTask = new ScheduledCallTask(this);
									tallyTask.target = hs.textC;
									// The delay is tallyLabelDelay seconds in ms. The 10000 ms
									// period repeats until the timer is cancelled.
									tallyTimer.schedule(tallyTask, (int)((AppSettings.tallyLabelDelay*1000f)), 10000);
								}
							} else {
								if(!overlap){
									y2 = SoundManager.playIfStopped(hs.textC, AppSettings.hotspotVolume);
									// A zero sound length for a name longer than one character
									// means nothing played, so the tap is dropped.
									if((y2 == 0) && (hs.textC.length() >1)){
										// skip the tap if the sound could not be played
										touchAccepted = true;
										return true;
									}
								}
							}
							FloatingText ft = new FloatingText();
							animations.add(ft);
							ft.soundDelay = labelDelay;
							if(hs.textD != null){
								// The text is built as "scaleX*100|rotation*10|count|scaleY*10|"
								// followed by one comma-separated choice picked at random. For
								// example, 1.5, 2.0, 3, 0.5 and "a,b" give "150|20|3|5|a" or
								// "150|20|3|5|b".
								obj = String.valueOf((int)(hs.scaleX*100)).concat("|").concat(String.valueOf((int)(hs.rotation*10))).concat("|").concat(String.valueOf(hs.count)).concat("|").concat(String.valueOf((int)(hs.scaleY*10))).concat("|");
								String[] choices = hs.textD.split(",");
								if( choices.length > 0){
									int cosRoll = new Random().nextInt(choices.length);
									obj = obj.concat(choices[cosRoll]);
								} else {
									obj = obj.concat("");
								}
							}
							ft.setup(currentPage, h.index, hs.textC, y2,obj, hs.scaleX, hs.minDelay, hs.maxDelay, overlap);
							clipping = false;
							// Words matching the label are recorded on the FloatingText, so they
							// can be unhighlighted when it ends.
							boolean matches = (zoomAnimation.highlightMatches(ft));
							if (matches) {
								for (int k = 0; k < zoomAnimation.highlightIndexes.size(); k++) {
									int value = ((Integer) zoomAnimation.highlightIndexes.get(k)).intValue();
									ft.items.add(Integer.valueOf(value));
								}
							}

							ft.init(pageWidth, pageHeight, zoomAnimation.getWordX(), zoomAnimation.getWordY(), zoomAnimation.getWordTypeface(), x, y, matches);

							zoomAnimation.position = 0;

							frameTime = prevFrameTime = System.currentTimeMillis();
							ft.buildBitmap();
							invalidate();
							// The first successful hotspot tap starts dismissing the tap hint and
							// records it as shown.
							if(rightBitmap != null &&  !tapHintDismissing &&  !AppSettings.tapHintFaded){
								tapHintDismissing = true;
								hintTime = 0.0f;
								tapHintElapsed = 0.0f;
								AppSettings.tapHintDismissed = true;
							}
							touchAccepted = true;
							return true;
						}
					}
				}
				
				if(!AppSettings.wordsBeforeHotspots){
					boolean hit2 = hitTestHotspots(x, y);
					if(hit2){
						return true;
					}
				}
				overlayBitmap = BookActivity.normalOverlay;
				return false;
			}

		}
		return true;
	}
}
