package com.caltaro.dogwhistle.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Tells which packages are installed and opens store listings; all callers share one instance.
 */
public class PackageChecker {
    /**
     * One instance is created on first use and shared by all later callers.
     */
    private static PackageChecker instance;

    /**
     * Synchronized so two threads making the first call at once still get the same instance.
     */
    public static synchronized PackageChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PackageChecker();
        }
        return instance;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; flags 0 ask
     * for no extra details.
     */
    public static boolean isInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the primary package, or its web page where no store app takes the link.
     */
    public void openStore(Activity activity, String primaryPackage, String alternatePackage) {
        try {
            // The market scheme resolves only where a store app is installed; otherwise
            // startActivity throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + primaryPackage)));
        } catch (ActivityNotFoundException e) {
            // If no app takes the web link either, that exception reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + primaryPackage)));
        }
    }

    /** Opens this app's store page so the user can rate it. */
    public void launchMarket(Activity activity, String primaryPackage, String alternatePackage) {
        openStore(activity, primaryPackage, alternatePackage);
    }
}
