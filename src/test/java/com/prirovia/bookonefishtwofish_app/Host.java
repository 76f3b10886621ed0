/*
 * Installs test-side replacements for device services, then renders frames of a running activity.
 * The Robolectric media-info provider answers each raw resource's playback length, read from its
 * WAV header, and the HTTP proxy properties send requests to a local publisher server. frames
 * advances the main looper in 40 ms steps and redraws the decor view onto one reused bitmap.
 * install should run before the activity opens sounds or makes requests, or neither replacement is
 * in place yet.
 */
package com.prirovia.bookonefishtwofish_app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import publisher.PublisherServer;

/** The host's parts of the device: the sound decoder's lengths and the publisher's servers. */
public final class Host
{
	public static void install()
	{
		// MediaPlayer.create(context, id) opens "android.resource://<package>/<id>"
		ShadowMediaPlayer.setMediaInfoProvider(source ->
		{
			Context context = RuntimeEnvironment.getApplication();
			// Tries each R.raw field's id until its android.resource URI equals the source; a
			// source matching none gives null.
			for (Field field : R.raw.class.getFields())
			{
				try
				{
					int id = field.getInt(null);
					// The 0 is the preparation delay, so preparing finishes at once.
					if (source.equals(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id)))
						return new ShadowMediaPlayer.MediaInfo(wavLength(context.getResources().openRawResource(id)), 0);
				}
				catch (Exception e)
				{
					// Reflection and I/O failures are rethrown unchecked so they fail the test
					// instead of skipping the resource.
					throw new RuntimeException(e);
				}
			}
			return null;
		});

		// start returns the bound port; HttpURLConnection then sends absolute-URI requests to it.
		int port = PublisherServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Runs frames as the device does: 40 ms pass, the main looper runs, the window is drawn. */
	public static Bitmap frames(Activity activity, int count) throws InterruptedException
	{
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int frame = 0; frame < count; frame++)
		{
			// Both wall-clock and looper time advance 40 ms per frame, so 100 frames cover 4 s.
			Thread.sleep(40);
			ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
			// Each frame is drawn over the last on the same bitmap.
			decor.draw(canvas);
		}
		return bitmap;
	}

	/** Length in ms of a PCM WAV file: data chunk size over the fmt chunk's byte rate. */
	static int wavLength(InputStream stream) throws IOException
	{
		DataInputStream in = new DataInputStream(stream);
		byte[] id = new byte[4];
		// The RIFF id, size and form type are read past unchecked.
		in.readFully(id);
		in.readInt();
		in.readFully(id);
		long byteRate = 0;
		try
		{
			// Ends by returning at the data chunk, or by EOFException if the stream has none;
			// finally closes the stream either way.
			while (true)
			{
				in.readFully(id);
				// Chunk sizes are little-endian.
				int size = Integer.reverseBytes(in.readInt());
				String name = new String(id, "US-ASCII");
				if (name.equals("fmt "))
				{
					in.skipBytes(8);
					// Byte rate follows format tag, channels and sample rate, read unsigned; a
					// data size of 88200 at 44100 bytes/s gives 2000 ms.
					byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
					// 12 bytes are already read; an odd size has one pad byte.
					in.skipBytes(size - 12 + (size & 1));
				}
				else if (name.equals("data"))
					return (int)((size & 0xffffffffL) * 1000 / byteRate);
				else
					in.skipBytes(size + (size & 1));
			}
		}
		finally
		{
			in.close();
		}
	}
}
