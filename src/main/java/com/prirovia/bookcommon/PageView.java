/*
 * Renders and drives one subpage of a picture book. loadPage loads the page image at a
 * zoom-dependent scale, turns the subpage transform into a pan-and-zoom transition, maps hotspot
 * rectangles to screen hit areas, and sets up hint bitmaps, particle renderer and sound; it must
 * run before onDraw can show anything. Each onDraw advances every timer by the frame step, draws
 * the page, effect bitmaps, flakes, text, hints, floating-text animations and the return overlay,
 * then asks BookActivity to turn pages and invalidates itself to keep the loop going. onTouchEvent
 * turns swipes into page turns, overlay taps into a confirm dialog, and hit-area or word taps into
 * sounds and FloatingText animations. onSlideFinished recycles bitmaps, cancels timers and nulls
 * most fields, after which onDraw returns early because pageBitmap is null.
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
	/**
	 * width and height are copied from the pending state in loadPage; height is the subpage index
	 * into page.elements, and startPageTimer compares it with the last media element to pick its
	 * wait.
	 */
	Size pageState = new Size();

	/**
	 * When set and the view is not finished, onDraw asks BookActivity to turn the page forward.
	 */
	boolean returnPending = false;
	boolean pageReady = false;
	/**
	 * Gates ACTION_DOWN handling; every ACTION_UP that follows a handled press sets it back to
	 * true.
	 */
	boolean touchEnabled = true;
	/**
	 * While true, onDraw draws nothing and only requests another frame; onDraw of the outgoing
	 * page clears it on its pending page when it hands over.
	 */
	boolean redrawPending =  false;

	/**
	 * Mean of the subpage transform's start and end x scale, set in loadPage; start 1.0 and end
	 * 2.0 give 1.5.
	 */
	private float pageScaleFactor = 1.0f;
	private Rect pageBounds;
	/**
	 * Ratio of view page size to loaded image size, so image pixels land on page pixels; pageWidth
	 * 1024 over a 512-wide image gives 2. Debug mode keeps it at 1.
	 */
	PointF pageScale = new PointF();
	PointF scratchPoint = new PointF();
	Matrix pageMatrix2 = new Matrix();
	Matrix displayMatrix = new Matrix();

	/**
	 * HitArea objects built in loadPage in hotspot order; each one's index is its hotspot's
	 * position in page.hotspots.
	 */
	private List hitAreas;
	/**
	 * FloatingText animations started by hotspot taps; onDraw updates and draws them, nulls
	 * finished ones and removes the nulls unless clearingAnimations is set.
	 */
	private List animations;

	/**
	 * Delays in seconds before each hint appears, measured by the matching *HintElapsed counter
	 * once the page duration has passed.
	 */
	float tapHintStart = 0.0f;
	float swipeHintStart = 0.0f;
	float tapWordsHintStart = 0.0f;
	/**
	 * Shared by all three hints: drives fade-in and the dismiss shrink, and is reset to 0 whenever
	 * a dismissal starts. hintAnimTime drives the pulse.
	 */
	float hintTime = 0.0f;
	float hintAnimTime = 0.0f;
	boolean hintShowing = false;
	boolean tapHintDismissing = false;
	boolean tapWordsHintDismissing = false;
	/**
	 * Kept between frames so a dismissal fades from the last alpha the pulse reached.
	 */
	int tapHintAlpha = 0;
	int tapWordsHintAlpha = 0;
	float lastTouchX;

	Interpolator pageInterpolator;
	Interpolator hintInterpolator;

	/**
	 * pageTask keeps a back-reference to this view in pendingPage; every cancel path nulls it
	 * before cancelling pageTimer.
	 */
	ResetFlagTask pageTask;
	Timer pageTimer;

	/**
	 * Transition timing in milliseconds; transitionElapsed is -1 until the first frame that runs
	 * the transition sets it to 0.
	 */
	long transitionElapsed;
	long transitionOffset;
	long transitionDuration;
	/**
	 * Milliseconds of transitionElapsed that must pass before hints and the late text pass in
	 * onDraw run; 0 also means the text frame is drawn in the early pass.
	 */
	long pageDuration;

	/**
	 * Set when this page hands drawing over to its pending page; onDraw then returns at once.
	 */
	boolean released = false;
	/**
	 * Absolute time of ACTION_DOWN; ACTION_UP overwrites it with the press length.
	 */
	long touchStartTime;
	/**
	 * Last transition scale and offset drawn, in page units before pageScale, so a frozen
	 * transition can be redrawn where it stopped.
	 */
	PointF currentOffset = new PointF();
	PointF currentScale = new PointF();
	
	public AlertDialog dialog;

	/**
	 * Starts from the subpage transform and is then adjusted in loadPage according to
	 * transitionFrom.
	 */
	TransformState transitionState;
	boolean transitionDone;

	/**
	 * Tracks text playback; onDraw sets it from the result of zoomAnimation.drawFrame.
	 */
	private boolean isPlaying;

	int hitIndex;
	Element currentPage;
	AssetImageLoader imageLoader;

	/**
	 * Seconds each hint has been counted since transitionElapsed passed pageDuration, compared
	 * with the *HintStart delays.
	 */
	float swipeHintElapsed = 0.0f;
	float tapHintElapsed = 0.0f;
	float tapWordsHintElapsed = 0.0f;

	/**
	 * swiping is set on the release of a swipe and stays set when a turn starts, so onTouchEvent
	 * consumes every later touch; it is cleared again when no turn happens.
	 */
	boolean swipeReleased = false;
	boolean swipeActive = false;
	boolean touchAccepted = true;
	boolean swiping = false;
	/**
	 * Set while hitTestHotspots or the dialog path toggles playback, so a second toggle is ignored
	 * until the first finishes.
	 */
	boolean busy = false;
	Timer swipeTimer;
	HoldTimerTask swipeTask;
	/**
	 * Delayed tally label playback; the task gets the hotspot sound name as its target.
	 */
	Timer tallyTimer;
	ScheduledCallTask tallyTask;
	
	
	/**
	 * Parallel lists matching hotspotPage.effects by index: one bitmap per effect and one matrix
	 * rebuilt every frame in onDraw.
	 */
	ArrayList hotspotBitmaps = new ArrayList();
	ArrayList hotspotMatrices = new ArrayList();
	Element hotspotPage = null;
	
	/**
	 * True while onTouchEvent walks the animations, so onDraw leaves the list's length unchanged.
	 */
	boolean clearingAnimations = false;

	/**
	 * Shared state comes from BookActivity statics: the normal return-button overlay and its
	 * bounds; the static menu flag is reset for the new view.
	 */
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
		// The framework calls onDraw for this view only with willNotDraw cleared.
		setWillNotDraw(false);

	}

	/**
	 * Handles a tap release at touchX/touchY for words and the text block; onTouchEvent calls it
	 * before or after the picture hit areas depending on wordsBeforeHotspots. Returns true when
	 * the tap was consumed.
	 */
	private boolean hitTestHotspots(float touchX, float touchY) {
		// Word taps apply only with wordTapEnabled, while text is not playing and touches are
		// accepted. A hit highlights that word and starts dismissing the tap-words hint.
		if (AppSettings.wordTapEnabled && !isPlaying && touchAccepted) {
			// wordIndexes maps position i to an index into words; highlightWord receives the
			// position i. The bounds test is strict, so a tap exactly on an edge misses.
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

		// touchAccepted is cleared on ACTION_DOWN in the text area while playing, so the release
		// that stopped playback does not also highlight a word; it is re-armed here for the next
		// tap.
		touchAccepted = true;
		// In autoplay only the word test above applies; the text area never toggles playback.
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
			// startingPlayback blocks a toggle while the renderer is still starting, so a fast
			// double tap does not start and stop it at once.
			if (!busy && !zoomAnimation.startingPlayback) {
				busy = true;
				clipping = false;
				if (isPlaying) {
					isPlaying =false;
					zoomAnimation.reset();
					busy = false;
				} else {
					zoomAnimation.startPlayback();
					// frameTime and prevFrameTime restart at the current time before the redraw is
					// requested.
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
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Builds everything for subpage pendingState.height of page: image, placement matrix, text
	 * renderer, effect bitmaps, transition, hit areas, hints, particle renderer and sound. If the
	 * image cannot be loaded at all, only an Out of Memory dialog is shown and pageReady stays
	 * false.
	 */
	final void loadPage(final BookPage page, final Size pendingState) {
		
		pageState.width = pendingState.width;
		pageState.height = pendingState.height;
		currentPage = (Element) page.elements.get(pendingState.height);
		pageScaleFactor = (currentPage.transform.startScale.x + currentPage.transform.endScale.x)/2.0f;
		imageLoader = new AssetImageLoader();
		// Debug mode loads the full image by title and keeps pageScale at 1.
		if (AppSettings.debugMode) {
			pageBitmap = imageLoader.loadBitmap(getContext(), page.title, true);
			if (pageBitmap == null) {
				// fall back to the image named after the page index
				// Rebuild an asset name from the page index: lowercase, spaces and hyphens become
				// underscores, any other character outside a-z0-9._ is dropped. For example,
				// "Page-3 A" becomes "page_3_a".
				page.title = "images/"+String.format(AppSettings.pageImageFormat, page.pageIndex).toLowerCase().replaceAll("[- ]", "_").replaceAll("[^a-z0-9._]", "");
				pageBitmap = imageLoader.loadBitmap(getContext(), page.title, true);
			}
			pageScale.x = 1.0f;
			pageScale.y = 1.0f;
		}
		else {
			// The image is loaded at the largest x scale any media child starts or ends at, capped
			// at 1.75; children at 1.2 and 2.5 give 1.75.
			float maxScale = 0.0f;
			for (int i = 0; i < currentPage.media.elements.size(); i++) {
				final Element child = ((Element) currentPage.media.elements.get(i));
				final TransformState t = child.transform;

				if (t.endScale.x > maxScale) {
					maxScale = t.endScale.x;
				}
				if (t.startScale.x > maxScale) {
					maxScale = t.startScale.x;
				}
			}
			if (maxScale > 1.75f) {
				maxScale = 1.75f;
			}

			pageBitmap = imageLoader.loadScaledBitmap(getContext(), page.title, maxScale);
			if (pageBitmap == null) {
				// fall back to the image named after the page index
				page.title = "images/"+String.format(AppSettings.pageImageFormat, page.pageIndex).toLowerCase().replaceAll("[- ]", "_").replaceAll("[^a-z0-9._]", "");
				pageBitmap = imageLoader.loadScaledBitmap(getContext(), page.title, maxScale);
				// Last try at scale 1 under the rebuilt name.
				if(pageBitmap == null){
					pageBitmap = imageLoader.loadScaledBitmap(getContext(), page.title, 1.0f);
				}
			}

			// imageLoader.imageWidth and imageHeight describe the most recently loaded image, so
			// they are read right after the page image load.
			pageScale.x = (float)pageWidth/imageLoader.imageWidth;
			pageScale.y = (float)pageHeight/imageLoader.imageHeight;
		}
		// A null page bitmap means every load attempt failed; ExitClickListener handles the OK
		// button.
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
	
			float x = element.transform.endScale.x;
			float y = element.transform.endScale.y;
			float ox = element.transform.endPosition.x;
			float oy = element.transform.endPosition.y;
			float dx = BookActivity.screenWidth;
			float dy = BookActivity.screenHeight;
	
			// preScale about the screen centre c followed by this translate maps a point p to s*p
			// + o: the pivot and the (s-1)*c term cancel. With s 2 and o 10, the point 100 lands
			// at 210.
			m.preScale(x*pageScale.x, y*pageScale.y, dx/2, dy/2);
			m.postTranslate(ox+((x*pageScale.x-1)*dx/2), oy+((y*pageScale.y-1)*dy/2));
			
			// Both text matrices start at the subpage's end placement before initPage lays out the
			// text.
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
					// Effect bitmaps load at scale 1, one per effect, so list index equals effect
					// index.
					Bitmap b = imageLoader.loadBitmapScaledXY(getContext(), ((Effect)hotspotPage.effects.get(i)).name, 1.0f, 1.0f);
					hotspotBitmaps.add(b);

					// create matrices for mapping the bitmaps to the area to be influenced
					Matrix accum = new Matrix();
					Matrix inverse = new Matrix();
					hotspotMatrices.add(accum);

					Matrix effectPlacement = new Matrix();
					TransformState t = hotspotPage.transform;
					// Active effects are placed with the hotspot page's start transform, inactive
					// ones with its end transform, using the same s*p + o mapping.
					if(((Effect)hotspotPage.effects.get(i)).active){
						effectPlacement.postScale(t.startScale.x*pageScale.x, t.startScale.y*pageScale.y, dx/2, dy/2);
						effectPlacement.postTranslate(t.startPosition.x+((t.startScale.x*pageScale.x-1)*dx/2), t.startPosition.y+((t.startScale.y*pageScale.y-1)*dy/2));
					} else {
						effectPlacement.postScale(t.endScale.x*pageScale.x, t.endScale.y*pageScale.y, dx/2, dy/2);
						effectPlacement.postTranslate(t.endPosition.x+((t.endScale.x*pageScale.x-1)*dx/2), t.endPosition.y+((t.endScale.y*pageScale.y-1)*dy/2));
					}
					// These BookActivity statics are overwritten per effect, so after the loop
					// they hold the last effect's values.
					BookActivity.effectAmount = ((Effect)hotspotPage.effects.get(i)).amount;
					BookActivity.effectRepeat = ((Effect)hotspotPage.effects.get(i)).repeatCount;
					BookActivity.effectFrames = ((Effect)hotspotPage.effects.get(i)).frameCount;
					
					// invert and save this matrix to map hotspot rect to the bitmap
					effectPlacement.invert(inverse);
					((Effect)hotspotPage.effects.get(i)).matrix.set(inverse);
				}
			}
			
			TransformState transition;
			transitionState = new TransformState();
			// Every case below edits transitionState, which is also what onDraw interpolates.
			transitionState.copyFrom(currentPage.transform);
			transition = transitionState;
			
			// Milliseconds: definition.width (the duration) is in seconds, plus holdDelay. For example, 3.0 s
			// with holdDelay 500 gives 3500.
			pageDuration = (long) (((element.definition.duration*1000)))+AppSettings.holdDelay;
			
			switch(transitionFrom){
				// Resuming shows the page at its end placement with no motion and no page wait,
				// and the text does not fade in.
				case TRANSITION_FROMRESUME:
					transitionState.startPosition.x = transitionState.endPosition.x;
					transitionState.startPosition.y = transitionState.endPosition.y;
					transitionState.startScale.x = transitionState.endScale.x;
					transitionState.startScale.y = transitionState.endScale.y;
					transitionState.duration = 0.0f;
					transitionState.delay = 0.0f;
					pageDuration = 0;
					zoomAnimation.fadingIn = false;
					break;
				case TRANSITION_FROMNEXTSUBPAGE:
					// Needs a subpage at height+1 in page.elements; the move is its transform run
					// from end to start.
					Element next = (Element) page.elements.get(pendingState.height+1);
					// swap start and end of the next subpage's transform to run it backwards
					TransformState a = transitionState;
					TransformState b = next.transform;
					a.startPosition.x = b.endPosition.x;
					a.startPosition.y = b.endPosition.y;
					
					a.endPosition.x = b.startPosition.x;
					a.endPosition.y = b.startPosition.y;
					
					a.startScale.x = b.endScale.x;
					a.startScale.y = b.endScale.y;
					
					a.endScale.x = b.startScale.x;
					a.endScale.y = b.startScale.y;
					
					a.startRotation = b.endRotation;
					a.endRotation = b.startRotation;
					a.delay = b.delay;
					a.duration = b.duration;
					transition = a;
					
					// Durations are seconds turned into milliseconds: the subpage duration plus
					// the transition delay and duration. For example, 2.0 + 0.5
					// + 1.0 gives 3500 ms.
					pageDuration = (long)(next.definition.duration*1000)+(long)(b.delay*1000)+(long)(b.duration*1000);
					break;
				case TRANSITION_FROMNEXTPAGE:
					// Turning back from the next page waits the page-turn time plus holdDelay.
					pageDuration = AppSettings.pageTurnDuration+AppSettings.holdDelay;
					// coming from next page, flip
					transitionState.startPosition.x = transitionState.endPosition.x;
					transitionState.startPosition.y = transitionState.endPosition.y;
					transitionState.startScale.x = transitionState.endScale.x;
					transitionState.startScale.y = transitionState.endScale.y;
					// Collapse the start onto the end (start position and scale take the end's)
					// and zero the timing, so the page appears directly at its resting placement.
					transitionState.duration = 0.0f;
					transitionState.delay = 0.0f;
					break;
				default:break;
			}
			
			// A subpage with zero duration drops its wait in every case, so hints and the early
			// text pass run from the first frame.
			if((element.definition.duration == 0)){
				pageDuration = 0;
			}
			// The first frames show the transition's start values until onDraw interpolates.
			currentOffset.set(transition.startPosition);
			currentScale.set(transition.startScale);

			// The delay and duration of the move are in seconds. Here they are turned into
			// milliseconds.
			transitionOffset = (long)(transition.delay*1000);
			transitionDuration = (long)(transition.duration*1000);
			// -1 marks the transition as not started; onDraw sets it to 0 on its first transition
			// frame.
			transitionElapsed = -1;
			transitionDone = false;
			
			// Fresh lists for every load; onSlideFinished clears and nulls them.
			hitAreas = new ArrayList();
			animations = new ArrayList();

			// attach HitArea object to subpages
			for (int i = 0; i < page.hotspots.size(); i++) {
				final HotspotInfo hs = (HotspotInfo) page.hotspots.get(i);
				// Each hotspot is disabled until a hit area with mapped bounds is built for it;
				// height is set to -1.
				hs.enabled = false;
				hs.height = -1;
				// Start every hotspot group at its first member (groupStart), so the first tap plays
				// the first entry.
				hs.groupCurrent = hs.groupStart;
				// A first child of -1 marks the touch-all case: the hotspot applies whichever
				// subpage is shown.
				if(((Integer)hs.children.get(0)).intValue() == -1){
				
					// special case for touch-all
					Matrix placement = new Matrix();

					// hs.order indexes the element in page.elements whose end placement the
					// hotspot bounds were authored in.
					int index = hs.order;
					TransformState t = ((Element) page.elements.get(index)).transform;
					// This placement leaves out pageScale, so it maps authored coordinates, not
					// image pixels.
					placement.postScale(t.endScale.x, t.endScale.y, dx/2, dy/2);
					placement.postTranslate(t.endPosition.x+((t.endScale.x-1)*dx/2), t.endPosition.y+((t.endScale.y-1)*dy/2));

					Matrix inverse = new Matrix();

					placement.invert(inverse);

					placement.reset();
					placement.preScale(transition.endScale.x, transition.endScale.y, dx/2, dy/2);
					placement.postTranslate(transition.endPosition.x+((transition.endScale.x-1)*dx/2), transition.endPosition.y+((transition.endScale.y-1)*dy/2));


					// Maps a rectangle from the hotspot's own element placement to where the
					// current transition ends. It first undoes the element's scale/translate
					// (inverse), then applies the transition's end scale/translate (placement).
					Matrix touchCorrection = new Matrix();
					touchCorrection.set(inverse);
					touchCorrection.postConcat(placement);

					final HitArea h = new HitArea(this);
					h.index = i;

					Rect b = h.bounds;
					// The authored rectangle comes from element.media.hotspots at the same index i
					// as page.hotspots.
					b.set(((HotspotInfo) element.media.hotspots.get(i)).bounds);
					final RectF bf = new RectF();
					bf.set(b);
					// mapRect yields the axis-aligned bounding box of the mapped rectangle, and
					// the casts truncate it to whole pixels.
					touchCorrection.mapRect(bf);

					// store transformed hitarea
					b.left = (int)bf.left;
					b.right = (int)bf.right;
					b.top = (int)bf.top;
					b.bottom = (int)bf.bottom;

					hitAreas.add(h);
					hs.enabled = true;
				} else {
				
					// Otherwise a hit area is built for every child entry equal to this subpage's
					// order.
					for(int j = 0; j < hs.children.size(); j++){

						if (((Integer)hs.children.get(j)).intValue() == element.order) {


							Matrix placement = new Matrix();

							int index = hs.order;
							TransformState t = ((Element) page.elements.get(index)).transform;
							placement.postScale(t.endScale.x, t.endScale.y, dx/2, dy/2);
							placement.postTranslate(t.endPosition.x+((t.endScale.x-1)*dx/2), t.endPosition.y+((t.endScale.y-1)*dy/2));

							Matrix inverse = new Matrix();

							placement.invert(inverse);

							placement.reset();
							placement.preScale(transition.endScale.x, transition.endScale.y, dx/2, dy/2);
							placement.postTranslate(transition.endPosition.x+((transition.endScale.x-1)*dx/2), transition.endPosition.y+((transition.endScale.y-1)*dy/2));


							Matrix touchCorrection = new Matrix();
							touchCorrection.set(inverse);
							touchCorrection.postConcat(placement);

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
				// A hotspot with no matching child still gets an entry, keeping its place in
				// hitAreas.
				if (!hs.enabled) {
					HitArea h = new HitArea(this);
					h.index = i;
					hitAreas.add(h);
				}
			}
			
			// Hints appear only outside autoplay, each on its configured page and subpage, and
			// only until recorded as shown or dismissed.
			if (BookActivity.readMode != ReadMode.READMODE_AUTOPLAY) {
				if ((currentPage.media.pageIndex == AppSettings.swipeHintPage) && (currentPage.order == AppSettings.swipeHintSubpage) && !AppSettings.swipeHintShown) {
					// page.origin is used as a per-axis scale, multiplied by the hint's own scale
					// setting.
					float hintScaleX = page.origin.x * AppSettings.swipeHintScale;
					float hintScaleY = page.origin.y * AppSettings.swipeHintScale;
					leftBitmap = imageLoader.loadBitmapScaledXY(getContext(), "images/swipe_hint.png", hintScaleX, hintScaleY);
					if(leftBitmap != null){
						touchPoint = new PointF();
						// The image is centred on swipeHintCenter scaled by page.origin: a centre
						// x of 400 with origin 1.5 is 600, minus half of a 200-wide image gives
						// 500.
						touchPoint.x = (AppSettings.swipeHintCenter.x * page.origin.x) - (int) (imageLoader.imageWidth/2.0f);
						touchPoint.y = (AppSettings.swipeHintCenter.y * page.origin.y) - (int) (imageLoader.imageHeight/2.0f);
						hintInterpolator = new CycleInterpolator(1);
					} else {
						// A second asset is tried when the first hint image fails to load.
						leftBitmap = imageLoader.loadBitmapScaledXY(getContext(), "images/swipeanywhere_ipad.png", hintScaleX, hintScaleY);
					}
					if(leftBitmap != null){
						touchPoint = new PointF();
						touchPoint.x = (AppSettings.swipeHintCenter.x * page.origin.x) - (int) (imageLoader.imageWidth/2.0f);
						touchPoint.y = (AppSettings.swipeHintCenter.y * page.origin.y) - (int) (imageLoader.imageHeight/2.0f);
						hintInterpolator = new CycleInterpolator(1);
						// Read-myself mode waits the configured delay in seconds, 4 when unset
						// (-1); other modes wait the text duration plus half a second, so 3000 ms
						// of text gives 3.5 s.
						if (BookActivity.readMode == ReadMode.READMODE_READMYSELF) {
							if(AppSettings.swipeHintDelay == -1){
								AppSettings.swipeHintDelay = 4;
							}
							swipeHintStart = AppSettings.swipeHintDelay;
						} else {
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
						// tapHintBounds is the pivot area for the shrink when the hint is
						// dismissed.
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
			
			// The particle renderer is configured only when arriving from another page or on
			// resume, not when moving between subpages.
			if (currentPage.media.loaded) {
				renderer = BookActivity.getRenderer();
				if (renderer != null) {
					if(transitionFrom == TransitionFromType.TRANSITION_FROMPREVIOUSPAGE || transitionFrom == TransitionFromType.TRANSITION_FROMNEXTPAGE || transitionFrom == TransitionFromType.TRANSITION_FROMRESUME){
						renderer.configure(currentPage.media.layer);
					}
				}
			}

			// The instance is created before the static playback call uses it.
			SoundManager.getInstance();
			SoundManager.playSoundConfig(currentPage.text);
			frameTime = prevFrameTime = System.currentTimeMillis();
			// pageReady is set only on this successful path.
			pageReady = true;
		}
	}

	/**
	 * Schedules pageTask after a wait in milliseconds; the 1,000,000 ms period repeats it only if
	 * the timer is not cancelled first. intro selects autoPlayWait; otherwise the last subpage
	 * waits autoPlayPageWait and the others autoPlaySubpageWait.
	 */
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
		pageTimer.schedule(pageTask, duration, 1000000);

	}

	@Override
	public final void onFlipFinished() {
		SoundManager.getInstance();
		SoundManager.playSoundConfig(currentPage.text);
	}
	
	@Override
	public final void onSlideFinished() {
		super.release();

		if(pageBitmap != null){
			pageBitmap.recycle();
		}
		pageBitmap = null;
		
		// Each hotspot bitmap is recycled and its slots cleared before the lists are emptied.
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
		currentOffset = null;
		currentScale = null;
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
		transitionState = null;
		
		// Links to neighbouring pages are dropped, and the timer tasks lose their back-references
		// before their timers are cancelled.
		pendingPage = null;
		previousPage = null;
		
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
		// overlayBitmap comes from BookActivity statics, so only the reference is dropped; the
		// hint bitmaps below were loaded here and are recycled.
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
		// Requests a garbage collection after the large bitmaps are released.
		System.gc();
	}

	/**
	 * Stops and releases each animation from the front until the list is empty.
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
	 * Restarts text playback from the beginning, resetting it first if it was playing, and starts
	 * dismissing the tap-words hint, recording the dismissal in AppSettings.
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

		if (pageBitmap == null || AppSettings.isPaused || released) {
			return;
		}

		if (redrawPending) {
			invalidate();
			return;
		}

		canvas = cv;

		long duration = elapsedTime();
		paint.setColorFilter(AppSettings.highlightFilter);


		// Index 2 of the 3x3 values is the x translation. The canvas matrix keeps its scale but
		// takes BookActivity.defaultOffset as its horizontal offset. backgroundMatrix keeps this unscaled copy for the
		// background fill.
		savedMatrix = canvas.getMatrix();
		float[] values = new float[9];
		savedMatrix.getValues(values);
		values[2] = BookActivity.defaultOffset;
		savedMatrix.setValues(values);
		Matrix backgroundMatrix = new Matrix(savedMatrix);

		// savedMatrix adds the horizontal factor scale; backgroundMatrix keeps the copy without
		// it.
		savedMatrix.preScale(scale, 1.0f);
		Matrix pageMatrix2 = new Matrix();
		float[] xy = new float[2];
		Rect dst = new Rect();
		Rect src = new Rect();

		// The transition advances when moving forward before the scroll ends, or when reversed
		// after the scroll ends and before the transition is done; otherwise the page is drawn
		// still.
		if ( (reverse && (scrollDone && !transitionDone)) || (!reverse && !scrollDone)) {

			if (transitionElapsed == -1) {
				transitionElapsed = 0;
			}
			// During the delay delta stays 0; offset 500, duration 1000 and elapsed 1000 give
			// delta 0.5, which AccelerateDecelerate also maps to 0.5. With duration 0 this branch
			// runs only while elapsed is at most the offset, so delta is 0 and no division
			// happens.
			if (transitionElapsed <= (transitionOffset + transitionDuration)) {
				TransformState state = transitionState;
				float delta = transitionElapsed > transitionOffset ? (float) (transitionElapsed - transitionOffset)
						/ (transitionDuration) : 0.0f;
				float scaleFactor = pageInterpolator.getInterpolation(delta);
				// Interpolates from the start scale and position to the end scale and position.
				float scaleX = state.startScale.x + ( (state.endScale.x - state.startScale.x)*scaleFactor);
				float scaleY = state.startScale.y + ( (state.endScale.y - state.startScale.y)*scaleFactor);

				float offsetX = state.startPosition.x + ( (state.endPosition.x - state.startPosition.x)*scaleFactor);
				float offsetY = state.startPosition.y + ( (state.endPosition.y - state.startPosition.y)*scaleFactor);

				currentOffset.x = offsetX;
				currentOffset.y = offsetY;
				currentScale.x = scaleX;
				currentScale.y = scaleY;
				// currentScale is stored before pageScale is applied, so it stays in page units.
				scaleX *= pageScale.x;
				scaleY *= pageScale.y;
				pageMatrix2.preScale(scaleX, scaleY, pageWidth/2, pageHeight/2);
				pageMatrix2.postTranslate(offsetX+((scaleX-1)*pageWidth/2), offsetY+((scaleY-1)*pageHeight/2));
				// Each effect matrix is its inverse placement followed by the current page matrix;
				// the effect's start and end positions are mapped through it to give the corners
				// of dst.
				for(int i = 0; i < hotspotBitmaps.size(); i++){
					Effect e = (Effect)hotspotPage.effects.get(i);
					((Matrix)hotspotMatrices.get(i)).set(e.matrix);
					((Matrix)hotspotMatrices.get(i)).postConcat(pageMatrix2);
					xy[0] = e.transform.startPosition.x;
					xy[1] = e.transform.startPosition.y;
					float[] dest = new float[2];
					dest[0] = e.transform.endPosition.x;
					dest[1] = e.transform.endPosition.y;
					((Matrix)hotspotMatrices.get(i)).mapPoints(dest);
					((Matrix)hotspotMatrices.get(i)).mapPoints(xy);
					src.left = 0;
					src.top = 0;
					src.right = ((Bitmap)hotspotBitmaps.get(i)).getWidth();
					src.bottom = ((Bitmap)hotspotBitmaps.get(i)).getHeight();

					dst.left = (int)xy[0];
					dst.top = (int)xy[1];
					dst.right = (int)dest[0];
					dst.bottom = (int)dest[1];
					
				}
				// The step is added after use, so the first transition frame draws at elapsed 0.
				transitionElapsed += duration;
			} else {
				// Past the end, values snap to the end placement and the transition is marked
				// done.
				float scaleX = transitionState.endScale.x;
				float scaleY = transitionState.endScale.y;
				float offsetX = transitionState.endPosition.x;
				float offsetY = transitionState.endPosition.y;
				currentOffset.set(transitionState.endPosition);
				currentScale.set(transitionState.endScale);
				scaleX *= pageScale.x;
				scaleY *= pageScale.y;
				pageMatrix2.preScale(scaleX, scaleY, pageWidth/2, pageHeight/2);
				pageMatrix2.postTranslate(offsetX+((scaleX-1)*pageWidth/2), offsetY+((scaleY-1)*pageHeight/2));
				for(int i = 0; i < hotspotBitmaps.size(); i++){
					Effect e = (Effect)hotspotPage.effects.get(i);
					((Matrix)hotspotMatrices.get(i)).set(e.matrix);
					((Matrix)hotspotMatrices.get(i)).postConcat(pageMatrix2);
					xy[0] = e.transform.startPosition.x;
					xy[1] = e.transform.startPosition.y;
					float[] dest = new float[2];
					dest[0] = e.transform.endPosition.x;
					dest[1] = e.transform.endPosition.y;
					((Matrix)hotspotMatrices.get(i)).mapPoints(dest);
					((Matrix)hotspotMatrices.get(i)).mapPoints(xy);
					src.left = 0;
					src.top = 0;
					src.right = ((Bitmap)hotspotBitmaps.get(i)).getWidth();
					src.bottom = ((Bitmap)hotspotBitmaps.get(i)).getHeight();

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
			// When done, the end placement is used; otherwise the last interpolated values are
			// held.
			if (transitionDone) {

				TransformState state = transitionState;
				scaleX = state.endScale.x;
				scaleY = state.endScale.y;
				offsetX = state.endPosition.x;
				offsetY = state.endPosition.y;
				currentOffset.set(state.endPosition);
				currentScale.set(state.endScale);
			} else {
				scaleX = currentScale.x;
				scaleY = currentScale.y;
				offsetX = currentOffset.x;
				offsetY = currentOffset.y;
			}

			scaleX *= pageScale.x;
			scaleY *= pageScale.y;

			pageMatrix2.preScale(scaleX, scaleY, pageWidth/2, pageHeight/2);
			pageMatrix2.postTranslate(offsetX+((scaleX-1)*pageWidth/2), offsetY+((scaleY-1)*pageHeight/2));

			for(int i = 0; i < hotspotBitmaps.size(); i++){
				Effect e = (Effect)hotspotPage.effects.get(i);
				((Matrix)hotspotMatrices.get(i)).set(e.matrix);
				((Matrix)hotspotMatrices.get(i)).postConcat(pageMatrix2);
				xy[0] = e.transform.startPosition.x;
				xy[1] = e.transform.startPosition.y;
				float[] dest = new float[2];
				dest[0] = e.transform.endPosition.x;
				dest[1] = e.transform.endPosition.y;
				((Matrix)hotspotMatrices.get(i)).mapPoints(dest);
				((Matrix)hotspotMatrices.get(i)).mapPoints(xy);
				src.left = 0;
				src.top = 0;
				src.right = ((Bitmap)hotspotBitmaps.get(i)).getWidth();
				src.bottom = ((Bitmap)hotspotBitmaps.get(i)).getHeight();

				dst.left = (int)xy[0];
				dst.top = (int)xy[1];
				dst.right = (int)dest[0];
				dst.bottom = (int)dest[1];
				
			}
			
			
		}
		// After the transition ends, transitionElapsed keeps counting so it can pass pageDuration
		// and release the hints.
		if (transitionDone) {
			transitionElapsed += duration;
		}

		displayMatrix.set(savedMatrix);
		// preConcat applies the page matrix to points first, then the view's own matrix.
		displayMatrix.preConcat(pageMatrix2);
		baseMatrix.set(savedMatrix);
		computeLayout();

		canvas.setMatrix(displayMatrix);

		paint.setDither(false);


		// A white fill covers the whole screen under the background matrix, which lacks the scale
		// factor.
		canvas.setMatrix(backgroundMatrix);
		Rect r = new Rect();
		r.top = 0;
		r.bottom = BookActivity.screenHeight;
		r.left = 0;
		r.right = BookActivity.screenWidth;

		paint.setColor(Color.WHITE);
		cv.drawRect(r, paint);

		canvas.setMatrix(displayMatrix);
		cv.drawBitmap(pageBitmap, 0.0f, 0.0f, paint);
		
		// The text renderer gets this frame's page matrix and full display matrix.
		zoomAnimation.setMatrices(pageMatrix2, displayMatrix);
		for(int i = 0; i < hotspotBitmaps.size(); i++){
			paint.setAlpha(BookActivity.fadeAlpha(duration));
			cv.setMatrix(savedMatrix);
			// src and dst hold the values from the last effect computed above, so each hotspot
			// bitmap is drawn into that rectangle.
			cv.drawBitmap((Bitmap) hotspotBitmaps.get(i), src, dst, paint);
			paint.setAlpha(255);
		}
		canvas.setMatrix(savedMatrix);
		paint.setAlpha(255);

		// Flakes advance by the frame step in seconds and draw at their own positions;
		// renderer.count gives how many to draw.
		if (currentPage.media.loaded && renderer != null) {
			renderer.update(duration / 1000.0f);
			int size = (int) renderer.count;

			for (int i = 0; i < size; i++) {
				Snowflake flake = (Snowflake) renderer.flakes.get(i);
				Bitmap flakeBitmap = (Bitmap) renderer.bitmaps.get(flake.bitmapIndex);
				cv.drawBitmap(flakeBitmap, flake.posX, flake.posY, paint);
			}
		}
		
		cv.setMatrix(savedMatrix);
		
		boolean playingSFX;
		// set when the text frame was already drawn in this pass
		boolean frameDrawn;
		// The text frame is drawn here, before the hints, when the page has static items or no
		// page wait and is not finished; otherwise it waits for the later pass after
		// transitionElapsed passes pageDuration.
		if ((!zoomAnimation.hasStaticItems && pageDuration != 0) || finished) {
			playingSFX = false;
			frameDrawn = false;
		} else {
			float elapsed = 0.0f;
			// While reversed and before the scroll ends, the text is drawn with zero elapsed time,
			// so it does not advance.
			if (!reverse || (reverse && scrollDone)) {
				elapsed = duration; 
			}
			playingSFX = false;
			for (int i = 0; i < animations.size(); i++) {
				// An animation whose update returns false has its highlighted words removed from
				// the text.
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

		// Hints and the late text pass run only after transitionElapsed exceeds pageDuration.
		if(transitionElapsed > pageDuration){
			if (leftBitmap != null) {
				hintShowing = true;
				// The swipe hint has no dismissal: it fades in, then pulses for as long as it is
				// drawn, and is recorded as shown.
				if (swipeHintElapsed >= swipeHintStart) {
					int swipeHintAlpha;
					// Fade in linearly over hintFadeInTime seconds. For example, hintTime 0.5 of 1.0
					// gives alpha 127.
					if (swipeHintElapsed <= (swipeHintStart + AppSettings.hintFadeInTime)) {
						swipeHintAlpha = (int) (255 * (hintTime / AppSettings.hintFadeInTime));
						hintTime += duration / (float) 1000.0;
					} else {
						// After the fade-in, the hint pulses. The fractional part of the scaled
						// time drives a one-cycle sine, and alpha stays between hintPulseFloor*255
						// and 255.
						float scaledTime = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
						// With hintPulseTime 1 and hintAnimTime 2, scaledTime is 0.5 and phase
						// 0.5; a one-cycle CycleInterpolator gives sin(pi) = 0, so alpha is 255.
						float phase = scaledTime - (long) scaledTime;
						float a = hintInterpolator.getInterpolation(phase);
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
			
			// The tap hint fades in and pulses until a hotspot tap starts its dismissal, then
			// fades and shrinks.
			if (rightBitmap != null && !AppSettings.tapHintFaded) {
				
				if (!tapHintDismissing) {
					hintShowing = true;
					if (tapHintElapsed >= tapHintStart) {
						if (tapHintElapsed <= (tapHintStart + AppSettings.hintFadeInTime)) {
							tapHintAlpha = (int) (255 * (hintTime / AppSettings.hintFadeInTime));
							hintTime += duration / (float) 1000.0;
						} else {
							float scaledTime = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
							float phase = scaledTime - (long) scaledTime;
							float a = hintInterpolator.getInterpolation(phase);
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
						// With tapHintShrinkTime 0.5 and hintTime 0.25, s is 0.5, so alpha halves
						// and the hint is drawn at half size.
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
						// The shrunk matrix stays on the canvas for the hint draw below and is
						// replaced by savedMatrix after the hints.
						canvas.setMatrix(shrinkMatrix);
					} else {
						float scaledTime = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
						float phase = scaledTime - (long) scaledTime;
						float a = hintInterpolator.getInterpolation(phase);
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
			
			// The tap-words hint follows the same scheme, but its dismiss delay and shrink time
			// come from captionFullScale and captionMaxScale.
			if (shadowBitmap != null && !AppSettings.tapWordsHintFaded) {
				if (!tapWordsHintDismissing) {
					hintShowing = true;
					if (tapWordsHintElapsed >= tapWordsHintStart) {
						if (tapWordsHintElapsed <= (tapWordsHintStart + AppSettings.hintFadeInTime)) {
							tapWordsHintAlpha = (int) (255 * (hintTime / AppSettings.hintFadeInTime));
							hintTime += duration / (float) 1000.0;
						} else {
							float scaledTime = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
							float phase = scaledTime - (long) scaledTime;
							float a = hintInterpolator.getInterpolation(phase);
							tapWordsHintAlpha = (int) (255 * (AppSettings.hintPulseFloor + ((1.0f - AppSettings.hintPulseFloor) * Math.sqrt(1.0 - a * a))));
							hintAnimTime += duration / (float) 1000.0;
						}				
						paint.setAlpha(tapWordsHintAlpha);
						canvas.drawBitmap(shadowBitmap, endPoint.x, endPoint.y, paint);
					}
				} else {
					int alpha;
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
						float scaledTime = (0.25f * hintAnimTime) / AppSettings.hintPulseTime;
						float phase = scaledTime - (long) scaledTime;
						float a = hintInterpolator.getInterpolation(phase);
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
			// The text frame is drawn here only when the early pass skipped it.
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
			// An animation whose draw returns false is released and its slot set to null.
			for (int i = 0; i < animations.size(); i++) {
				cv.setMatrix(savedMatrix);
				if (!((FloatingText) animations.get(i)).draw(cv)) {
					((FloatingText) animations.get(i)).release();
					animations.set(i, null);
				}
			}
			// Removing a slot shifts the later entries down, so i is stepped back to test the
			// entry that moved into it.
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

		// Outside autoplay the return overlay is drawn at returnButtonAlpha on top of everything.
		if (BookActivity.readMode != ReadMode.READMODE_AUTOPLAY) {
			cv.setMatrix(savedMatrix);
			paint.setAlpha(AppSettings.returnButtonAlpha);
			cv.drawBitmap(overlayBitmap, bounds.left, bounds.top, paint);
			paint.setAlpha(255);
		}
		// When the activity reports it cannot turn, the page timer is cancelled, the two-argument
		// turnPage is called and this frame ends without requesting another; otherwise the
		// three-argument turnPage is called and drawing goes on.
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
		// A finished scroll while zooming clears the flags, cancels the page timer and turns the
		// page.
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
			// With a pending page and text not fully visible, drawing passes to the pending page:
			// it is locked, this view is marked released and the pending page's redraw wait is
			// cleared.
			if (hasPending && !zoomAnimation.fullyVisible) {
				pendingPage.locked = true;
				released = true;
				((PageView) pendingPage).redrawPending = false;
			} else {
				// The first frame after a lock clears it and asks the activity to refresh.
				if (locked) {
					locked = false;
					((BookActivity) getParent()).refresh();
					invalidate();
				}
				if(hotspotPage != null){
					for(int i = 0; i < hotspotPage.effects.size(); i++){
						hotspotPage.effects.get(i);
					}
				}
				// drawZoomFrame receives the frame step, and invalidate keeps the frame loop
				// running.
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

		// A press records its time and, for pointer 0, the swipe start in zoomPoint; a press on
		// the return overlay swaps in the pressed image.
		if (action == MotionEvent.ACTION_DOWN && touchEnabled) {
			animating = true;
			elapsed = System.currentTimeMillis();
			touchStartTime = System.currentTimeMillis();
			if (BookActivity.readMode != ReadMode.READMODE_AUTOPLAY) {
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
			// Until the transition ends, a press does nothing more.
			if (!transitionDone) {
				return true;
			}
			// hit in text area
			if (AppSettings.wordTapEnabled && BookActivity.readMode != ReadMode.READMODE_AUTOPLAY && zoomAnimation.clipRegion.contains((int) x, (int) y)) {
				if (isPlaying) {
					zoomAnimation.reset();
					touchAccepted = false;
				}
				// A hold timer restarts: any earlier one is cancelled and its task's target
				// cleared, then a new HoldTimerTask ticks every 50 ms.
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
					// A press at x 300 released at 100 gives swipeDx -200; with swipeDistance 100
					// that is a forward swipe.
					swiping = true;
					float swipeDx = event.getX(0) - zoomPoint.x;
					// The horizontal distance must exceed swipeDistance pixels to count as a swipe. A
					// negative swipeDx (moving left) turns forward.
					if(Math.abs(swipeDx) > AppSettings.swipeDistance){
						// When the activity cannot turn, the swipe direction picks the
						// two-argument turnPage; otherwise a right swipe goes back and a left
						// swipe calls the three-argument form and always counts as a hit.
						if (!((BookActivity) getParent()).canTurn()) {
							hit = ((BookActivity) getParent()).turnPage(swipeDx < 0, false);
						} else {
							if(swipeDx > 0){
								hit = ((BookActivity) getParent()).turnPage(false, false);
							} else {
								((BookActivity) getParent()).turnPage(true, true, false);
								hit = true;
							}
						}
					}
					if(hit){
						// After a turn, the running floating texts are silenced.
						for (int i = 0; i < animations.size(); i++) {
							((FloatingText) animations.get(i)).silent = true;
						}
						invalidate();
						return true;
					}
					swiping = false;
				}
			}
			// A release inside the return overlay stops playback and asks whether to leave for the
			// main menu.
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
				// AlertDialog creates its buttons when shown, so their text size is set after
				// show.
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
					if(hitTestHotspots(x, y)){
						return true;
					}
				}
				// Hit-area bounds are tested strictly, so an edge pixel misses.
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
						// Four animations with no finished sound, or six with any, ignore the tap.
						if (((animations.size() > 3) && (count == 0)) || (animations.size() > 5)) {
							touchAccepted = true;
							return true;
						}
						// find the next enabled hotspot of this group, starting at the current one
						int index = 0;
						int grow;
						for (grow = 0; grow < hs.groupSize; grow++) {
							// Walk the hotspot's group cyclically, starting at its current member.
							// groupStart is the first index of the group, groupSize its size, and groupCurrent
							// the member whose turn it is. For example, groupStart=4, groupSize=3 and
							// groupCurrent=5 try 5, 6, 4 as grow goes 0, 1, 2.
							index = ((hs.groupCurrent - hs.groupStart + grow) % hs.groupSize) + hs.groupStart;
							HotspotInfo member = (HotspotInfo) currentPage.media.hotspots.get(index);
							if (member.enabled) {
								break;
							}
						}
						// i jumps past the next groupSize-1 hit areas, so one tap handles the
						// group once; groupSize 3 at i 4 resumes the loop at 7.
						i+= hs.groupSize-1;
						// grow only reaches groupSize when no member of the group is enabled; in that
						// case the tap falls through to the next hit area.
						if (grow != hs.groupSize) {
							// The chosen member and its hit area are looked up by the same index.
							hs = (HotspotInfo) currentPage.media.hotspots.get(index);
							h = (HitArea) hitAreas.get(index);
							// Advance the group's turn to the member after the chosen one,
							// wrapping inside the group. With index=5, groupStart=4, groupSize=3,
							// delta=(1+5-4)%3=2, so every member's groupCurrent becomes 6.
							int delta = 1 + index - hs.groupStart;
							delta = delta % hs.groupSize;
							// Every member of the group stores the same groupCurrent, so a later tap
							// on any member continues from the same place.
							for (int j = hs.groupStart; j < hs.groupStart + hs.groupSize; j++) {
								((HotspotInfo) currentPage.media.hotspots.get(j)).groupCurrent = hs.groupStart + delta;
							}
							// While text is animating, the tapped sound is not played now and the
							// FloatingText is told about the overlap.
							boolean overlap = zoomAnimation.isAnimating();
							String extraSound = null;
							float soundLength = 0.0f;
							float labelDelay = 0.0f;
							HotspotInfo hotspot = (HotspotInfo) currentPage.media.hotspots.get(hs.groupStart);
							int foundCount = 0;
							// Tally hotspots play a tally sound whose setting depends on whether
							// this is the first, last or a middle find. The spoken label is then
							// scheduled after tallyLabelDelay seconds.
							if(hotspot.isTally){
								// markFound returns how many of this caption are found; 0 means no
								// find to announce.
								foundCount = BookActivity.tally.markFound(hotspot.caption, currentPage.media.pageIndex);
							}
							
							// With 5 items, the first find uses tallyFirstVolume, the fifth
							// tallyLastVolume and the others tallyNextVolume.
							if (hotspot.isTally && (foundCount > 0)) {
								int max = BookActivity.tally.getItemCount(hotspot.caption);
								String sound = "tally_gotone";
								if(foundCount == 1){
									SoundManager.playIfStopped(sound, AppSettings.tallyFirstVolume);
								} else if(foundCount == max){
									SoundManager.playIfStopped(sound, AppSettings.tallyLastVolume);
								} else {
									SoundManager.playIfStopped(sound, AppSettings.tallyNextVolume);
								}
								// With overlap, no label delay is set and no tally timer starts.
								if(overlap){
									labelDelay = 0.0f;
								} else {
									labelDelay = AppSettings.tallyLabelDelay;
									// soundLength is the label's duration; the task gets
									// hs.soundName and first runs after tallyLabelDelay.
									soundLength = SoundManager.getSoundDuration(hs.soundName);
									tallyTimer = new Timer();
									tallyTask = new ScheduledCallTask(this);
									tallyTask.target = hs.soundName;
									// The delay is tallyLabelDelay seconds in ms. The 10000 ms
									// period repeats until the timer is cancelled.
									tallyTimer.schedule(tallyTask, (int)((AppSettings.tallyLabelDelay*1000f)), 10000);
								}
							} else {
								if(!overlap){
									// playIfStopped returns the sound's length; a zero length ends
									// the tap only when the sound name is longer than one
									// character.
									soundLength = SoundManager.playIfStopped(hs.soundName, AppSettings.hotspotVolume);
									if((soundLength == 0) && (hs.soundName.length() >1)){
										// skip the tap if the sound could not be played
										touchAccepted = true;
										return true;
									}
								}
							}
							FloatingText ft = new FloatingText();
							animations.add(ft);
							ft.soundDelay = labelDelay;
							if(hs.extraSounds != null){
								// The prefix packs scaleX*100, rotation*10, count and scaleY*10,
								// each truncated, with | after each; scaleX 1.5, rotation 2.0,
								// count 3 and scaleY 0.8 give "150|20|3|8|" followed by one
								// randomly chosen name.
								extraSound = String.valueOf((int)(hs.scaleX*100)).concat("|").concat(String.valueOf((int)(hs.rotation*10))).concat("|").concat(String.valueOf(hs.count)).concat("|").concat(String.valueOf((int)(hs.scaleY*10))).concat("|");
								String[] choices = hs.extraSounds.split(",");
								// choices is empty only when extraSounds holds nothing but commas.
								if( choices.length > 0){
									int pick = new Random().nextInt(choices.length);
									extraSound = extraSound.concat(choices[pick]);
								} else {
									extraSound = extraSound.concat("");
								}
							}
							ft.setup(currentPage, h.index, hs.soundName, soundLength,extraSound, hs.scaleX, hs.fillColor, hs.strokeColor, overlap);
							clipping = false;
							// The matched word indexes are copied into ft.items, so onDraw can
							// remove those highlights when the animation ends.
							boolean matches = (zoomAnimation.highlightMatches(ft));
							if (matches) {
								for (int k = 0; k < zoomAnimation.highlightIndexes.size(); k++) {
									int value = ((Integer) zoomAnimation.highlightIndexes.get(k)).intValue();
									ft.items.add(Integer.valueOf(value));
								}
							}

							// The animation starts from the text's word position and typeface and
							// the touch point.
							ft.init(pageWidth, pageHeight, zoomAnimation.getWordX(), zoomAnimation.getWordY(), zoomAnimation.getWordTypeface(), x, y, matches);

							zoomAnimation.position = 0;

							frameTime = prevFrameTime = System.currentTimeMillis();
							ft.buildBitmap();
							invalidate();
							// The first accepted hotspot tap starts dismissing the tap hint and
							// records the dismissal in AppSettings.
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
				
				// Here word taps are tested only after no picture hit area took the tap.
				if(!AppSettings.wordsBeforeHotspots){
					if(hitTestHotspots(x, y)){
						return true;
					}
				}
				// An unhandled release restores the normal overlay and returns false.
				overlayBitmap = BookActivity.normalOverlay;
				return false;
			}

		}
		// Every other event is consumed.
		return true;
	}
}
