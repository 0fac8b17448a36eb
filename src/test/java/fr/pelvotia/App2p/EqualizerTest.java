/*
 * Tests the equalizer screen and the play service's equalizer against device-like audio effects.
 * Two shadows answer the parameter queries that a real Equalizer and BassBoost make: five bands, a
 * range of -1500 to 1500, two presets, and a bass strength starting at 0. openEqualizer builds a
 * folder with one song, plays it and opens the player once per test. On each call it opens the
 * equalizer from the player's menu, so a second call shows what the first one saved. Tests drive
 * the bars, the preset spinner and both switches. They read the results back from the static
 * EqualizerActivity.mEqualizer, the activity's bassBoost and the service's equalizer.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EqualizerTest.DeviceEqualizer.class, EqualizerTest.DeviceBassBoost.class})
public class EqualizerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Center frequencies in milliHertz, the unit Equalizer reports; each band label is the value
	// divided by 1000 followed by " Hz".
	static final int[] CENTERS = {60000, 230000, 910000, 3600000, 14000000};
	static final String[] PRESETS = {"Normal", "Rock"};

	// Packs ints in native byte order, the way AudioEffect packs a parameter key. The flip makes
	// the buffer compare equal to the key the framework passes, because ByteBuffer.equals compares
	// the remaining bytes. For example, key(PARAM_BAND_LEVEL, 2) is 8 bytes: the parameter id,
	// then band 2.
	private static ByteBuffer key(int... ints) {
		ByteBuffer b = ByteBuffer.allocate(4 * ints.length).order(ByteOrder.nativeOrder());
		for (int i : ints) b.putInt(i);
		b.flip();
		return b;
	}

	// Flips a buffer just written, so the bytes put into it become the value that is read.
	private static Optional<ByteBuffer> value(ByteBuffer b) {
		b.flip();
		return Optional.of(b);
	}

	// A device's equalizer (what ShadowEqualizer does not answer): five bands of -15..+15 dB, two presets,
	// of which Rock sets the bands to ROCK; it refuses a band it does not have.
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		/**
		 * Band levels in millibels for preset 1. A bar's progress is the level plus 1500, so these
		 * show as 2000, 1800, 1400, 1800 and 2000.
		 */
		static final short[] ROCK = {500, 300, -100, 300, 500};

		@Implementation
		@Override
		protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
			// The key's first int is the parameter id. For a band level, the second int is the
			// band, and any band from 5 up is refused with ERROR_BAD_VALUE instead of being
			// stored.
			ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
			int key = p.getInt();
			if (key == Equalizer.PARAM_BAND_LEVEL && p.getInt() >= CENTERS.length) return AudioEffect.ERROR_BAD_VALUE;
			// Choosing preset 1 first stores each ROCK level under its band key (an 8-byte key and
			// a 2-byte short value), so later getBandLevel calls read those levels. The preset
			// itself is stored after that.
			if (key == Equalizer.PARAM_CURRENT_PRESET && ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort() == 1)
				for (int i = 0; i < ROCK.length; i++)
					super.native_setParameter(8, key(Equalizer.PARAM_BAND_LEVEL, i).array(), 2, ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(ROCK[i]).array());
			return super.native_setParameter(psize, param, vsize, value);
		}

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer p) {
			ByteOrder o = ByteOrder.nativeOrder();
			// Two shorts, the minimum and then the maximum: -1500 and 1500.
			if (p.equals(key(Equalizer.PARAM_LEVEL_RANGE))) return value(ByteBuffer.allocate(4).order(o).putShort((short) -1500).putShort((short) 1500));
			if (p.equals(key(Equalizer.PARAM_GET_NUM_OF_PRESETS))) return value(ByteBuffer.allocate(2).order(o).putShort((short) PRESETS.length));
			// Every band starts at level 0. Preset names are NUL-terminated bytes, answered only
			// for indices below PRESETS.length.
			for (int i = 0; i < 5; i++) {
				if (p.equals(key(Equalizer.PARAM_BAND_LEVEL, i))) return value(ByteBuffer.allocate(2).order(o).putShort((short) 0));
				if (p.equals(key(Equalizer.PARAM_CENTER_FREQ, i))) return value(ByteBuffer.allocate(4).order(o).putInt(CENTERS[i]));
				if (i < PRESETS.length && p.equals(key(Equalizer.PARAM_GET_PRESET_NAME, i))) return value(ByteBuffer.allocate(PRESETS[i].length() + 1).put(PRESETS[i].getBytes()).put((byte) 0));
			}
			// Keys not matched above fall back to ShadowEqualizer's own defaults.
			return super.getDefaultParameter(p);
		}
	}

	// A device's bass boost, at strength 0 until set.
	@Implements(BassBoost.class)
	public static class DeviceBassBoost extends ShadowAudioEffect {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer p) {
			// Only the strength key has a default; any other key gets no value.
			if (p.equals(key(BassBoost.PARAM_STRENGTH))) return value(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0));
			return Optional.empty();
		}
	}

	// Set by the first openEqualizer call of a test and reused by later calls.
	private LecteurActivity player;

	// The equalizer from the player's menu, a song playing.
	private EqualizerActivity openEqualizer() throws Exception {
		if (player == null) {
			File music = tmp.newFolder("Music");
			new File(music, "song.mp3").createNewFile();
			Host.settle(music);
			Host.playService();
			// The tap on row 0 of the folders grid below plays song.mp3, so a song is playing when
			// the equalizer opens.
			App2Activity app = Host.startApp().get();
			((GridView) app.findViewById(R.id.gridView2)).performItemClick(null, 0, 0);
			Host.idle();
			player = Host.openPlayer(app).get();
		}
		player.onOptionsItemSelected(new RoboMenuItem(R.id.equalizer));
		// Built from the intent that the player's equalizer menu item started; the idle afterwards
		// runs the screen's posted work before the test reads it.
		EqualizerActivity eq = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		Host.idle();
		return eq;
	}

	private static List<Integer> bars(EqualizerActivity eq) {
		List<Integer> levels = new ArrayList<Integer>();
		// Reads each band's bar; the progress is the band level plus 1500, so 1500 means level 0.
		for (int band = 0; band < 5; band++) levels.add(((SeekBar) eq.findViewById(292 + band)).getProgress());
		return levels;
	}

	// An effect counts as released once its private mState, read by reflection, is
	// STATE_UNINITIALIZED.
	private static boolean released(AudioEffect effect) {
		return ReflectionHelpers.<Integer>getField(effect, "mState") == AudioEffect.STATE_UNINITIALIZED;
	}

	private static void select(EqualizerActivity eq, int position) {
		((Spinner) eq.findViewById(R.id.spinner1)).setSelection(position);
		// Idling lets the spinner's selection reach its listener before the test reads the bars.
		Host.idle();
	}

	@Test
	public void theCustomSlotsStartAtTheMiddleOfTheBarsAndKeepWhatIsSavedInThem() throws Exception {
		EqualizerActivity eq = openEqualizer();
		// With nothing saved yet, every bar of custom slot 0 sits at 1500, the middle of 0 to
		// 3000.
		assertEquals(List.of(1500, 1500, 1500, 1500, 1500), bars(eq));

		SeekBar bar = (SeekBar) eq.findViewById(292);
		bar.setProgress(1200);
		// setProgress alone does not call onStopTrackingTouch, so the test calls it to save the
		// level into slot 0, the selected slot.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Slot 1 keeps its own untouched levels, and going back to slot 0 shows 1200 again.
		select(eq, 1);
		assertEquals(List.of(1500, 1500, 1500, 1500, 1500), bars(eq));
		select(eq, 0);
		assertEquals(List.of(1200, 1500, 1500, 1500, 1500), bars(eq));

		// A new equalizer opened from the same player still reads 1200 in slot 0.
		assertEquals(List.of(1200, 1500, 1500, 1500, 1500), bars(openEqualizer()));
	}

	@Test
	public void theEqualizerFromThePlayerShowsItsBandsPresetsAndSwitchesAndGoesBackToThePlayer() throws Exception {
		EqualizerActivity eq = openEqualizer();

		LinearLayout bandes = (LinearLayout) eq.findViewById(R.id.bandes);
		// Each of the five bands adds a label and a bar, which gives ten children with the labels
		// at even indices.
		assertEquals(10, bandes.getChildCount());
		for (int band = 0; band < 5; band++)
			assertEquals(CENTERS[band] / 1000 + " Hz", ((TextView) bandes.getChildAt(2 * band)).getText().toString());
		// The four custom slots come before the device's presets.
		assertEquals(List.of("Custom1", "Custom2", "Custom3", "Custom4", "Normal", "Rock"),
				StartTest.items(((Spinner) eq.findViewById(R.id.spinner1)).getAdapter()));
		// Because the custom slots come first, spinner position 5 is the device's preset 1.
		select(eq, 5);
		assertEquals(1, EqualizerActivity.mEqualizer.getCurrentPreset());

		SwitchCompat equalizer = (SwitchCompat) eq.findViewById(R.id.switch1);
		// SwitchCompat toggles on each click, so two clicks bring the switch back to its starting
		// state; in that state the equalizer and its bars are disabled.
		equalizer.performClick();
		equalizer.performClick();
		assertFalse(EqualizerActivity.mEqualizer.getEnabled());
		assertFalse(eq.findViewById(292).isEnabled());
		SeekBar boost = (SeekBar) eq.findViewById(R.id.seekBarBoost);
		// Moving the boost bar to 600 enables the bass boost at strength 600 without using its
		// switch.
		boost.setProgress(600);
		assertTrue(eq.bassBoost.getEnabled());
		assertEquals(600, eq.bassBoost.getRoundedStrength());
		SwitchCompat bass = (SwitchCompat) eq.findViewById(R.id.switch2);
		bass.performClick();
		bass.performClick();
		assertFalse(eq.bassBoost.getEnabled());
		assertFalse(boost.isEnabled());

		// Both Back and Up start the player again.
		eq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LecteurActivity.class.getName(), shadowOf(eq).getNextStartedActivity().getComponent().getClassName());
		eq.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(LecteurActivity.class.getName(), shadowOf(eq).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBarsReachTheWholeRangeAndAPresetKeepsItsLevels() throws Exception {
		EqualizerActivity eq = openEqualizer();
		SeekBar bar = (SeekBar) eq.findViewById(292);
		// Progress 0 is the bottom of the range, level -1500.
		bar.setProgress(0);
		assertEquals(-1500, EqualizerActivity.mEqualizer.getBandLevel((short) 0));

		// Selecting Rock changes the bands through DeviceEqualizer, and the bars follow the levels
		// the equalizer now reports.
		select(eq, 5);
		for (short band = 0; band < 5; band++) assertEquals(DeviceEqualizer.ROCK[band], EqualizerActivity.mEqualizer.getBandLevel(band));
		assertEquals(List.of(2000, 1800, 1400, 1800, 2000), bars(eq));
	}

	@Test
	public void aTurnedScreenReleasesItsEqualizerAndBassBoost() throws Exception {
		EqualizerActivity eq = openEqualizer();
		// Taken before recreate; each of them must be uninitialized once the old screen is gone.
		List<AudioEffect> before = List.of(EqualizerActivity.mEqualizer, eq.bassBoost);
		eq.recreate();
		Host.idle();

		for (AudioEffect effect : before) assertTrue(released(effect));
	}

	@Test
	public void theServiceSetsTheDevicesBandsOnOneEqualizer() {
		play service = Host.playService();

		service.updateEqualizer(1, 150);
		Equalizer first = service.equalizer;
		service.updateEqualizer(6, 150);

		// After the second call, band 0 reads 500, the first Rock level, so that call reached
		// DeviceEqualizer's preset 1.
		assertEquals(500, service.equalizer.getBandLevel((short) 0));
		// The service either keeps one Equalizer for both calls or releases the one it replaced.
		assertTrue(first == service.equalizer || released(first));
	}
}
