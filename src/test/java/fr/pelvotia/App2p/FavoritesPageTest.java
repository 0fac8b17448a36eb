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

import java.io.File;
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
		assertEquals(List.of("My favorites"), items(app));
		assertEquals(List.of("My favorites"), Host.json("FavoriteOriginalNames"));
		assertEquals(List.of(), Host.json("My favorites"));

		Host.tap(page(app), 0);
		assertEquals(List.of(), items(app));
		assertEquals(View.VISIBLE, app.findViewById(R.id.empty_favoris).getVisibility());
		assertEquals("Favorites: My favorites", ((TextView) app.findViewById(R.id.FavorisTitlePage)).getText().toString());
		Host.page(app, 1);
		Host.back(app);
		assertEquals(List.of("My favorites"), items(app));
		Host.back(app);
		assertEquals("Quit the app?", shadowOf(Host.dialog()).getMessage());
	}
}
