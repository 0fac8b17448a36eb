/*
 * Tests for SetMusicFolderActivity: when it opens on its own, how taps and back move between
 * folders, and how Select saves the folder. The helpers read the folder ListView and the path
 * label (R.id.AD), tap a list entry by its name and send a back key down. Expected lists come from
 * StartTest.items, so they are compared in adapter order.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen always starts at /mnt, which under Robolectric is the host's own /mnt: the tests read
 * it, write nothing there, and reach their temporary music folder by climbing to / and tapping down.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicFolderSetupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// The folders of the host's /mnt, only those with "sd" in their name unless all.
	private static List<String> mntFolders(boolean all) {
		// The expected list is sorted, so the screen's list has to be sorted by name the same way.
		List<String> names = new ArrayList<String>();
		for (File f : new File("/mnt").listFiles())
			if (f.isDirectory() && (all || f.getName().toLowerCase().contains("sd"))) names.add(f.getName());
		Collections.sort(names);
		return names;
	}

	private static ListView list(SetMusicFolderActivity screen) {
		return (ListView) screen.findViewById(R.id.folderList);
	}

	private static String shown(SetMusicFolderActivity screen) {
		return ((TextView) screen.findViewById(R.id.AD)).getText().toString();
	}

	private static void tap(SetMusicFolderActivity screen, String name) {
		// The name must be in the adapter's items. The click goes to that index, for both position
		// and id.
		int position = StartTest.items(list(screen).getAdapter()).indexOf(name);
		list(screen).performItemClick(null, position, position);
	}

	private static void back(SetMusicFolderActivity screen) {
		// Calls onKeyDown directly. On this screen, back climbs to the parent folder instead of
		// leaving.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theFirstStartOpensTheSetupWithItsDialogOnTheSdFoldersOfMnt() throws Exception {
		// No folder has been settled, so the main screen starts the setup screen at once.
		Host.playService();
		App2Activity app = Host.startApp().get();
		Intent setup = shadowOf(app).getNextStartedActivity();
		assertEquals(SetMusicFolderActivity.class.getName(), setup.getComponent().getClassName());

		SetMusicFolderActivity screen = Robolectric.buildActivity(SetMusicFolderActivity.class, setup).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.setup_dialog), shadowOf(dialog).getTitle().toString());
		assertEquals("/mnt", shown(screen));
		assertEquals(mntFolders(false), StartTest.items(list(screen).getAdapter()));
		// switch1 shows every folder, not only the ones with "sd" in the name.
		screen.findViewById(R.id.switch1).performClick();
		assertEquals(mntFolders(true), StartTest.items(list(screen).getAdapter()));
	}

	@Test
	public void aMissingMusicFolderShowsNotFoundAndOpensTheSetup() throws Exception {
		// The settled folder is never created, so the start shows not_found and opens the setup
		// screen.
		Host.settle(new File(tmp.getRoot(), "Gone"));
		Host.playService();
		App2Activity app = Host.startApp().get();
		assertEquals(app.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(SetMusicFolderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fromSettingsATapEntersBackClimbsAndSelectSavesTheFolderThatTheMainScreenLists() throws Exception {
		File music = tmp.newFolder("Music");
		// The text file is there to show that only folders and .mp3 files are listed: "Rock", then
		// "a.mp3".
		new File(music, "Rock").mkdir();
		new File(music, "a.mp3").createNewFile();
		new File(music, "notes.txt").createNewFile();
		// A different, existing folder is settled so the start opens the main screen. The sixth
		// preference (index 5) in settings opens the picker.
		Host.settle(tmp.newFolder("Old"));
		Host.playService();
		ParametresActivity2 settings = Host.openSettings(Host.startApp().get()).get();
		Host.tapPreference(settings, 5);
		SetMusicFolderActivity screen = Robolectric.buildActivity(SetMusicFolderActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

		// Showing all folders lets the climb through / reach temporary folders whose names lack
		// "sd".
		screen.findViewById(R.id.switch1).performClick();
		back(screen);
		assertEquals("/", shown(screen));
		// Iterating an absolute Path yields its names below the root. For /a/b/Music that is a, b,
		// Music, tapped in turn from /.
		for (Path name : music.toPath()) tap(screen, name.toString());
		assertEquals(music.getPath(), shown(screen));
		assertEquals(List.of("Rock", "a.mp3"), StartTest.items(list(screen).getAdapter()));
		tap(screen, "Rock");
		assertEquals(music.getPath() + "/Rock", shown(screen));
		back(screen);
		assertEquals(music.getPath(), shown(screen));

		// Select writes music_folder and starts the main screen, whose grid must list the same two
		// entries.
		screen.findViewById(R.id.select).performClick();
		assertEquals(music.getPath(), Host.prefs().getString("music_folder", null));
		App2Activity main = Robolectric.buildActivity(App2Activity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		Host.idle();
		assertEquals(List.of("Rock", "a.mp3"), StartTest.items(((GridView) main.findViewById(R.id.gridView2)).getAdapter()));
	}
}
