/*
 * Checks that media-button key events and the headphones-unplugged broadcast reach the play
 * service and change the shared static player. press() sends a key the same way the system would,
 * through the PendingIntent held by the service's remote control client. The noisy-audio broadcast
 * goes to the application. Playback is started first by clicking a.mp3 on the Folders grid, so
 * every key acts on a song that is playing.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaKeysTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private play service;

	// What the system does on a key press: the key down, then the key up, each sent through the
	// media button intent that play registered.
	private void press(int keyCode) throws Exception {
		// Both halves of a press go through, and the looper idles after each one so the service
		// handles it before the next.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			Intent key = new Intent().putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
			service.myRemoteControlClient.getRcMediaIntent().send(app, 0, key);
			Host.idle();
		}
	}

	@Test
	public void mediaKeysAndUnpluggedHeadphonesReachThePlayService() throws Exception {
		File music = tmp.newFolder("Music");
		new File(music, "a.mp3").createNewFile();
		new File(music, "b.mp3").createNewFile();
		Host.settle(music);
		service = Host.playService();
		GridView folders = (GridView) Host.startApp().get().findViewById(R.id.gridView2);
		// Position 0 of the Folders grid is a.mp3 here. Clicking it starts playback.
		folders.performItemClick(null, 0, 0);
		Host.idle();

		// Sequence: PLAY_PAUSE pauses, PLAY resumes, PAUSE pauses, PLAY_PAUSE resumes again, and
		// then STOP leaves it stopped.
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(play.player.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(play.player.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(play.player.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		press(KeyEvent.KEYCODE_MEDIA_STOP);
		assertFalse(play.player.isPlaying());
		// Next moves to b.mp3 and previous back to a.mp3. The final check shows that previous
		// plays the song even after a stop.
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("b.mp3", service.music_selected);
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("a.mp3", service.music_selected);
		assertTrue(play.player.isPlaying());

		// Unplugging headphones pauses playback and shows a toast.
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		Host.idle();
		assertFalse(play.player.isPlaying());
		assertEquals("Headphones disconnected", ShadowToast.getTextOfLatestToast());
	}
}
