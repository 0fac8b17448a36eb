/*
 * Main screen of a music player: it reads display preferences, applies one of five themes before
 * inflating the layout, and builds a three-page tab pager with an optional second list pane when
 * the layout holds one. onStart starts and binds the play service, and song choices from the pages
 * go through onObjetChoisi2 into that service once bound, then refresh the recent page. onResume
 * compares the stored preferences with the values read at creation and restarts the activity when
 * the theme or the music folder changed. playAll gathers songs recursively from a folder and
 * starts the first one. quitter and onDestroy both reset the two home-screen widgets to a play
 * icon, and quitter also stops the service and broadcasts BROADCAST_KILL.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main activity.
 */

@SuppressLint({ "ParserError", "NewApi" })
public class App2Activity extends ActionBarActivity {

	
	// Album name of the current selection, set by onObjetChoisi2 and passed to the player screen
	// as value4.
	String CurrentAlbum;
	// Last folder handed to inFolder(String); playAll's first option plays it when it is not null.
	String inFolder;
	// Folder of the selected song, as passed to the service and to the player screen.
	String dossier_courant;
	// File name of the selected song, without its folder, as produced by music().
	String musique_selectionne;
	// Root music folder from the "music_folder" preference; an empty value sends onCreate to the
	// folder setup screen.
	String music_folder;
	String current_album;
	// Name of a .jpg file found in the song's folder, or "noart" when scanforjpg finds none.
	String currentAlbumImage;
	String[][] albumFile;
	byte[] byte_test;
	boolean Icons; 
	String theme;
	String stab_selected;
	// Raw "viewer" preference, passed unchanged to the favourites and folders pages with each
	// folder selection.
	String affichage;
	String current_affichage;
	String playFolder;
	String recent_number; 
	boolean welcome;
	
	// Theme number applied by onCreate's switch; it stays 0 when the preference matches none of
	// the five codes. onResume compares it with the number stored now.
	int current_theme;
	int selectedId;
	// Index of the visible pager page: 0 recent, 1 favourites, 2 folders. onKeyDown uses it to
	// choose the Back action, and it survives recreation through the saved state.
	int tab_selected = 0;
	int tab_selected2 = 0;
	int rate_count;
	
	// Filled only after playAll's dialog is shown, and read by that dialog's OK handler.
	RadioGroup rg1;
	RadioButton rb0,rb1;
	
	FragmentManager mFragmentManager;
	private DrawerLayout mDrawerLayout;

    static String position;
    
	// True from onServiceConnected until unbind or disconnect; mService is used only while it is
	// set.
	boolean mBound = false;
	Fragment f1 = null;
	Fragment f2 = null;
	Fragment f3 = null;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	// True when the inflated layout holds the fragment2 pane, which the page listeners then keep
	// in step with the current tab.
	boolean DualFragments;
	// Set by scanforjpg: true when the scanned folder holds a .jpg.
	boolean art;
	int themes;
	int themes2;

	
	// Action broadcast by quitter when the app is closed from this screen.
	public static final String BROADCAST_KILL = "fr.pelvotia.App2.kill";
	 
	public static final String CMD_PLAYPAUSE= "fr.pelvotia.app2.test";
	public static final String CMD_STOPFOREGROUND = "fr.pelvotia.app2.test2";
	public static final String CMD_NEXT= "fr.pelvotia.app2.test1";
	public static final String CMD_PREVIOUS = "fr.pelvotia.app2.test3";
	
	// Style resources applied by onCreate for theme numbers 1 to 5, in that order.
	int themeLight=R.style.AppTheme_Light;
	int themeDark=R.style.AppTheme_Dark;
	int themeDarkLight=R.style.AppTheme_DarkLight;
	int themeLightPurple=R.style.AppTheme_purpule;
	int themePink=R.style.AppTheme_Pink;
	
