package com.selnerel.crop;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyrero.ioslock.R;

/**
 * Renders the editable crop rectangle on top of an image.
 */
class CropOverlay {
	/**
	 * Hit tolerance in screen pixels around an edge or the circle's circumference, used by
	 * hitTest().
	 */
	private static final float HANDLE_RADIUS 			= 20f;
	private static final float INITIAL_THICKNESS 		= 3f;
	private static final int CORNER_HANDLE_XPADDING 	= 1;
	private static final int CORNER_HANDLE_YPADDING 	= 4;
	/**
	 * Minimum crop width in base-image units, enforced by resizeBy() after it applies the delta.
	 */
	private static final int MIN_RECT_WIDTH 			= 25;
	/**
	 * Extra pixels added on each side of the invalidated area in moveBy(), so the old border
	 * stroke and handles are redrawn too.
	 */
	private static final int INVALIDATE_PADDING 		= 10;

	// Hit test results, combined as bit flags.
	static final int MOVE_NONE 		= 1;
	/**
	 * Edge hits on a rectangle keep the MOVE_NONE bit as well, so MOVE_LEFT | MOVE_TOP marks a
	 * corner and only a pure MOVE_NONE means nothing was hit.
	 */
	static final int MOVE_LEFT 		= 2;
	static final int MOVE_RIGHT 	= 4;
	static final int MOVE_TOP 		= 8;
	static final int MOVE_BOTTOM 	= 16;
	static final int MOVE_CENTER 	= 32;

	enum CropMode { None, Move, Grow };

	private boolean keepAspect = false;
	private boolean circle = false;

	private RectF cropBounds;  // Crop boundary, not necessarily the entire screen.
	View view;                 // The View where the crop rectangle lives.

	private final Paint shadePaint = new Paint();
	private final Paint outsidePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private float aspectRatio;
	private CropMode mode = CropMode.None;

	// Drawables used for overlay.
	private Drawable widthHandle;
	/**
	 * Drawn at the top and bottom edge midpoints; widthHandle is drawn at the left and right ones.
	 */
	private Drawable heightHandle;
	private Drawable autoCropIndicator;
	
	// Package-visible crop state.
	RectF baseRect;    // Source of truth for crop rect, relative to base image.
	/**
	 * Must be recomputed whenever baseRect or imageMatrix changes, since draw() and hitTest() read
	 * it directly.
	 */
	Rect cropRect;     // Computed rect to render to screen.
    
	boolean active;
	boolean hidden;
	Matrix imageMatrix;

	/**
	 * Creates an overlay drawn on the given view.
	 *
	 * @param view  the view that hosts the crop rectangle
	 */
	public CropOverlay(View view) {
		this.view = view;
	}

	private void loadDrawables() {
		Resources res = view.getResources();
		widthHandle = res.getDrawable(R.drawable.camera_crop_width);
		heightHandle = res.getDrawable(R.drawable.camera_crop_height);
		autoCropIndicator = res.getDrawable(R.drawable.indicator_autocrop);
	}

	public boolean getActive() {
		return active;
	}
	
	public void setActive(boolean value) {
		this.active = value;
	}
	
	public void setHidden(boolean value) {
		hidden = value;
	}
	
