package com.prirovia.bookcommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public final class BookPageView extends PageTurnView {

	/**
	 * One AnimatedButton per page element, at the same index as its PageElement in page.elements.
	 */
	List elementViews;
	public AnimatedButton[] pageSprites;
	public PageData page;
	CheckBox audioCheck;
	CheckBox voiceCheck;
	BitmapScrollView scrollView;
	float lastY;
	private Rect hitRects[];
	private PointF hitPoints[];
	Bitmap bitmap;
	PointF scaleFactor;
	PointF textPosition;
	String text;
	float scrollDelta;
	int audioCheckX;
	int audioCheckY;
	int audioCheckPadX;
	int voiceCheckX;
	int voiceCheckY;
	int voiceCheckPadX;
	boolean tapPending;
	String versionText;
	/**
	 * URL of the last element tested in the touch-up loop, read by WebsiteOpenListener when the
	 * dialog's OPEN button is pressed.
	 */
	String websiteUrl;

	OverlayView overlay;

	public BookPageView(Context context) {
		super(context);

		this.elementViews = new ArrayList();
		this.versionText = "0.0";
		this.scaleFactor = new PointF();
		this.textPosition = new PointF();
		this.text = "";
		this.tapPending = false;

		this.paint = new Paint();

		// Ratios to a 480 by 320 base: a 960 by 640 screen gives 2 on both axes, used for the
		// version text size and stroke width.
		this.scaleFactor.x = BookActivity.screenWidth / 480.0f;
		this.scaleFactor.y = BookActivity.screenHeight / 320.0f;

		AppSettings.menuShowing = false;

		this.hitRects = new Rect[3];
		this.hitPoints = new PointF[3];

		for (int i = 0; i < this.hitRects.length; i++) {
			this.hitRects[i] = new Rect();
			this.hitPoints[i] = new PointF();
		}

		this.pageSprites = new AnimatedButton[3];
		for (int i = 0; i < 3; i++) {
			this.pageSprites[i] = new AnimatedButton();
		}

		// BookRudolph uses offset check box positions
		if (AppSettings.publisherId.equals("BookRudolph") == false) {
			// The settings give the checkbox positions and padding in authored units.
			this.audioCheckX = (int) (AppSettings.audioCheckX * BookActivity.layoutScale.x);
			this.audioCheckY = (int) (AppSettings.audioCheckY * BookActivity.layoutScale.y);
			this.audioCheckPadX = (int) (AppSettings.audioCheckPad * BookActivity.layoutScale.x);
			this.voiceCheckX = (int) (AppSettings.voiceCheckX * BookActivity.layoutScale.x);
			this.voiceCheckY = (int) (AppSettings.voiceCheckY * BookActivity.layoutScale.y);
			this.voiceCheckPadX = (int) (AppSettings.voiceCheckPad * BookActivity.layoutScale.x);
		} else {
			// This branch adds fixed authored shifts before scaling, e.g. audioCheckX 100 with
			// layoutScale.x 2 becomes (100 + 75) * 2 = 350. onLayout later replaces the X and Y
			// values with the page's check positions, so only the pad widths computed here reach
			// layout.
			this.audioCheckX = (int) ((AppSettings.audioCheckX + 75) * BookActivity.layoutScale.x);
			this.audioCheckY = (int) ((AppSettings.audioCheckY + 5) * BookActivity.layoutScale.y);
			this.audioCheckPadX = (int) (AppSettings.audioCheckPad * BookActivity.layoutScale.x);
			this.voiceCheckX = (int) ((AppSettings.voiceCheckX + 115) * BookActivity.layoutScale.x);
			this.voiceCheckY = (int) ((AppSettings.voiceCheckY + 5) * BookActivity.layoutScale.y);
			this.voiceCheckPadX = (int) (AppSettings.voiceCheckPad * BookActivity.layoutScale.x);
		}
		
		PackageInfo pi;
		try {
			// Builds "v " + versionName + "-P-" or "-R-" + alertStatus; any exception, including
			// concat's NullPointerException on a null part, falls back to "v 0.0".
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			this.versionText = "v ";
			this.versionText = this.versionText.concat(pi.versionName);
			if(AppSettings.buildFlag){
				this.versionText = this.versionText.concat("-P-");
			} else {
				this.versionText = this.versionText.concat("-R-");
			}
			this.versionText = this.versionText.concat(AppSettings.alertStatus);
		} catch (Exception e){
			this.versionText = "v 0.0";
		}
	}

	/**
	 * Clears the pressed highlight on every button; used after a touch-up that ran no action and
	 * by both website dialog buttons.
	 */
	final void resetPressedStates() {
		int i = 0;
		while (i < this.elementViews.size()) {
			AnimatedButton button = (AnimatedButton) this.elementViews.get(i);
			button.showAlt = false;

			++i;
		}
	}

	@Override
	public final void prepare() {
	}

	/**
	 * Expects elementViews to be empty, since each element appends a button and later code pairs
	 * button i with element i. Only the last element whose caption is longer than two characters
	 * ends up in text and textPosition.
	 */
	public final void setPage(PageData page) {
		this.page = page;

		for (int i = 0; i < page.elements.size(); i++) {
			AnimatedButton curButton = new AnimatedButton();
			elementViews.add(curButton);
			PageElement element = (PageElement) this.page.elements.get(i);
			curButton.anchor = element;
			curButton.layout(this.page.origin, element.transform.endPosition,
					element.bounds);

			// A null imageFile means no base image; an empty overlayImageFile means no overlay,
			// which is loaded with the flag set to true.
			if (element.imageFile != null) {
				curButton.loadImage(this.getContext(), element.imageFile,
						element.size.x, element.size.y, false);
			}

			if (!element.overlayImageFile.equals("")) {
				curButton.loadImage(this.getContext(),
						element.overlayImageFile, element.size.x,
						element.size.y, true);
			}

			curButton.buttonAction = element.action;
			if (element.text.length() > 2) {
				String fontFile = "fonts/";
				fontFile = fontFile.concat("arialroundedmtbold");
				fontFile = fontFile.concat(".ttf");
				boolean fontFound = false;
				int fontIndex;

				// Linear search of the shared font cache by caption font name. On a miss the fixed
				// asset font is loaded and cached under that name, so later pages reuse it.
				for (fontIndex = 0; fontIndex < AppSettings.fontCache.size(); ++fontIndex) {
					if (AppSettings.captionFontName
							.equals(((FontEntry) AppSettings.fontCache
									.get(fontIndex)).fontName)) {
						paint.setTypeface(((FontEntry) AppSettings.fontCache
								.get(fontIndex)).typeface);
						fontFound = true;
						break;
					}
				}

				if (fontFound == false) {
					FontEntry fontEntry = new FontEntry();
					Typeface typeface = Typeface.createFromAsset(
							AppSettings.appContext.getAssets(), fontFile);
					paint.setTypeface(typeface);
					fontEntry.fontName = AppSettings.captionFontName;
					fontEntry.typeface = typeface;
					AppSettings.fontCache.add(fontEntry);
				}

				// Fits the caption to the element width less a margin. Text is measured at size
				// 10, and size scales linearly with width: for size.x 230 the target is 200, and a
				// width of 50 at size 10 gives size 40.
				float targetWidth = element.size.x / 1.15f;
				paint.setAntiAlias(true);
				paint.setTextSize(10.0f);
				paint.getFontMetrics();
				float textSize = targetWidth
						/ paint.measureText(element.text, 0,
								element.text.length()) * 10.0f;
				paint.setTextSize(textSize);
				Paint.FontMetrics metrics = paint.getFontMetrics();
				float textHeight = metrics.descent + -metrics.ascent;
				float measuredWidth = paint.measureText(element.text, 
						0, element.text.length());
				
				// Centres the text in the element box; ascent is negative, so subtracting it moves
				// the baseline down from the top of the centred text.
				this.textPosition.x = element.transform.endPosition.x
						+ (element.size.x - measuredWidth) / 2;
				this.textPosition.y = element.transform.endPosition.y
						+ (element.size.y - textHeight) / 2 - metrics.ascent;
				this.text = element.text;
			}
		}

		if (this.pageType == PageType.PAGETYPE_COPYRIGHT
				&& page.copyrightText.equals("") == false) {
			this.scrollView = new BitmapScrollView(AppSettings.appContext);
			AssetImageLoader loader = new AssetImageLoader();
			this.scrollView.setBitmap(loader.loadBitmap(AppSettings.appContext,
					page.copyrightText, false));
			float scale = (page.copyrightArea.right - page.copyrightArea.left)
					/ this.scrollView.pageBitmap.getWidth();
			this.scrollView.pageBitmap.recycle();
			this.scrollView.pageBitmap = null;
			this.scrollView.setBitmap(loader.loadBitmapScaledXY(AppSettings.appContext,
					page.copyrightText, scale, scale));
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.addView(this.scrollView, scrollParams);
		}

		if (this.pageType == PageType.PAGETYPE_INFO) {
			this.audioCheck = new CheckBox(this.getContext());
			// Both checkboxes share checkParams; onLayout positions them explicitly.
			RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.audioCheck.setText("ON");
			this.audioCheck.setTextSize(AppSettings.checkboxTextSize
					* BookActivity.layoutScale.x);
			this.audioCheck.setShadowLayer(3.0F, 2.0F, 2.0F, Color.BLACK);
			this.addView(this.audioCheck, checkParams);
			// The checkbox is checked when audioMuted is false, and the label follows the same
			// inverted sense.
			this.audioCheck.setChecked(!AppSettings.audioMuted);
			if (!AppSettings.audioMuted) {
				this.audioCheck.setText("ON");
			} else {
				this.audioCheck.setText("OFF");
			}

			// Listeners are attached after setChecked, so setting the initial state neither plays
			// sounds nor writes preferences.
			this.audioCheck
					.setOnCheckedChangeListener(new SoundToggleListener(this));
			this.voiceCheck = new CheckBox(this.getContext());
			this.voiceCheck.setText("ON");
			this.voiceCheck.setTextSize(AppSettings.checkboxTextSize
					* BookActivity.layoutScale.x);
			this.voiceCheck.setShadowLayer(3.0F, 2.0F, 2.0F, Color.BLACK);
			this.addView(this.voiceCheck, checkParams);
			// Checked means voice on, stored as voiceMuted = !checked.
			this.voiceCheck.setChecked(!AppSettings.voiceMuted);
			if (!AppSettings.voiceMuted) {
				this.voiceCheck.setText("ON");
			} else {
				this.voiceCheck.setText("OFF");
			}

			this.voiceCheck
					.setOnCheckedChangeListener(new VoiceToggleListener(this));

			this.audioCheck.setTextColor(Color.BLACK);
			this.voiceCheck.setTextColor(Color.BLACK);
		}

		// Clearing idle enables onTouchEvent.
		this.idle = false;
	}

	@Override
	public final void onFlipFinished() {
		// Plays the info sound configuration once the flip animation ends.
		SoundManager.getInstance();
		SoundManager.playSoundConfig(AppSettings.infoSoundConfig);
	}

	@Override
	public final void onSlideFinished() {
		// Tears down the page after it slides out: detaches the scroll view, recycles the bitmap,
		// releases every button and nulls shared references. Draw, layout and touch code
		// dereference these fields, so none of them may run afterwards.
		super.release();
		this.pageBitmap = null;
		if (this.overlay != null) {
			this.overlay.elements = null;
			this.overlay.page = null;
			this.overlay.paint = null;
		}

		this.overlay = null;
		if (this.scrollView != null) {
			this.removeView(this.scrollView);
			this.scrollView = null;
		}

		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}

		int i;
		for (i = 0; i < this.hitRects.length; ++i) {
			this.hitRects[i] = null;
			this.hitPoints[i] = null;
		}

		this.hitRects = null;
		this.hitPoints = null;

		for (i = 0; i < this.elementViews.size(); ++i) {
			((AnimatedButton) this.elementViews.get(i)).release();
			this.elementViews.set(i, null);
		}

		this.elementViews.clear();
		this.elementViews = null;

		for (i = 0; i < 3; ++i) {
			this.pageSprites[i].release();
			this.pageSprites[i] = null;
		}

		this.pageSprites = null;
		this.audioCheck = null;
		this.nextPage = null;
		this.overlayBitmap = null;
		this.canvas = null;
		this.appContext = null;
		this.page = null;
		this.textPosition = null;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// While paused the method returns before invalidate, so the per-frame redraw loop stops
		// until something else invalidates the view.
		if(AppSettings.isPaused){
			return;
		}
		
		this.canvas = canvas;		
		// Elapsed time drives both animations, which update the canvas matrix before any element
		// is drawn; that matrix is captured next as the base for every element.
		long elapsedMs = this.elapsedTime();		
		this.applyMatrix();
		this.animateFlip(elapsedMs);
		this.animateSlide(elapsedMs);

		Matrix safeCanvasMatrix = new Matrix();
		safeCanvasMatrix.set(canvas.getMatrix());
		
		// Buttons without a bitmap are skipped. So are buttons whose scaled box lies wholly right
		// of or below the page, or wholly left of or above it.
		for (int i = 0; i < this.elementViews.size(); i++) {
			AnimatedButton curElem = (AnimatedButton) elementViews.get(i);
			PageElement props = (PageElement) page.elements.get(i);

			if (curElem.getBitmap() == null) {
				continue;
			}

			TransformState state = props.transform;
			PointF newPos = new PointF();

			Matrix translation = new Matrix();

			float scaleX = state.endScale.x;
			float scaleY = state.endScale.y;
			float offsetX = state.endPosition.x;
			float offsetY = state.endPosition.y;
			float angle = state.endRotation;

			if(curElem.getBitmap() != null) {
				if (offsetX <= this.pageWidth) {
					if(offsetY <= this.pageHeight) {
						if(offsetX + ( (float)curElem.getBitmap().getWidth() * scaleX ) >= 0) {
							if(offsetY + ( (float)curElem.getBitmap().getHeight() * scaleY ) >= 0) {
								// Scaling about the page centre and then translating by the offset
								// plus (scale - 1) times half the page cancel out to x' = scaleX *
								// x + offsetX. For example, scaleX 2 with pageWidth 480 gives 2x -
								// 240, then + offsetX + 240.
								translation.preScale(scaleX, scaleY, this.pageWidth/2, this.pageHeight/2);
								translation.postTranslate(
										offsetX + (scaleX - 1.0f) * this.pageWidth/2, 
										offsetY + (scaleY - 1.0f) * this.pageHeight/2
								);
								float transVals[] = new float[9];
								translation.getValues(transVals);
								// The translation entries equal the offsets, so the rotation pivot
								// is the centre of the scaled bitmap at its placed position;
								// endRotation is applied in degrees.
								float scaledCenterX = transVals[Matrix.MTRANS_X] + scaleX * (float)curElem.getBitmap().getWidth() / 2.0f;
								float scaledCenterY = transVals[Matrix.MTRANS_Y] + scaleY * (float)curElem.getBitmap().getHeight() / 2.0f;
								translation.postRotate(angle, scaledCenterX, scaledCenterY);
							}  else {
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

			// Canvas matrix times element matrix: the element transform is applied first, then the
			// page animation's. Drawing at newPos, which stays (0, 0), leaves all placement to the
			// matrix.
			Matrix safeObjectMatrix = new Matrix();
			safeObjectMatrix.preConcat(translation);
			safeObjectMatrix.setConcat(safeCanvasMatrix, safeObjectMatrix);
			canvas.setMatrix(safeObjectMatrix);

			curElem.draw(canvas, newPos.x, newPos.y, this.paint);			
		}

		this.canvas.setMatrix(this.savedMatrix);		

		// Concatenating with an identity matrix makes textMatrix equal the captured canvas matrix,
		// so text draws in the animated page frame without any element transform.
		Matrix textMatrix = new Matrix();
		textMatrix.setConcat(safeCanvasMatrix, textMatrix);
		this.canvas.setMatrix(textMatrix);

		if (this.pageType == PageType.PAGETYPE_INFO) {
			// Requires at least one cached font and uses the first entry for the version text;
			// parseColor throws IllegalArgumentException on a malformed textColor.
			this.paint.setTypeface(((FontEntry) AppSettings.fontCache
					.get(0)).typeface);

			this.paint.setTextSize(AppSettings.versionTextSize * this.scaleFactor.x);

			this.paint.setColor(Color.parseColor(page.textColor));
			this.paint.setStrokeWidth(0.35F * this.scaleFactor.x);
			this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
			Paint.FontMetrics metrics = this.paint.getFontMetrics();
			// Centres a height made of half the ascent-to-top span plus descent and leading inside
			// page.bounds, then shifts down by the ascent to get the baseline.
			float ascentSpan = -metrics.ascent - metrics.top;
			float textHeight = ascentSpan / 2.0F + metrics.descent + metrics.leading;
			Rect bRect = page.bounds;
			float textY = bRect.top + (bRect.bottom - bRect.top - textHeight) / 2.0F
					- metrics.ascent;
			canvas.drawText(this.versionText, page.bounds.left, textY, this.paint);
		}

		// The caption uses whatever paint state is current: on info pages the version text
		// settings, elsewhere the size and typeface from setPage.
		this.canvas.drawText(this.text, this.textPosition.x,
				this.textPosition.y, this.paint);
		this.canvas.setMatrix(safeCanvasMatrix);
		if (this.scrollView != null) {
			this.scrollView.matrix.set(safeCanvasMatrix);
		}
		// Requests the next frame, which keeps the animation loop running.
		this.invalidate();
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Each checkbox is centred vertically on the page's check position and spans its measured
		// width plus the pad. For example, position (100, 200), size 80 by 40 and pad 20 give
		// layout(100, 180, 200, 220).
		PageData pageData = this.page;
		if (this.audioCheck != null) {
			int measuredWidth = this.audioCheck.getMeasuredWidth();
			int measuredHeight = this.audioCheck.getMeasuredHeight();
			this.audioCheckX = (int) this.page.audioCheckPos.x;
			this.audioCheckY = (int) this.page.audioCheckPos.y;
			CheckBox checkBox = this.audioCheck;
			int checkTop = this.audioCheckY - measuredHeight / 2;
			int checkRight = this.audioCheckX + measuredWidth + this.audioCheckPadX;
			int checkBottom = this.audioCheckY + measuredHeight / 2;
			checkBox.layout(this.audioCheckX, checkTop, checkRight, checkBottom);
		}

		if (this.voiceCheck != null) {
			int measuredWidth = this.voiceCheck.getMeasuredWidth();
			int measuredHeight = this.voiceCheck.getMeasuredHeight();
			this.voiceCheckX = (int) this.page.voiceCheckPos.x;
			this.voiceCheckY = (int) this.page.voiceCheckPos.y;
			CheckBox checkBox = this.voiceCheck;
			int checkTop = this.voiceCheckY - measuredHeight / 2;
			int checkRight = this.voiceCheckX + measuredWidth + this.voiceCheckPadX;
			int checkBottom = this.voiceCheckY + measuredHeight / 2;
			checkBox.layout(this.voiceCheckX, checkTop, checkRight, checkBottom);
		}

		if (this.scrollView != null) {
			this.scrollView.layout((int) pageData.copyrightArea.left,
					(int) pageData.copyrightArea.top, (int) pageData.copyrightArea.right,
					(int) pageData.copyrightArea.bottom);
		}
		
		if (this.overlay != null) {
			// The overlay covers the whole page.
			this.overlay.layout(0, 0, (int) this.pageWidth, (int) this.pageHeight);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed but ignored while idle or during any scroll, flip or slide
		// animation; the method returns true in every case.
		if (!this.idle && !this.scrolling && !this.flipping
				&& !this.slideActive) {
			int action = event.getAction();
			float touchX;
			int index;
			PageElement element;
			Rect bounds;
			if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
				float moveY = event.getY(0);
				this.scrollDelta = moveY - this.lastY;
				this.lastY = moveY;
				if (this.scrollView != null) {
					this.scrollView.scrollY += this.scrollDelta;
				}
			} else {
				if (action == MotionEvent.ACTION_DOWN) {
					float downX = event.getX(0);
					float downY = event.getY(0);
					this.animating = true;
					this.lastY = event.getY(0);

					// Every button strictly containing the point is highlighted if it has an
					// action, so overlapping buttons can all be highlighted.
					for (index = 0; index < this.elementViews.size(); ++index) {
						bounds = ((AnimatedButton) this.elementViews.get(index)).bounds;
						if (downX > (float) bounds.left
								&& downX < (float) bounds.right
								&& downY > (float) bounds.top
								&& downY < (float) bounds.bottom) {
							element = (PageElement) this.page.elements.get(index);
							if (element.action != ButtonAction.BUTTONACTION_NONE) {
								((AnimatedButton) this.elementViews.get(index)).showAlt = true;
							}

							if (this.pageType == PageType.PAGETYPE_COPYRIGHT
									|| this.pageType == PageType.PAGETYPE_OM) {
								if (element.action == ButtonAction.BUTTONACTION_WEBSITE
										|| element.action == ButtonAction.BUTTONACTION_RETURN) {
									this.tapPending = true;
								}
							}
						}
					}
				}

				if (action == MotionEvent.ACTION_UP && this.animating) {
					this.animating = false;
					if ((this.pageType == PageType.PAGETYPE_COPYRIGHT
							|| this.pageType == PageType.PAGETYPE_OM)
							&& !this.tapPending) {
						return true;
					}

					this.tapPending = false;
					touchX = event.getX(0);
					float touchY = event.getY(0);

					for (index = 0; index < this.elementViews.size(); ++index) {
						AnimatedButton button = (AnimatedButton) this.elementViews
								.get(index);
						element = (PageElement) this.page.elements.get(index);
						// websiteUrl is overwritten for each element tested, so on a hit it holds
						// the url of the element that was hit.
						this.websiteUrl = element.url;
						Rect buttonBounds = button.bounds;
						if (touchX > buttonBounds.left && touchX < buttonBounds.right
								&& touchY > buttonBounds.top && touchY < buttonBounds.bottom) {
							// Actions not listed here leave the loop running; if nothing acts, all
							// highlights are cleared after the loop.
							switch (element.action) {
							case BUTTONACTION_OM:
								BookActivity.playSound(2);
								((BookActivity) this.getParent()).showPage(
										PageType.PAGETYPE_OM,
										TransitionType.TRANSITION_TRANSLATION);
								if (element.action != ButtonAction.BUTTONACTION_NONE) {
									button.showAlt = true;
								}
								return true;
							case BUTTONACTION_COPYRIGHT: 
								BookActivity.playSound(2);
								((BookActivity) this.getParent()).showPage(PageType.PAGETYPE_COPYRIGHT,
										TransitionType.TRANSITION_TRANSLATION);
								if (element.action != ButtonAction.BUTTONACTION_NONE) {
									button.showAlt = true;
								}

								return true;
							// Leaving the info page uses the rotation transition; any other page
							// uses the translation one.
							case BUTTONACTION_RETURN:
								BookActivity.playSound(2);
								if (this.pageType == PageType.PAGETYPE_INFO) {
									((BookActivity) this.getParent()).showPage(
											PageType.PAGETYPE_PREVIOUS,
											TransitionType.TRANSITION_ROTATION);
								} else {
									((BookActivity) this.getParent()).showPage(
											PageType.PAGETYPE_PREVIOUS,
											TransitionType.TRANSITION_TRANSLATION);
								}

								if (element.action != ButtonAction.BUTTONACTION_NONE) {
									button.showAlt = true;
								}
								return true;
							case BUTTONACTION_WEBSITE:
								BookActivity.alertDialog = new AlertDialog.Builder(
										this.getContext()).create();
								BookActivity.alertDialog.setTitle("Open Website?");
								BookActivity.alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
										"OPEN", new WebsiteOpenListener(this));
								BookActivity.alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
										"CANCEL", new DialogCancelListener(this));
								BookActivity.alertDialog.setIcon(0);
								// The dialog's buttons are fetched only after show(), because
								// AlertDialog creates them then; both labels are set to 20 dip.
								BookActivity.alertDialog.show();
								BookActivity.alertDialog
										.getButton(DialogInterface.BUTTON_POSITIVE)
										.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
												20.0f);
								BookActivity.alertDialog
										.getButton(DialogInterface.BUTTON_NEGATIVE)
										.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
												20.0f);
								if (element.action != ButtonAction.BUTTONACTION_NONE) {
									button.showAlt = true;
								}
								return true;
							}
						}
					}

					this.resetPressedStates();
				}
			}

			return true;
		} else {
			return true;
		}
	}
}
