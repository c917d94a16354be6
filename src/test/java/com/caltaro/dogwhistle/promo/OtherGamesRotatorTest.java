/*
 * Tests how OtherGamesRotator fills DogActivity's promo icons: which apps it shows from a saved
 * rotation index while skipping installed ones, and when that index moves on and wraps. It also
 * checks that a missing view keeps its slot, and that a tap opens a store page, falling back to
 * the web page when no store app takes the link. Rotation state is written straight into the
 * shared preferences the rotator reads, with its timestamp set a chosen time in the past. The last
 * test waits in real time for the background shake to animate an icon.
 */
package com.caltaro.dogwhistle.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.caltaro.dogwhistle.DogActivity;
import com.caltaro.dogwhistle.DogActivityTest;
import com.caltaro.dogwhistle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OtherGamesRotatorTest {

	private Context context;

	@Before
	public void setUp() throws IllegalAccessException {
		// DogActivity creates media players, so the clips need lengths before it is built.
		DogActivityTest.setClipLengths();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers the package with Robolectric's package manager so that isInstalled finds it.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * Stores the index through the rotator, then overwrites the last rotation time to msAgo before
	 * now; 0 means it just rotated.
	 */
	private void saveRotation(int index, long msAgo) {
		OtherGamesRotator.setRotationIndex(context, index);
		context.getSharedPreferences("thermalcamera.shared.name", Context.MODE_PRIVATE).edit()
				.putLong("thermalcamera.othergamesrotationtime", System.currentTimeMillis() - msAgo).commit();
	}

	/**
	 * Checks that the slot's icon is visible and returns the drawable resource it was made from.
	 */
	private int shownIcon(Activity activity, int view) {
		ImageView image = (ImageView) activity.findViewById(DogActivity.imageIds[view]);
		assertEquals(View.VISIBLE, image.getVisibility());
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsFirstFiveAppsNotInstalledFromSavedIndex() {
		// From index 11 the five slots take the next apps that are not installed, skipping both
		// the one installed under its primary package and the one installed under its alternate.
		saveRotation(11, 0);
		install("com.caltaro.soundmeterhd"); // 410, primary package
		install("com.sam.dogvision");        // 417, alternate package
		DogActivity activity = Robolectric.buildActivity(DogActivity.class).setup().get();

		int[] expected = {R.drawable.apps_412, R.drawable.apps_415, R.drawable.apps_402,
				R.drawable.apps_401, R.drawable.apps_1};
		for (int view = 0; view < expected.length; view++) {
			assertEquals(expected[view], shownIcon(activity, view));
		}
	}

	@Test
	public void indexMovesOnAfterTwoMinutesAndWraps() {
		DogActivity activity = Robolectric.buildActivity(DogActivity.class).create().get();
		// One minute after the last rotation the index stays at 3; three minutes after, it moves
		// from 3 to 7 and the first slot shows apps_405.
		saveRotation(3, 60 * 1000);
		OtherGamesRotator.showApps(activity);
		assertEquals(3, OtherGamesRotator.getRotationIndex(activity));

		saveRotation(3, 3 * 60 * 1000);
		OtherGamesRotator.showApps(activity);
		assertEquals(7, OtherGamesRotator.getRotationIndex(activity));
		assertEquals(R.drawable.apps_405, shownIcon(activity, 0));

		// Advancing from 12 wraps the index to 0.
		saveRotation(12, 3 * 60 * 1000);
		OtherGamesRotator.showApps(activity);
		assertEquals(0, OtherGamesRotator.getRotationIndex(activity));
	}

	@Test
	public void viewMissingFromTheLayoutKeepsItsSlot() {
		saveRotation(0, 0);
		DogActivity activity = Robolectric.buildActivity(DogActivity.class).create().get();
		// iv_widget is not in this screen, yet it still uses up the second entry: view 2 shows the
		// third app, not the second.
		OtherGamesRotator.init(activity, new int[] {R.id.og_1, R.id.iv_widget, R.id.og_3});
		OtherGamesRotator.showApps(activity);
		assertEquals(R.drawable.apps_417, shownIcon(activity, 0));
		assertEquals(R.drawable.apps_401, shownIcon(activity, 2));
	}

	@Test
	public void tappingAnIconOpensItsStorePage() {
		// At index 0 the second icon is the transparentphone app, and a tap opens its market link.
		saveRotation(0, 0);
		DogActivity activity = Robolectric.buildActivity(DogActivity.class).setup().get();
		activity.findViewById(R.id.og_2).performClick();
		assertEquals("market://details?id=com.caltaro.transparentphone",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void storePageFallsBackToTheWebWithoutAStoreApp() {
		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.caltaro.voice");
		// Only the https form resolves, and checkActivities makes startActivity throw for
		// unresolved intents, so the market link fails and openStore retries with the web page.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		// A plain Activity suffices, since openStore only needs something to start activities
		// from.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageChecker.getInstance(activity).openStore(activity, "com.caltaro.voice", "com.sam.voice");
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void resumedScreenShakesOnePromoIcon() throws InterruptedException {
		DogActivity activity = Robolectric.buildActivity(DogActivity.class).setup().get();
		// The shake comes from a thread sleeping in real time, so the test waits up to 20 s of
		// wall time. It runs main-looper tasks one at a time and checks after each whether any
		// promo icon has an animation.
		long deadline = System.currentTimeMillis() + 20000;
		View shaken = null;
		while (shaken == null && System.currentTimeMillis() < deadline) {
			if (ShadowLooper.shadowMainLooper().isIdle()) {
				Thread.sleep(50); // ShakeThread posts after its 5 s sleep
				continue;
			}
			ShadowLooper.shadowMainLooper().runOneTask();
			for (int id : DogActivity.imageIds) {
				if (activity.findViewById(id).getAnimation() != null) {
					shaken = activity.findViewById(id);
				}
			}
		}
		assertNotNull(shaken);
		// The shaken icon must be one that is showing.
		assertEquals(View.VISIBLE, shaken.getVisibility());
	}
}
