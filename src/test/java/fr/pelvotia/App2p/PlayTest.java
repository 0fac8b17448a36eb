package fr.pelvotia.App2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aTapOnASongPlaysItAndShowsTheNotification() throws Exception {
		File music = tmp.newFolder("Music");
		new File(music, "song.mp3").createNewFile();
		Host.settle(music);
		play service = Host.playService();
		App2Activity app = Host.startApp().get();

		GridView folders = (GridView) app.findViewById(R.id.gridView2);
		folders.performItemClick(null, 0, 0);
		Host.idle();

		assertTrue(play.player.isPlaying());
		assertEquals("[\"" + music.getPath() + "/song.mp3\"]", Host.prefs().getString("RecentAdresses", ""));
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.layout.notification, n.contentView.getLayoutId());
	}
}
