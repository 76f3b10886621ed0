/*
 * One-shot timer task for a delayed clip: on its first run it starts the target's player and
 * passes it to SoundManager.fadeVolume, ramping toward the target volume captured at construction,
 * then cancels itself.
 */
package com.prirovia.bookcommon;

import java.util.TimerTask;

/** Task that starts a clip after a delay and fades its volume.
 */
public final class FadeTask extends TimerTask
{
	final SoundClip clip;
	float volume;
	float fadeDuration;
	int delay;
	SoundClip target;
	
	public FadeTask( SoundClip theClip, SoundClip target, float fadeDuration, int delay )
	{
		super();			
		clip = theClip;
		this.target = target;
		volume = target.targetVolume;
		this.fadeDuration = fadeDuration;
		this.delay = delay;
	}
	
	public final void run()
	{
		// A player already freed by SoundClip.releaseFinished is left alone.
		if ( target.player != null )
		{
			target.player.start();
			SoundManager.fadeVolume( target, volume, fadeDuration, delay );
		}
		cancel();
		target = null;
	}
}
