/*
 * Creates both home-screen widget providers through Robolectric's widget manager and reads their
 * views. Title, artist and cover come from the newest path in RecentAdresses. The fallbacks are
 * "Unknown artist", the file name and the albumart3 placeholder. Play, next and previous clicks
 * drive the play service, and a cover click opens the player; covers are told apart by bitmap
 * width.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow creates widgets and hands back their inflated views, so the tests can read and
	 * click them.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	private static String text(View widget, int id) {
		return String.valueOf(((TextView) widget.findViewById(id)).getText());
	}

	private static Bitmap cover(View widget, int id) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
	}

	private static void click(View widget, int id) {
		widget.findViewById(id).performClick();
		Host.idle();
	}

	@Test
	public void widgetsShowTheNewestRecentSongAndTheirButtonsDriveThePlayer() throws Exception {
		File music = tmp.newFolder("Music");
		// Title and artist come from the metadata retriever, which Robolectric's shadow answers
		// from these entries for this path.
		String a = new File(music, "a.mp3").getPath();
		new File(a).createNewFile();
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_TITLE, "Alpha");
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		new File(music, "b.mp3").createNewFile();
		// The cover is a 3×2 image saved as PNG data in cover.jpg; its width of 3 tells it apart
		// from the placeholder.
		try (FileOutputStream jpg = new FileOutputStream(new File(music, "cover.jpg"))) {
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, jpg);
		}
		Host.settle(music);
		play service = Host.playService();
		GridView folders = (GridView) Host.startApp().get().findViewById(R.id.gridView2);
		// Tapping the first folder entry, a.mp3, plays it and makes it the newest recent song the
		// widgets show.
		folders.performItemClick(null, 0, 0);
		Host.idle();

		showsAndDrives(service, Widget1.class, R.layout.widget1, R.id.textWidget1, R.id.textWidget2, R.id.cover_widget, R.id.play_widget, R.id.next_widget, R.id.previous_widget);
		showsAndDrives(service, Widget2.class, R.layout.widget2, R.id.textWidget12, R.id.textWidget22, R.id.cover_widget2, R.id.play_widget2, R.id.next_widget2, R.id.previous_widget2);
	}

	// ids: layout, title, artist, cover, play/pause, next, previous
	private void showsAndDrives(play service, Class<? extends AppWidgetProvider> provider, int... ids) {
		// ids[0] is the layout the widget is created with; the rest are view ids inside it.
		View widget = widgets.getViewFor(widgets.createWidget(provider, ids[0]));
		assertEquals("Alpha", text(widget, ids[1]));
		assertEquals("Ann", text(widget, ids[2]));
		assertEquals(3, cover(widget, ids[3]).getWidth());

		// a.mp3 is already playing, so the first play click pauses and the second resumes.
		click(widget, ids[4]);
		assertFalse(play.player.isPlaying());
		click(widget, ids[4]);
		assertTrue(play.player.isPlaying());
		// Next moves to b.mp3 and previous back to a.mp3, in the folder's order.
		click(widget, ids[5]);
		assertEquals("b.mp3", service.music_selected);
		click(widget, ids[6]);
		assertEquals("a.mp3", service.music_selected);
		// The cover opens the player screen.
		click(widget, ids[3]);
		assertEquals(LecteurActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void beforeAnySongWidget1ShowsThePlaceholders() {
		// Nothing has been played, so there is no recent song to show.
		View widget = widgets.getViewFor(widgets.createWidget(Widget1.class, R.layout.widget1));
		widgets.createWidget(Widget2.class, R.layout.widget2); // sets no text then, but must not fail

		assertEquals("Unknown artist", text(widget, R.id.textWidget2));
		// The placeholder is recognised by the width of the albumart3 drawable.
		assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.albumart3).getWidth(), cover(widget, R.id.cover_widget).getWidth());
	}

	@Test
	public void widgetsShowTheFileNameWhenTheNewestRecentSongsFolderIsGone() {
		// A path under a folder that was never made.
		String gone = new File(tmp.getRoot(), "Gone/a.mp3").getPath();
		// A device's retriever refuses a missing file.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone), new IllegalArgumentException());
		// The missing path is the only recent entry, so the widgets must fall back on its name.
		Host.prefs().edit().putString("RecentAdresses", new Gson().toJson(List.of(gone))).commit();
		int placeholder = BitmapFactory.decodeResource(app.getResources(), R.drawable.albumart3).getWidth();

		View widget = widgets.getViewFor(widgets.createWidget(Widget1.class, R.layout.widget1));
		// Both layouts show the file name as title, "Unknown artist" and the placeholder cover.
		assertEquals("a.mp3", text(widget, R.id.textWidget1));
		assertEquals("Unknown artist", text(widget, R.id.textWidget2));
		assertEquals(placeholder, cover(widget, R.id.cover_widget).getWidth());
		widget = widgets.getViewFor(widgets.createWidget(Widget2.class, R.layout.widget2));
		assertEquals("a.mp3", text(widget, R.id.textWidget12));
		assertEquals("Unknown artist", text(widget, R.id.textWidget22));
		assertEquals(placeholder, cover(widget, R.id.cover_widget2).getWidth());
	}
}
