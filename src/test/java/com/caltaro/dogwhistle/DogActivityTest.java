package com.caltaro.dogwhistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DogActivityTest {

	private DogActivity activity;

	/** The host's part: Robolectric's MediaPlayer plays a clip only once told its length. */
	public static void setClipLengths() throws IllegalAccessException {
		for (Field clip : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(clipSource(clip.getInt(null)), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
	}

	private static DataSource clipSource(int resId) {
		return DataSource.toDataSource("android.resource://com.caltaro.dogwhistle/" + resId);
	}

	@Before
	public void start() throws IllegalAccessException {
		setClipLengths();
		activity = Robolectric.buildActivity(DogActivity.class).setup().get();
	}

	private Button button(int id) {
		return (Button) activity.findViewById(id);
	}

	@Test
	public void opensMainScreen() {
		assertEquals(9, ((Spinner) activity.findViewById(R.id.spinner_frequency)).getCount());
		assertEquals(5, ((Spinner) activity.findViewById(R.id.spinner_mode)).getCount());
		assertTrue(button(R.id.button_play).isEnabled());
		assertFalse(button(R.id.button_stop).isEnabled());
		for (int id : DogActivity.imageIds) {
			assertTrue(activity.findViewById(id) != null);
		}
	}
}
