package com.prirovia.bookcommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Root view of the book. Holds the page views as its children and switches between them with the
 * flip, slide, zoom and hand-over transitions the page views implement.
 */
public final class BookActivity extends ViewGroup
{
	/**
	 * BookLoader scales with screenWidth and screenHeight, so setScreenSize must assign them
	 * before it calls BookLoader.load.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int viewWidth;
	public static int viewHeight;
	public static int defaultWidth;
	public static int defaultHeight;
	public static float defaultOffset = 0.0f;

	/**
	 * Screen size over a 480x320 layout. For example, 960x640 gives 2,2.
	 */
	public static PointF layoutScale = new PointF(1.0f, 1.0f);
	public static Bitmap blankBitmap;
	public static Bitmap normalOverlay;
	public static Bitmap pressedOverlay;
	public static Rect overlayBounds;
	public static AlertDialog alertDialog;

	public static ReadMode readMode = ReadMode.READMODE_READTOME;

	// Alpha pulse of the page effect; the last effect loaded wins.
	public static float effectAmount;
	public static int effectRepeat;
	public static int effectFrames;

	public static ScoreTracker tally = new ScoreTracker();

	// Alert overlay on the menu.
	public static HotspotData hotspots;
	public static Bitmap hotspotImage;
	public static Rect hotspotFrame;
	/**
	 * Created in setScreenSize and set to null in release.
	 */
	public static AlertManager promptHandler;

	public static final String HYPHEN = "\u2013";

	/**
	 * Created by the first getRenderer call and dropped by resetPages and release.
	 */
	static SnowEffect renderer;
	static long pulseTime;
	static long effectTime;
	static int state;

	/**
	 * Holds the page index in width and the subpage index in height.
	 */
	public Size resumeState = new Size();
	PageView primarySettings;
	PageView secondarySettings;

	BookLoader book;
	PageTurnView current;
	PageTurnView outgoing;
	PageType currentType;
	PageType pendingType;
	boolean zoomForward;
	/**
	 * Pages waiting to be removed in dispatchDraw. discard keeps duplicates out.
	 */
	ArrayList discarded = new ArrayList();

	public BookActivity(Context context)
	{
		super(context);
	}

	/**
	 * Sizes every page to the screen, loads the shared bitmaps and the book, and shows the menu.
	 */
	public final void setScreenSize(int width, int height)
	{
		// Must come before BookLoader.load below, which scales every authored position with these
		// sizes.
		screenWidth = viewWidth = defaultWidth = width;
		screenHeight = viewHeight = defaultHeight = height;
		layoutScale = new PointF(width / 480.0f, height / 320.0f);

		// A 213 px wide white strip at full screen height. RGB_565 has no alpha channel.
		blankBitmap = Bitmap.createBitmap(213, height, Bitmap.Config.RGB_565);
		blankBitmap.eraseColor(Color.WHITE);
		AssetImageLoader loader = new AssetImageLoader();
		normalOverlay = loader.loadBitmapScaledXY(getContext(), "images/btn_return.png", layoutScale.x, layoutScale.y);
		pressedOverlay = loader.loadBitmapScaledXY(getContext(), "images/btn_return_pressed.png", layoutScale.x, layoutScale.y);
		// Placed 10 px in from the top-left corner at the scaled image size.
		overlayBounds = new Rect(10, 10, 10 + normalOverlay.getWidth(), 10 + normalOverlay.getHeight());

		book = BookLoader.load(getContext());

		// Every tally hotspot counts once per page under its key.
		tally = new ScoreTracker();
		for (int i = 0; i < book.pages.size(); i++)
		{
			BookPage page = (BookPage) book.pages.get(i);
			for (int j = 0; j < page.hotspots.size(); j++)
			{
				HotspotInfo hs = (HotspotInfo) page.hotspots.get(j);
				if (hs.isTally)
					tally.addItem(page.pageIndex, 1, 1, hs.caption);
			}
		}
		// Runs only after every tally item is registered.
		tally.loadScores();

		// Comes after the book and tally are ready. The constructor starts the alert fetch and may
		// set the review prompt flag.
		promptHandler = new AlertManager();

		current = createPage(PageType.PAGETYPE_INTRO);
		addView(current);
	}

