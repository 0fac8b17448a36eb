/*
 * Draws the second widget layout, a player showing the first recent song's title, artist and
 * cover. Its previous, play/pause and next buttons broadcast commands, and tapping the cover opens
 * LecteurActivity. setSongInfos parses the JSON recent list from shared preferences, derives file
 * name and folder from the path, reads tags with MediaMetadataRetriever and then calls
 * setalbumcover. onUpdate copies the resulting instance fields into RemoteViews. Those fields are
 * filled only when a recent list exists.
 */
package fr.pelvotia.App2p;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class Widget2 extends AppWidgetProvider {
	boolean mBound = false;
    play mService;
    /**
     * Same action strings as Widget1, so either widget drives the same receiver of these
     * broadcasts.
     */
    public static final String CMD_PLAYPAUSE = "fr.pelvotia.app2.test";
	public static final String CMD_NEXT = "fr.pelvotia.app2.test1";
	public static final String CMD_PREVIOUS = "fr.pelvotia.app2.test3";
	public static final String CMD_STOPFOREGROUND = "fr.pelvotia.app2.test2";
	public static final String BROADCAST_ACTION3 = "fr.pelvotia.App2p.Widget_control";
	String music_selected;
	String recentAdresse;
	String recentFolder;
	String recentMusicSelected;
	String recentAlbum;
	String recentAlbumArt;
	boolean art;
	String artist;
	String music;
	String album;
	List<String> recentList;
	List<String> recents_adresses;
	byte[] cover_array;
	Boolean mmrOverjpg;
	Bitmap albumCover;
	List<String> recent_titles;
	int recent_number;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Recomputed for each widget id, although every id gets identical data.
            setSongInfos(context,appWidgetManager,appWidgetIds);
            Intent intent1= new Intent(CMD_PREVIOUS);
	    	// The shared request code 1 is fine here because each broadcast has its own action,
	    	// which keeps the PendingIntents distinct.
	    	PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 1, intent1, 0);
	    	
	    	Intent intent= new Intent(CMD_PLAYPAUSE);
	    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
	    	
	    	Intent intent2= new Intent(CMD_NEXT);
	    	PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 1, intent2, 0);
	    	Intent lecteurIntent = new Intent(context,LecteurActivity.class);
        	PendingIntent lecteurPendingIntent = PendingIntent.getActivity(context, 1, lecteurIntent, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget2);
            views.setOnClickPendingIntent(R.id.previous_widget2, pendingIntent1);
            views.setOnClickPendingIntent(R.id.play_widget2, pendingIntent);
            views.setOnClickPendingIntent(R.id.next_widget2, pendingIntent2);
            views.setOnClickPendingIntent(R.id.cover_widget2, lecteurPendingIntent);
            
            
		    Resources resTmp = context.getResources();
	    	String vide = resTmp.getString(R.string.vide);
	    	String vide2 = resTmp.getString(R.string.vide2);
	    	views.setTextViewText(R.id.textWidget12, music);
	    	views.setTextViewText(R.id.textWidget22, artist);
	    	views.setImageViewBitmap(R.id.cover_widget2, albumCover);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}
	/**
	 * With no "RecentAdresses" key, the empty default makes Gson return null, and setSongInfos
	 * then skips all updates.
	 */
	List<String> getRecentAdresses(Context context) {
		SharedPreferences PrefManager = PreferenceManager.getDefaultSharedPreferences(context);
		java.lang.String json = PrefManager.getString("RecentAdresses", "");
		Gson gson = new Gson();
		List<String> rList = gson.fromJson(json, List.class);
		return rList;
	}
	String formAdressesToNames(String recent_song){
		// The last path segment is the file name: "/storage/Music/a.mp3" gives "a.mp3", since
		// split drops the trailing empty string.
		String Songs[] = (recent_song+"/").split("/");
		int taille = Songs.length;
		String title=""+Songs[taille-1];
		return title;
	}
	String album(String current_folder){
		// "/storage/Music" gives "Music".
		String segments[] = (current_folder+"/").split("/");
		int taille = segments.length;
		String album=""+segments[taille-1];
		return album;
	}
	String get_current_folder(String adresse){
		String folder="";
		// The loop skips the empty segment before the leading slash and the file name, so
		// "/storage/Music/a.mp3" becomes "/storage/Music".
		String segments[] = (adresse+"/").split("/");
		int taille = segments.length;
		for(int i=1;i<taille-1;i++){
			folder=folder+"/"+segments[i];
		}
		return folder;

	}
	/**
	 * The last name in list order containing ".jpg" wins. An unlistable folder or no match returns
	 * "noart".
	 */
	String scanforjpg(String dossier){
		String albumImage = null;
		File file = new File(dossier);
		String files[] = file.list();
		art=false;
		int taille = files == null ? 0 : files.length;
		for(int i=0;i<taille;i++){
			String song=files[i];
			if(files[i].contains(".jpg") ){
				albumImage = song;
				art=true;
			}
		}
		if(!art){
			albumImage=("noart");
		}
		return albumImage;
	}
	void setSongInfos(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds){
		recentList = getRecentAdresses(context);
	        if(recentList!=null){
	        // Only the first entry is used.
	        recentAdresse=recentList.get(0);
	        recentMusicSelected = formAdressesToNames(recentAdresse);
	        recentFolder=get_current_folder(recentAdresse);
	        recentAlbum=album(recentFolder);
	        recentAlbumArt = scanforjpg(recentFolder);
	        
	        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
	        try {
	        	// A missing or unreadable file is caught here, and the empty tags below take their
	        	// fallbacks.
	        	metaRetriever.setDataSource(recentFolder+"/" +recentMusicSelected);
	        } catch (RuntimeException e) {
	        	// A moved, deleted or unreadable file gives no tags, so the fallbacks below apply.
	        }
            String artist2 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST );
            String music_title2 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String album2 = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            try {
            	metaRetriever.release();
            } catch (IOException e) {
            }
            // Each tag falls back when null or empty: artist and album to resource strings, title
            // to the file name.
            if(artist2!=null && !artist2.equals("")){
            	artist=artist2;
        	}
            else{
            	artist=context.getResources().getString(R.string.vide3);
            }
            if(music_title2!=null && !music_title2.equals("")){
            	music=music_title2;
        	}
            else{
            	music=recentMusicSelected;
            }
            if(album2!=null && !album2.equals("")){
        		album=album2;
        	}
            else{
            	album=context.getResources().getString(R.string.vide2);
            }
	        // Reads recentFolder, recentMusicSelected and recentAlbumArt, so it must follow the
	        // assignments above.
	        setalbumcover(context);
	       }
	}
	void setalbumcover(Context context){
		SharedPreferences PrefManager = PreferenceManager.getDefaultSharedPreferences(context);
        if(recentMusicSelected!=null){
	        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
	        try {
	        	metaRetriever.setDataSource(recentFolder+"/" +recentMusicSelected);
	        } catch (RuntimeException e) {
	        	// A moved, deleted or unreadable file has no embedded picture.
	        }
	        cover_array=null;
	        cover_array = metaRetriever.getEmbeddedPicture();
	        try {
	        	metaRetriever.release();
	        } catch (IOException e) {
	        }
        }
        mmrOverjpg = PrefManager.getBoolean("MMROVERJPG", false);
        // Example: cover.jpg in the folder and an embedded picture give the jpg unless MMROVERJPG
        // is true. With only an embedded picture, that picture is used. With neither, albumart3 is
        // used.
        if(!recentAlbumArt.equals("noart") || cover_array!=null){
	        if(cover_array!=null && mmrOverjpg==true){
	        	albumCover = BitmapFactory.decodeByteArray(cover_array , 0, cover_array.length);
	        }
	        else{
	        	if(recentAlbumArt.equals("noart")){
	        		albumCover = BitmapFactory.decodeByteArray(cover_array , 0, cover_array.length);
	        	}
	        	else{
	        		albumCover=BitmapFactory.decodeFile(recentFolder+"/"+recentAlbumArt);
	        	}
	        }
        }
        else{
    		albumCover=BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart3);
	    	
        }
	}
}
