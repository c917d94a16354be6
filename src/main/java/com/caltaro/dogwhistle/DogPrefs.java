/*
 * Keeps the app's settings in the private preferences file "Dog": the frequency and mode spinner
 * positions, a rated flag, and a count of play presses. Each setter writes one key and commits
 * synchronously, so a read right after sees the new value. Unset keys read as 0 or false: first
 * frequency, first mode, not rated, no clicks.
 */
package com.caltaro.dogwhistle;

import android.content.Context;
import android.content.SharedPreferences;

public class DogPrefs {

	public final static void setFrequency(Context context,int frequency) {
		SharedPreferences settings = context.getSharedPreferences("Dog", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("Freq",frequency);
    	editor.commit();
	}
	
	/**
	 * False until the rating dialog's rate button calls setRated; nothing here clears it.
	 */
	public final static boolean isRated(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Dog", Context.MODE_PRIVATE);
    	return settings.getBoolean("Rate",false);
	}

	public final static void setRated(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Dog", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("Rate",true);
    	editor.commit();
	}
	
	public final static void setMode(Context context,int mode) {
		SharedPreferences settings = context.getSharedPreferences("Dog", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("Mode",mode);
    	editor.commit();
	}
	
	public final static int getFrequency(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Dog", Context.MODE_PRIVATE);
    	return settings.getInt("Freq",0);
	}
	
	public final static int getMode(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Dog", Context.MODE_PRIVATE);
    	return settings.getInt("Mode",0);
	}

	public final static void incrementClicks(Context context) {
		int clicks = getClicks(context);
		SharedPreferences settings = context.getSharedPreferences("Dog", Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = settings.edit();
    	// From the default of 0, the first call stores 1.
    	editor.putInt("Click",clicks+1);
    	editor.commit();
	}
	
	public final static int getClicks(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Dog", Context.MODE_PRIVATE);
    	return settings.getInt("Click", 0);
	}
	
}
