/*
 * Checks the home-screen widget and the live wallpaper engine. Widgets are created through the
 * shadow widget manager, and each one's button must start LockerActivity. The wallpaper engine is
 * given a surface holder that draws into a 200 by 400 bitmap. An offsets change can then be
 * checked by counting posted frames and reading pixels.
 */
package com.cyrero.ioslock;

import static com.cyrero.ioslock.TestSupport.app;
import static com.cyrero.ioslock.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 11 and 12: the home-screen lock button and the live wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetAndWallpaperTest {

	@Test
	public void everyWidgetGetsTheButtonThatOpensTheLockScreen() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app());
		// Created with another layout: onUpdate puts the button layout on each.
		for (int id : shadowOf(manager).createWidgets(AppWidget.class, R.layout.app_list_item, 2)) {
			// getViewFor gives the views the provider set for that widget, so clicking the button
			// runs its click action and queues the lock screen.
			View button = shadowOf(manager).getViewFor(id).findViewById(R.id.widget_button);
			button.performClick();
			assertEquals(LockerActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void wallpaperEngineDrawsWallpaper1WhenOffsetsChange() {
		WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get().onCreateEngine();
		// Robolectric gives an engine no surface to draw on, so this one draws into a bitmap.
		final Bitmap frame = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
		final int[] posted = {0};
		// mSurfaceHolder is the engine's holder field, and replacing it through reflection makes
		// the engine lock and post this bitmap-backed canvas.
		ReflectionHelpers.setField(engine, "mSurfaceHolder", new BaseSurfaceHolder() {
			public void onUpdateSurface() {}
			public void onRelayoutContainer() {}
			public boolean onAllowLockCanvas() { return true; }
			public boolean isCreating() { return false; }
			public void setKeepScreenOn(boolean screenOn) {}
			public Canvas lockCanvas() { return new Canvas(frame); }
			// Counting posts shows how many frames the engine finished.
			public void unlockCanvasAndPost(Canvas canvas) { posted[0]++; }
		});
		// One offsets change must draw exactly one frame: the expected color at the top-left
		// corner and black at the bottom-right.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
		assertEquals(1, posted[0]);
		assertEquals(Color.parseColor("#1E3A5F"), frame.getPixel(5, 5));
		assertEquals(Color.BLACK, frame.getPixel(195, 395));
	}
}
