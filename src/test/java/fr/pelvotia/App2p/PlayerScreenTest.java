/*
 * Each test reuses PlayTest.library, adds cover.jpg to Music, and gives r1.mp3 a title, artist and
 * album in the shadow metadata retriever before the service and main screen start. playAndOpen
 * taps a song, opens the player screen through Host.openPlayer and advances one second so the
 * screen's first update has run. Assertions read the screen's TextViews, the source of the cover
 * bitmap and the icon resource ids, the dialogs the screen opens, and the alarm the sleep timer
 * schedules.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The player screen (LecteurActivity), opened from the main screen's menu as the user does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File music;
	play service;
	App2Activity app;

	@Before
	public void startOnAMusicFolder() throws Exception {
		music = PlayTest.library(tmp);
		new File(music, "cover.jpg").createNewFile();
		String r1 = music + "/r1.mp3";
		// Only r1 has tags, so other songs show their file name and the default cover.
		ShadowMediaMetadataRetriever.addMetadata(r1, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title One");
		ShadowMediaMetadataRetriever.addMetadata(r1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		ShadowMediaMetadataRetriever.addMetadata(r1, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Best");
		service = Host.playService();
		app = Host.startApp().get();
	}

	LecteurActivity playAndOpen(String song) {
		PlayTest.tap(app, song);
		LecteurActivity player = Host.openPlayer(app).get();
		// One second lets the screen take its first update from the service.
		tick();
		return player;
	}

	static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String text(LecteurActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	static Bitmap cover(LecteurActivity player) {
		return ((BitmapDrawable) ((ImageView) player.findViewById(R.id.albumart)).getDrawable()).getBitmap();
	}

	static void click(LecteurActivity player, int id) {
		player.findViewById(id).performClick();
		Host.idle();
	}

	@Test
	public void theScreenShowsTheSongAndFollowsTheServiceAndItsButtonsDriveIt() {
		LecteurActivity player = playAndOpen("r1.mp3");

		assertEquals("Title One", text(player, R.id.file));
		assertEquals("Ann", text(player, R.id.artist));
		assertEquals("Best", text(player, R.id.album));
		assertEquals(music + "/cover.jpg", shadowOf(cover(player)).getCreatedFromPath());
		// textView5 shows the song length, and textView4 the elapsed time. It reads 0:02 after two
		// one-second ticks, one from playAndOpen and one here.
		assertEquals("3:00", text(player, R.id.textView5));
		tick();
		assertEquals("0:02", text(player, R.id.textView4));
		assertEquals(R.drawable.pause, PlayTest.icon(player.findViewById(R.id.playpause2)));

		click(player, R.id.playpause2);
		assertFalse(play.player.isPlaying());
		assertEquals(R.drawable.play, PlayTest.icon(player.findViewById(R.id.playpause2)));
		click(player, R.id.boucle2);
		assertTrue(play.player.isLooping());
		assertEquals(R.drawable.loop_true, PlayTest.icon(player.findViewById(R.id.boucle2)));
		click(player, R.id.boucle2);
		click(player, R.id.shuffle);
		// The shuffle state is read from the service's tick extra, not from the screen.
		assertEquals("1", PlayTest.tick("shuffle"));
		assertEquals(R.drawable.shuffle_true, PlayTest.icon(player.findViewById(R.id.shuffle)));
		click(player, R.id.shuffle);
		// From r1, next gives r2. Previous twice gives r1, then a1. a1 has no tags and its folder
		// A has no cover.jpg, so the screen shows the file name and albumart3.
		click(player, R.id.next);
		assertEquals("r2.mp3", service.music_selected);
		click(player, R.id.previous);
		click(player, R.id.previous);
		assertEquals("a1.mp3", service.music_selected);
		tick();
		assertEquals("a1.mp3", text(player, R.id.file));
		assertEquals(R.drawable.albumart3, shadowOf(cover(player)).getCreatedFromResId());
	}

	@Test
	public void withNothingPlayingItShowsTheNewestRecentSongAndPlayStartsIt() throws Exception {
		// The first entry of RecentAdresses is the one shown, r1.
		Host.prefs().edit().putString("RecentAdresses", "[\"" + music + "/r1.mp3\",\"" + music + "/r2.mp3\"]").commit();
		LecteurActivity player = Host.openPlayer(app).get();
		// The screen reads the song on another thread. The loop polls every 20 ms, at most 100
		// times (2 s), until the title appears.
		for (int i = 0; i < 100 && text(player, R.id.file).isEmpty(); i++) {
			Thread.sleep(20);
			Host.idle();
		}

		assertEquals("Title One", text(player, R.id.file));
		assertEquals("Ann", text(player, R.id.artist));
		click(player, R.id.playpause2);
		// Play with nothing loaded starts the song the screen shows.
		assertTrue(play.player.isPlaying());
		assertEquals(music + "/r1.mp3", Host.playing(service));
	}

	@Test
	public void withNothingPlayingADeletedRecentSongLeavesTheScreenEmpty() throws Exception {
		String gone = music + "/gone.mp3";
		// What a device's retriever does with a path that is not there.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone), new IllegalArgumentException(gone + " does not exist"));
		Host.prefs().edit().putString("RecentAdresses", "[\"" + gone + "\"]").commit();
		LecteurActivity player = Host.openPlayer(app).get();
		// The screen's thread posts what it read to the main thread.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
		Host.idle();

		assertEquals("", text(player, R.id.file));
	}

	@Test
	public void theSeekBarAndTheSongDialogMoveThePlayer() {
		LecteurActivity player = playAndOpen("r1.mp3");
		SeekBar position = (SeekBar) player.findViewById(R.id.sleepBar);
		position.setProgress(90000);
		// The listener is called directly with fromUser true, as a drag would call it. 90000 ms is
		// 1:30.
		shadowOf(position).getOnSeekBarChangeListener().onProgressChanged(position, 90000, true);
		Host.idle();
		assertEquals(90000, play.player.getCurrentPosition());

		// The folder button lists the songs of the played folder and its sub-folder, sorted. Index
		// 2 is r2.
		click(player, R.id.folder);
		assertEquals(List.of("a1.mp3", "r1.mp3", "r2.mp3"), StartTest.items(Host.dialog().getListView().getAdapter()));
		Host.pick(2);
		assertEquals(music + "/r2.mp3", Host.playing(service));
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheCoverOpensTheFavoritesListBeingPlayed() {
		GridView favorites = (GridView) app.findViewById(R.id.gridView4);
		Host.tap(favorites, 0);
		Host.tap(favorites, 0);
		LecteurActivity player = Host.openPlayer(app).get();
		tick();

		click(player, R.id.albumart);
		assertEquals(List.of("r2.mp3", "a1.mp3"), StartTest.items(Host.dialog().getListView().getAdapter()));
		Host.pick(1);
		assertEquals(music + "/A/a1.mp3", Host.playing(service));
		assertTrue(service.fromFavoris);
	}

	@Test
	public void theMenuAddsTheSongToANewOrAnExistingListAndSetsTheSleepTimer() throws Exception {
		LecteurActivity player = playAndOpen("r1.mp3");

		player.onOptionsItemSelected(new RoboMenuItem(R.id.item2));
		// In the list chooser, index 0 is the new-list entry and existing lists follow, so index 1
		// is "My favorites". The song is appended at the end of that list.
		Host.pick(0);
		Host.name("Road");
		assertEquals(List.of("My favorites", "Road"), Host.json("FavoriteNames"));
		assertEquals(List.of(music + "/r1.mp3"), Host.json("Road"));
		player.onOptionsItemSelected(new RoboMenuItem(R.id.item2));
		Host.pick(1);
		assertEquals(List.of(music + "/r2.mp3", music + "/A/a1.mp3", music + "/r1.mp3"), Host.json("My favorites"));

		player.onOptionsItemSelected(new RoboMenuItem(R.id.item3));
		SeekBar minutes = (SeekBar) Host.dialog().findViewById(R.id.sleepBar);
		// Progress 4 means 5 minutes, so the label shows progress plus one.
		minutes.setProgress(4);
		assertEquals("Music paused in 5 min.", ((TextView) Host.dialog().findViewById(R.id.sleepText)).getText().toString());
		Host.yes();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) player.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm must fall within 5 s of now plus five minutes. Firing its PendingIntent pauses
		// the player.
		assertEquals(System.currentTimeMillis() + 5 * 60000, alarm.triggerAtTime, 5000);
		alarm.operation.send();
		Host.idle();
		assertFalse(play.player.isPlaying());
	}

	@Test
	public void beforeAnyListIsSavedTheMenuAddsTheSongToANewList() {
		// As on a player opened from a widget before the main screen ever showed its Favorites page.
		Host.prefs().edit().remove("FavoriteNames").remove("FavoriteOriginalNames").commit();
		LecteurActivity player = playAndOpen("r1.mp3");

		player.onOptionsItemSelected(new RoboMenuItem(R.id.item2));
		// With no saved list, the chooser offers only the new-list entry.
		assertEquals(List.of(player.getString(R.string.new_favoris_list)), StartTest.items(Host.dialog().getListView().getAdapter()));
		Host.pick(0);
		Host.name("Road");
		assertEquals(List.of("Road"), Host.json("FavoriteNames"));
		assertEquals(List.of(music + "/r1.mp3"), Host.json("Road"));
	}

	@Test
	public void theMenuOpensSettingsSearchYouTubeTheEqualizerAndHome() {
		LecteurActivity player = playAndOpen("r1.mp3");

		// Items and the screens they open are matched by index in the two arrays.
		int[] items = {R.id.item1, R.id.menu_search, R.id.equalizer, android.R.id.home};
		Class<?>[] screens = {ParametresActivity2.class, SearchActivity.class, EqualizerActivity.class, App2Activity.class};
		for (int i = 0; i < items.length; i++) {
			player.onOptionsItemSelected(new RoboMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		}
		player.onOptionsItemSelected(new RoboMenuItem(R.id.findOnYoutube));
		Intent youtube = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, youtube.getAction());
		assertEquals("com.google.android.youtube", youtube.getPackage());
		// The YouTube search uses the song's tagged title as its query.
		assertEquals("Title One", youtube.getStringExtra("query"));
	}
}