	/**
	 * Builds the view for a menu, info, OM, copyright or More-apps page.
	 */
	private PageTurnView createPage(PageType type)
	{
		currentType = type;

		if (type == PageType.PAGETYPE_INTRO)
		{
			AnimatedPageView menu = new AnimatedPageView(getContext());
			// The intro plays only when the menu is first shown.
			AppSettings.menuReturned = current != null;
			menu.startBook(book.scene, current != null);
			if (current == null)
				SoundManager.resumeSounds();
			return menu;
		}

		if (type == PageType.PAGETYPE_APPS)
		{
			WebPage web = new WebPage(getContext());
			// A 40x40 layout-unit close button, so a layoutScale of 2 gives 80x80 px, placed 10 px
			// from the top-right corner.
			web.width = (int) (40 * layoutScale.x);
			web.height = (int) (40 * layoutScale.y);
			web.origin.set(screenWidth - web.width - 10, 10);
			web.closeBounds.set(screenWidth - web.width - 10, 10, screenWidth - 10, 10 + web.height);
			web.closeButton.loadImage(getContext(), "images/close.png", web.width, web.height, false);
			web.closeButton.loadImage(getContext(), "images/close_pressed.png", web.width, web.height, true);
			web.addView(web.snapshot);
			web.idle = false;
			return web;
		}

		BookPageView view = new BookPageView(getContext());
		view.pageType = type;
		if (type == PageType.PAGETYPE_INFO)
			view.setPage(book.info);
		else if (type == PageType.PAGETYPE_OM)
			view.setPage(book.om);
		else
			view.setPage(book.copyright);
		return view;
	}

	/**
	 * Builds the story view of one subpage and makes it the reading position.
	 */
	private PageView createStory(int number, int subpage, TransitionFromType origin)
	{
		PageView view = new PageView(getContext());
		Size position = new Size();

		position.width = number;
		position.height = subpage;
		view.setTransitionFrom(origin);
		view.loadPage((BookPage) book.pages.get(number), position);

		// Each story view built becomes the resume position straight away, before its transition
		// ends.
		resumeState.width = number;
		resumeState.height = subpage;
		currentType = PageType.PAGETYPE_STORY;
		return view;
	}

	/**
	 * Opens a page. PREVIOUS goes back to the info page from OM and copyright, and to the menu
	 * from anywhere else. ROTATION flips the current page away; the new one is built when the
	 * first half of the flip ends. TRANSLATION slides both pages at once.
	 */
	public final void showPage(PageType type, TransitionType transition)
	{
		boolean back = type == PageType.PAGETYPE_PREVIOUS;

		if (back)
			type = (currentType == PageType.PAGETYPE_OM || currentType == PageType.PAGETYPE_COPYRIGHT) ? PageType.PAGETYPE_INFO : PageType.PAGETYPE_INTRO;

		if (transition == TransitionType.TRANSITION_ROTATION)
		{
			// The page itself is built later, in onFlipFinished, from pendingType.
			pendingType = type;
			current.startFlip(true, !back);
			return;
		}

		PageTurnView page = createPage(type);
		page.nextPage = current;
		current.startSlide(true, !back);
		page.startSlide(false, !back);
		// outgoing is released by onSlideEnd once the slide ends.
		outgoing = current;
		current = page;
		addView(page);
	}

	final void onFlipFinished(boolean flipRight)
	{
		// The page that flipped away is removed after the next draw.
		discard(current);
		current = createPage(pendingType);
		addView(current);
		current.startFlip(false, !flipRight);
	}

	final void onFlipStopped()
	{
		current.idle = false;
		current.onFlipFinished();
	}

	final void onSlideEnd()
	{
		discard(outgoing);
	}

	/**
	 * Leaves the menu for the story, at the saved position when resuming.
	 */
	public final void startReading(boolean zoom, boolean resume)
	{
		if (resume)
			zoomTo(createStory(resumeState.width, resumeState.height, TransitionFromType.TRANSITION_FROMRESUME), true);
		else
			zoomTo(createStory(0, 0, TransitionFromType.TRANSITION_FROMPREVIOUSPAGE), true);
	}

