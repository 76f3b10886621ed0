/*
 * Static sound engine: clips holds every live SoundClip, fadingClips those with a volume ramp in
 * progress, and schedules the non-repeating random SoundSchedules. applySoundConfig turns a page's
 * sound config into clips, delayed FadeTasks and RandomSoundTasks; gradual volume changes go
 * through fadeVolume, which starts one shared Timer running VolumeFadeTask each frame. Clips that
 * complete or fade to zero are tagged FINISHED and freed by SoundClip.releaseFinished. The
 * cleaning and updating flags coordinate that cleanup with the timer thread.
 */
package com.prirovia.bookcommon;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;

/** Manager for sounds.
 */
public final class SoundManager
{    
	protected SoundManager()
	{
	}
	
    /**
     * Starts a one-off effect and returns its length in milliseconds, or 0 when it can't be
     * loaded.
     */
    public static float playSound( String sound, float volume )
    {
    	SoundClip.releaseFinished();
    	float duration = 0.0f;
    	SoundClip clip = createClip( sound, volume, SoundClip.TYPE_SFX );
    	if ( clip != null && clip.player != null )
    	{
    		clip.player.start();
    		clip.duration = clip.player.getDuration();
    		duration = (float)clip.player.getDuration();
    	}
    	return duration;
    }
    
    /**
     * Fades out current music, then creates the clip without starting it; returns its length in
     * milliseconds or 0.
     */
    public static float prepareSound( String sound, float volume, int type )
    {
    	fadeOutMusic();
    	float duration = 0.0f;
    	SoundClip clip = createClip( sound, volume, type );
    	if ( clip != null && clip.player != null )
    	{
    		clip.duration = clip.player.getDuration();
    		duration = (float)clip.player.getDuration();
    	}
    	return duration;
    }
    	    						    				
	/** Gets the single instance of this object, creating it if needed.
	 */	
	public static SoundManager getInstance()
	{
		if ( instance == null )
			instance = new SoundManager();
		return instance;
	}
	    
	static ArrayList clips = new ArrayList();
	static ArrayList fadingClips = new ArrayList();
	static ArrayList schedules = new ArrayList();
        
    private static SoundManager instance = null;
	
	/** Fade out/in specified clip.
	 */
	public static void fadeVolume( SoundClip targetClip, float targetVolume, float duration, int delay )
	{
		if ( targetClip != null )
		{
			// A finished clip faded to zero is silenced now, with duration forced to 0.01 s so the
			// instant path below is taken whenever a frame is longer.
			if ( targetClip.finished && targetVolume == 0.0f )
			{
				// use instant volume change for clip that is already finished
				targetClip.volume = 0.0f;
				duration = 0.01f;
				if ( targetClip.player != null )
				{
					targetClip.player.setVolume( targetClip.volume, targetClip.volume );
					targetClip.player.start();
				}
			}

			// Only the first fading clip starts the timer; its period is frameDuration in
			// milliseconds, e.g. 0.05 s gives 50 ms.
			if ( fadingClips.size() == 0 && !fadeRunning )
			{
				fadeRunning = true;
				fadeTimer = new Timer();	 
				VolumeFadeTask task = new VolumeFadeTask();
				fadeTimer.schedule( task, delay, (int)( AppSettings.frameDuration*1000.0f ) );
			}			
			if ( fadingClips.indexOf( targetClip ) == -1 )
				fadingClips.add( targetClip );
			targetClip.targetVolume = targetVolume;
			float delta = targetVolume - targetClip.volume;
			// Under one frame the volume jumps now and the next tick clamps and removes the clip;
			// otherwise delta is spread per frame, e.g. 0 to 0.8 over 2 s at 0.05 s frames gives
			// 0.02 per tick, 40 ticks.
			if ( duration < AppSettings.frameDuration )
			{
				targetClip.volumeStep = delta;
				targetClip.volume = targetVolume;
				if ( targetClip.player != null )
					targetClip.player.setVolume( targetClip.volume, targetClip.volume );
			}
			else
				targetClip.volumeStep = delta * AppSettings.frameDuration / duration;

		}									
	}
	
	private static Timer fadeTimer;
	/**
	 * A cancelled Timer can't take new tasks, so fadeVolume creates a fresh one after
	 * stopFadeTimer.
	 */
	public static boolean fadeRunning = false;
	public static boolean cleaning = false;
	public static boolean updating = false;
	public static boolean enabled = true;
	public static boolean stopRequested = false;
		
