/*
 * Holds one page's layout data: size, margins, origin, element and hotspot lists, index and title.
 * addElement appends in call order and accepts duplicates.
 */
package com.prirovia.bookcommon;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class BookPage
{ 
	/** Page size. */
	public PointF pageSize = new PointF();

    /**
     * Four slots that start as null until something fills them.
     */
    public Float[] margins = new Float[4];

	/** Page origin. */
	public PointF origin = new PointF();
		
	boolean loaded = false;

	/** List of elements. */
	public List elements = new ArrayList();
		
    public List hotspots = new ArrayList();

    SnowConfig layer;
    
    /** Page index. */
    int pageIndex;

    /** Page title. */
    public String title;
    
	public final void addElement(Element element)
	{
		elements.add(element);
	}


};