	PagerSlidingTabStrip tabs;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent serviceIntent) {
		}
	};


    // Preferences are read before super.onCreate because the theme has to be chosen first: each
    // switch case calls setTheme, then super.onCreate, then setContentView, and setTheme only
    // affects views that are inflated after it.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	SharedPreferences preferences = 
         		  PreferenceManager.getDefaultSharedPreferences(this);

    	theme = preferences.getString("Themes", "b");
    	affichage = preferences.getString("viewer", "g");
		music_folder  =  "" + preferences.getString("music_folder", "");
    	rate_count = preferences.getInt("rate_count", 0);
    	recent_number = preferences.getString("RECENT", "A");
    	welcome = preferences.getBoolean("WELCOME1", true);
    	Icons = preferences.getBoolean("Icons", false);
    	
    	// Any "viewer" value that starts with "l" selects the list view; every other value,
    	// including the default "g", selects the grid.
    	if(affichage.startsWith("l")) current_affichage = "liste";
       	else current_affichage = "grille";
    	// Maps preference codes to theme numbers: "b" is 1, "n" is 2, "bn" is 3, "bp" is 4 and
    	// "np" is 5. Any other code leaves themes at 0, and the switch's default case applies
    	// nothing.
    	if(theme.equals("b")) themes = 1;
    	if(theme.equals("n")) themes = 2;
    	if(theme.equals("bn")) themes = 3;
    	if(theme.equals("bp")) themes = 4;
    	if(theme.equals("np")) themes = 5;
    	
    	    	
    	// The five cases differ only in style, tab strip background colour and divider colour; the
    	// dark theme (case 2) uses the darker divider grey.
    	switch (themes) {
		case 1:
			this.setTheme(themeLight);
			super.onCreate(savedInstanceState);
			Resources res1 =   getResources(); 
	    	int color=res1.getColor(R.color.bluebeam);
	    	super.setContentView(R.layout.main);
	    	tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	    	// From Lollipop on, the tab strip gets its own elevation. Below that, this light-theme
	    	// case clears the content frame's foreground instead.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	    		Resources resource =   getResources(); 
		    	int color0 = resource.getColor(R.color.bluebeam0);
	    		tabs.setElevation(10f);
	    		}
			else {
				FrameLayout decor = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
				decor.setForeground(null);
				}
	    	
	    	// A second list pane exists only in layouts that declare fragment2; finding it
	    	// switches the screen into dual-pane mode.
	    	if (getSupportFragmentManager().findFragmentById(R.id.fragment2) != null) {
	    		DualFragments = true;
	    		}
	    	if(DualFragments){
	    		LinearLayout Layout2 = (LinearLayout) findViewById(R.id.divider1);
	    		Layout2.setBackgroundResource(R.color.gris);}
	    	tabs.setIndicatorColorResource(R.color.blanc);
			tabs.setTextColorResource(R.color.blanc);
	    	tabs.setBackgroundColor(color);
	    	tabs.setDividerColorResource(R.color.transparent);
	    	tabs.setUnderlineColorResource(R.color.transparent);
	        tabs.setIndicatorHeight(6);
	    	current_theme=1;
			break;
			
		case 2:
	    	this.setTheme(themeDark);
	    	super.onCreate(savedInstanceState);
	    	Resources res4 =   getResources(); 
	    	int color4=res4.getColor(R.color.dark3);
	    	super.setContentView(R.layout.main);
	    	tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	    		tabs.setElevation(10f);
	    		}
	    	
	    	
	    	if (getSupportFragmentManager().findFragmentById(R.id.fragment2) != null) {
	    		DualFragments = true;
	    		}
	    	if(DualFragments){LinearLayout ll = (LinearLayout) findViewById(R.id.divider1);
    		ll.setBackgroundResource(R.color.grisfonce);}
	    	tabs.setTextColorResource(R.color.blanc);
	    	tabs.setIndicatorColorResource(R.color.blanc);
			tabs.setTextColorResource(R.color.blanc);
			tabs.setBackgroundColor(color4);
	    	tabs.setDividerColorResource(R.color.transparent);
	    	tabs.setUnderlineColorResource(R.color.transparent);
	    	tabs.setIndicatorHeight(6);
	    	current_theme=2;
	    	
		    	
	    	break;
	    	
		case 3:
			this.setTheme(themeDarkLight);
			super.onCreate(savedInstanceState);
			Resources res3 =   getResources(); 
	    	int color3=res3.getColor(R.color.dark3);
	    	super.setContentView(R.layout.main);
	    	tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	       	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){tabs.setElevation(10f);}
	    	
	    	
	    	if (getSupportFragmentManager().findFragmentById(R.id.fragment2) != null) {
	    		DualFragments = true;
	    		}
	    	if(DualFragments){LinearLayout ll = (LinearLayout) findViewById(R.id.divider1);
    		ll.setBackgroundResource(R.color.gris);}
	    	tabs.setIndicatorColorResource(R.color.blanc);
			tabs.setTextColorResource(R.color.blanc);
			tabs.setBackgroundColor(color3);
	    	tabs.setDividerColorResource(R.color.transparent);
	    	tabs.setUnderlineColorResource(R.color.transparent);
	    	tabs.setIndicatorHeight(6);
	    	current_theme=3;	    	
		    	
			break;
		case 4:
			this.setTheme(themeLightPurple);
			super.onCreate(savedInstanceState);
			Resources res =   getResources(); 
	    	int color1=res.getColor(R.color.purple);
	    	super.setContentView(R.layout.main);
	    	tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){tabs.setElevation(10f);}
	    	
	    	if (getSupportFragmentManager().findFragmentById(R.id.fragment2) != null) {
	    		DualFragments = true;
	    		}
	    	if(DualFragments){LinearLayout ll1 = (LinearLayout) findViewById(R.id.divider1);
    		ll1.setBackgroundResource(R.color.gris);}
	    	tabs.setIndicatorColorResource(R.color.blanc);
			tabs.setTextColorResource(R.color.blanc);
			tabs.setBackgroundColor(color1);
	    	tabs.setDividerColorResource(R.color.transparent);
	    	tabs.setUnderlineColorResource(R.color.transparent);
	    	tabs.setIndicatorHeight(6);
	    	current_theme=4;	    	
		    	
			break;
		case 5:
			this.setTheme(themePink);
			super.onCreate(savedInstanceState);
			Resources res2 =   getResources(); 
	    	int color2=res2.getColor(R.color.pink);
	    	super.setContentView(R.layout.main);
	    	tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
		    	int color0 = res2.getColor(R.color.pink0);
	    		tabs.setElevation(10f);
	    		}
	    	
	    	if (getSupportFragmentManager().findFragmentById(R.id.fragment2) != null) {
	    		DualFragments = true;
	    		}
	    	if(DualFragments){LinearLayout ll2 = (LinearLayout) findViewById(R.id.divider1);
    		ll2.setBackgroundResource(R.color.gris);}
	    	tabs.setIndicatorColorResource(R.color.blanc);
			tabs.setTextColorResource(R.color.blanc);
			tabs.setBackgroundColor(color2);
	    	tabs.setDividerColorResource(R.color.transparent);
	    	tabs.setUnderlineColorResource(R.color.transparent);
	    	tabs.setIndicatorHeight(6);
	    	current_theme=5;	    	
		    	
			break;
		default:
			break;
		}
    	
    	
        // The drawer fragment is found through the platform fragment manager, not the support one
        // used for the pager pages.
        mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        
        File musicFolder = new File(music_folder);
        // An empty preference sends the user to folder setup, and onCreate carries on. A path that
        // no longer exists shows a toast first, and this screen closes before its pages would list
        // it; Select on the setup screen starts a new one.
        if (music_folder.equals("")){
        	// set music folder if empty
        	Intent setFolderActivity = new Intent(App2Activity.this, SetMusicFolderActivity.class);
     		startActivity(setFolderActivity);
        	}
        else if(!musicFolder.exists()){
        	// set music folder if it does not exist
       		Toast.makeText(this,getString(R.string.not_found), Toast.LENGTH_LONG).show();
        	Intent setFolderActivity = new Intent(App2Activity.this, SetMusicFolderActivity.class);
     		startActivity(setFolderActivity);
     		finish();
     		return;
        	}

		// On Lollipop and later, the action bar's elevation is set to 0 while the tab strip below
		// it has elevation 10, so only the strip casts a shadow.
		ActionBar actionBar = getSupportActionBar();
				
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    		actionBar.setElevation(0);
    	}
				
    	mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
	    mViewPager = (ViewPager)findViewById(R.id.pager);   
	    mViewPager.setAdapter(mSectionsPagerAdapter);
	    // A limit of 3 keeps every page of the three-page pager alive, so the tag lookups in
	    // onResume and the show methods can find all of them once the pages exist.
	    mViewPager.setOffscreenPageLimit(3);
	    mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
	    
	    // Tabs stretch across the width in single-pane mode or in portrait. In dual-pane landscape
	    // they keep their natural width.
	    if (DualFragments == false) tabs.setShouldExpand(true);
	    else {
	    	boolean portrait = isPortrait();
	    	if(portrait == true)tabs.setShouldExpand(true);
	    	else tabs.setShouldExpand(false);
	    }
	    tabs.setViewPager(mViewPager);
	           
	          
	    // Each page change updates tab_selected and, in dual-pane mode, tells the second pane
	    // which tab is shown.
	    tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	            @Override
	            public void onPageSelected(int position) {
	            	tab_selected = position;
	            	if(DualFragments){
						List_fragment2 ls1 = (List_fragment2)getSupportFragmentManager().findFragmentById(R.id.fragment2);						
						ls1.get_Tab(position); }
	                
	                
	            }
	        });
		// The second pane starts on tab 0 to match the pager's first page.
		if(DualFragments){
			List_fragment2 ls1 = (List_fragment2)getSupportFragmentManager().findFragmentById(R.id.fragment2);						
			ls1.get_Tab(0); 
			}
			
			
			// Restores the index written by onSaveInstanceState, so Back handling matches the page
			// restored after recreation.
			if (savedInstanceState != null)
		    {
		    	tab_selected = savedInstanceState.getInt("tSelected");
		    	
		    }
			// The count is read here and stored plus one in each onStart. The prompt therefore
			// appears only on a creation that reads exactly 60; once a creation reads 60, the
			// following onStart writes 61, so it does not come back.
			if (rate_count == 60){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.rate);

				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						String appPackageName = getResources().getString(R.string.app_package_name);
						// Asks a store app to open the details page of the package named in
						// resources; NO_HISTORY keeps that page out of the back stack.
						final Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("market://details?id=" + appPackageName));
				        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				        try {
				        	startActivity(intent);
				        } catch (ActivityNotFoundException e) {
				        	// No store app on the device: the tap does nothing.
				        }
					}
				});

				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

					}
				});

				Dialog dialog = builder.create();
				dialog.show();
			}
			
			// The welcome dialog appears only while WELCOME1 is true. The flag is cleared with a
			// synchronous commit right after the dialog is shown, so it appears once.
			if (welcome == true){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.welcome_dialog_title_pro);
				builder.setMessage(R.string.welcome_dialog_pro);

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});

				Dialog dialog = builder.create();
				dialog.show();
				SharedPreferences.Editor preferencesEdit = preferences.edit();
				preferencesEdit.putBoolean("WELCOME1",false);
				preferencesEdit.commit();
				
			}

	}
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
    }
    // Rereads the preferences that onCreate used, so that changes made on other screens are picked
    // up when the user returns.
    @Override
    protected void onResume() {
        super.onResume();
    	
    	SharedPreferences preferences = 
       		  PreferenceManager.getDefaultSharedPreferences(this);

       		String theme2 = preferences.getString("Themes", "b");
       		affichage = preferences.getString("viewer", "g");
       		String DossierMusical =  "" + preferences.getString("music_folder", "");
       		String recent_number2 = preferences.getString("RECENT", "A");
       		Boolean Icons2 = preferences.getBoolean("Icons", false);


           // Same code-to-number mapping as onCreate. An unknown code leaves themes2 at its
           // previous value.
           if(theme2.equals("b")) themes2 = 1;
           if(theme2.equals("n")) themes2 = 2;
           if(theme2.equals("bn")) themes2 = 3;
           if(theme2.equals("bp")) themes2 = 4;
           if(theme2.equals("np")) themes2 = 5;


           	if (Icons == Icons2){
           		Boolean IconsChanged=false;
           	}
           	else{
           		Boolean IconsChanged=true;
           	}



           	// True when the stored folder differs from the one loaded at creation, for example
           	// after the folder setup screen saves a new path.
           	Boolean FolderChanged;
           	if(DossierMusical.equals(music_folder)){
           		FolderChanged= false;
           	}
           	else{
           		FolderChanged = true;
           	}


           	if (recent_number.equals(recent_number2)){
           	}


           // Recreates the screen under a new theme or folder: this instance finishes and a fresh
           // one starts. CLEAR_TOP removes instances above it, and the remaining steps of this
           // method still run on the finishing instance.
           if (current_theme != themes2 || FolderChanged==true)
           		{
           		finish();
                   Intent restartActivity = new Intent(App2Activity.this, App2Activity.class);
                   restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                   restartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   startActivity(restartActivity);
        
           		}

           	// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>". Each page
           	// that has been created is asked to redraw, and pages not yet created are skipped.
           	Fragment favorisPage = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
           	if(favorisPage != null)showFavorite();
           	        
           	Fragment recentPage = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
           	if(recentPage != null)showRecent();
           	 	 	
           	Fragment foldersPage = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
           	if(foldersPage != null)showFolders();

       	}
    
    // Stores the current page index under "tSelected" for onCreate to read back.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
	        savedInstanceState.putInt("tSelected",tab_selected);
    }
    	   		
   
	
	// The service is started and not only bound, so it keeps running after unbindService. Each
	// start also adds one to the rate counter.
	@Override
	protected void onStart() {
	    super.onStart();
	    Intent intent = new Intent(this, play.class);
	    startService(intent);
	    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	    write_rate_count();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main_menu, menu);
	    return true;
	    
	}
	
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	// Mirrors the pager listener: it moves to the tab's page, records the index and syncs the
	// second pane.
	@SuppressLint("NewApi")
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		 mViewPager.setCurrentItem(tab.getPosition());
		 tab_selected = tab.getPosition();
		 if(DualFragments){
			List_fragment2 ls1 = (List_fragment2)getSupportFragmentManager().findFragmentById(R.id.fragment2);						
			ls1.get_Tab(tab_selected); }
	}
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	// item2 opens the player screen with the current selection; item5 opens the play-all chooser;
	// item3 and item7 open web pages; item6 shares the store link as plain text; item4 closes the
	// app. Any other item goes to the superclass.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();

	    switch (id) {

		case R.id.item2:
			Intent lecteurActivity = new Intent(App2Activity.this, LecteurActivity.class);
			// Extras value1 to value4 carry the song file name, its folder, the album image name
			// and the album name; they may still be null if nothing has been chosen yet.
			lecteurActivity.putExtra("value1",musique_selectionne);
	        lecteurActivity.putExtra("value2",dossier_courant);
	        lecteurActivity.putExtra("value3",currentAlbumImage);
	        lecteurActivity.putExtra("value4",CurrentAlbum);
	        lecteurActivity.putExtra("dualFrag", DualFragments);
	        lecteurActivity.putExtra("tab", tab_selected);
     		startActivity(lecteurActivity);
			break;
			
		case R.id.item5:
			playAll();
			break;
			

		case R.id.item3:
			String url = "https://community.example/player";
        	final Intent intent1 = new Intent (Intent.ACTION_VIEW , Uri.parse(url));
	        intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        startActivity(intent1);
			break;

		case R.id.item6:
			Intent myIntent = new Intent();
			myIntent.setAction(Intent.ACTION_SEND);
			myIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=fr.pelvotia.App2p");
            myIntent.setType("text/plain");
            startActivity(myIntent);
            break;
       
		case R.id.item7:
			Intent myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://translations.example"));
            startActivity(myIntent2);
			break;

		case R.id.item4:
			quitter();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
	    return true;
	}
	
	
	// Option rb0 plays the folder last reported through inFolder, falling back to the music root.
	// Option rb1 always plays the whole music root. Playback starts with the first song in
	// getAllSongsInFolder order. With no song to play, nothing plays.
	void playAll(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The chooser layout is inflated without a parent because the dialog attaches it itself.
		builder.setView(getLayoutInflater().inflate(R.layout.pickplayall_layout, null));
		builder.setTitle(R.string.play_all);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{	
				if(rb0.isChecked()){
					if(inFolder!=null)playFolder = inFolder;
					else playFolder = music_folder;
					List<String>folderSongs = getAllSongsInFolder(playFolder);
					
					if(folderSongs.isEmpty()) return;
					// For the first song the three helpers derive folder, album and file:
					// "/m/A/x.mp3" gives folder "/m/A", album "A" and song "x.mp3". The folder is
					// then scanned for cover art.
					String dossier = get_current_folder(folderSongs.get(0));
					scanforjpg(dossier);
					album(dossier);	
					musique_selectionne = music(folderSongs.get(0));
					// Sent as a non-favourite play at list 0, with the root that was walked
					// recorded as the origin.
					onObjetChoisi2(musique_selectionne,dossier,currentAlbumImage,current_album, false, 0,playFolder);
				}
				else if (rb1.isChecked()){
					playFolder = music_folder;
					List<String>folderSongs = getAllSongsInFolder(playFolder);
					if(folderSongs.isEmpty()) return;
					String dossier = get_current_folder(folderSongs.get(0));
					scanforjpg(dossier);
					album(dossier);	
					musique_selectionne = music(folderSongs.get(0));
					onObjetChoisi2(musique_selectionne,dossier,currentAlbumImage,current_album, false, 0,playFolder);
				}
			}
		});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
		// The radio views can be found only after show(), once the dialog has installed its
		// content; the OK handler reads them later.
		rg1 = (RadioGroup) dialog.findViewById(R.id.radioGroup1);
		rb0 = (RadioButton) dialog.findViewById(R.id.radio0);
		rb1 = (RadioButton) dialog.findViewById(R.id.radio1);
	}
	
	// A slash is appended, and split drops trailing empty strings, so the last segment is the file
	// name even when the input already ends in "/": "/m/A/x.mp3" gives "x.mp3".
	String music(String adresse){
		String[] segments = (adresse+"/").split("/");
		int taille = segments.length;
		String music = ""+segments[taille-1];
		return music;
	}
	
	// Same split as music(), storing the folder's last segment in current_album: "/m/A" gives "A".
	void album(String current_folder){
		String[] segments = (current_folder+"/").split("/");
		int taille = segments.length;
		current_album = ""+segments[taille-1];
	}
	
	// Every name containing ".jpg", anywhere in it, overwrites the previous one, so the last match
	// in listing order becomes the album image. With no match it becomes "noart".
	void scanforjpg(String dossier) {

		File folder = new File(dossier);
		String[] children = folder.list();	
		art = false;
		int taille = children.length;
		for(int i=0;i<taille;i++) {
			String fileName = children[i];
			if(children[i].contains(".jpg")){
				currentAlbumImage = fileName;
				art=true;
			}

		}
		if(art==false)currentAlbumImage = "noart";
	}
	
	
	// Rebuilds the path from segments 1 to n-2. This drops the empty segment before the leading
	// slash and the file name: "/m/A/x.mp3" splits into 5 segments and joins "/m/A". A relative
	// path such as "a/b.mp3" gives "", because segment 0 is skipped.
	String get_current_folder(String adresse){
		String current_folder = "";
				String[] segments = (adresse+"/").split("/");
				int taille = segments.length;
		        for(int i=1;i<taille-1;i++){
					current_folder = current_folder+"/"+segments[i];
				}
			return current_folder;
		}
	
	// Always records the selection. It is forwarded to the service, and the recent page refreshed,
	// only while bound; before the service connects, the choice is stored but nothing plays.
	public void onObjetChoisi2(String Music2, String Dossier2,
			String currentAlbumImage2, String currentAlbum2, Boolean fromFavoris, int listnumber, String playedFrom) 
  		{
  		musique_selectionne = Music2;
  		dossier_courant = Dossier2;
  		currentAlbumImage = currentAlbumImage2;
  		CurrentAlbum = currentAlbum2;
  		
  		
  		if (mBound) {
  			mService.newSong(musique_selectionne,dossier_courant,CurrentAlbum,currentAlbumImage, DualFragments, fromFavoris, listnumber, playedFrom);  
  			showRecent();
  			}

  		}
	
	// Page titles are read from resources when the adapter is built.
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = { getString(R.string.recent), getString(R.string.favoris) , getString(R.string.folders) };
		public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

		/**
		 * Called by FragmentPagerAdapter only for a page that has no fragment under its tag yet;
		 * pages restored by the fragment manager are reused without coming here.
		 */
		@Override
		public Fragment getItem(int position) {

		    switch (position) {
	          case 0: f2 = new Recent_fragment(); break;
	          case 1: f2 = new Favoris_fragment(); break;
	          case 2: f2 = new List_fragment(); break;
		    }
		    return f2;
		}

		@Override
		public int getCount() {
			return 3;
		}
    }

	// Back is always consumed here, so it never finishes the activity directly. On the recent page
	// it asks before quitting. On favourites and folders it is handed to the page's own
	// backbutton. Any other index does nothing.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
		    		
			switch(tab_selected){
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.exit);

			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					quitter();
				}
			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// do nothing
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
			break;
		case 1:
			Fragment FavFragment1 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
    		((Favoris_fragment)FavFragment1).backbutton();
			break;
		case 2:
			Fragment MyFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        	((List_fragment)MyFragment).backbutton();
			break;
		}
	        
	        return true;
	    }
	    else 
	    {
	        //Call super if it was not the Back key
	        return super.onKeyDown(keyCode, event);
		}
	}
	
	// Routes a chosen folder to the favourites page (tab 1) or the folders page (tab 2), along
	// with pane mode and view style; other tab values are ignored.
	public void onObjetChoisi(String Dossier, int tab, int listnumber) {
			switch (tab){
			case 1:
				Fragment FavFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        		((Favoris_fragment)FavFragment).FavorisListSelected(Dossier, DualFragments,affichage, listnumber);
        		break;
				
			case 2:
        		Fragment MyFragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        		((List_fragment)MyFragment).SetMusicFolder(Dossier, DualFragments,affichage);
        		break;
			
				
			}

			
			
			}
			
  	// Writes the value read in onCreate plus one; the field itself is not changed, so repeated
  	// calls within one instance store the same number.
  	public void write_rate_count(){
  		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
  		SharedPreferences.Editor preferencesEdit = preferences.edit();
		preferencesEdit.putInt("rate_count",rate_count+1);
		preferencesEdit.commit();
  	}
  	
  	
  	
  	// The binder is cast to play.LocalBinder, so binding works only with the in-process play
  	// service.
  	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			play.LocalBinder binder = (play.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	};

	// Service reference set on connection; it is used only while mBound is true.
	play mService;

	// Both widgets are reset to the play icon and the binding is released. The service was started
	// with startService, so it is not stopped here and can keep playing.
	@Override
	public void onDestroy() {
    	String vide = getResources().getString(R.string.vide);
		String vide3 = getResources().getString(R.string.vide3);
    	Log.d("xxx", "Updating");
		RemoteViews updateViews = new RemoteViews(getBaseContext()
				.getPackageName(), R.layout.widget1);
		RemoteViews updateViews2 = new RemoteViews(getBaseContext()
				.getPackageName(), R.layout.widget2);

		updateViews.setImageViewResource(R.id.play_widget, R.drawable.play);
		updateViews2.setImageViewResource(R.id.play_widget2, R.drawable.play);


		ComponentName thisWidget = new ComponentName(getBaseContext(),
				Widget1.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(getBaseContext());
		// Updating by provider component applies these views to every placed instance of that
		// widget.
		manager.updateAppWidget(thisWidget, updateViews);
		ComponentName thisWidget2 = new ComponentName(getBaseContext(),
				Widget2.class);
		AppWidgetManager manager2 = AppWidgetManager
				.getInstance(getBaseContext());
		manager2.updateAppWidget(thisWidget2, updateViews2);

		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}

		super.onDestroy();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Checks the orientation of the screen
		super.onConfigurationChanged(newConfig);
		    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {


		    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){


		    }
		    
	}
	
	// The show methods look their page up by the pager's tag and ask it to redraw. onResume checks
	// that the page exists before calling them.
	public void showFolders(){
		List_fragment ls = (List_fragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		ls.showFolders(DualFragments);		
	}
	
	public void showFavorite(){
		Favoris_fragment fav = (Favoris_fragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		fav.showFavorite();
			
	}
    public void showRecent(){
		Recent_fragment rec = (Recent_fragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
          
        rec.showRecent(DualFragments);
			
	}
	
	// Closes the app: it unbinds, resets both widgets to the play icon, stops the service,
	// broadcasts the kill action to other listeners, then finishes this screen.
	void quitter(){
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		String vide = getResources().getString(R.string.vide);
		String vide3 = getResources().getString(R.string.vide3);
    	Log.d("xxx", "Updating");
    	
		RemoteViews updateViews = new RemoteViews(getBaseContext()
				.getPackageName(), R.layout.widget1);
		RemoteViews updateViews2 = new RemoteViews(getBaseContext()
				.getPackageName(), R.layout.widget2);

		updateViews.setImageViewResource(R.id.play_widget,R.drawable.play);
		updateViews2.setImageViewResource(R.id.play_widget2,R.drawable.play);


		ComponentName thisWidget = new ComponentName(getBaseContext(),
				Widget1.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(getBaseContext());
		manager.updateAppWidget(thisWidget, updateViews);
		ComponentName thisWidget2 = new ComponentName(getBaseContext(),
				Widget2.class);
		AppWidgetManager manager2 = AppWidgetManager.getInstance(getBaseContext());
		manager2.updateAppWidget(thisWidget2, updateViews2);
		
		
		Intent intentService = new Intent(this, play.class);
		stopService(intentService);
		Intent intent = new Intent(BROADCAST_KILL);
		sendBroadcast(intent);
		this.finish();
	}
	
	
	// Arrays.asList wraps the listing array, so sorting the list also sorts songFilesAvailable,
	// and the loops below walk names in sorted order. An unreadable path or a non-directory
	// returns an empty list. With subfolders, each is walked recursively in name order before this
	// folder's own songs: entries "B", "a.mp3" and "A" give A's songs, then B's, then a.mp3.
	// Extensions are matched case-sensitively, except that ".MP3" is also accepted.
	List getAllSongsInFolder(String folder) {

		List<String> AllSongs = new ArrayList<String>();
		File f = new File(folder);
		String[] songFilesAvailable = f.list();
		if (songFilesAvailable == null) return AllSongs;
		
		List<String> filesList = Arrays.asList(songFilesAvailable);
		Collections.sort(filesList);
		List<String> folders_Names = new ArrayList<String>();
		List<String> folders_Names2 = new ArrayList<String>();
		File f2;
		String temp;
		String []songFilesAvailable2 = filesList.toArray(new String[0]);
		int taille = songFilesAvailable2.length;
		for(int i=0;i<taille;i++) {
			temp = folder+"/"+songFilesAvailable[i];
			f2 = new File(temp);
			if(f2.isDirectory()){
				String file = songFilesAvailable[i];
				folders_Names.add(file);
			}
		}

		// Both branches add this folder's songs the same way; the branch decides only whether
		// subfolders are walked first.
		if (folders_Names == null || folders_Names.isEmpty()) {
			for(int i=0;i<taille;i++) {
					if (songFilesAvailable[i].endsWith(".3gp")
					|| songFilesAvailable[i].endsWith(".mp3")
					|| songFilesAvailable[i].endsWith(".MP3")
					|| songFilesAvailable[i].endsWith(".aac")
					|| songFilesAvailable[i].endsWith(".mp4")
					|| songFilesAvailable[i].endsWith(".m4a")
					|| songFilesAvailable[i].endsWith(".flac")
					|| songFilesAvailable[i].endsWith(".ogg")
					|| songFilesAvailable[i].endsWith(".mkv")
					|| songFilesAvailable[i].endsWith(".wav")) {
					String file = folder+"/"+songFilesAvailable[i];
					AllSongs.add(file);
					}
			}
			
		}

		else {
			// sub-folders first, then the songs of this folder
			int folderNumber = folders_Names.size();
			for (int j = 0; j < folderNumber; j++) {
				String pointed_folder = folder + "/" + folders_Names.get(j);
				// Recursion goes through every nested level, so songs from deep subfolders come
				// before those of their parents.
				List subfolderSongs = getAllSongsInFolder(pointed_folder);
				AllSongs.addAll(subfolderSongs);
			}
			for(int i=0;i<taille;i++) {

				if (songFilesAvailable[i].endsWith(".3gp")
					|| songFilesAvailable[i].endsWith(".mp3")
					|| songFilesAvailable[i].endsWith(".MP3")
					|| songFilesAvailable[i].endsWith(".aac")
					|| songFilesAvailable[i].endsWith(".mp4")
					|| songFilesAvailable[i].endsWith(".m4a")
					|| songFilesAvailable[i].endsWith(".flac")
					|| songFilesAvailable[i].endsWith(".ogg")
					|| songFilesAvailable[i].endsWith(".mkv")
					|| songFilesAvailable[i].endsWith(".wav")) {
					String file = folder+"/"+songFilesAvailable[i];
					AllSongs.add(file);
					}
			}
		}
		
			
		return AllSongs;
	}
	
	// Records the folder that playAll's first option will play.
	public void inFolder(String dossier_courant2) {
		inFolder = dossier_courant2;
		
	}
	
	// Compares pixel width and height of the display; a square display counts as portrait.
	boolean isPortrait(){
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		boolean portrait=false;
		if (width > height){
			Toast.makeText(this, "LANDSCAPE", Toast.LENGTH_SHORT);
		}
		else{
			Toast.makeText(this, "PORTRAIT", Toast.LENGTH_SHORT);
			portrait = true;
		}
		return portrait;
	}
	
}
