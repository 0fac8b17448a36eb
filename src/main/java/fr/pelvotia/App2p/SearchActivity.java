/*
 * Provides a search screen that lists the audio files under a music folder read from preferences,
 * filters them by name as the user types, and offers play, delete, add-to-favorites and
 * tag-editing actions on each result. onCreate reads the folder and applies the theme, which also
 * inflates the layout, so views are looked up only after that. Every search, click and deletion
 * rescans the folder tree recursively. Playback requests go to a service bound in onStart and
 * released in onStop or onDestroy, and are skipped while it is unbound. Favorites are stored as
 * Gson JSON in the default SharedPreferences, and many fields carry state from a dialog's setup to
 * its button callbacks.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class SearchActivity extends ActionBarActivity {

	/**
	 * Raw theme code read from the "Themes" preference; defaults to "b" when unset.
	 */
	public String theme;
	/**
	 * Last path segment of the folder holding the song being played, set by album() and passed to
	 * the service.
	 */
	String current_album;
	/**
	 * Bare file name of the last ".jpg" found by scanforjpg, or "noart" when the folder has none.
	 */
	String currentAlbumImage;
	/**
	 * Root folder that searches scan, read once in onCreate; an unset preference gives an empty
	 * string.
	 */
	String music_folder;

	int themeLight = R.style.AppTheme_Light;
	int themeDark = R.style.AppTheme_Dark;
	int themeDarkLight = R.style.AppTheme_DarkLight;
	int themeLightPurple = R.style.AppTheme_purpule;
	int themePink = R.style.AppTheme_Pink;

	/**
	 * Number of the theme applied by setTheme, 1 to 5, matching the themes case that ran.
	 */
	int current_theme;
	/**
	 * Theme number derived from the theme code: "b"=1, "n"=2, "bn"=3, "bp"=4, "np"=5.
	 */
	int themes;

	/**
	 * True on large or extra-large screens; forwarded to the service with every newSong call.
	 */
	boolean DualFragments;
	/**
	 * Set by scanforjpg while scanning; decides whether currentAlbumImage falls back to "noart".
	 */
	boolean art;

	/**
	 * Bound playback service; only valid while mBound is true.
	 */
	play mService; //<----- Service
	/**
	 * Guards every service call and every unbind, so the connection is never released twice.
	 */
	boolean mBound = false;

	ListView foundList;

	/**
	 * File whose tags are being edited; set before reading and reused by the save button.
	 */
	File fselected; //symbolise a selected file

	/**
	 * Full tag set read from fselected; passed back to MyID3.update so tags that were not edited
	 * are kept.
	 */
	MusicMetadataSet musique;
	MusicMetadata metadata;

	/**
	 * Tag values as read from the file, used to prefill the edit dialog.
	 */
	String music_title; 
	String artist;
	String album;
	String genre;
	String year;

	/**
	 * Values taken from the edit dialog when the user confirms.
	 */
	String music_titleEdited;
	String artistEdited;
	String albumEdited;
	String genreEdited;
	String yearEdited;

	/**
	 * Track number as read; may be null, in which case the track field stays empty.
	 */
	Number track_number;
	Number track_numberEdited;

	/**
	 * Fields are looked up only after their dialog is shown and are read later by button
	 * callbacks; editText1 also serves as the name field of the new-favorites-list dialog.
	 */
	EditText editText1;
	EditText editText2;
	EditText editText3;
	EditText editText4;
	EditText editText5;

	/**
	 * Name of the song or folder picked by a long click; used in dialog titles and toast messages.
	 */
	String musique_selectionne;
	/**
	 * Last query typed; reused to rebuild the filtered list after a deletion.
	 */
	String itemsearched;

	/**
	 * Full path of a folder picked by long click, kept for the Play callback that runs later.
	 */
	String adress_item1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

//		Get Music Folder
		SharedPreferences sharedPrefe=PreferenceManager.getDefaultSharedPreferences(this);
		// Prefixing "" turns the stored value into a string, whatever getString returns.
		music_folder= ""+sharedPrefe.getString("music_folder", "");

		// Must run before any findViewById, because setTheme calls super.onCreate and
		// setContentView.
		setTheme(savedInstanceState);

		//		change actionbar backbutton to home button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);




