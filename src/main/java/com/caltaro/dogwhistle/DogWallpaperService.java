/*
 * Live wallpaper that draws one resource image at the top-left corner, decoded through
 * BitmapSampler to the surface size. Each engine keeps the current bitmap and size.
 * onSurfaceChanged records the size and then either loads or redraws, and onSurfaceDestroyed drops
 * the bitmap so the next surface change loads it again. A lock object keeps loading and drawing
 * from overlapping on the bitmap field.
 */
package com.caltaro.dogwhistle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class DogWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	private class WallpaperEngine extends Engine {

		private Paint paint = new Paint();
		private Bitmap bitmap;
		private int height;
		private int width;
		private int frame;
		private Object lock = new Object();  
		
		public WallpaperEngine() {
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}
		
		/**
		 * lockCanvas can return null when the surface is not ready; then nothing is drawn or
		 * unlocked.
		 */
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			try {
				c = holder.lockCanvas();
				synchronized (lock) {
					if (c != null) {

						// Draw background
						
						if (bitmap!=null) {
							c.drawBitmap(bitmap, 0, 0, paint);
						}
					}
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}
		
		private void reloadBitmap(int frame) {
			synchronized (lock) {
				
				DogLog.log("Loading bitmap w="+width + " h=" + height);
				// Scaled to exactly width by height, so the image fills the surface without
				// keeping its aspect ratio.
				bitmap = BitmapSampler.decodeScaledBitmap(getResources(), R.drawable.wallpaper, width, height);
			}
			
			drawFrame();
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			this.height = height;
			this.width = width;
			
			// Loads only when no bitmap is held, so a size change with a bitmap already present
			// keeps the old scaled image and draws it on the new surface.
			if (bitmap==null) {
				reloadBitmap(this.frame);
			} else {
				drawFrame();
			}
			
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);

			bitmap = null;
			System.gc();
		}
	}
}
