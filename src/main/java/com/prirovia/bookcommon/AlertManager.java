/*
 * Fetches a checked alert from a server, shows alert, review and connection-error dialogs, and
 * opens market links. The constructor decides whether the review prompt is due, stores the wait
 * start in the BookData preferences and starts a SendRequestThread with an empty query.
 * checkAlerts fills the static alertIndex, alertMessage and buttonLabels that showPrompt later
 * reads, or for an alert with an image sets BookActivity's overlay fields instead. Dialogs,
 * preferences and the device ID all go through AppSettings.appContext, so it must be set first.
 */
package com.prirovia.bookcommon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Region;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Server alerts, market links and the review prompt. The alert feed answers
 * PAYLOAD{$$$}md5Of("bla"+PAYLOAD), where PAYLOAD is
 * index{$$}message{$$}label0{$$}link0{$$}label1{$$}link1{$$}label2{$$}link2[{$$}imageUrl{$$}x,y];
 * fewer fields (e.g. "none") means no alert. With an image the alert waits as a menu overlay.
 */
final class AlertManager {
	/**
	 * Shared by every instance and replaced whole by checkAlerts or showPrompt; the server alert
	 * path reads indexes 0, 2 and 4.
	 */
	static String[] buttonLabels = {"", "", "", "", "", ""};  //labels at even, link tokens at odd indexes
	static long alertIndex;
	static String alertMessage = "";
	boolean alertShown = false;
	
	AlertManager() {
		//review prompt: Review_wait_days (default 3) after the first start or the last prompt, until rated or declined
		SharedPreferences prefs = AppSettings.appContext.getSharedPreferences("BookData", 0);
		long now = System.currentTimeMillis();
		// On the first run the default is now, so the elapsed time is 0 and no prompt shows; the
		// stored value then starts the wait.
		long start = prefs.getLong("Review_wait_start", now);
		
		// With the default 3 days the threshold is 3 × 86400000 = 259200000 ms; once it passes,
		// the prompt is flagged and the wait restarts from now.
		if (prefs.getBoolean("App_review", true) && now - start >= prefs.getLong("Review_wait_days", 3L) * 86400000L) {
			AppSettings.showReviewPrompt = true;
			start = now;
		}
		
		// commit writes synchronously, so the start time is stored before the fetch thread starts.
		prefs.edit().putLong("Review_wait_start", start).commit();
		
		//fetch pending alert
		SendRequestThread sendThread = new SendRequestThread(this);
		sendThread.query = "";
		sendThread.postRequest = false;
		sendThread.start();
	}
	
	/**
	 * Returns true only for a plain alert of 8 or 9 fields; a failed download, a post request, a
	 * bad digest, too few fields, an image overlay or any exception gives false.
	 */
	final boolean checkAlerts(String query, boolean postRequest) {
		try {
			byte[] content = downloadBytes(new URL(String.format("http://www.bookapp.example/android/alerts.php?p=%s&as=%s&st=%s&do=%s",
															AppSettings.publisherId, AppSettings.packageId, AppSettings.alertStatus,
															md5Hex(getAndroidId())) + query));
			
			// A post request is sent for its query only, and whatever comes back is ignored.
			if (content == null || postRequest) {
				return false;
			}
			
			String[] parts = new String(content, "UTF-8").split("\\{\\$\\$\\$\\}");
			// The payload is used only when exactly one separator is present and the second part
			// equals md5Of of the fixed prefix plus the payload.
			if (parts.length != 2 || !parts[1].equals(md5Of("bla" + parts[0]))) {
				return false;
			}
			
			// The -1 limit keeps trailing empty fields, so an empty last link still counts toward
			// the 8 needed.
			String[] frags = parts[0].split("\\{\\$\\$\\}", -1);
			if (frags.length < 8) {
				return false;
			}
			
			alertIndex = Long.parseLong(frags[0]);
			alertMessage = frags[1];
			buttonLabels = new String[] {frags[2], frags[3], frags[4], frags[5], frags[6], frags[7]};
			
			if (frags.length < 10) {
				return true;
			}
			
			//overlay: image at x,y on the menu, tapped to show the alert
			byte[] image = downloadBytes(new URL(frags[8]));
			String[] pos = frags[9].split(",");
			BookActivity.hotspotImage = BitmapFactory.decodeByteArray(image, 0, image.length);
			// Example: position 20,30 and a 100×50 image give the frame Rect(20, 30, 120, 80).
			BookActivity.hotspotFrame = new Rect(Integer.parseInt(pos[0]), Integer.parseInt(pos[1]),
					Integer.parseInt(pos[0]) + BookActivity.hotspotImage.getWidth(), Integer.parseInt(pos[1]) + BookActivity.hotspotImage.getHeight());
			BookActivity.hotspots = new HotspotData(new Region[] {new Region(BookActivity.hotspotFrame)}, buttonLabels, alertMessage);
			return false;
		}
		catch (Exception ex) {
			// Fields already assigned before a failure keep their new values.
			return false;
		}
	}
	
