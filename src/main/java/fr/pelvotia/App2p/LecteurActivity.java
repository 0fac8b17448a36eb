/*
 * Drives the player screen: it binds to the play service, forwards button taps and seek-bar drags
 * to it, and redraws the screen from the broadcasts the service sends. A progress broadcast lands
 * in updateUI, which refreshes the times and button icons. When the song name changes, updateUI
 * also reloads the cover through SetMusicData and the tags through getSongInfos. Favourite lists,
 * recent songs and the theme choice live in default SharedPreferences, with the lists stored as
 * Gson JSON keyed by each list's original name. Click handlers reach mService only while mBound is
 * true; onStart and onResume bind, and onStop and onDestroy unbind.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnSeekBarChangeListener for the playback bar found in onCreate; the sleep dialog's
 * bar gets its own anonymous listener instead.
 */
public class LecteurActivity extends ActionBarActivity implements SeekBar.OnSeekBarChangeListener {

		/**
		 * Set from the binder in onServiceConnected and used only while mBound is true.
		 */
		play mService;
		
		/**
		 * Starts as the isTablet result and is later overridden by the service's dualFragments
		 * extra; it decides whether the folder button or the album art opens the song list.
		 */
		boolean DualFragments;
		boolean art;
		boolean fromFavoris;
		Bitmap albumCover;
		/**
		 * When true, an embedded picture takes precedence over a folder jpg in SetMusicData.
		 */
		Boolean mmrOverjpg;
		
		String theme;
		/**
		 * Name of the current song file, set by service broadcasts; it stays null until the first
		 * one arrives, and most click handlers do nothing while it is null.
		 */
		String music_selected = null;
		/**
		 * Last song whose cover and tags were loaded, so updateUI does not reload them on every
		 * progress tick.
		 */
		String music_selected_displayed;
		/**
		 * Most recent song, filled by onSetMusicinfos with the fields below, so play/pause can
		 * start it before the service reports any song.
		 */
		String recentMusicSelected;
		String recentAdresse;
		String recentFolder;
		String recentAlbum;
		String recentAlbumArt;
		/**
		 * Either the name of a jpg in the song's folder or the marker "noart" returned by
		 * scanforjpg.
		 */
		String currentAlbumImage;
		String currentAlbumImage2;
		String currentAlbum;
		String dossier_courant;
		String music_title;
		/**
		 * Must be allocated with at least as many rows as the array passed to ScanMusicInAlbum.
		 */
		String[][] AlbumFiles;
		String playedFrom;
		
		EditText editText1;
		
		int sleepMinutes;
		/**
		 * Theme code 1 to 5 derived from the "Themes" preference; code 2 is the one that uses the
		 * _light button drawables.
		 */
		int themes;
		/**
		 * Tab index from the last onNewIntent, sent back to App2Activity on up or back.
		 */
		int tab_selected;
		/**
		 * Index of the favourite list the service plays from, parsed from each progress broadcast;
		 * it indexes both FavoriteNames and FavoriteOriginalNames.
		 */
		int listnumber;
		/**
		 * Theme code applied in onCreate; onResume restarts the activity when the preference no
		 * longer matches it.
		 */
		int current_theme;
		byte[] cover_array;
		
		ArrayList<String> listdelecture = new ArrayList<String>();
		List favoris_names;
		List favoris_titles;
		List RecentList;
		
		boolean clearMusicinfos = false;
		boolean mBound = false;
		boolean shuffle=false;
		
		/**
		 * Last play state from the service: 0 shows the play icon, any other value shows pause.
		 */
		private static int Playing;
		private static int songEnded =0;

		int themeLight = R.style.AppTheme_Light;
		int themeDark = R.style.AppTheme_Dark;
		int themeDarkLight = R.style.AppTheme_DarkLight;
		int themeLightPurple = R.style.AppTheme_purpule;
		int themePink = R.style.AppTheme_Pink;
		
		/**
		 * Broadcast action fired by the sleep alarm.
		 */
		final String CMD_PLAYPAUSE = "fr.pelvotia.app2.test";
		
		
		/**
		 * Action carrying a user seek position under the "seekpos" extra.
		 */
		public static final String BROADCAST_SEEKBAR = "fr.pelvotia.App2.sendseekbar";
		/**
		 * Action handled by broadcastReceiver3, which stops the service and closes this screen.
		 */
		public static final String BROADCAST_KILL = "fr.pelvotia.App2.kill";
	
		
		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			// The theme must be read and applied with setTheme before setContentView, otherwise
			// the layout is inflated with the default style.
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
	        	theme = p.getString("Themes", "b");
	        	mmrOverjpg = p.getBoolean("MMROVERJPG", false);
	        	
	        	DualFragments = isTablet(this);
			
	        	// Maps the stored theme key to the code used by every icon choice here and in the
	        	// click handlers.
	        	if (theme.equals("b")) themes = 1;
	        	if (theme.equals("n")) themes = 2;
	        	if (theme.equals("bn")) themes = 3;
	        	if (theme.equals("bp")) themes = 4;
	        	if (theme.equals("np")) themes = 5;
	           		        
	        	switch (themes) {
		        
	        	// Each case applies its style, runs super.onCreate and inflates the same layout;
	        	// codes 1 and 5 also tint the status bar, and only on Lollipop or later, where
	        	// setStatusBarColor exists.
	        	case 1 :  setTheme(themeLight);
	        	super.onCreate(savedInstanceState);
	        	super.setContentView(R.layout.lecteur);
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        		int sbColor = this.getResources().getColor(R.color.bluebeam0);
	        		getWindow().setStatusBarColor(sbColor);
	        	}
	        	current_theme=1;
	        	break;
	        
	        	case 2 : setTheme(themeDark);
	        	super.onCreate(savedInstanceState);
        		// Code 2 swaps every control icon for its _light variant; the folder button exists
        		// only in the single-pane layout, so tablets skip it.
        		super.setContentView(R.layout.lecteur);
        		((ImageButton) findViewById(R.id.playpause2)).setImageResource(R.drawable.play_light);
        		((ImageButton) findViewById(R.id.previous)).setImageResource(R.drawable.previous_light);
        		((ImageButton) findViewById(R.id.next)).setImageResource(R.drawable.next_light);
        		((ImageButton) findViewById(R.id.boucle2)).setImageResource(R.drawable.loop_light);
        		((ImageButton) findViewById(R.id.shuffle)).setImageResource(R.drawable.shuffle_light);
        		if (!DualFragments) ((ImageButton) findViewById(R.id.folder)).setImageResource(R.drawable.folder_light);
        		current_theme=2;
        		break;
        		
	        	case 3 : setTheme(themeDarkLight);
	        	super.onCreate(savedInstanceState);
        		super.setContentView(R.layout.lecteur);
        		current_theme=3;
	        	break;
	        	
	        	case 4 : setTheme(themeLightPurple);
	        	super.onCreate(savedInstanceState);
        		super.setContentView(R.layout.lecteur);
        		current_theme=4;
	        	break;
        
