/*
 * Builds a widget from DogWidgetProvider with Robolectric's widget manager and checks that tapping
 * its image starts DogActivity.
 */
package com.caltaro.dogwhistle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class DogWidgetProviderTest {

	@Test
	public void widgetOpensMainScreen() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Creating the widget runs the provider's update, so the view below carries whatever click
		// action the provider attached.
		int widgetId = widgets.createWidget(DogWidgetProvider.class, R.layout.dog_appwidget);

		View widget = widgets.getViewFor(widgetId);
		widget.findViewById(R.id.iv_widget).performClick();
		// The started intent is read from the application, since the tap has no activity of its
		// own.
		assertEquals(DogActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
