/*
 * Exercises the reading app end to end under Robolectric. Each test builds a fresh MainActivity,
 * waits for the menu, then taps at 800x480 screen coordinates and waits for the book to settle.
 * until draws one frame at a time through Host.frames until a condition holds, for up to 300
 * frames, and returns the last frame. reading and atMenu wrap until with the conditions for a
 * story page, or the menu, at rest. Touches go straight to the book view's dispatchTouchEvent.
 */
package com.prirovia.bookcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.prirovia.bookonefishtwofish_app.Host;
import com.prirovia.bookonefishtwofish_app.MainActivity;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The reading jobs, started from MainActivity as the host starts it, at 800x480. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookTest
{
	ActivityController<MainActivity> controller;
	MainActivity activity;
	BookActivity book;

	@Before
	public void startApp() throws Exception
	{
		Host.install();
		// App statics outlive a test in the host's sandbox: the one-time hints start unshown.
		BookActivity.readMode = ReadMode.READMODE_READTOME;
		AppSettings.swipeHintShown = AppSettings.tapHintDismissed = AppSettings.tapWordsHintDismissed = AppSettings.tapHintFaded = AppSettings.tapWordsHintFaded = false;
		// Taking the activity through create, start, resume and visible attaches and shows its
		// view, so frames can be drawn.
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		activity = controller.get();
		// The book view is read from BookSetup's static field, set when the activity starts.
		book = BookSetup.bookView;
		// The menu only becomes interactive once its intro has finished.
		until(() -> ((AnimatedPageView) book.current).interactive);
	}

	Bitmap until(BooleanSupplier done) throws Exception
	{
		// Stays null if the condition already held before any frame was drawn.
		Bitmap screen = null;
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++)
			screen = Host.frames(activity, 1);
		assertTrue(done.getAsBoolean());
		return screen;
	}

	void touch(int action, float x, float y)
	{
		// Down time, event time and meta state are all zero; the event goes back to the pool after
		// dispatch.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		book.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void swipe(float from, float to)
	{
		// Both points sit at mid-height of the 480-pixel screen, with no move events between down
		// and up.
		touch(MotionEvent.ACTION_DOWN, from, 240);
		touch(MotionEvent.ACTION_UP, to, 240);
	}

	void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	PageView page()
	{
		return (PageView) book.current;
	}

	ZoomAnimation word(int index)
	{
		// wordIndexes maps the given index to a position in words; word(1) is
		// words[wordIndexes[1]].
		return (ZoomAnimation) page().zoomAnimation.words.get(((Integer) page().zoomAnimation.wordIndexes.get(index)).intValue());
	}

	/** Waits until the story page is at rest on the given page and subpage, alone in the book. */
	void reading(int number, int subpage) throws Exception
	{
		// pageState's width and height hold the page and subpage numbers. A child count of 1 means
		// the outgoing page has been removed.
		until(() -> book.current instanceof PageView && page().pageState.width == number && page().pageState.height == subpage
				&& book.getChildCount() == 1 && page().transitionDone && page().zoomAnimation.fullyVisible);
	}

	void atMenu() throws Exception
	{
		until(() -> book.current instanceof AnimatedPageView && book.getChildCount() == 1 && ((AnimatedPageView) book.current).interactive);
	}

	@Test
	public void startShowsTheMenuAfterTheIntro() throws Exception
	{
		// The licence check announces itself with a toast as the app starts.
		assertEquals("Checking Application License", ShadowToast.getTextOfLatestToast());
		assertEquals(book, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		AnimatedPageView menu = (AnimatedPageView) book.current;
		assertEquals(5, menu.pageItems.size());
		assertEquals(null, menu.startupImage);
		Bitmap screen = Host.frames(activity, 1);
		// The point tapped to start read-to-me is drawn, not blank.
		assertNotEquals(Color.WHITE, screen.getPixel(400, 112));
		// A missing asset leaves the button without a bitmap instead of throwing.
		AnimatedButton missing = new AnimatedButton();
		missing.loadMainBitmap(activity, "images/missing.png");
		missing.loadImage(activity, "images/missing.png", 10, 10, false);
		assertEquals(null, missing.getBitmap());
	}

	@Test
	public void readToMeNarratesAndHighlights() throws Exception
	{
		// The top menu button starts read-to-me; 400,200 reads it myself and 400,292 starts auto
		// play.
		tap(400, 112);
		reading(0, 0);
		until(() -> word(1).visible);
		assertTrue(SoundManager.isMusicPlaying());
	}

	@Test
	public void readItMyselfPlaysTappedWords() throws Exception
	{
		tap(400, 200);
		// Waits while the page is still scaled down during its entry transition.
		until(() -> book.current instanceof PageView && book.current.scale < 0.9f);
		float scale = page().scale;
		Host.frames(activity, 1);
		float[] values = new float[9];
		page().baseMatrix.getValues(values);
		// After one frame, the base matrix has picked up the page's current scale.
		assertEquals(scale, values[Matrix.MSCALE_X], 0.001f);
		reading(0, 0);
		assertEquals(ReadMode.READMODE_READMYSELF, BookActivity.readMode);
		assertTrue(page().leftBitmap != null);
		Host.frames(activity, 30);
		// After 30 frames, no music plays in read-it-myself mode.
		assertFalse(SoundManager.isMusicPlaying());
		ZoomAnimation word = word(1);
		assertFalse(word.visible);
		tap(word.bounds.centerX(), word.bounds.centerY());
		assertTrue(word.visible);
		// Tapping the word plays its sound.
		assertFalse(SoundManager.isFinished("word_sun"));
		// a fourth bounce at once is refused and leaves no count behind
		for (int i : new int[] {0, 2, 3})
			tap(word(i).bounds.centerX(), word(i).bounds.centerY());
		assertFalse(word(3).visible);
		// The three accepted bounces end on their own.
		until(() -> !word(0).visible && !word(1).visible && !word(2).visible);
		assertEquals(0, word(3).activeCount);
	}

	@Test
	public void autoPlayReadsToTheLastPage() throws Exception
	{
		tap(400, 292);
		// Auto play asks for confirmation first.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Auto play is self-running.", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		reading(0, 0);
		// With no input, the book moves from subpage 0 to subpage 1 and then on to page 1.
		reading(0, 1);
		reading(1, 0);
	}

	@Test
	public void autoPlayCancelReadsItMyself() throws Exception
	{
		tap(400, 292);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Cancelling keeps the menu and switches the mode to read-it-myself.
		assertEquals(ReadMode.READMODE_READMYSELF, BookActivity.readMode);
		assertTrue(book.current instanceof AnimatedPageView);
	}

	@Test
	public void storyPagesTurnAndReturnToTheMenu() throws Exception
	{
		tap(400, 200);
		reading(0, 0);
		// A swipe from right to left goes forward; from left to right goes back.
		swipe(600, 200);
		reading(0, 1);
		swipe(200, 600);
		reading(0, 0);
		swipe(600, 200);
		reading(0, 1);
		swipe(600, 200);
		reading(1, 0);
		swipe(200, 600);
		reading(0, 1);
		// Tapping near the top-left corner asks whether to leave the story.
		tap(40, 30);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Return to Main Menu?", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		atMenu();
		// Returning to the menu stores the subpage being read, 1, for a later resume.
		assertEquals(1, activity.getSharedPreferences("BookData", 0).getInt("Resume_subpage", -1));
	}

	@Test
	public void hotspotGroupCyclesThroughItsMembers() throws Exception
	{
		tap(400, 200);
		reading(0, 0);
		HotspotInfo first = (HotspotInfo) page().currentPage.media.hotspots.get(0);
		// Both hotspot labels are rewritten so that they can be compared against the page's words.
		first.matchText = "{The} sun is";
		((HotspotInfo) page().currentPage.media.hotspots.get(1)).matchText = "up and away";
		tap(400, 160);
		assertFalse(SoundManager.isFinished("hs_sun"));
		// Each tap moves groupCurrent on, from 0 to 1, and the next tap wraps it back to 0.
		assertEquals(1, first.groupCurrent);
		assertEquals(Arrays.asList(0, 1, 2), page().zoomAnimation.highlightIndexes);
		tap(400, 160);
		assertFalse(SoundManager.isFinished("hs_sunny"));
		assertEquals(0, first.groupCurrent);
		// "up" is the last word, so the label does not match
		assertTrue(page().zoomAnimation.highlightIndexes.isEmpty());
		// Drawing with an empty highlight list must still work.
		Host.frames(activity, 2);
	}

	@Test
	public void emptyTextLineLeavesThePageReadable() throws Exception
	{
		Element subpage = (Element) ((BookPage) book.book.pages.get(0)).elements.get(0);
		((ItemDefinition) subpage.definition.items.get(0)).text = "";
		tap(400, 200);
		reading(0, 0);
		assertEquals(0, page().zoomAnimation.words.size());
	}

	@Test
	public void tallyCountsEachPageOnceAndShowsTheTotal() throws Exception
	{
		BookActivity.readMode = ReadMode.READMODE_READMYSELF;
		book.startReading(true, false);
		reading(0, 0);
		book.turnPage(true, true, false);
		reading(1, 0);
		assertTrue(page().rightBitmap != null);
		// The same find tapped twice still counts once.
		tap(547, 187);
		tap(547, 187);
		assertEquals(1, BookActivity.tally.getScore("Fish"));
		book.turnPage(true, true, false);
		reading(2, 0);
		assertTrue(page().renderer != null);
		assertTrue(page().shadowBitmap != null);
		// A find on page 2 raises the total to 2.
		tap(234, 200);
		assertEquals(2, BookActivity.tally.getTotalScore());
		book.turnPage(true, false);
		reading(2, 1);
		// The following subpage's second line shows the total text from AppSettings.
		assertEquals(AppSettings.tallyAllText, ((PageItem) page().zoomAnimation.lines.get(1)).frames.get(0));
	}

	@Test
	public void resumeDialogOffersSavedProgress() throws Exception
	{
		tap(400, 200);
		reading(0, 0);
		book.turnPage(true, true, false);
		reading(1, 0);
		// This turn from page 1 goes back to the menu.
		book.turnPage(true, false, false);
		atMenu();
		tap(400, 112);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to resume where you left off?", shadowOf(dialog).getTitle());
		// Positive resumes at page 1; neutral, below, starts again at page 0.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		reading(1, 0);
		book.turnPage(true, false, false);
		atMenu();
		tap(400, 112);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		reading(0, 0);
	}

	@Test
	public void stopSavesAndRestartResumes() throws Exception
	{
		tap(400, 200);
		reading(0, 0);
		book.turnPage(true, true, false);
		reading(1, 0);
		tap(547, 187);
		// Stopping stores the page being read and the find made on it.
		controller.pause().stop();
		assertTrue(AppSettings.isPaused);
		assertEquals(1, activity.getSharedPreferences("BookData", 0).getInt("Resume_page", -1));
		assertTrue(activity.getSharedPreferences("BookData", 0).getBoolean("FOUND_0", false));
		// A restart resumes at the saved page.
		controller.restart().start().resume();
		assertFalse(AppSettings.isPaused);
		assertEquals(1, book.resumeState.width);
		reading(1, 0);
	}

	@Test
	public void lifecycleLocksInputAndScreenOffPauses() throws Exception
	{
		// Pausing locks input, so the tap that follows leaves the menu in place.
		controller.pause();
		assertTrue(BookSetup.inputLocked);
		tap(400, 200);
		assertTrue(book.current instanceof AnimatedPageView);
		controller.resume();
		assertFalse(BookSetup.inputLocked);
		// Screen broadcasts pause and resume the book through ScreenReceiver.
		activity.sendBroadcast(new android.content.Intent("android.intent.action.SCREEN_OFF"));
		ShadowLooper.idleMainLooper();
		assertTrue(AppSettings.isPaused);
		activity.sendBroadcast(new android.content.Intent("android.intent.action.SCREEN_ON"));
		ShadowLooper.idleMainLooper();
		assertFalse(AppSettings.isPaused);
		controller.pause().stop();
		// After the stop, the receiver field has been cleared.
		assertEquals(null, BookSetup.screenReceiver);
	}

	BookPageView info() throws Exception
	{
		return open(116, 417, PageType.PAGETYPE_INFO);
	}

	/** Taps and waits until the page of that type is alone in the book and at rest. */
	BookPageView open(float x, float y, PageType type) throws Exception
	{
		tap(x, y);
		// A page is at rest once neither its flip nor its slide is active. Pages that are not a
		// BookPageView, such as the web and intro pages, give null.
		until(() -> book.currentType == type && book.getChildCount() == 1 && !book.current.flipping && !book.current.slideActive);
		return book.current instanceof BookPageView ? (BookPageView) book.current : null;
	}

	@Test
	public void infoPageTogglesAudioAndOpensTheWebsite() throws Exception
	{
		BookPageView view = info();
		assertEquals("v 1.0-R-01", view.versionText);
		view.audioCheck.performClick();
		assertEquals("OFF", view.audioCheck.getText().toString());
		assertTrue(AppSettings.audioMuted);
		assertTrue(activity.getSharedPreferences("BookData", 0).getBoolean("Audio_mute", false));
		view.audioCheck.performClick();
		assertFalse(AppSettings.audioMuted);
		view.voiceCheck.performClick();
		assertTrue(AppSettings.voiceMuted);
		// With sound back on and voice muted, Audio_mute still reads true.
		assertTrue(activity.getSharedPreferences("BookData", 0).getBoolean("Audio_mute", false));
		tap(497, 369);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Open Website?", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://www.storybookpress.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		open(690, 369, PageType.PAGETYPE_INTRO);
	}

	@Test
	public void copyrightImageScrollsWithADrag() throws Exception
	{
		info();
		BookPageView view = open(303, 369, PageType.PAGETYPE_COPYRIGHT);
		touch(MotionEvent.ACTION_DOWN, 400, 300);
		touch(MotionEvent.ACTION_MOVE, 400, 200);
		// Dragging up by 100 pixels gives a scroll offset of -100.
		assertEquals(-100, view.scrollView.scrollY, 0.1f);
		open(690, 48, PageType.PAGETYPE_INFO);
	}

	@Test
	public void omPageReturnsToInfo() throws Exception
	{
		info();
		open(110, 369, PageType.PAGETYPE_OM);
		tap(303, 375);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Cancelling opens no link.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		open(497, 375, PageType.PAGETYPE_INFO);
	}

	@Test
	public void moreAppsLoadsThePublisherPage() throws Exception
	{
		open(683, 417, PageType.PAGETYPE_APPS);
		WebPage web = (WebPage) book.current;
		Host.frames(activity, 2);
		// The URL carries the 800x480 size, 160 dpi and an MD5 of the empty string.
		assertEquals("http://www.storybookpress.example/android/webview.php?p=PictureBook&w=800&h=480&dpi=160&st=01&do="
				+ AlertManager.md5Hex(""), shadowOf(web.webView).getLastLoadedUrl());
		ProgressDialog loading = web.progressDialog;
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://www.storybookpress.example/next");
		// Following a link within the site hides the loading dialog.
		assertFalse(loading.isShowing());
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "market://details?id=other");
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("market://details?id=market://details?id=other", shadowOf(activity).getNextStartedActivity().getDataString());
		open(757, 40, PageType.PAGETYPE_INTRO);
	}

	@Test
	public void moreAppsLoadErrorReturnsToTheMenu() throws Exception
	{
		open(683, 417, PageType.PAGETYPE_APPS);
		WebPage web = (WebPage) book.current;
		// -2 is WebViewClient.ERROR_HOST_LOOKUP.
		shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, -2, "Host not found", "http://x/");
		assertEquals("Error", shadowOf(web.errorDialog).getTitle());
		click(web.errorDialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming the error goes back to the menu.
		until(() -> book.current instanceof AnimatedPageView && book.getChildCount() == 1);
	}
}