	/**
	 * Renders the crop overlay, including a crop rectangle, possibly circular,
	 * shaded overlay outside the rectangle, and handles allowing the user to
	 * move the rectangle or resize it.
	 */
	protected void draw(Canvas canvas) {
		if (hidden) {
			return;
		}
		
		// Saved before clipping so the restore below lets the border and handles draw without the
		// clip.
		canvas.save();
		Path path = new Path();

		// Inactive overlays get only a black outline, with no shading and no handles.
		if (!getActive()) {
			borderPaint.setColor(Color.BLACK);
			canvas.drawRect(cropRect, borderPaint);
		} else {
			Rect viewRect = new Rect();
			view.getDrawingRect(viewRect);
			
			if (circle) {
				float width = cropRect.width();
				float height = cropRect.height();
				// Radius comes from the width alone; a circle always keeps its aspect ratio (see
				// initialize), so a square base rect stays square.
				path.addCircle(cropRect.left + width / 2, cropRect.top + height / 2, width / 2, Path.Direction.CW);
				borderPaint.setColor(0xFFEF04D6);
			} else {
				path.addRect(new RectF(cropRect), Path.Direction.CW);
				borderPaint.setColor(0xFFFF8A00);
			}
			// DIFFERENCE clips away the crop shape, so the shade fills only the area outside it.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawRect(viewRect, getActive() ? shadePaint : outsidePaint);
			
			canvas.restore();
			canvas.drawPath(path, borderPaint);

			// Draw indicator for autocrop or corner drag handles
			if (mode == CropMode.Grow) {
				if (circle) {
				    int width = autoCropIndicator.getIntrinsicWidth();
			        int height = autoCropIndicator.getIntrinsicHeight();
			        // Draw the sphere icon to the upper right of the circular crop
			        // rectangle in unrotated view coordinates.
				    double root2over2 = Math.cos(Math.PI / 4);
				    // Places the indicator on the circumference at 45 degrees; for a width of 200,
				    // offset = round(0.7071 * 100) = 71.
				    int offset = (int) Math.round(root2over2 * (cropRect.width() / 2.0));
			        int left = cropRect.left + cropRect.width() / 2 + offset - width / 2;
					int top = cropRect.top + cropRect.height() / 2 - offset - height / 2;
					autoCropIndicator.setBounds(left, top,
							left + autoCropIndicator.getIntrinsicWidth(), top + autoCropIndicator.getIntrinsicHeight());
					autoCropIndicator.draw(canvas);

				} else {
					// Draw the grab handles on opposite sides of the crop rectangle.
					int left = cropRect.left + CORNER_HANDLE_XPADDING;
					int right = cropRect.right + CORNER_HANDLE_XPADDING;
					int top = cropRect.top + CORNER_HANDLE_YPADDING;
					int bottom = cropRect.bottom + 3;
					
					int verticalHalfHandleWidth = widthHandle.getIntrinsicWidth() / 2;
					int verticalHalfHandleHeight = widthHandle.getIntrinsicHeight() / 2;
					
					int horizontalHalfHandleWidth = heightHandle.getIntrinsicWidth() / 2;
					int horizontalHalfHandleHeight = heightHandle.getIntrinsicHeight() / 2;
					
					int xMiddle = cropRect.left + (cropRect.right - cropRect.left) / 2;
					int yMiddle = cropRect.top + (cropRect.bottom - cropRect.top) / 2;
	
					// Draw the drag handles in global coordinates.
					widthHandle.setBounds(left - verticalHalfHandleWidth, yMiddle - verticalHalfHandleHeight, left
							+ verticalHalfHandleWidth, yMiddle + verticalHalfHandleHeight);
					widthHandle.draw(canvas);
	
					widthHandle.setBounds(right - verticalHalfHandleWidth, yMiddle - verticalHalfHandleHeight, right
							+ verticalHalfHandleWidth, yMiddle + verticalHalfHandleHeight);
					widthHandle.draw(canvas);
	
					heightHandle.setBounds(xMiddle - horizontalHalfHandleWidth, top - horizontalHalfHandleHeight, xMiddle
							+ horizontalHalfHandleWidth, top + horizontalHalfHandleHeight);

					heightHandle.draw(canvas);
					heightHandle.setBounds(xMiddle - horizontalHalfHandleWidth, bottom - horizontalHalfHandleHeight, xMiddle
							+ horizontalHalfHandleWidth, bottom + horizontalHalfHandleHeight);
					heightHandle.draw(canvas);	    
				}
			}
		}
	}
	
	public void setMode(CropMode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}

