package fr.pelvotia.App2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host's part that a device does for the app (BUILD.md, "The host's part"): it creates the
 * play service and hands its binder to bindService, and its media player knows every file.
 */
final class Host {
	static final int SONG_MS = 180000;

	private Host() {
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// The settings of a user who has set a music folder and seen the welcome dialog.
	static void settle(File musicFolder) {
		prefs().edit().putString("music_folder", musicFolder.getAbsolutePath()).putBoolean("WELCOME1", false).commit();
	}

	// The play service as Android creates it; bindService then hands its binder to the app.
	static play playService() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
		play service = Robolectric.buildService(play.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, play.class), service.onBind(null));
		return service;
	}

	static ActivityController<App2Activity> startApp() {
		ActivityController<App2Activity> app = Robolectric.buildActivity(App2Activity.class).setup();
		idle();
		return app;
	}

	// A file of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each), which
	// mp3agic, behind the MyID3 stand-in, reads as an mp3 without tags.
	static File mp3(File file) throws IOException {
		byte[] frames = new byte[417 * 20];
		for (int i = 0; i < frames.length; i += 417) {
			frames[i] = (byte) 0xFF;
			frames[i + 1] = (byte) 0xFB;
			frames[i + 2] = (byte) 0x90;
			frames[i + 3] = (byte) 0x64;
		}
		Files.write(file.toPath(), frames);
		return file;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The player as the user opens it: item2 of the main screen's menu.
	static ActivityController<LecteurActivity> openPlayer(App2Activity app) {
		app.onOptionsItemSelected(new RoboMenuItem(R.id.item2));
		ActivityController<LecteurActivity> player = Robolectric.buildActivity(LecteurActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		idle();
		return player;
	}

	// Settings as the user opens them: item1 of the player's menu.
	static ActivityController<ParametresActivity2> openSettings(App2Activity app) {
		LecteurActivity player = openPlayer(app).get();
		player.onOptionsItemSelected(new RoboMenuItem(R.id.item1));
		ActivityController<ParametresActivity2> settings = Robolectric.buildActivity(ParametresActivity2.class, shadowOf(player).getNextStartedActivity()).setup();
		idle();
		return settings;
	}

	// A tap on the settings' entry at this position.
	static void tapPreference(ParametresActivity2 settings, int position) {
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		list.performItemClick(null, position, position);
		idle();
	}
}
