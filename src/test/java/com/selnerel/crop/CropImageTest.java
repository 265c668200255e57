/*
 * Opens CropImage on a blank 400 by 300 image with a 1:1 aspect and a 100 by 100 output, then
 * drags the crop overlay through the view's real touch handling. The starting square fills the
 * image height and sits centered, from x 50 to 350. Drags from inside move it, clamped to the
 * image. A drag from its right edge resizes it while the square shape and the image bounds still
 * hold.
 */
package com.selnerel.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.cyrero.ioslock.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 10: the crop rectangle moves and resizes by touch, keeping its ratio inside the image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	private CropImage cropper;
	private CropImageView view;

	@Before
	public void open() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent().putExtra("image-path", photo.getPath()).putExtra("aspectX", 1).putExtra("aspectY", 1)
				.putExtra("outputX", 100).putExtra("outputY", 100);
		cropper = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		// Idling runs any work queued during setup, so the crop view and its overlay are ready
		// before a test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		view = (CropImageView) cropper.findViewById(R.id.crop_view);
	}

	/** Drags in image coordinates, through the view's touch handling. */
	private void drag(float fromX, float fromY, float byX, float byY) {
		// Image coordinates pass through the view's image matrix to become screen points, so a
		// drag lands on the same spot of the image whatever scaling the view applies.
		float[] points = {fromX, fromY, fromX + byX, fromY + byY};
		view.getImageMatrix().mapPoints(points);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, points[2], points[3], 0));
	}

	private static void assertSquareInsideImage(Rect crop) {
		assertTrue(crop.toString(), Math.abs(crop.width() - crop.height()) <= 1);
		assertTrue(crop.toString(), new Rect(0, 0, 400, 300).contains(crop));
	}

	@Test
	public void dragMovesInsideAndResizesFromAnEdge() {
		assertEquals(new Rect(50, 0, 350, 300), view.overlay.getBaseRect());

		// Grabbing the center and moving left 30 shifts the square from 50..350 to 20..320. A move
		// of -1000 would cross the left edge, so it stops at 0..300. The downward 500 changes
		// nothing, as the square already spans the full height.
		drag(200, 150, -30, 0);
		assertEquals(new Rect(20, 0, 320, 300), view.overlay.getBaseRect());
		drag(200, 150, -1000, 500);
		assertEquals(new Rect(0, 0, 300, 300), view.overlay.getBaseRect());

		// Pulling the right edge at x 300 left by 100 shrinks the width to about 100, and the
		// height follows to keep it square.
		drag(300, 150, -100, 0);
		Rect shrunk = view.overlay.getBaseRect();
		assertEquals(100, shrunk.width(), 1);
		assertSquareInsideImage(shrunk);

		// Dragging that edge far right grows the square only until it meets a bound. 300 is the
		// image height, the largest square that fits.
		drag(shrunk.right, 150, 1000, 0);
		Rect grown = view.overlay.getBaseRect();
		assertEquals(300, grown.width(), 1);
		assertSquareInsideImage(grown);
	}

	@Test
	public void cancelReturnsNothing() {
		// Cancel finishes with RESULT_CANCELED and no result intent.
		cropper.findViewById(R.id.crop_cancel).performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
		assertEquals(null, shadowOf(cropper).getResultIntent());
	}
}
