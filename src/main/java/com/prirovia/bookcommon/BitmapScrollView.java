/*
 * Draws one bitmap as a vertically scrolled page inside a scroll view whose own layout step does
 * nothing. The owning page changes scrollY from touch moves and copies its canvas matrix into
 * matrix. Each draw clamps scrollY before drawing the bitmap at that vertical offset.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.ScrollView;

public final class BitmapScrollView extends ScrollView {
	int bitmapWidth;
	public Bitmap pageBitmap;
	float scale;
	float scrollY;
	Matrix matrix;
	Paint paint;

	public BitmapScrollView(Context context) {
		super(context);
		this.paint = new Paint();
		this.matrix = new Matrix();
		this.setWillNotDraw(false);
		super.setVerticalScrollBarEnabled(true);
		this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	public final void setBitmap(Bitmap bitmap) {
		this.pageBitmap = bitmap;
		this.bitmapWidth = bitmap.getWidth();
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		this.getWidth();
		// Ratio of view width to bitmap width: a 300 px view over a 600 px bitmap gives 0.5.
		this.scale = (float) this.getWidth() / this.bitmapWidth;
		if (this.scrollY > 0F) {
			this.scrollY = 0;
		}

		// Keeps at least 100 px of the bitmap on screen, so a 600 px tall bitmap can scroll no
		// further than -500.
		if (this.pageBitmap != null && this.scrollY < -this.pageBitmap.getHeight() + 100) {
			this.scrollY = -this.pageBitmap.getHeight() + 100;
		}

		if (this.pageBitmap != null) {
			canvas.setMatrix(this.matrix);
			canvas.drawBitmap(this.pageBitmap, 0, this.scrollY, this.paint);
		}
	}
}
