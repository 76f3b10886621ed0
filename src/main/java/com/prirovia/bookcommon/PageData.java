package com.prirovia.bookcommon;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout and content for one page; elements are ordered to match BookPageView's element views.
 */
public final class PageData {
	public String name;
	public PointF origin = new PointF();
	public Float[] margins = new Float[4];
	public PointF scale = new PointF();
	public List elements = new ArrayList();
	public PointF audioCheckPos = new PointF();
	public PointF voiceCheckPos = new PointF();
	Rect bounds = new Rect();
	public RectF copyrightArea = new RectF();
	String textColor;
	String copyrightText = "";

	/**
	 * Drops references so the data can be collected; every list and point field is null
	 * afterwards, so the object must not be used again.
	 */
	public final void clear() {
		this.name = null;
		this.origin = null;
		this.margins = null;
		this.scale = null;

		// Each element's fields are cleared before its slot in the list is nulled.
		for (int i = 0; i < this.elements.size(); i++) {
			PageElement element = (PageElement) elements.get(i);
			element.size = null;
			element.bounds = null;
			element.imageFile = null;
			element.overlayImageFile = null;
			element.transform = null;
			element.anchor = null;
			this.elements.set(i, null);
		}

		this.elements.clear();
		this.elements = null;
		this.audioCheckPos = null;
		this.voiceCheckPos = null;
		this.bounds = null;
		this.copyrightArea = null;
	}
}
