package com.prirovia.bookonefishtwofish_app;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's parts of the device: the sound decoder's lengths and the publisher's servers. */
public final class Host
{
	static int port = 0;

	public static void install()
	{
		// MediaPlayer.create(context, id) opens "android.resource://<package>/<id>"
		ShadowMediaPlayer.setMediaInfoProvider(source ->
		{
			Context context = RuntimeEnvironment.getApplication();
			for (Field field : R.raw.class.getFields())
			{
				try
				{
					int id = field.getInt(null);
					if (source.equals(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + id)))
						return new ShadowMediaPlayer.MediaInfo(wavLength(context.getResources().openRawResource(id)), 0);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			return null;
		});

		// TODO enable once stubs/publisher/PublisherServer.java exists:
		// if (port == 0) port = publisher.PublisherServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Length in ms of a PCM WAV file: data chunk size over the fmt chunk's byte rate. */
	static int wavLength(InputStream stream) throws IOException
	{
		DataInputStream in = new DataInputStream(stream);
		byte[] id = new byte[4];
		in.readFully(id);
		in.readInt();
		in.readFully(id);
		long byteRate = 0;
		try
		{
			while (true)
			{
				in.readFully(id);
				int size = Integer.reverseBytes(in.readInt());
				String name = new String(id, "US-ASCII");
				if (name.equals("fmt "))
				{
					in.skipBytes(8);
					byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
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
