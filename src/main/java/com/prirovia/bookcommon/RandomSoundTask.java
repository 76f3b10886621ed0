/*
 * Timer task that plays one name from a SoundSchedule through SoundManager.playIfStopped, avoiding
 * the previous pick when the schedule has two or more names. When repeating is false it schedules
 * a fresh copy on the same timer, so the schedule keeps playing at random gaps, while each task
 * runs only once.
 */
package com.prirovia.bookcommon;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class RandomSoundTask extends TimerTask
{
  	Timer timer;
  	final SoundSchedule schedule;
  	public boolean repeating = false;
  	public float volume = 1.0f;
  	float minDelay =0;
  	float maxDelay =0;
  	
  	public RandomSoundTask( SoundSchedule theSchedule )
  	{
  		super();
  		schedule = theSchedule;
  	}
    
    public final void run()
    {
    	float duration = 0.0f;
    	int index = 0;
    	int count = schedule.names.length;
    	if ( count > 1 )
    	{
    		index = schedule.index;
    		// With a single name the index stays 0; otherwise it redraws until it differs from the
    		// last index, which starts at -1.
    		while ( index == schedule.index )
    		{
    			Random rnd = new Random();
    			rnd.setSeed( System.currentTimeMillis() );
    			index = rnd.nextInt( count );
    		}
    	}
		duration = SoundManager.playIfStopped( schedule.names[ index ], volume );
		schedule.index = index;
		if ( repeating == false )
		{
			RandomSoundTask task = new RandomSoundTask( schedule );
			task.maxDelay = maxDelay;
			task.minDelay = minDelay;
			task.repeating = repeating;
			task.volume = volume;
			task.timer = timer;
			try
			{
				Random rnd = new Random();
				rnd.setSeed( System.currentTimeMillis() );
				// Duration is in milliseconds and is 0 when the sound was already playing; e.g.
				// duration 2000, minDelay 3, maxDelay 5, draw 0.5 gives 2000 + 4000 = 6000 ms.
				float delay =  duration + ( rnd.nextFloat() * ( maxDelay - minDelay ) + minDelay ) * 1000.0f;
				// If scheduling throws, for example on a timer that was already cancelled, the
				// chain ends here.
				timer.schedule( task, (int)delay, 1000000 );
			}
			catch ( Exception e ){ this.cancel(); }
		}
		this.cancel();
    }
 
}
