/*
 * Opens the settings screen over a folder holding Album and song.mp3. It checks that the five
 * choices land in the preferences under the keys the other screens read. It also checks that a
 * theme picked there recolours both the settings screen and the music-folder screen once each is
 * paused and resumed. Up from settings returns to the main screen, which follows the stored viewer
 * choice.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<ParametresActivity2> openSettings() throws Exception {
		File music = tmp.newFolder("Music");
		new File(music, "Album").mkdir();
		new File(music, "song.mp3").createNewFile();
		Host.settle(music);
		Host.playService();
		return Host.openSettings(Host.startApp().get());
	}

	// Picks the entry at this position in the list dialog of the setting at that position.
	private static void choose(ParametresActivity2 settings, int setting, int entry) {
		// Positions follow the preference list, as the tests below use it: 0 theme, 1 viewer, 2
		// recent count, 3 and 4 switches, and 5 opens the music-folder screen.
		Host.tapPreference(settings, setting);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		Host.idle();
	}

	/**
	 * Resolves the theme's colorPrimary; with resolveRefs true the data field holds the colour
	 * itself, so it compares directly with getColor.
	 */
	private static int colorPrimary(Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}

	@Test
	public void settingsStoreTheFiveChoicesAsTheScreensReadThemAndUpGoesToTheMainScreen() throws Exception {
		ParametresActivity2 settings = openSettings().get();

		// Entry 1 of the first three lists stores "n", "l" and "B"; tapping settings 3 and 4 turns
		// their booleans on.
		choose(settings, 0, 1);
		choose(settings, 1, 1);
		choose(settings, 2, 1);
		Host.tapPreference(settings, 3);
		Host.tapPreference(settings, 4);

		assertEquals("n", Host.prefs().getString("Themes", null));
		assertEquals("l", Host.prefs().getString("viewer", null));
		assertEquals("B", Host.prefs().getString("RECENT", null));
		assertTrue(Host.prefs().getBoolean("Icons", false));
		assertTrue(Host.prefs().getBoolean("MMROVERJPG", false));
		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = shadowOf(settings).getNextStartedActivity();
		assertEquals(App2Activity.class.getName(), up.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// The main screen is built from the Up intent; with viewer "l" its folder page shows
		// ListView2, listing Album and song.mp3.
		App2Activity main = Robolectric.buildActivity(App2Activity.class, up).setup().get();
		Host.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ListView2).getVisibility());
		assertEquals(List.of("Album", "song.mp3"), StartTest.items(((ListView) main.findViewById(R.id.ListView2)).getAdapter()));
	}

	@Test
	public void aThemeChosenInSettingsIsAppliedWhenTheScreenComesBack() throws Exception {
		ActivityController<ParametresActivity2> settings = openSettings();
		Host.tapPreference(settings.get(), 5);
		ActivityController<SetMusicFolderActivity> folders = Robolectric.buildActivity(SetMusicFolderActivity.class,
				shadowOf(settings.get()).getNextStartedActivity()).setup();
		// Before any choice, both screens use the bluebeam primary colour.
		assertEquals(settings.get().getColor(R.color.bluebeam), colorPrimary(settings.get()));
		assertEquals(settings.get().getColor(R.color.bluebeam), colorPrimary(folders.get()));

		choose(settings.get(), 0, 1);
		// The new theme is checked after each screen is paused and resumed, which is when it comes
		// back on screen.
		settings.pause().resume();
		folders.pause().resume();
		Host.idle();

		assertEquals(settings.get().getColor(R.color.dark3), colorPrimary(settings.get()));
		assertEquals(settings.get().getColor(R.color.dark3), colorPrimary(folders.get()));
	}
}
