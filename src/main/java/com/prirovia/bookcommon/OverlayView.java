/*
 * Draws a list of AnimatedButtons over a page, each placed by the end transform of the PageElement
 * at the same index in page.elements. The owner assigns elements, page, paint and the page size
 * before drawing. The canvas matrix at draw time is the base that every element transform is
 * composed with.
 */
package com.prirovia.bookcommon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import java.util.List;

public final class OverlayView extends View {
	List elements;
	PageData page;
	public Paint paint;
	float pageWidth;
	float pageHeight;

	public OverlayView(Context context) {
		super(context);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		Matrix safeCanvasMatrix = new Matrix();
		safeCanvasMatrix.set(canvas.getMatrix());
		
		// Skips buttons without bitmaps and those whose scaled box lies entirely outside the page
		// size.
		for (int i = 0; i < elements.size(); i++) {
			AnimatedButton curElem = (AnimatedButton) elements.get(i);
			PageElement element = (PageElement) page.elements.get(i);

			if (curElem.getBitmap() == null) {
				continue;
			}

			TransformState state = element.transform;
			PointF newPos = new PointF();

			Matrix translation = new Matrix();

			// The element rests at its end placement; endRotation is an angle in degrees.
			float scaleX = state.endScale.x;
			float scaleY = state.endScale.y;
			float offsetX = state.endPosition.x;
			float offsetY = state.endPosition.y;
			float angle = state.endRotation;

			if (curElem.getBitmap() != null) {
				if (offsetX <= pageWidth) {
					if (offsetY <= pageHeight) {
						if (offsetX + curElem.getBitmap().getWidth() * scaleX >= 0) {
							if (offsetY + curElem.getBitmap().getHeight()
									* scaleY >= 0) {
								// Scaling about the page centre plus the compensating translation
								// nets to x' = scaleX * x + offsetX, so the bitmap's top-left
								// corner lands at the offset.
								translation.preScale(scaleX, scaleY, pageWidth
										/ 2, pageHeight / 2);
								translation.postTranslate(offsetX
										+ (scaleX - 1.0f) * pageWidth / 2,
										offsetY + (scaleY - 1.0f) * pageHeight
												/ 2);
								float transVals[] = new float[9];
								translation.getValues(transVals);
								// The MTRANS values equal the offsets, which makes the pivot the
								// scaled bitmap's centre.
								float scaledCenterX = transVals[Matrix.MTRANS_X]
										+ scaleX * curElem.getBitmap()
												.getWidth() / 2.0f;
								float scaledCenterY = transVals[Matrix.MTRANS_Y]
										+ scaleY * curElem.getBitmap()
												.getHeight() / 2.0f;
								translation.postRotate(angle, scaledCenterX,
										scaledCenterY);
							} else {
								continue;
							}
						} else {
							continue;
						}
					} else {
						continue;
					}
				} else {
					continue;
				}
			}

			Matrix safeObjectMatrix = new Matrix();
			safeObjectMatrix.preConcat(translation);
			// The element transform applies first, then the canvas's; newPos stays (0, 0), so the
			// matrix alone places the bitmap.
			safeObjectMatrix.setConcat(safeCanvasMatrix, safeObjectMatrix);
			canvas.setMatrix(safeObjectMatrix);

			curElem.draw(canvas, newPos.x, newPos.y, paint);
		}
	}
}
