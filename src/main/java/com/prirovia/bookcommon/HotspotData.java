/*
 * Holds one hotspot set: a title with parallel label and Region arrays; imageBytes is left for
 * callers to fill.
 */
package com.prirovia.bookcommon;

import android.graphics.Region;

 final class HotspotData {
    	byte[] imageBytes;
    	
    	String title;
    	String[] labels;
    	Region[] regions = null;

    	
    	public HotspotData(Region[] regions, String[] labels, String title) {
    		this.labels = labels;
    		this.regions = regions;
    		this.title = title;
    	}
    } // End HotspotData