	/**
	 * With flag false, data becomes the shared buttonLabels, so it also affects any later server
	 * prompt.
	 */
	final void showPrompt(String message, boolean flag, String[] data) {
		if (flag) {
			message = alertMessage;
		}
		else {
			buttonLabels = data;
		}
		
		AlertDialog alert = new AlertDialog.Builder(AppSettings.appContext).create();
		alert.setMessage(message);
		
		//server pop-up with a third label: 3 buttons; otherwise 2 buttons that close the alert
		if (flag && !buttonLabels[4].equals("")) {
			alert.setButton(DialogInterface.BUTTON_NEUTRAL, buttonLabels[0], new NoOpClickListener());
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, buttonLabels[2], new VoteNoListener(this));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, buttonLabels[4], new VoteYesListener(this));
		}
		else {
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, buttonLabels[0], new DismissingVoteNoListener(this));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, buttonLabels[2], new DismissingVoteYesListener(this));
		}
		
		alert.show();
	}
	
	final void showReview() {
		AlertDialog alert = new AlertDialog.Builder(AppSettings.appContext).create();
		alert.setTitle("Enjoying this book?");
		alert.setMessage("Please take a moment to rate it.");
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "Rate", new ReviewPromptListener(this));
		alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Later", new ReviewDialogListener(this));
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Never", new ReviewDismissListener(this));
		// Not cancelable, so the user has to pick one of the three buttons.
		alert.setCancelable(false);
		alert.show();
	}
	
	static void openLink(String productId, long id) {
		MarketLinkThread linkThread = new MarketLinkThread();
		linkThread.productId = productId;
		linkThread.id = id;
		linkThread.callback = BookActivity.promptHandler;
		// The progress dialog is created on the calling thread before the link thread starts, and
		// is handed to it.
		linkThread.dialog = ProgressDialog.show(AppSettings.appContext, "", "Loading...");
		linkThread.start();
	}
	
	/**
	 * owner is not read; only the menu overlay is cleared.
	 */
	static void closeAlertAfterDismissal(AlertManager owner) {
		BookActivity.clearOverlay();
	}
	
	static void showConnectionError() {
		AlertDialog alert = new AlertDialog.Builder(AppSettings.appContext).create();
		alert.setTitle("Connection Error");
		alert.setMessage("Could not reach the server. Please try again later.");
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpClickListener());
		alert.show();
	}
	
	static byte[] downloadBytes(URL url) {
		try {
			InputStream in = url.openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			
			// Reads until read returns 0 or -1; any exception, such as an unreachable host, makes
			// the result null.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			
			in.close();
			return out.toByteArray();
		}
		catch (Exception ex) {
			return null;
		}
	}
	
	static String getAndroidId() {
		String id = Settings.Secure.getString(AppSettings.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ID becomes empty so md5Hex still gets a string to hash.
		return (id == null ? "" : id);
	}
	
	//lower-case 32-digit hex MD5 of the UTF-8 bytes
	static String md5Hex(String text) {
		try {
			// Signum 1 makes the digest a positive number, and %032x restores leading zeros, so a
			// digest starting with byte 0x0a gives "0a…" rather than "a…".
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		}
		catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Same result as md5Hex.
	 */
	static String md5Of(String text) {
		return md5Hex(text);
	}
	
	/**
	 * Same result as md5Hex.
	 */
	static String scrambleString(String text) {
		return md5Hex(text);
	}
}
