/*
 * Exercises the favorites page, gridView4 on page 1 of the pager, through the gestures Host
 * simulates. Each test either writes lists into preferences with Host.favorites or lets the first
 * start create the default list. It then opens lists, plays tracks, walks them with next and
 * previous broadcasts, and edits them through the long-press dialogs. Results are checked both on
 * screen, through the grid adapter's items, and in the stored JSON. FavoriteNames holds the shown
 * names, FavoriteOriginalNames holds the keys, and each key holds its list's song paths.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesPageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File a1, a2, b, x;
	play service;

	// Music/Album/{a1.mp3, a2.mp3}, Music/b.mp3, Music/x.mp3
	@Before
	public void music() throws Exception {
		File music = tmp.newFolder("Music");
		File album = new File(music, "Album");
		album.mkdir();
		// Host.mp3 writes mp3 frames without tags, so each file is read as an mp3.
		a1 = Host.mp3(new File(album, "a1.mp3"));
		a2 = Host.mp3(new File(album, "a2.mp3"));
		b = Host.mp3(new File(music, "b.mp3"));
		x = Host.mp3(new File(music, "x.mp3"));
		Host.settle(music);
		service = Host.playService();
	}

	static List<String> items(App2Activity app) {
		return StartTest.items(((GridView) app.findViewById(R.id.gridView4)).getAdapter());
	}

	static GridView page(App2Activity app) {
		return (GridView) app.findViewById(R.id.gridView4);
	}

	@Test
	public void firstStartMakesTheDefaultListAndBackLeavesAListThenAsksToQuit() {
		App2Activity app = Host.startApp().get();
		// The first start makes one list whose key and shown name are the same, stored as an empty
		// JSON array.
		assertEquals(List.of("My favorites"), items(app));
		assertEquals(List.of("My favorites"), Host.json("FavoriteOriginalNames"));
		assertEquals(List.of(), Host.json("My favorites"));

		// Opening the empty list shows the empty_favoris view and a title built from the list's
		// name.
		Host.tap(page(app), 0);
		assertEquals(List.of(), items(app));
		assertEquals(View.VISIBLE, app.findViewById(R.id.empty_favoris).getVisibility());
		assertEquals("Favorites: My favorites", ((TextView) app.findViewById(R.id.FavorisTitlePage)).getText().toString());
		// The first Back leaves the open list for the list of lists; the second one asks to quit.
		Host.page(app, 1);
		Host.back(app);
		assertEquals(List.of("My favorites"), items(app));
		Host.back(app);
		assertEquals("Quit the app?", shadowOf(Host.dialog()).getMessage());
	}

	@Test
	public void aTrackOfTheOpenListPlaysAndNextAndPreviousWalkThatList() {
		Host.favorites("One", x);
		Host.favorites("Two", b, a1);
		App2Activity app = Host.startApp().get();
		// Row 1 is Two, and its entries are shown by file name.
		Host.tap(page(app), 1);
		assertEquals(List.of("b.mp3", "a1.mp3"), items(app));
		// Playing row 0 plays within the open list, so next moves from b to a1 and previous
		// returns to b.
		Host.tap(page(app), 0);
		assertEquals(b.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_NEXT);
		assertEquals(a1.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_PREVIOUS);
		assertEquals(b.getPath(), Host.playing(service));
	}

	@Test
	public void trackLongPressPlaysMovesAndDeletes() {
		Host.favorites("One", x);
		Host.favorites("Two", b, a1, a2);
		App2Activity app = Host.startApp().get();
		Host.tap(page(app), 1);
		Host.longPress(page(app), 1);
		// Play on row 1 starts a1, and next goes to a2, the list's following entry.
		assertEquals(List.of("Play", "Delete", "Move"), Arrays.asList(shadowOf(Host.dialog()).getItems()));
		Host.pick(0);
		assertEquals(a1.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_NEXT);
		assertEquals(a2.getPath(), Host.playing(service));

		Host.longPress(page(app), 2);
		Host.pick(2);
		// The move picker starts at the track's 1-based position, 3 for a2. Setting it to 1 puts
		// a2 first and shifts b and a1 down, both in storage and on screen.
		NumberPicker picker = (NumberPicker) Host.dialog().findViewById(R.id.numberPicker1);
		assertEquals(3, picker.getValue());
		picker.setValue(1);
		Host.yes();
		assertEquals(List.of(a2.getPath(), b.getPath(), a1.getPath()), Host.json("Two"));
		assertEquals(List.of("a2.mp3", "b.mp3", "a1.mp3"), items(app));

		Host.longPress(page(app), 1);
		// Delete, confirmed with Yes, removes b from the stored list and from the grid.
		Host.pick(1);
		Host.yes();
		assertEquals(List.of(a2.getPath(), a1.getPath()), Host.json("Two"));
		assertEquals(List.of("a2.mp3", "a1.mp3"), items(app));
	}

	@Test
	public void listLongPressPlaysTheListRenamesAndDeletes() {
		Host.favorites("One", x);
		Host.favorites("Two", b, a1);
		App2Activity app = Host.startApp().get();
		// A long press on a list, rather than on a track, offers list actions. Play starts the
		// list's first song, and next continues within that list.
		Host.longPress(page(app), 1);
		assertEquals(List.of("Play", "Rename", "Delete"), Arrays.asList(shadowOf(Host.dialog()).getItems()));
		Host.pick(0);
		assertEquals(b.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_NEXT);
		assertEquals(a1.getPath(), Host.playing(service));

		Host.longPress(page(app), 1);
		Host.pick(1);
		// The rename dialog starts with the current name. Renaming changes only the shown name:
		// the keys stay One and Two, so the songs stay under the same key.
		assertEquals("Two", ((EditText) Host.dialog().findViewById(R.id.editNom)).getText().toString());
		Host.name("Road");
		assertEquals(List.of("One", "Road"), items(app));
		assertEquals(List.of("One", "Two"), Host.json("FavoriteOriginalNames"));

		// Deleting One removes it from the grid and from the keys.
		Host.longPress(page(app), 0);
		Host.pick(2);
		Host.yes();
		assertEquals(List.of("Road"), items(app));
		assertEquals(List.of("Two"), Host.json("FavoriteOriginalNames"));
	}

	@Test
	public void playListOnAnEmptyListOrAMissingFirstSongPlaysNothing() {
		// Gone still lists a1 and a2, but both files and their folder are then deleted.
		Host.favorites("Empty");
		Host.favorites("Gone", a1, a2);
		a1.delete();
		a2.delete();
		a1.getParentFile().delete();
		App2Activity app = Host.startApp().get();
		Host.longPress(page(app), 0);
		Host.pick(0);
		// The empty list and the list whose first song is missing each show a toast, and neither
		// one selects a song.
		assertEquals("No favorites yet", ShadowToast.getTextOfLatestToast());
		Host.longPress(page(app), 1);
		Host.pick(0);
		assertEquals("Not found", ShadowToast.getTextOfLatestToast());
		assertEquals(null, service.music_selected);
	}

	// Relative entries of an .m3u, with either separator, resolve against the music folder.
	@Test
	public void anM3uImportGivesTheResolvedPathsOnly() throws Exception {
		App2Activity app = Host.startApp().get();
		File m3u = new File(b.getParentFile(), "list.m3u");
		Files.write(m3u.toPath(), List.of("#EXTM3U", "..\\Album\\a1.mp3", "../b.mp3"));
		// The favorites fragment is found by the tag that FragmentPagerAdapter gives page 1 of
		// R.id.pager.
		Favoris_fragment favorites = (Favoris_fragment) app.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// The #EXTM3U header is skipped, and both lines resolve against the folder of the .m3u's
		// parent. A second read gives the same result.
		assertEquals(List.of(a1.getPath(), b.getPath()), favorites.readm3u(m3u.getPath()));
		assertEquals(List.of(a1.getPath(), b.getPath()), favorites.readm3u(m3u.getPath()));
	}
}