	/**
	 * Tells the rect the user has touched the screen at the given point. The
	 * rectangle returns a constant indicating what part of the rectangle was
	 * touched, if any.
	 *
	 * The return value is a combination of the MOVE_* bit flags above and is
	 * meant to be passed back to dragHandle() below.
	 */
	public int hitTest(float x, float y) {
		int result;
		// Tests against the current screen mapping of baseRect, not the cached cropRect.
		Rect rect = computeScreenRect();
		if (circle) {
			float xDistance = (x - rect.centerX());
			float yDistance = (y - rect.centerY());
			int innerRadius = (int) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
			int circleRadius = cropRect.width() / 2;
			// A touch within HANDLE_RADIUS of the circumference counts as an edge, and the axis
			// with the larger distance picks which one.
			if (Math.abs(innerRadius - circleRadius) <= HANDLE_RADIUS) {
				// On circumference.
				if (Math.abs(yDistance) > Math.abs(xDistance)) {
				  result = yDistance < 0 ? MOVE_TOP : MOVE_BOTTOM;
				} else {
					result = xDistance < 0 ? MOVE_LEFT : MOVE_RIGHT;							
				}
			} else if ((innerRadius < circleRadius)) {
				// Inside the circle.
				result = MOVE_CENTER;
			} else {
				// Outside the circle.
				result = MOVE_NONE;			  
			}
		} else {	
			// The perpendicular range is widened by HANDLE_RADIUS so touches just beyond a corner
			// still hit both edges.
			boolean verticalCheck = (y >= rect.top - HANDLE_RADIUS) &&(y < rect.bottom + HANDLE_RADIUS);
			boolean horizCheck = (x >= rect.left - HANDLE_RADIUS) && (x < rect.right + HANDLE_RADIUS);
			
			result = ((Math.abs(rect.left - x) < HANDLE_RADIUS) && verticalCheck)? (MOVE_NONE | MOVE_LEFT)  : MOVE_NONE;
			if (Math.abs(rect.right - x) < HANDLE_RADIUS && verticalCheck)     { result |= MOVE_RIGHT; }
			if (Math.abs(rect.top - y) < HANDLE_RADIUS && horizCheck)          { result |= MOVE_TOP; }
			if (Math.abs(rect.bottom - y) < HANDLE_RADIUS && horizCheck)       { result |= MOVE_BOTTOM; }
			
			// The interior counts as a move only when no edge was hit.
			if (result == MOVE_NONE && rect.contains((int) x, (int) y)) { 
				result = MOVE_CENTER; 
			}
		} 

		return result;
	}

	/**
	 * Handles the user moving the finger, possibly after a previous call to
	 * hitTest(). The entire rect is moved, or the appropriate edges. Dragging
	 * past boundaries just leaves the rect at the boundary, but does not bring
	 * the entire rect back onto the screen as it could be desired to enlarge
	 * it to fill the entire crop area.
	 */
	void dragHandle(int handle, float dx, float dy) {
		// Converts screen deltas to base-image units; if 1000 image units show as 500 pixels, each
		// pixel moves 2 units.
		Rect screen = computeScreenRect();
		// Exact comparison, so any result with an edge bit set is handled as a resize.
		if (handle == MOVE_NONE) {
			return;
		}
		if (handle == MOVE_CENTER) {
			moveBy(baseRect.width()/screen.width() * dx, baseRect.height()/screen.height() * dy);
		} else {
			float xMove = ((handle & (MOVE_LEFT | MOVE_RIGHT)) == 0) ? 0 : dx;
			float yMove = ((handle & (MOVE_TOP  | MOVE_BOTTOM)) == 0)? 0 : dy;
			// Left and top deltas are negated so dragging those edges outward gives a positive
			// delta, which grows the rect.
			resizeBy(xMove * (baseRect.width()/screen.width()) * ((handle & MOVE_LEFT) != 0 ? -1 : 1),
					yMove * (baseRect.height()/screen.height()) * ((handle & MOVE_TOP) != 0 ? -1 : 1));
		}
	}

	void moveBy(float dx, float dy) {
		// Old screen rect is kept so the invalidated area covers both old and new positions.
		Rect invalRect = new Rect(cropRect);

		baseRect.offset(dx, dy);
		// Pushes back inside the left/top bounds first; if the rect is larger than cropBounds, the
		// right/bottom shift below wins.
		baseRect.offset(
				Math.max(0, cropBounds.left - baseRect.left), Math.max(0, cropBounds.top - baseRect.top));

		baseRect.offset(
				Math.min(0, cropBounds.right - baseRect.right), Math.min(0, cropBounds.bottom - baseRect.bottom));
		
		cropRect = computeScreenRect();

		invalRect.union(cropRect);
		invalRect.inset(-INVALIDATE_PADDING, -INVALIDATE_PADDING);
		view.invalidate(invalRect);
	}

