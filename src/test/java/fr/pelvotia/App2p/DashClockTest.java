/*
 * Checks the app's DashClock extension from DashClock's side. bindAsDashClock binds
 * DashClockService with the extension action and registers a host whose publishUpdate adds each
 * ExtensionData to the published queue. It then asks for the initial update and returns that first
 * publication. Tests seed the recent songs either by tapping songs in the folders grid or by
 * writing RecentAdresses into preferences. They then compare the initial publication with the
 * newest recent song, and check that each later song tap is announced once, until the service is
 * destroyed.
 */
package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.GridView;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DashClockTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A thread-safe queue, because the extension publishes from its own thread while the test
	 * reads with poll.
	 */
	private final LinkedBlockingQueue<ExtensionData> published = new LinkedBlockingQueue<ExtensionData>();
	private ServiceController<DashClockService> dashClock;

	// DashClock's part: it binds the extension, initializes it with its host and asks for a first
	// update, which the extension runs on its own thread; returns that first publication.
	private ExtensionData bindAsDashClock() throws Exception {
		Intent bind = new Intent(DashClockExtension.ACTION_EXTENSION);
		// Kept in a field so a test can destroy the service later and check that nothing more
		// arrives.
		dashClock = Robolectric.buildService(DashClockService.class, bind).create();
		DashClockService service = dashClock.get();
		IExtension extension = IExtension.Stub.asInterface(service.onBind(bind));
		extension.onInitialize(new IExtensionHost.Stub() {
			@Override public void publishUpdate(ExtensionData data) { published.add(data); }
			@Override public void addWatchContentUris(String[] uris) {}
			@Override public void setUpdateWhenScreenOn(boolean on) {}
			@Override public void removeAllWatchContentUris() {}
		}, false);
		extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
		// Waits up to ten seconds and removes the publication it returns; if nothing came in that
		// time, this is null and the caller's first assertion fails.
		return published.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void publishesTheNewestRecentSongThenTheSongPlayAnnounces() throws Exception {
		File music = tmp.newFolder("Music");
		String a = new File(music, "a.mp3").getPath();
		new File(a).createNewFile();
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_TITLE, "Alpha");
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Best");
		ShadowMediaMetadataRetriever.addMetadata(a, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
		new File(music, "b.mp3").createNewFile();
		Host.settle(music);
		Host.playService();
		// Row 0 of the folders grid is a.mp3 and row 1 is b.mp3; tapping a.mp3 first makes it the
		// newest recent song before the extension is bound.
		GridView folders = (GridView) Host.startApp().get().findViewById(R.id.gridView2);
		Host.tap(folders, 0);

		ExtensionData recent = bindAsDashClock();
		assertEquals("Alpha", recent.status());
		assertEquals("Alpha", recent.expandedTitle());
		// The expanded body is the album and the artist joined by " - ", taken from the metadata
		// registered on a.mp3.
		assertEquals("Best - Ann", recent.expandedBody());
		assertEquals(R.drawable.dashclock_icon, recent.icon());
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), App2Activity.class), recent.clickIntent().getComponent());

		Host.tap(folders, 1);
		// poll without a timeout: tap has already idled the main looper, so the announcement of
		// b.mp3 is expected to be queued. b.mp3 has no metadata, so its status falls back to the
		// file name and its body to the unknown defaults.
		ExtensionData announced = published.poll();
		assertEquals("b.mp3", announced.status());
		assertEquals("Unknown album - Unknown artist", announced.expandedBody());
	}

	@Test
	public void eachAnnouncementIsPublishedOnce() throws Exception {
		File music = tmp.newFolder("Music");
		new File(music, "a.mp3").createNewFile();
		new File(music, "b.mp3").createNewFile();
		Host.settle(music);
		Host.playService();
		// bindAsDashClock polls the initial publication out of the queue, so afterwards the queue
		// holds only what the two taps announce.
		bindAsDashClock();
		GridView folders = (GridView) Host.startApp().get().findViewById(R.id.gridView2);

		Host.tap(folders, 0);
		Host.tap(folders, 1);

		List<String> statuses = new ArrayList<String>();
		for (ExtensionData data : published) statuses.add(data.status());
		// Exactly two entries in tap order; a duplicate publication of either song would make the
		// list longer.
		assertEquals(List.of("a.mp3", "b.mp3"), statuses);

		// Once DashClock lets the extension go, an announcement reaches it no more.
		dashClock.destroy();
		// Cleared so the check below sees only what happens after destroy.
		published.clear();
		Host.tap(folders, 0);
		assertTrue(published.isEmpty());
	}

	@Test
	public void publishesTheFileNameWhenTheNewestRecentSongsFolderIsGone() throws Exception {
		// Never created: neither the Gone folder nor the file exists under the temporary root.
		String gone = new File(tmp.getRoot(), "Gone/a.mp3").getPath();
		// A device's retriever refuses a missing file.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(gone), new IllegalArgumentException());
		// RecentAdresses holds a JSON list of song paths; here its only entry is the missing file.
		Host.prefs().edit().putString("RecentAdresses", new Gson().toJson(List.of(gone))).commit();

		ExtensionData recent = bindAsDashClock();
		// With its metadata unreadable, the status falls back to the last part of the path, and
		// the body falls back to the unknown album and artist.
		assertEquals("a.mp3", recent.status());
		assertEquals("Unknown album - Unknown artist", recent.expandedBody());
	}
}
