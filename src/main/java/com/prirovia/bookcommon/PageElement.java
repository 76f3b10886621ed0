/*
 * Describes one page element. Defaults are no action and empty overlay, url and text strings,
 * which callers test against "" or by length; a null imageFile means no base image.
 */
package com.prirovia.bookcommon;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

final class PageElement {
	String imageFile;
	PointF anchor;
	ButtonAction action;
	public Rect bounds;
	TransformState transform;
	String overlayImageFile;
	Point size;
	String url;
	String text;

	public PageElement() {
		this.action = ButtonAction.BUTTONACTION_NONE;
		this.bounds = new Rect();
		this.transform = new TransformState();
		this.overlayImageFile = "";
		this.size = new Point();
		this.url = "";
		this.text = "";
	}
}