	/**
	 * True on the last subpage of a page, where going forward turns the page.
	 */
	final boolean canTurn()
	{
		PageView page = (PageView) current;
		// current must be a story PageView here. For example, with 3 elements this is true on
		// subpage 2.
		return page.pageState.height == ((BookPage) book.pages.get(page.pageState.width)).elements.size() - 1;
	}

	/**
	 * Moves one subpage forward or back; back from a first subpage turns to the last subpage of
	 * the previous page. Returns false where there is nowhere to go.
	 */
	final boolean turnPage(boolean forward, boolean next)
	{
		PageView page = (PageView) current;
		int number = page.pageState.width;
		int subpage = page.pageState.height;

		// Forward never turns the page here. On the last subpage it returns false, and the
		// three-argument turnPage handles the turn.
		if (forward && subpage + 1 < ((BookPage) book.pages.get(number)).elements.size())
			handOver(createStory(number, subpage + 1, TransitionFromType.TRANSITION_FROMPREVIOUSSUBPAGE));
		else if (!forward && subpage > 0)
			handOver(createStory(number, subpage - 1, TransitionFromType.TRANSITION_FROMNEXTSUBPAGE));
		else if (!forward && number > 0)
			zoomTo(createStory(number - 1, ((BookPage) book.pages.get(number - 1)).elements.size() - 1, TransitionFromType.TRANSITION_FROMNEXTPAGE), false);
		else
			return false;

		return true;
	}

	/**
	 * Turns to the next page, or with next false, or past the last page, returns to the menu.
	 */
	final void turnPage(boolean forward, boolean next, boolean unused)
	{
		int number = ((PageView) current).pageState.width + 1;

		current.finished = true;
		if (next && number < book.pages.size())
		{
			zoomTo(createStory(number, 0, TransitionFromType.TRANSITION_FROMPREVIOUSPAGE), true);
			return;
		}

		// createPage does not touch resumeState, so the last story position is what gets saved.
		savePosition();
		zoomTo(createPage(PageType.PAGETYPE_INTRO), false);
	}

	/**
	 * Hands the page over to the view of another subpage: the current text fades out, then the
	 * new view takes over and calls refresh.
	 */
	private void handOver(PageView page)
	{
		page.redrawPending = true;
		addView(page);
		current.startPendingPage(page);
		outgoing = current;
		current = page;
	}

	final void refresh()
	{
		// Called by the new view once it has taken over from the outgoing one.
		discard(outgoing);
		current.idle = false;
	}

	/**
	 * Wipes between pages. Forward, the current page is wiped away over the new one; back, the
	 * new page is wiped in over the current one.
	 */
	private void zoomTo(PageTurnView page, boolean forward)
	{
		current.handleScrollDone();
		if (forward)
		{
			// Index 0 puts the new page under the current page, which wipes away on top. Going
			// back, the new page is added on top.
			addView(page, 0);
			page.previousPage = current;
			current.startZoom(true, false);
			page.startZoom(false, false);
		}
		else
		{
			addView(page);
			current.previousPage = page;
			page.startZoom(true, true);
			current.startZoom(false, true);
		}

		// onZoomEnd reads this flag after the wipe.
		zoomForward = forward;
		outgoing = current;
		current = page;
	}

	final void onZoomEnd()
	{
		discard(outgoing);
		if (zoomForward)
		{
			// Drops the link to the old page so it can be released.
			current.previousPage = null;
			current.stopScrolling();
			current.handleScrollDone();
		}
	}

	private void discard(PageTurnView page)
	{
		// A page discarded twice is still removed and released only once.
		if (page != null && !discarded.contains(page))
			discarded.add(page);
	}

	/**
	 * Pages are removed and released only after the frame that discarded them is drawn.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first, so a discarded page still appears in this frame.
		super.dispatchDraw(canvas);

		while (discarded.size() > 0)
		{
			PageTurnView page = (PageTurnView) discarded.remove(0);
			removeView(page);
			page.onSlideFinished();
		}
	}

	/** Touches are dropped while BookSetup holds input locked. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Returning true consumes the event, so no child sees it.
		return BookSetup.inputLocked || super.dispatchTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Every child is measured at exactly the full screen, whatever the parent's spec says.
		int width = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY);

		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
		setMeasuredDimension(screenWidth, screenHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Stops drawing and sound while the activity is stopped or the screen is off.
	 */
	public final void pause()
	{
		AppSettings.isPaused = true;
		SoundClip.fadeOutAll();
	}

