/*
 * Shows a folder browser that starts at /mnt so the user can choose the directory saved as the
 * "music_folder" preference. onCreate reads the "Themes" preference and applies the matching style
 * before inflating the layout. It then lists the sd-named subfolders and media files of /mnt and
 * wires the select button, the advanced-mode switch and the list click handler. The field
 * dossier_courant holds the folder on screen and is shared by every handler and by the adapters
 * that pick row icons. The back key walks up to the parent folder, clickSelect saves the
 * preference and opens App2Activity, a BROADCAST_KILL broadcast finishes the activity, and
 * onResume recreates it when the theme preference no longer matches current_theme.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Lets the user browse /mnt and pick the music folder */
public class SetMusicFolderActivity extends ActionBarActivity {
	/**
	 * Absolute path of the folder currently listed; every handler reassigns it, and the adapters
	 * read it to build each row's file path when choosing an icon.
	 */
	String dossier_courant;
	/**
	 * Chosen folder; loaded from preferences in onCreate and overwritten by clickSelect just
	 * before writePreferences stores it.
	 */
	String music_folder;
	/**
	 * affichage holds the raw "viewer" preference; current_affichage becomes "liste" when it
	 * starts with "l", otherwise "grille".
	 */
	public String affichage, theme, current_affichage;
	File external_directory;
	/**
	 * Theme codes 1 to 5 decoded from the "Themes" preference, by onCreate and onResume
	 * respectively; a value matching none of the five keys leaves the field unchanged, which is 0
	 * at first.
	 */
	int themes, themes2; 
	
	/**
	 * Code of the style actually applied in onCreate; onResume compares it with themes2 to detect
	 * a change.
	 */
	int current_theme;
	
	/**
	 * True while the switch is on; the back key uses it to decide whether /mnt shows every folder
	 * and whether it may climb from /mnt to "/".
	 */
	boolean advancedMode;
	
	/**
	 * Style resources selected by the theme codes: 1 light, 2 dark, 3 dark-light, 4 purple, 5
	 * pink.
	 */
	int	themeLight = R.style.AppTheme_Light,
			themeDark = R.style.AppTheme_Dark,
			themeDarkLight = R.style.AppTheme_DarkLight,
			themeLightPurple = R.style.AppTheme_purpule,
			themePink = R.style.AppTheme_Pink;
	
