/*
 * Keeps the aspect ratio from setImage until the first layout that has a drawable, then sets up
 * the overlay's starting rectangle. After that, onDraw paints the overlay over the fitted image.
 * onTouchEvent picks a handle on press, passes each move's offset to the overlay, and drops the
 * handle on release or cancel.
 */
package com.selnerel.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the image fitted to the view and hosts its CropOverlay: draws it and hands it the
 * touches, moving the rectangle from inside and resizing it from an edge.
 */
public class CropImageView extends ImageView {

	/**
	 * Package-visible so that CropImage can read the chosen rectangle.
	 */
	final CropOverlay overlay = new CropOverlay(this);
	private int aspectX, aspectY;
	/**
	 * The part of the overlay held by the current gesture, MOVE_NONE between gestures.
	 */
	private int motionEdge = CropOverlay.MOVE_NONE;
	/**
	 * Coordinates of the previous event, so each move passes only the change since then.
	 */
	private float lastX, lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	void setImage(Bitmap bitmap, int aspectX, int aspectY) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		setImageBitmap(bitmap);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The rectangle is built once; later layouts keep the user's rectangle because baseRect is
		// already set.
		if (getDrawable() == null || overlay.baseRect != null) {
			return;
		}
		// The largest rectangle of the asked ratio inside the image, centred.
		int imageWidth = getDrawable().getIntrinsicWidth();
		int imageHeight = getDrawable().getIntrinsicHeight();
		float width = imageWidth;
		// The code fits the full width first and falls back to the full height. For example, a
		// 1000x600 image at ratio 1:1 gives height 1000, which exceeds 600, so the rectangle
		// becomes 600x600 with its left edge at 200 and its top at 0.
		float height = width * aspectY / aspectX;
		if (height > imageHeight) {
			height = imageHeight;
			width = height * aspectX / aspectY;
		}
		RectF rect = new RectF((imageWidth - width) / 2, (imageHeight - height) / 2,
				(imageWidth + width) / 2, (imageHeight + height) / 2);
		overlay.initialize(getImageMatrix(), new Rect(0, 0, imageWidth, imageHeight), rect, false, true);
		overlay.setActive(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlay.baseRect != null) {
			overlay.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The press picks the handle under the finger; a press outside the overlay gives
			// MOVE_NONE and leaves the mode unchanged.
			motionEdge = overlay.hitTest(event.getX(), event.getY());
			if (motionEdge != CropOverlay.MOVE_NONE) {
				overlay.setMode(motionEdge == CropOverlay.MOVE_CENTER ? CropOverlay.CropMode.Move : CropOverlay.CropMode.Grow);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX and lastY are updated after every event, the press included, so the first move
			// is measured from the press point.
			overlay.dragHandle(motionEdge, event.getX() - lastX, event.getY() - lastY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			motionEdge = CropOverlay.MOVE_NONE;
			overlay.setMode(CropOverlay.CropMode.None);
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
