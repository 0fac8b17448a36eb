/*
 * Runs the main screen with the large qualifier, where a side list (ListView0) sits beside the
 * page grids. The side list shows "All" on page 0, lists the favourite lists on Favorites (driving
 * gridView4), and lists the music folder's entries on Folders (driving gridView2). Long presses
 * open menus whose picks play, rename, delete or add to favourites, and playback is checked
 * through the bound service's current path.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

// A large screen: the main layout holds the side list (fragment2).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TwoPaneTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Made by music() before each test; played paths are compared with them.
	 */
	File a1, a2, o, b;
	play service;

	// Music/Album/{a1.mp3, a2.mp3}, Music/Other/o.mp3, Music/b.mp3
	@Before
	public void music() throws Exception {
		File music = tmp.newFolder("Music");
		// newFolder("Music", "Album") makes the subfolder, and a2 then goes into it by relative
		// path.
		a1 = Host.mp3(new File(tmp.newFolder("Music", "Album"), "a1.mp3"));
		a2 = Host.mp3(new File(music, "Album/a2.mp3"));
		o = Host.mp3(new File(tmp.newFolder("Music", "Other"), "o.mp3"));
		b = Host.mp3(new File(music, "b.mp3"));
		Host.settle(music);
		service = Host.playService();
	}

	static List<String> items(App2Activity app, int id) {
		return StartTest.items(((AdapterView<?>) app.findViewById(id)).getAdapter());
	}

	@Test
	public void onFavoritesTheSideListShowsTheListsAndPlaysRenamesAndDeletesThem() {
		Host.favorites("One", o);
		Host.favorites("Two", b, a1);
		App2Activity app = Host.startApp().get();
		ListView side = (ListView) app.findViewById(R.id.ListView0);
		assertEquals(List.of("All"), items(app, R.id.ListView0));
		// On Favorites, the side list shows the list names and the grid shows the first list's
		// songs until another list is tapped.
		Host.page(app, 1);
		assertEquals(List.of("One", "Two"), items(app, R.id.ListView0));
		assertEquals(List.of("o.mp3"), items(app, R.id.gridView4));
		Host.tap(side, 1);
		// The grid keeps the stored order b, a1 rather than sorting by name.
		assertEquals(List.of("b.mp3", "a1.mp3"), items(app, R.id.gridView4));

		// On a list, pick 0 plays it from its first song and CMD_NEXT moves to the next; pick 1
		// renames it, and pick 2 deletes it after a yes.
		Host.longPress(side, 1);
		Host.pick(0);
		assertEquals(b.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_NEXT);
		assertEquals(a1.getPath(), Host.playing(service));
		Host.longPress(side, 1);
		Host.pick(1);
		Host.name("Road");
		assertEquals(List.of("One", "Road"), items(app, R.id.ListView0));
		Host.longPress(side, 0);
		Host.pick(2);
		Host.yes();
		assertEquals(List.of("Road"), items(app, R.id.ListView0));
		assertEquals(List.of("b.mp3", "a1.mp3"), items(app, R.id.gridView4));
	}

	@Test
	public void onFoldersTheSideListOpensFoldersPlaysSongsAndFolders() {
		App2Activity app = Host.startApp().get();
		ListView side = (ListView) app.findViewById(R.id.ListView0);
		Host.page(app, 2);
		// The grid starts on the first entry, Album.
		assertEquals(List.of("Album", "Other", "b.mp3"), items(app, R.id.ListView0));
		assertEquals(List.of("a1.mp3", "a2.mp3"), items(app, R.id.gridView2));
		// Tapping a folder opens it in the grid; tapping a song plays it.
		Host.tap(side, 1);
		assertEquals(List.of("o.mp3"), items(app, R.id.gridView2));
		Host.tap(side, 2);
		assertEquals(b.getPath(), Host.playing(service));

		// Pick 0 on a folder plays it from a1, and next goes on to a2.
		Host.longPress(side, 0);
		Host.pick(0);
		assertEquals(a1.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_NEXT);
		assertEquals(a2.getPath(), Host.playing(service));
		Host.longPress(side, 2);
		assertEquals(List.of("Play", "Delete", "Add to favorites", "Edit tags"), Arrays.asList(shadowOf(Host.dialog()).getItems()));
		Host.pick(0);
		assertEquals(b.getPath(), Host.playing(service));
	}

	@Test
	public void aSideSongGoesIntoANewFavoritesList() {
		App2Activity app = Host.startApp().get();
		Host.page(app, 2);
		// Side position 2 is b.mp3; pick 2 adds it to favourites, the chooser's entry 0 makes a
		// new list, and "Road" is saved after "My favorites".
		Host.longPress((ListView) app.findViewById(R.id.ListView0), 2);
		Host.pick(2);
		Host.pick(0);
		Host.name("Road");
		assertEquals(List.of("My favorites", "Road"), Host.json("FavoriteNames"));
		assertEquals(List.of(b.getPath()), Host.json("Road"));
	}

	// d.MP3 is empty: it plays, but its tags cannot be read, so no tag editor opens.
	@Test
	public void aSideUpperCaseMp3PlaysAndItsUnreadableTagsOpenNoEditor() throws Exception {
		File d = new File(b.getParentFile(), "d.MP3");
		d.createNewFile();
		App2Activity app = Host.startApp().get();
		Host.page(app, 2);
		ListView side = (ListView) app.findViewById(R.id.ListView0);
		// With d.MP3 added, the side list reads Album, Other, b.mp3, d.MP3, so position 3 is the
		// new file; pick 3 is Edit tags.
		Host.tap(side, 3);
		assertEquals(d.getPath(), Host.playing(service));
		Host.longPress(side, 3);
		Host.pick(3);
		assertNull(Host.dialog().findViewById(R.id.editNom));
	}
}
