/*
 * Sends each message to the Android info log under tag DOG.
 */
package com.caltaro.dogwhistle;

import android.util.Log;

public class DogLog {

	public static boolean enabled = false;
	
	public static void log(String msg) {
		Log.i("DOG",msg);		
	}
	
}