//		Find list
		foundList=(ListView)findViewById(R.id.found_list);



//		EditText action while writing

		EditText editText=(EditText)findViewById(R.id.editText1);
		// Rebuilds the result list on every keystroke. For example, typing "Love" keeps
		// "lovesong.mp3" because both the name and the query are lower-cased before the contains
		// check.
		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String songSearched=s.toString();
				itemsearched=songSearched;
				// This list of addresses is never filled; only names are shown.
				List searchedSongAdresses = new ArrayList();
				List searchedSongNames= new ArrayList();	
				// Rescans the whole tree on each change, so files added or removed while the
				// screen is open show up on the next keystroke.
				List songNames = getAllSongsNamesInFolder(music_folder);
				int size=songNames.size();
				for(int i=0;i<size;i++){
					String item=(String)songNames.get(i);
					item=item.toLowerCase();
					songSearched=songSearched.toLowerCase();
					if(item.contains(songSearched)){
						String item2=(String)songNames.get(i);
						searchedSongNames.add(item2);
					}
				}
				// A fresh adapter replaces the previous one instead of updating it.
				foundList.setAdapter(new MyCustomAdapter2(SearchActivity.this,R.layout.icon_view2, searchedSongNames));
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});


//			isTablet
		DualFragments=isTablet(this);


//		Action When List item selected
		foundList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// Turns the shown name back into a full path by matching it in the recursive name list
			// and reading the same index from the address list; both come from the same traversal,
			// so their indices line up. When two folders hold files with the same name, indexOf
			// returns the first match.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				String item_selected=(String)parent.getItemAtPosition(position);

				List AllSongsNames=getAllSongsNamesInFolder(music_folder);
				List AllSongsAdresses=getAllSongsInFolder(music_folder);
				int pos=AllSongsNames.indexOf(item_selected);
				String adresse=(String)AllSongsAdresses.get(pos);
				// Example: "/sdcard/Music/Rock/a.mp3" gives the folder "/sdcard/Music/Rock", whose
				// album-art scan and album name are stored in fields before newSong reads them.
				String currentF=get_current_folder(adresse);

				scanforjpg(currentF);
				album(currentF);

				// Passes only the file name; the service gets the folder as a separate argument.
				String item=music(adresse);

				if(mBound){
					mService.newSong(item, currentF, current_album, currentAlbumImage,DualFragments,false,0,currentF);
				}
			}
		});


