/*
 * Settings screen that applies the stored theme, shows the parametres2 layout and closes on the
 * kill broadcast. onCreate hands super.onCreate and setContentView to setTheme(Bundle), which runs
 * them after choosing the theme. It then enables the up button and registers the kill receiver
 * that onDestroy unregisters. onResume rereads the theme preference and recreates the screen when
 * it differs from the applied one. PrefsFragment loads the preferences XML resource.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class ParametresActivity2 extends ActionBarActivity {
	public String theme;
	int themes;
	int themeLight = R.style.AppTheme_Light;
	int themeDark = R.style.AppTheme_Dark;
	int themeDarkLight = R.style.AppTheme_DarkLight;
	int themeLightPurple = R.style.AppTheme_purpule;
	int current_theme;
	public static final String BROADCAST_KILL = "fr.pelvotia.App2.kill";
	int themePink = R.style.AppTheme_Pink;

	// Activity creation
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: super.onCreate and setContentView happen inside it, and
		// getSupportActionBar below needs the activity already created.
		setTheme(savedInstanceState);
		// Active Action Bar Button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// registration of receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_KILL);
		registerReceiver(broadcastReceiver, filter);

	}

	/**
	 * Maps the code b, n, bn, bp or np to 1 to 5. Each case sets the theme before super.onCreate
	 * and setContentView so that the layout inflates with it. The blue and pink cases also color
	 * the status bar on Lollipop and later.
	 */
	@SuppressLint("NewApi")
	void setTheme(Bundle savedInstanceState) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		theme = sharedPref.getString("Themes", "b");
		if (theme.equals("b")) {
			themes = 1;
		}

		if (theme.equals("n")) {
			themes = 2;
		}

		if (theme.equals("bn")) {
			themes = 3;
		}
		if (theme.equals("bp")) {
			themes = 4;
		}

		if (theme.equals("np")) {
			themes = 5;
		}
		switch (themes) {
		case 1:
			setTheme(themeLight);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.parametres2);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int sbColor = getResources().getColor(R.color.bluebeam0);
				Window window = getWindow();
				window.setStatusBarColor(sbColor);
			}
			current_theme = 1;
			break;
		case 2:
			setTheme(themeDark);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.parametres2);
			current_theme = 2;
			break;
		case 3:
			setTheme(themeDarkLight);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.parametres2);
			current_theme = 3;
			break;
		case 4:
			setTheme(themeLightPurple);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.parametres2);
			current_theme = 4;
			break;
		case 5:
			setTheme(themePink);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.parametres2);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int sbColor = getResources().getColor(R.color.pink0);
				Window window = getWindow();
				window.setStatusBarColor(sbColor);
			}
			current_theme = 5;
			break;
		}
	}

	// OnStart activity
	@Override
	protected void onStart() {
		super.onStart();

	}

	// OnResume activity
	@Override
	protected void onResume() {

		super.onResume();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		theme = sharedPref.getString("Themes", "b");
		if (theme.equals("b")) {
			themes = 1;
		}

		if (theme.equals("n")) {
			themes = 2;
		}

		if (theme.equals("bn")) {
			themes = 3;
		}
		if (theme.equals("bp")) {
			themes = 4;
		}
		if (theme.equals("np")) {
			themes = 5;
		}

		// recreate reruns onCreate, which reads the new preference and applies that theme.
		if (themes != current_theme) {
			// Reset of the activity
			recreate();
		}

	}

	// On Pause activity
	@Override
	protected void onPause() {
		super.onPause(); // Always call the superclass method first

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_parametres, menu);

		return true;

	}

	// Actions For options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Unlike the equalizer screen, up finishes this screen before it opens App2Activity.
			Intent i = new Intent(ParametresActivity2.this,
					App2Activity.class);
			finish();
			startActivity(i);

			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}

		return handled;
	}

	// On destroy
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);

		super.onDestroy();

	}

	// Receiver that closes the activity
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes this screen on BROADCAST_KILL, the same action EqualizerActivity listens
			// for.
			finish();
		}
	};

	/**
	 * Static so the framework can recreate the fragment without an outer activity instance; it
	 * fills itself from R.xml.preferences.
	 */
	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

		}
	}

}
