package fr.pelvotia.App2p;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

	// The user's gestures on the library pages, and what the play service plays (issue 4).
	static void tap(AdapterView<?> view, int position) {
		view.performItemClick(null, position, position);
		idle();
	}

	// A long press on a row, as the list or grid hands it to its listener.
	static void longPress(AdapterView<?> view, int position) {
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
		idle();
	}

	static void back(App2Activity app) {
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static void page(App2Activity app, int page) {
		((ViewPager) app.findViewById(R.id.pager)).setCurrentItem(page);
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// Row i of the latest dialog's list.
	static void pick(int i) {
		shadowOf(dialog()).clickOnItem(i);
		idle();
	}

	// The latest dialog's positive button (Yes, OK, Edit).
	static void yes() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// Types a name into the latest dialog (new list, rename) and presses OK.
	static void name(String name) {
		((EditText) dialog().findViewById(R.id.editNom)).setText(name);
		yes();
	}

	static void broadcast(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		idle();
	}

	static String playing(play service) {
		return service.dossier_courant + "/" + service.music_selected;
	}

	// A favourites list as the app stores it (shown name = key), once the first start has passed.
	static void favorites(String name, File... songs) {
		List<String> names = json("FavoriteNames");
		if (names == null) names = new ArrayList<String>();
		names.add(name);
		List<String> paths = new ArrayList<String>();
		for (File song : songs) paths.add(song.getPath());
		Gson gson = new Gson();
		prefs().edit().putBoolean("putMyFavoriteSongs", false).putString("FavoriteNames", gson.toJson(names))
				.putString("FavoriteOriginalNames", gson.toJson(names)).putString(name, gson.toJson(paths)).commit();
	}

	@SuppressWarnings("unchecked")
	static List<String> json(String key) {
		return new Gson().fromJson(prefs().getString(key, ""), List.class);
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
