/*
 * Shows an equalizer and bass-boost screen for the shared media player's audio session, and keeps
 * four user-defined band settings in default shared preferences. onCreate applies the stored theme
 * and attaches a static Equalizer and a BassBoost to play.player's session. It seeds the custom
 * slots once, fills a spinner with the four custom entries followed by the device presets, and
 * builds one seek bar per band with ids from 292 upward. The bars drive the equalizer through
 * their progress listener, so the spinner handler changes the sound only by setting bar progress,
 * and finishing a drag saves all bars into the selected custom slot. A kill broadcast, a theme
 * change or the back key closes or replaces the screen.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends ActionBarActivity implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
	/**
	 * Static so that a later instance of this screen can release the equalizer left by an earlier
	 * one before it creates its own.
	 */
	static Equalizer mEqualizer;
	SeekBar bar;
	play mService;
	/**
	 * Custom slot (0 to 3) last chosen in the spinner; the bars' drag-end handler saves into this
	 * slot.
	 */
	int customPosition;
	BassBoost bassBoost;
	private LinearLayout bandes;
	/**
	 * Band count and the level range in millibels are read once in onCreate, and every bar's
	 * progress is an offset from minEQLevel.
	 */
	short bands;
	short maxEQLevel;
	short minEQLevel;
	SeekBar seekBarBoost;
	/**
	 * Spinner entries: indexes 0 to 3 are the custom slots and index 4 onward are device presets,
	 * so preset n sits at position n + 4.
	 */
	List presetNames = new ArrayList();
	SwitchCompat sw1;
	SwitchCompat sw2;
	private static final float VISUALIZER_HEIGHT_DIP = 50f;
	boolean portrait;
	public String theme;
	int themes;
	int themeLight = R.style.AppTheme_Light;
	int themeDark = R.style.AppTheme_Dark;
	int themeDarkLight = R.style.AppTheme_DarkLight;
	int themeLightPurple = R.style.AppTheme_purpule;
	private MediaPlayer mMediaPlayer;
	/**
	 * Chooses the back and up target: true returns to LecteurActivity, false to App2Activity; it
	 * is refreshed by onNewIntent and passed on when the screen relaunches.
	 */
	boolean fromPlayer;
	/**
	 * Theme number applied in onCreate; onResume compares the stored preference against it to
	 * decide whether to relaunch.
	 */
	int current_theme;
	private static final String TAG = "AudioFxDemo";
	public static final String BROADCAST_KILL = "fr.pelvotia.App2.kill";
	int themePink = R.style.AppTheme_Pink;

	boolean customEmpty;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Application of the Remembered Theme
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Maps the stored code b, n, bn, bp or np to 1 to 5; any other value leaves themes at 0,
		// so no case below runs and no theme is set here.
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
		// Theme Application Based on the Variable
		switch (themes) {
		case 1:
			setTheme(themeLight);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int sbColor = getResources().getColor(R.color.bluebeam0);
				Window window = getWindow();
				window.setStatusBarColor(sbColor);
			}
			current_theme = 1;
			break;
		case 2:
			setTheme(themeDark);
			current_theme = 2;
			break;
		case 3:
			setTheme(themeDarkLight);
			current_theme = 3;
			break;
		case 4:
			setTheme(themeLightPurple);
			current_theme = 4;
			break;
		case 5:
			setTheme(themePink);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int sbColor = getResources().getColor(R.color.pink0);
				Window window = getWindow();
				window.setStatusBarColor(sbColor);
			}
			current_theme = 5;
			break;
		}
		// The theme is set before super.onCreate and setContentView so that the layout is inflated
		// with it.
		super.onCreate(savedInstanceState);
		// Display Layout recall
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.equalizer);
		bandes = (LinearLayout) findViewById(R.id.bandes);
		// Switch
		sw1 = (SwitchCompat) findViewById(R.id.switch1);
		sw2 = (SwitchCompat) findViewById(R.id.switch2);
		sw1.setOnCheckedChangeListener(this);
		sw2.setOnCheckedChangeListener(this);

		// Initialize an eq

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mMediaPlayer = play.player;
		// Equalizer on the player's audio session, priority 0, in place of the one of an earlier
		// screen, which is released. play.player must already hold a player, or
		// getAudioSessionId throws here.
		if (mEqualizer != null) mEqualizer.release();
		mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
		mEqualizer.setEnabled(true);

		bands = mEqualizer.getNumberOfBands();
		short presetNumber = mEqualizer.getNumberOfPresets();
		minEQLevel = mEqualizer.getBandLevelRange()[0];
		maxEQLevel = mEqualizer.getBandLevelRange()[1];
		// Fill the four custom presets with a middle level
		customEmpty = sharedPref.getBoolean("customEmpty", true);
		// Runs once per preference store: after seeding, customEmpty is saved as false, so later
		// launches keep the user's slots.
		if (customEmpty) {
			for (int customPreset = 0; customPreset < 4; customPreset++) {
				for (int i = 0; i < bands; i++) {
					// Middle of the bar, e.g. levels -1500..1500 give progress 1500, level 0, for
					// every band of all four slots.
					int middleProgress = (maxEQLevel - minEQLevel) / 2;
					writeCustom(middleProgress, i, customPreset);
				}
			}
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("customEmpty", false);
			editor.commit();
		}
		// The custom names always come first, which onItemSelected relies on when it subtracts 4
		// to get a device preset index.
		if (presetNumber == 0) {
			presetNames.add("Custom1");
			presetNames.add("Custom2");
			presetNames.add("Custom3");
			presetNames.add("Custom4");
		} else {
			presetNames.add("Custom1");
			presetNames.add("Custom2");
			presetNames.add("Custom3");
			presetNames.add("Custom4");
			for (short p = 0; p < presetNumber; p++) {
				String presetName = mEqualizer.getPresetName(p);
				presetNames.add(presetName);
			}
		}
		// Drop down menu for presets and custom preset
		Spinner spinner1 = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter dataAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, presetNames);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(dataAdapter);
		spinner1.setOnItemSelectedListener(this);
		// Call of the function that set the equalizer bands
		setupEqualizerFxAndUI();

		// Receiver for the action To quit
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_KILL);
		// Registered here and unregistered in onDestroy; a BROADCAST_KILL broadcast finishes this
		// screen.
		registerReceiver(broadcastReceiver, filter);
		// BASS BOOST
		seekBarBoost = (SeekBar) findViewById(R.id.seekBarBoost);
		// A range of 0 to 1000 matches the BassBoost strength scale, so progress is passed
		// straight through as the strength.
		seekBarBoost.setMax(1000);
		bassBoost = new BassBoost(0, mMediaPlayer.getAudioSessionId());
		seekBarBoost.setProgress(bassBoost.getRoundedStrength());
		seekBarBoost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar hSeekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Strength is applied only while the player is playing; moves made while paused
				// are not applied until the bar moves again during playback.
				if (mMediaPlayer.isPlaying()) {
					bassBoost.setStrength((short) progress);
					bassBoost.setEnabled(true);

				}
			}
		});// chek from player or main activity

		fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A reused instance takes the new caller's flag, so back and up go to the right screen.
		fromPlayer = intent.getBooleanExtra("fromPlayer", false);
	}

	/**
	 * For each band, appends a centered frequency label and then a row holding the min dB label, a
	 * seek bar and the max dB label, in band order. Each bar gets the id band + 292, which is how
	 * onItemSelected, onCheckedChanged and the drag handler find the bars later.
	 */
	private void setupEqualizerFxAndUI() {

		// Loop all the eq bands

		for (short band = 0; band < bands; band++) {
			final short finalBand = band;

			TextView freqTextView = new TextView(this);
			freqTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);

			// getCenterFreq returns milliHertz, so 60000 becomes 60 Hz; integer division drops any
			// fraction.
			freqTextView.setText((mEqualizer.getCenterFreq(band) / 1000) // Value
																			// converted
																			// to
																			// Hz
					+ " Hz");
			bandes.addView(freqTextView);

			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);

			TextView minDbTextView = new TextView(this);
			minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Millibels become dB by integer division, e.g. -1500 gives -15 dB.
			minDbTextView.setText((minEQLevel / 100) + " dB");

			TextView maxDbTextView = new TextView(this);
			maxDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			maxDbTextView.setText((maxEQLevel / 100) + " dB");

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			bar = new SeekBar(this);
			bar.setLayoutParams(layoutParams);
			// Progress 0..max - min stands for levels min..max.
			bar.setMax(maxEQLevel - minEQLevel);
			bar.setId(band + 292);
			// Starts at the equalizer's current level, e.g. level 0 with a minimum of -1500 gives
			// progress 1500.
			bar.setProgress(mEqualizer.getBandLevel(band) - minEQLevel);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Only while a custom slot is selected does the end of a drag save every bar,
					// not just the dragged one, under that slot.
					if (custom) {
						switch (customPosition) {
						case 0:
							int progress;
							for (int i = 0; i < bands; i++) {
								bar = (SeekBar) findViewById(i + 292);
								progress = bar.getProgress();
								writeCustom(progress, i, customPosition);
							}
							break;
						case 1:
							for (int i = 0; i < bands; i++) {
								bar = (SeekBar) findViewById(i + 292);
								progress = bar.getProgress();
								writeCustom(progress, i, customPosition);
							}
							break;
						case 2:
							for (int i = 0; i < bands; i++) {
								bar = (SeekBar) findViewById(i + 292);
								progress = bar.getProgress();
								writeCustom(progress, i, customPosition);
							}
							break;
						case 3:
							for (int i = 0; i < bands; i++) {
								bar = (SeekBar) findViewById(i + 292);
								progress = bar.getProgress();
								writeCustom(progress, i, customPosition);
							}
							break;

						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				// Fires both for user drags and for setProgress calls from code, so loading a slot
				// or a preset reaches the equalizer here; progress 1200 with a minimum of -1500
				// sets the level to -300.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// set the level depending of the bar mouvement
					mEqualizer.setBandLevel(finalBand, (short) (progress + minEQLevel));
				}
			});

			row.addView(minDbTextView);
			row.addView(bar);
			row.addView(maxDbTextView);

			bandes.addView(row);
		}
	}

	// Verify if theme Changed From the settings

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		theme = sharedPref.getString("Themes", "b");
		sharedPref.getString("viewer", "");
		// Recuperation Shared pref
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
		// On a theme change the screen finishes and starts again, carrying fromPlayer so the
		// navigation target survives; the new instance applies the theme in its onCreate.
		if (themes != current_theme) {
			// Activity reset
			finish();
			// Activity recall to apply changes
			Intent relaunchIntent = new Intent(EqualizerActivity.this,
					EqualizerActivity.class);
			relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			relaunchIntent.putExtra("fromPlayer", fromPlayer);
			startActivity(relaunchIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		// Only the bass boost is released here; the static equalizer stays until the next onCreate
		// releases it.
		bassBoost.release();

		super.onDestroy();
	}

	@SuppressLint("NewApi")
	void setTheme() {

	}

	// Back key returns to the player or to the main activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the target screen and returns true without calling super, so the default back
		// handling does not run and this screen is not finished.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (fromPlayer) {
				Intent i = new Intent(EqualizerActivity.this,
						LecteurActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(EqualizerActivity.this, App2Activity.class);
				startActivity(i);
			}

			handled = true;

		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// Inflater for the option menu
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
		// The up button opens the same targets as the back key, without finishing this screen.
		case android.R.id.home:

			if (fromPlayer) {
				Intent i = new Intent(EqualizerActivity.this,
						LecteurActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(EqualizerActivity.this, App2Activity.class);
				startActivity(i);
			}

			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}

		return handled;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// sw1 enables or disables the band bars and the equalizer together; any other switch (sw2)
		// does the same for the bass bar and the bass effect.
		if (buttonView == sw1) {

			for (int i = 0; i < bands; i++) {
				bar = (SeekBar) findViewById(i + 292);
				bar.setEnabled(isChecked);
			}
			mEqualizer.setEnabled(isChecked);
		} else {
			seekBarBoost.setEnabled(isChecked);
			bassBoost.setEnabled(isChecked);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations recreate the screen, so onCreate runs again and rebuilds the equalizer
		// and the band rows for the new layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			recreate();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			recreate();
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		int progress;
		// if the preset are the custom ones
		if (position == 0 || position == 1 || position == 2 || position == 3) {
			// custom becomes true here and false for device presets; it decides whether finishing
			// a drag saves into customPosition.
			custom = true;
			switch (position) {
			case 0:
				for (int i = 0; i < bands; i++) {
					bar = (SeekBar) findViewById(i + 292);
					progress = getCustom(i, position);
					bar.setProgress(progress);
				}
				customPosition = 0;
				break;
			case 1:
				for (int i = 0; i < bands; i++) {
					bar = (SeekBar) findViewById(i + 292);
					progress = getCustom(i, position);
					bar.setProgress(progress);
				}
				customPosition = 1;
				break;

			case 2:
				for (int i = 0; i < bands; i++) {
					bar = (SeekBar) findViewById(i + 292);
					progress = getCustom(i, position);
					bar.setProgress(progress);
				}
				customPosition = 2;
				break;
			case 3:
				for (int i = 0; i < bands; i++) {
					bar = (SeekBar) findViewById(i + 292);
					progress = getCustom(i, position);
					bar.setProgress(progress);
				}
				customPosition = 3;
				break;
			}

		} else {
			// user select a new preset
			custom = false;
			// use the preset, skipping the 4 custom entries of the list
			mEqualizer.usePreset((short) (position - 4));
			// update the bars to the new positions
			for (int i = 0; i < bands; i++) {
				// For a device preset, the bars are moved to the preset's levels after usePreset,
				// and their listeners write the same levels back.
				bar = (SeekBar) findViewById(i + 292);
				// Preset levels are shifted by the minimum, e.g. level -300 with minEQLevel -1500
				// gives progress 1200.
				bar.setProgress((short) (mEqualizer.getBandLevel((short) i) - minEQLevel));
			}
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	boolean mBound = false;
	/**
	 * True while a custom slot is selected in the spinner; it gates saving in the bars' drag-end
	 * handler.
	 */
	boolean custom;

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Saves one bar progress (an offset, not a level) under a key that joins band and slot, e.g.
	 * band 1 and slot 2 give custom12; commit writes synchronously. Slots are single digits, so
	 * the last digit of the key always names the slot.
	 */
	void writeCustom(int progress, int bande, int customEqualizedNumber) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("custom" + bande + customEqualizedNumber, progress);
		editor.commit();
	}

	/**
	 * Reads a band's stored progress for a slot, using the same key scheme as writeCustom.
	 */
	int getCustom(int bande, int customPreset) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// onCreate fills every slot on first use, so the default 0 is only a fallback.
		int progress = sharedPref.getInt("custom" + bande + customPreset, 0);
		return progress;
	}
}
