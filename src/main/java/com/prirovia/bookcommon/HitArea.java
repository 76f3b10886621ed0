/*
 * Pairs an index with a rectangle on a PageView; the rectangle starts empty.
 */
package com.prirovia.bookcommon;

import android.graphics.Rect;

public final class HitArea {
    int index;
    final PageView owner;
    Rect bounds;
    
    public HitArea(PageView page) {
        this.owner  = page;
        this.bounds = new Rect();
    }    
}
