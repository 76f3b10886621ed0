/*
 * Holds one named scene element: position, size, four margins, a child list, a style and an active
 * flag.
 */
package com.prirovia.bookcommon;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class SceneItem
{
	public String name;

	public PointF position = new PointF();

	public Float margins[] = new Float[4];

	public PointF size = new PointF();

	public List children = new ArrayList();

	SnowConfig style;
	
	boolean active = false;
}