	void resizeBy(float dx, float dy) {
		
	    // Either honor the passed dx or dy and compute the other, or
	    // compute both from the another == 0 case.
		if (keepAspect) {
			if (dx != 0) {
				dy = dx / aspectRatio;
			} else if (dy != 0) {
				dx = dy * aspectRatio;
			}
		}

		RectF newBaseRect = new RectF(baseRect);
		// The delta is applied to both sides, so growth is 2*dx; with width 100 inside bounds of
		// 200, dx 70 is cut to 50.
		if (dx > 0 && newBaseRect.width() + 2 * dx > cropBounds.width()) {
			dx = (cropBounds.width() - newBaseRect.width()) / 2;
			if (keepAspect) {
				dy = dx / aspectRatio;
			}
		}
		if (dy > 0 && newBaseRect.height() + 2 * dy > cropBounds.height()) {
			dy = (cropBounds.height() - newBaseRect.height()) / 2;
			if (keepAspect) {
				dx = dy * aspectRatio;
			}		
		}

		// Insetting by negative values grows each side by dx and dy and keeps the center fixed.
		newBaseRect.inset(-dx, -dy);
		
		// Check against minimum size.
		if (newBaseRect.width() < MIN_RECT_WIDTH) {
			// Grows evenly on both sides to the minimum; a width of 20 expands by 2.5 per side to
			// reach 25.
			newBaseRect.inset(-(MIN_RECT_WIDTH - newBaseRect.width()) / 2, 0);
		}
		// With a fixed aspect ratio, the minimum height follows from the minimum width so the
		// ratio is kept.
		float minHeight = keepAspect ? (MIN_RECT_WIDTH / aspectRatio) : MIN_RECT_WIDTH;
		if (newBaseRect.height() < minHeight) {
			newBaseRect.inset(0, -(minHeight - newBaseRect.height()) / 2);
		}

		// Check against image boundary.
		if (newBaseRect.left < cropBounds.left) {
			newBaseRect.offset(cropBounds.left - newBaseRect.left, 0);
		} else if (newBaseRect.right > cropBounds.right) {
			newBaseRect.offset(-(newBaseRect.right - cropBounds.right), 0);
		}
		if (newBaseRect.top < cropBounds.top) {
			newBaseRect.offset(0, cropBounds.top - newBaseRect.top);
		} else if (newBaseRect.bottom > cropBounds.bottom) {
			newBaseRect.offset(0, -(newBaseRect.bottom - cropBounds.bottom));
		}

		baseRect.set(newBaseRect);
		cropRect = computeScreenRect();
		view.invalidate();
	}

	public Rect getBaseRect() {
		// Casts truncate each coordinate toward zero and do not round.
		return new Rect((int)baseRect.left, (int)baseRect.top, (int)baseRect.right, (int)baseRect.bottom);
	}

	// Computes a screen rect given the image matrix and set rect.
	private Rect computeScreenRect() {
		RectF r = new RectF(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom);
		imageMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}
	
	public void updateCropRect() {
		cropRect = computeScreenRect();
	}
	
	public void initialize(Matrix imageMatrix, Rect bounds, RectF rect, boolean circle, boolean fixedAspect) {

		// The matrix is copied, while rect is kept as the caller's own object, so later resizes
		// and moves change it in place.
		this.imageMatrix = new Matrix(imageMatrix);
		baseRect = rect;
		cropBounds = new RectF(bounds);
		// A circular crop always keeps its aspect ratio.
		keepAspect = circle || fixedAspect;
		this.circle = circle;
		// Taken from the starting rect; a zero height makes the ratio non-finite.
		aspectRatio = baseRect.width() / baseRect.height();
		cropRect = computeScreenRect();

		shadePaint.setARGB(125, 50, 50, 50);
		outsidePaint.setARGB(125, 50, 50, 50);
		
		borderPaint.setStrokeWidth(INITIAL_THICKNESS);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

		// Each initialize() resets the interaction mode and reloads the handle drawables.
		mode = CropMode.None;
		loadDrawables();
	}
}
