/*
 * Robolectric tests that drive the main screen's options menu and the dialogs it raises, then
 * check the play service's current song, the intents the app starts and the stored preferences.
 * Each test prepares the music folder and passes it to Host.settle, then starts the play service,
 * then the app, in that order. Menu items go through menu(), which idles the main looper so that
 * dialogs and posted work exist before the assertions look for them.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Feeds a fake menu item straight to onOptionsItemSelected, then idles so any dialog or
	 * started activity it posts is there for the caller to find.
	 */
	static void menu(App2Activity app, int item) {
		app.onOptionsItemSelected(new RoboMenuItem(item));
		Host.idle();
	}

	@Test
	public void playAllPlaysTheWholeLibraryOrTheCurrentFolderAndNextWalksIt() throws Exception {
		// Library: Music/A/a1.mp3, Music/B/b1.mp3 and Music/B/b2.mp3. With radio1 checked, Play
		// All (item5) walks the whole library, so next crosses from A into B.
		File music = tmp.newFolder("Music");
		File a1 = Host.mp3(new File(tmp.newFolder("Music", "A"), "a1.mp3"));
		File b1 = Host.mp3(new File(tmp.newFolder("Music", "B"), "b1.mp3"));
		// B already exists from the line above, so a relative path into it is enough.
		File b2 = Host.mp3(new File(music, "B/b2.mp3"));
		Host.settle(music);
		play service = Host.playService();
		App2Activity app = Host.startApp().get();

		menu(app, R.id.item5);
		((RadioButton) Host.dialog().findViewById(R.id.radio1)).setChecked(true);
		Host.yes();
		assertEquals(a1.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_NEXT);
		assertEquals(b1.getPath(), Host.playing(service));

		// The second grid entry is B. Once it is open, Play All with the dialog's default choice
		// plays only that folder: b1, then next gives b2.
		Host.tap((GridView) app.findViewById(R.id.gridView2), 1);
		menu(app, R.id.item5);
		Host.yes();
		assertEquals(b1.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_NEXT);
		assertEquals(b2.getPath(), Host.playing(service));
	}

	// A music folder without songs, then one that is gone: Play All plays nothing.
	@Test
	public void playAllWithNoSongOrAGoneFolderPlaysNothing() throws Exception {
		File music = tmp.newFolder("Music");
		File notes = new File(music, "notes.txt");
		notes.createNewFile();
		Host.settle(music);
		play service = Host.playService();
		App2Activity app = Host.startApp().get();
		// The first Play All runs on a folder whose only file is a text file.
		menu(app, R.id.item5);
		Host.yes();
		// The file goes first because File.delete removes only an empty folder.
		notes.delete();
		music.delete();
		menu(app, R.id.item5);
		Host.yes();
		// One check covers both runs, since neither one may leave a song selected.
		assertNull(service.music_selected);
	}

	@Test
	public void quitStopsTheServiceBroadcastsKillAndClosesTheScreens() throws Exception {
		File music = tmp.newFolder("Music");
		Host.mp3(new File(music, "b.mp3"));
		Host.settle(music);
		Host.playService();
		Application application = RuntimeEnvironment.getApplication();
		App2Activity app = Host.startApp().get();
		// Tapping entry 0 plays b.mp3, so item2 opens the player screen with that name in its
		// "value1" extra.
		Host.tap((GridView) app.findViewById(R.id.gridView2), 0);
		menu(app, R.id.item2);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(LecteurActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("b.mp3", player.getStringExtra("value1"));
		// The player screen is built from that intent so that a live LecteurActivity exists for
		// Quit to close.
		LecteurActivity lecteur = Robolectric.buildActivity(LecteurActivity.class, player).setup().get();

		// item4 must close the main screen and the open player screen, and stop the play service.
		menu(app, R.id.item4);
		assertTrue(app.isFinishing());
		assertEquals(play.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
		assertTrue(lecteur.isFinishing());

		// A fresh start checks the back key. It only asks for confirmation, and the screen
		// finishes only after yes.
		App2Activity again = Host.startApp().get();
		Host.back(again);
		assertEquals("Quit the app?", shadowOf(Host.dialog()).getMessage());
		assertFalse(again.isFinishing());
		Host.yes();
		assertTrue(again.isFinishing());
	}

	@Test
	public void menuLinksAndShare() throws Exception {
		Host.settle(tmp.newFolder("Music"));
		Host.playService();
		App2Activity app = Host.startApp().get();
		// item3 and item7 open web links, and item6 shares the app's store page as plain text.
		menu(app, R.id.item3);
		assertEquals("https://community.example/player", shadowOf(app).getNextStartedActivity().getDataString());
		menu(app, R.id.item7);
		assertEquals("https://translations.example", shadowOf(app).getNextStartedActivity().getDataString());
		menu(app, R.id.item6);
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=fr.pelvotia.App2p", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void welcomeOnTheFirstStartAndRatingAtTheSixtieth() throws Exception {
		// Here the folder preference is written directly rather than through Host.settle. The
		// first start shows the Welcome dialog and sets WELCOME1 to false.
		Host.prefs().edit().putString("music_folder", tmp.newFolder("Music").getPath()).commit();
		Host.playService();
		Host.startApp();
		assertEquals("Welcome", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(Host.prefs().getBoolean("WELCOME1", true));

		// With rate_count at 60, the next start asks for a rating. Yes opens the store page
		// through a market URI.
		Host.prefs().edit().putInt("rate_count", 60).commit();
		App2Activity app = Host.startApp().get();
		assertEquals("Do you like the app? Rate it on the store.", shadowOf(Host.dialog()).getMessage());
		Host.yes();
		assertEquals("market://details?id=fr.pelvotia.App2p", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
