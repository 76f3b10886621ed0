/*
 * Holds the shared static state for one book activity and drives its setup and lifecycle.
 * attachActivity must run first: it tears down any earlier book view, reads the masked xml/app.xml
 * asset into AppSettings and records the context. setupBookView then makes the window full-screen
 * landscape, runs the daily beta authorization check on test builds, and builds the BookActivity
 * view with the saved resume position and mute setting. Later, restore and resume register a
 * screen on/off receiver, and pause unregisters it and suspends the view.
 */
package com.prirovia.bookcommon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class BookSetup
{
	/**
	 * Set by attachActivity; setupBookView and the receiver methods use it, so none of them may
	 * run before that call.
	 */
	public static Activity activity;
	/**
	 * Null until setupBookView builds it; restore, lockInput, unlockInput and pause skip their
	 * view work while it is null.
	 */
	public static BookActivity bookView;

	public static IntentFilter screenFilter;

	/**
	 * Non-null only while registered, which lets registerScreenReceiver avoid a second
	 * registration and pause know whether to unregister.
	 */
	public static BroadcastReceiver screenReceiver;

	static boolean running = true;

	static boolean paused = false;

	/**
	 * Changed by lockInput and unlockInput only while a book view exists; restore clears it.
	 */
	static boolean inputLocked = false;

	/**
	 * Display size in pixels, read in setupBookView and copied into AppSettings before the view is
	 * built.
	 */
	static int screenWidth = 0;

	static int screenHeight = 0;

	public static void attachActivity( Activity act)
	{
		// A view left from an earlier activity is released and every shared reference and scene
		// flag cleared, so nothing from the old activity carries into the new one.
		if (bookView != null)
		{
			BookSetup.screenFilter = null;
			BookSetup.screenReceiver = null;
			AppSettings.mainPage = null;
			AppSettings.activity = null;
			bookView.release();
			bookView = null;
			activity = null;
			AppSettings.isPaused = false;
			AppSettings.sceneActive = false;
			AppSettings.sceneReady = false;
			AppSettings.alertPending = false;
			AppSettings.showReviewPrompt = false;
			AppSettings.promptPending = false;
			System.gc();
		}
		
		activity = act;
		running = true;
		AppSettings.productId = activity.getPackageName();

		// Decrypt and parse xml/app.xml

		XmlPullParserFactory xmlpullparserfactory;
		XmlPullParser xmlpullparser;
		xmlpullparser = null;
		
		try
		{
			InputStream inputstream = activity.getAssets().open("xml/app.xml");
			int partLength;
			// The buffer is sized from available() and filled by a single read call.
			partLength = inputstream.available();
			byte parts[] = new byte[partLength];
			
			inputstream.read(parts, 0, partLength);
			inputstream.close();

			byte firstKey[] = "furjm57vngkqirm5ksm14mnPJ41fh".getBytes();
			byte secondKey[] = "1541f4r5ew4&4#$!".getBytes();
			int firstLength = "furjm57vngkqirm5ksm14mnPJ41fh".length();
			int secondLength = "1541f4r5ew4&4#$!".length();
			int firstIndex = 0;
			int secondIndex = 0;
			int x = 0;
			
			// Each byte is XORed with both keys, each key repeating over the data
			while (x < partLength)
			{
				parts[x] = (byte)(secondKey[secondIndex] ^ (firstKey[firstIndex] ^ parts[x]));
				x++;
				// Each index wraps to 0 after its own key's last byte, so the two keys run out of
				// step: with key lengths 3 and 2, byte 4 uses first-key byte 1 and second-key byte
				// 0. XOR undoes itself, so the same pass masks and unmasks.
				firstIndex = firstIndex + 1 == firstLength ? 0 : firstIndex + 1;
				secondIndex = secondIndex + 1 == secondLength ? 0 : secondIndex + 1;
			}
			
			InputStream inputstream1 = new ByteArrayInputStream(parts);
			
			try
			{
				// Factory failure, parser failure and an unreadable asset all end in a
				// RuntimeException, so setup cannot go on without this configuration.
				xmlpullparserfactory = XmlPullParserFactory.newInstance();
			}
			catch (XmlPullParserException xmlpullparserexception)
			{
				throw new RuntimeException("Cannot create parser factory.");
			}
			
			if (xmlpullparserfactory != null)
			{
				xmlpullparserfactory.setNamespaceAware(true);
				
				try
				{
					xmlpullparser = xmlpullparserfactory.newPullParser();
					// Closing right after setInput does not stop parsing, because close has no
					// effect on a ByteArrayInputStream.
					xmlpullparser.setInput(inputstream1, "UTF-8");
					inputstream1.close();
				}
				catch (XmlPullParserException xmlpullparserexception1)
				{
					throw new RuntimeException("Cannot create parser");
				}
			}
			else
				xmlpullparser = null;
		}
		catch (IOException ioexception)
		{
			throw new RuntimeException("Cannot open parser file");
		}
		
		if (xmlpullparser != null)
		{
			try
			{
				// In XmlPullParser, event 1 is END_DOCUMENT and 2 is START_TAG, so the loop visits
				// every start tag until the document ends.
				for (int i = xmlpullparser.getEventType(); i != 1; i = xmlpullparser.next())
				{
					switch (i)
					{
						case 2:
							String name = xmlpullparser.getName().toLowerCase();
							// Every tag but the root app element carries its value as its first
							// attribute; names are lowercased, so matching ignores case, and tags
							// other than the two below are ignored.
							String value = "";
							
							if (!name.equals("app"))
								value = xmlpullparser.getAttributeValue(0);
							
							if (name.equals("applicationsku"))
							{
								AppSettings.packageId = value;
							}
							else
							if (name.equals("projectname"))
							{
								AppSettings.publisherId = value;
							}
							
							break;
					}
				}
			}
			catch (XmlPullParserException xmlpullparserexception2)
			{
				throw new RuntimeException("Cannot parse XML");
			}
			catch (IOException ioexception1)
			{
				throw new RuntimeException("Cannot parse XML");
			}
		}

		// Append "01" and AppSettings.alertStatus to AppSettings.packageId

		if (AppSettings.alertStatus == "-1")
		{
			// A status of "-1" ends the process before the id is built.
			System.exit(0);
		}

		// For example, a packageId of "abc" with alertStatus "2" becomes "abc012".
		AppSettings.packageId = AppSettings.packageId.concat("01").concat(AppSettings.alertStatus);
		AppSettings.appContext = act;
	}

	/**
	 * Needs attachActivity first; requestWindowFeature must come before the setContentView call at
	 * the end, which Android enforces.
	 */
	public static void setupBookView()
	{
		DisplayMetrics metrics;
		WindowManager windowManager;

		windowManager = activity.getWindowManager();
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		DisplayMetrics densityMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(densityMetrics);
		AppSettings.densityDpi = densityMetrics.densityDpi;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Test builds check at most once a day that this version is still authorized
		if (AppSettings.betaTestBuild)
		{
			String response = "";
			boolean testFailed = false;
			boolean networkFailure = false;
			boolean serverFailure = false;
			SharedPreferences prefs = activity.getSharedPreferences("BookData", 0);
			SharedPreferences.Editor preferences = prefs.edit();
			// With no stored time the default is now, so spent is about zero and the check is
			// skipped; the time is stored only after a successful check below.
			long last = prefs.getLong("Last_test_check", System.currentTimeMillis());
			long now = System.currentTimeMillis();
			long spent = now - last;

			// 86400000 ms is 24 hours.
			if (spent > 86400000l)
			{
				try
				{
					// Download test/trial status file from website

					String extra = "";

					extra = "http://beta.publisher.example/android/betatest.php?p=";
					extra += AppSettings.publisherId.toLowerCase();
					
					// The publisher id, lowercased, is sent as the p parameter.
					byte[] data = AlertManager.downloadBytes(new URL(extra));
					
					if (data == null)
						testFailed = true;
					
					response = new String(data, "UTF-8");

					// A "----" body marks a failure on the server side.
					if (response.equals("----"))
					{
						serverFailure = true;
						testFailed = true;
					}
				}
				catch (Exception e)
				{
					networkFailure = true;
					serverFailure = false;
					testFailed = true;
				}
				
				// A valid reply is a version string of 1 to 7 characters; an empty reply,
				// including the one left after an exception, or a longer one fails the test.
				if (response.length() == 0 || response.length() > 7) testFailed = true;

				if (testFailed)
				{
					AlertDialog alert = new AlertDialog.Builder(activity).create();

					// Both authorization branches show the same message; a NameNotFoundException
					// for the app's own package returns without showing any dialog.
					if (!serverFailure)
					{
						alert.setTitle("Test Failure");
						
						try
						{
							activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
							alert.setMessage("Application is not yet, or is no longer, authorized for testing.");
						}
						catch (android.content.pm.PackageManager.NameNotFoundException e)
						{
							return;
						}
					}
					else
					{
						if (networkFailure)
						{
							alert.setTitle("Test Failure");
							alert.setMessage("Cannot connect to the Bluebell Studio server. Please check your service and try again.");
						}
						else
						{
							alert.setTitle("Test Failure");
							
							try
							{
								activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
								alert.setMessage("Application is not yet, or is no longer, authorized for testing.");
							}
							catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
							{
								return;
							}
						}
					}

					// OK exits the process, and the return leaves the book view unbuilt;
					// getButton(-1) is the positive button, available only after show, and unit 1
					// sets its text size in dp.
					alert.setButton("OK", new TestFailureExitListener());
					alert.show();
					alert.getButton(-1).setTextSize(1, 20);
					return;
				}
				
				if (!testFailed)
				{
					String version = "";
					
					try
					{
						PackageInfo packagemanager = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
						version = packagemanager.versionName;
					}
					catch (android.content.pm.PackageManager.NameNotFoundException e)
					{
						return;
					}

					// The reply must equal this build's versionName exactly; only then is the
					// check time saved, so a mismatch brings the exit dialog back on every launch.
					if (version.equals(response))
					{
						preferences.putLong("Last_test_check", System.currentTimeMillis());
						preferences.commit();
					}
					else
					{
						AlertDialog alert = new AlertDialog.Builder(activity).create();
						alert.setTitle("Trial Version");
						alert.setMessage("Application is no longer authorized for use.");
						alert.setButton("OK", new TrialExpiredExitListener());
						alert.show();
						alert.getButton(-1).setTextSize(1, 20);
						return;
					}
				}
			}
		}

		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		AppSettings.screenWidth = screenWidth;
		AppSettings.screenHeight = screenHeight;

		AppSettings.productId = new ContextWrapper(activity).getPackageName();

		// getMemoryClass gives the per-app heap limit in megabytes.
		AppSettings.memoryClass = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		
		bookView = new BookActivity(activity);

		SharedPreferences prefs = activity.getSharedPreferences("BookData", Context.MODE_PRIVATE);
		// resumeState's width and height carry the saved page and subpage, with -1 when no page is
		// saved.
		bookView.resumeState.width = prefs.getInt("Resume_page", -1);
		bookView.resumeState.height = prefs.getInt("Resume_subpage", 0);
		AppSettings.audioMuted = prefs.getBoolean("Audio_mute", false);
		AppSettings.voiceMuted = prefs.getBoolean("Audio_mute", false);
		
		// The size is set before the view is attached below.
		bookView.setScreenSize(screenWidth, screenHeight);

		activity.setContentView(bookView);
		AppSettings.mainPage = bookView;
	}
	
	/**
	 * Reloads saved page and mute state into an existing view and resumes it, then registers the
	 * screen receiver and clears the paused, stopped and input-lock flags.
	 */
	public static void restore(Activity act)
	{
		if (bookView != null)
		{
			SharedPreferences prefs = act.getSharedPreferences("BookData", Context.MODE_PRIVATE);
			bookView.resumeState.width = prefs.getInt("Resume_page", -1);
			bookView.resumeState.height = prefs.getInt("Resume_subpage", 0);
			AppSettings.audioMuted = prefs.getBoolean("Audio_mute", false);
			AppSettings.voiceMuted = prefs.getBoolean("Audio_mute", false);
			bookView.resume(true);
		}
		
		// The receiver is registered on the stored activity, not on act.
		registerScreenReceiver();
		running = false;
		paused = false;
		AppSettings.activityStopped = false;
		inputLocked = false;
	}

	public static void lockInput()
	{
		if (bookView != null) inputLocked = true;
		return;
	}

	public static void unlockInput()
	{
		if (bookView != null) inputLocked = false;
		return;
	}

	/**
	 * Does nothing until setupBookView has built a view.
	 */
	public static void pause()
	{
		if (bookView != null)
		{
			paused = true;

			if (screenReceiver != null)
			{
				// Unregistering a receiver that is not registered throws IllegalArgumentException,
				// so the null check guards it.
				activity.unregisterReceiver(screenReceiver);
			}
			
			screenReceiver = null;
			screenFilter = null;
			// The view is paused before it is suspended.
			bookView.pause();
			bookView.suspend();
			AppSettings.activityStopped = true;
		}
	}

	public static void resume()
	{
		registerScreenReceiver();
	}

	/**
	 * Registering only when no receiver exists keeps a repeated resume or restore from adding a
	 * second one.
	 */
	private static void registerScreenReceiver()
	{
		if (screenReceiver == null)
		{
			screenFilter = new IntentFilter("android.intent.action.SCREEN_ON");
			screenFilter.addAction("android.intent.action.SCREEN_OFF");
			screenReceiver = new ScreenReceiver();
			activity.registerReceiver(screenReceiver, screenFilter);
		}
	}
}
