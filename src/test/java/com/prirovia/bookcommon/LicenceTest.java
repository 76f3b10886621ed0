/*
 * Checks how MainActivity reacts when the licence check refuses, and the check for test builds. A
 * file named grace in app storage holds a millisecond timestamp. A first start creates it, and a
 * refusal then leaves the menu usable. Writing a time three days back instead makes the refusal
 * show a Retry/Exit dialog, where Exit or the back key finish the activity. A Last_test_check two
 * days old makes the start show a Test Failure dialog.
 */
package com.prirovia.bookcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.prirovia.bookonefishtwofish_app.Host;
import com.prirovia.bookonefishtwofish_app.MainActivity;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// The licence check (the stand-in always refuses) and the test-build check.
@RunWith(RobolectricTestRunner.class)
public class LicenceTest
{
	static final long DAY = 86400000L;

	@Before
	public void setUp()
	{
		Host.install();
	}

	private MainActivity start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the licence callbacks posted during start before the test inspects anything.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private MainActivity startAfterGrace() throws Exception
	{
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("grace", 0);
		// A grace start three days back is old enough that the refusal shows the dialog.
		out.write(String.valueOf(System.currentTimeMillis() - 3 * DAY).getBytes());
		out.close();
		MainActivity activity = start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		return activity;
	}

	@Test
	public void refusalInsideGraceLeavesMenuUsable()
	{
		MainActivity activity = start();
		assertTrue(activity.getFileStreamPath("grace").exists());
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof BookActivity);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void afterGraceRetryChecksAgainAndExitFinishes() throws Exception
	{
		MainActivity activity = startAfterGrace();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Up to 100 rounds of 20 ms while the retry thread runs, draining the main looper each
		// time.
		for (int i = 0; i < 100 && !LicenseCheckActivity.checkInProgress; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Retry dismissed the dialog, and the refusal showed the same instance again, since
		// Activity keeps the dialog it built for id 0.
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void afterGraceBackFinishes() throws Exception
	{
		MainActivity activity = startAfterGrace();
		// The dialog cannot be cancelled, so the back key goes to its key listener, which finishes
		// the activity.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedTestBuildShowsTestFailure()
	{
		// A test-build check two days old makes this start check again.
		RuntimeEnvironment.getApplication().getSharedPreferences("BookData", 0).edit()
			.putLong("Last_test_check", System.currentTimeMillis() - 2 * DAY).commit();
		start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Test Failure", shadowOf(dialog).getTitle().toString());
		assertEquals("Application is not yet, or is no longer, authorized for testing.", shadowOf(dialog).getMessage().toString());
		// OK calls System.exit, so its listener is checked rather than clicked
		Message ok = ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mButtonPositiveMessage");
		assertTrue(ok.obj instanceof TestFailureExitListener);
	}
}
