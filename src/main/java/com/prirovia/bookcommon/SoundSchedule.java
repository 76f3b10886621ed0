/*
 * Settings of one random sound schedule, with index holding the last name played; cancelAll stops
 * every schedule's timer and empties the list.
 */
package com.prirovia.bookcommon;

import java.util.List;
import java.util.Timer;

/**
 * Sound schedule structure.
*/
final class SoundSchedule
{
	public final static int MODE_RANDOM = 254;
	String[] names;
	float volume;
	float minDelay;
	float maxDelay;
	Timer timer;
	int index;
	
	public static void cancelAll( List list )
	{
		for ( int i = 0; i < list.size(); ++ i )
			((SoundSchedule)list.get( i )).timer.cancel();
		list.clear();
	}
}