	        	case 5 : setTheme(themePink);
	        	super.onCreate(savedInstanceState);
        		super.setContentView(R.layout.lecteur);
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        		int sbColor = this.getResources().getColor(R.color.pink0);
	        		getWindow().setStatusBarColor(sbColor);
	        	}
        		current_theme=5;
        		break;
        	}
			
	        // The up arrow is handled in onOptionsItemSelected, which returns to App2Activity.
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				        
			ImageButton playpause = (ImageButton)findViewById(R.id.playpause2);
			ImageButton boucle = (ImageButton)findViewById(R.id.boucle2);
			ImageButton shuffle = (ImageButton)findViewById(R.id.shuffle);
			ImageButton next = (ImageButton)findViewById(R.id.next);
			ImageButton previous = (ImageButton)findViewById(R.id.previous);
			
			// Each listener only delegates; the click methods check mBound and music_selected
			// themselves.
			playpause.setOnClickListener(new View.OnClickListener(){
	
	   			@Override
	   			public void onClick(View v) {
					clickPlayPause();
				}
			});
			
	   		boucle.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					clickBoucle();
				}
			});
	   		
	   		shuffle.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					clickShuffle();
				}
			});
	   		
	   		next.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					clickNext();
				}
	   			
	   		});
	   		
	   		previous.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					clickPrevious();
				}
	   			
	   		});
	   		
	   		// These three registrations are undone only in onDestroy, so they stay active for the
	   		// activity's whole life, not just while it is visible.
	   		registerReceiver(broadcastReceiver, new IntentFilter("fr.pelvotia.app2.seekprogress"));
	   		registerReceiver(broadcastReceiver2, new IntentFilter("fr.pelvotia.app2.sendmediainfos"));
	   		registerReceiver(broadcastReceiver3, new IntentFilter(LecteurActivity.BROADCAST_KILL));
	   		// The playback bar in the activity layout; user drags on it are forwarded by
	   		// onProgressChanged.
	   		seekBar = (SeekBar)findViewById(R.id.sleepBar);
	   		seekBar.setOnSeekBarChangeListener(this);   		
	   		}
				
			/**
			 * Copies names ending in .mp3 or .MP3 into column 0 of AlbumFiles at the same index
			 * and leaves other rows untouched; for ["a.mp3", "b.txt"] only AlbumFiles[0][0] is
			 * written.
			 */
			void ScanMusicInAlbum (String[] files) {
				
				int taille = files.length;
				for (int i =0 ; i <taille; i++) {
					if (files[i].endsWith(".mp3") || files[i].endsWith(".MP3")) {						
						AlbumFiles[i][0] = files[i];
				}
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState){
			// Stores the current song, folder, art and album under the m_ keys.
			outState.putString("m_music", music_selected);
			outState.putString("m_dossier",  dossier_courant);
			outState.putString("m_AlbumARt", currentAlbumImage);
			outState.putString("m_Album", currentAlbum);
			super.onSaveInstanceState(outState);
	}	
		
	
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Re-reads the theme so a change made in the settings screen takes effect on return: a
	    	// mismatch finishes this instance and starts a fresh one, whose onCreate applies the
	    	// new style.
	    	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        		theme = p.getString("Themes", "b");
        		p.getString("viewer", "");
        		
	    		if (theme.equals("b")) themes = 1;
        		if (theme.equals("n")) themes = 2;
        		if (theme.equals("bn")) themes = 3;
        		if (theme.equals("bp")) themes = 4;
        		if (theme.equals("np")) themes = 5;
	    		if (themes != current_theme){
	    			finish();
	    		Intent intent1 = new Intent(this, LecteurActivity.class);
	    		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		startActivity(intent1);
	    		}
	    
	    	// startService keeps the service running after the activity unbinds, while bindService
	    	// gives the direct mService handle. The connection arrives asynchronously, so the
	    	// mBound check below succeeds only when an earlier binding has already connected.
	    	Intent intent = new Intent(this, play.class);
	    	bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	    	startService(intent);
	    
	    	if (mBound) mService.sendMediaInfos();
	    	
	    	// Shows the most recent song when the service has not reported one yet.
	    	onSetMusicinfos ();
	    }
		
		@Override
		protected void onNewIntent(Intent intent){
			super.onNewIntent(intent);
			this.setIntent(intent);
			
			// Remembers which tab the caller showed, 0 when the extra is absent, for the up and
			// back navigation.
			tab_selected = intent.getIntExtra ("tab", 0);
		}
		
		/**
		 * Picks and shows a cover for Folder2/MusicSelected2, reading any embedded art first. No
		 * folder jpg and no embedded art gives the default drawable. Embedded art wins when
		 * mmrOverjpg is set. No folder jpg but embedded art uses the embedded art. Otherwise the
		 * folder jpg is decoded. For example, with currentAlbumImage "cover.jpg", embedded art
		 * present and mmrOverjpg false, Folder2/cover.jpg is shown.
		 */
		void SetMusicData (String Folder2, String MusicSelected2) {
			ImageView albumArt = (ImageView)findViewById(R.id.albumart);
			
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
    		mmrOverjpg = p.getBoolean("MMROVERJPG", false);
			
			// With a null song, cover_array keeps the bytes from the previous call, so the
			// branches below can use the previous song's picture.
			if (MusicSelected2 != null) {
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(Folder2 + "/" + MusicSelected2);
				cover_array = null;
				cover_array = metaRetriever.getEmbeddedPicture();
				try {
					metaRetriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				}
			
			mmrOverjpg = p.getBoolean("MMROVERJPG", false);
			
			// currentAlbumImage must be non-null here; it comes from scanforjpg or a service
			// broadcast.
			if ((currentAlbumImage.equals("noart")) && (cover_array == null)) {
				try {
					albumCover = BitmapFactory.decodeResource(getResources(), R.drawable.albumart3);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
						}
					if (albumCover != null){
					// A side above 350 pixels triggers a downscale that makes the longer side 350.
					if ((albumCover.getWidth() > 350) || (albumCover.getHeight() > 350))
					albumCover = getResizedBitmap(albumCover, 350);
					
					}
					} else if ((cover_array != null) && (mmrOverjpg)) {
						try {
					albumCover = BitmapFactory.decodeByteArray(cover_array, 0, cover_array.length);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
						}					
						if (albumCover != null){
						if ((albumCover.getWidth() > 350) || (albumCover.getHeight() > 350)) {
					albumCover = getResizedBitmap(albumCover, 350);
					
						}
					}
					
		} else if (currentAlbumImage.equals("noart")) {
			try {
				albumCover = BitmapFactory.decodeByteArray(cover_array, 0, cover_array.length);				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
			if (albumCover != null){
			if ((albumCover.getWidth() > 350) || (albumCover.getHeight() > 350)) {
			albumCover = getResizedBitmap(albumCover, 350);
			}
			}
		}else {
			try {
				albumCover = BitmapFactory.decodeFile(Folder2 + "/" + currentAlbumImage);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					if (albumCover != null){
			if ((albumCover.getWidth()>350) || (albumCover.getHeight()>350))
				albumCover = getResizedBitmap(albumCover, 350);
		}
		}
		
		// Last resort when decoding produced nothing, such as a missing jpg file or unreadable
		// bytes, so the view is not given a null bitmap.
		if(albumCover == null) {
			albumCover = BitmapFactory.decodeResource(getResources(), R.drawable.albumart3);
			if ((albumCover.getWidth() > 350) || (albumCover.getHeight() > 350))
				albumCover = getResizedBitmap(albumCover, 350);
		}
		
		albumArt.setImageBitmap(albumCover);	
				}
		
		      
		/**
		 * Ignored until the service is bound and has reported a song; the same gate applies in
		 * clickNext.
		 */
		void clickPrevious() {
				if (mBound && music_selected!=null) {
				mService.previousSong();
		}
		}
		
		void clickNext() {
				if (mBound && music_selected!=null) {
				mService.nextSong();
			}
		}
		
		/**
		 * Toggles the local shuffle flag together with the service. updateUI also forces the flag
		 * true when the service reports shuffle on, so both sides agree. The off icon depends on
		 * the theme code, with code 2 using the light drawable.
		 */
		void clickShuffle() {
				if (mBound && music_selected!=null && !shuffle){
				mService.shuffleOn();
				shuffle = true;
				((ImageButton)findViewById(R.id.shuffle)).setImageResource(R.drawable.shuffle_true);
				} else if (mBound && music_selected!=null && shuffle) {
					mService.shuffleOff();
					shuffle = false;
					
					if (themes == 1 || themes == 3 || themes == 4 || themes == 5)
					((ImageButton)findViewById(R.id.shuffle)).setImageResource(R.drawable.shuffle);
					else
					((ImageButton)findViewById(R.id.shuffle)).setImageResource(R.drawable.shuffle_light);
				}
		}
		
		/**
		 * Lists dossier_courant and sorts the names; Arrays.asList gives a view backed by the
		 * array, so the sort reorders files itself.
		 */
		void cleanFolder(){
			File file = new File(dossier_courant);
			String [] files = file.list();
			List<String> filesList = Arrays.asList(files); 
			Collections.sort(filesList); 
			files = filesList.toArray(new String[0]);
			int taille = files.length;
			
			for (int i =0; i < taille ;i++){
				if(files[i].startsWith("."))filesList.remove(files[i]);
			}
		}
		
		/**
		 * Returns the last path segment; split drops the trailing empty piece made by the appended
		 * slash, so "/a/b.mp3" gives ["", "a", "b.mp3"] and returns "b.mp3".
		 */
		String music (String adresse) {
			String[] segments = (adresse+"/").split("/");
			int taille = segments.length;
			String music = "" + segments[taille-1];
			return music;		
		} 
		
		/**
		 * Opens a song picker once the service has reported a song. When playing from a favourite
		 * list, the dialog shows that list's entries; otherwise it shows every audio file under
		 * folder and its subfolders. The chosen entry goes to mService.newSong with its folder,
		 * album name and art.
		 */
		void clickDossier(final String folder){
			if (music_selected!=null) {		
			// Names and full paths come from twin recursive walks in the same order, so position
			// item in one list matches position item in the other.
			final List Files_Names = getAllSongsNamesInFolder(folder);
			final List Files_Adresses = getAllSongsInFolder(folder);
			String dialogTitle;
			
			// listnumber indexes both the original names, which key the stored addresses, and the
			// display names used in the dialog title.
			if(fromFavoris){
				favoris_names = new ArrayList();
				String originalNameListSelected = getOriginalName(listnumber);
				List favoris_adresses = getFavoriteList(originalNameListSelected);
				favoris_names = getFavoriteListNames(favoris_adresses);
				List favoris_names_List = getFavoriteNames();
				
			// An empty or missing list shows no dialog at all.
			if (favoris_adresses != null && ! favoris_adresses.isEmpty()){	
			
				ListAdapter adapter = new MyCustomAdapter2(this, R.layout.icon_view2, favoris_names);
				dialogTitle = getString(R.string.list_favoris) + ": " + (String) favoris_names_List.get(listnumber);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(dialogTitle);
				builder.setAdapter(adapter,  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
			
					// The address is looked up again by item index in the stored list; this
					// matches the row because getFavoriteListNames builds favoris_names from that
					// same list in the same order.
					String originalNameListSelected = getOriginalName(listnumber);
					String adresse = getAdresse (item, originalNameListSelected);
					dossier_courant = get_current_folder(adresse);
					currentAlbum = album(dossier_courant);
					currentAlbumImage = scanforjpg(dossier_courant);
					String musique = (String)favoris_names.get(item);
				
					if (mBound) {
					// true and listnumber tell the service that the song comes from favourite list
					// listnumber.
					mService.newSong(musique, dossier_courant, currentAlbum, currentAlbumImage, DualFragments, true, listnumber, dossier_courant);
					}
				}
			});
				Dialog dialog = builder.create();
				dialog.show();
			}
			} else {
			
			ListAdapter adapter = new MyCustomAdapter2(this, R.layout.icon_view2, Files_Names);
			dialogTitle = album(folder);	
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dialogTitle);
			builder.setAdapter(adapter,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
			
				// get_current_folder strips the file name, so a song from a subfolder plays with
				// its own folder, album name and art, while folder is passed as the place the list
				// was opened from.
				String adress = get_current_folder((String) Files_Adresses.get(item));
				File current_folder = new File (adress);
				String albumImage = scanforjpg(adress);
				String album = album(adress);
				String musique = music((String) Files_Names.get(item));
			
				if (mBound) {
				mService.newSong(musique, adress, album, albumImage, DualFragments, false, 0, folder);
				}
			}
		});
			Dialog dialog = builder.create();
			dialog.show();
			}
			}
		}
	    
	    /**
	     * Asks the service to change the loop mode and shows loop_true when it returns 1; when
	     * unbound or with no song, the result stays 0 and the plain icon for the theme is shown.
	     */
	    void clickBoucle() {
				int boucle = 0;
				
				if (mBound && music_selected != null) {
				boucle = mService.boucle();
				}
				if (boucle == 1) {
				((ImageButton)findViewById(R.id.boucle2)).setImageResource(R.drawable.loop_true);
				} else if (themes == 1 || themes == 3 || themes == 4 || themes == 5) {	
						((ImageButton)findViewById(R.id.boucle2)).setImageResource(R.drawable.loop);
					} else 	((ImageButton)findViewById(R.id.boucle2)).setImageResource(R.drawable.loop_light);
				}
	    
	    		/**
	    		 * With a song loaded, the service toggles playback and returns the new state: 0
	    		 * shows play, anything else shows pause. With no song but a recent one found by
	    		 * onSetMusicinfos, it starts that song instead; playbutton then stays 0, so the
	    		 * play icon remains until updateUI reports the new state.
	    		 */
	    		void clickPlayPause () {
					int playbutton = 0;
					if (mBound && music_selected != null) {
						playbutton = mService.playPause();
					} else if ((recentMusicSelected != null) && mBound) mService.newSong(recentMusicSelected, recentFolder, recentAlbum, recentAlbumArt, DualFragments, false, listnumber, recentFolder);
					
					if (playbutton == 0 ){
					if (themes == 1 || themes == 3 || themes == 4 || themes == 5) {
						((ImageButton)findViewById(R.id.playpause2)).setImageResource(R.drawable.play);
					} else 	((ImageButton)findViewById(R.id.playpause2)).setImageResource(R.drawable.play_light);
					} else {
						if (themes == 1 || themes == 3 || themes == 4 || themes == 5) {
						((ImageButton)findViewById(R.id.playpause2)).setImageResource(R.drawable.pause);
					} else 	((ImageButton)findViewById(R.id.playpause2)).setImageResource(R.drawable.pause_light);
					}
				}
	    				    	
	    	@Override
			public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.menu_menu, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Each handled item returns true so the menu stops there; other ids go to the
			// superclass.
			switch (item.getItemId()) {
								
			case android.R.id.home:
			
				// Up returns to App2Activity on the saved tab, the same as the back key in
				// onKeyDown.
				Intent intent2 = new Intent(LecteurActivity.this, App2Activity.class);
				intent2.putExtra("tab", tab_selected);
				startActivity(intent2);
				return true;
							
			case R.id.item1:
			Intent intent1 = new Intent (this, ParametresActivity2.class);			
			startActivity(intent1);												
			return true;
			 			
			case R.id.item2:
				// The favourite dialog needs a full path, built from the current folder and song
				// name.
				if (music_selected != null){
				editFavorisDialog(dossier_courant + "/" + music_selected);
				}
			return true;
											
			case R.id.item3:
				sleepMode();
			return true;
			
			case R.id.menu_search:
				Intent intent = new Intent(LecteurActivity.this, SearchActivity.class);
				intent.putExtra("fromPlayer", true);
				startActivity(intent);
			return true;
			
			case R.id.findOnYoutube:
				// Searches by the tag title when getSongInfos found one, else by the file name
				// with ".mp3" removed, so "song.mp3" searches for "song".
				if (music_selected != null) {
					String title;
				if (music_title != null) {
					title = music_title;
				Intent intentYT = new Intent(Intent.ACTION_SEARCH);
				intentYT.setPackage("com.google.android.youtube");
				intentYT.putExtra("query", title);
				intentYT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentYT);
			} else  {
				title = music_selected.replace(".mp3", "");
				Intent intentYT = new Intent(Intent.ACTION_SEARCH);
				intentYT.setPackage("com.google.android.youtube");
				intentYT.putExtra("query", title);
				intentYT.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentYT);
			}
		}
			return true;
			
			case R.id.equalizer:
				Intent intent0 = new Intent(LecteurActivity.this, EqualizerActivity.class);
				intent0.putExtra("fromPlayer", true);
				startActivity(intent0);
			return true;
				
			default:
			return super.onOptionsItemSelected(item);
			
			}
		}
		
		/**
		 * Unbinds while the screen is not visible; mBound is cleared here because
		 * onServiceDisconnected is not called for a normal unbind.
		 */
		@Override
		protected void onStop() {
			super.onStop();
			if (mBound) {
				unbindService(mConnection);
					mBound = false;
				} 
		}
		
		/**
		 * The unregister calls must match the three registerReceiver calls in onCreate, since
		 * unregistering a receiver that was never registered throws.
		 */
		@Override
		protected void onDestroy() {
			if (mBound) {
					unbindService(mConnection);
						mBound = false;
					} 
			unregisterReceiver(broadcastReceiver);
			unregisterReceiver(broadcastReceiver2);
			unregisterReceiver(broadcastReceiver3);
			super.onDestroy();
		}
		
		/**
		 * Rebinds each time the screen becomes visible, matching the unbind in onStop.
		 */
		@Override
		protected void onStart() {
			super.onStart();
					
			Intent intent = new Intent(this, play.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			
		}
		
	    /**
	     * The only place that sets mService; a disconnect clears just mBound, and every caller of
	     * mService checks mBound first.
	     */
	    private ServiceConnection mConnection = new ServiceConnection() {
	    	
	    	@Override
	    	public void onServiceConnected (ComponentName className, IBinder service) {
	    		play.LocalBinder binder = (play.LocalBinder) service;
	    		mService = binder.getService();
	    		mBound = true;
	    		}
	    	
	    	@Override
	    	public void onServiceDisconnected(ComponentName arg0) {
	    		mBound = false;
	    		}
	    	};
	    	
	    	/**
	    	 * Progress broadcasts drive the full screen refresh in updateUI.
	    	 */
	    	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent serviceIntent) {
					updateUI(serviceIntent);
				}
			};
			
			/**
			 * Only records the song, folder, art and album; the screen itself is redrawn when
			 * updateUI next runs.
			 */
			private BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
				
				@Override
				public void onReceive (Context context, Intent MediaIntent) {
					music_selected = MediaIntent.getStringExtra("Musique");
					dossier_courant = MediaIntent.getStringExtra("Dossier");
					currentAlbumImage = MediaIntent.getStringExtra("AlbumArt");
					currentAlbum = MediaIntent.getStringExtra("Album");
					}
				};
				
				
				/**
				 * Stops the service and closes this screen when BROADCAST_KILL arrives.
				 */
				private BroadcastReceiver broadcastReceiver3 = new BroadcastReceiver() {
					
					@Override
					public void onReceive(Context context, Intent MediaIntent) {
					Intent intent = new Intent(LecteurActivity.this,play.class);
					stopService(intent);
					finish();
				}
		};
			
		private SeekBar seekBar;
		/**
		 * Song length in milliseconds from the mediamax extra, also used as the playback bar's
		 * maximum.
		 */
		private int seekMax;
		
        /**
         * Every numeric extra read here must be present as a decimal string, or Integer.parseInt
         * throws; Musique must be non-null for the song comparison further down.
         */
        private void updateUI(Intent serviceIntent) {
	    	String counter = serviceIntent.getStringExtra("counter");
	        String mediamax = serviceIntent.getStringExtra("mediamax");
	        String strSongEnded = serviceIntent.getStringExtra("song_ended");
	        String playing = serviceIntent.getStringExtra("playing");
	        String dualFragments = serviceIntent.getStringExtra("dualFragments");
	        String fromFavorisString = serviceIntent.getStringExtra("fromFavoris");
	        String listFavorisString = serviceIntent.getStringExtra("listFavoris");
	        music_selected = serviceIntent.getStringExtra("Musique");
	        dossier_courant = serviceIntent.getStringExtra("Dossier");
	        currentAlbumImage = serviceIntent.getStringExtra("AlbumArt");
	        currentAlbum = serviceIntent.getStringExtra("Album");
	        playedFrom = serviceIntent.getStringExtra("folderPlayedFrom");
	        String boucle = serviceIntent.getStringExtra("boucle");
	        String shuffle = serviceIntent.getStringExtra("shuffle");
	        
	    	int seekProgress = Integer.parseInt(counter);
	    	Playing = Integer.parseInt(playing);
	    	int boucle1 = Integer.parseInt(boucle);
	    	int shuffle1 = Integer.parseInt(shuffle);
	    	final int dualFragments1 = Integer.parseInt(dualFragments);
	    	int fromFavoris1 = Integer.parseInt(fromFavorisString);
	    	listnumber = Integer.parseInt(listFavorisString);
	    	seekMax = Integer.parseInt(mediamax); 
	    	songEnded = Integer.parseInt(strSongEnded);
	  
	        // setProgress here reaches onProgressChanged with fromUser false, so service updates
	        // are not echoed back as seeks.
	        seekBar.setMax(seekMax);
	        seekBar.setProgress(seekProgress);
	
	        if (fromFavoris1 == 1)fromFavoris = true;
	        else fromFavoris = false;
	        
	        // Values other than 0 or 1 leave DualFragments as it was.
	        if (dualFragments1 == 1) DualFragments = true;
	       		else if (dualFragments1 == 0) DualFragments = false;
	        
	        // Only the on states are drawn here; the off icons are restored by clickBoucle and
	        // clickShuffle.
	        if (boucle1 == 1) {
	        	ImageButton boucle2 = (ImageButton)findViewById(R.id.boucle2);
	        	boucle2.setImageResource(R.drawable.loop_true);
	        	}
	        
	        if (shuffle1 == 1) {
	        	this.shuffle = true;
	        	ImageButton shuffle2 = (ImageButton)findViewById(R.id.shuffle);
	        	shuffle2.setImageResource(R.drawable.shuffle_true);
	       	}
	        
	        if (Playing == 0) {
	        	if (themes == 1 || themes == 3 || themes == 4 || themes == 5) {
				ImageButton playpause = (ImageButton)findViewById(R.id.playpause2);
				playpause.setImageResource(R.drawable.play);
				} else {
				ImageButton playpause = (ImageButton)findViewById(R.id.playpause2);
				playpause.setImageResource(R.drawable.play_light);
				}
				
			} else {
				if (themes == 1 || themes == 3 || themes == 4 || themes == 5){
				ImageButton playpause = (ImageButton)findViewById(R.id.playpause2);
				playpause.setImageResource(R.drawable.pause);
				} else {
				ImageButton playpause = (ImageButton)findViewById(R.id.playpause2);
				playpause.setImageResource(R.drawable.pause_light);
				}
			}
	        
	        if (songEnded == 1){};
	        
	        // Formats milliseconds as m:ss: 125000 gives 125 mod 60 = 5, padded to "05", and
	        // minutes 2, so "2:05". Minutes are not wrapped into hours, so 3725000 shows "62:05".
	        String seconds1 = String.valueOf((seekProgress / 1000) % 60);
			int taille = seconds1.length();
				if (taille == 1) seconds1 = "0" + seconds1;		
				String minutes1 = String.valueOf((seekProgress / 60000)); 
				String out = minutes1 + ":" + seconds1;
		
			TextView textView4 = (TextView)findViewById(R.id.textView4);
			textView4.setText(out);
		
			String seconds2 = String.valueOf((seekMax / 1000) % 60);
			int taille2 = seconds2.length();
				if (taille2 == 1) seconds2 = "0" + seconds2;		
				String minutes2 = String.valueOf((seekMax / 60000)); 
				String out2 = minutes2 + ":" + seconds2;
			
			TextView textView5 = (TextView)findViewById(R.id.textView5);
			textView5.setText(out2);
	    	
	        // Cover and tags are reloaded only when the reported song differs from the one last
	        // displayed.
	        if (! music_selected.equals(music_selected_displayed)) {
	        SetMusicData(dossier_courant, music_selected);
	        getSongInfos();
	        music_selected_displayed = music_selected;
	        }
	        // The song list opens from the folder button in the single-pane layout and from the
	        // album art on tablets; the listener is reinstalled on every broadcast, and each tap
	        // passes the latest playedFrom.
	        if (DualFragments != true) {			
			ImageButton dossier = (ImageButton)findViewById(R.id.folder);			
			dossier.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				clickDossier(playedFrom);
				}
			});
			
			} else if (DualFragments == true) {
				ImageView albumArt = (ImageView)findViewById(R.id.albumart);
				albumArt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickDossier(playedFrom);						
					}
				});
		}
		}
			                                                                                                                             
	    /**
	     * Sends only drags made by the user, as BROADCAST_SEEKBAR with the bar position in
	     * milliseconds under "seekpos".
	     */
	    @Override
	    public void onProgressChanged (SeekBar seekBar, int progress,
	    		boolean fromUser) {
	    	
	    	if (fromUser) {    		
	    		Intent intent = new Intent(BROADCAST_SEEKBAR);
	    		int seekPos = seekBar.getProgress();
	    		intent.putExtra("seekpos", seekPos);
	    		sendBroadcast(intent);
	    		}
	    	}
	    	
	    	@Override
	    	public void onStartTrackingTouch(SeekBar seekBar) {    	
	    	}
	  	    	
	    	@Override
	    	public void onStopTrackingTouch(SeekBar seekbar) {
	    	}
	    	
			/**
			 * Reads the artist, title and album tags of the current song and fills the three
			 * labels, falling back to placeholder strings or the file name. The title is kept in
			 * music_title for the search item and the favourite toasts.
			 */
			public void getSongInfos(){
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(dossier_courant + "/" + music_selected);
			
				String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				music_title = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				String album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				try {
					metaRetriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
							
				if (artist != null) {
				TextView artistText = (TextView)findViewById(R.id.artist);
				artistText.setText(artist);
				} else ((TextView)findViewById(R.id.artist)).setText(R.string.vide3);
			
				if (music_title != null) {
				TextView file = (TextView)findViewById(R.id.file);
				file.setText(music_title);
				} else {
					TextView file = (TextView)findViewById(R.id.file);
					file.setText(music_selected);
				}
			
				if (album != null) {
				TextView album0 = (TextView)findViewById(R.id.album);
				album0.setText(album);
				} else ((TextView)findViewById(R.id.album)).setText(R.string.vide2);
			}	

			/**
			 * Keeps a most-recent-first list under the keys "favoris0", "favoris1" and so on, with
			 * the count under "favoris". An existing entry moves to the front instead of
			 * repeating: stored [a, b] plus b gives [b, a], and then adding c gives [c, b, a] with
			 * count 3.
			 */
			public void writeFavoris (String music) {
			List favoris_list = new ArrayList();
	
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor ed = p.edit();
			int size = p.getInt("favoris", 0);
		
			for (int i=0; i < size ; i++) {
				String favoris = p.getString("favoris" + i, "");
				favoris_list.add(i, favoris);
				}
			
			if (favoris_list.contains(music)) {
				favoris_list.remove(music);
				favoris_list.add(0, music);
			}else {			
				favoris_list.add(0, music);
			}
		
			int size2 = favoris_list.size();
			int i = 0;
				
			for (; i < size2 ; i++) {
				String favoris_song = (String) favoris_list.get(i);
				ed.putString("favoris" + i, favoris_song);
				ed.commit();
			
				}
			// After the loop, i equals the list size, so the stored count matches the keys
			// written.
			ed.putInt("favoris", i);
			ed.commit();			
		}
		
	/**
	 * Scales the bitmap so its longer side equals newWidth while keeping the aspect ratio: 700x350
	 * (aspect 2) becomes 350x175, and 350x700 (aspect 0.5) becomes 175x350. The source bitmap is
	 * recycled, so callers must use only the returned one.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
    
	int width = bm.getWidth();
    	int height = bm.getHeight();
    	float aspect = (float) width / (float) height;
     
    	float scaleWidth = aspect >= 1 ? newWidth : newWidth * aspect;
    	float scaleHeight = scaleWidth / aspect;
     
    	Matrix matrix = new Matrix();
    	matrix.postScale(scaleWidth / width, scaleHeight / height);
     
    	Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    	bm.recycle();
    	return resizedBitmap;
  }
    /**
     * Rows with an icon chosen from the entry name; paths are resolved against dossier_courant
     * when the row is drawn, not against the folder the list came from.
     */
    public class MyCustomAdapter2 extends ArrayAdapter<String> {
        
		public MyCustomAdapter2(Context context, int textViewResourceId, List<String> filesList){
            super(context, textViewResourceId,filesList);
		}
        
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; convertView is not reused.
            View row=getLayoutInflater().inflate(R.layout.icon_view2,parent,false);
            TextView label=(TextView)row.findViewById(R.id.textView2);
            
            label.setText(getItem(position));
                         
            ImageView icon=(ImageView)row.findViewById(R.id.icon2);
            String s = dossier_courant + "/" + getItem(position);
            File file = new File(dossier_courant + "/" + getItem(position));
                        
            // Checks run in order: directory, the ten audio suffixes, then apk, pdf and avi, then
            // jpg shown as its own image, else a generic icon.
            if (file.isDirectory())
            icon.setImageResource(R.drawable.icon_folder);                                
                
            else if (getItem(position).endsWith(".3gp") || getItem(position).endsWith(".mp3") || getItem(position).endsWith(".MP3") || getItem(position).endsWith(".aac") ||
            		 getItem(position).endsWith(".mp4") || getItem(position).endsWith(".m4a") || getItem(position).endsWith(".flac") || getItem(position).endsWith(".ogg") || 
            		 getItem(position).endsWith(".mkv") || getItem(position).endsWith(".wav"))
                icon.setImageResource(R.drawable.icon_music);    
                
                else if (getItem(position).endsWith("apk"))
                icon.setImageResource(R.drawable.apk3);
                
                else if (getItem(position).endsWith("pdf"))
                icon.setImageResource(R.drawable.pdf);
                
                else if (getItem(position).endsWith("avi"))
                icon.setImageResource(R.drawable.video);
                
                else if (getItem(position).endsWith("jpg")) {
                String image = dossier_courant + "/" + getItem(position);
                Uri imageUri = Uri.parse(image);                
                icon.setImageURI(imageUri);
                }
                
                else
                icon.setImageResource(R.drawable.file);
                	                 
            return row;
        }
    }
    
    /**
     * Plain text rows for the favourite-list picker.
     */
    public class MyCustomAdapter3 extends ArrayAdapter<String> {
        
		public MyCustomAdapter3(Context context, int textViewResourceId, List<String> filesList){
            super(context, textViewResourceId,filesList);
		}
        
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row=getLayoutInflater().inflate(R.layout.view_list3,parent,false);
            TextView label=(TextView)row.findViewById(R.id.textViewlist);
            
            label.setText(getItem(position));
             
            return row;
        }
    }
    
    /**
     * Lets the user add adresseMusique to an existing favourite list or to a new one. Row 0 is the
     * inserted new-list entry, so row n maps to list n-1 in both stored name lists.
     */
    void editFavorisDialog (final String adresseMusique){
    	List listNames = getFavoriteNames();
    	if (listNames == null) listNames = new ArrayList();
    	listNames.add(0, getString(R.string.new_favoris_list));
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);   	
		builder.setTitle(getString(R.string.add_favoris));
    	ListAdapter adapter= new MyCustomAdapter3(this, R.layout.view_list3, listNames);

		builder.setAdapter(adapter,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item){
				
				case 0 :
				AlertDialog.Builder builder2 = new AlertDialog.Builder(LecteurActivity.this);			
				builder2.setView(getLayoutInflater().inflate(R.layout.addfavoritelist_layout, null));
				builder2.setTitle (getString(R.string.list_name));
				builder2.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String add_favoris;
					String name = editText1.getText().toString();
					// The typed name becomes both the display name and the storage key of the new
					// list.
					addFavorisList(name);
					addFavori(adresseMusique, name);
					add_favoris = getString(R.string.add_favoris2);
					if (music_title != null){
					Toast.makeText(LecteurActivity.this,music_title + " " + add_favoris + " " + name , Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(LecteurActivity.this,music_selected + " " + add_favoris + " " + name , Toast.LENGTH_LONG).show();
					}
				}
			});
				
			builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  }
				});
				
			Dialog dialog2 = builder2.create();
			dialog2.show();
			// The dialog's views exist only after show, so the name field is looked up here and
			// read later by the OK button.
			editText1 = (EditText)dialog2.findViewById(R.id.editNom);
			break;
			
			default :
			// Adds the song under the original name, the stable key, while the toast shows the
			// current display name.
			List favoriteOriginalNames = getFavoriteOriginalNames(); 
	 	    List favoriteNames = getFavoriteNames();
	 	    String originalName = (String) favoriteOriginalNames.get(item-1);
	 	    String name = (String) favoriteNames.get(item -1);
	    	addFavori(adresseMusique, originalName);
	    	String add_favoris = getString(R.string.add_favoris2);
	    	if (music_title != null){
	    	Toast.makeText(LecteurActivity.this, music_title + " " + add_favoris + " " + name , Toast.LENGTH_LONG).show();
	    	} else {
	    		Toast.makeText(LecteurActivity.this, music_selected + " " + add_favoris + " " + name , Toast.LENGTH_LONG).show();
	    	}	
			}
		}
	});
		
		Dialog dialog = builder.create();
		dialog.show();	
		}
    
    /**
     * Rebuilds the parent path from every segment except the first and last, which assumes an
     * absolute path: "/sdcard/Music/a.mp3" splits into ["", "sdcard", "Music", "a.mp3"] and
     * returns "/sdcard/Music".
     */
    String get_current_folder (String adresse) {
		String folder = "";
		String[] segments = (adresse+"/").split("/");
		int taille = segments.length;
		int i = 1;
		for (;i < taille - 1;i++) {
			folder = folder + "/" + segments[i];
			}
			return folder;
		}
    
    /**
     * Returns the name of the last entry, in listing order, whose name contains ".jpg", or "noart"
     * when none does; it also sets the art field.
     */
    String scanforjpg (String dossier){
		String albumImage = null;
		File current_folder = new File (dossier);
		String [] items = current_folder.list();
		int index = 0;
		art = false;
		int taille = items.length;
		
		while (index < taille) {
			String song = items [index];
			if (items [index].contains(".jpg")) {
				albumImage = song;
				art = true;
				}
			index++;
			}
		
		if (art == false){
			albumImage = "noart";
			}
			return albumImage;
		}
    
    /**
     * Uses the folder name as the album: the last path segment, so "/sdcard/Music/Album" gives
     * "Album".
     */
    String album (String current_folder){
		String[] segments = (current_folder + "/").split("/");
		int taille = segments.length;
		String album = "" + segments[taille-1];
		return album;
		}
	
    /**
     * Shows a minute picker and, on OK, schedules a wake-up alarm that broadcasts CMD_PLAYPAUSE.
     */
    void sleepMode() {
		
    	AlertDialog.Builder builder2 = new AlertDialog.Builder(LecteurActivity.this);
		builder2.setView(getLayoutInflater().inflate(R.layout.editsleep_layout, null));
		builder2.setTitle (getString(R.string.sleep_mode));
		builder2.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					// Sends the play/pause command once the chosen number of minutes has passed
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.MINUTE, sleepMinutes);
					Intent intent = new Intent(CMD_PLAYPAUSE);
					// The action and request code are the same each time, so a new OK replaces the
					// alarm set earlier instead of adding another.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent, 0);
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
				}
			});
				
			builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  }
				});
				
				Dialog dialog2 = builder2.create();
				dialog2.show();
				
				SeekBar sleepBar = (SeekBar)dialog2.findViewById(R.id.sleepBar);
				final TextView sleepText = (TextView)dialog2.findViewById(R.id.sleepText);
				// The bar's range 0 to 59 maps to 1 to 60 minutes; the preset of 1 matches the
				// untouched bar at 0.
				sleepText.setText(getString(R.string.music_paused) + " 1 min.");
				sleepMinutes = 1;
				sleepBar.setMax(59);
				sleepBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
					int i = progress+1;
					sleepMinutes = i;
					sleepText.setText(getString(R.string.music_paused) + " " + i + " min.");				
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}		
			});		   
			  		
			}
    
    /**
     * Gson yields null for the empty default, so callers must treat null as no recent songs.
     */
    List getRecentAdresses() {
    	String json1 = PreferenceManager.getDefaultSharedPreferences(this).getString("RecentAdresses" , "");
    	Gson gson = new Gson();
    	List rList = gson.fromJson(json1, List.class);
    	return rList;
    }
    
    /**
     * Applies the same last-segment rule as music.
     */
    String formAdressesToNames(String recent_song){
		String[] Songs = (recent_song+"/").split("/");
		int taille = Songs.length;
		String title = "" + Songs[taille-1];
		return title;
	}
		
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean act;
		
		// Back is consumed and, like Up, opens App2Activity on the saved tab instead of just
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent intent2 = new Intent(LecteurActivity.this, App2Activity.class);
			intent2.putExtra("tab", tab_selected);
			startActivity(intent2);
			act = true;
	} else {
		act = super.onKeyDown(keyCode, event);
		}
			return act;
		}
    
    /**
     * True for the LARGE and XLARGE size classes, whose constants are ordered above SMALL and
     * NORMAL.
     */
    public static boolean isTablet(Context context) {
    	return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
    
    /**
     * The worker thread only posts to a Handler created on the calling thread, so when this is
     * called from onResume all the work below runs on the UI thread. It fills the labels and cover
     * from the first recent address when the service has not reported a song and that file still
     * exists.
     */
    public void onSetMusicinfos () {
		final Handler threadHandler = new Handler();
		
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {			
				threadHandler.post(new Runnable() {
					 
					 @Override
					 public void run() {
			
			RecentList = getRecentAdresses();
			
			
							
				if (music_selected == null && RecentList != null && new File((String) RecentList.get(0)).exists()){
				recentAdresse = (String) RecentList.get(0);
				recentMusicSelected = formAdressesToNames(recentAdresse);
				recentFolder = get_current_folder(recentAdresse);
				
				recentAlbum = album(recentFolder);
				recentAlbumArt = scanforjpg(recentFolder);
				// SetMusicData reads currentAlbumImage, so it is set before the call further down.
				currentAlbumImage = recentAlbumArt;										
									
				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(recentFolder + "/" + recentMusicSelected);
				
				String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				// A local music_title; the field used by the search item stays unchanged.
				String music_title = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				String album = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
							
				if (artist != null) {
				TextView artistText = (TextView)findViewById(R.id.artist);
				artistText.setText(artist);
				} else ((TextView)findViewById(R.id.artist)).setText(R.string.vide3);
			
				if (music_title != null) {
				TextView file = (TextView)findViewById(R.id.file);
				file.setText(music_title);
				} else {
					TextView file = (TextView)findViewById(R.id.file);
					file.setText(recentMusicSelected);
				}
			
				if (album != null) {
				TextView album0 = (TextView)findViewById(R.id.album);
				album0.setText(album);
				} else ((TextView)findViewById(R.id.album)).setText(R.string.vide2);
				
				 SetMusicData(recentFolder, recentMusicSelected);
				}
			}
		 });
		}
		
	});
		t.start();		
    }
    
    /**
     * Returns full paths of audio files under folder, taking subfolders first and then the
     * folder's own files. With /m holding a.mp3 and sub/b.mp3, the result is [/m/sub/b.mp3,
     * /m/a.mp3].
     */
    List getAllSongsInFolder (String folder){
		List AllSongs = new ArrayList();
		File parent= new File (folder);
		String [] files = parent.list();
		List<String> filesList = Arrays.asList(files);
		// Sorting the Arrays.asList view also sorts files, so the loops below see names in sorted
		// order.
		Collections.sort(filesList);
		List folders_Names = new ArrayList();
		List Files_Names = new ArrayList();
		String[] files3 = filesList.toArray(new String[0]);
				
		int index = 0;
		int taille = files3.length;
		  
		while (index < taille) {
			String file = folder+"/"+files[index];
			File folder1 = new File(file);
			if (folder1.isDirectory()){
			String item = files[index];
			folders_Names.add(item);
			}
			index++;
			}
		
		if (!folders_Names.isEmpty() && (folders_Names != null)) {
			
			int folderNumber = folders_Names.size();
			int index1 = 0;
			
			while (index1 < folderNumber) {
				String pointed_folder = folder + "/" + folders_Names.get(index1);
				List subfolderSongs = getAllSongsInFolder(pointed_folder);
		    	AllSongs.addAll(subfolderSongs);
		    	index1++;
			}
			index = 0;
			while (index < taille){
			String file = folder+"/"+files[index];
			File file1 = new File (file);
			// Ten suffixes count as audio, matched case-sensitively except for the extra .MP3
			// spelling.
			if (files[index].endsWith(".3gp") || files[index].endsWith(".mp3") || files[index].endsWith(".MP3") || files[index].endsWith(".aac") ||
					files[index].endsWith(".mp4") || files[index].endsWith(".m4a") || files[index].endsWith(".flac") || files[index].endsWith(".ogg") ||
					files[index].endsWith(".mkv") || files[index].endsWith(".wav")) {
				String item = folder + "/" + files[index];
				AllSongs.add(item);
			}
			index++;
		}
	} else {
		index = 0;
		while (index < taille){
		String file = folder+"/"+files[index];
		File file1 = new File (file);
		if (files[index].endsWith(".3gp") || files[index].endsWith(".mp3") || files[index].endsWith(".MP3") || files[index].endsWith(".aac") ||
				files[index].endsWith(".mp4") || files[index].endsWith(".m4a") || files[index].endsWith(".flac") || files[index].endsWith(".ogg") ||
				files[index].endsWith(".mkv") || files[index].endsWith(".wav")) {
			String item = folder + "/" + files[index];
			AllSongs.add(item);
			}
		index++;
		}
	}
		return AllSongs;
		}
    
    /**
     * Same walk as getAllSongsInFolder but collects bare names in identical order, so clickDossier
     * can pair positions; the example above gives [b.mp3, a.mp3].
     */
    List getAllSongsNamesInFolder (String folder){
		List AllSongs2 = new ArrayList();
		File parent= new File (folder);
		String [] files = parent.list();
		List<String> filesList = Arrays.asList(files);
		Collections.sort(filesList);
		List folders_Names = new ArrayList();
		List Files_Names = new ArrayList();
		String[] files3 = filesList.toArray(new String[0]);
				
		int index = 0;
		int taille = files3.length;
		  
		while (index < taille) {
			String file = folder+"/"+files[index];
			File folder1 = new File(file);
			if (folder1.isDirectory()){
			String item = files[index];
			folders_Names.add(item);
			}
			index++;
			}
		
		if (!folders_Names.isEmpty() && (folders_Names != null)) {
			
			int folderNumber = folders_Names.size();
			int index1 = 0;
			
			while (index1 < folderNumber) {
				String pointed_folder = folder + "/" + folders_Names.get(index1);
				List subfolderSongNames = getAllSongsNamesInFolder(pointed_folder);
		    	AllSongs2.addAll(subfolderSongNames);
		    	index1++;
			}
			index = 0;
			while (index < taille){			
			if (files[index].endsWith(".3gp") || files[index].endsWith(".mp3") || files[index].endsWith(".MP3") || files[index].endsWith(".aac") ||
					files[index].endsWith(".mp4") || files[index].endsWith(".m4a") || files[index].endsWith(".flac") || files[index].endsWith(".ogg") ||
					files[index].endsWith(".mkv") || files[index].endsWith(".wav")) {
				String item = files[index];
				AllSongs2.add(item);
			}
			index++;
		}
	} else {
		index = 0;
		while (index < taille){	
		if (files[index].endsWith(".3gp") || files[index].endsWith(".mp3") || files[index].endsWith(".MP3") || files[index].endsWith(".aac") ||
				files[index].endsWith(".mp4") || files[index].endsWith(".m4a") || files[index].endsWith(".flac") || files[index].endsWith(".ogg") ||
				files[index].endsWith(".mkv") || files[index].endsWith(".wav")) {
			String item = files[index];
			AllSongs2.add(item);
			}
		index++;
		}
	}
			
		return AllSongs2;
		}
    
	/**
	 * Stores a list's addresses as JSON under its original name, overwriting the previous value.
	 */
	void writeFavoriteList (String OriginalName , List FavoriteAdresses) {
	
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = p.edit();
		Gson gson  = new Gson();
		String JfavoriteAdresses = gson.toJson(FavoriteAdresses);
		ed.putString(OriginalName , JfavoriteAdresses);
		ed.commit(); 
}
	
	/**
	 * The two name lists are written together so their indexes stay aligned.
	 */
	void writeFavoriteNames (List FavoriteNames, List FavoriteOriginalNames) {
		
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = p.edit();
		Gson gson  = new Gson();
		String JfavoriteNames = gson.toJson(FavoriteNames);
		String JfavoriteOriginalNames = gson.toJson(FavoriteOriginalNames);
		ed.putString("FavoriteNames" , JfavoriteNames);
		ed.putString("FavoriteOriginalNames" , JfavoriteOriginalNames);
		ed.commit(); 
	}
	
	/**
	 * Returns null when the key was never written.
	 */
	List getFavoriteList (String originalName){
		String json1 = PreferenceManager.getDefaultSharedPreferences(this).getString(originalName , "");
		Gson gson = new Gson();
		List rList = gson.fromJson(json1, List.class);
		return rList;
	}
	
	List getFavoriteNames (){
		String	json1 = PreferenceManager.getDefaultSharedPreferences(this).getString("FavoriteNames" , "");
		Gson gson = new Gson();
		List rList = gson.fromJson(json1, List.class);
		return rList;
	}
	
	List getFavoriteOriginalNames (){
		String	json1 = PreferenceManager.getDefaultSharedPreferences(this).getString("FavoriteOriginalNames" , "");
		Gson gson = new Gson();
		List rList = gson.fromJson(json1, List.class);
		return rList;
	}
		
	/**
	 * Maps each address to its last path segment, keeping positions.
	 */
	List getFavoriteListNames (List favorisAdresses) {
		List rList = new ArrayList();
			int i = 0;
			int size = favorisAdresses.size();
			for (;i < size;i++){
			String favoris_song = (String) favorisAdresses.get(i);
			String[] Songs = (favoris_song+"/").split("/");
			int taille = Songs.length;
			String title = "" + Songs[taille-1];
			rList.add(title);
		}
		return rList;
	}
	
		/**
		 * Appends without checking for duplicates and creates the list when the key is absent.
		 */
		void addFavori (String favoris, String originalName) {
		List favorisList = getFavoriteList(originalName);
		
		if (favorisList != null) favorisList.add(favoris);
		else {
		favorisList = new ArrayList();
		favorisList.add(favoris);
		}
		writeFavoriteList(originalName, favorisList);	
}

		/**
		 * Removes the first equal entry; the list must already exist.
		 */
		void removeFavori (String favoris, String originalName) {
		List favorisList = getFavoriteList(originalName);
		favorisList.remove(favoris);
		writeFavoriteList(originalName, favorisList);
}

		/**
		 * The same string goes into both lists, so a new list's key equals its first display name.
		 */
		void addFavorisList (String favorisList){
		
		List favoriteNames = getFavoriteNames();
		List favoriteOriginalNames = getFavoriteOriginalNames();
		if (favoriteNames == null) favoriteNames = new ArrayList();
		if (favoriteOriginalNames == null) favoriteOriginalNames = new ArrayList();
			
		favoriteNames.add(favorisList);
		favoriteOriginalNames.add(favorisList);
		writeFavoriteNames(favoriteNames, favoriteOriginalNames);
}

		/**
		 * Removes index i from both lists so they stay parallel; the addresses stored under the
		 * original name are left in place.
		 */
		void removeFavorisList (int i) {
		
		List favoriteNames = getFavoriteNames();
		List favoriteOriginalNames = getFavoriteOriginalNames();
		
	  	favoriteNames.remove(i);
		favoriteOriginalNames.remove(i);
		writeFavoriteNames(favoriteNames, favoriteOriginalNames);
}

		/**
		 * Only the display name changes; the original name, which keys the stored addresses, stays
		 * the same.
		 */
		void renameFavorisList (String newName, int i) {
		
		List favoriteNames = getFavoriteNames();
		List favoriteOriginalNames = getFavoriteOriginalNames();
		
		favoriteNames.set(i, newName);
		writeFavoriteNames(favoriteNames, favoriteOriginalNames);
}
		
		/**
		 * Index into FavoriteOriginalNames, the same index used for FavoriteNames.
		 */
		String getOriginalName (int i){
		String original_name;
		int favorislistnumb = i;
			
		List original_names = getFavoriteOriginalNames();
		original_name = (String) original_names.get(favorislistnumb);	
		return original_name;
}
		
		/**
		 * Returns "" for an empty list; otherwise item must be a valid index.
		 */
		String getAdresse (int item, String listOriginalName){
		List favoris;
		String adresse = "";
		
		favoris = getFavoriteList(listOriginalName);
		if (! favoris.isEmpty()){
		adresse = (String) favoris.get(item);
		}
		return adresse;
}
}
