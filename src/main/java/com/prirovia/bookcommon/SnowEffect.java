/*
 * Looping snow animation: loadBitmaps fills six flake images, configure builds count flakes with
 * random positions and velocities, and update moves them each frame, wrapping flakes that leave
 * the area. Calls must follow that order, since configure reads bitmap sizes and update walks the
 * flakes configure made.
 */
package com.prirovia.bookcommon;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

/** Simple looping falling snow effect.
 */
public final class SnowEffect
{
	Rect bounds = new Rect();										
	float count;
	float angle;
	float angleSpread;
	float minSpeed;
	float maxSpeed;
	float scale = 1.0f; // bitmap scaling 
	ArrayList bitmaps = new ArrayList();
	ArrayList flakes = new ArrayList();
	
    public final void loadBitmaps()
	{	
    	AssetImageLoader imgLoader = new AssetImageLoader();
    	int imageCount = 6; // number of images, must match sno1.png -> sno6.png	    	
		for ( int i = 0; i < imageCount; ++i )
		{
			String imageName = String.format( "images/sno%d.png", i+1 );    	
			Bitmap bitmap = imgLoader.loadBitmapScaledXY( AppSettings.appContext, imageName, scale, scale );
			bitmaps.add( bitmap );
		}
	}
	
	public final void update( float deltaTime )
	{
		// Caps a step at 0.1 s, so a 0.5 s stall moves flakes only as far as 0.1 s would.
		if ( deltaTime > 0.1f )
			deltaTime = 0.1f;
		// Runs to count, not flakes.size(); before configure count is 0, so nothing moves.
		for ( int i = 0; i < count; ++i )
		{
			Snowflake flake = (Snowflake)flakes.get( i );
		   	Point minBounds = flake.minBounds;
			Point maxBounds = flake.maxBounds;
			flake.posX += flake.velocity.x * deltaTime;
			flake.posY += flake.velocity.y * -deltaTime;				
			// minBounds holds the horizontal limits (x = left minus width, y = right plus width);
			// leaving one side reappears at the other.
			if ( flake.posX < minBounds.x ) 
				flake.posX = minBounds.y;
			if ( flake.posX > minBounds.y ) 
				flake.posX = minBounds.x;
			// maxBounds holds the vertical limits; only passing below bottom plus height wraps,
			// back to top minus height.
			if ( flake.posY > maxBounds.y )
				flake.posY = maxBounds.x;
		}
	}
	
	public final void configure( SnowConfig config )
	{
		if ( flakes != null )
		{
			for ( int i = 0; i < flakes.size(); ++i )			
			{
				((Snowflake)flakes.get( i )).release();
				flakes.set( i, null );
			}
			flakes.clear();
		}
		
		bounds.set( config.bounds );
		count = config.count;
		angle = config.angle;
		angleSpread =  config.angleSpread;
		minSpeed = config.minSpeed;
		maxSpeed = config.maxSpeed;
		Random rnd = new Random();
		for ( int i = 0; i < count; ++i )
		{
			Snowflake flake = new Snowflake( this );
			flakes.add( flake );
			// Flakes cycle through the six bitmaps, e.g. flake 7 uses index 1; loadBitmaps must
			// have run or this lookup fails.
			flake.bitmapIndex = i%6;
			flake.minBounds.x = bounds.left - ((Bitmap)bitmaps.get( flake.bitmapIndex )).getWidth();
			flake.minBounds.y = bounds.right + ((Bitmap)bitmaps.get( flake.bitmapIndex )).getWidth();
			flake.maxBounds.x = bounds.top - ((Bitmap)bitmaps.get( flake.bitmapIndex )).getHeight();
			flake.maxBounds.y = bounds.bottom + ((Bitmap)bitmaps.get( flake.bitmapIndex )).getHeight();
			flake.offsetX = -((Bitmap)bitmaps.get( flake.bitmapIndex )).getWidth();
			flake.offsetY = -((Bitmap)bitmaps.get( flake.bitmapIndex )).getHeight();				
			flake.posX = bounds.left + (int)( rnd.nextFloat() * ( bounds.right - bounds.left ) );
			flake.posY = bounds.top + (int)( rnd.nextFloat() * ( bounds.bottom - bounds.top ) );				
			// Draws an angle within angle ± angleSpread degrees, then converts to radians; e.g.
			// angle 10, spread 5, draw 0.5 gives 10°, about 0.1745 rad.
			flake.angle = angle - angleSpread + angleSpread * 2.0f * rnd.nextFloat();
			flake.angle = ( flake.angle * 2.0f * 3.1416f )/360.0f;
			flake.speed = minSpeed + ( maxSpeed - minSpeed ) * rnd.nextFloat();
			// Sine feeds x and cosine y, so angle 0 gives purely vertical motion.
			flake.velocity.x = (float)( Math.sin( flake.angle ) * flake.speed );
			flake.velocity.y = (float)( Math.cos( flake.angle ) * flake.speed );				
		}
	}	
}