//			Action After On Long Click
		foundList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			// Opens a menu for the pressed entry: Play, Delete, Add to favorites or Edit tags for
			// a file, or a Play-only menu for a folder.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id){

				String item=""+parent.getItemAtPosition(position);
				musique_selectionne=item;

				List AllSongsNames=getAllSongsNamesInFolder(music_folder);
				List AllSongsAdresses=getAllSongsInFolder(music_folder);
				int pos=AllSongsNames.indexOf(item);
				// Declared final so the nested dialog listeners below can capture it.
				final String adresse=(String)AllSongsAdresses.get(pos);

				File file=new File(adresse);

				// The order of this array fixes the case numbers in the switch below: 0 play, 1
				// delete, 2 favorites, 3 edit tags.
				String [] listeStrings2 = {getString(R.string.play),getString(R.string.delete),getString(R.string.add_favoris),getString(R.string.edittags)};


				if(!file.isDirectory()){
					AlertDialog.Builder builder2 = new AlertDialog.Builder(SearchActivity.this);
					builder2.setItems(listeStrings2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:


								// Same play sequence as a normal click: folder first, then album
								// art and album name, then the file name.
								String currentF=get_current_folder(adresse);
								scanforjpg(currentF);
								album(currentF);

								musique_selectionne=music(adresse);
								if(mBound){
									mService.newSong(musique_selectionne, currentF, current_album, currentAlbumImage,DualFragments,false,0,currentF);
								}
								break;

							case 1:

								AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
								builder.setTitle(getString(R.string.delete));
								// Asks for confirmation before deleting, naming the selected file.
								builder.setMessage(getString(R.string.dialog_file)+" "+musique_selectionne+"?");
								builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// User clicked OK button
										File file=new File(adresse);
										// The result of delete is not checked; the list below is
										// rebuilt from disk, so a file that was not removed stays
										// visible.
										file.delete();

										// Reapplies the last query to a fresh scan so the deleted
										// song disappears without the user typing again.
										ArrayList searchedSongAdresses = new ArrayList();
										List searchedSongNames = new ArrayList();	
										List songNames = getAllSongsNamesInFolder(music_folder);
										int size=songNames.size();
										for(int i=0;i<size;i++){
											String item=(String)songNames.get(i);
											item=item.toLowerCase();
											itemsearched=itemsearched.toLowerCase();
											if(item.contains(itemsearched)){
												String item2=(String)songNames.get(i);
												searchedSongNames.add(item2);
											}
										}
										foundList.setAdapter(new MyCustomAdapter2(SearchActivity.this,R.layout.icon_view2, searchedSongNames));
									}
								});
								builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// User cancelled the dialog
									}
								});
								builder.show();
								break;

							case 2:

								// The favorites dialog receives the full path, which is what the
								// favorite lists store.
								editFavorisDialog(adresse);

								break;

							case 3:

								// Reads the tags before building the dialog so that its fields can
								// be prefilled.
								fselected = new File(adresse);
								try {
									// If reading fails, no editor opens.
									musique = new MyID3().read(fselected);
									metadata = (MusicMetadata) musique.getSimplified();
									music_title = metadata.getSongTitle();
									artist = metadata.getArtist();
									album = metadata.getAlbum();
									genre = metadata.getGenre();
									year = metadata.getYear();
									track_number = metadata.getTrackNumber();
								} catch (IOException e1) {
									e1.printStackTrace();
									break;
								}

								AlertDialog.Builder builder2 = new AlertDialog.Builder(SearchActivity.this);
								builder2.setView(getLayoutInflater().inflate(R.layout.editsong_layout,null));
								builder2.setTitle(musique_selectionne);
								builder2.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										// Track number text that is empty becomes 0; text that is
										// not a number makes parseInt throw.
										music_titleEdited=editText1.getText().toString();
										artistEdited=editText2.getText().toString();
										albumEdited=editText3.getText().toString();
										String track_numberText=editText4.getText().toString();
										if(!track_numberText.isEmpty()){
											track_numberEdited=Integer.parseInt(track_numberText);
										}else{
											track_numberEdited=0;
										}
										metadata.setSongTitle(music_titleEdited);
										metadata.setArtist(artistEdited);
										metadata.setAlbum(albumEdited);
										// After the lines above track_numberEdited is never null,
										// so the track number is always written.
										if(track_numberEdited!=null){
											metadata.setTrackNumber(track_numberEdited);
										}

										// Writes the edited tags back into the same file; the
										// genre and year fields are not written back.
										try {
											new MyID3().update(fselected,musique,metadata);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (ID3WriteException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								});
								builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// User cancelled the dialog
									}
								});

								// The dialog is created and shown first because its inflated
								// fields exist only after show; the lookups below would return
								// null otherwise.
								Dialog dialog1 = builder2.create();
								dialog1.show();

								editText1=(EditText)dialog1.findViewById(R.id.editNom);
								// BufferType.EDITABLE keeps the prefilled text editable in place.
								editText1.setText(music_title,TextView.BufferType.EDITABLE);
								editText2=(EditText)dialog1.findViewById(R.id.editText2);
								editText2.setText(artist,TextView.BufferType.EDITABLE);
								editText3=(EditText)dialog1.findViewById(R.id.editText3);
								editText3.setText(album,TextView.BufferType.EDITABLE);
								editText4=(EditText)dialog1.findViewById(R.id.editText4);
								// Leaves the track field empty when the file has no track number.
								if(track_number!=null){
									editText4.setText(track_number.toString(),TextView.BufferType.EDITABLE);
								}

								break;

							default:
								break;
							}

						}
					});


					Dialog dialog2 = builder2.create();
					dialog2.show();}
				else{
					// The folder path is built from the root folder and the shown name, not from
					// the address list.
					adress_item1=music_folder+"/"+parent.getItemAtPosition(position);
					File dirFile=new File(adress_item1);
					String [] listeStrings3 = {getString(R.string.play)};

					AlertDialog.Builder builder2 = new AlertDialog.Builder(SearchActivity.this);
					builder2.setTitle(musique_selectionne);
					builder2.setItems(listeStrings3, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:

								// Scans the folder recursively; nothing plays when it holds no
								// audio file.
								List folderSongs=getAllSongsInFolder(adress_item1);

								if (folderSongs.size()>0){

									// Plays the first song found, which may sit in a subfolder, so
									// album art and album name come from that song's own folder.
									String dossier=get_current_folder((String) folderSongs.get(0));

									File currentF=new File(dossier);
									String[] files=currentF.list();
									// Uses the array overload of scanforjpg because the listing is
									// already loaded.
									scanforjpg(files);
									album(dossier);
									musique_selectionne=music((String) folderSongs.get(0));
									Log.v("TAG",""+adress_item1);
									Log.v("TAG",""+dossier);
									if(mBound){
										// Unlike file playback, the last argument here is the
										// folder picked by the user, not the song's folder.
										mService.newSong(musique_selectionne, dossier, current_album, currentAlbumImage,DualFragments,false,0,adress_item1);
									}
								}
								break;

							default:
								break;
							}
						}
					});

					Dialog dialog3 = builder2.create();
					dialog3.show();
				}
				// Returning true consumes the long press, so no normal click fires after it.
				return true;
			}});

	}


	/**
	 * Short toast for quick messages.
	 */
	void toast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Shows a number as a short toast.
	 */
	void toast2(int ii){
		Toast.makeText(this,""+ii, Toast.LENGTH_SHORT).show();
	}



	/**
	 * Binding in onStart pairs with unbinding in onStop; BIND_AUTO_CREATE starts the service if it
	 * is not already running.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Bind to LocalService
		Intent intent=new Intent(this,play.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	@Override
	protected void onStop() {
		super.onStop();

		// Unbind from the service
		if (mBound) {
			// Cleared right away so onDestroy does not unbind a second time.
			unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Adapter for search results: shows each file name and gives a music icon to audio files.
	 */
	public class MyCustomAdapter2 extends ArrayAdapter<String> {
		public MyCustomAdapter2(Context context, int textViewResourceId, List<String> filesList){
			super(context, textViewResourceId, filesList);
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();

			View row = inflater.inflate(R.layout.icon_view2, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textView2);
			label.setText(getItem(position));

			ImageView icon = (ImageView) row.findViewById(R.id.icon2);
			// Checks the extension case-sensitively; besides ".mp3" only ".MP3" and ".Mp3" match,
			// while a name like "song.mP3" keeps the layout's default icon.
			if (getItem(position).endsWith(".3gp") || getItem(position).endsWith(".mp3") || getItem(position).endsWith(".MP3") || getItem(position).endsWith(".Mp3") || getItem(position).endsWith(".aac") || getItem(position).endsWith(".mp4") 
					|| getItem(position).endsWith(".m4a")  || getItem(position).endsWith(".flac")  || getItem(position).endsWith(".ogg")|| getItem(position).endsWith(".mkv") || getItem(position).endsWith(".wav")){
				icon.setImageResource(R.drawable.icon_music);
			}

			return row;
		}
	}   

	//	Service connection init
	private ServiceConnection mConnection = new ServiceConnection() {

		// Runs on the main thread once binding succeeds; until then mBound stays false and service
		// calls are skipped.
		public void onServiceConnected(ComponentName className, 
				IBinder service) {
			// We've bound to LocalService, cast the IBinder and get LocalService instance
			play.LocalBinder binder = (play.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName arg0) {
			// Called when the service process dies; the connection may come back later and set
			// mBound again.
			mBound = false;
		}
	};



	/**
	 * Maps the stored theme code to a style, applies it, then runs super.onCreate and inflates
	 * search_layout. setTheme has to come before super.onCreate for the style to take effect.
	 */
	@SuppressLint("NewApi")
	void setTheme (Bundle savedInstanceState){
//		get thèmes datas
		SharedPreferences sharedPrefe=PreferenceManager.getDefaultSharedPreferences(this);
		theme= ""+sharedPrefe.getString("Themes", "b");

		if (theme.equals("b")){
			themes=1;}
		if (theme.equals("n")){
			themes=2;}
		if (theme.equals("bn")){
			themes=3;}
		if (theme.equals("bp")){
			themes=4;}
		if (theme.equals("np")){
			themes=5;}

//		set theme

		switch(themes){
		case 1: 
			setTheme(themeLight);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search_layout);
			// Status bar colour is set only on Lollipop and later, where Window.setStatusBarColor
			// exists; hence the NewApi suppression.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//			Set status bar with custom color
				int sbColor = getResources().getColor(R.color.bluebeam0);
				getWindow().setStatusBarColor(sbColor);}
			current_theme=1;
			break;

		case 2: 
			setTheme(themeDark);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search_layout);
			current_theme=2;
			break;

		case 3: 
			setTheme(themeDarkLight);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search_layout);
			current_theme=3;
			break;

		case 4: 
			setTheme(themeLightPurple);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search_layout);
			current_theme=4;
			break;

		case 5: 
			setTheme(themePink);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search_layout);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//			Set status bar with custom color
				int sbColor = getResources().getColor(R.color.pink0);
				getWindow().setStatusBarColor(sbColor);
			}
			current_theme=5;
			break;
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
}



	@Override
	protected void onPause() {
		super.onPause();
	}



	/**
	 * Unbinds here too in case onStop did not run first; mBound prevents a double unbind.
	 */
	@Override
	protected void onDestroy() {
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		super.onDestroy();
	}

	/**
	 * Returning true without inflating anything yields an empty options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	//	Items for back button ActionBar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;
		switch (item.getItemId()) {
		// The action bar up button finishes this screen and opens App2Activity.
		case android.R.id.home:
			Intent intent = new Intent(this, App2Activity.class);
			finish();
			startActivity(intent);

			handled=true;
			break;
		default:
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}


	/**
	 * Returns full paths of audio files under the folder, recursively: songs from each subfolder
	 * first, in sorted subfolder order, then the folder's own audio files. A folder that cannot be
	 * listed gives an empty list.
	 */
	List getAllSongsInFolder(String folder){
		List AllSongs=new ArrayList();
		File file= new File(folder);
		String[] files=file.list();
		if(files==null) return AllSongs;
		// Arrays.asList is backed by files, so sorting filesList also sorts files, and files[i]
		// below follows the sorted order.
		List<String> filesList=Arrays.asList(files);
		Collections.sort(filesList);
		List folders_Names=new ArrayList();
		String [] files3=filesList.toArray(new String[0]);
		int foldersNumber = 0;
		for (int i=0;i<filesList.size();i++){

			String file1=folder+"/"+files[i];
			File file2=new File(file1);
			if(file2.isDirectory()){
				String item=files[i];
				folders_Names.add(item);
				foldersNumber++;}}

		if(!folders_Names.isEmpty()&&folders_Names != null){				
			//						Récurrence
			for (int j=0;j<foldersNumber;j++){
				String pointed_folder=folder+"/"+folders_Names.get(j);
				List subfolderSongs=getAllSongsInFolder(pointed_folder);
				AllSongs.addAll(subfolderSongs);}
			//						Récurrence

			for (int i=0;i<filesList.size();i++){
				// The extension test is case-sensitive, and ".Mp3" is not accepted here although
				// the adapter accepts it.
				if(files[i].endsWith(".3gp") || files[i].endsWith(".mp3") || files[i].endsWith(".MP3") || files[i].endsWith(".aac") || files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg")|| files[i].endsWith(".mkv") || files[i].endsWith(".wav"))
				{ 
					String item=folder+"/"+files[i];
					AllSongs.add(item);
				}
			}
		}else{
			for (int i=0;i<filesList.size();i++){
				if(files[i].endsWith(".3gp") || files[i].endsWith(".mp3") || files[i].endsWith(".MP3") || files[i].endsWith(".aac") || files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg")|| files[i].endsWith(".mkv") || files[i].endsWith(".wav"))
				{ 
					String item=folder+"/"+files[i];
					AllSongs.add(item);
				}
			}
		}
		return AllSongs;
	}


	/**
	 * Same traversal and ordering as getAllSongsInFolder but returns bare file names; callers rely
	 * on the two lists matching index by index.
	 */
	List getAllSongsNamesInFolder(String folder){
		List AllSongs2=new ArrayList();
		File file= new File(folder);
		String[] files=file.list();
		// Unlike getAllSongsInFolder, there is no null check on the listing before this call.
		List<String> filesList=Arrays.asList(files);
		Collections.sort(filesList);
		List folders_Names=new ArrayList();
		String [] files3=filesList.toArray(new String[0]);
		int foldersNumber = 0;
		for (int i=0;i<filesList.size();i++){
			String file1=folder+"/"+files[i];
			File file2=new File(file1);
			if(file2.isDirectory()){
				String item=files[i];
				folders_Names.add(item);
				foldersNumber++;}}

		if(!folders_Names.isEmpty()&&folders_Names != null){				
			//						Récurrence
			for (int j=0;j<foldersNumber;j++){
				String pointed_folder=folder+"/"+folders_Names.get(j);
				List subfolderSongNames=getAllSongsNamesInFolder(pointed_folder);
				AllSongs2.addAll(subfolderSongNames);}
			//						Récurrence

			for (int i=0;i<filesList.size();i++){
				if(files[i].endsWith(".3gp") || files[i].endsWith(".mp3") || files[i].endsWith(".MP3") || files[i].endsWith(".aac") || files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg")|| files[i].endsWith(".mkv") || files[i].endsWith(".wav"))
				{ 
					String item=files[i];
					AllSongs2.add(item);
				}
			}
		}else{
			for (int i=0;i<filesList.size();i++){
				if(files[i].endsWith(".3gp") || files[i].endsWith(".mp3") || files[i].endsWith(".MP3") || files[i].endsWith(".aac") || files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg")|| files[i].endsWith(".mkv") || files[i].endsWith(".wav"))
				{ 
					String item=files[i];
					AllSongs2.add(item);
				}
			}
		}
		int size0=AllSongs2.size();
		for (int i=0;i<size0;i++){
		}
		return AllSongs2;
	}


	/**
	 * Back key finishes the screen directly instead of going through App2Activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled=true;
		} else {
			handled=super.onKeyDown(keyCode, event);	
		}
		return handled;
	}

	/**
	 * Keeps the last path segment. Example: "/sdcard/Music/Rock" plus "/" splits into "",
	 * "sdcard", "Music", "Rock", because split drops trailing empty strings, so the album is
	 * "Rock".
	 */
	void album(String current_folder){
		String[] segments=(current_folder+"/").split("/");
		int taille=segments.length;
		current_album=""+segments[taille-1];
	}

	/**
	 * Lists the folder and keeps the last entry whose name contains ".jpg"; stores the bare name,
	 * not a path.
	 */
	void scanforjpg(String dossier){
		File currentF=new File(dossier);
		String[] files=currentF.list();
		art=false;
		for(int i=0;i<files.length;i++){
			String fileName=files[i];
			if(files[i].contains(".jpg")){
				currentAlbumImage=fileName;
				art=true;}}
		if(!art){
			currentAlbumImage="noart";
		}
	}

	/**
	 * Drops the last segment and rebuilds the parent path. Example: "/sdcard/Music/a.mp3" gives
	 * segments "", "sdcard", "Music", "a.mp3"; the loop joins indices 1 and 2 into
	 * "/sdcard/Music". A path without a leading "/" loses its first segment.
	 */
	String get_current_folder(String adresse){
		String currentF="";
		String[] segments=(adresse+"/").split("/");
		int taille=segments.length;
		for(int i=1;i<taille-1;i++){
			currentF=currentF+"/"+segments[i];
		}
		return currentF;
	}

	/**
	 * Returns the last path segment, so "/sdcard/Music/a.mp3" gives "a.mp3".
	 */
	String music(String  adresse){
		String[] segments=(adresse+"/").split("/");
		int taille=segments.length;
		String music=""+segments[taille-1];
		return music;
	}


	/**
	 * Same selection as the folder overload, for a listing already in hand.
	 */
	void scanforjpg(String []files){
		art=false;
		for(int i=0;i<files.length;i++){
			if(files[i].contains(".jpg")){
				currentAlbumImage=files[i];
				art=true;}}
		if(!art){
			currentAlbumImage="noart";
		}
	}

	/**
	 * True for SCREENLAYOUT_SIZE_LARGE and XLARGE, since the size constants increase with screen
	 * size.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}


	/**
	 * Shows the favorite lists with a "new list" entry added in front. Picking it asks for a name,
	 * creates the list and adds the song; picking an existing list adds the song under that list's
	 * storage key.
	 */
	void editFavorisDialog(final String adresseMusique){

		List FavoriteNames=getFavoriteNames();
		// Because of this entry, stored index i is shown at position i+1, which is why the default
		// case reads item-1.
		FavoriteNames.add(0, getString(R.string.new_favoris_list));

		AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
		builder.setTitle(getString(R.string.add_favoris));
		ListAdapter a = new MyCustomAdapter3(this, R.layout.view_list3, FavoriteNames);
		builder.setAdapter(a, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					AlertDialog.Builder builder2 = new AlertDialog.Builder(SearchActivity.this);
					builder2.setView(getLayoutInflater().inflate(R.layout.addfavoritelist_layout,null));
					builder2.setTitle(getString(R.string.list_name));
					builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String name=editText1.getText().toString();
							addFavorisList(name);
							addFavori(adresseMusique, name);
							String add_favoris=getString(R.string.add_favoris2);
							Toast.makeText(SearchActivity.this, musique_selectionne+" "+add_favoris+" "+name+".",Toast.LENGTH_LONG).show();
						}
					});
					builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					Dialog dialog2 = builder2.create();
					dialog2.show();

					// Looked up after show so the field exists; the OK callback reads the name
					// from it.
					editText1=(EditText)dialog2.findViewById(R.id.editNom);

					break;

				default:


					List FavoriteOriginalNames=getFavoriteOriginalNames();
					List FavoriteNames2=getFavoriteNames();


					// The storage key is the original name; the display name may have been changed
					// by renameFavorisList.
					String originalName=(String) FavoriteOriginalNames.get(item-1);
					String name=(String) FavoriteNames2.get(item-1);

					addFavori(adresseMusique, originalName);
					String add_favoris=getString(R.string.add_favoris2);
					Toast.makeText(SearchActivity.this, musique_selectionne+" "+add_favoris+" "+name+".",Toast.LENGTH_LONG).show();

				}

			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Stores one list's song addresses as JSON under the list's original name; commit writes
	 * synchronously.
	 */
	void writeFavoriteList(String OriginalName, List FavoriteAdresses){
		SharedPreferences sharedPrefe=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor preferencesEdit=sharedPrefe.edit();

		Gson gson = new Gson();
		String JfavoriteAdresses = gson.toJson(FavoriteAdresses);
		preferencesEdit.putString(OriginalName, JfavoriteAdresses);
		preferencesEdit.commit();}

	/**
	 * Display names and original names are parallel lists, saved together so their indices stay
	 * aligned.
	 */
	void writeFavoriteNames(List FavoriteNames,List FavoriteOriginalNames){

		SharedPreferences sharedPrefe=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor preferencesEdit=sharedPrefe.edit();

		Gson gson = new Gson();
		String JfavoriteNames = gson.toJson(FavoriteNames);
		String JfavoriteOriginalNames = gson.toJson(FavoriteOriginalNames);
		preferencesEdit.putString("FavoriteNames", JfavoriteNames);
		preferencesEdit.putString("FavoriteOriginalNames", JfavoriteOriginalNames);
		preferencesEdit.commit();}

	/**
	 * Returns the stored addresses for one list; with nothing stored the JSON is empty and Gson
	 * gives null.
	 */
	List getFavoriteList(String originalName){

		SharedPreferences sharedPrefe=PreferenceManager.getDefaultSharedPreferences(this);
		String json1=sharedPrefe.getString(originalName, "");
		Gson gson = new Gson();
		List rList=gson.fromJson(json1,List.class);

		return rList ;}

	List getFavoriteNames(){

		SharedPreferences sharedPrefe=PreferenceManager.getDefaultSharedPreferences(this);
		String json1=sharedPrefe.getString("FavoriteNames", "");

		Gson gson = new Gson();
		List rList=gson.fromJson(json1,List.class);

		return rList ;}

	List getFavoriteOriginalNames(){

		SharedPreferences sharedPrefe=PreferenceManager.getDefaultSharedPreferences(this);
		String json1=sharedPrefe.getString("FavoriteOriginalNames", "");

		Gson gson = new Gson();
		List rList=gson.fromJson(json1,List.class);

		return rList ;}



	/**
	 * Turns song addresses into bare file names using the same last-segment split as music().
	 */
	List getFavoriteListNames(List favorisAdresses){
		List rList = new ArrayList();

		int size=favorisAdresses.size();
		for(int i=0;i<size;i++){
			String favoris_song=(String) favorisAdresses.get(i);

			String[] segments=(favoris_song+"/").split("/");
			int taille=segments.length;
			String title=""+segments[taille-1];

			rList.add(title);}
		return rList ;}


	/**
	 * Appends even when the address is already in the list; a missing list is started empty.
	 */
	void addFavori(String favoris, String originalName){
		List favorisList=getFavoriteList(originalName);
		if(favorisList==null){
			favorisList=new ArrayList();}
		favorisList.add(favoris);
		writeFavoriteList(originalName, favorisList);}

	/**
	 * Removes the first occurrence of the address only.
	 */
	void removeFavori(String favoris, String originalName){
		List favorisList=getFavoriteList(originalName);
		favorisList.remove(favoris);
		writeFavoriteList(originalName, favorisList);}

	/**
	 * A new list starts with the same display and storage name.
	 */
	void addFavorisList(String listName){
		List FavoriteNames=getFavoriteNames();
		List FavoriteOriginalNames=getFavoriteOriginalNames();
		FavoriteNames.add(listName);
		FavoriteOriginalNames.add(listName);
		writeFavoriteNames(FavoriteNames, FavoriteOriginalNames);}

	/**
	 * Removes the entry at index i from both parallel lists; the stored address list under that
	 * key is kept.
	 */
	void removeFavorisList(int i){
		List FavoriteNames=getFavoriteNames();
		List FavoriteOriginalNames=getFavoriteOriginalNames();
		FavoriteNames.remove(i);
		FavoriteOriginalNames.remove(i);
		writeFavoriteNames(FavoriteNames, FavoriteOriginalNames);}

	/**
	 * Changes only the display name, so the storage key and its saved songs stay the same.
	 */
	void renameFavorisList(String newName, int i){
		List FavoriteNames=getFavoriteNames();
		List FavoriteOriginalNames=getFavoriteOriginalNames();
		FavoriteNames.set(i, newName);
		writeFavoriteNames(FavoriteNames, FavoriteOriginalNames);}

	String getOriginalName(int i){
		List FavoriteOriginalNames=getFavoriteOriginalNames();
		String original_name=(String) FavoriteOriginalNames.get(i);
		return original_name;}

	/**
	 * Returns "" when the list is empty; otherwise index i must be in range.
	 */
	String getAdresse(int i, String listOriginalName){
		String adresse="";
		List FavoriteList=getFavoriteList(listOriginalName);
		if(!FavoriteList.isEmpty()){
			adresse=(String)FavoriteList.get(i);}
		return adresse;}


	/**
	 * Plain one-line row adapter for the favorites picker.
	 */
	public class MyCustomAdapter3 extends ArrayAdapter<String> {
		public MyCustomAdapter3(Context context, int textViewResourceId, List<String> filesList){
			super(context, textViewResourceId, filesList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();

			View row = inflater.inflate(R.layout.view_list3, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textViewlist);
			label.setText(getItem(position));

			return row;
		}
	}   

}