	public final void suspend()
	{
		savePosition();
	}

	/**
	 * Restarts drawing and the current page's sounds.
	 */
	public final void resume(boolean restarted)
	{
		AppSettings.isPaused = false;
		current.activate();
		current.onFlipFinished();
	}

	public final void release()
	{
		// Each child is released before the views are removed.
		for (int i = 0; i < getChildCount(); i++)
			((PageTurnView) getChildAt(i)).onSlideFinished();
		removeAllViews();
		SoundClip.fadeOutAll();
		clearOverlay();
		renderer = null;
		promptHandler = null;
	}

	/**
	 * Stores the reading position and the tally.
	 */
	private void savePosition()
	{
		// The same "BookData" file that AlertManager uses.
		SharedPreferences.Editor editor = getContext().getSharedPreferences("BookData", 0).edit();

		editor.putInt("Resume_page", resumeState.width);
		editor.putInt("Resume_subpage", resumeState.height);
		// Keys follow the list positions, such as SCORES_0. Reordering the tally changes which
		// stored value each entry reads.
		for (int i = 0; i < tally.scores.size(); i++)
			editor.putInt(String.format("SCORES_%d", i), ((ScoreEntry) tally.scores.get(i)).score);
		for (int i = 0; i < tally.found.size(); i++)
			editor.putBoolean(String.format("FOUND_%d", i), ((FoundItem) tally.found.get(i)).found);
		editor.commit();
	}

	/** Removes the alert overlay from the menu. */
	public static void clearOverlay()
	{
		hotspots = null;
		hotspotImage = null;
		hotspotFrame = null;
	}

	/** Plays the audio toggle (1) or the button tap (2). */
	public static void playSound(int sound)
	{
		SoundManager.playSound(sound == 1 ? "audio_toggle" : "button_click", 1.0f);
	}

	/** Alpha of a pressed menu button: a one second pulse. */
	public static int pulseAlpha(long delta)
	{
		pulseTime += delta;
		// pulseTime keeps growing across calls. 0 ms gives 255, 500 ms gives 0 and 1000 ms gives
		// 255 again.
		return (int) (127.5f + 127.5f * Math.cos(pulseTime * 2 * Math.PI / 1000));
	}

	/**
	 * Alpha of the page effect: effectRepeat pulses (0 for endless) of effectFrames frames at 30
	 * frames a second, each dimming by effectAmount.
	 */
	public static int fadeAlpha(long delta)
	{
		effectTime += delta;
		// With effectFrames 15, one pulse lasts 15/30 s, which is 500 ms.
		float pulses = effectTime * 30 / (1000.0f * effectFrames);

		// Once the last pulse is done, alpha stays at 255.
		if (effectRepeat > 0 && pulses > effectRepeat)
			return 255;
		// At mid-pulse, an effectAmount of 0.4 gives 255 × 0.6 = 153.
		return (int) (255 * (1 - effectAmount * (0.5f - 0.5f * (float) Math.cos(pulses * 2 * Math.PI))));
	}

	/** The shared snow renderer, created with its flake bitmaps on first use. */
	public static SnowEffect getRenderer()
	{
		if (renderer == null)
		{
			renderer = new SnowEffect();
			renderer.loadBitmaps();
		}
		return renderer;
	}

	/** Called by the menu once a wipe is done: the next snowing page gets a new renderer. */
	public static void resetPages()
	{
		renderer = null;
	}

	public static void setState(int mode)
	{
		state = mode;
	}

	/** Loads fonts/<name>.ttf and adds it to the font cache. */
	public static Typeface loadTypeface(String name)
	{
		FontEntry entry = new FontEntry();

		entry.fontName = name;
		entry.typeface = Typeface.createFromAsset(AppSettings.appContext.getAssets(), "fonts/" + name + ".ttf");
		AppSettings.fontCache.add(entry);
		return entry.typeface;
	}

	/** Appends the pieces of text between separators to lines. */
	public static void splitLines(String text, List lines, String separator)
	{
		// separator is a regular expression, and trailing empty pieces are dropped.
		String[] parts = text.split(separator);

		for (int i = 0; i < parts.length; i++)
			lines.add(parts[i]);
	}
}
