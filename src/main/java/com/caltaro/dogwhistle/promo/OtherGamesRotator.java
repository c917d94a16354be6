package com.caltaro.dogwhistle.promo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class OtherGamesRotator
{
	/**
	 * Two minutes, in milliseconds: 2 * 60 * 1000 = 120000.
	 */
	private static final long SWITCH_TIME = 2*60*1000;
	private static final String SHARED_PREFS_NAME = "thermalcamera.shared.name";

	public OtherGamesRotator() {
	}

	static ArrayList<AppIcon> g_shownApps = null;

	public static final AppIcon[] apps =
			{		  
				new AppIcon(417), // dog vision
				new AppIcon(402), // transparent phone
				new AppIcon(401), // whistle phone finder
				new AppIcon(1),   // snake on screen
				new AppIcon(404), // night vision camera
				new AppIcon(409), // fake call
				new AppIcon(400), // mega zoom camera
				new AppIcon(405), // anti mosquito
				new AppIcon(408), // metal detector
				new AppIcon(201), // cat walking
				new AppIcon(407), // thermometer
				new AppIcon(412), // cartoon camera
				new AppIcon(410), // sound meter
				new AppIcon(415)  // voice
			};	

	static int[] g_viewIds;
	static PackageChecker g_packageChecker ;
	/**
	 * Must run before showApps, which reads g_viewIds and the checker without null checks.
	 */
	public static void init(Context context, int[] viewIds)
	{
		 g_viewIds = viewIds;
		g_packageChecker = PackageChecker.getInstance(context);
		
	}
	
	public static final void setRotationTime(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong("thermalcamera.othergamesrotationtime", System.currentTimeMillis());
		editor.commit();
	}
	public static final long getRotationTime(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getLong("thermalcamera.othergamesrotationtime", Long.MIN_VALUE);
	}
	public static final void setRotationIndex(Context context, int index)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("thermalcamera.othergamesrotationindex", index);
		editor.commit();
	}
	public static final int getRotationIndex(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt("thermalcamera.othergamesrotationindex", 0);
	}

	public static void showApps(final Activity activity)  
	{
		long startTime = getRotationTime(activity);
		// Long.MIN_VALUE is the default for a missing key, so the first call starts the timer at
		// now without rotating.
		if (startTime == Long.MIN_VALUE)
		{
			startTime = System.currentTimeMillis();
			setRotationTime(activity);
		}
		int index = getRotationIndex(activity);
		
		// after the switch time has passed, advance the first shown app
		if ( (System.currentTimeMillis() - startTime) > SWITCH_TIME)
		{
			// Advances by one less than the number of views, so the last app shown before becomes
			// the first one now. Past the end it restarts at 0 rather than wrapping modulo.
			index += (g_viewIds.length - 1);
			if (index > (apps.length - 1))
			{
				index = 0;
			}
			setRotationIndex(activity, index);
			setRotationTime(activity);
		}
		
			// Installed flags are refreshed on every call because they live in the shared static
			// apps array.
			markInstalledApps(activity);
			
			g_shownApps = new ArrayList<AppIcon>();
			// Hides every view first, so views left without an app stay hidden.
			for (int viewIndex = 0; viewIndex < g_viewIds.length; viewIndex++)
			{
				ImageView iv1 = (ImageView) activity.findViewById(g_viewIds[viewIndex]);
				if (iv1 != null)
				{
					iv1.setVisibility(View.INVISIBLE);
				}
			}
			int viewCount = 0;
			// Walks at most one full lap of apps from the saved index, wrapping at the end; if
			// every app is installed, no view is made visible.
			for (int appIndex = 0; appIndex < apps.length; appIndex++)
			{
				if (viewCount >= g_viewIds.length)
				{
					break;
				}
				if (index > (apps.length - 1))
				{
					index = 0;
				}
				final AppIcon icon = apps[index];
				// only apps that are not installed yet are shown
				if (!icon.installed)
				{
					ImageView iv1 = (ImageView) activity.findViewById(g_viewIds[viewCount]);
					// A missing view still uses up its slot via viewCount, so later apps don't
					// shift into it.
					if (iv1 != null)
					{
						g_shownApps.add(icon);
						iv1.setImageResource(icon.getDrawableId(activity));
						iv1.setVisibility(View.VISIBLE);
						iv1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The click always tries the primary package and passes the
								// alternate one too.
								g_packageChecker.openStore(activity, getPrimaryPackage(icon.appId), getAlternatePackage(icon.appId));
							}
						});
						
						icon.viewId = g_viewIds[viewCount];
					}
					viewCount++;
				}				
				index++;
			}
	}
	
	
	/**
	 * Each app counts as installed if either its primary or its alternate package is present.
	 * Returns how many are not installed; showApps ignores it.
	 */
	private static int markInstalledApps(Context context)
	{
		int notInstalledCount = 0;
		for (int appIndex = 0; appIndex < apps.length; appIndex++)
		{
			apps[appIndex].installed = PackageChecker.isInstalled(getPrimaryPackage(apps[appIndex].appId), context);
			if (!apps[appIndex].installed)
			{
				apps[appIndex].installed = PackageChecker.isInstalled(getAlternatePackage(apps[appIndex].appId), context);
			}			
			if (!apps[appIndex].installed)
			{
				notInstalledCount++;
			}
		}
		return notInstalledCount;
	}
	
	public static final String getPrimaryPackage(int id)
	{
		switch (id)
		{
			case 417: return "com.caltaro.dogvision";  
			
			case 405: return "com.caltaro.antimosquitoprank";
			case 402: return "com.caltaro.transparentphone";
			case 400: return "com.caltaro.megazoomcamera";
			case 404: return "com.caltaro.nightvisioncamera";
			case 401: return "com.caltaro.whistlephonefinder";
			case 201: return "com.just4funmobile.catwalksinphone";
			case 1: return "com.just4fun.snakeonscreen";
			case 409: return "com.caltaro.fakecall";
			case 407: return "com.caltaro.thermometer";
			case 408: return "com.caltaro.metaldetectorhd";
			case 410: return "com.caltaro.soundmeterhd";	
			case 403: return "com.caltaro.thermalcamera";	
			case 413: return "com.caltaro.flashlight";
			case 416: return "com.caltaro.santavoice";
			case 412: return "com.caltaro.cartooncamera";
			case 418: return "com.caltaro.hacktheworld";
			case 411: return "com.caltaro.fireworks2015"; 
			case 406: return "com.caltaro.claphandsphonefinder"; 
			case 415: return "com.caltaro.voice"; 
			case 414: return "com.caltaro.dogwhistle";
			case 419: return "com.caltaro.fakegpslocationpro";
		}
		// Unknown ids get the literal string "null", not a null reference, so callers never
		// receive null.
		return "null";
	}
	
	public static final String getAlternatePackage(int id)
	{
		switch (id)
		{		
			case 417: return "com.sam.dogvision";
			
			
			case 405: return "com.sam.antimosquito";
			case 402: return "com.sam.transparentphone";
			case 400: return "com.sam.megazoomcamera";
			case 404: return "com.sam.nightvisioncamera";
			case 401: return "com.sam.whistlephonefinder";
			case 201: return "com.just4funmobile.catwalksinphone";
			case 1: return "com.just4fun.snakeonscreen";
			case 409: return "com.caltaro.fakecall";
			case 407: return "com.samsung.thermometer";
			case 408: return "com.samsung.metaldetectorhd";
			case 410: return "com.sam.soundmeterhd";	
			case 403: return "com.sam.thermalcamera";
			case 413: return "com.sam.flashlight";	
			case 416: return "com.sam.santavoice";	
			case 412: return "com.sam.cartooncamera";	
			case 418: return "com.sam.hacktheworld";	
			case 411: return "com.sam.fireworks2015";
			case 406: return "com.caltaro.claphandsphonefinder";
			case 415: return "com.sam.voice"; 
			case 414: return "com.samsung.dogwhistle";
			case 419: return "com.caltaro.fakegpslocationpro";			
		}
		return "null";
	}
}