	public static void playSoundConfig( String soundConfig )
	{
		if ( soundConfig.equals( "" ) )
			return;
		applySoundConfig( soundConfig, AppSettings.pageSoundType );
	}
	
	/**
	 * Entries are separated by "/" and fields by "|": volume percent, fade in tenths of a second,
	 * loop mode, start delay in tenths, name; e.g. "80|20|0|5|rain.ogg" loops rain at 0.8, fading
	 * in over 2 s, after 0.5 s.
	 */
	public static void applySoundConfig( String soundConfig, int subpageType )
	{
		// convert offset-type subpage number to special internal code
		int type = 1 + subpageType * 100;
		
		// Subpage 0 gives code 1 and subpage 2 gives 201, so code%100 == 1 matches clips from any
		// config.
		SoundClip.releaseFinished();
		ArrayList clipsToStop = new ArrayList();
		// To fade out: clips of this subpage, all effects, and on a page-level change every config
		// clip.
		for ( int i = 0; i < clips.size(); ++i )
		{
			SoundClip clip = (SoundClip)clips.get( i );
			if ( clip.type == type
			 ||  clip.type == SoundClip.TYPE_SFX 
			 || ( subpageType == AppSettings.pageSoundType && ( clip.type%100 ) == 1 ) )
				clipsToStop.add( clip );
		}
		if ( subpageType == AppSettings.pageSoundType )
			SoundSchedule.cancelAll( schedules );
		
		// When muted the whole block is skipped, including the fade-out of clipsToStop.
		if ( AppSettings.audioMuted == false )
		{
			String[] parts = soundConfig.split("/");
			for ( int i = 0; i < parts.length; ++i )
			{
				String[] desc = parts[ i ].split( "\\|" );
				// Short entries are ignored; a non-numeric field throws NumberFormatException out
				// of this method.
				if ( desc.length < 5 )
					continue;
				
				float volume = Float.parseFloat( desc[0] )/100.0f;
				float fadeTime = Float.parseFloat( desc[1] )/10.0f;
				int loopMode = Integer.parseInt( desc[2] );
				float startDelayTime = Float.parseFloat( desc[3] )/10.0f;
				String name = desc[4];
				if ( name.length() <= 0 || !( volume > 0.0f ) )
				{
					// brightness check
					if ( AppSettings.brightness < 0.0f )
						AppSettings.brightness = 0.0f;						
					continue;										
				}
				
				// Modes 254 and up build a random schedule: the fade and delay fields become the
				// minimum and maximum gap in seconds, and the name lists comma-separated names,
				// optionally prefixed by "delay!".
				if ( loopMode >= SoundSchedule.MODE_RANDOM )
				{
					// random sound schedule
					boolean repeating = ( loopMode == SoundSchedule.MODE_RANDOM );
					SoundSchedule schedule = new SoundSchedule();
					float startDelay = 0.0f;
					String[] scheduleParts = name.split( "!" );
					if ( scheduleParts.length == 2 )
					{
						// start delay specified before schedule sounds
						if ( scheduleParts[0].length() == 0 )
							scheduleParts[0] = "0.0";
						// An explicit delay is stored as -1 minus its value so it stays negative
						// even at zero; "3!a,b" gives -4 and then a 3 ms timer delay, "!a,b" gives
						// 0 ms.
						startDelay = -1.0f - Float.valueOf( scheduleParts[0] );
						name = scheduleParts[1];
					}
					schedule.names = name.split( "," );
					schedule.volume = volume;
					schedule.minDelay = fadeTime;
					schedule.maxDelay = startDelayTime;
					schedule.index = -1;
					float timerDelay;
					if ( startDelay < 0.0f )
						timerDelay = -startDelay -1.0f;
					else
					{
						Random rnd = new Random();
						rnd.setSeed( System.currentTimeMillis() );
						// Otherwise the first play waits a random gap, e.g. min 2, max 6, draw
						// 0.25 gives 3000 ms.
						timerDelay = ( rnd.nextFloat() * ( schedule.maxDelay - schedule.minDelay ) + schedule.minDelay ) * 1000.0f + startDelay;
					}
					RandomSoundTask task = new RandomSoundTask( schedule );
					task.maxDelay = schedule.maxDelay;
					task.minDelay = schedule.minDelay;
					task.repeating = repeating;
					task.volume = volume;
					schedule.timer = new Timer();
					task.timer = schedule.timer;
					// The long period doesn't matter because each task cancels itself after its
					// first run.
					schedule.timer.schedule( task, (int)timerDelay, (long)1000000 );
					if ( repeating == false ) // repeating timers are not cancelled by subpage
						schedules.add( schedule );
					continue;
				}
				
				SoundClip clip = null;
				// Mode 1 always makes a new clip; other modes reuse a clip of the same name,
				// matched ignoring case and skipping music being faded out.
				if ( loopMode != 1 )
					clip = findClip( name ); // if same clip is already running don't overwrite it
			    boolean play = true;
				if ( clip == null )
				{
					clip = new SoundClip();
					if ( !clip.loadSound( name, type ) )
						continue; // no such clip available
					clips.add( clip );
					// With a fade-in the clip starts silent and fadeVolume below ramps it up.
					if ( fadeTime > 0.0f )
					{
						clip.volume = 0.0f;
						clip.player.setVolume( clip.volume, clip.volume );							
					}
					else
					{
						clip.volume = volume;
						clip.player.setVolume( clip.volume, clip.volume );
					}
					if ( loopMode == 0 )
						clip.player.setLooping( true );
					else
						clip.player.setLooping( false );
					if ( startDelayTime > 0.0f )
					{
						// start after delay
						play = false;
						clip.targetVolume = volume;
						// Tenths become milliseconds, e.g. 0.5 s gives 500, and a FadeTask later
						// starts the clip; delays under 1 ms truncate to 0.
						int startDelay = (int)(startDelayTime * 1000.0f);
						if ( startDelay > 0 )
						{
							Timer timer = new Timer();	 
							FadeTask task = new FadeTask( clip, clip, fadeTime, startDelay );
							timer.schedule( task, startDelay, (int)( AppSettings.frameDuration*1000.0f ) );
							
						}
						else
							fadeVolume( clip, clip.targetVolume, fadeTime, startDelay );
					}				
					else if ( clip.player != null )
						clip.player.start();
				}
				else // previous clip of same name available
				{
					// A reused clip with no fade time still glides to the new volume, using
					// AppSettings.reusedClipFadeTime as the duration.
					if ( fadeTime == 0.0f )
						fadeTime = AppSettings.reusedClipFadeTime;
					// The reused clip's slot is nulled, which fadeVolume ignores below, so the
					// clip keeps playing and only glides to the new volume.
					for ( int j = 0; j < clipsToStop.size(); ++j )
					{
						// don't fade out clip currently playing
						if ( clipsToStop.get( j ) == clip )
						{
							clipsToStop.set( j, null );
							clipsToStop.remove( clip );
							--j;
						}
					}
				}
				if ( play )
					fadeVolume( clip, volume, fadeTime, 0 );
			}
			
			// fade out previous sounds
			for ( int i = 0; i < clipsToStop.size(); ++i )
			{
				// Each previous clip fades to zero over AppSettings.stopFadeTime, which then tags
				// it FINISHED for release.
				fadeVolume( (SoundClip)clipsToStop.get( i ), 0.0f, AppSettings.stopFadeTime, 0 );
				clipsToStop.set( i, null );
			}
			clipsToStop.clear();
		}
	}
		
