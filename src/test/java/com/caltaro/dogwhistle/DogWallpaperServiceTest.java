package com.caltaro.dogwhistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DogWallpaperServiceTest {

	private static Bitmap sizeTo(WallpaperService.Engine engine, int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		return ReflectionHelpers.getField(engine, "bitmap");
	}

	@Test
	public void engineLoadsWallpaperAtSurfaceSize() {
		WallpaperService.Engine engine = Robolectric.setupService(DogWallpaperService.class).onCreateEngine();
		Bitmap first = sizeTo(engine, 300, 500);
		assertEquals(300, first.getWidth());
		assertEquals(500, first.getHeight());
		assertSame("a size change keeps the held bitmap", first, sizeTo(engine, 400, 600));

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		Bitmap next = sizeTo(engine, 200, 100);
		assertNotSame(first, next);
		assertEquals(200, next.getWidth());
		assertEquals(100, next.getHeight());
	}
}
