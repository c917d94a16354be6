package com.caltaro.dogwhistle.promo;

import android.content.Context;

/**
 * Resolves its icon by the drawable name "apps_" + appId; viewId and installed are filled in by
 * OtherGamesRotator.
 */
public class AppIcon {
    int appId;
    int viewId;
    boolean installed;

    public AppIcon(int appId) {
        this.appId = appId;
    }

    public int getDrawableId(Context context) {
        return context.getResources().getIdentifier("apps_" + appId, "drawable", context.getPackageName());
    }

}
