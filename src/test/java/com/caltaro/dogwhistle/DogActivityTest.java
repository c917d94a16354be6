/*
 * Drives DogActivity under Robolectric through its spinners and its Play, Stop and Info buttons.
 * It checks the screen's state, the chosen clip, where the clip starts and whether it loops, that
 * old players are released when the screen is recreated, and when the rating prompt appears. Each
 * test builds a fresh activity after every raw clip has been given a 10 s length. The helpers
 * select a spinner item and idle the looper, press Play and return currentPlayer, and bound a
 * player's position by the clock time since the click.
 */
package com.caltaro.dogwhistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DogActivityTest {

	private DogActivity activity;

	/** The host's part: Robolectric's MediaPlayer plays a clip only once told its length. */
	public static void setClipLengths() throws IllegalAccessException {
		// Reads each static int id of R.raw by reflection and registers a 10000 ms length with no
		// preparation delay for that clip's URI. It is public and static so OtherGamesRotatorTest
		// can call it before building DogActivity.
		for (Field clip : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(clipSource(clip.getInt(null)), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
	}

	/**
	 * This URI is both the key registered above and the expected data source in
	 * playStartsTheChosenToneAndStopResets, so the two must match.
	 */
	private static DataSource clipSource(int resId) {
		return DataSource.toDataSource("android.resource://com.caltaro.dogwhistle/" + resId);
	}

	@Before
	public void start() throws IllegalAccessException {
		setClipLengths();
		activity = Robolectric.buildActivity(DogActivity.class).setup().get();
	}

	private void select(int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Spinner selection callbacks arrive through the main looper, so idling 100 ms lets the
		// activity handle and store the choice before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private Button button(int id) {
		return (Button) activity.findViewById(id);
	}

	/**
	 * Uptime at the last Play click; assertPlaysFrom uses it to bound how far the clip may have
	 * moved.
	 */
	private long clicked;

	private MediaPlayer play(int mode) {
		select(R.id.spinner_mode, mode);
		// Taken after select, because select's 100 ms idle also advances the clock.
		clicked = SystemClock.uptimeMillis();
		button(R.id.button_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity.currentPlayer;
	}

	/** The clip moves on with Robolectric's clock, which frames (a shake's too) advance while the seek completes. */
	private void assertPlaysFrom(int start, MediaPlayer player) {
		int position = player.getCurrentPosition();
		// Example: mode 0 seeks to 9000, so if 40 ms passed since the click the position must lie
		// within 9000..9040.
		assertTrue(position + " from " + start, position >= start && position <= start + SystemClock.uptimeMillis() - clicked);
	}

	@Test
	public void opensMainScreen() {
		// Nine tones and five modes are offered, and Stop starts disabled.
		assertEquals(9, ((Spinner) activity.findViewById(R.id.spinner_frequency)).getCount());
		assertEquals(5, ((Spinner) activity.findViewById(R.id.spinner_mode)).getCount());
		assertTrue(button(R.id.button_play).isEnabled());
		assertFalse(button(R.id.button_stop).isEnabled());
		for (int id : DogActivity.imageIds) {
			assertTrue(activity.findViewById(id) != null);
		}
	}

	@Test
	public void choicesAreKeptAcrossLaunches() {
		// Choices are saved on selection and read back into a second activity's spinners.
		select(R.id.spinner_frequency, 7);
		select(R.id.spinner_mode, 4);
		assertEquals(7, DogPrefs.getFrequency(activity));
		assertEquals(4, DogPrefs.getMode(activity));

		DogActivity next = Robolectric.buildActivity(DogActivity.class).setup().get();
		assertEquals(7, ((Spinner) next.findViewById(R.id.spinner_frequency)).getSelectedItemPosition());
		assertEquals(4, ((Spinner) next.findViewById(R.id.spinner_mode)).getSelectedItemPosition());
	}

	@Test
	public void playStartsTheChosenToneAndStopResets() {
		// The last frequency, position 8, plays the sound22 clip.
		select(R.id.spinner_frequency, 8);
		MediaPlayer player = play(0);
		assertEquals(clipSource(R.raw.sound22), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertFalse(button(R.id.button_play).isEnabled());
		assertTrue(button(R.id.button_stop).isEnabled());

		button(R.id.button_stop).performClick();
		// Stop leaves the player prepared rather than released.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
		assertTrue(button(R.id.button_play).isEnabled());
		assertFalse(button(R.id.button_stop).isEnabled());
	}

	@Test
	public void eachModeSetsWhereAndHowTheClipPlays() {
		// Modes 0, 1 and 2 start the 10 s clip at 9, 8 and 5 s.
		int[] seekPoints = {9000, 8000, 5000};
		for (int mode = 0; mode < seekPoints.length; mode++) {
			assertPlaysFrom(seekPoints[mode], play(mode));
			button(R.id.button_stop).performClick();
		}

		// Mode 3 resumes where the current player stands: it is sought to 3000 here, then plays
		// from 3000 without looping.
		activity.currentPlayer.seekTo(3000);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = play(3);
		assertPlaysFrom(3000, player);
		assertFalse(player.isLooping());
		button(R.id.button_stop).performClick();

		// Mode 4 loops; mode 1 is checked after it to show that looping is turned off again.
		assertTrue(play(4).isLooping());
		button(R.id.button_stop).performClick();
		assertFalse(play(1).isLooping());
	}

	@Test
	public void recreatedScreenReleasesEveryOldPlayer() {
		final List<ShadowMediaPlayer> created = new ArrayList<>();
		// Collects the shadow of every MediaPlayer created from here on, including those made
		// during setup.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
		ActivityController<DogActivity> screen = Robolectric.buildActivity(DogActivity.class).setup();
		screen.get().clickPlay(null);
		List<ShadowMediaPlayer> old = new ArrayList<>(created);
		// Setup plus one Play are expected to make 18 players.
		assertEquals(18, old.size());
		// Recreation must bring every old player to END (released), and the new screen must still
		// play.
		screen.recreate();
		for (ShadowMediaPlayer player : old) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
		screen.get().clickPlay(null);
		assertTrue(screen.get().currentPlayer.isPlaying());
	}

	@Test
	public void clipEndResetsButtons() {
		play(0);
		// Mode 0 leaves 1 s of the 10 s clip, so 1.5 s of idle passes its end and the buttons
		// reset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(button(R.id.button_play).isEnabled());
		assertFalse(button(R.id.button_stop).isEnabled());
	}

	/** Presses Play, then Stop; returns the rating prompt when Play opened it. */
	private AlertDialog pressPlay() {
		ShadowDialog.reset();
		button(R.id.button_play).performClick();
		button(R.id.button_stop).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only a dialog still showing counts, so an earlier dismissed prompt yields null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void answer(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ratingPromptEveryThirdPressFiveMinutesApartUntilRated() {
		// Prompts fall on presses 1, 4, 7 and so on, and only when five minutes have passed since
		// the last prompt and the app is not yet rated.
		AlertDialog prompt = pressPlay();
		assertTrue(prompt != null);
		answer(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());
		assertFalse(DogPrefs.isRated(activity));

		assertTrue(pressPlay() == null);
		assertTrue(pressPlay() == null);
		// The fourth press is a third press, but it comes within five minutes of the first prompt.
		assertTrue("not within five minutes of the last prompt", pressPlay() == null);

		// Moves the last prompt six minutes into the past so the time condition holds.
		activity.lastDialogTime -= 6 * 60 * 1000;
		assertTrue(pressPlay() == null);
		assertTrue(pressPlay() == null);
		prompt = pressPlay();
		assertTrue("the seventh press is a third press", prompt != null);
		answer(prompt, DialogInterface.BUTTON_POSITIVE);
		assertTrue(DogPrefs.isRated(activity));
		assertEquals("market://details?id=com.caltaro.dogwhistle",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// With the time condition met again, the tenth press is a third press, yet a rated app
		// gets no prompt.
		activity.lastDialogTime -= 6 * 60 * 1000;
		for (int press = 0; press < 3; press++) {
			assertTrue("never once rated", pressPlay() == null);
		}
	}

	@Test
	public void infoButtonShowsDescription() {
		button(R.id.button_info).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.descinfo), shadowOf(dialog).getMessage().toString());
	}
}
