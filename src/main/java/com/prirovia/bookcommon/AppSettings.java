package com.prirovia.bookcommon;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Book-wide settings and shared state. Many names do not say what the field holds; the trailing
 * comments do. Times are ms unless marked (s).
 */
public final class AppSettings
{
	// Licence, test-build and store gates; identity
	public static boolean flagB = false;            // true skips the licence check
	public static String alertStatus = "01";        // store code
	public static boolean betaTestBuild = true;
	public static boolean buildFlag = false;        // "-P-" instead of "-R-" in the version label
	public static boolean debugMode = false;        // page bitmap stretched to the view
	public static String packageId = "";            // numeric SKU + store code
	public static String publisherId = "";          // project name
	public static String productId = "";

	// Shared runtime objects
	public static Context appContext;
	public static Activity activity;
	public static BookActivity mainPage;
	public static List pendingEvents = new ArrayList();   // font cache of FontEntry
	public static ColorFilter highlightFilter;
	public static int tickMillis;                   // memory class, MB
	public static int subpageCount;                 // densityDpi
	public static int pageIndex;                    // screen width
	public static int pageCount;                    // screen height

	// Runtime flags
	public static boolean isPaused = false;
	public static boolean isPlaying = false;        // activity stopped
	public static boolean sceneActive = false;
	public static boolean sceneReady = false;
	public static boolean promptPending = false;
	public static boolean autoPlayEnabled = false;  // server alert pending
	public static boolean showReviewPrompt = false;
	public static boolean captionReady = false;     // menu prompt gate
	public static boolean offlineMode = false;      // menu is the current page
	public static boolean audioEnabled = false;     // true = sound off ("Audio_mute")
	public static boolean audioMuted = false;
	public static boolean flagC = false;            // swipe hint shown
	public static boolean flagD = false;            // tap hint dismissed
	public static boolean flagE = false;            // tap-words hint dismissed
	public static boolean touchActive = false;      // tap hint faded out
	public static boolean scrollActive = false;     // tap-words hint faded out
	public static float brightness = 0.0f;          // sound scratch value

	// One-time hints: page / subpage, image scale, centre, delay (s)
	public static int textColor = 0;                // swipe hint page
	public static int highlightColor = 0;           // swipe hint subpage
	public static int maxPages = 1;                 // tap hint page
	public static int minPages = 0;                 // tap hint subpage
	public static int frameCount = 2;               // tap-words hint page
	public static int frameIndex = 0;               // tap-words hint subpage
	public static float wordSpacing = 1.0f;         // swipe hint scale
	public static float pageTurnSpeed = 1.0f;       // tap hint scale
	public static float frameRate = 1.0f;           // tap-words hint scale
	public static PointF screenSize = new PointF(512, 384);    // swipe hint centre
	public static PointF touchPoint = new PointF(512, 384);    // tap hint centre
	public static PointF scrollOffset = new PointF(512, 384);  // tap-words hint centre
	public static int pageAspect = -1;              // swipe hint delay (s), -1 unset
	public static int touchAspect = -1;             // tap hint delay (s)
	public static int scrollAspect = -1;            // tap-words hint delay (s)
	public static float zoomFactor = 1.0f;          // hint fade-in (s)
	public static float shadowAlpha = 0.25f;        // pulse time constant (s)
	public static float bounceFactor = 0.5f;
	public static float anchorX = 1.0f;             // tap hint dismissal delay (s)
	public static float anchorY = 1.0f;             // tap hint shrink (s)
	public static float captionFullScale = 1.0f;
	public static float captionMaxScale = 1.0f;     // caption hold (s)

	// Page transitions and autoplay
	public static int introDuration = 1000;         // zoom transition
	public static int outroDuration = 500;          // half page flip
	public static int pauseDuration = 500;          // slide transition
	public static int holdDelay = 500;
	public static float density = 2.5f;             // autoplay wait (s)
	public static float scaleX = 2.0f;              // autoplay wait after a subpage (s)
	public static float scaleY = 2.0f;              // autoplay wait after the last subpage (s)

	// Touch
	public static int fontSize = 50;                // swipe distance, px
	public static int rotateDuration = 500;         // long press
	public static int translateDuration = 500;
	public static boolean rotateEnabled = true;     // word-tap mode
	public static boolean showHints = false;        // words hit-tested before hotspots

	// Narration and word animation
	public static int tapDelay = 500;               // text fade
	public static int swipeThreshold = 1000;        // narration autostart delay
	public static int lastTouchTime = 0;            // word highlight padding
	public static int animStartTime = 150;
	public static int animEndTime = 150;
	public static int flipIntroDuration = 150;      // word bounce grow
	public static int flipOutroDuration = 150;      // word bounce shrink
	public static float touchSlop = 1.2f;           // word zoom x
	public static float scrollFriction = 1.2f;      // word zoom y
	public static float rotateMaxScale = 1.2f;      // bounce zoom x
	public static float translateMaxScale = 1.2f;   // bounce zoom y
	public static float captionScale = 0.75f;
	public static float dragScale = 1.0f;           // narration and word volume
	public static boolean flipEnabled = true;       // extra sounds on
	public static float resumeSubpage = 1.0f;       // end sound volume

	// Floating captions
	public static String userAgent = "arialroundedmtbold";  // font name
	public static float captionAlpha = 0.5f;        // start scale
	public static float captionOffset = 0.5f;       // fly-in (s)
	public static float captionMinScale = 0.5f;     // fall (s)
	public static float fadeSpeed = 0.5f;           // (s)
	public static float captionRotation = 1.0f;     // label delay after a tally sound (s)
	public static float startPage = 1.0f;           // delayed sound volume
	public static float maxRetries = 2.0f;          // outline stroke factor
	public static int minTapCount = 10;             // edge margin, px
	public static float zoomMin = 1.0f;
	public static boolean showCaptions = false;     // true hides one-letter labels
	public static int fontColor = 0xFFFFFFFF;
	public static int backgroundColor = 0xFF000000;

	// Sound
	public static float frameDuration = 0.05f;      // fade tick (s)
	public static float lineSpacing = 0.6f;         // fade (s)
	public static float letterSpacing = 0.6f;       // fade (s)
	public static int resumePage = -1;              // page-level sound type
	public static int startSubpage = 3;             // intro music clip type
	public static float fadeMidpoint = 1.0f;        // hotspot sound volume
	public static float captionLineScale = 1.0f;    // volumes of the tally sounds
	public static float captionHeightScale = 1.0f;
	public static float captionWidthScale = 1.0f;
	public static float tallyAllVolume = 1.0f;
	public static float tallySomeVolume = 1.0f;
	public static String tallyNoneText = "You didn't find any.";
	public static String tallyAllText = "You got them all!";
	public static String tallySomeText = "You got some of them!";
	public static String bookTitle = "";            // info page sound config
	public static String bookAuthor = "";           // menu sound config
	public static String titleKey = "intro";        // intro music
	public static float titleScale = 1.0f;

	// Menu intro
	public static int fadeDuration = 1000;
	public static int slideDuration = 1000;
	public static float hitRatio = 1.0f;            // button warp speed

	// Info page and page overlay
	public static int colorR1 = 0;                  // audio checkbox x, y, padding
	public static int colorG1 = 0;
	public static int colorB1 = 0;
	public static int colorR2 = 0;                  // voice checkbox x, y, padding
	public static int colorG2 = 0;
	public static int colorB2 = 0;
	public static float captionTextSize = 12.0f;
	public static float strokeWidth = 12.0f;        // version text size
	public static int volume = 255;                 // return button alpha
	public static String audioPath = "page_%d.jpg"; // page image name format
}
