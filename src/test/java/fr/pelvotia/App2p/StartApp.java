package fr.pelvotia.App2p;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as Android does, from its launcher entry, on the music folder given as
 * -Dmusic=PATH, with the play service bound, and prints what its first screen shows.
 * Left out of the normal test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host.settle(new File(System.getProperty("music", ".")));
		Host.playService();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		App2Activity app = Robolectric.buildActivity(App2Activity.class, launcher).setup().get();
		Host.idle();
		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) System.out.println("Tab: " + pager.getAdapter().getPageTitle(i));
		for (String entry : StartTest.items(((GridView) app.findViewById(R.id.gridView2)).getAdapter()))
			System.out.println("Folders: " + entry);
	}
}
