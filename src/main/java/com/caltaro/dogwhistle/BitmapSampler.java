package com.caltaro.dogwhistle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helps with down sampling of large bitmaps.
 */
public class BitmapSampler {

	/**
	 * Returns a decode factor based only on the dimension that is smaller in the raw image.
	 * Example: raw 2000x1000 and requested height 500 give round(1000/500) = 2; an image already
	 * within both limits keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height> reqHeight || width > reqWidth) {

			// Ratio of the smaller raw dimension to its requested size
			if (width>height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
	
	public static Bitmap decodeScaledBitmap(Resources resources,int bitmapResource,int width,int height) {
		Bitmap bm = decodeSampled(resources,bitmapResource,width,height);
		// The sampled bitmap only approximates the size, so it is stretched to exactly width x
		// height and its aspect may change.
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}
	
	private static Bitmap decodeSampled(Resources resources,int bitmapResource,int reqWidth,int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds this only fills outWidth and outHeight and returns no pixels.
		BitmapFactory.decodeResource(resources, bitmapResource, options);
		
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, bitmapResource,options);
	}
	
	
}
