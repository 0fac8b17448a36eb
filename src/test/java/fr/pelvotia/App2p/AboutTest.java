/*
 * Drives the About and Thank-you screens as a user reaches them from settings. Host sets up a
 * music folder, the play service and the app, then opens settings through the player's menu. The
 * test taps the settings entries at positions 6 and 7 and builds each screen from the intent that
 * settings started. The two helpers then check that each link view starts a view intent for its
 * address, and that Up returns to settings and closes the screen.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Clicks the link view, then takes the next intent Robolectric recorded as started by this
	 * screen; that intent must be ACTION_VIEW with exactly the expected data string.
	 */
	private static void assertOpens(Activity screen, int link, String address) {
		screen.findViewById(link).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(address, intent.getDataString());
	}

	/**
	 * Up arrives as android.R.id.home through onOptionsItemSelected. The screen must start
	 * settings, checked by class name, and also be finishing, so it closes instead of staying
	 * behind settings.
	 */
	private static void assertUpGoesToSettings(Activity screen) {
		screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(ParametresActivity2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutAndThankYouFromSettingsOpenTheirLinksAndGoUpToSettings() throws Exception {
		Host.settle(tmp.newFolder("Music"));
		Host.playService();
		ParametresActivity2 settings = Host.openSettings(Host.startApp().get()).get();

		// Position 6 of the settings list is the About entry and position 7, below, is Thank you.
		Host.tapPreference(settings, 6);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertOpens(about, R.id.twitter, "https://social.example/ExampleApp");
		assertOpens(about, R.id.google_plus, "https://community.example/communities/example");
		assertUpGoesToSettings(about);

		Host.tapPreference(settings, 7);
		ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertOpens(thanks, R.id.playstore, "market://details?id=fr.pelvotia.App2p");
		assertUpGoesToSettings(thanks);
	}
}
