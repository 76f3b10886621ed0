/*
 * Per-frame step of the shared fade timer: moves each fading clip one volumeStep toward
 * targetVolume, clamping there and dropping it from fadingClips once reached. Clips faded down to
 * zero, or already finished, are tagged FINISHED and freed after the pass; task and timer stop
 * when nothing is fading or a stop is requested.
 */
package com.prirovia.bookcommon;

import java.util.TimerTask;

final class VolumeFadeTask extends TimerTask
{
	public final void run()
	{
		// Skips the tick while releaseFinished runs; updating lets releaseFinished wait for this
		// pass to end.
		if ( SoundManager.cleaning )
			return;
		SoundManager.updating = true;
		boolean cleanup = false;
		for ( int i = SoundManager.fadingClips.size()-1; i >= 0; --i )
		{
			SoundClip clip = (SoundClip)SoundManager.fadingClips.get( i );
			if ( clip == null )
				continue;
			
			boolean remove = false;
			boolean release = false;
			// E.g. volume 0.05, step -0.1, target 0 gives -0.05, clamped to 0, then removed and
			// released.
			float volume = clip.volume + clip.volumeStep;
			if ( clip.finished == false )
			{
				if ( clip.volumeStep < 0.0f )
				{
					if ( volume <= clip.targetVolume )
					{
						volume = clip.targetVolume;
						remove = true;
						if ( volume == 0.0f )
							release = true;
					}
				}
				else
				{
					if ( volume >= clip.targetVolume )
					{
						volume = clip.targetVolume;
						remove = true;
					}
				}
				clip.volume = volume;
				if ( clip.player != null )
					clip.player.setVolume( clip.volume, clip.volume );							
			}
			else
			{
				clip.volume = 0.0f;
				if ( clip.player != null )
					clip.player.setVolume( clip.volume, clip.volume );							
				remove =  true;
				release = true;
			}
		
			if ( remove )
				SoundManager.fadingClips.remove( clip );
			if ( release )
			{
				clip.type = SoundClip.FINISHED;
				cleanup = true;
			}
		}
		
		SoundManager.updating = false;
		
		if ( cleanup )
			SoundClip.releaseFinished();
		
		if ( SoundManager.fadingClips.size() == 0 || SoundManager.stopRequested )
		{
			cancel(); //IMPORTANT: cancel task
			SoundManager.stopFadeTimer();
			SoundManager.stopRequested = false;
		}
	}

    
}
