/*
 * Drives MainActivity under Robolectric to check the server alert and the review prompt. The alert
 * appears on the menu; its positive button opens a market link and posts a vote. A malformed
 * reply, or no server at all, gives a Connection Error dialog. The review prompt's timing is read
 * from the BookData preferences. The app's worker threads answer in real time, so await polls a
 * condition while sleeping and draining the main looper. startMenu draws offscreen frames until
 * the first dialog appears.
 */
package com.prirovia.bookcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prirovia.bookonefishtwofish_app.Host;
import com.prirovia.bookonefishtwofish_app.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import publisher.PublisherServer;

// The server alert and the review prompt, against the publisher stand-in.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertManagerTest
{
	/**
	 * Milliseconds in one day (24 * 60 * 60 * 1000), used to backdate stored timestamps.
	 */
	static final long DAY = 86400000L;
	MainActivity activity;

	@Before
	public void setUp()
	{
		Host.install();
	}

	private SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("BookData", 0);
	}

	private void start()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// Runs until cond holds; the app's threads answer in real time.
	private void await(BooleanSupplier cond) throws Exception
	{
		// At most 300 rounds of 20 ms, about six seconds, before the final assert fails.
		for (int i = 0; i < 300 && !cond.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			// Draining the looper delivers work that worker threads posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	// Starts the app and draws menu frames until the menu shows its first dialog.
	private AlertDialog startMenu() throws Exception
	{
		start();
		View decor = activity.getWindow().getDecorView();
		// An offscreen 800x480 bitmap gives the window something to draw into.
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		// Each round draws the whole window, which advances the menu's frames; the loop stops once
		// any dialog has been shown.
		await(() -> { decor.draw(canvas); return ShadowDialog.getLatestDialog() != null; });
		return (AlertDialog) ShadowDialog.getShownDialogs().get(0);
	}

	private void click(Dialog dialog, int button)
	{
		((AlertDialog) dialog).getButton(button).performClick();
		// Runs whatever the click posted to the main looper before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void awaitLink(String uri) throws Exception
	{
		// The link can start after a delay, so this waits for it before taking it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Taking the intent removes it, so a later null check sees only newer starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	@Test
	public void alertShowsOnMenuAndVoteOpensLinkAndPosts() throws Exception
	{
		AlertDialog dialog = startMenu();
		assertEquals("A new book is out. Take a look?", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		awaitLink("market://details?id=newbook");
		// The vote reaches the server asynchronously, so this waits until the server has recorded
		// that body.
		await(() -> PublisherServer.votes.contains("a=7&b=1"));
	}

	private void awaitConnectionError() throws Exception
	{
		AlertManager.openLink("newbook", 7);
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// getTitle returns a CharSequence, so it is turned into a String before comparing.
			return d.isShowing() && "Connection Error".equals(String.valueOf(shadowOf(d).getTitle()));
		});
		// Dismissing it ensures that the second wait matches a newly shown dialog, not this one.
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void badChecksumOrDeadServerShowsConnectionError() throws Exception
	{
		start();
		// Port 0 lets the system pick any free local port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Length 0 sends the body chunked, with its size not given in advance.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("uri:market://details?id=newbook{$$$}0".getBytes());
			ex.close();
		});
		server.start();
		// Sets the proxy port to this server's port, so requests made through the configured HTTP
		// proxy reach this handler.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		awaitConnectionError();
		server.stop(0);  // now nothing answers
		awaitConnectionError();
		// Neither failure opened a link.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void dueReviewShowsOnMenuAndRateOpensStoreLink() throws Exception
	{
		// A wait start three days old makes the prompt due on this start.
		prefs().edit().putLong("Review_wait_start", System.currentTimeMillis() - 3 * DAY).commit();
		AlertDialog dialog = startMenu();
		assertEquals("Enjoying this book?", String.valueOf(shadowOf(dialog).getTitle()));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// Choosing to rate stores App_review as false, so the prompt is not offered again.
		assertFalse(prefs().getBoolean("App_review", true));
		awaitLink("market://details?id=" + AppSettings.publisherId);
	}

	/**
	 * Backdates the wait start by waited milliseconds, starts the activity again and reports
	 * whether it chose to show the prompt.
	 */
	private boolean startsWithReview(long waited)
	{
		prefs().edit().putLong("Review_wait_start", System.currentTimeMillis() - waited).commit();
		start();
		return AppSettings.showReviewPrompt;
	}

	private void answerReview(int button)
	{
		// Shows the prompt directly rather than waiting for the menu to show it.
		BookActivity.promptHandler.showReview();
		click(ShadowDialog.getLatestDialog(), button);
	}

	/**
	 * A fresh start shows nothing; two days is too soon and three days is enough. Answering
	 * neutral restarts the wait, and after that two days is enough. Answering negative stops the
	 * prompt even after 30 days.
	 */
	@Test
	public void reviewWaitsThreeDaysLaterTwoMoreNeverForGood()
	{
		start();
		assertFalse(AppSettings.showReviewPrompt);
		assertFalse(startsWithReview(2 * DAY));
		assertTrue(startsWithReview(3 * DAY));
		answerReview(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(startsWithReview(2 * DAY));
		answerReview(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(startsWithReview(30 * DAY));
	}
}
