/*
 * Checks the Recent page's grid (gridView3) against a list of played songs. That list is stored as
 * a Gson JSON array of paths under "RecentAdresses". The grid shows ten entries by default and all
 * of them once "RECENT" is "B", and a tap on the folders grid or on a recent entry moves that song
 * to the front.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentPageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static List<String> items(App2Activity app) {
		return StartTest.items(((GridView) app.findViewById(R.id.gridView3)).getAdapter());
	}

	/**
	 * The paths are stored in list order, so the first file given is the entry the page shows
	 * first.
	 */
	static void recents(List<File> songs) {
		List<String> paths = new ArrayList<String>();
		for (File song : songs) paths.add(song.getPath());
		Host.prefs().edit().putString("RecentAdresses", new Gson().toJson(paths)).commit();
	}

	@Test
	public void playedSongsShowNewestFirstTenOrTwentyAndATapPlaysOne() throws Exception {
		File music = tmp.newFolder("Music");
		List<File> songs = new ArrayList<File>();
		// Counting down from 11 stores s11 first, so songs.get(2) is s09.
		for (int i = 11; i >= 1; i--) songs.add(Host.mp3(new File(music, String.format("s%02d.mp3", i))));
		Host.mp3(new File(music, "a.mp3"));
		recents(songs);
		Host.settle(music);
		play service = Host.playService();
		ActivityController<App2Activity> controller = Host.startApp();
		App2Activity app = controller.get();
		assertEquals(10, items(app).size());

		Host.prefs().edit().putString("RECENT", "B").commit();
		controller.pause().resume();
		Host.idle();
		assertEquals(11, items(app).size());
		assertEquals("s11.mp3", items(app).get(0));

		Host.tap((GridView) app.findViewById(R.id.gridView2), 0);
		assertEquals("a.mp3", items(app).get(0));
		assertEquals(12, items(app).size());
		// With a.mp3 put in front, the grid reads a.mp3, s11, s10, s09, so position 3 is s09,
		// which then moves to the front.
		Host.tap((GridView) app.findViewById(R.id.gridView3), 3);
		assertEquals(songs.get(2).getPath(), Host.playing(service));
		assertEquals("s09.mp3", items(app).get(0));
	}
}
