/*
 * Each test builds the same library through library(), then starts the play service and the main
 * screen, and taps a Folders entry by name. Results are read from the static play.player, the
 * service's music_selected and dossier_courant fields, the broadcasts Robolectric records, and the
 * foreground notification inflated from its RemoteViews. tick() advances the main looper one
 * second so the service's periodic broadcast fires, then reads an extra from the newest one.
 * library() and the static helpers are also used by PlayerScreenTest.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The play service's jobs, from a tap on the Folders page of the app as it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Application context = RuntimeEnvironment.getApplication();
	File music;
	play service;
	App2Activity app;

	// Music/A/a1.mp3, Music/r1.mp3, Music/r2.mp3; the first start makes "My favorites" of r2 and a1.
	static File library(TemporaryFolder tmp) throws Exception {
		File music = tmp.newFolder("Music");
		new File(music, "A").mkdir();
		new File(music, "A/a1.mp3").createNewFile();
		new File(music, "r1.mp3").createNewFile();
		new File(music, "r2.mp3").createNewFile();
		Host.settle(music);
		// Favorites are stored as a count under "favoris" and one path per key, "favoris0" and
		// "favoris1".
		Host.prefs().edit().putInt("favoris", 2).putString("favoris0", music + "/r2.mp3").putString("favoris1", music + "/A/a1.mp3").commit();
		return music;
	}

	@Before
	public void startOnAMusicFolder() throws Exception {
		music = library(tmp);
		service = Host.playService();
		app = Host.startApp().get();
	}

	// A tap on an entry of the Folders page.
	static void tap(App2Activity app, String entry) {
		GridView folders = (GridView) app.findViewById(R.id.gridView2);
		// The entry's index in the grid's adapter items is the position that gets tapped.
		Host.tap(folders, StartTest.items(folders.getAdapter()).indexOf(entry));
	}

	void tap(String entry) {
		tap(app, entry);
	}

	static Intent lastBroadcast(String action) {
		// Keeps the last matching intent among all recorded broadcasts. It returns null when none
		// matched, which stopEndsTheTicks relies on.
		Intent last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
		return last;
	}

	// The notification's compact view as the system draws it.
	View notification() {
		// Inflates the notification's RemoteViews inside a throwaway parent so its views can be
		// looked up by id.
		return shadowOf(service).getLastForegroundNotification().contentView.apply(context, new FrameLayout(context));
	}

	static int icon(View view) {
		// Gives the drawable resource the image was built from, so icons can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	// The next tick of the service, and what it says.
	static String tick(String extra) {
		// One second of main-looper time runs the service's work due in that second, including its
		// periodic BROADCAST_ACTION.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return lastBroadcast(play.BROADCAST_ACTION).getStringExtra(extra);
	}

	@Test
	public void aTapOnASongPlaysItRemembersItAndShowsTheNotification() {
		tap("r1.mp3");

		assertTrue(play.player.isPlaying());
		// The recent list is a JSON array of full paths.
		assertEquals("[\"" + music + "/r1.mp3\"]", Host.prefs().getString("RecentAdresses", ""));
		View n = notification();
		assertEquals("r1.mp3", ((TextView) n.findViewById(R.id.notification_title)).getText().toString());
		// The empty files carry no artist tag, so vide3 stands in for the artist in the
		// notification and in the CMD_DASH broadcast.
		assertEquals(context.getString(R.string.vide3), ((TextView) n.findViewById(R.id.notification_subtitle)).getText().toString());
		assertEquals(R.drawable.pause_light, icon(n.findViewById(R.id.notification_button)));
		assertNotNull(((ImageView) n.findViewById(R.id.notification_cover)).getDrawable());
		Intent dash = lastBroadcast(play.CMD_DASH);
		assertEquals("r1.mp3", dash.getStringExtra("Musique"));
		assertEquals(context.getString(R.string.vide3), dash.getStringExtra("Artist"));
		assertEquals("1", tick("playing"));
		assertEquals("r1.mp3", tick("Musique"));
	}

	@Test
	public void playPauseCommandsAndTheBinderToggleThePlayer() {
		tap("r1.mp3");

		Host.broadcast(play.CMD_PLAYPAUSE);
		assertFalse(play.player.isPlaying());
		// The notification's pause icon shows play_light after CMD_PLAYPAUSE and R.drawable.play
		// after CMD_PAUSE.
		assertEquals(R.drawable.play_light, icon(notification().findViewById(R.id.notification_button)));
		assertEquals("0", tick("playing"));
		Host.broadcast(play.CMD_PLAY);
		assertTrue(play.player.isPlaying());
		assertEquals("1", tick("playing"));
		Host.broadcast(play.CMD_PAUSE);
		assertFalse(play.player.isPlaying());
		assertEquals(R.drawable.play, icon(notification().findViewById(R.id.notification_button)));
		assertEquals("0", tick("playing"));
		// The binder's playPause returns 1 when it resumes playback.
		assertEquals(1, app.mService.playPause());
		assertTrue(play.player.isPlaying());
	}

	@Test
	public void aPausedNotificationKeepsTheSongsCover() throws Exception {
		// cover.jpg sits beside r1.mp3. The paused notification's cover must be a bitmap decoded
		// from that file.
		File jpg = new File(music, "cover.jpg");
		jpg.createNewFile();
		tap("r1.mp3");

		Host.broadcast(play.CMD_PAUSE);

		ImageView cover = (ImageView) notification().findViewById(R.id.notification_cover);
		assertEquals(jpg.getPath(), shadowOf(((BitmapDrawable) cover.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void nextPreviousAndTheSongsEndWalkTheFolderSubFoldersFirst() {
		tap("r1.mp3");

		// Folder order is A/a1, r1, r2, with sub-folders first. Next on r2, the last song, stays
		// on r2. Previous twice from r2 gives r1, then a1, and moves dossier_courant into A.
		// Previous on a1, the first song, stays put.
		Host.broadcast(play.CMD_NEXT);
		assertEquals("r2.mp3", service.music_selected);
		Host.broadcast(play.CMD_NEXT);
		assertEquals("r2.mp3", service.music_selected);
		Host.broadcast(play.CMD_PREVIOUS);
		Host.broadcast(play.CMD_PREVIOUS);
		assertEquals("a1.mp3", service.music_selected);
		assertEquals(music + "/A", service.dossier_courant);
		Host.broadcast(play.CMD_PREVIOUS);
		assertEquals("a1.mp3", service.music_selected);
		// Letting the song run past its end plays the next song in order, r1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MS + 1000));
		assertEquals("r1.mp3", service.music_selected);
		assertTrue(play.player.isPlaying());
	}

	@Test
	public void nextAndPreviousWalkTheFavoritesListPlayedFrom() {
		GridView favorites = (GridView) app.findViewById(R.id.gridView4);
		// Two clicks at position 0 end with r2 playing, the first song of the favorites list.
		favorites.performItemClick(null, 0, 0);
		Host.idle();
		favorites.performItemClick(null, 0, 0);
		Host.idle();
		assertEquals("r2.mp3", service.music_selected);

		// Inside a favorites list, next follows the list's order instead of the folder's, and
		// dossier_courant follows the song into A.
		Host.broadcast(play.CMD_NEXT);
		assertEquals("a1.mp3", service.music_selected);
		assertEquals(music + "/A", service.dossier_courant);
		Host.broadcast(play.CMD_PREVIOUS);
		assertEquals("r2.mp3", service.music_selected);
	}

	@Test
	public void loopReplaysTheSongAndShufflePlaysEachSongOnceAWhile() {
		tap("r1.mp3");

		// boucle() returns 1 when looping is switched on. The song's end then replays r1, and the
		// tick reports boucle as "1". A second call returns 0.
		assertEquals(1, app.mService.boucle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.SONG_MS + 1000));
		assertEquals("r1.mp3", service.music_selected);
		assertTrue(play.player.isPlaying());
		assertEquals("1", tick("boucle"));
		assertEquals(0, app.mService.boucle());

		app.mService.shuffleOn();
		Set<String> played = new HashSet<String>();
		// Three shuffled nexts over the three-song library must play each song once.
		for (int i = 0; i < 3; i++) {
			Host.broadcast(play.CMD_NEXT);
			played.add(service.music_selected);
		}
		assertEquals(Set.of("a1.mp3", "r1.mp3", "r2.mp3"), played);
	}

	@Test
	public void shuffleEndsInASmallerFolderAfterALargerOne() throws Exception {
		tap("r1.mp3");
		app.mService.shuffleOn();
		// Three shuffled nexts use up the larger folder before the pick in A, which holds one
		// song.
		for (int i = 0; i < 3; i++) Host.broadcast(play.CMD_NEXT);
		tap("A");
		tap("a1.mp3");

		// A pick that never ends would hold the test, so it runs beside it.
		String[] pick = new String[1];
		// The thread is a daemon and join waits at most 10 s. If the pick never ends, pick[0]
		// stays null and the assertion fails instead of hanging.
		Thread next = new Thread(() -> pick[0] = service.shuffle(music + "/A"));
		next.setDaemon(true);
		next.start();
		next.join(10000);

		assertEquals(music + "/A/a1.mp3", pick[0]);
	}

	@Test
	public void theSeekBarMovesThePlayer() {
		tap("r1.mp3");

		// seekpos is in milliseconds, so 60000 is one minute into the song.
		Intent seek = new Intent(LecteurActivity.BROADCAST_SEEKBAR).putExtra("seekpos", 60000);
		context.sendBroadcast(seek);
		Host.idle();

		assertEquals(60000, play.player.getCurrentPosition());
	}

	@Test
	public void exitPhoneCallsAndLostFocusPause() {
		tap("r1.mp3");

		// CMD_STOPFOREGROUND pauses playback and leaves the foreground state. Each later case
		// resumes with playPause before its pause.
		Host.broadcast(play.CMD_STOPFOREGROUND);
		assertFalse(play.player.isPlaying());
		assertTrue(shadowOf(service).isForegroundStopped());

		app.mService.playPause();
		Host.broadcast("android.intent.action.PHONE_STATE");
		assertFalse(play.player.isPlaying());

		app.mService.playPause();
		AudioManager audio = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
		// The focus loss goes to the listener of the last focus request the service made.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(play.player.isPlaying());
	}

	@Test
	public void theServiceAddsASongToANewListBeforeAnyListIsSaved() {
		// With both name lists removed, the service must create FavoriteNames,
		// FavoriteOriginalNames and the "Road" key itself.
		Host.prefs().edit().remove("FavoriteNames").remove("FavoriteOriginalNames").commit();

		service.addFavorisList("Road");
		service.addFavori(music + "/r1.mp3", "Road");

		assertEquals(List.of("Road"), Host.json("FavoriteNames"));
		assertEquals(List.of("Road"), Host.json("FavoriteOriginalNames"));
		assertEquals(List.of(music + "/r1.mp3"), Host.json("Road"));
	}

	@Test
	public void stopEndsTheTicks() {
		tap("r1.mp3");
		tick("playing");

		service.stop();
		// Broadcasts recorded before the stop are cleared, so any tick found after three seconds
		// would have come after stop().
		shadowOf(context).clearBroadcastIntents();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(null, lastBroadcast(play.BROADCAST_ACTION));
	}
}