	/** Starts playing specified sound unless it is already playing. */
	public static float playIfStopped( String name, float volume )
	{
		// Returns 0 without starting anything when an unfinished clip has exactly this name,
		// case-sensitive.
		float duration = 0.0f;
		SoundClip.releaseFinished();
		for ( int i = 0; i < clips.size(); ++i )
		{
			SoundClip clip = (SoundClip)clips.get( i );
			if ( clip != null 
			 && clip.finished == false
			 && clip.soundName.equals( name )	)
				return duration; // sound already playing
		}
    	SoundClip clip = createClip( name, volume, SoundClip.TYPE_SFX );
    	if ( clip != null && clip.player != null )
    	{
    		clip.player.start();
    		clip.duration = clip.player.getDuration();
    		duration = (float)clip.player.getDuration();    		
    	}
    	return duration;
	}
        
    private static SoundClip createClip( String path, float volume, int type )
    {
    	SoundClip clip = new SoundClip();
		if ( clip.loadSound( path, type ) )
		{
			clips.add( clip );
			clip.volume = volume;
			clip.type = type;
			if ( clip.player != null )
				clip.player.setVolume( clip.volume, clip.volume );
		}
		else
			clip = null;
		return clip;
    }
	
	// Cancels the fade timer if it is running.
	public static void stopFadeTimer() 
	{
		if ( fadeTimer != null && fadeRunning == true ) 
		{
			fadeTimer.cancel();
			fadeRunning = false;
		}		
	}
	
