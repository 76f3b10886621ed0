package com.prirovia.bookcommon;

import android.graphics.Typeface;

/**
 * A font face name and its loaded typeface; the element type of the font cache
 * (AppSettings.fontCache) and the style of element and item definitions.
 */
public final class FontEntry {
	public String fontName;
	public Typeface typeface;
}
