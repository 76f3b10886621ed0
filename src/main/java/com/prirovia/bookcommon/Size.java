package com.prirovia.bookcommon;

/**
 * A simple class containing a width and a height.
 *
 */
public final class Size {
	/**
	 * Height
	 */
    public int height;
    
	/**
	 * Width
	 */
    public int width;
}
