/*
 * Checks that DogWallpaperService's engine loads a bitmap the size of its surface, keeps that
 * bitmap and draws it again when the size changes, and loads a new one once the surface is
 * destroyed. The engine's private fields are read by reflection.
 */
package com.caltaro.dogwhistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DogWallpaperServiceTest {

	/**
	 * Reports a surface size change to the engine and returns the bitmap it then holds in its
	 * "bitmap" field.
	 */
	private static Bitmap sizeTo(WallpaperService.Engine engine, int width, int height) {
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		return ReflectionHelpers.getField(engine, "bitmap");
	}

	@Test
	public void engineLoadsWallpaperAtSurfaceSize() {
		WallpaperService.Engine engine = Robolectric.setupService(DogWallpaperService.class).onCreateEngine();
		// Sets the framework engine's drawing flag by hand so the engine may draw on its surface
		// in this test.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		Bitmap first = sizeTo(engine, 300, 500);
		assertEquals(300, first.getWidth());
		assertEquals(500, first.getHeight());
		// Advancing the clock makes the next lock time differ from the first, so the assertion
		// below proves a second draw.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		assertSame("a size change keeps the held bitmap", first, sizeTo(engine, 400, 600));
		assertEquals("and draws it on the new surface", SystemClock.uptimeMillis(),
				(long) ReflectionHelpers.getField(engine.getSurfaceHolder(), "mLastLockTime"));

		// After destruction the held bitmap is dropped, so the next size change loads a fresh 200
		// by 100 bitmap.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		Bitmap next = sizeTo(engine, 200, 100);
		assertNotSame(first, next);
		assertEquals(200, next.getWidth());
		assertEquals(100, next.getHeight());
	}
}