	/** Returns true if specified clip is finished playing. */
	public static boolean isFinished( String name )
	{
		// An unknown name counts as finished; matching ignores case and skips music being faded
		// out.
		SoundClip clip = findClip( name );
		if ( clip == null )
			return true;
		return clip.finished;
	}
	
	/** Returns specified sound duration (0 if sound is not found). */
	public static float getSoundDuration( String name )
	{
		// Resolves the name as SoundClip.loadSound does, minus the numeric-name check, and opens a
		// throwaway player just to read its length in milliseconds.
		String soundName = name.split("\\.")[0];
		if( soundName.equals("catch") || soundName.equals("throw") ||
    		soundName.equals("try") ||	soundName.equals("while") || 
    		soundName.equals("for") || soundName.equals("return") || 
    		soundName.equals("if") || soundName.equals("else") || 
    		soundName.equals("continue"))
				soundName = soundName.concat("_");
		
		int sound = AppSettings.appContext.getResources().getIdentifier( soundName, "raw", AppSettings.productId ); 
		if( sound == 0 )
		{
			soundName = "a_".concat( soundName );			
			sound = AppSettings.appContext.getResources().getIdentifier( soundName, "raw", AppSettings.productId );
			if ( sound == 0 )
				return 0 ;
		}
		
		MediaPlayer player = MediaPlayer.create( AppSettings.appContext, sound );
		if ( player == null )
			return 0; 
		float duration = player.getDuration();
		player.release();
		return duration;
	}
	
	public static void resumeSounds()
	{
		for ( int i = 0; i < clips.size(); ++i )
		{
			SoundClip clip = (SoundClip) clips.get( i );
			if ( clip.type == SoundClip.TYPE_MUSIC
			 || ( clip.type == AppSettings.introMusicType && clip.player != null ) )
				clip.player.start();
		}
	}
	
	public static int getMusicDuration()
	{
		// Length in milliseconds of the first music or intro-music clip with a player, or -1 if
		// none.
		for ( int i = 0; i < clips.size(); ++i )
		{
			SoundClip clip = (SoundClip) clips.get( i );
			if ( ( clip.type == SoundClip.TYPE_MUSIC || clip.type == AppSettings.introMusicType ) 
			  && clip.player != null )
			{
				clip.duration = clip.player.getDuration();
				return clip.player.getDuration();
			}
		}
		return -1;		
	}
	
	private static SoundClip findClip( String name )
	{
		for ( int i = 0; i < clips.size(); ++i )
		{
			SoundClip clip = (SoundClip)clips.get( i );
			// fading out clips have type == SoundClip.FADEOUT_MUSIC, disregard them
			if ( clip.type != SoundClip.FADEOUT_MUSIC
			  && name.compareToIgnoreCase( clip.soundName ) == 0  )
				return clip;
		}
		return null;
	}

    public static void stopMusic()
    {
    	fadeOutMusic();
    }
	
    public static boolean isMusicPlaying()
    {
     	for ( int i = 0; i < clips.size(); ++i )
    	{
    		if ( ((SoundClip)clips.get( i )).type == SoundClip.TYPE_MUSIC
    		  && ((SoundClip)clips.get( i )).player != null
    		  && ((SoundClip)clips.get( i )).finished == false )
    				return true;
    	}
    	return false;
    }
            
    private static void fadeOutMusic()
    {
     	for ( int i = 0; i < clips.size(); ++i )
    	{
    		SoundClip clip = (SoundClip)clips.get( i );
    		if ( clip.type == SoundClip.TYPE_MUSIC )
    		{
				// Retagging hides the fading track from findClip and isMusicPlaying, so the same
				// track can start again alongside it.
				fadeVolume( clip, 0.0f, 0.6f, 0 );    				
				clip.type = SoundClip.FADEOUT_MUSIC; //to stop duplicate music
    		}
    	}    	
    }
}
