/*
 * Runs a live wallpaper whose engine paints one bundled image over black. Each engine decodes the
 * image when it is created and redraws only when the launcher reports new scroll offsets. The
 * offsets do not move the picture, which is always drawn at the top-left corner.
 */
package com.cyrero.ioslock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LiveWallpaperService extends WallpaperService {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	class WallpaperEngine extends Engine {
		
		private boolean visible = true;
		
		public Bitmap background = BitmapFactory.decodeResource(LiveWallpaperService.this.getResources(), R.drawable.wall1);
		
		WallpaperEngine() {
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			drawFrame();
		}
		
		void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null, for example once the surface is gone; drawing is
				// then skipped, and the finally block posts only a canvas that was actually
				// locked.
				c = holder.lockCanvas();
				if (c != null) {
					c.drawColor(Color.BLACK);
					c.drawBitmap(background, 0, 0, null);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
