/*
 * One MediaPlayer-backed sound plus its fade state. loadSound resolves a name to a raw resource
 * and creates the player; completion or a fade to zero tags the clip FINISHED, and releaseFinished
 * then stops, frees and unlists it. fadeOutAll silences every clip in about 150 ms and frees them
 * all.
 */
package com.prirovia.bookcommon;

import android.media.MediaPlayer;
import android.os.SystemClock;

import java.util.ArrayList;

/** Sound clip.
 */
final class SoundClip implements MediaPlayer.OnCompletionListener 
{
	/**
	 * type also holds config codes 1 + subpage*100 set by SoundManager.applySoundConfig.
	 */
	public static final int TYPE_SFX = 4;
	public static final int TYPE_MUSIC = 2;
	public static final int FADEOUT_MUSIC = 6; // music clip that is being faded out
	public static final int FINISHED = 7; // finished playing clip
	
	boolean finished = false;
    float targetVolume;
    float volumeStep; 
    float volume;
    long duration = 0;
    int type;
    String soundName;
    
    /** Fades out all sound clips and releases them. */
    public static void fadeOutAll()
    {
    	SoundManager.stopRequested = true;
    	SoundManager.stopFadeTimer();    	    	
    	// Waits up to 5 × 30 ms for the fade task to see stopRequested and clear it.
    	int divisor = 5; // divisor for partial fadeout (1/5 of volume)
    	for ( int i = 0; SoundManager.stopRequested && i < divisor; ++i )
    		SystemClock.sleep( 30 );
    	
    	SoundManager.fadingClips.clear();
    	SoundManager.stopRequested = false;
    	SoundSchedule.cancelAll( SoundManager.schedules );
    	
    	// quick timed fadeout (non-threaded)
    	ArrayList clipVolumes = new ArrayList();
    	// Each clip drops by a fifth of its volume per step, e.g. 0.8 falls 0.64, 0.48, 0.32,
    	// 0.16, 0 across five 30 ms sleeps.
    	for ( int i = 0; i < SoundManager.clips.size(); ++i )    		
    		clipVolumes.add( Float.valueOf( ((SoundClip)SoundManager.clips.get( i )).volume / (float)divisor ) );
    	for ( int i = 0; i < divisor; ++i )
    	{
    		for ( int j = 0; j < SoundManager.clips.size(); ++j )
    		{
    			float volume = ((SoundClip)SoundManager.clips.get( j )).volume 
    				        -  ((Float)clipVolumes.get( j )).floatValue();
       			if ( ((SoundClip)SoundManager.clips.get( j )).player != null )
       				((SoundClip)SoundManager.clips.get( j )).player.setVolume( volume, volume );
       			((SoundClip)SoundManager.clips.get( j )).volume = volume;
    		}
    		SystemClock.sleep( 30 );
    	}
    	for ( int i = 0; i < SoundManager.clips.size(); ++i )
    		((SoundClip)SoundManager.clips.get( i )).type = FINISHED;
    	SoundClip.releaseFinished();
    }
    
	public static void releaseFinished()
	{
		// Waits up to 50 ms for a VolumeFadeTask pass to end and returns if a cleanup is already
		// running; cleaning also makes the fade task skip its tick.
		for ( int i = 0; SoundManager.updating && i < 5; ++i )
			SystemClock.sleep( 10 );
		if ( SoundManager.cleaning )
			return;
		SoundManager.cleaning = true;
		// Walks backwards so removals don't shift entries still to visit.
		for ( int i = SoundManager.clips.size()-1; i >= 0; --i )
		{
			SoundClip clip = (SoundClip)SoundManager.clips.get( i );
			if ( clip != null && clip.type == SoundClip.FINISHED )
			{
				SoundManager.clips.remove( clip );
				SoundManager.fadingClips.remove( clip );
	   			if ( clip.player != null )
	   			{
	   				clip.player.stop();
	   				clip.player.release();	   				
	   			}
	   			clip.player = null;
	   			System.gc();
			}
		}
		if ( SoundManager.fadingClips.size() == 0 )
			SoundManager.stopFadeTimer();
		SoundManager.cleaning = false;
	}
		        
    /** Loads sound of specified name from raw resources.
     */
    public final boolean loadSound( String name, int type )
    {
    	releaseFinished();
    	this.soundName = name;
		this.type = type;
    	if( AppSettings.brightness < 0 && player != null )
    		AppSettings.brightness = player.getDuration();

		// Drops the extension and appends "_" to Java keywords, since raw resource names must be
		// valid identifiers; e.g. "return.ogg" becomes "return_".
		String soundName = name.split("\\.")[0];
		if( soundName.equals("catch") || soundName.equals("throw") ||
			soundName.equals("try") ||	soundName.equals("while") || 
			soundName.equals("for") || soundName.equals("return") || 
			soundName.equals("if") || soundName.equals("else") || 
			soundName.equals("continue"))
			soundName = soundName.concat("_");

		int sound = AppSettings.appContext.getResources().getIdentifier( soundName, "raw", AppSettings.productId );
		// getIdentifier returns 0 when not found and hands a purely numeric name back as its
		// number, so both retry with "a_", e.g. "12" becomes "a_12".
		if( sound == 0 || String.valueOf(sound).equals( soundName ) )
		{
			soundName = "a_".concat( soundName );			
			sound = AppSettings.appContext.getResources().getIdentifier( soundName, "raw", AppSettings.productId );
			if ( sound == 0 )
				return false;
		}			

    	// create returns a prepared player, or null on failure, which makes loadSound return
    	// false.
    	player = MediaPlayer.create( AppSettings.appContext, sound );
    	boolean result;
		if ( player != null )
		{
			player.setOnCompletionListener( this );
			result = true;
		}
		else
			result = false;
    	return result;
    }
	
	/**
	 * Null until loadSound succeeds and again once releaseFinished frees it.
	 */
	MediaPlayer player;
	/** Listens to player for completion of a file being played and marks the clip as finished. */
	public final void onCompletion( MediaPlayer mediaPlayer )
	{
		finished = true;
		type = FINISHED;
	}


}
