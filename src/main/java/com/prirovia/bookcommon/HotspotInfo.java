package com.prirovia.bookcommon;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Placement, text and state for one tappable region on a page.
 */
final class HotspotInfo
{
    /** Type. */
    public int type;

    /** Hotspot count. */
    public int count = 1;
    
    public boolean selected = false;

    public boolean playing = false;
    
    /** Bounds. */
	public Rect bounds;
	
	public boolean visibleFlag;
	
	/** Order. */
	public int order;
	
	/** Associated text. */
	public String textB;
	
	/** Associated text. */
	public String textA;
	
	/** Associated text. */
	public String textC;
	
	/** Associated text. */
	public String textD;
	
	public int width;
	
	public int height;
	
	/** Scale. */
	public float scaleX;
	
	/** Scale. */
	public float scaleY;
	
	/** Rotation. */
	public float rotation;
	
	public int posX;
	
	public int posY;
	
	/** Whether it's enabled. */
	public boolean enabled = true;
	
	/**
	 * The delays take their defaults from colour settings.
	 */
	int minDelay = AppSettings.fontColor;
	
	int maxDelay = AppSettings.backgroundColor;

	public ArrayList children = new ArrayList();

	public HotspotInfo()
	{
		// bounds is never null after construction.
		bounds = new Rect();
	}
}
