/*
 * Starts the app on a folder holding Album, song.mp3 and notes.txt. It checks that the pager has
 * the Recent, Favorites and Folders pages and that the folders grid lists only Album and song.mp3.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Turns any adapter into the toString of each item, in order; the other screen tests compare
	 * lists through it.
	 */
	static List<String> items(Adapter adapter) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
		return items;
	}

	@Test
	public void startShowsThreePagesAndTheFoldersPageListsTheMusicFolder() throws Exception {
		File music = tmp.newFolder("Music");
		new File(music, "Album").mkdir();
		new File(music, "song.mp3").createNewFile();
		new File(music, "notes.txt").createNewFile();
		Host.settle(music);
		Host.playService();

		App2Activity app = Host.startApp().get();

		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Recent", pager.getAdapter().getPageTitle(0));
		assertEquals("Favorites", pager.getAdapter().getPageTitle(1));
		assertEquals("Folders", pager.getAdapter().getPageTitle(2));
		GridView folders = (GridView) app.findViewById(R.id.gridView2);
		// notes.txt is left out of the folders grid, while the folder and the mp3 are kept.
		assertEquals(List.of("Album", "song.mp3"), items(folders.getAdapter()));
	}
}