	/**
	 * Action that closes this activity; the receiver is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	public static final String BROADCAST_KILL = "fr.pelvotia.App2.kill";
	
	  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

	    // Finishes on any intent matching the filter, without reading its extras.
	    @Override
	    public void onReceive(Context context, Intent MediaIntent) {
	      /* on ferme l'activity */
	      finish();
	    }

	  };

	
	/**
	 * Each case calls setTheme before super.onCreate and setContentView, because the style must be
	 * set before views are inflated for them to use it; that is why the three calls repeat in
	 * every branch.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		/* On recupere les pref */
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty default fails the "l" test below, so current_affichage becomes "grille".
		affichage = sharedPreferences.getString("viewer", "");
		// Defaults to "b", so the light theme is used when nothing is saved.
		theme = sharedPreferences.getString("Themes", "b");
		
		if ( theme.equals("b"))  { themes = 1; }
		if ( theme.equals("n"))  { themes = 2; }
		if ( theme.equals("bn")) { themes = 3; }
		if ( theme.equals("bp")) { themes = 4; }
		if ( theme.equals("np")) { themes = 5; }
				
		switch ( themes ) {
	        case 1: 
	        	setTheme(themeLight); 
	        	super.onCreate(savedInstanceState); 
				setContentView(R.layout.setupmusicfolder);

				/* set divider color */
	    		LinearLayout divider0 = (LinearLayout) findViewById(R.id.divider2);
	    		divider0.setBackgroundResource(R.color.gris);

				// Only the light theme colours the status bar, and only from Lollipop on, since
				// setStatusBarColor exists from API 21; the SuppressLint above silences lint for
				// this guarded call.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			        Resources res2 = getResources();

					int sbColor = res2.getColor(R.color.bluebeam0);
			        getWindow().setStatusBarColor(sbColor);				        
			    }
				
				current_theme = 1;
				break;	
	        case 2: 
	        	setTheme(themeDark);            
				super.onCreate(savedInstanceState);
				setContentView(R.layout.setupmusicfolder);

				/* set divider color */
	    		LinearLayout divider1 = (LinearLayout) findViewById(R.id.divider2);
	    		divider1.setBackgroundResource(R.color.grisfonce);
	    		
	    		current_theme = 2;
	    		break; 	
	        case 3: 
	        	setTheme(themeDarkLight); 
				super.onCreate(savedInstanceState);
				setContentView(R.layout.setupmusicfolder);

				/* set divider color */
	    		LinearLayout divider2 = (LinearLayout) findViewById(R.id.divider2);
	    		divider2.setBackgroundResource(R.color.gris);
	    		
	    		current_theme = 3;
	    		break; 	
	        case 4: 
	        	setTheme(themeLightPurple); 
				super.onCreate(savedInstanceState);
				setContentView(R.layout.setupmusicfolder);

				/* set divider color */
	    		LinearLayout divider3 = (LinearLayout) findViewById(R.id.divider2);
	    		divider3.setBackgroundResource(R.color.gris);
	    		
	    		current_theme = 4;
	    		break; 	
	        case 5: 
	        	setTheme(themePink); 
				super.onCreate(savedInstanceState);
				setContentView(R.layout.setupmusicfolder);

				/* set divider color */
	    		LinearLayout divider4 = (LinearLayout) findViewById(R.id.divider2);
	    		divider4.setBackgroundResource(R.color.gris);
	    		
	    		current_theme = 5;
	    		break; 	
		}
		
		if ( affichage.startsWith("l"))  { current_affichage = "liste"; }
		else { current_affichage = "grille"; }
		
		// Shows the Up arrow, handled as android.R.id.home in onOptionsItemSelected.
		ActionBar actionBar = getSupportActionBar();		
		actionBar.setDisplayHomeAsUpEnabled(true);

		external_directory = Environment.getExternalStorageDirectory();

		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		this.registerReceiver(this.broadcastReceiver, new IntentFilter(BROADCAST_KILL));
		
		/* On part toujours de /mnt */
		dossier_courant = "/mnt";
		
		File file = new File(dossier_courant);

		String [] files = file.list();
		// /mnt may not be listable, which shows an empty list.
		if (files == null) files = new String[0];
		// Arrays.asList returns a fixed-size view backed by the array, so sorting the list sorts
		// files in place; the loops can index files[i] and still get alphabetical order, while
		// files3 only supplies the count.
		List<String> list = Arrays.asList(files); 
		Collections.sort(list);


		/* on affiche les fichiers et on les trie */
		List Files_Names = new ArrayList();
		String[] files3 = list.toArray(new String[0]);
		int taille = files3.length; 

		// First pass, normal mode: keep only directories whose name contains "sd" in any letter
		// case, e.g. "sdcard" or "extSdCard"; a folder named "usb" is hidden.
		for (int i = 0; i < taille; i++) {
			String file1 = dossier_courant + "/" + files[i];
			File testFile = new File(file1);

			if ( testFile.isDirectory()) {
				if ( files[i].contains("sd") || files[i].contains("Sd") || files[i].contains("sD") || files[i].contains("SD") ) { 
					String item = files[i];
					Files_Names.add(item);
				}
			}		
		}
		
		// Second pass appends media files after the folders, matched by suffix; the test is
		// case-sensitive except for mp3, so "song.mp3" and "SONG.MP3" pass but "song.Flac" does
		// not.
		for (int i = 0; i < taille; i++) {				
			String file1 = dossier_courant + "/" + files[i];
			File testFile = new File(file1);
			
			if ((files[i].endsWith(".3gp")) || (files[i].endsWith(".mp3")) || (files[i].endsWith(".MP3")) || (files[i].endsWith(".aac")) || (files[i].endsWith(".mp4")) || (files[i].endsWith(".m4a")) || (files[i].endsWith(".flac")) || (files[i].endsWith(".ogg")) || (files[i].endsWith(".mkv")) || (files[i].endsWith(".wav")))  { 
				String item = files[i];
				Files_Names.add(item);			
			}
		}
		
		ListView l = (ListView) findViewById(R.id.folderList);
		l.setAdapter(new MyCustomAdapter2(SetMusicFolderActivity.this, R.layout.icon_view2,Files_Names));

		/* on affiche le dossier courant */
		TextView textview_dossier=(TextView)findViewById(R.id.AD);
		textview_dossier.setText(dossier_courant);

		/* on Set le bouton de selection */
		Button select = (Button) findViewById(R.id.select);
		select.setText(R.string.select);

		/* on Set le premier switch */
		Switch switch1 = (Switch) findViewById(R.id.switch1);

		/* Appel de la methode clickSelect */
		select.setOnClickListener(new View.OnClickListener() {
			// Selection saves whatever folder is being shown, so the user must first open the
			// folder they want.
			public void onClick(View v) {
				clickSelect();
			}
		});

		/* On click sur le switch qui active ou desactive 
		 * le mode avance (tous les dossiers de /mnt).
		 */
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			// Both branches reset to /mnt and rebuild the list; on lists every directory of /mnt,
			// off applies the "sd" name filter, and advancedMode records the choice for the back
			// key.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) { 					
					
					dossier_courant = "/mnt";
		
					File file = new File(dossier_courant);
					
					String [] files = file.list();
					if (files == null) files = new String[0];
					List<String> list = Arrays.asList(files); 
					Collections.sort(list);


					/* on affiche les fichiers et on les trie */
					List Files_Names = new ArrayList();
					String[] files3 = list.toArray(new String[0]);
					int taille = files3.length; 

					for (int i = 0; i < taille; i++) {
						String file1 = dossier_courant + "/" + files[i];
						File testFile = new File(file1);

						// Advanced mode: no name filter, every directory of /mnt is listed.
						if ( testFile.isDirectory()) {
							String item = files[i];
							Files_Names.add(item);
						}		
					}
					
					for (int i = 0; i < taille; i++) {				
						String file1 = dossier_courant + "/" + files[i];
						File testFile = new File(file1);
						
						if ((files[i].endsWith(".3gp")) || (files[i].endsWith(".mp3")) || (files[i].endsWith(".MP3")) || (files[i].endsWith(".aac")) || (files[i].endsWith(".mp4")) || (files[i].endsWith(".m4a")) || (files[i].endsWith(".flac")) || (files[i].endsWith(".ogg")) || (files[i].endsWith(".mkv")) || (files[i].endsWith(".wav")))  { 
							String item = files[i];
							Files_Names.add(item);			
						}
					}
					
					
					ListView l = (ListView) findViewById(R.id.folderList);
					l.setAdapter(new MyCustomAdapter2(SetMusicFolderActivity.this, R.layout.icon_view2, Files_Names));
					advancedMode = true;
					
				} 
				
				
				else { 
					
					/*
					 * MODE NORMAL
					 */
					
					 dossier_courant = "/mnt";
					File file = new File(dossier_courant);

					String [] files = file.list();
					if (files == null) files = new String[0];
					List<String> list = Arrays.asList(files); 
					Collections.sort(list);

					/* on affiche les fichiers et on les trie */
					List Files_Names = new ArrayList();
					String[] files3 = list.toArray(new String[0]);
					int taille = files3.length; 

					for (int i = 0; i < taille; i++) {
						String file1 = dossier_courant + "/" + files[i];
						File testFile = new File(file1);

						if ( testFile.isDirectory()) {
							if ( files[i].contains("sd") || files[i].contains("Sd") || files[i].contains("sD") || files[i].contains("SD")  ) { 
								String item = files[i];
								Files_Names.add(item);
							}
						}		
					}
					
					for (int i = 0; i < taille; i++) {				
						String file1 = dossier_courant + "/" + files[i];
						File testFile = new File(file1);
						
						if ((files[i].endsWith(".3gp")) || (files[i].endsWith(".mp3")) || (files[i].endsWith(".MP3")) || (files[i].endsWith(".aac")) || (files[i].endsWith(".mp4")) || (files[i].endsWith(".m4a")) || (files[i].endsWith(".flac")) || (files[i].endsWith(".ogg")) || (files[i].endsWith(".mkv")) || (files[i].endsWith(".wav")))  { 
							String item = files[i];
							Files_Names.add(item);			
						}
					}
					
					ListView l = (ListView) findViewById(R.id.folderList);
					l.setAdapter(new MyCustomAdapter2(SetMusicFolderActivity.this, R.layout.icon_view2,Files_Names));
					advancedMode = false;
				}
			}
		});
		
		
		/* Au click sur un dossier de la liste on l'ouvre */
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// At the root the separator is omitted to avoid a double slash, e.g. "/" + "mnt" gives
			// "/mnt", while "/mnt" gives "/mnt/sdcard".
			public void onItemClick(AdapterView<?> parent,	View v, int position, long id) {

				final String adress_item; 

				if ( dossier_courant.equals("/") ) {
					adress_item = dossier_courant + parent.getItemAtPosition (position);
				} else {
					adress_item = dossier_courant + "/" + parent.getItemAtPosition (position);
				}

				File file = new File( adress_item );
				
				// Only directories navigate; tapping a media file leaves the list unchanged.
				if ( file.isDirectory() ) {
					
					// An unreadable directory shows the permission dialog and keeps the current
					// folder and list as they are.
					if (!file.canRead()) {
					/* On affiche un message d'erreurs */
					    AlertDialog.Builder dialog = new AlertDialog.Builder(SetMusicFolderActivity.this);
					    dialog.setTitle(R.string.error_dialog);
					    dialog.setMessage(R.string.permissions_dialog);
					    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int which) {}
					    });
					    dialog.create().show();
					}
					else {
					
						String [] files = file.list();
					List<String> list = Arrays.asList(files); 
					Collections.sort(list);


					/* on affiche les fichiers et on les trie */
					List Files_Names = new ArrayList();
					String[] files3 = list.toArray(new String[0]);
					int taille = files3.length; 

					// Inside a subfolder every directory is listed, with no "sd" filter.
					for (int i = 0; i < taille; i++) {
						String file1 = adress_item + "/" + files[i];
						File testFile = new File(file1);

						if ( testFile.isDirectory()) {
							String item = files[i];
							Files_Names.add(item);
						}		
					}
					
					// Media entries are chosen by name suffix alone, with the same case rules as
					// the first listing.
					for (int i = 0; i < taille; i++) {				
						String file1 = dossier_courant + "/" + files[i];
						File testFile = new File(file1);
						
						if ((files[i].endsWith(".3gp")) || (files[i].endsWith(".mp3")) || (files[i].endsWith(".MP3")) || (files[i].endsWith(".aac")) || (files[i].endsWith(".mp4")) || (files[i].endsWith(".m4a")) || (files[i].endsWith(".flac")) || (files[i].endsWith(".ogg")) || (files[i].endsWith(".mkv")) || (files[i].endsWith(".wav")))  { 
							String item = files[i];
							Files_Names.add(item);			
						}
					}
					

					ListView l = (ListView) findViewById(R.id.folderList);
					l.setAdapter(new MyCustomAdapter2(SetMusicFolderActivity.this,R.layout.icon_view2, Files_Names));

					/* On met a jour le dossier courant */
					dossier_courant = adress_item;
					
					TextView textview_act = (TextView) findViewById(R.id.AD);
					textview_act.setText(dossier_courant);


				}
			}
		}	
			
		});

		/* On recupere les preferences */
		music_folder = "" + sharedPreferences.getString("music_folder","");
		
		// First run: no folder saved yet, so a setup dialog explains what to pick; the "" prefix
		// above makes the value a plain string for this comparison.
		if (music_folder.equals("")) {
			/* On affiche un message de configuration */
		    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		    dialog.setTitle(R.string.setup_dialog);
		    dialog.setMessage(R.string.setup_musicfolder_dialog);
		    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {}
		    });
		    dialog.create().show();
		}	

	}
    	
	/**
	 * Detects a theme changed elsewhere (for example in the settings screen) while this activity
	 * was in the background.
	 */
	@Override
	 protected void onResume() {
      super.onResume();
      
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
  	  String theme2 = sharedPreferences.getString("Themes", "b");
  	  sharedPreferences.getString("viewer", "");
      	
		if ( theme2.equals("b"))  { themes2 = 1; }
		if ( theme2.equals("n"))  { themes2 = 2; }
		if ( theme2.equals("bn")) { themes2 = 3; }
		if ( theme2.equals("bp")) { themes2 = 4; }
		if ( theme2.equals("np")) { themes2 = 5; }
		
		
		/* Le theme a change: on reconstruit l'activity */
		if (current_theme != themes2) {
			// recreate runs onCreate again, which reapplies the style and resets the listing to
			// /mnt, losing the folder the user had reached.
			this.recreate();
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parametres, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean returnVal=true;
        
        switch (id) {
        
        // Up opens ParametresActivity2 and finishes this activity, so it does not stay underneath
        // in the back stack.
        case android.R.id.home:	
			Intent act6 = new Intent(SetMusicFolderActivity.this, ParametresActivity2.class);
			startActivity(act6);
			finish();
        	returnVal=true;
        	break;
        default:
            // Any other item falls back to the superclass handling.
            returnVal=super.onOptionsItemSelected(item);
            break;
        }
        return returnVal;
    }

	
	/* Saves the current folder as music folder and opens the main activity */
    void clickSelect() {
    	music_folder = dossier_courant;
    	writePreferences();
    	
    	// This activity is not finished here, so it stays in the back stack behind App2Activity.
    	Intent act2 = new Intent(SetMusicFolderActivity.this, App2Activity.class);
		startActivity(act2);
    }
    	 
    /**
     * commit writes synchronously, so the value is stored before clickSelect starts App2Activity,
     * which can then read it.
     */
    public void writePreferences() {
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
	    /* ecriture */
	    sharedPreferencesEdit.putString("music_folder", music_folder );
	    /* on finalise */
	    sharedPreferencesEdit.commit();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Every back press is consumed here: it moves up one folder when allowed and otherwise
	    // does nothing, so this path never leaves the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	/* back button: on remonte au dossier parent */   	

	                if (!dossier_courant.equals("/mnt") && !dossier_courant.equals("/")) {
	                
	                File current = new File(dossier_courant);
	                File parent = current.getParentFile();	                
	                dossier_courant = parent.getAbsolutePath();
	                	 
			    	File file = new File(dossier_courant);

					String [] files = file.list();
					List<String> list = Arrays.asList(files); 
					Collections.sort(list);

					/* on affiche les fichiers et on les trie */
					List Files_Names = new ArrayList();
					String[] files3 = list.toArray(new String[0]);
					int taille = files3.length;

					for (int i = 0; i < taille; i++) {
						String file1;
						
						// Children of the root need no extra separator, e.g. "/" + "mnt".
						if ( dossier_courant.equals("/") ) {
							file1 = dossier_courant + files[i];
						}else {
							file1 = dossier_courant + "/" + files[i];
						}
						
						File testFile = new File(file1);

						if ( testFile.isDirectory()) {
							// Arriving back at /mnt reapplies the switch's rule: all directories
							// in advanced mode, only "sd" names otherwise.
							if (dossier_courant.equals("/mnt")) {
								if (advancedMode) {													
									String item = files[i];
									Files_Names.add(item);
								}
								else {
									if ( files[i].contains("sd") || files[i].contains("Sd") || files[i].contains("sD") || files[i].contains("SD")  ) { 
										String item = files[i];
										Files_Names.add(item);
									}
								}
							}
							else {
								String item = files[i];
								Files_Names.add(item);
							}
							
						}		
					}
					
					for (int i = 0; i < taille; i++) {				
						String file1 = dossier_courant + "/" + files[i];
						File testFile = new File(file1);
						
						if ((files[i].endsWith(".3gp")) || (files[i].endsWith(".mp3")) || (files[i].endsWith(".MP3")) || (files[i].endsWith(".aac")) || (files[i].endsWith(".mp4")) || (files[i].endsWith(".m4a")) || (files[i].endsWith(".flac")) || (files[i].endsWith(".ogg")) || (files[i].endsWith(".mkv")) || (files[i].endsWith(".wav")))  { 
							String item = files[i];
							Files_Names.add(item);			
						}
					}
					

					ListView l = (ListView) findViewById(R.id.folderList);
					l.setAdapter(new MyCustomAdapter2(SetMusicFolderActivity.this, R.layout.icon_view2,Files_Names));
					
					
					TextView textview_dossier=(TextView)findViewById(R.id.AD);
					textview_dossier.setText(dossier_courant);	
	                
	            } else if (dossier_courant.equals("/mnt")) {
	            	
	    			if (advancedMode) {
		            	
			            File current = new File(dossier_courant);
		                File parent = current.getParentFile();	
		                
		                // The parent of /mnt is "/", so the listing that follows is of the root.
		                dossier_courant = parent.getAbsolutePath();

		                
				    	File file = new File( dossier_courant );
	
						String [] files = file.list();
						List<String> list = Arrays.asList(files); 
						Collections.sort(list);
	
						/* on affiche les fichiers et on les trie */
						List Files_Names = new ArrayList();
						String[] files3 = list.toArray(new String[0]);
						int taille = files3.length; 
	
						for (int i = 0; i < taille; i++) {
							
							String file1;
		
							if ( dossier_courant.equals("/") ) {
								file1 = dossier_courant + files[i];
							} else {
								file1 = dossier_courant + "/" + files[i];
							}
							
							File testFile = new File(file1);
							if ( testFile.isDirectory()) {
								// Here dossier_courant is "/", so this test is false and every
								// directory under the root is listed.
								if (dossier_courant.equals("/mnt")) {
									if (advancedMode) {													
										String item = files[i];
										Files_Names.add(item);
									}
									else {
										if ( files[i].contains("sd") || files[i].contains("Sd") || files[i].contains("sD") || files[i].contains("SD")  ) { 
											String item = files[i];
											Files_Names.add(item);
										}
									}
								}
								else {
									String item = files[i];
									Files_Names.add(item);
								}
								
							}		
						}
						
						for (int i = 0; i < taille; i++) {				
							String file1 = dossier_courant + "/" + files[i];
							File testFile = new File(file1);
							
							if ((files[i].endsWith(".3gp")) || (files[i].endsWith(".mp3")) || (files[i].endsWith(".MP3")) || (files[i].endsWith(".aac")) || (files[i].endsWith(".mp4")) || (files[i].endsWith(".m4a")) || (files[i].endsWith(".flac")) || (files[i].endsWith(".ogg")) || (files[i].endsWith(".mkv")) || (files[i].endsWith(".wav")))  { 
								String item = files[i];
								Files_Names.add(item);			
							}
						}
						
	
						ListView l = (ListView) findViewById(R.id.folderList);
						l.setAdapter(new MyCustomAdapter2(SetMusicFolderActivity.this, R.layout.icon_view2,Files_Names));
						
						
						TextView textview_dossier=(TextView)findViewById(R.id.AD);
						textview_dossier.setText(dossier_courant);
	    			}
	            
	            } 
	        // Consumes the key whether or not the folder changed.
	        return true;
	    }
		// Keys other than back keep their default behaviour.
		return super.onKeyDown(keyCode, event);
	}
	
	void setTheme() {
		PreferenceManager.getDefaultSharedPreferences(this);
	}
		
	/**
	 * Matches the registerReceiver call in onCreate; Android reports a leaked receiver if an
	 * activity is destroyed while still registered.
	 */
	@Override
	protected void onDestroy() {
		  // unregister your receiver
		this.unregisterReceiver(this.broadcastReceiver);
		
	    super.onDestroy();
	}
	
	/* Adapter avec l'icone */
	public class MyCustomAdapter2 extends ArrayAdapter<String> {

		public MyCustomAdapter2(Context context,int textViewResourceId,List<String> mList) {
			super(context, textViewResourceId, mList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			/* On appelle le layout */
			View row = getLayoutInflater().inflate(R.layout.icon_view2, parent, false);

			/* On parse le texte de icon_view2 */
			TextView label = (TextView)row.findViewById(R.id.textView2);
			// The row label is the bare entry name, not the full path.
			label.setText(this.getItem(position));

			/* On parse l'image de icon_view2 */
			ImageView icon = (ImageView) row.findViewById(R.id.icon2);

			/* On determine quel type d'icone sera mis */
			String isthisPicture = dossier_courant + "/" + this.getItem(position);
			
			File file = new File(dossier_courant + "/" + this.getItem(position)); 

			// The directory check runs first, so a folder named "live.mp3" still gets the folder
			// icon; the suffix tests have no dot and are case-sensitive, so "demo.MP3" is music
			// but "a.Pdf" falls to the generic icon.
			if (file.isDirectory()) {
				icon.setImageResource(R.drawable.icon_folder);
			} 
			else if ( (this.getItem(position).endsWith("mp3")) || (this.getItem(position).endsWith("MP3")) ) {
				icon.setImageResource(R.drawable.icon_music);
			}

			else if ( (this.getItem(position).endsWith("apk"))  ) {
				icon.setImageResource(R.drawable.apk3);
			}

			else if ( (this.getItem(position).endsWith("pdf"))  ) {
				icon.setImageResource(R.drawable.pdf);
			}

			else if ( (this.getItem(position).endsWith("avi")) ) {
				icon.setImageResource(R.drawable.video);
			}

			/* une image: on l'affiche comme icone */
			else if ( this.getItem(position).endsWith("jpg") ) {

				// A jpg is previewed by passing its plain path as a URI to the ImageView.
				String myJpgPath = dossier_courant + "/" + this.getItem(position);

				Uri uri = Uri.parse(myJpgPath);
				icon.setImageURI(uri);

			}
			else {
				// Any other file gets the generic file icon.
				icon.setImageResource(R.drawable.file);
			}

			return row;				
		}
	}
	
	/**
	 * Like MyCustomAdapter2 but uses the icon_view layout, treats wma as music, strips ".mp3" from
	 * labels and falls back to the folder6 icon.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context,int textViewResourceId,List<String> mList) {
			super(context, textViewResourceId, mList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			/* On appelle le layout */
			View row = getLayoutInflater().inflate(R.layout.icon_view, parent, false);

			/* On parse le texte de icon_view */
			TextView musiqueText = (TextView)row.findViewById(R.id.sleepText);

			String Musique = this.getItem(position);
			// replace removes every ".mp3" occurrence, e.g. "a.mp3.mp3" becomes "a", and leaves
			// "SONG.MP3" untouched because it is case-sensitive.
			Musique = Musique.replace(".mp3", "");

			musiqueText.setText(Musique);

			/* On parse l'image de icon_view */
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			
			// The icon test uses the on-disk entry under the current folder, so a name that no
			// longer exists is not treated as a directory.
			File file = new File(dossier_courant + "/" + this.getItem(position)); 

			if (file.isDirectory()) {
				icon.setImageResource(R.drawable.icon_folder);
			} 
			else if ( (this.getItem(position).endsWith("mp3")) || (this.getItem(position).endsWith("wma")) || (this.getItem(position).endsWith("MP3")) ) {
				icon.setImageResource(R.drawable.icon_music);
			}

			else if ( (this.getItem(position).endsWith("apk"))  ) {
				icon.setImageResource(R.drawable.apk3);
			}

			else if ( (this.getItem(position).endsWith("pdf"))  ) {
				icon.setImageResource(R.drawable.pdf);
			}

			else if ( (this.getItem(position).endsWith("avi")) ) {
				icon.setImageResource(R.drawable.video);
			}

			/* une image: on l'affiche comme icone */
			else if ( this.getItem(position).endsWith("jpg") ) {

				String myJpgPath = dossier_courant + "/" + this.getItem(position);

				Uri uri = Uri.parse(myJpgPath);
				icon.setImageURI(uri);

			}
			else {
				// Unmatched entries show folder6 here, not the generic file icon used by
				// MyCustomAdapter2.
				icon.setImageResource(R.drawable.folder6);
			}

			return row;				
		}
	}	
}
