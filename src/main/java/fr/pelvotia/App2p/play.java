package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.Equalizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ParserError")
public class play extends Service 
implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Playback position in milliseconds, read from the player on each tick by sendMediaPosition
	 * and sent as the counter extra.
	 */
	int mediaPosition;
	/**
	 * Duration in milliseconds of the loaded file, refreshed on each tick and sent as mediamax.
	 */
	int mediaMax;
	/**
	 * getSongInfos overwrites this with the file's artist tag, which is null when the tag is
	 * absent; the notification and widgets then show the vide3 string instead.
	 */
	String artist = "test0";
	String music_title = "test1";
	String album = "test2";
	/**
	 * Cover shown by the notification, both widgets and the remote control. newSong sets it to a
	 * non-null bitmap on success, and getSongInfos replaces it whenever the file has an embedded
	 * picture.
	 */
	Bitmap albumCover;
	/**
	 * Created lazily by updateEqualizer on the player's audio session and released in onDestroy.
	 */
	Equalizer equalizer; 
	private static final String TAG = "MyService";
	/**
	 * Static so that receivers can reach it as play.player. onCreate creates the only instance;
	 * once stop or onDestroy releases it, it can no longer be used.
	 */
	static MediaPlayer player;
	private BroadcastReceiver yourReceiver;
	/**
	 * Action of the per-second status broadcast built in sendMediaPosition.
	 */
	public static final String BROADCAST_ACTION = "fr.pelvotia.app2.seekprogress"; 
	public static final String BROADCAST_ACTION2 = "fr.pelvotia.app2.sendmediainfos";
	public static final String BROADCAST_ACTION_WIDGET = "android.appwidget.action.APPWIDGET_UPDATE";
	/**
	 * Notification and widget buttons broadcast the CMD_* actions. onCreate registers a receiver
	 * for each of them except CMD_DASH, which newSong sends with the title, album and artist of
	 * each started song.
	 */
	public static final String CMD_PREVIOUS = "fr.pelvotia.app2.test3";
	public static final String CMD_PLAYPAUSE = "fr.pelvotia.app2.test";
	public static final String CMD_NEXT = "fr.pelvotia.app2.test1";
	public static final String CMD_STOPFOREGROUND = "fr.pelvotia.app2.test2";
	public static final String CMD_PAUSE = "fr.pelvotia.app2.test4";
	public static final String CMD_PLAY = "fr.pelvotia.app2.test6";
	public static final String CMD_DASH = "fr.pelvotia.app2.test5";
	private static  int songEnded = 0;
	/**
	 * Phone-state action; CallListener pauses on every broadcast of it.
	 */
	private static final String ACTION = "android.intent.action.PHONE_STATE";
	/**
	 * Set to 1 after newSong, play or playPause starts playback, and to 0 after a pause; playPause
	 * returns it and each tick reports it.
	 */
	private static int playing = 0;
	/**
	 * Equalizer bar values per band. 100 is flat because updateEqualizer maps a value v to a level
	 * of (v - 100) * 10 millibels; all six start at 100 and each tick reports them.
	 */
	int bandeValue1 = 100;
	int bandeValue2 = 100;
	int bandeValue3 = 100;
	int bandeValue4 = 100;
	int bandeValue5 = 100;
	int bandeValue6 = 100;
	/**
	 * One intent is reused for every tick, and each send overwrites the same extras.
	 */
	Intent seekIntent;
	/**
	 * Embedded picture bytes of the song newSong last opened, or null when the file carries none.
	 */
	byte[] cover_array;
	Notification notification;
	/**
	 * The current file name. Joined as dossier_courant + "/" + music_selected, it gives the path
	 * that newSong plays and getSongInfos reads.
	 */
	String music_selected;
	String dossier_courant;
	/**
	 * Name of an image file inside the song's folder, as picked by scanforjpg, or the marker
	 * "noart" when the folder has none; newSong chooses the cover by it.
	 */
	String currentAlbumArt;
	/**
	 * Last segment of the song's folder, set by album and passed on to newSong and the broadcasts.
	 */
	String currentAlbum;
	boolean initEqualizer;
	/**
	 * Index into the list of favourite original names; used only while fromFavoris is set.
	 */
	int listnumber;
	Boolean Run;
	String albumImage;
	/**
	 * Holds 0 or 1. newSong applies it to each new song, so looping turned on by boucle survives
	 * track changes.
	 */
	int loop = 0;
	/**
	 * Holds 0 or 1. nextSong takes the random pick from shuffle when it is 1, while previousSong
	 * ignores it.
	 */
	int shuffle = 0;
	/**
	 * Set when a song failed to start; sendMediaPosition checks it.
	 */
	boolean erreur;
	/**
	 * Bound to the thread that creates the service, so ticks run on that thread's looper and touch
	 * the player there.
	 */
	private final Handler handler = new Handler();
	int taille2;
	/**
	 * Last shuffle pick. It persists between calls, so the first contains check in shuffle tests
	 * the previous pick.
	 */
	int randomNum;
	boolean dualFragments1;
	/**
	 * Chooses favourites lists over the folder listing in nextSong, previousSong and shuffle.
	 */
	boolean fromFavoris;
	/**
	 * Title handed to the remote control: the title tag, or the file name when the tag is absent.
	 */
	String Musique;
	int position;
	/**
	 * Indices already picked in the current shuffle cycle. Folder mode and favourites mode share
	 * it, and it is cleared only when it reaches the list size.
	 */
	List<Integer> played = new LinkedList<Integer>();
	/**
	 * nextSong sets this when it reaches the end of the list, and each newSong clears it, so
	 * nextSong returns true only when no song followed.
	 */
	boolean folderPlayed;
	/**
	 * Previous shuffle pick, which the next pick avoids when the list has more than one entry.
	 */
	int lastRandomNum;
	/**
	 * Cap of the recent list: 10 when the RECENT preference is "A" or unset, and 20 for any other
	 * value.
	 */
	int recent_number;
	Boolean art;
	List<String> favoris_titles;
	List<String> favoris_adresses;
	/**
	 * Root folder whose recursive listing drives next, previous and shuffle in folder mode; each
	 * tick also reports it.
	 */
	String playedFrom;
	/**
	 * The MMROVERJPG preference, default false. When true, newSong prefers the embedded picture
	 * over a jpg in the folder.
	 */
	Boolean mmrOverjpg;
	int intSeekPos;
	
	


	private final IBinder mBinder = new LocalBinder();


	@Override
	public IBinder onBind(Intent intent) {
		// Every client receives the same LocalBinder, whose getService returns this running
		// instance.
		return mBinder;
	}
	
	
	
	

	/**
	 * Releases receivers, audio focus, the media button and remote controls and the tick chain,
	 * resets the widget state and releases the player and the equalizer before leaving the
	 * foreground.
	 */
	@Override
	public void onDestroy() {
		
		// These nine calls must match the nine registrations in onCreate, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(broadcastReceiver3);
		unregisterReceiver(broadcastReceiver4);
		unregisterReceiver(broadcastReceiver5);
		unregisterReceiver(broadcastReceiver6);
		unregisterReceiver(broadcastReceiver7);
		unregisterReceiver(broadcastReceiver8);
		unregisterReceiver(broadcastReceiver9);
		unregisterReceiver(CallListener);
		
		myAudioManager  = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		myAudioManager.abandonAudioFocus(play.this);
		if (myRemoteControlClient != null) myAudioManager.unregisterRemoteControlClient(myRemoteControlClient);
		myAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), MusicIntentReceiver.class.getName()));

		// Stopping the tick before the player is released keeps sendMediaPosition from calling a
		// released player.
		handler.removeCallbacks(sendUpdatesToUI);


		Intent intentA = new Intent(CMD_PREVIOUS);
		PendingIntent pIntentA = PendingIntent.getBroadcast(getBaseContext(), 1, intentA,0);
		Intent intentB = new Intent(CMD_PLAYPAUSE);
		PendingIntent pIntentB = PendingIntent.getBroadcast(getBaseContext(), 1, intentB,0);
		Intent intentC = new Intent(CMD_NEXT);
		PendingIntent pIntentC = PendingIntent.getBroadcast(getBaseContext(), 1, intentC,0);
		Intent intentD = new Intent(this, LecteurActivity.class);
		PendingIntent pendingIntentD = PendingIntent.getActivity(this, 0,intentD, 0);


		android.util.Log.d("xxx", "Updating");
		RemoteViews views0 = new RemoteViews(getBaseContext().getPackageName(),
				R.layout.widget1);
		RemoteViews views02 = new RemoteViews(getBaseContext().getPackageName(),
				R.layout.widget2);

		String vide = getResources().getString(R.string.vide);
		String vide3 = getResources().getString(R.string.vide3);
		
		// The widgets get the play icon only when the player was still playing; otherwise they are
		// updated with unchanged layouts.
		if (player.isPlaying()){
			views0.setImageViewResource(R.id.play_widget, R.drawable.play);
			views02.setImageViewResource(R.id.play_widget2,R.drawable.play);
		}

		ComponentName thisWidget0 = new ComponentName(getBaseContext(),
				Widget1.class);
		AppWidgetManager manager0 = AppWidgetManager.getInstance(getBaseContext());
		manager0.updateAppWidget(thisWidget0, views0);

		ComponentName thisWidget02 = new ComponentName(getBaseContext(),
				Widget2.class);
		AppWidgetManager manager02 = AppWidgetManager.getInstance(getBaseContext());
		manager02.updateAppWidget(thisWidget02, views02);

		Log.d(TAG, "onDestroy");
		Run = false;

		// A playing player is stopped before release; in every other state it is released
		// directly.
		if (player.isPlaying()){
			player.stop();
			player.release();
		}else if (player != null) 
			player.release();
		if (equalizer != null) equalizer.release();
		
		// Removes the notification as the service leaves the foreground.
		stopForeground(true);

	}

	/**
	 * Creates the one MediaPlayer with this service as completion and error listener, reads the
	 * recent-list cap and registers the nine receivers that onDestroy removes. The equalizer waits
	 * for updateEqualizer and the remote control for newSong.
	 */
	@Override
	public void onCreate() {
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		seekIntent = new Intent(BROADCAST_ACTION);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// "A" or an unset preference gives 10 recent entries and anything else gives 20. addRecent
		// repeats this test, so a changed setting applies from the next song.
		String formatRecent = prefs.getString("RECENT", "A");
		if (formatRecent.equals("A"))
			recent_number = 10;
		else
			recent_number = 20;

		// Carries the seekpos extra that updateSeekPos applies.
		registerReceiver(broadcastReceiver, new IntentFilter(
				"fr.pelvotia.App2.sendseekbar")); 

		registerReceiver(broadcastReceiver3, new IntentFilter(
				CMD_PLAYPAUSE)); 

		registerReceiver(broadcastReceiver4, new IntentFilter(
				CMD_NEXT)); 

		registerReceiver(broadcastReceiver5, new IntentFilter(
				CMD_STOPFOREGROUND)); 

		registerReceiver(broadcastReceiver7, new IntentFilter(
				CMD_PREVIOUS)); 

		registerReceiver(broadcastReceiver8, new IntentFilter(
				CMD_PAUSE)); 

		registerReceiver(broadcastReceiver9, new IntentFilter(
				CMD_PLAY)); 

		registerReceiver(CallListener, new IntentFilter(
				ACTION));

		// Widget toggle action, handled by broadcastReceiver6.
		registerReceiver(broadcastReceiver6, new IntentFilter(
				"fr.pelvotia.App2p.Widget_control")); 
		

		initEqualizer = true;




	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed; the intent itself
	 * is ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/**
	 * Runs on every phone-state broadcast, whatever its state extra, and only pauses; nothing here
	 * resumes playback afterwards.
	 */
	private BroadcastReceiver CallListener = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {

			pauseOnCall();
		}
	};

	private void pauseOnCall(){
		if (player.isPlaying()){
			pause();
		}
	}
	
	/**
	 * Broadcasts the folder, file, image name and album, so a receiver can rebuild the current
	 * song's path and cover.
	 */
	void sendMediaInfos(){

		Intent MediaIntent = new Intent(BROADCAST_ACTION2); 
		MediaIntent.putExtra("AlbumArt", currentAlbumArt);
		MediaIntent.putExtra("Musique", music_selected);
		MediaIntent.putExtra("Dossier", dossier_courant);
		MediaIntent.putExtra("Album", currentAlbum);
		sendBroadcast(MediaIntent);
	}
	
	/**
	 * Removes the tick first, for the same reason as onDestroy, then releases the player. Only
	 * onCreate creates another player, so no playback method can be used after this.
	 */
	public void stop(){
		handler.removeCallbacks(sendUpdatesToUI);
		player.stop();
		player.release();
		myAudioManager  = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		myAudioManager.abandonAudioFocus(play.this);
	}

	/**
	 * Toggles looping on the current player and mirrors it in loop for later songs. Returns 1 when
	 * looping is now on and 0 when it is off.
	 */
	public int boucle(){

		if (player.isLooping()){
			player.setLooping(false);
			loop = 0;
		}else{
			player.setLooping(true);
			loop = 1;
		}
		return loop;

	}

	/**
	 * Clears looping on the current player only. loop keeps its value, so the next newSong turns
	 * looping on again if loop is 1.
	 */
	public void stopboucle(){
		player.setLooping(false);

	}

	/**
	 * Local binding: clients in the same process cast the binder and call getService to make
	 * direct method calls.
	 */
	public class LocalBinder extends Binder {
		play getService() {
			// Return this instance so clients can call public methods
			return play.this;
		}
	}

	/**
	 * Toggles between pause and play and returns playing. The pause branch runs whenever the
	 * player is playing; the play branch also needs music_selected, so with nothing selected and
	 * nothing playing no state changes and the old playing value comes back. Both branches call
	 * myRemoteControlClient, which exists only after a successful newSong.
	 */
	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	int playPause(){	

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Refreshes title, artist, album and cover from the file tags before the notification is
		// built.
		getSongInfos();

		if (player.isPlaying()) {
			player.pause();
			myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			// The notification is rebuilt from scratch with two layouts: notification for the
			// collapsed view and notification_jellybean for the expanded one.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_notification).setAutoCancel(true);
			RemoteViews layout = new RemoteViews(getPackageName(), R.layout.notification);
			RemoteViews layout2 = new RemoteViews(getPackageName(), R.layout.notification_jellybean);

			// A missing title tag falls back to the file name, and a missing artist falls back to
			// the vide3 string.
			if (music_title != null){

				layout.setTextViewText(R.id.notification_title, music_title);	
				layout2.setTextViewText(R.id.notification_title, music_title);

			}else{
				layout.setTextViewText(R.id.notification_title, music_selected);
				layout2.setTextViewText(R.id.notification_title, music_selected);
			}

			if (artist != null){

				layout.setTextViewText(R.id.notification_subtitle, artist);
				layout2.setTextViewText(R.id.notification_subtitle, artist);
			}else{
				layout.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
				layout2.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
			}

			// The button shows the play_light icon because playback is now paused.
			layout.setImageViewResource(R.id.notification_button, R.drawable.play_light);
			layout2.setImageViewResource(R.id.notification_button, R.drawable.play_light);

			if (albumCover == null) {
				albumCover = BitmapFactory.decodeResource(getResources(), R.drawable.albumart3);
			}

			layout.setImageViewBitmap(R.id.notification_cover, albumCover);
			layout2.setImageViewBitmap(R.id.notification_cover, albumCover);

			Intent notificationIntent2 = new Intent(CMD_PLAYPAUSE);
			PendingIntent mediaPendingIntent;

			Intent notificationIntentNext = new Intent(CMD_NEXT);
			Intent notificationIntentExit = new Intent(CMD_STOPFOREGROUND);
			Intent notificationIntentPrevious = new Intent(CMD_PREVIOUS);

			// Pending intents for the notification buttons
			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0 , notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);

			// All four broadcasts share request code 0 but differ in action, so each gets its own
			// PendingIntent; FLAG_UPDATE_CURRENT refreshes one that already exists.
			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentNext, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);


			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentExit, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);

			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
			// Previous is wired only in the expanded layout.
			layout2.setOnClickPendingIntent(R.id.notification_button4, mediaPendingIntent);

			// A tap on the background opens LecteurActivity.
			notificationIntent2 = new Intent(this, LecteurActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent2, 0);

			layout.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);
			layout2.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);

			// From Jelly Bean on, both layouts are set on the built notification; earlier releases
			// get only the collapsed layout. Reusing id 1 replaces the notification shown before.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
				notification.contentView = layout;
				notification.bigContentView = layout2;
				startForeground(1, notification);
			}else{
				builder.setContent(layout);
				notification = builder.build();
				startForeground(1, notification);
			}

			// The widgets receive fresh views that change only the play button image.
			RemoteViews views0 = new RemoteViews(getBaseContext().getPackageName(),R.layout.widget1);
			RemoteViews views02 = new RemoteViews(getBaseContext().getPackageName(),R.layout.widget2);

			views0.setImageViewResource(R.id.play_widget, R.drawable.play);
			views02.setImageViewResource(R.id.play_widget2,R.drawable.play);

			ComponentName thisWidget0 = new ComponentName(getBaseContext(),Widget1.class);
			AppWidgetManager manager0 = AppWidgetManager.getInstance(getBaseContext());
			manager0.updateAppWidget(thisWidget0, views0);

			ComponentName thisWidget02 = new ComponentName(getBaseContext(),Widget2.class);
			AppWidgetManager manager02 = AppWidgetManager.getInstance(getBaseContext());
			manager02.updateAppWidget(thisWidget02, views02);
			playing = 0;

			
		}else{
			// Starting needs a song chosen by newSong, and the player must still hold it prepared
			// as newSong left it.
			if (music_selected != null ){

				player.start();
				myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
				// Tags are read again after start, the same refresh as done above.
				getSongInfos();
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_notification).setAutoCancel(true);
				RemoteViews layout = new RemoteViews(getPackageName(), R.layout.notification);
				RemoteViews layout2 = new RemoteViews(getPackageName(), R.layout.notification_jellybean);

				if (music_title != null){
					layout.setTextViewText(R.id.notification_title, music_title);	
					layout2.setTextViewText(R.id.notification_title, music_title);	
				}else{
					layout.setTextViewText(R.id.notification_title, music_selected);
					layout2.setTextViewText(R.id.notification_title, music_selected);
				}

				if (artist != null){
					layout.setTextViewText(R.id.notification_subtitle, artist);
					layout2.setTextViewText(R.id.notification_subtitle, artist);
				}else{
					layout.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
					layout2.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
				}

				// Same notification as the pause branch, except that the button shows pause_light.
				layout.setImageViewResource(R.id.notification_button, R.drawable.pause_light);
				layout2.setImageViewResource(R.id.notification_button, R.drawable.pause_light);

				if (albumCover == null) {
					albumCover = BitmapFactory.decodeResource(getResources(), R.drawable.albumart3);
				}


				layout.setImageViewBitmap(R.id.notification_cover, albumCover);
				layout2.setImageViewBitmap(R.id.notification_cover, albumCover);


				Intent notificationIntent2 = new Intent(CMD_PLAYPAUSE);
				PendingIntent mediaPendingIntent;


				Intent notificationIntentNext = new Intent(CMD_NEXT);
				Intent notificationIntentExit = new Intent(CMD_STOPFOREGROUND);
				Intent notificationIntentPrevious = new Intent(CMD_PREVIOUS);


				// Pending intents for the notification buttons
				mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0 , notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
				layout.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);
				layout2.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);

				mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentNext, PendingIntent.FLAG_UPDATE_CURRENT);
				layout.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);
				layout2.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);


				mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentExit, PendingIntent.FLAG_UPDATE_CURRENT);
				layout.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);
				layout2.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);

				mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
				layout2.setOnClickPendingIntent(R.id.notification_button4, mediaPendingIntent);

				notificationIntent2 = new Intent(this, LecteurActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent2, 0);

				layout.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);
				layout2.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					notification = builder.build();
					notification.contentView = layout;
					notification.bigContentView = layout2;
					startForeground(1, notification);
				}else{
					builder.setContent(layout);
					notification = builder.build();
					startForeground(1, notification);
				}


				RemoteViews views0 = new RemoteViews(getBaseContext().getPackageName(),R.layout.widget1);
				RemoteViews views02 = new RemoteViews(getBaseContext().getPackageName(),R.layout.widget2);

				views0.setImageViewResource(R.id.play_widget, R.drawable.pause);
				views02.setImageViewResource(R.id.play_widget2,R.drawable.pause);

				ComponentName thisWidget0 = new ComponentName(getBaseContext(),Widget1.class);
				AppWidgetManager manager0 = AppWidgetManager.getInstance(getBaseContext());
				manager0.updateAppWidget(thisWidget0, views0);

				ComponentName thisWidget02 = new ComponentName(getBaseContext(),Widget2.class);
				AppWidgetManager manager02 = AppWidgetManager.getInstance(getBaseContext());
				manager02.updateAppWidget(thisWidget02, views02);

				playing = 1;

				
			}

		}

		return playing;


	}

	/**
	 * Pauses only when playing, and then marks it not playing. The remote control must already
	 * exist from newSong.
	 */
	@SuppressLint("NewApi")
	void pause(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		getSongInfos();
		if (player.isPlaying()) {
			player.pause();
			myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_notification).setAutoCancel(true);
			RemoteViews layout = new RemoteViews(getPackageName(), R.layout.notification);
			RemoteViews layout2 = new RemoteViews(getPackageName(), R.layout.notification_jellybean);

			if (music_title != null){
				layout.setTextViewText(R.id.notification_title, music_title);	
				layout2.setTextViewText(R.id.notification_title, music_title);	
			}else{
				layout.setTextViewText(R.id.notification_title, music_selected);
				layout2.setTextViewText(R.id.notification_title, music_selected);
			}

			if (artist != null){
				layout.setTextViewText(R.id.notification_subtitle, artist);
				layout2.setTextViewText(R.id.notification_subtitle, artist);
			}else{
				layout.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
				layout2.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
			}

			// Unlike playPause, the paused state here shows the play drawable rather than
			// play_light.
			layout.setImageViewResource(R.id.notification_button, R.drawable.play);
			layout2.setImageViewResource(R.id.notification_button, R.drawable.play);

			if (albumCover == null){
				albumCover = BitmapFactory.decodeResource(getResources(), R.drawable.albumart3);
			}
			layout.setImageViewBitmap(R.id.notification_cover, albumCover);
			layout2.setImageViewBitmap(R.id.notification_cover, albumCover);

			Intent notificationIntent2 = new Intent(CMD_PLAYPAUSE);
			PendingIntent mediaPendingIntent;

			Intent notificationIntentNext = new Intent(CMD_NEXT);
			Intent notificationIntentExit = new Intent(CMD_STOPFOREGROUND);
			Intent notificationIntentPrevious = new Intent(CMD_PREVIOUS);


			// Pending intents for the notification buttons
			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0 , notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);

			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentNext, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);


			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentExit, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);

			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
			layout2.setOnClickPendingIntent(R.id.notification_button4, mediaPendingIntent);

			notificationIntent2 = new Intent(this, LecteurActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent2, 0);

			layout.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);
			layout2.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
				notification.contentView = layout;
				notification.bigContentView = layout2;
				// The service stays in the foreground while paused. Only broadcastReceiver5,
				// onCompletion at the end of a list, onError and onDestroy leave it.
				startForeground(1, notification);
			}else{
				builder.setContent(layout);
				notification = builder.build();
				startForeground(1, notification);
			}


			RemoteViews views0 = new RemoteViews(getBaseContext().getPackageName(), R.layout.widget1);
			RemoteViews views02 = new RemoteViews(getBaseContext().getPackageName(), R.layout.widget2);

			views0.setImageViewResource(R.id.play_widget, R.drawable.play);
			views02.setImageViewResource(R.id.play_widget2,R.drawable.play);

			ComponentName thisWidget0 = new ComponentName(getBaseContext(), Widget1.class);
			AppWidgetManager manager0 = AppWidgetManager.getInstance(getBaseContext());
			manager0.updateAppWidget(thisWidget0, views0);

			ComponentName thisWidget02 = new ComponentName(getBaseContext(), Widget2.class);
			AppWidgetManager manager02 = AppWidgetManager.getInstance(getBaseContext());
			manager02.updateAppWidget(thisWidget02, views02);
			playing = 0;

		}
	}

	/**
	 * Resumes the loaded song when the player is not playing and music_selected is set, then
	 * refreshes the notification and widgets as playPause's play branch does, with the pause
	 * drawable on the button. Otherwise it changes nothing. Like pause, it needs the remote
	 * control that newSong creates.
	 */
	@SuppressLint("NewApi")
	void play(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		getSongInfos();

		if (!player.isPlaying() && player != null && music_selected != null){
			player.start();
			myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			getSongInfos();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_notification).setAutoCancel(true);
			RemoteViews layout = new RemoteViews(getPackageName(), R.layout.notification);
			RemoteViews layout2 = new RemoteViews(getPackageName(), R.layout.notification_jellybean);

			if (music_title != null){
				layout.setTextViewText(R.id.notification_title, music_title);	
				layout2.setTextViewText(R.id.notification_title, music_title);
			}else{
				layout.setTextViewText(R.id.notification_title, music_selected);
				layout2.setTextViewText(R.id.notification_title, music_selected);
			}

			if (artist != null){
				layout.setTextViewText(R.id.notification_subtitle, artist);
				layout2.setTextViewText(R.id.notification_subtitle, artist);
			}else{
				layout.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
				layout2.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
			}

			layout.setImageViewResource(R.id.notification_button, R.drawable.pause);	
			layout2.setImageViewResource(R.id.notification_button, R.drawable.pause);
			if (albumCover == null) {
				albumCover = BitmapFactory.decodeResource(getResources(), R.drawable.albumart3);
			}


			layout.setImageViewBitmap(R.id.notification_cover, albumCover);
			layout2.setImageViewBitmap(R.id.notification_cover, albumCover);

			Intent notificationIntent2 = new Intent(CMD_PLAYPAUSE);
			PendingIntent mediaPendingIntent;


			Intent notificationIntentNext = new Intent(CMD_NEXT);
			Intent notificationIntentExit = new Intent(CMD_STOPFOREGROUND);
			Intent notificationIntentPrevious = new Intent(CMD_PREVIOUS);


			// Pending intents for the notification buttons
			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0 , notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);

			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentNext, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);

			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentExit, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);


			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
			layout2.setOnClickPendingIntent(R.id.notification_button4, mediaPendingIntent);

			notificationIntent2 = new Intent(this, LecteurActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent2, 0);
			layout.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);
			layout2.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
				notification.contentView = layout;
				notification.bigContentView = layout2;
				startForeground(1, notification);
			}else{
				builder.setContent(layout);
				notification = builder.build();
				startForeground(1, notification);
			}


			RemoteViews views0 = new RemoteViews(getBaseContext().getPackageName(), R.layout.widget1);
			RemoteViews views02 = new RemoteViews(getBaseContext().getPackageName(), R.layout.widget2);

			views0.setImageViewResource(R.id.play_widget, R.drawable.pause);
			views02.setImageViewResource(R.id.play_widget2,R.drawable.pause);

			ComponentName thisWidget0 = new ComponentName(getBaseContext(), Widget1.class);
			AppWidgetManager manager0 = AppWidgetManager.getInstance(getBaseContext());
			manager0.updateAppWidget(thisWidget0, views0);

			ComponentName thisWidget02 = new ComponentName(getBaseContext(), Widget2.class);
			AppWidgetManager manager02 = AppWidgetManager.getInstance(getBaseContext());
			manager02.updateAppWidget(thisWidget02, views02);

			playing = 1;

				
		}

	}

	/**
	 * Plays dossier_courant2 + "/" + musique_selectionne and publishes it; for example,
	 * "/sdcard/Music/Rock" and "a.mp3" give "/sdcard/Music/Rock/a.mp3". Failures of setDataSource
	 * or prepare are only printed. Whether the song started is judged afterwards by
	 * player.isPlaying(), and only then are the cover, broadcasts, widgets, notification, tick,
	 * recent list and remote control updated.
	 */
	@SuppressLint("NewApi")
	public void newSong(String musique_selectionne, String dossier_courant2, String currentAlbum2,  String currentAlbumImage ,boolean dualFragments, boolean fromFavoris2, int listnumber2, String playedFrom2) {	

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The new selection is stored before the attempt, so nextSong and previousSong move on
		// from this song even if it fails to start.
		dualFragments1 = dualFragments;
		folderPlayed = false;
		listnumber = listnumber2;
		music_selected = musique_selectionne;
		dossier_courant = dossier_courant2;
		currentAlbum = currentAlbum2;
		currentAlbumArt = currentAlbumImage;
		fromFavoris = fromFavoris2;
		playedFrom = playedFrom2;
		
		String address_music = dossier_courant + "/" + music_selected;
		File musique = new File(address_music);
		player.stop();
		// reset returns the player to the idle state, which setDataSource requires.
		player.reset();

		try {
			player.setDataSource(address_music);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			player.prepare();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// start runs even when prepare threw; the isPlaying check below decides which path
		// follows.
		player.start();

		// Looping follows loop for each song, whatever the previous player setting was.
		switch (loop) {
		case 0:
			player.setLooping(false);
			break;
		case 1:
			player.setLooping(true);
			break;

		}

		// On success erreur is cleared. When the player did not start, erreur is set and every
		// outlet keeps showing the previous song.
		if (player.isPlaying()) {	
			erreur = false;
			getSongInfos();
			
			File dossier = new File(dossier_courant);
			dossier.list();

			if (music_title != null){
				Musique = music_title;
			}else{

				Musique = music_selected;

			}

			// Embedded art is read only for a file that exists. cover_array is cleared first, so a
			// song without a picture does not inherit the last one.
			if (music_selected != null && musique.exists()){
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();	
				mmr.setDataSource(dossier_courant +"/"+ music_selected);
				cover_array = null;
				cover_array = mmr.getEmbeddedPicture();
				
			}

			
			// Read for each song, so a changed setting applies to the next track.
			mmrOverjpg = prefs.getBoolean("MMROVERJPG", false);
			
			// Cover choice, where the first match wins. With no folder jpg and no embedded
			// picture, the bundled albumart3 is used; an embedded picture with MMROVERJPG true
			// gives that picture; no folder jpg gives the embedded picture; otherwise the folder
			// image dossier_courant2/currentAlbumImage is decoded. For example, an embedded
			// picture, MMROVERJPG false and cover.jpg in the folder take the last branch.
			if(currentAlbumArt.equals("noart")  && cover_array == null){

				try
				{

					albumCover = BitmapFactory.decodeResource(this.getResources(),R.drawable.albumart3);	
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch(SecurityException e)
				{
					e.printStackTrace();
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}

				// Any side over 350 pixels triggers getResizedBitmap, which scales the width to
				// 350 and keeps the aspect ratio.
				if (albumCover != null){
					if (albumCover.getWidth() > 350 || albumCover.getHeight() > 350){
					albumCover = getResizedBitmap(albumCover, 350);
					}
				}


			}else if(cover_array != null &&  mmrOverjpg ){

				try
				{
					albumCover = BitmapFactory.decodeByteArray(cover_array, 0, cover_array.length);
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch(SecurityException e)
				{
					e.printStackTrace();
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}

				if (albumCover != null){
					if (albumCover.getWidth() > 350 || albumCover.getHeight() > 350){
					albumCover = getResizedBitmap(albumCover, 350);
					}
				}

			}
			
			else if (currentAlbumArt.equals("noart")){

				try
				{
					albumCover = BitmapFactory.decodeByteArray(cover_array, 0, cover_array.length);

				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch(SecurityException e)
				{
					e.printStackTrace();
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}

				if (albumCover != null){
					if (albumCover.getWidth() > 350 || albumCover.getHeight() > 350){
					albumCover = getResizedBitmap(albumCover, 350);
					}
				}

			}else {
				
				try
				{
				albumCover = BitmapFactory.decodeFile(dossier_courant2 + "/" + currentAlbumImage);
					
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch(SecurityException e)
				{
					e.printStackTrace();
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}

				if (albumCover != null){
					if (albumCover.getWidth() > 350 || albumCover.getHeight() > 350){
					albumCover = getResizedBitmap(albumCover, 350);
					}
				}

			}



			// BitmapFactory decoders return null for unreadable data, so this fallback gives the
			// outlets below a non-null cover.
			if (albumCover == null){
				albumCover = BitmapFactory.decodeResource(this.getResources(),R.drawable.albumart3);

				if (albumCover.getWidth() > 350 || albumCover.getHeight() > 350){
				albumCover = getResizedBitmap(albumCover, 350);
				}
			}

			// Dashboard broadcast; the title falls back to the file name.
			Intent dashIntent = new Intent(CMD_DASH);

			if (music_title == null){

				dashIntent.putExtra("Musique", music_selected);

			}else{

				dashIntent.putExtra("Musique", music_title);
			}
			// A missing album or artist is replaced by the vide2 or vide3 string and stored in the
			// field, so the later null checks in this method take the tag branch.
			if (album == null ){

				album = getString(R.string.vide2);
				dashIntent.putExtra("Album", album);
			}else{

				dashIntent.putExtra("Album", album);
			}

			if (artist == null){
				artist = getString(R.string.vide3);		
				dashIntent.putExtra("Artist", artist);
			}else{

				dashIntent.putExtra("Artist", artist);
			}

			sendBroadcast(dashIntent);

			playing = 1;

			// Pending intents for the widget buttons
			Intent intentA = new Intent(CMD_PREVIOUS);
			// Widget buttons use request code 1 and flags 0, so an existing PendingIntent for the
			// same action is reused unchanged.
			PendingIntent pIntentA = PendingIntent.getBroadcast(getBaseContext(), 1, intentA,0);
			Intent intentB = new Intent(CMD_PLAYPAUSE);
			PendingIntent pIntentB = PendingIntent.getBroadcast(getBaseContext(), 1, intentB,0);
			Intent intentC = new Intent(CMD_NEXT);
			PendingIntent pIntentC = PendingIntent.getBroadcast(getBaseContext(), 1, intentC,0);
			Intent intentD = new Intent(this, LecteurActivity.class);
			PendingIntent pendingIntentD = PendingIntent.getActivity(this, 0,intentD, 0);

			android.util.Log.d("xxx", "Updating");
			RemoteViews views0 = new RemoteViews(getBaseContext().getPackageName(), R.layout.widget1);
			RemoteViews views02 = new RemoteViews(getBaseContext().getPackageName(),R.layout.widget2);


			// Previous, play/pause and next broadcast the CMD_* actions, and the cover opens
			// LecteurActivity.
			views0.setOnClickPendingIntent(R.id.previous_widget, pIntentA);
			views0.setOnClickPendingIntent(R.id.play_widget, pIntentB);
			views0.setOnClickPendingIntent(R.id.next_widget, pIntentC);
			views0.setOnClickPendingIntent(R.id.cover_widget, pendingIntentD);

			views02.setOnClickPendingIntent(R.id.previous_widget2, pIntentA);
			views02.setOnClickPendingIntent(R.id.play_widget2, pIntentB);
			views02.setOnClickPendingIntent(R.id.next_widget2, pIntentC);
			views02.setOnClickPendingIntent(R.id.cover_widget2, pendingIntentD);


			views0.setImageViewBitmap(R.id.cover_widget, albumCover);
			views02.setImageViewBitmap(R.id.cover_widget2, albumCover);

			if (music_title != null){
				views0.setTextViewText(R.id.textWidget1, music_title);
				views02.setTextViewText(R.id.textWidget12, music_title);
			}else
			{
				views0.setTextViewText(R.id.textWidget1, music_selected);
				views02.setTextViewText(R.id.textWidget12, music_selected);
			}

			if (artist != null){
				views0.setTextViewText(R.id.textWidget2, artist);
				views02.setTextViewText(R.id.textWidget22, artist);
			}else
			{
				views0.setTextViewText(R.id.textWidget2, getString(R.string.vide3));
				views02.setTextViewText(R.id.textWidget22, getString(R.string.vide3));
			}

			views0.setImageViewResource(R.id.play_widget, R.drawable.pause);
			views02.setImageViewResource(R.id.play_widget2,R.drawable.pause);

			ComponentName thisWidget0 = new ComponentName(getBaseContext(),Widget1.class);
			AppWidgetManager manager0 = AppWidgetManager.getInstance(getBaseContext());
			manager0.updateAppWidget(thisWidget0, views0);

			ComponentName thisWidget02 = new ComponentName(getBaseContext(),Widget2.class);
			AppWidgetManager manager02 = AppWidgetManager.getInstance(getBaseContext());
			manager02.updateAppWidget(thisWidget02, views02);

			// Same notification as playPause's play branch; the only difference is that
			// contentIntent is also set below.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_notification).setAutoCancel(true);
			RemoteViews layout = new RemoteViews(getPackageName(), R.layout.notification);
			RemoteViews layout2 = new RemoteViews(getPackageName(), R.layout.notification_jellybean);

			if (music_title != null){
				layout.setTextViewText(R.id.notification_title, music_title);	
				layout2.setTextViewText(R.id.notification_title, music_title);	

			}else{
				layout.setTextViewText(R.id.notification_title, music_selected);
				layout2.setTextViewText(R.id.notification_title, music_selected);
			}

			if (artist != null){

				layout.setTextViewText(R.id.notification_subtitle, artist);
				layout2.setTextViewText(R.id.notification_subtitle, artist);
			}else{
				layout.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
				layout2.setTextViewText(R.id.notification_subtitle,getString(R.string.vide3));
			}

			layout.setImageViewResource(R.id.notification_button, R.drawable.pause_light);
			layout2.setImageViewResource(R.id.notification_button, R.drawable.pause_light);
			layout.setImageViewBitmap(R.id.notification_cover, albumCover);
			layout2.setImageViewBitmap(R.id.notification_cover, albumCover);


			Intent notificationIntent2 = new Intent(CMD_PLAYPAUSE);
			PendingIntent mediaPendingIntent;

			Intent notificationIntentNext = new Intent(CMD_NEXT);
			Intent notificationIntentExit = new Intent(CMD_STOPFOREGROUND);
			Intent notificationIntentPrevious = new Intent(CMD_PREVIOUS);


			// Pending intents for the notification buttons
			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0 , notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button, mediaPendingIntent);

			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentNext, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button2, mediaPendingIntent);

			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentExit, PendingIntent.FLAG_UPDATE_CURRENT);
			layout.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);
			layout2.setOnClickPendingIntent(R.id.notification_button3, mediaPendingIntent);

			mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntentPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
			layout2.setOnClickPendingIntent(R.id.notification_button4, mediaPendingIntent);


			notificationIntent2 = new Intent(this, LecteurActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent2, 0);
			layout.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);
			layout2.setOnClickPendingIntent(R.id.notificationbg, pendingIntent);


			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				notification = builder.build();
				notification.contentView = layout;
				notification.bigContentView = layout2;
				// contentIntent makes a tap outside the custom views open LecteurActivity too.
				notification.contentIntent = pendingIntent;
				startForeground(1, notification);
			}else{
				builder.setContent(layout);
				notification = builder.build();
				startForeground(1, notification);
			}

			Run = true;	

			// setupHandler restarts the tick for the new song, and addRecent records the full path
			// at the head of the recent list.
			setupHandler();
			addRecent(address_music);

			// Each new song requests audio focus again and registers a fresh RemoteControlClient in
			// place of the last one.
			// Lock-screen and media-button controls are limited to previous, play/pause and next.
			ComponentName compName = new ComponentName(getPackageName(), MusicIntentReceiver.class.getName());
			myAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			myAudioManager.requestAudioFocus(play.this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			myAudioManager.registerMediaButtonEventReceiver(compName);
			Intent mediaButtonIntent = new Intent(
					Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(compName);
			PendingIntent mPendingIntent = PendingIntent.getBroadcast(
					getApplicationContext(), 0, mediaButtonIntent, 0);
			// Unregistering the old client first keeps a single one registered with the audio
			// manager.
			if (myRemoteControlClient != null) myAudioManager.unregisterRemoteControlClient(myRemoteControlClient);
			myRemoteControlClient = new RemoteControlClient(mPendingIntent);
			// editMetadata(true) starts from empty metadata, so no field from the last song
			// survives.
			myRemoteControlClient.editMetadata(true)
			.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, Musique)
			.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
					artist).putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album)
					.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumCover).apply();
			myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			myRemoteControlClient.setTransportControlFlags(
					RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS|RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE|RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
			myAudioManager.registerRemoteControlClient(myRemoteControlClient);

		}else 
			erreur = true;
	}

	/**
	 * Routes CMD_PLAYPAUSE from the notification and widget buttons.
	 */
	private BroadcastReceiver broadcastReceiver3 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			playPause();
		}
	};

	/**
	 * Routes CMD_NEXT. The end-of-list result of nextSong is ignored here, so the notification
	 * stays.
	 */
	private BroadcastReceiver broadcastReceiver4 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			nextSong(); 

		}
	};

	/**
	 * Handles CMD_STOPFOREGROUND from notification_button3. The widgets show play, the player
	 * pauses, and the notification is removed as the service leaves the foreground. The player and
	 * the loaded song stay, so play or playPause can resume them.
	 */
	private BroadcastReceiver broadcastReceiver5 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {


			RemoteViews views0 = new RemoteViews(getBaseContext().getPackageName(),
					R.layout.widget1);

			RemoteViews views02 = new RemoteViews(getBaseContext().getPackageName(),
					R.layout.widget2);

			views0.setImageViewResource(R.id.play_widget, R.drawable.play);
			views02.setImageViewResource(R.id.play_widget2,R.drawable.play);

			ComponentName thisWidget0 = new ComponentName(getBaseContext(),
					Widget1.class);
			AppWidgetManager manager0 = AppWidgetManager.getInstance(getBaseContext());
			manager0.updateAppWidget(thisWidget0, views0);

			ComponentName thisWidget02 = new ComponentName(getBaseContext(),
					Widget2.class);
			AppWidgetManager manager02 = AppWidgetManager.getInstance(getBaseContext());
			manager02.updateAppWidget(thisWidget02, views02);

			player.pause();
			playing = 0;

			stopForeground(true);

			myRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

		}
	};

	/**
	 * Toggles the player directly; playing, the notification, the widgets and the remote-control
	 * state are left unchanged.
	 */
	private BroadcastReceiver broadcastReceiver6 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (play.player.isPlaying()) {	

				play.player.pause();


			} else {

				play.player.start();


			}	

		}
	};

	/**
	 * Routes CMD_PREVIOUS.
	 */
	private BroadcastReceiver broadcastReceiver7 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			previousSong(); 
		}
	};

	/**
	 * Routes CMD_PAUSE.
	 */
	private BroadcastReceiver broadcastReceiver8 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {


			pause(); 


		}
	};

	/**
	 * Routes CMD_PLAY.
	 */
	private BroadcastReceiver broadcastReceiver9 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			play();

		}
	};

	/**
	 * Advances to the following song and returns folderPlayed. With nothing selected, it changes
	 * nothing and returns the last value. Every step goes through newSong, which clears
	 * folderPlayed, so true comes back only when the end of the list was reached.
	 */
	boolean nextSong(){
		
		if (music_selected != null){
	
		if (shuffle == 0){
	
	
			// Both listings walk the same sorted tree, so index i names the file at address i.
			List<String> Files_Names = getAllSongsNamesInFolder(playedFrom);
			List<String> Files_Adresses = getAllSongsInFolder(playedFrom);
			int taille = Files_Adresses.size();



			if (!fromFavoris){


				// indexOf finds the first match, so if the same file name is in two subfolders,
				// the first one counts; a name that is not found gives -1, so the next index is 0,
				// the first song. For example, names a.mp3, b.mp3, c.mp3 with b.mp3 current move
				// to index 2, c.mp3, in the folder taken from address 2.
				position = Files_Names.indexOf(music_selected);
				int taille2 = Files_Names.size();

				if (position < taille2 - 1){
					position = position + 1;
					music_selected = Files_Names.get(position);
					// The folder's jpg scan and its album name must be set before newSong, which
					// receives them as arguments.
					String adresse_item1 = get_current_folder(Files_Adresses.get(position));
					File maList01 = new File(adresse_item1);
					String[] files01 = maList01.list();
					scanforjpg(files01);						
					album(adresse_item1);



					Log.v(TAG, music_selected) ;
					Log.v(TAG, position + "") ;


					newSong(music_selected, adresse_item1, currentAlbum, currentAlbumArt, dualFragments1, fromFavoris, listnumber, playedFrom);

				}
				else {

					// At the last song nothing new is played; audio focus is given up and the
					// caller sees true.
					folderPlayed = true;
					myAudioManager  = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
					myAudioManager.abandonAudioFocus(play.this);


				}

			}

			else {

				// listnumber selects the original name, which is the preferences key of the
				// address list.
				List<String> ListOriginalNames = getFavoriteOriginalNames();
				String originalName = ListOriginalNames.get(listnumber);
				List<String> Favoris_Adresses = getFavoriteList(originalName);
				List<String> Favoris_Names = getFavoriteListNames(Favoris_Adresses);

				int position = Favoris_Names.indexOf(music_selected);


				if (position < Favoris_Names.size() - 1){

					position = position + 1;
					// getAdresse reads the same list again and returns the address at the new
					// index.
					String Favoris_Adresse = getAdresse(position, originalName);
					dossier_courant = get_current_folder(Favoris_Adresse);
					music_selected = Favoris_Names.get(position);


					File maList = new File(dossier_courant);
					String[] files1 = maList.list();
					scanforjpg(files1);						
					album(dossier_courant);

					newSong(music_selected, dossier_courant ,currentAlbum, currentAlbumArt, dualFragments1, true, listnumber, playedFrom);


					Log.v(TAG, music_selected) ;
					Log.v(TAG, dossier_courant);
					Log.v(TAG, currentAlbum);
					Log.v(TAG, currentAlbumArt);


				}
				else {

					folderPlayed = true;
					myAudioManager  = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
					myAudioManager.abandonAudioFocus(play.this);


				}
			}
		}
		else{

			// Shuffle has no end of list. Each call picks an address and plays it, so folderPlayed
			// is false after newSong.
			String newsong = shuffle(playedFrom);
			String adresse = get_current_folder(newsong);
			File maList01 = new File(adresse);
			String[] files01 = maList01.list();
			scanforjpg(files01);						
			album(adresse);
			// music extracts the file name from the full path.
			music_selected = music(newsong);


			newSong(music_selected, adresse, currentAlbum, currentAlbumArt, dualFragments1, fromFavoris, listnumber, playedFrom);

		}
	}

		return folderPlayed;

	}

	/**
	 * Steps back one song in folder or favourites order, ignoring shuffle. At the first song, or
	 * when the current name is not in the list, indexOf gives 0 or -1 and nothing happens.
	 */
	void previousSong(){

		if (music_selected != null){
			
		List<String> Files_Names = getAllSongsNamesInFolder(playedFrom);
		List<String> Files_Adresses = getAllSongsInFolder(playedFrom);
		int taille = Files_Adresses.size();


		if (!fromFavoris){


			position = Files_Names.indexOf(music_selected);

			if (position > 0){
				position = position - 1;
				music_selected = Files_Names.get(position);
				String adresse_item1 = get_current_folder(Files_Adresses.get(position));
				File maList01 = new File(adresse_item1);
				String[] files01 = maList01.list();
				scanforjpg(files01);						
				album(adresse_item1);


				Log.v(TAG, music_selected) ;
				Log.v(TAG, position + "") ;


				newSong(music_selected, adresse_item1, currentAlbum, currentAlbumArt, dualFragments1, fromFavoris, listnumber, playedFrom);				

			}
		}
		else{

			List<String> ListOriginalNames = getFavoriteOriginalNames();
			String originalName = ListOriginalNames.get(listnumber);
			List<String> Favoris_Adresses = getFavoriteList(originalName);
			List<String> Favoris_Names = getFavoriteListNames(Favoris_Adresses);

			int position = Favoris_Names.indexOf(music_selected);


			if (position > 0){

				position = position - 1;
				String Favoris_Adresse = getAdresse(position, originalName);
				dossier_courant = get_current_folder(Favoris_Adresse);
				music_selected = Favoris_Names.get(position);


				File maList = new File(dossier_courant);
				String[] files1 = maList.list();
				scanforjpg(files1);						
				album(dossier_courant);

				newSong(music_selected, dossier_courant ,currentAlbum, currentAlbumArt, dualFragments1, fromFavoris, listnumber, playedFrom);

			}


		}
	}

	}


	/**
	 * Called when a song ends naturally; a player with looping on does not reach it. It advances
	 * through nextSong, and when the list is finished it removes the notification by leaving the
	 * foreground.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

		boolean lastSong = nextSong();

		if (lastSong){
			stopForeground(true);
		}
	}

	/**
	 * Reposts itself every second until its callbacks are removed in onDestroy, onError, stop or
	 * updateSeekPos.
	 */
	private Runnable sendUpdatesToUI = new Runnable() {

		public void run() {

			sendMediaPosition();
			// Reposting after the send gives one broadcast per second for as long as the chain
			// lives.
			handler.postDelayed(this, 1000); // 1 second


		}
	};

	

	/**
	 * Removing first keeps a single chain; without it, each newSong would add another chain and
	 * the ticks would multiply.
	 */
	private void setupHandler() {


		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

	}

	/**
	 * Sends when playing, or when paused after a successful newSong. For example, a pause with
	 * erreur false still sends, with playing 0, while a failed start leaves erreur true, and
	 * nothing is sent while the player is stopped. All values go out as strings except the six
	 * band values, which go as ints.
	 */
	private void sendMediaPosition() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (player.isPlaying() || !erreur){

			mediaPosition = player.getCurrentPosition();
			mediaMax = player.getDuration();
			seekIntent.putExtra("counter", String.valueOf(mediaPosition));
			seekIntent.putExtra("mediamax", String.valueOf(mediaMax)); 
			seekIntent.putExtra("song_ended", String.valueOf(songEnded)); 
			seekIntent.putExtra("playing", String.valueOf(playing));
			seekIntent.putExtra("boucle", String.valueOf(loop));
			seekIntent.putExtra("shuffle", String.valueOf(shuffle));
			// Booleans go out as "1" or "0".
			int dualFragments2 = (dualFragments1 ? 1 : 0);
			int fromFavoris2 = (fromFavoris ? 1 : 0);
			seekIntent.putExtra("dualFragments", String.valueOf(dualFragments2));
			seekIntent.putExtra("fromFavoris", String.valueOf(fromFavoris2));
			seekIntent.putExtra("listFavoris", String.valueOf(listnumber));
			seekIntent.putExtra("AlbumArt", currentAlbumArt);
			seekIntent.putExtra("Musique", music_selected);
			seekIntent.putExtra("Dossier", dossier_courant);
			seekIntent.putExtra("Album", currentAlbum);
			seekIntent.putExtra("folderPlayedFrom", playedFrom);
			seekIntent.putExtra("bandeValue1", bandeValue1);
			seekIntent.putExtra("bandeValue2", bandeValue2);
			seekIntent.putExtra("bandeValue3", bandeValue3);
			seekIntent.putExtra("bandeValue4", bandeValue4);
			seekIntent.putExtra("bandeValue5", bandeValue5);
			seekIntent.putExtra("bandeValue6", bandeValue6);
			
			sendBroadcast(seekIntent);

		}
	}

	/**
	 * Applies seek requests through updateSeekPos.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {


		public void onReceive(Context context, Intent intent) {
			updateSeekPos(intent);
		}
	};


	/**
	 * Seeks only while playing, so a seek on a paused song is dropped. seekpos defaults to 0, so
	 * an intent without it jumps to the start. The tick is removed and restarted, so the next
	 * report comes a full second after the seek.
	 */
	public void updateSeekPos(Intent intent) {
		int seekPos = intent.getIntExtra("seekpos", 0);
		if (player.isPlaying()) {
			handler.removeCallbacks(sendUpdatesToUI);
			player.seekTo(seekPos);
			setupHandler();
		}
	}

	/**
	 * Copies six band values from an intent, with 0 for a missing extra; only the stored values
	 * change, not the equalizer.
	 */
	private BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {


		public void onReceive(Context context, Intent intent) {

			bandeValue1 = intent.getIntExtra("bandeValue1", 0);
			bandeValue2 = intent.getIntExtra("bandeValue2", 0);
			bandeValue3 = intent.getIntExtra("bandeValue3", 0);
			bandeValue4 = intent.getIntExtra("bandeValue4", 0);
			bandeValue5 = intent.getIntExtra("bandeValue5", 0);
			bandeValue6 = intent.getIntExtra("bandeValue6", 0);

		}
	};


	/**
	 * Builds the Equalizer on the current audio session once and sets one band from a 1-based band
	 * number and a bar progress value. The value is also kept in bandeValueN so sendMediaPosition
	 * can report it. Band numbers outside 1..6, or past the device's bands, leave the bands
	 * unchanged.
	 */
	void updateEqualizer(int bandeNum, int bandeProgress){

		initEqualizer = true;
		// Uses priority 0 on the player's session id; the instance is created once and then reused
		// for every band change.
		if (equalizer == null) equalizer = new Equalizer(0, player.getAudioSessionId());

		equalizer.setEnabled(true);
		int numberOfFrequencyBands = equalizer.getNumberOfBands();
		initEqualizer = false;
		// A band past the device's count is ignored, for example band 6 on a five-band equalizer.
		if (bandeNum > numberOfFrequencyBands) return;

		switch(bandeNum){

		case 1:
			bandeValue1 = bandeProgress;
			// setBandLevel takes millibels: progress 100 gives 0, 150 gives 500 (+5 dB) and 50
			// gives -500.
			equalizer.setBandLevel((short) 0, (short) ((bandeProgress - 100) * 10));
			
			break;
			
		case 2:
			bandeValue2 = bandeProgress;
			equalizer.setBandLevel((short) 1, (short) ((bandeProgress - 100) * 10));
			break;

		case 3:
			bandeValue3 = bandeProgress;
			equalizer.setBandLevel((short) 2, (short) ((bandeProgress - 100) * 10));
			break;

		case 4:
			bandeValue4 = bandeProgress;
			equalizer.setBandLevel((short) 3, (short) ((bandeProgress - 100) * 10));
			break; 

		case 5:
			bandeValue5 = bandeProgress;
			equalizer.setBandLevel((short) 4, (short) ((bandeProgress - 100) * 10));
			break;

		case 6:
			bandeValue6 = bandeProgress;
			equalizer.setBandLevel((short) 5,(short)  ((bandeProgress - 100) * 10));
			break; 

		default:

			break;

		}


	}



	/**
	 * Shows a toast, gives up audio focus, stops the tick, resets the widgets and leaves the
	 * foreground. Returning true marks the error as handled, so MediaPlayer does not also call
	 * onCompletion and no next song starts.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Toast.makeText(this, getResources().getString(R.string.error_play), Toast.LENGTH_SHORT).show();


		myAudioManager  = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		myAudioManager.abandonAudioFocus(play.this);

		handler.removeCallbacks(sendUpdatesToUI);


		Intent intentA = new Intent(CMD_PREVIOUS);
		PendingIntent pIntentA = PendingIntent.getBroadcast(getBaseContext(), 1, intentA,0);
		Intent intentB = new Intent(CMD_PLAYPAUSE);
		PendingIntent pIntentB = PendingIntent.getBroadcast(getBaseContext(), 1, intentB,0);
		Intent intentC = new Intent(CMD_NEXT);
		PendingIntent pIntentC = PendingIntent.getBroadcast(getBaseContext(), 1, intentC,0);
		Intent intentD = new Intent(this, LecteurActivity.class);
		PendingIntent pendingIntentD = PendingIntent.getActivity(this, 0, intentD, 0);


		android.util.Log.d("xxx", "Updating");
		RemoteViews views0 = new RemoteViews(getBaseContext().getPackageName(),
				R.layout.widget1);
		RemoteViews views02 = new RemoteViews(getBaseContext().getPackageName(),
				R.layout.widget2);

		String vide = getResources().getString(R.string.vide);
		String vide3 = getResources().getString(R.string.vide3);
		
		if (player.isPlaying()){
			views0.setImageViewResource(R.id.play_widget, R.drawable.play);
			views02.setImageViewResource(R.id.play_widget2,R.drawable.play);
		}

		ComponentName thisWidget0 = new ComponentName(getBaseContext(),
				Widget1.class);
		AppWidgetManager manager0 = AppWidgetManager.getInstance(getBaseContext());
		manager0.updateAppWidget(thisWidget0, views0);

		ComponentName thisWidget02 = new ComponentName(getBaseContext(),
				Widget2.class);
		AppWidgetManager manager02 = AppWidgetManager.getInstance(getBaseContext());
		manager02.updateAppWidget(thisWidget02, views02);

		Log.d(TAG, "onDestroy");


		stopForeground(true);


		return true;
	}
	

	/**
	 * Only nextSong reads this flag.
	 */
	void shuffleOn(){
		shuffle = 1;
	}

	void shuffleOff(){

		shuffle = 0;

	}
	
	
	/**
	 * Returns the full path of a random song from folder, or from the favourites list at
	 * listnumber when fromFavoris is set. Indices come from (int)(Math.random() * size), uniform
	 * over 0..size-1; with 4 songs, a draw of 0.6 gives 2. played holds the indices of the current
	 * cycle, and lastRandomNum holds the previous pick.
	 */
	String shuffle(String folder){
	
			
	
		String adresse;
		
		List<String> Adresses = getAllSongsInFolder(folder);
		
		
		if (!fromFavoris){
	
		taille2 = Adresses.size();
		
		int minimum = 0;
		int maximum = taille2 - 1;
	
		if (played.isEmpty()){
	
			// The first pick of a cycle may take any index. With an empty list there is no valid
			// index, and Adresses.get throws IndexOutOfBoundsException.
			randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;		
			
			played.add(randomNum);
	
		}
	
	
			else if (played.size() >= taille2){
				
				// Every index has been used, or the list is shorter than the last one, so a new
				// cycle starts. The contains loop finds nothing in the cleared list. The next loop
				// still avoids the song that just ended, unless the list has only one entry, and
				// draws again when the last pick lies past the end of this list.
				played.clear();
					
				while (played.contains(randomNum)){
				randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;
				}
				// a single song cannot differ from the last one
				while((randomNum == lastRandomNum && maximum > minimum) || randomNum > maximum){
					
					randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;
				}
				
				played.add(randomNum);

			
	
		}else{
											
				// Within a cycle, an index is redrawn while it is already in played, and then
				// while it equals the previous pick.
				while (played.contains(randomNum)){
				randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;
				}
				while(randomNum == lastRandomNum){
					
					randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;
				}
					
					played.add(randomNum);
	
			
		}
		lastRandomNum = randomNum;
	
		adresse = (Adresses.get(randomNum));
		}else{
			
			
			// The favourites branch runs the same cycle logic over the list's names, and
			// getAdresse turns the chosen index into an address.
			String originalName;
			List<String> ListOriginalNames = getFavoriteOriginalNames();
			originalName = ListOriginalNames.get(listnumber);
			List<String> Favoris_Adresses = getFavoriteList(originalName); 
			List<String> Favoris_Names = getFavoriteListNames(Favoris_Adresses);
			
			
			int taille3 = Favoris_Names.size();
			
			int minimum = 0;
			int maximum = taille3 - 1;
		
			if (played.isEmpty()){
		
				randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;		
				
				played.add(randomNum);
		
			}
		
		
				else if (played.size() >= taille3){
					
					played.clear();
						
					while (played.contains(randomNum)){
					randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;
					}
					// a single song cannot differ from the last one
					while((randomNum == lastRandomNum && maximum > minimum) || randomNum > maximum){
						
						randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;
					}
					
					played.add(randomNum);

				
		
			}else{
												
					while (played.contains(randomNum)){
					randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;
					}
					while(randomNum == lastRandomNum){
						
						randomNum = (int) (Math.random() * (maximum - minimum + 1)) + minimum;
					}
						
						played.add(randomNum);
		
				
			}
			lastRandomNum = randomNum;
			adresse = getAdresse(randomNum, originalName);



			
		}
		
		return adresse;
		
}
	
	/**
	 * Reads the title, artist and album tags of the current file into the fields, each null when
	 * absent. An embedded picture replaces albumCover, while a file without one keeps the cover
	 * already shown. Does nothing when no file is selected.
	 */
	public void getSongInfos(){

		if ( music_selected != null && !music_selected.isEmpty() && !music_selected.equals("")){
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();		
			mmr.setDataSource(dossier_courant +"/"+ music_selected);
			byte[] covers = mmr.getEmbeddedPicture();

			if (covers != null ){

				albumCover = BitmapFactory.decodeByteArray(covers, 0, covers.length);

			}



			artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);							
			music_title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);	
			album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
			try {
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}


	}

	
	/**
	 * Writes an older recent-list format: each path under "recent_song" + i and the count under
	 * "recent_song". The song moves or goes to the front; when the list is full, a new song first
	 * drops index recent_number - 1. For example, with a cap of 10 and ten entries stored, a new
	 * song removes the tenth entry and the count stays at 10.
	 */
	public void writeRecent(String music){
		List<String> recent_list = new ArrayList<String>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);


		SharedPreferences.Editor preferencesEdit = prefs.edit();

		String recent_song;



		int i;
		// A stored count above the cap is read back as only 10 entries.
		int size = prefs.getInt("recent_song", 0); 

		if (size > recent_number)
			size = 10;


		for(i = 0 ; i < size ; i++){
			recent_song = prefs.getString("recent_song" + i, "");
			recent_list.add(i, recent_song);

		}


		if (size>=recent_number)

			if (recent_list.contains(music)) {


				recent_list.remove(music);
				recent_list.add(0, music);


			}
			else{

				recent_list.remove(recent_number - 1);
				recent_list.add(0, music);

			}
		else
			if (recent_list.contains(music)) {

				recent_list.remove(music);
				recent_list.add(0, music);

			}
			else
				recent_list.add(0, music);


		int size2 = recent_list.size();
		for(i = 0 ; i < size2 ; i++){
			recent_song = recent_list.get(i);
			preferencesEdit.putString("recent_song" + i, recent_song);
			preferencesEdit.commit();

		}

		// After the loop i equals the list size, so the stored count matches the entries written.
		preferencesEdit.putInt("recent_song", i);
		preferencesEdit.commit();

	}

	/**
	 * Reads the older favourites format, "favoris" + i for each path and "favoris" for the count.
	 * Returns the paths and fills favoris_titles with each path's last segment; for example,
	 * "/a/b/c.mp3" gives "c.mp3".
	 */
	public List get_favoris(){

		List<String> favoris_list = new ArrayList<String>();
		favoris_titles = new ArrayList<String>();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String favori; 
		String[] Songs;
		String title;
		int size = prefs.getInt("favoris", 0);

		for(int i = 0 ; i < size ; i++){

			favori = prefs.getString("favoris" + i, "");
			favoris_list.add(i, favori);
			Songs = (favori + "/").split("/");
			int taille = Songs.length;
			title = "" + Songs[taille-1];
			favoris_titles.add(title);

		}

		return favoris_list;

	}

	
	/**
	 * Returns the path without its last segment. Segment 0 is the empty text before the leading
	 * slash and is skipped, so the input must be absolute: "/sdcard/Music/a.mp3" splits into "",
	 * "sdcard", "Music", "a.mp3" and yields "/sdcard/Music". The appended slash only adds trailing
	 * empties, which split drops.
	 */
	String get_current_folder (String adresse){

		String folder = "";
		String[] segments = (adresse + "/").split("/");
		int taille = segments.length;

		for(int i = 1 ; i < taille - 1 ; i++){
			folder += "/" + segments[i];
		}

		return folder;

	}

	/**
	 * Only a permanent loss pauses. Transient losses and regained focus are only logged, so
	 * playback neither ducks nor resumes on its own.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
					pause();
					break;
		}
		Log.v("test", "focusChange" + focusChange);
	}

	/**
	 * Created by the first successful newSong; pause, play, playPause and broadcastReceiver5 set
	 * its playback state and need it to exist.
	 */
	RemoteControlClient myRemoteControlClient;
	/**
	 * Fetched again before each use, so its value here is only the last one fetched.
	 */
	AudioManager myAudioManager;

	/**
	 * Sets currentAlbumArt to the last name containing ".jpg" in array order, or to "noart". The
	 * test is case-sensitive and matches anywhere in the name, so "cover.JPG" is missed and
	 * "a.jpg.bak" counts. files must not be null, but File.list returns null for a missing or
	 * unreadable folder.
	 */
	void scanforjpg(String[]  files){

		art = false;
		int taille = files.length;
		for (int i = 0; i < taille ; i++){
			if (files[i].contains(".jpg")){		
				currentAlbumArt = files[i];
				art = true;

			}

		}

		if (art == false){

			currentAlbumArt = "noart";		

		}


	}

	/**
	 * Takes the last path segment as the album name: "/sdcard/Music/Rock" gives "Rock", with or
	 * without a trailing slash.
	 */
	void album(String current_folder){

		String[] segments = (current_folder + "/").split("/");
		int taille = segments.length;
		currentAlbum =  "" + segments[taille-1];


	}
	
	/**
	 * Scales to newWidth while keeping the aspect ratio: 700x500 has a ratio of 1.4, so the height
	 * is 350 / 1.4 = 250 and both factors are 0.5. The source is recycled unless createBitmap
	 * returned it, so callers must drop any other reference to bm. A null input gives a null
	 * result.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		Bitmap resizedBitmap;
		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float aspectRatio = width / (float) height;
			float scaleWidth = newWidth;
			float scaleHeight = scaleWidth / aspectRatio;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth / width, scaleHeight / height);
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			// createBitmap may return the source itself when no scaling is needed
			if (resizedBitmap != bm) {
				bm.recycle();
			}
		} else {
			resizedBitmap = null;
		}
		return resizedBitmap;
	}
	


	/**
	 * Stores the paths as a Gson JSON array under the list's original name, which shares the
	 * default-preferences key space with entries such as FavoriteNames and RecentAdresses.
	 */
	void writeFavoriteList(String OriginalName, List FavoriteAdresses){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor preferencesEdit = prefs.edit();


		Gson gson = new Gson();
		String JfavoriteAdresses = gson.toJson(FavoriteAdresses);
		preferencesEdit.putString(OriginalName, JfavoriteAdresses);
		preferencesEdit.commit();


	}

	/**
	 * Keeps two parallel lists in which index i names the same list in both: FavoriteNames holds
	 * the display name, and FavoriteOriginalNames holds the fixed storage key, which
	 * renameFavorisList never changes.
	 */
	void writeFavoriteNames( List FavoriteNames, List FavoriteOriginalNames){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor preferencesEdit = prefs.edit();


		Gson gson = new Gson();

		String JfavoriteNames = gson.toJson(FavoriteNames);
		String JfavoriteOriginalNames = gson.toJson(FavoriteOriginalNames);

		preferencesEdit.putString("FavoriteNames", JfavoriteNames);
		preferencesEdit.putString("FavoriteOriginalNames", JfavoriteOriginalNames);
		preferencesEdit.commit();

	}

	/**
	 * Gson reads a JSON array as a List; callers such as addFavori replace a null result with a
	 * new list.
	 */
	List getFavoriteList(String OriginalName) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String json = prefs.getString(OriginalName, "");
		Gson gson = new Gson();
		List rList = gson.fromJson(json, List.class);
		return rList;
	}

	List getFavoriteNames() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String json = prefs.getString("FavoriteNames", "");
		Gson gson = new Gson();
		List rList = gson.fromJson(json, List.class);
		return rList;
	}

	List getFavoriteOriginalNames() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String json = prefs.getString("FavoriteOriginalNames", "");
		Gson gson = new Gson();
		List rList = gson.fromJson(json, List.class);
		return rList;
	}

	/**
	 * Maps each address to its file name in the same order, so favourites names and addresses
	 * share indices.
	 */
	List getFavoriteListNames(List favorisAdresses) {

		List<String> rList = new ArrayList<String>();
		String favori;
		int size;
		String[] Songs;
		String title;

		size = favorisAdresses.size();

		for (int i=0; i<size; i++) {
			favori = (String) favorisAdresses.get(i);
			Songs = (favori + "/").split("/");
			int taille = Songs.length;
			title = "" + Songs[taille-1];
			rList.add(title);

		}


		return rList;
	}

	/**
	 * Appends without a duplicate check, so the same path can appear twice; removeFavori drops
	 * only the first occurrence.
	 */
	void addFavori(String favoris, String originalName){

		List<String> favorisList = getFavoriteList(originalName);
		if (favorisList == null) favorisList = new ArrayList<String>();
		favorisList.add(favoris);
		writeFavoriteList(originalName, favorisList);

	}

	void removeFavori(String favoris, String originalName){

		List<String> favorisList = getFavoriteList(originalName);
		favorisList.remove(favoris);
		writeFavoriteList(originalName, favorisList);

	}

	/**
	 * A new list gets the same string as its display name and its storage key.
	 */
	void addFavorisList(String favorisList){

		List<String> favoriteNames = getFavoriteNames();
		List<String> favoriteOriginalNames = getFavoriteOriginalNames();
		if (favoriteNames == null) favoriteNames = new ArrayList<String>();
		if (favoriteOriginalNames == null) favoriteOriginalNames = new ArrayList<String>();

		favoriteNames.add(favorisList);
		favoriteOriginalNames.add(favorisList);
		writeFavoriteNames(favoriteNames, favoriteOriginalNames);

	}

	/**
	 * Removes index i from both name lists; the address list under the original name stays in
	 * preferences.
	 */
	void removeFavorisList(int i){

		List<String> favoriteNames = getFavoriteNames();
		List<String> favoriteOriginalNames = getFavoriteOriginalNames();
		favoriteNames.remove(i);
		favoriteOriginalNames.remove(i);
		writeFavoriteNames(favoriteNames, favoriteOriginalNames);

	}

	/**
	 * Changes only the display name.
	 */
	void renameFavorisList(String newName, int i){

		List<String> favoriteNames = getFavoriteNames();
		List<String> favoriteOriginalNames = getFavoriteOriginalNames();
		favoriteNames.set(i, newName);
		writeFavoriteNames(favoriteNames, favoriteOriginalNames);

	}

	String getOriginalName(int i){

		List<String> favoriteOriginalNames = getFavoriteOriginalNames();
		String original_name = favoriteOriginalNames.get(i);
		return original_name;


	}

	/**
	 * Returns "" for an empty list; an index past the end of a non-empty list throws
	 * IndexOutOfBoundsException.
	 */
	String getAdresse(int i, String listOriginalName){

		String adresse = "";
		List<String> favoris_adresses = getFavoriteList(listOriginalName);
		if (!favoris_adresses.isEmpty())
			adresse = favoris_adresses.get(i);
		return adresse;
	}

	


	/**
	 * Keeps recent songs as a Gson JSON array under RecentAdresses, newest first and without
	 * duplicates. A song already present moves to the front; for example, [b, a] plus a gives [a,
	 * b]. The cap is read from RECENT on each call.
	 */
	void addRecent(String music){

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor preferencesEdit = prefs.edit();

		String formatRecent = prefs.getString("RECENT", "A");
		if (formatRecent.equals("A"))
			recent_number = 10;
		else
			recent_number = 20;


		String json = prefs.getString("RecentAdresses", "");
		Gson gson = new Gson();
		List rList = gson.fromJson(json, List.class);

		// When nothing was stored yet, the list starts with this song alone.
		if (rList != null){

			int size = rList.size();

			if (size >= recent_number)

				if (rList.contains(music)) {

					rList.remove(music);
					rList.add(0, music);

				}
				else{

					// With the list full, dropping index recent_number - 1 until the list is below
					// the cap before inserting keeps the size at the cap, also after the cap was
					// lowered. Ten entries plus one new song stays at ten.
					while (rList.size() >= recent_number) rList.remove(recent_number - 1);
					rList.add(0, music);

				}
			else
				if (rList.contains(music)) {

					rList.remove(music);
					rList.add(0, music);

				}else{

					rList.add(0, music);

				}
		}else{

			rList = new ArrayList<String>();
			rList.add(music);


		}

		gson = new Gson();
		String JRecentAdresses = gson.toJson(rList);
		preferencesEdit.putString("RecentAdresses", JRecentAdresses);
		preferencesEdit.commit();


	}

	/**
	 * Returns the last path segment, by the same rule as music.
	 */
	String formAdressesToNames(String recent_song){

		String[] Songs;
		String title;
		Songs = (recent_song + "/").split("/");
		int taille = Songs.length;
		title = "" + Songs[taille-1];
		return title;

	}


	List getRecentAdresses() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String json = prefs.getString("RecentAdresses", "");
		Gson gson = new Gson();
		List rList = gson.fromJson(json, List.class);
		return rList;
	}
	

	/**
	 * Returns the full paths of audio files under folder, depth first: the songs of each subfolder
	 * in name order, then the files of folder itself. For example, /M holding A/x.mp3 and b.mp3
	 * gives /M/A/x.mp3, then /M/b.mp3. Names sort in String order, so uppercase comes before
	 * lowercase.
	 */
	List getAllSongsInFolder(String folder){

		List<String> AllSongs = new ArrayList<String>();

		File file = new File(folder);
		String[] files = file.list();

		// Arrays.asList writes through to files, so the sort reorders the array itself. folder
		// must be a readable directory, because File.list returns null otherwise and Arrays.asList
		// then throws NullPointerException.
		List<String> filesList = Arrays.asList(files);
		Collections.sort(filesList);
		List<String> folders_Names = new ArrayList<String>();
		List<String> Files_List = new ArrayList<String>();
		files = filesList.toArray(files);
		String file1 ="";
		String item = "";
		int i;
		int taille = files.length;

		for(i=0 ; i < taille ; i++){

			file1 = folder +"/"+ files[i];
			File entry = new File(file1);

			if (entry.isDirectory()){

				item = files[i];
				folders_Names.add(item);

			}

		}

		if (!folders_Names.isEmpty() && folders_Names != null){
			int folderNumber = folders_Names.size();


			for (i = 0; i < folderNumber; i++){
				String pointed_folder = folder + "/" + folders_Names.get(i);
				List<String> subfolderSongs = getAllSongsInFolder(pointed_folder);
				AllSongs.addAll(subfolderSongs);
			}

			for(i=0 ; i < taille ; i++){

				file1 = folder +"/"+ files[i];
				File entry = new File(file1);

				// Extensions are case-sensitive apart from .MP3, so files ending in .FLAC or .M4A,
				// for example, are skipped.
				if (files[i].endsWith(".3gp")||files[i].endsWith(".mp3")||files[i].endsWith(".MP3")||files[i].endsWith(".aac")||files[i].endsWith(".mp4")||files[i].endsWith(".m4a") ||files[i].endsWith(".flac")||files[i].endsWith(".ogg")||files[i].endsWith(".mkv")||files[i].endsWith(".wav")){

					item = folder +"/"+ files[i];
					AllSongs.add(item);
				}

			}


		}else{
			for(i=0 ; i < taille ; i++){

				file1 = folder +"/"+ files[i];
				File entry = new File(file1);

				if (files[i].endsWith(".3gp")||files[i].endsWith(".mp3")||files[i].endsWith(".MP3")||files[i].endsWith(".aac")||files[i].endsWith(".mp4")||files[i].endsWith(".m4a") ||files[i].endsWith(".flac")||files[i].endsWith(".ogg")||files[i].endsWith(".mkv")||files[i].endsWith(".wav")){
					item = folder +"/"+ files[i];
					AllSongs.add(item);
				}

			}

		}



		return AllSongs;
	}

	/**
	 * Uses the same walk and filter as getAllSongsInFolder but returns bare file names, so index i
	 * here matches index i there; each name is logged.
	 */
	List getAllSongsNamesInFolder(String folder){

		List<String> AllSongs2 = new ArrayList<String>();

		File file = new File(folder);
		String[] files = file.list();

		List<String> filesList = Arrays.asList(files);
		Collections.sort(filesList);
		List<String> folders_Names = new ArrayList<String>();
		List<String> Files_List = new ArrayList<String>();
		files = filesList.toArray(files);
		String file1 ="";
		String item = "";
		int i;
		int taille = files.length;

		for(i=0 ; i < taille ; i++){

			file1 = folder +"/"+ files[i];
			File entry = new File(file1);

			if (entry.isDirectory()){

				item = files[i];
				folders_Names.add(item);

			}

		}

		if (!folders_Names.isEmpty() && folders_Names != null){
			int folderNumber = folders_Names.size();


			for (i = 0; i < folderNumber; i++){
				String pointed_folder = folder + "/" + folders_Names.get(i);
				List<String> subfolderSongNames = getAllSongsNamesInFolder(pointed_folder);
				AllSongs2.addAll(subfolderSongNames);
			}

			for(i=0 ; i < taille ; i++){

				if (files[i].endsWith(".3gp")||files[i].endsWith(".mp3")||files[i].endsWith(".MP3")||files[i].endsWith(".aac")||files[i].endsWith(".mp4")||files[i].endsWith(".m4a") ||files[i].endsWith(".flac")||files[i].endsWith(".ogg")||files[i].endsWith(".mkv")||files[i].endsWith(".wav")){

					item = files[i];
					AllSongs2.add(item);
				}

			}


		}else{
			for(i=0 ; i < taille ; i++){

				if (files[i].endsWith(".3gp")||files[i].endsWith(".mp3")||files[i].endsWith(".MP3")||files[i].endsWith(".aac")||files[i].endsWith(".mp4")||files[i].endsWith(".m4a") ||files[i].endsWith(".flac")||files[i].endsWith(".ogg")||files[i].endsWith(".mkv")||files[i].endsWith(".wav")){
					item = files[i];
					AllSongs2.add(item);
				}

			}

		}

		int size0 = AllSongs2.size();
		for (i = 0; i < size0; i++){
			Log.v(TAG, "" + AllSongs2.get(i));


		}


		return AllSongs2;
	}
	
	
	/**
	 * Returns the file name, which is the last path segment.
	 */
	String music(String adresse){

		String[] segments = (adresse + "/").split("/");
		int taille = segments.length;
		String music =  "" + segments[taille-1];
		return music;
		
		
	}

}
