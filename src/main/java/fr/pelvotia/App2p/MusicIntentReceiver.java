/*
 * Turns headphone-unplug events and hardware media-button presses into the app's own command
 * broadcasts. Unplugging shows a toast and sends CMD_PAUSE. Each media key maps to one command
 * action on key down, and stop is sent as pause. The commands go out through sendBroadcast to
 * whichever receivers register for those actions.
 */
package fr.pelvotia.App2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

public class MusicIntentReceiver extends BroadcastReceiver {
	public static final String CMD_PLAY = "fr.pelvotia.app2.test6";
	final String CMD_PLAYPAUSE = "fr.pelvotia.app2.test";
	final String CMD_NEXT = "fr.pelvotia.app2.test1";
	final String CMD_STOPFOREGROUND = "fr.pelvotia.app2.test2";
	final String CMD_PREVIOUS = "fr.pelvotia.app2.test3";
	int counter;
	final String CMD_PAUSE = "fr.pelvotia.app2.test4";

	// A broadcast receiver for unplugged headphones and media buttons.

	@Override
	public void onReceive(Context ctx, Intent intent) {

		if (intent.getAction().equals(
				android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(ctx, R.string.Headphones_disconnected,
					Toast.LENGTH_SHORT).show();
			Intent mi = new Intent(CMD_PAUSE);
			ctx.sendBroadcast(mi);
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent event = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			// Only consider event on key down
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;
			// Only key-down events pass the check above, so a single press, which also delivers a
			// key-up, sends one command.
			switch (event.getKeyCode()) {

			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				Intent mintent = new Intent(CMD_PLAYPAUSE);
				ctx.sendBroadcast(mintent);
				Log.v("test", "playpause");
			}

				break;

			// Stop / pause
			case KeyEvent.KEYCODE_MEDIA_STOP: {
				Intent mintent = new Intent(CMD_PAUSE);
				ctx.sendBroadcast(mintent);
				Log.v("test", "stop");
			}

				break;

			// mintent, declared in this case without braces, stays in scope in the next case,
			// which assigns a new intent to it before sending.
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				Intent mintent = new Intent(CMD_NEXT);
				ctx.sendBroadcast(mintent);
				Log.v("test", "next");
				break;

			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				Log.v("test", "previous");
				mintent = new Intent(CMD_PREVIOUS);
				ctx.sendBroadcast(mintent);
				break;

			case KeyEvent.KEYCODE_MEDIA_PAUSE: {
				Intent mintent1 = new Intent(CMD_PAUSE);
				ctx.sendBroadcast(mintent1);
				Log.v("test", "pause");
			}
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY: {
				Intent mintent1 = new Intent(CMD_PLAY);
				ctx.sendBroadcast(mintent1);
				Log.v("test", "play");
			}
				break;
			}
		}
	}
}
