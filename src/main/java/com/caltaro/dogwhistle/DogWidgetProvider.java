package com.caltaro.dogwhistle;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class DogWidgetProvider extends AppWidgetProvider{

    @Override
    public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds)
    {
        // One widget id per placed instance; all get the same view and click target.
        int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, DogActivity.class);
            // Request code and flags 0 mean every widget shares one PendingIntent that opens
            // DogActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.dog_appwidget);

            // Attach an on-click listener to the icon
            views.setOnClickPendingIntent(R.id.iv_widget,pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId,views);
        }
    }
	
}
