/*
 * Publishes the current song to a DashClock widget. A receiver listens for the
 * "fr.pelvotia.app2.test5" broadcast, stores its Musique, Album and Artist extras and calls
 * onUpdateData at once. Before each publish, setifEmpty fills any field still null from the first
 * path in the "RecentAdresses" JSON list kept in default preferences. It reads that file's tags
 * and falls back to the file name or string resources. The receiver is registered in onInitialize
 * and unregistered in onDestroy, and tapping the widget opens App2Activity.
 */
package fr.pelvotia.App2p;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DashClockService extends DashClockExtension {
	private static final String TAG = "ExampleExtension";
	String music;
	String album;
	String artist;
	String recentAdresse;
	String recentMusicSelected;
	String recentFolder;
	String recentAlbum;
	List recentList;
	boolean art;
	String recentAlbumArt;
	public static final String PREF_NAME = "pref_name";
	/**
	 * Broadcast values overwrite the fields, so on the next publish setifEmpty leaves them alone.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			music = intent.getStringExtra("Musique");
			album = intent.getStringExtra("Album");
			artist = intent.getStringExtra("Artist");
			
			onUpdateData(0);
		}
	};
	@Override
	protected void onInitialize(boolean isReconnect) {
		registerReceiver(broadcastReceiver, new IntentFilter("fr.pelvotia.app2.test5"));
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	@Override
	protected void onUpdateData(int reason) {
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, App2Activity.class));
		// Fills any null field before publishing. This happens only when a recent-address list
		// exists; with neither a list nor an announcement there is no song to show.
		setifEmpty();
		publishUpdate(new ExtensionData().visible(music != null)
				.icon(R.drawable.dashclock_icon)
				.status(music)
				.expandedTitle(music)
				.expandedBody(album + " - " + artist)
				.clickIntent(intent));
				
		
	}
	List getRecentAdresses()
	{
		String rAdresses;
		List rList;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		rAdresses = preferences.getString("RecentAdresses","");
			
		Gson gson = new Gson();
		// Gson yields null for the empty default string, so with no stored list recentList is null
		// and nothing gets filled.
		rList = gson.fromJson(rAdresses,List.class);
		return rList;
	}
	String formAdressesToNames(String recent_song)
	{
		String title;
		String[] Songs;
		int taille;
		// Because split drops trailing empty strings, the last element is the file name:
		// "/sdcard/Music/Rock/a.mp3" gives "a.mp3".
		Songs=(recent_song + "/").split("/");
		taille = Songs.length;
		title = ""+ Songs[taille-1];
		
		return title;
	}
	/**
	 * Returns the last folder name: "/sdcard/Music/Rock" gives "Rock".
	 */
	String album (String current_folder)
	{
		String[] segments;
		int taille;
		String album; 
		segments=(current_folder+"/").split("/");
		taille = segments.length;
		album = "" + segments[taille-1];
		return album;
	}
	String get_current_folder(String adresse)
	{
		String[] segments;
		int taille;
		String folder="";
		segments=(adresse + "/").split("/");
		taille = segments.length;
		// Starting at 1 skips the empty segment before the leading slash, and stopping before the
		// last one drops the file name: "/sdcard/Music/Rock/a.mp3" gives "/sdcard/Music/Rock".
		for(int i=1;i<taille-1;i++)
		{
			folder = folder + "/" + segments[i];
		}
		return folder;
		  
	}
	/**
	 * Keeps the last name containing ".jpg" in listing order and sets art; a missing folder lists
	 * as null and so yields "noart".
	 */
	String scanforjpg(String dossier)
	{
		File file = new File(dossier);
		String[] files=file.list();
		String albumImage = null;
		int taille;
		art=false;
		taille = files == null ? 0 : files.length;
			for(int i=0;i<taille;i++)
			{
				String song = files[i];
				if(files[i].contains(".jpg"))
				{
					albumImage = song;
					art = true;
				}

			}
			if(art == false){albumImage="noart";}
			return albumImage;
	}
      void setifEmpty()
	{

		recentList = getRecentAdresses();
        if (recentList != null) {
            // Only the first list entry is used as the recent song.
            recentAdresse = (String) recentList.get(0);
            recentMusicSelected = formAdressesToNames(recentAdresse);
            recentFolder = get_current_folder(recentAdresse);
            recentAlbum = album(recentFolder);
            recentAlbumArt = scanforjpg(recentFolder);

            String artist2;
            String music_title2;
            String album2;
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

            try {
                metaRetriever.setDataSource(recentFolder + "/" + recentMusicSelected);
            } catch (RuntimeException e) {
                // A moved, deleted or unreadable file gives no tags, so the fallbacks below apply.
            }


            // extractMetadata returns null for a tag the file lacks, which triggers the fallbacks
            // below.
            artist2 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            music_title2 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            album2 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            try {
                metaRetriever.release();
            } catch (IOException e) {
            }
            // Only null fields are filled, so a value taken from a broadcast is never replaced by
            // tag data.
            if (artist == null) {

                if (artist2 != null) {
                    artist = artist2;
                } else {
                    artist = getResources().getString(R.string.vide3);
                }
            }
            if (music == null) {
                if (music_title2 != null) {
                    music = music_title2;
                } else {
                    // Without a title tag the file name stands in, for example "a.mp3".
                    music = recentMusicSelected;
                }
            }
            if (album == null) {
                if (album2 != null) {
                    album = album2;
                } else {
                    album = getResources().getString(R.string.vide2);
                }
            }
        }
	}
	
}
