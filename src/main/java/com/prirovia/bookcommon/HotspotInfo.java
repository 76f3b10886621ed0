package com.prirovia.bookcommon;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Placement, text and state for one tappable region on a page.
 */
final class HotspotInfo
{
    /** The group member a tap starts from. */
    public int groupCurrent;

    /** Hotspot count. */
    public int count = 1;
    
    public boolean isTally = false;

    public boolean playing = false;
    
    /** Bounds. */
	public Rect bounds;
	
	public boolean visibleFlag;
	
	/** Order. */
	public int order;
	
	/** Words of the page text that the caption flies to. */
	public String matchText;
	
	/** Caption text; also the tally key. */
	public String caption;
	
	/** Sound played on a tap. */
	public String soundName;
	
	/** Comma-separated sounds, one picked at random after the caption. */
	public String extraSounds;
	
	public int width;
	
	public int height;
	
	/** Scale. */
	public float scaleX;
	
	/** Scale. */
	public float scaleY;
	
	/** Rotation. */
	public float rotation;
	
	public int groupStart;
	
	public int groupSize;
	
	/** Whether it's enabled. */
	public boolean enabled = true;
	
	/**
	 * Caption fill and outline colours.
	 */
	int fillColor = AppSettings.fontColor;
	
	int strokeColor = AppSettings.backgroundColor;

	public ArrayList children = new ArrayList();

	public HotspotInfo()
	{
		// bounds is never null after construction.
		bounds = new Rect();
	}
}
