/*
 * Holds the book's configuration and runtime state as public static fields that other classes read
 * and write directly. The identity fields go into the alert request, appContext backs dialogs,
 * preferences and asset loading, and the flags carry state between the views, the menu and the
 * alert code; for example AlertManager sets showReviewPrompt and BookActivity sets isPaused and
 * menuReturned. The values given here are defaults until other code overwrites them; the class
 * itself neither loads nor saves anything.
 */
package com.prirovia.bookcommon;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Book-wide settings and shared state. Times are ms unless marked (s).
 */
public final class AppSettings
{
	// Licence, test-build and store gates; identity
	public static boolean flagB = false;            // true skips the licence check
	/**
	 * Sent as the st parameter of the alert request.
	 */
	public static String alertStatus = "01";        // store code
	public static boolean betaTestBuild = true;
	public static boolean buildFlag = false;        // "-P-" instead of "-R-" in the version label
	public static boolean debugMode = false;        // page bitmap stretched to the view
	/**
	 * Sent as the as parameter of the alert request.
	 */
	public static String packageId = "";            // numeric SKU + store code
	/**
	 * Sent as the p parameter of the alert request.
	 */
	public static String publisherId = "";          // project name
	public static String productId = "";

	// Shared runtime objects
	public static Context appContext;
	public static Activity activity;
	public static BookActivity mainPage;
	/**
	 * Raw list; BookActivity.loadTypeface appends a new entry on every call, so a font loaded
	 * twice appears twice.
	 */
	public static List fontCache = new ArrayList(); // FontEntry
	public static ColorFilter highlightFilter;
	public static int memoryClass;                  // MB
	public static int densityDpi;
	public static int screenWidth;
	public static int screenHeight;

	// Runtime flags
	public static boolean isPaused = false;
	public static boolean activityStopped = false;
	public static boolean sceneActive = false;
	public static boolean sceneReady = false;
	public static boolean promptPending = false;
	public static boolean alertPending = false;
	/**
	 * Set by the AlertManager constructor once the review wait has passed.
	 */
	public static boolean showReviewPrompt = false;
	/**
	 * BookActivity.createPage sets this true whenever the menu replaces another page and false
	 * only for the very first menu.
	 */
	public static boolean menuReturned = false;     // the menu is shown again: prompts come early
	public static boolean menuShowing = false;
	public static boolean audioMuted = false;       // stored as "Audio_mute"
	public static boolean voiceMuted = false;
	public static boolean swipeHintShown = false;
	public static boolean tapHintDismissed = false;
	public static boolean tapWordsHintDismissed = false;
	public static boolean tapHintFaded = false;
	public static boolean tapWordsHintFaded = false;
	public static float brightness = 0.0f;          // sound scratch value

	// One-time hints
	public static int swipeHintPage = 0;
	public static int swipeHintSubpage = 0;
	/**
	 * Page and subpage indexes where each hint appears; the defaults put the three hints on pages
	 * 0, 1 and 2, each on its first subpage.
	 */
	public static int tapHintPage = 1;
	public static int tapHintSubpage = 0;
	public static int tapWordsHintPage = 2;
	public static int tapWordsHintSubpage = 0;
	public static float swipeHintScale = 1.0f;
	public static float tapHintScale = 1.0f;
	public static float tapWordsHintScale = 1.0f;
	public static PointF swipeHintCenter = new PointF(512, 384);
	public static PointF tapHintCenter = new PointF(512, 384);
	public static PointF tapWordsHintCenter = new PointF(512, 384);
	/**
	 * The three delays share the -1 default, so code reading them has to treat a negative value as
	 * not configured.
	 */
	public static int swipeHintDelay = -1;          // (s), -1 unset
	public static int tapHintDelay = -1;            // (s)
	public static int tapWordsHintDelay = -1;       // (s)
	public static float hintFadeInTime = 1.0f;      // (s)
	public static float hintPulseTime = 0.25f;      // (s)
	public static float hintPulseFloor = 0.5f;
	public static float tapHintDismissDelay = 1.0f; // (s)
	public static float tapHintShrinkTime = 1.0f;   // (s)
	public static float captionFullScale = 1.0f;
	public static float captionMaxScale = 1.0f;     // caption hold (s)

