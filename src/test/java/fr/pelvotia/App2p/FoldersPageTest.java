/*
 * Exercises the folders page, which browses the music folder set by Host.settle: gridView2, or
 * ListView2 when the viewer preference is "l". The setup builds an album folder with two songs and
 * a JPEG, plus a loose song, an .m3u and a text file. Tests tap and long-press rows through Host.
 * They then check the adapter's items, what the play service plays, the dialogs shown, the files
 * on disk and the JSON lists in preferences.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoldersPageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File music, album, a1, a2, b;
	play service;

	// Music/Album/{a1.mp3, a2.mp3, cover.jpg}, Music/b.mp3, Music/list.m3u, Music/notes.txt
	@Before
	public void music() throws Exception {
		music = tmp.newFolder("Music");
		album = new File(music, "Album");
		album.mkdir();
		a1 = Host.mp3(new File(album, "a1.mp3"));
		a2 = Host.mp3(new File(album, "a2.mp3"));
		b = Host.mp3(new File(music, "b.mp3"));
		// A 30 by 20 JPEG; the list-viewer test checks for a width of 30 to tell that this file
		// became the folder's icon.
		try (FileOutputStream out = new FileOutputStream(new File(album, "cover.jpg"))) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The two relative lines use backslashes and resolve against Music. The import test
		// expects only a2 and b from this file, so the C: line gives no path.
		Files.write(new File(music, "list.m3u").toPath(), Arrays.asList("#EXTM3U", "..\\Album\\a2.mp3", "C:\\other.mp3", "..\\b.mp3"));
		// Not music: it never appears among the grid's items.
		new File(music, "notes.txt").createNewFile();
		Host.settle(music);
		service = Host.playService();
	}

	GridView grid(App2Activity app) {
		return (GridView) app.findViewById(R.id.gridView2);
	}

	@Test
	public void gridListsEntersAFolderPlaysASongAndBackClimbsThenAsksToQuit() {
		App2Activity app = Host.startApp().get();
		GridView grid = grid(app);
		// Only the folder, the mp3 and the m3u are listed; notes.txt is left out.
		assertEquals(List.of("Album", "b.mp3", "list.m3u"), StartTest.items(grid.getAdapter()));

		Host.tap(grid, 0);
		assertEquals(List.of("a1.mp3", "a2.mp3"), StartTest.items(grid.getAdapter()));
		assertEquals("Album", ((TextView) app.findViewById(R.id.ListTitlePage)).getText().toString());
		// Row 1 inside Album is a2. Playing it also sets the album art to the folder's cover.jpg.
		Host.tap(grid, 1);
		assertEquals(a2.getPath(), Host.playing(service));
		assertEquals("cover.jpg", service.currentAlbumArt);

		// Back from inside Album climbs to Music even after a page switch; at the top, Back asks
		// to quit.
		Host.page(app, 2);
		Host.back(app);
		assertEquals(List.of("Album", "b.mp3", "list.m3u"), StartTest.items(grid.getAdapter()));
		Host.back(app);
		assertEquals("Quit the app?", shadowOf(Host.dialog()).getMessage());
	}

	@Test
	public void listViewerWithIconsShowsAFoldersJpgAndPlaysFromTheList() {
		Host.prefs().edit().putString("viewer", "l").putBoolean("Icons", true).commit();
		// Runs AsyncTasks inline, so the icons are loaded before the list rows are read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		App2Activity app = Host.startApp().get();
		ListView list = (ListView) app.findViewById(R.id.ListView2);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, grid(app).getVisibility());
		Bitmap icon = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.icon2)).getDrawable()).getBitmap();
		assertEquals(30, icon.getWidth());
		// The icon cache counts bytes, as its bound does.
		LruCache<?, Bitmap> cache = ((List_fragment) app.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2")).cache;
		// The sum of getByteCount over the cached bitmaps must equal the cache's size, so each
		// entry is counted in bytes. For example, a 30 by 20 bitmap at 4 bytes per pixel counts
		// 2400.
		int bytes = 0;
		for (Bitmap cached : cache.snapshot().values()) bytes += cached.getByteCount();
		assertEquals(bytes, cache.size());

		Host.tap(list, 0);
		assertEquals(List.of("a1.mp3", "a2.mp3"), StartTest.items(list.getAdapter()));
		Host.tap(list, 0);
		assertEquals(a1.getPath(), Host.playing(service));
	}

	// d.MP3 is empty: it plays, but its tags cannot be read, so no tag editor opens.
	@Test
	public void anUpperCaseMp3PlaysFromTheGridAndTheListAndItsUnreadableTagsOpenNoEditor() throws Exception {
		// d.MP3 becomes row 2 of the grid, after Album and b.mp3.
		File d = new File(music, "d.MP3");
		d.createNewFile();
		GridView grid = grid(Host.startApp().get());
		Host.tap(grid, 2);
		assertEquals(d.getPath(), Host.playing(service));
		Host.longPress(grid, 2);
		// Choice 3 is Edit tags; the latest dialog having no name field shows that no editor
		// opened.
		Host.pick(3);
		assertNull(Host.dialog().findViewById(R.id.editNom));

		Host.prefs().edit().putString("viewer", "l").commit();
		ListView list = (ListView) Host.startApp().get().findViewById(R.id.ListView2);
		// Row 1 of Music is b.mp3; playing it first means the check below can only pass if the
		// second tap chose d.MP3.
		Host.tap(list, 1);
		Host.tap(list, 2);
		assertEquals(d.getPath(), Host.playing(service));
		Host.longPress(list, 2);
		Host.pick(3);
		assertNull(Host.dialog().findViewById(R.id.editNom));
	}

	@Test
	public void songLongPressPlaysOrDeletesAfterAConfirmation() {
		GridView grid = grid(Host.startApp().get());
		Host.longPress(grid, 1);
		assertEquals(List.of("Play", "Delete", "Add to favorites", "Edit tags"), Arrays.asList(shadowOf(Host.dialog()).getItems()));
		Host.pick(0);
		assertEquals(b.getPath(), Host.playing(service));

		Host.longPress(grid, 1);
		Host.pick(1);
		// The confirmation names the file. Yes deletes it from disk and from the grid.
		assertEquals("Delete b.mp3?", shadowOf(Host.dialog()).getMessage());
		Host.yes();
		assertFalse(b.exists());
		assertEquals(List.of("Album", "list.m3u"), StartTest.items(grid.getAdapter()));
	}

	@Test
	public void songLongPressAddsToANewOrAnExistingListAndEditsTags() {
		GridView grid = grid(Host.startApp().get());
		Host.longPress(grid, 1);
		// Add to favorites, then row 0, creates a new list: Road is appended to FavoriteNames and
		// holds b's path.
		Host.pick(2);
		Host.pick(0);
		Host.name("Road");
		assertEquals(List.of("My favorites", "Road"), Host.json("FavoriteNames"));
		assertEquals(List.of(b.getPath()), Host.json("Road"));
		Host.longPress(grid, 1);
		// Row 1 of the list chooser is the existing My favorites list.
		Host.pick(2);
		Host.pick(1);
		assertEquals(List.of(b.getPath()), Host.json("My favorites"));

		Host.longPress(grid, 1);
		Host.pick(3);
		// The four edited tags are shown again when the editor reopens on the same song.
		String[] tags = { "Song", "Singer", "Record", "7" };
		int[] fields = { R.id.editNom, R.id.editText2, R.id.editText3, R.id.editText4 };
		for (int i = 0; i < 4; i++) ((EditText) Host.dialog().findViewById(fields[i])).setText(tags[i]);
		Host.yes();
		Host.longPress(grid, 1);
		Host.pick(3);
		for (int i = 0; i < 4; i++) assertEquals(tags[i], ((EditText) Host.dialog().findViewById(fields[i])).getText().toString());
	}

	@Test
	public void folderLongPressPlaysItsFirstSongAndNextWalksIt() {
		GridView grid = grid(Host.startApp().get());
		// Play on a folder starts its first song, a1, and next moves to a2 within the folder.
		Host.longPress(grid, 0);
		Host.pick(0);
		assertEquals(a1.getPath(), Host.playing(service));
		Host.broadcast(App2Activity.CMD_NEXT);
		assertEquals(a2.getPath(), Host.playing(service));
	}

	@Test
	public void anM3uTapPutsItsRelativeLinesIntoANewList() {
		GridView grid = grid(Host.startApp().get());
		// Tapping the m3u opens an import chooser whose row 0 makes a new list. Mix receives a2
		// and b in line order.
		Host.tap(grid, 2);
		Host.pick(0);
		Host.name("Mix");
		assertEquals(List.of("My favorites", "Mix"), Host.json("FavoriteNames"));
		assertEquals(List.of(a2.getPath(), b.getPath()), Host.json("Mix"));
	}

	// A renamed list keeps its first name as its key.
	@Test
	public void anM3uImportIntoARenamedListGoesUnderTheListsKey() {
		// The list is shown as "Road trip" but keyed by "road", and row 1 of the import chooser
		// picks this existing list.
		Host.prefs().edit().putBoolean("putMyFavoriteSongs", false).putString("FavoriteNames", "[\"Road trip\"]")
				.putString("FavoriteOriginalNames", "[\"road\"]").putString("road", "[]").commit();
		GridView grid = grid(Host.startApp().get());
		Host.tap(grid, 2);
		Host.pick(1);
		// The paths go under the key road, not under the shown name.
		assertEquals(List.of(a2.getPath(), b.getPath()), Host.json("road"));
	}
}
