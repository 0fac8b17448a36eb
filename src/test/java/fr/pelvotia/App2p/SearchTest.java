/*
 * Drives the search screen, reached from the main screen through the player. Each test builds a
 * small music tree, opens search through menu intents and types a query into editText1. It then
 * checks the found_list results and the long-press menu (0 play, 1 delete, 2 add to favorites, 3
 * edit tags), and what those choices leave in the preferences or the files. openSearch must run
 * first: it sets the music and player fields that searchFromPlayer and the assertions use.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.myid3.MyID3;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by openSearch; expected paths are built from it.
	 */
	private File music;
	private LecteurActivity player;

	// Music/Rock/Live/Big Song.mp3, Music/Rock/notes.txt, Music/other.ogg, Music/song two.MP3
	private SearchActivity openSearch() throws Exception {
		music = tmp.newFolder("Music");
		File live = new File(music, "Rock/Live");
		live.mkdirs();
		Host.mp3(new File(live, "Big Song.mp3"));
		new File(music, "Rock/notes.txt").createNewFile();
		new File(music, "other.ogg").createNewFile();
		new File(music, "song two.MP3").createNewFile();
		Host.settle(music);
		Host.playService();
		App2Activity app = Host.startApp().get();
		// Robolectric only records started activities, so the player is built by hand from the
		// intent the main screen's item2 menu fired.
		app.onOptionsItemSelected(new RoboMenuItem(R.id.item2));
		Intent toPlayer = shadowOf(app).getNextStartedActivity();
		player = Robolectric.buildActivity(LecteurActivity.class, toPlayer).setup().get();
		return searchFromPlayer();
	}

	private SearchActivity searchFromPlayer() {
		// The same step one level further: menu_search on the player fires the intent the search
		// screen is built from.
		player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
		Intent toSearch = shadowOf(player).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
		Host.idle();
		return search;
	}

	private static ListView results(SearchActivity search, String text) {
		((EditText) search.findViewById(R.id.editText1)).setText(text);
		return (ListView) search.findViewById(R.id.found_list);
	}

	// Long-presses result `position` and picks `item` of its menu; returns the dialog that opens.
	private static AlertDialog longPress(ListView list, int position, int item) {
		// No view and an id of 0 are passed, so the listener works from the position; the menu it
		// shows is then the latest dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle();
		// If the chosen item opens no dialog, this is still the menu dialog, which is how a
		// missing editor shows up as a null editNom.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.idle();
	}

	@Test
	public void eachChangeOfTheTextListsTheMatchingSongsOfEverySubFolder() throws Exception {
		SearchActivity search = openSearch();

		// Matching ignores case and reaches into Rock/Live; notes.txt is left out even for the
		// empty text, which lists the other three files.
		assertEquals(List.of("Big Song.mp3", "song two.MP3"), StartTest.items(results(search, "SONG").getAdapter()));
		assertEquals(List.of("Big Song.mp3", "other.ogg", "song two.MP3"), StartTest.items(results(search, "").getAdapter()));
		assertEquals(List.of(), StartTest.items(results(search, "notes").getAdapter()));
	}

	@Test
	public void aTapOrTheMenusPlayPlaysTheSongThroughTheService() throws Exception {
		SearchActivity search = openSearch();
		ListView list = results(search, "song");

		// Position 0 of the "song" results is Big Song, and playing it puts its full path first in
		// the RecentAdresses JSON array.
		list.performItemClick(null, 0, 0);
		Host.idle();
		assertTrue(play.player.isPlaying());
		assertTrue(Host.prefs().getString("RecentAdresses", "").startsWith("[\"" + music.getPath() + "/Rock/Live/Big Song.mp3\""));

		// Menu item 0 plays too, so song two.MP3 becomes the first recent path.
		longPress(list, 1, 0);
		assertTrue(Host.prefs().getString("RecentAdresses", "").startsWith("[\"" + music.getPath() + "/song two.MP3\""));
	}

	@Test
	public void deleteAfterConfirmationRemovesTheFileAndListsTheResultsAgain() throws Exception {
		SearchActivity search = openSearch();
		ListView list = results(search, "SONG");

		// Menu item 1 asks for confirmation; after the positive button the file is gone and the
		// same list shows the one remaining match.
		press(longPress(list, 1, 1), AlertDialog.BUTTON_POSITIVE);

		assertFalse(new File(music, "song two.MP3").exists());
		assertEquals(List.of("Big Song.mp3"), StartTest.items(list.getAdapter()));
	}

	@Test
	public void aResultIsAddedToANewOrAnExistingFavouritesList() throws Exception {
		SearchActivity search = openSearch();
		ListView list = results(search, "song");
		String song = music.getPath() + "/song two.MP3";

		// Item 2 opens a chooser of lists: entry 0 asks for a new name, and entry 1 is the
		// existing "My favorites". Each list is a JSON array stored under its own name, and
		// FavoriteNames keeps the names in order.
		AlertDialog chooser = longPress(list, 1, 2);
		shadowOf(chooser).clickOnItem(0);
		Host.idle();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.editNom)).setText("Road");
		press(name, AlertDialog.BUTTON_POSITIVE);
		assertEquals("[\"My favorites\",\"Road\"]", Host.prefs().getString("FavoriteNames", ""));
		assertEquals("[\"" + song + "\"]", Host.prefs().getString("Road", ""));

		shadowOf(longPress(list, 1, 2)).clickOnItem(1);
		Host.idle();
		assertEquals("[\"" + song + "\"]", Host.prefs().getString("My favorites", ""));
	}

	@Test
	public void editedTagsAreWrittenIntoTheFileAndReadBack() throws Exception {
		SearchActivity search = openSearch();
		ListView list = results(search, "big");
		File song = new File(music, "Rock/Live/Big Song.mp3");

		// Item 3 opens the editor with title, artist, album and track fields; the track text "7"
		// is stored as the number 7.
		AlertDialog editor = longPress(list, 0, 3);
		((EditText) editor.findViewById(R.id.editNom)).setText("Title");
		((EditText) editor.findViewById(R.id.editText2)).setText("Artist");
		((EditText) editor.findViewById(R.id.editText3)).setText("Album");
		((EditText) editor.findViewById(R.id.editText4)).setText("7");
		press(editor, AlertDialog.BUTTON_POSITIVE);

		// Reading the file back with MyID3 checks that the tags reached the file and not only the
		// screen.
		MusicMetadata tags = (MusicMetadata) new MyID3().read(song).getSimplified();
		assertEquals(List.of("Title", "Artist", "Album", 7), List.of(tags.getSongTitle(), tags.getArtist(), tags.getAlbum(), tags.getTrackNumber()));
		editor = longPress(list, 0, 3);
		assertEquals("Title", ((EditText) editor.findViewById(R.id.editNom)).getText().toString());
		assertEquals("Artist", ((EditText) editor.findViewById(R.id.editText2)).getText().toString());
		assertEquals("Album", ((EditText) editor.findViewById(R.id.editText3)).getText().toString());
		assertEquals("7", ((EditText) editor.findViewById(R.id.editText4)).getText().toString());
		// "song two.MP3" is empty, so its tags cannot be read and no editor opens.
		assertNull(longPress(results(search, "two"), 0, 3).findViewById(R.id.editNom));
	}

	@Test
	public void homeGoesBackToTheMainScreenAndBackClosesTheSearch() throws Exception {
		SearchActivity search = openSearch();
		search.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(App2Activity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertTrue(search.isFinishing());

		// A fresh search from the same player checks Back, since the first one is already
		// finishing.
		SearchActivity second = searchFromPlayer();
		second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
	}
}