	// Page transitions and autoplay
	public static int pageTurnDuration = 1000;
	public static int flipDuration = 500;
	public static int pageSlideDuration = 500;
	public static int holdDelay = 500;
	public static float autoPlayWait = 2.5f;        // (s)
	public static float autoPlaySubpageWait = 2.0f; // (s)
	public static float autoPlayPageWait = 2.0f;    // (s)

	// Touch
	public static int swipeDistance = 50;           // px
	public static int longPressTime = 500;
	public static int translateDuration = 500;
	public static boolean wordTapEnabled = true;
	public static boolean wordsBeforeHotspots = false;

	// Narration and word animation
	public static int textFadeTime = 500;
	public static int narrationStartDelay = 1000;
	public static int wordHighlightPad = 0;
	public static int animStartTime = 150;
	public static int animEndTime = 150;
	public static int bounceGrowTime = 150;
	public static int bounceShrinkTime = 150;
	public static float wordZoomX = 1.2f;
	public static float wordZoomY = 1.2f;
	public static float bounceZoomX = 1.2f;
	public static float bounceZoomY = 1.2f;
	public static float captionScale = 0.75f;
	public static float narrationVolume = 1.0f;     // narration and words
	public static boolean extraSoundsEnabled = true;
	public static float endSoundVolume = 1.0f;

	// Floating captions
	public static String captionFontName = "arialroundedmtbold";
	public static float captionStartScale = 0.5f;
	public static float captionFlyInTime = 0.5f;    // (s)
	public static float captionFallTime = 0.5f;     // (s)
	public static float fadeSpeed = 0.5f;           // (s)
	public static float tallyLabelDelay = 1.0f;     // (s)
	public static float captionSoundVolume = 1.0f;
	public static float captionStrokeFactor = 2.0f;
	public static int captionEdgeMargin = 10;       // px
	public static float captionLifetime = 1.0f;
	public static boolean hideOneLetterCaptions = false;
	/**
	 * ARGB ints: opaque white text on an opaque black background.
	 */
	public static int fontColor = 0xFFFFFFFF;
	public static int backgroundColor = 0xFF000000;

	// Sound
	public static float frameDuration = 0.05f;      // fade tick (s)
	public static float reusedClipFadeTime = 0.6f;  // (s)
	public static float stopFadeTime = 0.6f;        // (s)
	public static int pageSoundType = -1;
	public static int introMusicType = 3;
	public static float hotspotVolume = 1.0f;
	public static float tallyFirstVolume = 1.0f;
	public static float tallyLastVolume = 1.0f;
	public static float tallyNextVolume = 1.0f;
	public static float tallyAllVolume = 1.0f;
	public static float tallySomeVolume = 1.0f;
	public static String tallyNoneText = "You didn't find any.";
	public static String tallyAllText = "You got them all!";
	public static String tallySomeText = "You got some of them!";
	public static String infoSoundConfig = "";
	public static String menuSoundConfig = "";
	public static String introMusic = "intro";
	public static float introMusicVolume = 1.0f;

	// Menu intro
	public static int fadeDuration = 1000;
	public static int slideDuration = 1000;
	public static float buttonWarpSpeed = 1.0f;

	// Info page and page overlay
	public static int audioCheckX = 0;
	public static int audioCheckY = 0;
	public static int audioCheckPad = 0;
	public static int voiceCheckX = 0;
	public static int voiceCheckY = 0;
	public static int voiceCheckPad = 0;
	public static float checkboxTextSize = 12.0f;
	public static float versionTextSize = 12.0f;
	public static int returnButtonAlpha = 255;
	/**
	 * A String.format pattern taking one integer; formatting it with 3 gives page_3.jpg.
	 */
	public static String pageImageFormat = "page_%d.jpg";
}
