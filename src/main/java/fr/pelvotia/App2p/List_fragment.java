/*
 * Browses the music folder chosen in the preferences as a list or a grid, and hands chosen songs,
 * folders and playlists to App2Activity for playback or to the favourites store. onActivityCreated
 * creates the bitmap cache and reads the settings, then SetMusicFolder installs the click and
 * long-click handlers and draws the first listing. Each later step (opening a folder, backbutton,
 * showFolders, a delete) lists a folder again and puts a new adapter on one of the two views.
 * Shared fields carry state between steps: current_folder is the folder shown, dossier_courant is
 * copied from it whenever an adapter draws a row, and scanforjpg and album leave their results in
 * currentAlbumImage, art and current_album for the next line to read. Favourites lists live in the
 * default SharedPreferences as Gson JSON, and row icons are loaded by two AsyncTask classes
 * through one LruCache.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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

/**
 * Fragment driving a ListView (R.id.ListView2) and a GridView (R.id.gridView2) found through the
 * activity; only one of them is visible at a time, chosen by affichage.
 */
@SuppressLint({"ParserError", "ParserError"})
public class List_fragment extends Fragment {
	
	// View mode from the "viewer" preference: a value starting with "l" shows the list, anything
	// else (default "g") the grid.
	String affichage;
	String item;
	String item2;
	// Assigned only inside the adapters' getView, as a copy of current_folder, so it names the
	// folder of the last drawn row; the list long press and the play branches build paths from it.
	String dossier_courant;
	// Absolute path of the folder being browsed; handlers append "/" plus an item name to it to
	// reach that item.
	String current_folder;
	String current_affichage;
	int size;
	// From the "Icons" preference; when true the adapters start background loads of folder art and
	// song covers.
	Boolean Icons;
	int i=54;
	String musique_selectionne;
	String adress_item1;
	String adress_item2;
	String current_theme;
	String current_album;
	// Set by scanforjpg to a jpg file name from the last scanned folder, or to "noart".
	String currentAlbumImage;
	// Root folder from the "music_folder" preference, read once in onActivityCreated; readm3u puts
	// it in place of ".." in playlist lines.
	String music_folder;
	public static final String ARG_MUSIC_FOLDER = "arg_music_folder";
	public static final String ARG_AFFICHAGE = "arg_affichage";
	int iconFolder;
	String folder_color;
	int folder_colors;
	String theme;
	int themes;
	// Root that backbutton stops at in single pane; set by SetMusicFolder and reset by showFolders
	// when the preference differs.
	String music_folder2;
	// Bitmaps keyed by bare item name, shared by folder icons and song covers; created and sized
	// in onActivityCreated.
	LruCache cache;
	// Set to true before each setAdapter call; the adapters start icon loads only while both this
	// and Icons are true.
	Boolean redraw;
	// Set by scanforjpg: true when a name containing ".jpg" was found in the scanned listing.
	boolean art;
	EditText editText1,editText2,editText3,editText4,editText5;
	String album;
	String music_title;
	String artist;
	// Tag set read by MyID3 when the tag editor opens; the editor's OK handler writes the edited
	// metadata back against it.
	MusicMetadataSet musique;
	MusicMetadata metadata;
	String year;
	String genre;
	Number track_number;
	String music_titleEdited;
	String artistEdited;
	String albumEdited;
	Number track_numberEdited;
	String yearEdited;
	String genreEdited;
	// File being tag-edited; the read and the later update both use it.
	File fselected;
	String folder_selected;
	TextView textTitlePage;
	// True when the activity layout has R.id.fragment2, i.e. two panes; then the title text is
	// left alone and backbutton climbs only as far as folder_selected.
	boolean DualFragments=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// The pane check runs here, before onActivityCreated calls SetMusicFolder, so every later
    	// step already knows the layout mode.
    	Fragment frag;
    	frag= getFragmentManager().findFragmentById(R.id.fragment2);
	    if(frag!=null)
	    {
	    	DualFragments=true;
	    }
        return inflater.inflate(R.layout.list_fragment, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Settings are read once here; showFolders reads some of them again later.
        SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
    	int mem= am.getMemoryClass();
    	// The memory class is in megabytes, so a 64 MB class gives 1024*1024*64/8 = 8,388,608.
    	// sizeOf counts each bitmap's bytes, so this value bounds the bytes of the cached bitmaps.
    	final int cacheSize=1024 * 1024 * mem / 8;
		// LruCache drops the least recently used entries once the summed sizeOf values pass
		// cacheSize.
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) { return bitmap.getByteCount(); }
		};
       // Defaults: grid view, root "/", theme "b", no icon loading.
       affichage =prefer.getString("viewer", "g");
       music_folder= ""+ prefer.getString("music_folder", "/");
       theme=prefer.getString("Themes", "b");
       Icons = prefer.getBoolean("Icons",false); 
       // Maps the "Themes" string to a number; an unknown value leaves themes at its default 0,
       // which the switch ignores.
       if(theme.equals("b"))themes=1;
       if(theme.equals("n"))themes=2;
       if(theme.equals("bn"))themes=3;
       if(theme.equals("bp"))themes=4;
       if(theme.equals("np"))themes=5;
      switch(themes) 
               {
               // Only theme "n" (2) acts here: in single pane it gives divider33 the grisfonce
               // background.
               case 2: 
            	   if(!DualFragments){LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.divider33);
            	                        layout.setBackgroundResource(R.color.grisfonce); }
            	   break;
               default:break;
               }
       iconFolder=R.drawable.icon_folder;
       // The title view lives in the activity layout; in single pane it shows the last path
       // segment of the folder shown.
       textTitlePage=(TextView) getActivity().findViewById(R.id.ListTitlePage);
       // Draws the first listing and installs every click handler; it needs the cache and the
       // preferences set above.
       SetMusicFolder(music_folder,DualFragments,affichage);
       }
    // Picks the last .jpg of the folder as album art, "noart" if there is none
    void scanforjpg( String[] files)
    {
    	// art and currentAlbumImage are fields, so callers read the result from them right after
    	// the call.
    	art=false;
    	 // files is null when File.list was given a path that is not a readable folder: no jpg.
    	 int taille = files == null ? 0 : files.length;
		 for (int i = 0; i < taille; i++)
		 {
			 // Matches any name containing ".jpg", not only names ending with it, and keeps
			 // looping, so the last match in array order wins; e.g. {"a.jpg", "b.mp3",
			 // "cover.jpg"} gives "cover.jpg".
			 if(files[i].contains(".jpg")){ currentAlbumImage= files[i]; art=true;
			 
			 }
		 }
		 if(!art){ currentAlbumImage="noart";}
			 
    }
    // Returns the parent path of adresse by joining all segments but the last. split drops
    // trailing empty strings, so "/sdcard/Music/A/song.mp3" gives ["", "sdcard", "Music", "A",
    // "song.mp3"] and the loop over indexes 1 to 3 yields "/sdcard/Music/A"; segment 0 is the
    // empty text before the leading slash.
    String get_current_folder(String adresse)
    {
    	 String folder="";
    	 String[] segments = (adresse+"/").split("/");
    		 int taille = segments.length;
    		for ( int i=1 ; i< taille-1;i++)
    		 {
    		 folder= folder+ "/"+segments[i] ;
    		 }
    	return folder;
    }
    // Stores the last path segment of current_folder in current_album, e.g. "/sdcard/Music/A"
    // gives "A"; a trailing slash changes nothing because split drops the empty tail.
    void album( String current_folder)
    {
    	 String[] segments = (current_folder+"/").split("/");
    	 int taille = segments.length;
    	 current_album= ""+segments[taille-1];
    }
    // Returns the last path segment, used for page titles and to turn a full song path into its
    // file name; "/sdcard/Music/A/song.mp3" gives "song.mp3".
    String music(String adresse)
    {
    	 String[] segments = (adresse+"/").split("/");
    	 int taille = segments.length;
    	 String music=  ""+segments[taille-1];
    	 return music;
    }
    
    // Entry point for a root folder: sets the title, installs the list and grid click and
    // long-click handlers, then lists music_folder. The music_folder parameter shadows the field,
    // so the root used here comes from the argument.
    public void  SetMusicFolder(String music_folder,Boolean DualFragments,String affichage2){
    	SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	prefer.getString("RECENT", "A");
        
    	// The root "/" leaves the existing title in place.
    	if(!DualFragments && !music_folder.equals("/"))
    	{
    		textTitlePage.setText( music(music_folder));
    	}
    	// In the two-pane layout, backbutton stops climbing when current_folder equals this
    	// starting folder.
    	folder_selected=music_folder;
        
    // Both views stay in the layout; the code switches between them with VISIBLE and INVISIBLE.
    final ListView lv = (ListView) getActivity().findViewById(R.id.ListView2);
	final GridView g = (GridView) getActivity().findViewById(R.id.gridView2);
     // The grid's fast-scroll thumb shows only while scrolling.
     g.setFastScrollEnabled(true);
     g.setFastScrollAlwaysVisible(false);
     
    // List tap: opens a folder in the list view, sends an audio file to the player, or offers a
    // playlist's songs for a favourites list.
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 		@Override
 		public void onItemClick(AdapterView<?> parent, View v, int position,
 				long id) {
 			final String folder=current_folder;
 			// current_folder is advanced to the clicked entry before it is known whether that
 			// entry is a folder. folder keeps the previous value so the file branch can use it and
 			// then step current_folder back.
 			current_folder= current_folder+"/"+parent.getItemAtPosition(position);
 			File file = new File(current_folder);
 			if (file.isDirectory()){
 				 // An unreadable folder only shows an error dialog, current_folder steps back and the
 				 // listing is not redrawn.
 				 if (!file.canRead())
 				 {
 					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
 					builder.setTitle(R.string.error_dialog);
 					builder.setMessage(R.string.permissions_dialog);
 					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which)
 						{
 						}
 						});
 					Dialog dialog =builder.create();
 					dialog.show();
 					current_folder = folder;
 				 }else{
			 // file.list() gives names in no set order, hence the sort below.
			 String[] files = file.list();
			 		scanforjpg(files);
			 		// Arrays.asList is a view over files, so sorting filesList sorts files in
			 		// place; the loops below index files and so see sorted order, while files3
			 		// only supplies the count.
			 		List<String> filesList = Arrays.asList(files);
			 		Collections.sort(filesList); 
			 		List Files_Names = new ArrayList<String>();
			 		String[] files3;
			 		files3=filesList.toArray(new String[0]);
			 		int taille = files3.length;
			 		 // Three passes build the rows: folders first, then audio files by extension,
			 		 // then playlists, each pass in sorted order. Files of other types are left
			 		 // out.
			 		 for (int i = 0; i < taille; i++)
			    	 {
			    	 String adress = current_folder + "/" + files[i];
			    	 File adress_item = new File(adress);
			    	 if (adress_item.isDirectory()){
			    	 String item = files[i];
			    	 Files_Names.add(item);}
			    	 }
			    	 for (int i = 0; i < taille; i++)
			    	 {
			    	 String adress = current_folder + "/" + files[i];
			    	 File adress_item = new File(adress);
			    	 // The audio check here is case-sensitive apart from .mp3 and .MP3.
			    	 if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") ){	
			    	 String Musique = files[i];
			    	 Files_Names.add(Musique);
			    	 }
			    	 }
			    	 for (int i = 0; i < taille; i++)
			    	 {
			    	 String adress = current_folder + "/" + files[i];
			    	 File adress_item = new File(adress);
			    	 if(files[i].endsWith(".m3u")  || files[i].endsWith(".M3u")  || files[i].endsWith(".M3U")  ||files[i].endsWith(".m3U")){	
			    	 String Musique = files[i];
			    	 Files_Names.add(Musique);
			    	 }
			    	 }
			 		 redraw = true;
			 		 ListView lv = (ListView) getActivity().findViewById(R.id.ListView2);
			 		GridView g = (GridView) getActivity().findViewById(R.id.gridView2);
			 		 // Opening a folder from the list always shows the list view, whatever
			 		 // affichage says.
			 		 lv.setVisibility(View.VISIBLE) ;
				  	 g.setVisibility(View.INVISIBLE) ;
			 		 	redraw = true;
			 		 	// redraw is true, so this adapter's rows start icon loads when Icons is
			 		 	// on.
			 		 	lv.setAdapter(new MyCustomAdapter2(getActivity(),R.layout.icon_view2,Files_Names));
			 		 	if(!DualFragments){textTitlePage.setText( music(current_folder));}
			 		 ((App2Activity) getActivity()).inFolder(current_folder);
			    
 				 }
 		}else{		  	 
 	// The tapped name; folder, the earlier current_folder, is its parent.
 	String musique_selectionne = ""+parent.getItemAtPosition(position);
 	String musique = musique_selectionne;
 	// current_album takes the parent folder's name and goes with the song to onObjetChoisi2.
 	album(folder);
 	
 	if(musique.endsWith(".3gp") || musique.endsWith(".aac") || musique.endsWith(".AAC") ||musique.endsWith(".mp4") || musique.endsWith(".m4a") || musique.endsWith(".flac")|| musique.endsWith(".mp3") || musique.endsWith(".MP3") || musique.endsWith(".ogg") ||musique.endsWith(".mkv") || musique.endsWith(".wav") ){
 	
 		// Album art is looked for in dossier_courant, the folder whose rows were drawn last.
 		File Dossier= new File(dossier_courant); 
 		String[] files = Dossier.list(); 
 		scanforjpg(files);
 		
 	((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne,folder, currentAlbumImage,current_album,false,0,folder);
 	}
 	
 	
 	if(musique.endsWith(".m3u")  || musique.endsWith(".M3u")  || musique.endsWith(".M3U")  ||musique.endsWith(".m3U")){
 		// The playlist path is the parent folder plus the name; readm3u turns its relative lines
 		// into full paths, and the dialog stores them as a favourites list.
 		String m3uAdresse= folder+"/"+musique_selectionne;
 		List Adresses = readm3u(m3uAdresse);
 		editFavorisDialog2(Adresses);
 		}
 		 // This undoes the advance made at the top of the handler. For a file, current_folder
 		 // pointed at the file itself, e.g. "/sdcard/Music/A/song.mp3", and goes back to
 		 // "/sdcard/Music/A".
 		 File file2 = new File (current_folder);
 		 file2 = file2.getParentFile();
 		 current_folder=file2.getAbsolutePath();
 		}
 		
 		}
     
    });
    // List long press: an audio file gets Play, Delete, Add to favourites and Edit tags; a folder
    // gets only Play, which plays every song under it; any other file shows nothing. The handler
    // always returns true, consuming the press.
    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Paths for files here start from dossier_courant, which the list adapter copied from
			// current_folder while drawing rows.
			adress_item1= dossier_courant+"/"+parent.getItemAtPosition(position);
			File file =new File(adress_item1);
			musique_selectionne = ""+parent.getItemAtPosition(position);
			String [] listeStrings = 
			{
				getString(R.string.play),
				getString(R.string.delete),
				getString(R.string.add_favoris),
				getString(R.string.edittags)
				  
			};
			String [] listeStrings2 = 
			{
				getString(R.string.play),
			};
			
			
				// Only audio extensions open the menu; other non-folder files fall through with no
				// dialog.
				if(file.isDirectory()==false)
				{
					if(adress_item1.endsWith(".3gp") || adress_item1.endsWith(".aac") || adress_item1.endsWith(".AAC") ||  adress_item1.endsWith(".mp4") || adress_item1.endsWith(".m4a") || adress_item1.endsWith(".flac") || adress_item1.endsWith(".mp3") || adress_item1.endsWith(".MP3") || adress_item1.endsWith(".ogg") || adress_item1.endsWith(".mkv") || adress_item1.endsWith(".wav") ){
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(listeStrings, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) 
					    {
					       switch (item)
					       {
					          // Play: scans the folder for art and names the album after it before
					          // handing the song to the activity.
					          case 0:
					        	  File Dossier= new File(dossier_courant);
					     		String[] files = Dossier.list(); 
					     		scanforjpg(files);
					     		album(dossier_courant);
					     		((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne,dossier_courant, currentAlbumImage,current_album,false,0,dossier_courant);
					        	break;
					        	
					          case 1:
					        	  // Delete asks for confirmation first; the yes handler deletes
					        	  // the file, lists the folder again and gives the list view a new
					        	  // adapter.
					        	  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					        	  builder.setTitle(getString(R.string.delete));
					        	  builder.setMessage(getString(R.string.dialog_file)+" "+musique_selectionne+"?");
					        	  builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
					        		  public void onClick(DialogInterface dialog, int which)
					        		  {
					        			  File file3 = new File(adress_item1);
					        			  file3.delete();
					        			  File file2 = new File(dossier_courant);
					        			  String[] files2 = file2.list();
					        			  List<String> filesList = Arrays.asList(files2);
					        			  Collections.sort(filesList); 
					        			  ListView lv = (ListView) getActivity().findViewById(R.id.ListView2);
					        			  GridView g = (GridView) getActivity().findViewById(R.id.gridView2);
					        			  lv.setVisibility(View.VISIBLE) ;
					        			  g.setVisibility(View.INVISIBLE) ;
					        			  redraw = true;
					        			  lv.setAdapter(new MyCustomAdapter2(getActivity(),R.layout.icon_view2,filesList));
					        		  }
					        	  });
					        	  builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){
					        		  public void onClick(DialogInterface dialog,int which) {}
					        	  });
					        	  builder.show();     
					             break;  
					          case 2:
					            editFavorisDialog(adress_item1);            
					             break;
					          case 3:
					        	  // Edit tags: reads the ID3 data first; if the read throws
					        	  // IOException, break leaves the switch and no dialog opens.
					        	  fselected = new File(adress_item1);
					        	  try {
									musique=new MyID3().read(fselected);
						        	  // The simplified metadata holds the values that prefill the
						        	  // dialog and receive the edits.
						        	  metadata=(MusicMetadata)musique.getSimplified();
						        	  music_title=metadata.getSongTitle();
						        	  artist=metadata.getArtist();
						        	  album=metadata.getAlbum();
						        	  genre=metadata.getGenre();
						        	  year=metadata.getYear();
						        	  track_number=metadata.getTrackNumber();
								} catch (IOException e) {
									e.printStackTrace();
									break;
								}
					        	  AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
					        	  LayoutInflater inflater = getActivity().getLayoutInflater();
				                  builder2.setView(inflater.inflate(R.layout.editsong_layout, null));
					        	  builder2.setTitle(musique_selectionne);
					        	  builder2.setPositiveButton(R.string.edit,new DialogInterface.OnClickListener() {
					        		  public void onClick(DialogInterface dialog, int which)
					        		  {
					        			  	// The editText fields are bound after show below, so
					        			  	// they refer to this dialog when OK is pressed.
					        			  	music_titleEdited=editText1.getText().toString();
					        			  	artistEdited=editText2.getText().toString();
					        			  	albumEdited = editText3.getText().toString();
					        			  	String track_numberText = editText4.getText().toString();
					        			  	// An empty track field becomes 0; otherwise the text
					        			  	// is parsed, e.g. "7" gives 7.
					        			  	if(!track_numberText.isEmpty()) track_numberEdited=Integer.parseInt(track_numberText);
					        			  	else track_numberEdited=0;
						        			// Only title, artist, album and track number are
						        			// written back.
						        			metadata.setSongTitle(music_titleEdited);
						        			metadata.setArtist(artistEdited);
						        			metadata.setAlbum(albumEdited);
						        			if(track_numberEdited!=null)metadata.setTrackNumber(track_numberEdited);
						        			try {
												// update rewrites fselected's tag from the set read
												// earlier and the edited metadata; failures are only
												// printed.
												new MyID3().update(fselected, musique, metadata);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											} catch (ID3WriteException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
					        		  }
					        	  });
					        	  builder2.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					        		  public void onClick(DialogInterface dialog, int which) {}
					        	  });
					        	  Dialog dialog2 =builder2.create();
					        	  // An AlertDialog's custom view can be searched only once the
					        	  // dialog is shown, so the EditText fields are bound after show;
					        	  // this rebinds the shared fields the OK handler reads.
					        	  dialog2.show();
					        	 editText1 = (EditText) dialog2.findViewById(R.id.editNom);
					        	 editText1.setText(music_title,TextView.BufferType.EDITABLE);
					        	 editText2 = (EditText) dialog2.findViewById(R.id.editText2);
					        	 editText2.setText(artist,TextView.BufferType.EDITABLE);
					        	 editText3 = (EditText) dialog2.findViewById(R.id.editText3);
					        	 editText3.setText(album, TextView.BufferType.EDITABLE);
					        	 editText4 = (EditText) dialog2.findViewById(R.id.editText4);
					        	 // A file with no track number leaves the field empty, which the
					        	 // OK handler turns into 0.
					        	 if(track_number!=null)editText4.setText(track_number.toString(), TextView.BufferType.EDITABLE);
					            break;
					          default:break;
					       }
					    }
					});
					AlertDialog dialog = builder.create();
					dialog.show();	
					}
	        	  
	            }else{
	               // For a folder the path is built from current_folder, not dossier_courant.
	               adress_item1= current_folder+"/"+parent.getItemAtPosition(position);
	               new File(adress_item1);
	               
	               android.app.AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
					builder2.setTitle(musique_selectionne);
					builder2.setItems(listeStrings2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) 
						{
							switch(item)
							{
							case 0:
								String album_folder= adress_item1;
								// Gathers every song under the folder, subfolders first; an empty
								// result makes Play do nothing.
								List Files_Names = getAllSongsInFolder(album_folder);
								if(Files_Names.size()>0)
								{
								
								// The first song decides what the player gets: its folder is
								// scanned for art, named as the album and passed as the song's
								// folder. E.g. first song "/sdcard/Music/A/CD1/01.mp3" gives
								// folder "/sdcard/Music/A/CD1" and album "CD1".
								String new_folder = get_current_folder((String)Files_Names.get(0));
								File Dossier= new File(new_folder);
				     			String[] files = Dossier.list(); 
										scanforjpg(files);
								album(new_folder);
								// musique_selectionne becomes the first song's file name; the call
								// below also passes the long-pressed folder, adress_item1, as its
								// last argument.
								musique_selectionne=music((String)Files_Names.get(0));
								Log.v("TAG",""+adress_item1);
								 Log.v("TAG",""+Files_Names.get(0));
								 Log.v("TAG",""+current_album);
								 Log.v("TAG",""+currentAlbumImage);
								Log.v("TAG",""+musique_selectionne);
								((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne,new_folder, currentAlbumImage,current_album,false,0,adress_item1);
								
							}
	               			break;
							
				          default:break;
							}
			                
				        }
				            });
							AlertDialog alertDialog = builder2.create();
							alertDialog.show();	
			}
	                   return true;
		}
        });
         
   // Grid long press: the same menu as the list's, except that paths, Play and the listing after a
   // delete all use current_folder instead of dossier_courant.
   g.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The grid builds its paths from current_folder.
			adress_item1= current_folder+"/"+parent.getItemAtPosition(position);
			File file =new File(adress_item1);
			musique_selectionne = ""+parent.getItemAtPosition(position);
			String [] listeStrings = 
			{
				getString(R.string.play),
				getString(R.string.delete),
				getString(R.string.add_favoris),
				getString(R.string.edittags)
			};
			String [] listeStrings2 = 
			{
				getString(R.string.play),
			};
				if(file.isDirectory()==false)
				{
					if(adress_item1.endsWith(".3gp") || adress_item1.endsWith(".aac") || adress_item1.endsWith(".AAC")  || adress_item1.endsWith(".mp4") || adress_item1.endsWith(".m4a") || adress_item1.endsWith(".flac") || adress_item1.endsWith(".mp3") || adress_item1.endsWith(".MP3") || adress_item1.endsWith(".ogg") || adress_item1.endsWith(".mkv") || adress_item1.endsWith(".wav") ){
					android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(listeStrings, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) 
					    {
					       switch (item)
					       {
					          case 0:
					        	  File Dossier= new File(current_folder);
					     		String[] files = Dossier.list(); 
					     		scanforjpg(files);
					     		album(current_folder);
					     		((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne,current_folder, currentAlbumImage,current_album,false,0,current_folder);
					        	break;
					        	
					          case 1:
					        	  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					        	  builder.setTitle(getString(R.string.delete));
					        	  builder.setMessage(getString(R.string.dialog_file)+" "+musique_selectionne+"?");
					        	  builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
					        		  public void onClick(DialogInterface dialog, int which)
					        		  {
					        			  File file3 = new File(adress_item1);
					        			  // After the delete the grid gets a new MyCustomAdapter
					        			  // built with the same three passes as a folder listing.
					        			  file3.delete();
					        			  File file2 = new File(current_folder);
					        			  String[] files = file2.list();
					        			  List<String> filesList = Arrays.asList(files);
					        			  Collections.sort(filesList); 
					        			
					        			  GridView g = (GridView) getActivity().findViewById(R.id.gridView2);
					        			  
					        			  List Files_Names = new ArrayList<String>();
					        			  String[] files3;
					        			  files3=filesList.toArray(new String[0]);
					        			  int taille = files3.length;
					        			  for (int i = 0;i<taille;i++)
					        			  {
					        				  String adress = current_folder + "/" + files[i];
						    	        	  File adress_item = new File(adress);
						    	        	  if (adress_item.isDirectory())
						    	        	  {
						    	        		  String item = files[i];
						    	        	      Files_Names.add(item);
						    	        	  }
					        			  }
					        			  
					        			  for (int i = 0; i < taille; i++)
							    	      {
							    	        	String adress = current_folder + "/" + files[i];
							    	        	File adress_item = new File(adress);
							    	        	if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") )
							    	        	{	
							    	              String Musique = files[i];
							    	              Files_Names.add(Musique);
							    	        	}
							    	        }
					        			 
									    	 for (int i = 0; i < taille; i++)
									    	 {
									    	 String adress = dossier_courant + "/" + files[i];
									    	 File adress_item = new File(adress);
									    	 if(files[i].endsWith(".m3u")  || files[i].endsWith(".M3u")  || files[i].endsWith(".M3U")  ||files[i].endsWith(".m3U")){	
									    	 String Musique = files[i];
									    	 Files_Names.add(Musique);
									    	 }
									    	 }
									    	 redraw = true;
					        			  g.setAdapter(new MyCustomAdapter(getActivity(),R.layout.icon_view,Files_Names));
					        			 
					        		  }
					        	  });
					        	  builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){
					        		  public void onClick(DialogInterface dialog,int which) {}
					        	  });
					        	  builder.show();     
					             break;  
					          case 2:
					            editFavorisDialog(adress_item1);            
					             break;
					          case 3:
					        	  fselected = new File(adress_item1);
					        	  try {
									musique=new MyID3().read(fselected);
						        	  metadata=(MusicMetadata)musique.getSimplified();
						        	  music_title=metadata.getSongTitle();
						        	  artist=metadata.getArtist();
						        	  album=metadata.getAlbum();
						        	  genre=metadata.getGenre();
						        	  year=metadata.getYear();
						        	  track_number=metadata.getTrackNumber();
								} catch (IOException e) {
									e.printStackTrace();
									break;
								}
					        	  AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
					        	  LayoutInflater inflater = getActivity().getLayoutInflater();
				                  builder2.setView(inflater.inflate(R.layout.editsong_layout, null));
					        	  builder2.setTitle(musique_selectionne);
					        	  builder2.setPositiveButton(R.string.edit,new DialogInterface.OnClickListener() {
					        		  public void onClick(DialogInterface dialog, int which)
					        		  {
					        			  	music_titleEdited=editText1.getText().toString();
					        			  	artistEdited=editText2.getText().toString();
					        			  	albumEdited = editText3.getText().toString();
					        			  	String track_numberText = editText4.getText().toString();
					        			  	if(!track_numberText.isEmpty()) track_numberEdited=Integer.parseInt(track_numberText);
					        			  	else track_numberEdited=0;
						        			metadata.setSongTitle(music_titleEdited);
						        			metadata.setArtist(artistEdited);
						        			metadata.setAlbum(albumEdited);
						        			if(track_numberEdited!=null)metadata.setTrackNumber(track_numberEdited);
						        			try {
												new MyID3().update(fselected, musique, metadata);
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											} catch (ID3WriteException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
					        		  }
					        	  });
					        	  builder2.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					        		  public void onClick(DialogInterface dialog, int which) {}
					        	  });
					        	  Dialog dialog2 =builder2.create();
					        	  dialog2.show();
					        	 editText1 = (EditText) dialog2.findViewById(R.id.editNom);
					        	 editText1.setText(music_title,TextView.BufferType.EDITABLE);
					        	 editText2 = (EditText) dialog2.findViewById(R.id.editText2);
					        	 editText2.setText(artist,TextView.BufferType.EDITABLE);
					        	 editText3 = (EditText) dialog2.findViewById(R.id.editText3);
					        	 editText3.setText(album, TextView.BufferType.EDITABLE);
					        	 editText4 = (EditText) dialog2.findViewById(R.id.editText4);
					        	 if(track_number!=null)editText4.setText(track_number.toString(), TextView.BufferType.EDITABLE);
					            break;
					          default:break;
					       }
					    }
					});
					
					AlertDialog dialog = builder.create();
					dialog.show();	
					}
	        	  
	            }else{
	               adress_item1= current_folder+"/"+parent.getItemAtPosition(position);
	               new File(adress_item1);
	               
	               android.app.AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
					builder2.setTitle(musique_selectionne);
					builder2.setItems(listeStrings2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) 
						{
							
							switch(item)
							{
							case 0:
								String album_folder= adress_item1;
								List Files_Names = getAllSongsInFolder(album_folder);
								if(Files_Names.size()>0)
								{
								
								String new_folder = get_current_folder((String)Files_Names.get(0));
								File Dossier= new File(new_folder);
				     			String[] files = Dossier.list(); 
				     			
										scanforjpg(files);
								album(new_folder);
								
								musique_selectionne=music((String)Files_Names.get(0));
								Log.v("TAG",""+adress_item1);
								 Log.v("TAG",""+Files_Names.get(0));
								 Log.v("TAG",""+current_album);
								 Log.v("TAG",""+currentAlbumImage);
								Log.v("TAG",""+musique_selectionne);
				     			((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne,new_folder, currentAlbumImage,current_album,false,0,adress_item1);
							}
	               			break;
							
				          default:break;
							}
			                
				        }
				            });
							AlertDialog alertDialog = builder2.create();
							alertDialog.show();	
			}
	                   return true;
		}
   });
            
            g.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

			@Override
			public void onItemClick(AdapterView<?> Grid_sdcard, View v, int position,
					long id) 
			{

				// On the grid, current_folder only advances when the entry is a readable folder, so
				// the file branch uses it unchanged. An unreadable folder does nothing.
				String musique_selectionne= (String) Grid_sdcard.getItemAtPosition(position);
	                   String adress = current_folder + "/" + Grid_sdcard.getItemAtPosition(position);
	                   File file = new File(adress);
	                   // A non-folder, or a folder that cannot be read, goes to the else branch,
	                   // where only audio and playlist names act.
	                   if (file.isDirectory() && file.canRead())
	                   {
	                	    current_folder=adress;
	                        String[] files = file.list();
	                        	scanforjpg(files);
	                        	// As in the list handler, sorting filesList reorders files itself.
	                        	List<String> filesList = Arrays.asList(files);
	     			 		    Collections.sort(filesList); 
	                        	GridView g = (GridView) getActivity().findViewById(R.id.gridView2);
	     			 		 	List Files_Names = new ArrayList<String>();
	     			 			String[] files3;
	     			 			files3=filesList.toArray(new String[0]);
	     			 			int taille = files3.length;
						    	for (int i = 0; i < taille; i++)
						    	{
						    		String adress_song = current_folder + "/" + files[i];
						    		File adress_item = new File(adress_song);
						    		
						    		if (adress_item.isDirectory())
						    		{
						    			String item = files[i];
						    	        Files_Names.add(item);
						    	    }
						    		
						    	}
						    	 for (int i = 0; i < taille; i++)
						    	 {
						    		 String adress_song = current_folder + "/" + files[i];
						    		 File adress_item = new File(adress_song);
						    	 	 if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") )
						    	 	 {	
						    	   	String Musique = files[i];
						    	    Files_Names.add(Musique);
						    	 	 }
						    	 }
						    	 
						    	 for (int i = 0; i < taille; i++)
						    	 {
						    		 String adress_song = current_folder + "/" + files[i];
						    		 File adress_item = new File(adress_song);
						    	 	 if(files[i].endsWith(".m3u")  || files[i].endsWith(".M3u")  || files[i].endsWith(".M3U")  ||files[i].endsWith(".m3U")){	
						    	   	String Musique = files[i];
						    	    Files_Names.add(Musique);
						    	 	 }
						    	 }
							    redraw=true;
							    
							    // Visibility is not touched here, so the grid stays the shown
							    // view.
							    g.setAdapter(new MyCustomAdapter(getActivity(),R.layout.icon_view,Files_Names));
							   
							    if(!DualFragments)textTitlePage.setText(music(current_folder));
							    ((App2Activity) getActivity()).inFolder(current_folder);
							
	                   }else{
	                	   	
	                	   	// An audio name goes to the player with current_folder as both its
	                	   	// folder and the source of the album name, while art is looked for in
	                	   	// dossier_courant.
	                	   	if(adress.endsWith(".3gp")  ||adress.endsWith(".mp3")  ||adress.endsWith(".aac") ||adress.endsWith(".mp4") || adress.endsWith(".m4a") || adress.endsWith(".flac") || adress.endsWith(".MP3") || adress.endsWith(".ogg") || adress.endsWith(".mkv") || adress.endsWith(".wav") )
	                	   	{
	                	   		album(current_folder);
	                	   		
	                	   		File Dossier= new File(dossier_courant); 
		                	    String[] files = Dossier.list(); 
		                	    scanforjpg(files);
	                	   		((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne,current_folder, currentAlbumImage,current_album,false,0,current_folder);
	                	   	}
         			   
	                	   	if(adress.endsWith(".m3u")  || adress.endsWith(".M3u")  || adress.endsWith(".M3U")  ||adress.endsWith(".m3U"))
	                	   	{
		                	 	// Here adress is already the full path of the playlist.
		                	 	String m3uAdresse = adress;
		                	 	List Adresses = readm3u(m3uAdresse);
		                	 	editFavorisDialog2(Adresses);
	                	   	}
	                	        	 
	                   }
                
			}

	});
            
            // First listing of the root given to SetMusicFolder, built with the same three passes
            // as the handlers.
            List Files_Names = new ArrayList<String>();
   		   File file = new File(music_folder);
   		   music_folder2=music_folder;
   		   // Both start at the shown folder. backbutton compares current_folder with music_folder2
   		   // to choose between going up and offering to quit.
   		   current_folder = music_folder2;
   		   	String[] files = file.list();
   		   	scanforjpg(files);
   		   	List<String> filesList = Arrays.asList(files);
    		 Collections.sort(filesList); 
    		 String[] files3;
    	     files3=filesList.toArray(new String[0]);
    	     int taille= files3.length;
   		   	 for (int i = 0; i < taille ; i++)
    	 	{
    	 	 String adress = current_folder + "/" + files[i];
    	 	 File adress_item = new File(adress);
    	 	 if (adress_item.isDirectory()){
    	 	 String item = files[i];
    	     Files_Names.add(item);}
    	 	}
    	 	 for (int i = 0; i < taille; i++)
    	 	 {
    	 	 String adress = current_folder + "/" + files[i];
    	 	 File adress_item = new File(adress);
    	 	 if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") )
    	 	 {	
    	   	String Musique = files[i];
    	    Files_Names.add(Musique);
    	 	 }
    	 	 }
    	 	for (int i = 0; i < taille; i++)
	    	 {
    	 		String adress = dossier_courant + "/" + files[i];
    	 		File adress_item = new File(adress);
	    	 	if(files[i].endsWith(".m3u")  || files[i].endsWith(".M3u")  || files[i].endsWith(".M3U")  ||files[i].endsWith(".m3U")){	
	    	   	String Musique = files[i];
	    	    Files_Names.add(Musique);
	    	 	}
	    	 }
    	    // An empty folder sets no adapter, so whatever the views showed before stays.
    	    if (! (files.length == 0)){
    	 	   // affichage picks the view: a value starting with "l" shows the list with
    	 	   // MyCustomAdapter2, anything else the grid with MyCustomAdapter.
    	 	   if(affichage.startsWith("l"))
    	  	    	{
    	 	    	lv.setVisibility(View.VISIBLE) ;
    	 	    	g.setVisibility(View.INVISIBLE) ;
    	 	    	 redraw = true;
    	 	    	lv.setAdapter(new MyCustomAdapter2(getActivity(),R.layout.icon_view2,Files_Names));
    	 	    	
    	 	    	}else{
    	 	    		g.setVisibility(View.VISIBLE) ;
    	 	    		lv.setVisibility(View.INVISIBLE) ;
    	 	    		 redraw = true;
    	 	    		g.setAdapter(new MyCustomAdapter(getActivity(),R.layout.icon_view,Files_Names));
    	 	    	}
    	    	}
    	       
    }
   
    // Handles Back: climbs one folder and lists it, or at the root asks whether to quit. In single
    // pane it climbs while current_folder differs from music_folder2, in two panes while it
    // differs from folder_selected. A two-pane fragment at folder_selected but away from
    // music_folder2 does nothing.
    public void backbutton(){
    	
    	if (!DualFragments && !current_folder.equals(music_folder2)){
    		Log.i("DOSSIER",""+current_folder);
    		File  current =new File(current_folder);
    		File parent= current.getParentFile();
    		// Example: "/sdcard/Music/A" becomes "/sdcard/Music".
    		current_folder = parent.getAbsolutePath();
   		 	File file = new File(current_folder);
   		 	
   		 	String[] files = file.list();
   		 	scanforjpg(files);
   		 	List<String> filesList = Arrays.asList(files);
    		 Collections.sort(filesList); 
    		 List Files_Names = new ArrayList<String>();
    		 String[] files3;
    		 files3=filesList.toArray(new String[0]);
    		 int taille= files3.length;
    		 
   		   	 for (int i = 0; i < taille ; i++)
    	 	{
    	 	 String adress = current_folder + "/" + files[i];
    	 	 File adress_item = new File(adress);
    	 	 if (adress_item.isDirectory()){
    	 	 String item = files[i];
    	     Files_Names.add(item);}
    	 	}
    	 	 for (int i = 0; i < taille; i++)
    	 	 {
    	 	 String adress = current_folder + "/" + files[i];
    	 	 File adress_item = new File(adress);
    	 	 if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") )
    	 	 {	
    	   	String Musique = files[i];
    	    Files_Names.add(Musique);
    	 	 }
    	 	 }
    	 	 
    	 	for (int i = 0; i < taille; i++)
    	 	 {
    	 	 String adress = current_folder + "/" + files[i];
    	 	 File adress_item = new File(adress);
    	 	 if(files[i].endsWith(".m3u")  || files[i].endsWith(".M3u")  || files[i].endsWith(".M3U")  ||files[i].endsWith(".m3U")  ){	
    	   	String Musique = files[i];
    	    Files_Names.add(Musique);}
    	 	 }
    	    		 	
    	       GridView g = (GridView) getActivity().findViewById(R.id.gridView2);
    	       ListView lv = (ListView) getActivity().findViewById(R.id.ListView2);
    	 	   // This branch sets the adapter without changing visibility, so it relies on the
    	 	   // shown view already matching affichage.
    	 	   if(affichage.startsWith("l"))
    	  	    	{
    	 	    	redraw = true;
    	 	    	lv.setAdapter(new MyCustomAdapter2(getActivity(),R.layout.icon_view2,Files_Names));
    	 	    	
    	 	    	}else{
    	 	    		redraw = true;
    	 	    		g.setAdapter(new MyCustomAdapter(getActivity(),R.layout.icon_view,Files_Names));
    	 	    	}
    	 	    		 ((App2Activity) getActivity()).inFolder(current_folder);
    	 	    		 // The title follows the new folder, single pane only.
    	 	    		 textTitlePage.setText(music(current_folder));
    	}else if(	DualFragments && !current_folder.equals(folder_selected) )
    	{
    		
    		File  current =new File(current_folder);
    		File parent= current.getParentFile();
    		current_folder = parent.getAbsolutePath();
   		 	String[] files = new File(current_folder).list();
   		 	scanforjpg(files);
   		 	List<String> filesList = Arrays.asList(files);
    		 Collections.sort(filesList); 
    		 List Files_Names = new ArrayList<String>();
    		 String[] files3;
    		 files3=filesList.toArray(new String[0]);
    		 int taille= files3.length;
   		   	 for (int i = 0; i < taille ; i++)
    	 	{
    	 	 String adress = current_folder + "/" + files[i];
    	 	 File adress_item = new File(adress);
    	 	 if (adress_item.isDirectory()){
    	 	 String item = files[i];
    	     Files_Names.add(item);}
    	 	}
    	 	 for (int i = 0; i < taille; i++)
    	 	 {
    	 	 String adress = current_folder + "/" + files[i];
    	 	 File adress_item = new File(adress);
    	 	 if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") )
    	 	 {	
    	   	String Musique = files[i];
    	    Files_Names.add(Musique);
    	 	 }
    	 	 }
    	 	for (int i = 0; i < taille; i++)
    	 	 {
    	 	 String adress = current_folder + "/" + files[i];
    	 	 File adress_item = new File(adress);
    	 	 if(files[i].endsWith(".m3u")  || files[i].endsWith(".M3u")  || files[i].endsWith(".M3U")  ||files[i].endsWith(".m3U")){	
    	   	String Musique = files[i];
    	    Files_Names.add(Musique);}
    	 	 }
   		   	
    	       GridView g = (GridView) getActivity().findViewById(R.id.gridView2);
    	       ListView lv = (ListView) getActivity().findViewById(R.id.ListView2);
    	 	   if(affichage.startsWith("l"))
    	  	    	{
    	 	    	// The two-pane branch also sets which view is visible.
    	 	    	lv.setVisibility(View.VISIBLE) ;
    	 	    	g.setVisibility(View.INVISIBLE) ;
    	 	    	redraw = true;
    	 	    	lv.setAdapter(new MyCustomAdapter2(getActivity(),R.layout.icon_view2,Files_Names));
    	 	    	
    	 	    	}else{
    	 	    		g.setVisibility(View.VISIBLE) ;
    	 	    		lv.setVisibility(View.INVISIBLE) ;
    	 	    		redraw = true;
    	 	    		g.setAdapter(new MyCustomAdapter(getActivity(),R.layout.icon_view,Files_Names));
    	 	    	}
    	 	    		 ((App2Activity) getActivity()).inFolder(current_folder);
    }else	if(current_folder.equals(music_folder2)){
    // At the root the user must confirm; yes calls App2Activity.quitter.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.app_name);
    builder.setMessage(R.string.exit);
    builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which)
        {
      	  ((App2Activity) getActivity()).quitter();}
      });
    builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog,int which) {}
    }); 
     AlertDialog alertDialog = builder.create(); 
     alertDialog.show();
    }
    
    }
    public void test(){Toast.makeText(getActivity(), "it's working", Toast.LENGTH_SHORT).show();}
    void recreate(){}
    // Saves one favourites list as Gson JSON under its original name as the preference key; commit
    // writes at once and replaces any earlier list under that key.
    void writeFavoriteList(String OriginalName, List FavoriteAdresses)
    {
    	SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	SharedPreferences.Editor preferencesEdit = prefer.edit();
    	Gson gson = new Gson();
    	String JfavoriteAdresses = gson.toJson(FavoriteAdresses);
    	preferencesEdit.putString(OriginalName, JfavoriteAdresses);
    	preferencesEdit.commit();
    }
    // Saves the two parallel name lists: FavoriteNames holds the names shown to the user,
    // FavoriteOriginalNames the keys the song lists are stored under; entry i of one matches entry
    // i of the other.
    void writeFavoriteNames(List FavoriteNames, List FavoriteOriginalNames)
    {
    	SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	SharedPreferences.Editor preferencesEdit = prefer.edit();
    	Gson gson = new Gson();
    	String JfavoriteNames = gson.toJson(FavoriteNames);
    	String JfavoriteOriginalNames = gson.toJson(FavoriteOriginalNames);
    	preferencesEdit.putString("FavoriteNames", JfavoriteNames);
    	preferencesEdit.putString("FavoriteOriginalNames", JfavoriteOriginalNames);
    	preferencesEdit.commit();
    }
    // Reads the JSON saved under originalName by writeFavoriteList and parses it with Gson into a
    // raw List of song paths.
    List getFavoriteList(String originalName)
    {
    	String json1 = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(originalName, "");
    	Gson gson = new Gson();
    	List rList = gson.fromJson(json1, List.class);
    	return rList;
    }
    // Display names of the favourites lists, in the order the picker dialogs show them.
    List getFavoriteNames()
    {
    	String json1 = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("FavoriteNames", "");
    	Gson gson = new Gson();
    	List rList = gson.fromJson(json1, List.class);
    	return rList;
    }
    // Storage keys of the favourites lists, index-aligned with getFavoriteNames.
    List getFavoriteOriginalNames()
    {
    	String json1 = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("FavoriteOriginalNames", "");
    	Gson gson = new Gson();
    	List rList = gson.fromJson(json1, List.class);
    	return rList;
    }
    // Maps each stored song path to its file name, in the same order; "/sdcard/Music/A/song.mp3"
    // gives "song.mp3".
    List getFavoriteListNames(List favorisAdresses)
    {
    	List rList = new ArrayList<String>();
    	int size = favorisAdresses.size();
    	for (int i = 0; i < size; i++)
    	{
    		String favoris_song = (String) favorisAdresses.get(i);
    		String[] Songs = (favoris_song+"/").split("/");
    		int taille = Songs.length;
    		String title = ""+Songs[taille-1];
    		rList.add(title);
    	}
    	return rList;
    }
    // Appends a song path to the list stored under originalName, starting a new list when
    // getFavoriteList gives null, then saves it. Adding the same path twice stores it twice.
    void addFavori(String favoris, String originalName)
    {
    	List favorisList = getFavoriteList(originalName);
    	if(favorisList!=null)
    	{
    		favorisList.add(favoris);
    	}else{
    		favorisList = new ArrayList<String>();
    		favorisList.add(favoris);
    	}
    	writeFavoriteList(originalName, favorisList);
    }
    // remove(Object) drops only the first entry equal to favoris.
    void removeFavori(String favoris, String originalName)
    {
    	List favorisList = getFavoriteList(originalName);
    	favorisList.remove(favoris);
    	writeFavoriteList(originalName, favorisList);
    }
    // A new list gets the same text as both display name and key, keeping the two name lists the
    // same length; a second list given an existing name shares that key.
    void addFavorisList(String favorisList)
    {
    	List favoriteNames = getFavoriteNames();
    	List favoriteOriginalNames = getFavoriteOriginalNames();
    	favoriteNames.add(favorisList);
    	favoriteOriginalNames.add(favorisList);
    	writeFavoriteNames(favoriteNames, favoriteOriginalNames);
    }
    // i is an int, so the raw List's remove(int) removes by index; removing the same index from
    // both lists keeps them aligned.
    void removeFavorisList(int i)
    {
    	List favoriteNames = getFavoriteNames();
    	List favoriteOriginalNames = getFavoriteOriginalNames();
    	favoriteNames.remove(i);
    	favoriteOriginalNames.remove(i);
    	writeFavoriteNames(favoriteNames, favoriteOriginalNames);
    }
    // Only the display name changes; the key in FavoriteOriginalNames stays, so the songs are
    // still found under the old name. E.g. renaming "Rock" to "Best" keeps the songs under key
    // "Rock".
    void renameFavorisList(String newName, int i)
    {
    	List favoriteNames = getFavoriteNames();
    	List favoriteOriginalNames = getFavoriteOriginalNames();
    	favoriteNames.set(i, newName);
    	writeFavoriteNames(favoriteNames, favoriteOriginalNames);
    }
    // Lets the user add one song path to a new or an existing favourites list. Row 0 is a "new
    // list" entry put in front of the stored names, so row n maps to stored index n-1; e.g. names
    // ["Rock", "Jazz"] show as [new, Rock, Jazz] and row 2 picks "Jazz".
    void editFavorisDialog(final String adresseMusique)
    {
    	List favoriteNames = getFavoriteNames();
    	favoriteNames.add(0, getString(R.string.new_favoris_list));
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(getString(R.string.add_favoris));
    	ListAdapter a = new MyCustomAdapter3(getActivity(), R.layout.view_list3, favoriteNames);
    	builder.setAdapter(a, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item)
    		{
    			switch(item)
    			{
    			case 0:
    				AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
    				builder2.setView(getActivity().getLayoutInflater().inflate(R.layout.addfavoritelist_layout, null));
    				builder2.setTitle(getString(R.string.list_name));
    				builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which)
    					{
    						// editText1 was rebound to this dialog's name field right after show,
    						// so the typed name is read here.
    						String name = editText1.getText().toString();
    						addFavorisList(name);
    						// The list is added to the name lists first, then the song is stored
    						// under its key.
    						addFavori(adresseMusique, name);
    						String add_favoris = getString(R.string.add_favoris2);
    						// The toast names the song through musique_selectionne, the last
    						// long-pressed item.
    						Toast.makeText(getActivity(), musique_selectionne+" "+add_favoris+" "+name+".", Toast.LENGTH_LONG).show();
    						((App2Activity) getActivity()).showFavorite();
    					}
    				});
    				builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {}
    				});
    				Dialog dialog1 = builder2.create();
    				dialog1.show();
    				// Rebinds the shared editText1 field to the name field, which can be looked up
    				// only after show.
    				editText1 = (EditText) dialog1.findViewById(R.id.editNom);
    				break;
    			default:
    				List originalNames = getFavoriteOriginalNames();
    				List names = getFavoriteNames();
    				// The song goes under the original name, while the toast shows the current
    				// display name.
    				String originalName = (String) originalNames.get(item-1);
    				String name = (String) names.get(item-1);
    				addFavori(adresseMusique, originalName);
    				String add_favoris = getString(R.string.add_favoris2);
    				Toast.makeText(getActivity(), musique_selectionne+" "+add_favoris+" "+name+".", Toast.LENGTH_LONG).show();
    				((App2Activity) getActivity()).showFavorite();
    				break;
    			}
    		}
    	});
    	Dialog dialog = builder.create();
    	dialog.show();
    }
    // The same picker as editFavorisDialog, but it stores a whole list of paths, as built by
    // readm3u; the chosen list is replaced by adresses, not appended to.
    void editFavorisDialog2(final List adresses)
    {
    	List favoriteNames = getFavoriteNames();
    	favoriteNames.add(0, getString(R.string.new_favoris_list));
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(getString(R.string.add_favoris));
    	ListAdapter a = new MyCustomAdapter3(getActivity(), R.layout.view_list3, favoriteNames);
    	builder.setAdapter(a, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item)
    		{
    			switch(item)
    			{
    			case 0:
    				AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
    				builder2.setView(getActivity().getLayoutInflater().inflate(R.layout.addfavoritelist_layout, null));
    				builder2.setTitle(getString(R.string.list_name));
    				builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which)
    					{
    						String name = editText1.getText().toString();
    						addFavorisList(name);
    						writeFavoriteList(name, adresses);
    						int songs = adresses.size();
    						String add_favoris;
    						// The message depends on the count: fewer than 2 songs uses
    						// add_favoris4, otherwise add_favoris3; e.g. 5 songs gives "5 "
    						// followed by add_favoris3 and the list name.
    						if(songs<2) add_favoris = getString(R.string.add_favoris4);
    						else add_favoris = getString(R.string.add_favoris3);
    						Toast.makeText(getActivity(), songs+" "+add_favoris+" "+name+".", Toast.LENGTH_LONG).show();
    						((App2Activity) getActivity()).showFavorite();
    					}
    				});
    				builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {}
    				});
    				Dialog dialog1 = builder2.create();
    				dialog1.show();
    				editText1 = (EditText) dialog1.findViewById(R.id.editNom);
    				break;
    			default:
    				List originalNames = getFavoriteOriginalNames();
    				List names = getFavoriteNames();
    				String originalName = (String) originalNames.get(item-1);
    				String name = (String) names.get(item-1);
    				// writeFavoriteList replaces whatever the chosen list held.
    				writeFavoriteList(originalName, adresses);
    				int songs = adresses.size();
    				String add_favoris;
    				if(songs<2) add_favoris = getString(R.string.add_favoris4);
    				else add_favoris = getString(R.string.add_favoris3);
    				Toast.makeText(getActivity(), songs+" "+add_favoris+" "+name+".", Toast.LENGTH_LONG).show();
    				((App2Activity) getActivity()).showFavorite();
    				break;
    			}
    		}
    	});
    	Dialog dialog = builder.create();
    	dialog.show();
    }
    // Keeps only the relative "..\" entries of the playlist and resolves them against the music folder
    List readm3u(String m3uAdresse)
    {
    	BufferedReader br = null;
    	List Adresses = new ArrayList<String>();
    	List Adresses2 = new ArrayList<String>();
    	try {
    		// FileReader decodes the playlist with the platform default charset.
    		br = new BufferedReader(new FileReader(m3uAdresse));
    		String sCurrentLine;
    		while ((sCurrentLine = br.readLine()) != null)
    		{
    			System.out.println(sCurrentLine);
    			// Lines are printed to standard output as read; only those beginning with ..\ are
    			// kept, so absolute paths, #EXTINF lines and any other lines are dropped.
    			if(sCurrentLine.startsWith("..\\")) Adresses.add(sCurrentLine);
    		}
    	} catch (IOException e) {
    		// A read failure keeps the lines read so far, and finally still closes the reader.
    		e.printStackTrace();
    	} finally {
    		if (br != null) {
    			try {
    				br.close();
    			} catch (IOException ex) {
    				ex.printStackTrace();
    			}
    		}
    	}
    	int size = Adresses.size();
    	Log.v("TAG",""+size);
    	for (int i = 0; i < size; i++)
    	{
    		String adresse = (String) Adresses.get(i);
    		// Example with music_folder "/sdcard/Music": "..\A\song.mp3" becomes
    		// "/sdcard/Music\A\song.mp3", then "/sdcard/Music/A/song.mp3". replace acts on every
    		// "..", not only the leading one.
    		adresse = adresse.replace("..", music_folder).replace("\\", "/");
    		Log.v("TAG",adresse);
    		Adresses2.add(adresse);
    	}
    	int size2 = Adresses.size();
    	Log.v("TAG",""+size2);
    	return Adresses2;
    }
    // Recursively collects the full paths of audio files under folder. Songs of subfolders come
    // first, in sorted folder order, then this folder's own files. A folder that cannot be listed
    // holds no songs.
    List getAllSongsInFolder(String folder)
    {
    	List AllSongs = new ArrayList<String>();
    	File file = new File(folder);
    	String[] files = file.list();
    	if (files == null) return AllSongs;
    	List<String> filesList = Arrays.asList(files);
    	// Sorting filesList sorts files itself, so subfolders and songs follow name order.
    	Collections.sort(filesList);
    	List folders_Names = new ArrayList<String>();
    	String[] files3;
    	files3=filesList.toArray(new String[0]);
    	int taille = files3.length;
    	for (int i = 0; i < taille; i++)
    	{
    		String adress = folder + "/" + files[i];
    		File adress_item = new File(adress);
    		if (adress_item.isDirectory()){
    			String item = files[i];
    			folders_Names.add(item);}
    	}
    	// Both branches add this folder's songs the same way; the first also collects each
    	// subfolder's songs before them.
    	if(!folders_Names.isEmpty() && folders_Names!=null)
    	{
    		int folderNumber = folders_Names.size();
    		for (int i = 0; i < folderNumber; i++)
    		{
    			String pointed_folder = folder + "/" + folders_Names.get(i);
    			// Depth follows folder nesting; e.g. for A holding CD1/01.mp3 and 00.mp3 the
    			// result is [A/CD1/01.mp3, A/00.mp3].
    			List subfolderSongs = getAllSongsInFolder(pointed_folder);
    			AllSongs.addAll(subfolderSongs);
    		}
    		for (int i = 0; i < taille; i++)
    		{
    			String adress = folder + "/" + files[i];
    			File adress_item = new File(adress);
    			if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") )
    			{
    				// Full paths are returned here, while the listing passes keep bare names.
    				String Musique = folder + "/" + files[i];
    				AllSongs.add(Musique);
    			}
    		}
    	}else{
    		for (int i = 0; i < taille; i++)
    		{
    			String adress = folder + "/" + files[i];
    			File adress_item = new File(adress);
    			if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") )
    			{
    				String Musique = folder + "/" + files[i];
    				AllSongs.add(Musique);
    			}
    		}
    	}
    	return AllSongs;
    }
	// Scales bm to newWidth keeping its aspect ratio and recycles bm, so callers use only the
	// returned bitmap afterwards. Example: 400x200 with newWidth 100 gives aspect 2.0, height 50
	// and a scale of 0.25 on both axes.
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        float aspectRatio = bm.getWidth() /
                (float) bm.getHeight();
        int width = bm.getWidth();
        int height = bm.getHeight();
        float newHeight = newWidth / aspectRatio;
        float scaleWidth = newWidth;
        float scaleHeight = newHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth / width, scaleHeight / height);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        bm.recycle();
        return resizedBitmap;
    }
    // Rereads the preferences and redraws current_folder in the chosen view. If the music folder
    // setting differs from the field read in onActivityCreated, browsing restarts at the new root.
    void showFolders(boolean DualFragments)
    {
    	ListView lv = (ListView) getActivity().findViewById(R.id.ListView2);
    	GridView g = (GridView) getActivity().findViewById(R.id.gridView2);
    	SharedPreferences prefer = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	prefer.getString("RECENT", "A");
    	Icons = prefer.getBoolean("Icons",false);
    	affichage = prefer.getString("viewer", "g");
    	String music_folder0 = ""+prefer.getString("music_folder", "/");
    	if(!music_folder0.equals(music_folder))
    	{
    		current_folder = music_folder0;
    		music_folder2 = current_folder;
    	}
    	// When the setting is unchanged, the folder being browsed is listed again as is.
    	File file = new File(current_folder);
    	String[] files = file.list();
    	scanforjpg(files);
    	List<String> filesList = Arrays.asList(files);
    	Collections.sort(filesList);
    	List Files_Names = new ArrayList<String>();
    	String[] files3;
    	files3=filesList.toArray(new String[0]);
    	int taille = files3.length;
    	for (int i = 0; i < taille ; i++)
    	{
    		String adress = current_folder + "/" + files[i];
    		File adress_item = new File(adress);
    		if (adress_item.isDirectory()){
    			String item = files[i];
    			Files_Names.add(item);}
    	}
    	for (int i = 0; i < taille; i++)
    	{
    		String adress = current_folder + "/" + files[i];
    		File adress_item = new File(adress);
    		if(files[i].endsWith(".3gp")  ||files[i].endsWith(".mp3")  ||files[i].endsWith(".MP3")  ||files[i].endsWith(".aac") ||files[i].endsWith(".mp4") || files[i].endsWith(".m4a") || files[i].endsWith(".flac") || files[i].endsWith(".ogg") || files[i].endsWith(".mkv") || files[i].endsWith(".wav") )
    		{
    			String Musique = files[i];
    			Files_Names.add(Musique);
    		}
    	}
    	for (int i = 0; i < taille; i++)
    	{
    		String adress = dossier_courant + "/" + files[i];
    		File adress_item = new File(adress);
    		if(files[i].endsWith(".m3u")  || files[i].endsWith(".M3u")  || files[i].endsWith(".M3U")  ||files[i].endsWith(".m3U")){
    			String Musique = files[i];
    			Files_Names.add(Musique);
    		}
    	}
    	// As in SetMusicFolder, an empty folder leaves both views unchanged.
    	if (! (files.length == 0)){
    		if(affichage.startsWith("l"))
    		{
    			lv.setVisibility(View.VISIBLE) ;
    			g.setVisibility(View.INVISIBLE) ;
    			redraw = true;
    			lv.setAdapter(new MyCustomAdapter2(getActivity(),R.layout.icon_view2,Files_Names));
    		}else{
    			g.setVisibility(View.VISIBLE) ;
    			lv.setVisibility(View.INVISIBLE) ;
    			redraw = true;
    			g.setAdapter(new MyCustomAdapter(getActivity(),R.layout.icon_view,Files_Names));
    		}
    	}
    }
	// Loads the embedded cover of a song
	class ImageGetTask2 extends AsyncTask<String, Void, Bitmap> {
		   /**
		    * Row position this task was started for, compared with the holder's position before
		    * the result is shown.
		    */
		   private int mPosition;
		   private ViewHolder mHolder;
		   
		    public ImageGetTask2(int position, ViewHolder holder) {
		        mPosition = position;
		        mHolder = holder;
		    }

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap;
				// params[0] is the folder and params[1] the file name; the cache key is the bare
				// name, so a cached cover is reused for any file with that name.
				if(cache.get(params[1])!=null)
				{
					bitmap = (Bitmap) cache.get(params[1]);
	     		}else{
	     			byte[] cover_array = null;
   		
		    		try
		    		{
		    		// MediaMetadataRetriever reads the embedded picture; any exception is ignored
		    		// and leaves cover_array null, which leads to the music icon.
		    		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
	    			metaRetriever.setDataSource(params[0]+"/"+params[1]);
	    			cover_array = metaRetriever.getEmbeddedPicture();
	    			metaRetriever.release();
	    			}catch(Exception e){}
										
					if(cover_array!=null)
					{
					bitmap = BitmapFactory.decodeByteArray(cover_array,0,cover_array.length);
		     	
					if(bitmap!=null)
					{
						// Covers over 100 pixels on either side are scaled to width 100; e.g.
						// 500x500 becomes 100x100, and the original is recycled.
						if (bitmap.getWidth() > 100 || bitmap.getHeight() > 100) {
							Bitmap resized = getResizedBitmap(bitmap,100);
							cache.put(params[1],resized);
							bitmap=resized;
							
				     		}else{
				     			cache.put(params[1],bitmap);
				     				}
				     	}else{
				     		// Bytes that do not decode also get the music icon, which is cached
				     		// too so the file is not read again.
				     		bitmap = BitmapFactory.decodeResource(getResources(),
									R.drawable.icon_music);
						 cache.put(params[1],bitmap);
				     		}}
			     	 	else{
			     		bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.icon_music);
					 cache.put(params[1],bitmap);
			     		}	
		     	}
		     	return bitmap;
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
		        // Rows are recycled: if the holder now shows another position, this late result is
		        // dropped.
		        if (mHolder.position == mPosition) {
		            mHolder.icon.setImageBitmap(bitmap);
		        }
		    }
	}
	// Loads the folder's jpg as its icon
	class ImageGetTask extends AsyncTask<String, Void, Bitmap> {
		   private int mPosition;
		   private ViewHolder mHolder;
		   
		    public ImageGetTask(int position, ViewHolder holder) {
		        mPosition = position;
		        mHolder = holder;
		    }

			@Override
			protected Bitmap doInBackground(String... params) {
    			Bitmap bitmap;
				// The same cache as song covers, keyed by the folder's bare name.
				if(cache.get(params[1])!=null)
		    	{
		    		bitmap = (Bitmap) cache.get(params[1]);
		    	}else{
		    		Log.v("test"," not cached");
		    		File folder= new File(params[0]+"/"+params[1]);
		    		String[] files = folder.list();
		    		// scanforjpg on the subfolder sets art and currentAlbumImage, read on the next
		    		// lines.
		    		scanforjpg(files);
		    				if(art)
		    				{
		    					bitmap=BitmapFactory.decodeFile(params[0]+"/"+params[1]+"/"+currentAlbumImage);
		    					// An image that fails to decode falls back to the folder icon, so
		    					// the size check below has a bitmap.
		    					if (bitmap == null) bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_folder);
		    					
		    					// Large images are scaled to width 100, as covers are.
		    					if (bitmap.getWidth() > 100 || bitmap.getHeight() > 100) {
	    				     		Bitmap resized = getResizedBitmap(bitmap,100);
	    				     		cache.put(params[1],resized);
	    				     		
	    				     		bitmap=resized;
	    				     		}else{
	    				     			cache.put(params[1],bitmap);
	    				     			}
										
		    				}	
		    				else{
	    			// A folder with no jpg gets the folder icon, cached so the scan is skipped
	    			// next time.
	    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_folder);
	    		cache.put(params[1],bitmap);
	    				}
		    	}
		     	return bitmap;
		     	
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
		        if (mHolder.position == mPosition) {
		            mHolder.icon.setImageBitmap(bitmap);
		        }
		    }
	}
	// Row views kept in the row's tag, so getView skips findViewById on recycled rows; position is
	// updated on each bind and checked by the image tasks.
	private static class ViewHolder {
		   public ImageView icon;
		   public int position;
		   public TextView text;
		  }
	// Plain text rows for the favourites picker; a new row is inflated on every call and
	// convertView is not reused.
	public class MyCustomAdapter3 extends ArrayAdapter<String> {
		public MyCustomAdapter3(Context context, int textViewResourceId, List<String> filesList) {
			super(context, textViewResourceId, filesList);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = getActivity().getLayoutInflater().inflate(R.layout.view_list3, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textViewlist);
			label.setText(getItem(position));
			return row;
		}
	}
	// List rows for a folder listing, icon plus name; item paths are built from current_folder at
	// draw time.
	public class MyCustomAdapter2 extends ArrayAdapter<String> {
		
    	public MyCustomAdapter2(Context context, int textViewResourceId, List<String> filesList) {
   		 super(context, textViewResourceId, filesList);
   		 // Stores the item count in the fragment's size field.
   		 size = filesList.size();
    	}
 
   	@Override
   	 public View getView(final int position, View convertView, ViewGroup parent) 
   	{
    	final ViewHolder holder;
    	// The static icon (folder, music or playlist) is set only here, when a row is first
    	// inflated.
    	if (convertView==null){
    		convertView = getActivity().getLayoutInflater().inflate(
    	  R.layout.icon_view2, parent, false);
    	  holder = new ViewHolder();	
 	   
    	holder.text = (TextView) convertView.findViewById(R.id.textView2); 
    	holder.icon = (ImageView) convertView.findViewById(R.id.icon2);
    	
    	holder.position = position;
    	// This is where dossier_courant gets its value: drawing a row copies current_folder into
    	// it.
    	dossier_courant = current_folder;
    	String adresse_item = dossier_courant+"/"+getItem(position);
    	File file = new File(dossier_courant+"/"+getItem(position));
    	if (file.isDirectory()){
        	holder.icon.setImageResource(R.drawable.icon_folder);}
        else {
           // Names that are neither audio nor .m3u get no icon set here; this check also accepts
           // .Mp3.
           if(!(getItem(position).endsWith(".3gp") ||getItem(position).endsWith(".mp3") || getItem(position).endsWith(".MP3") ||getItem(position).endsWith(".Mp3")|| getItem(position).endsWith(".aac") || getItem(position).endsWith(".mp4") || getItem(position).endsWith(".m4a") || getItem(position).endsWith(".flac") || getItem(position).endsWith(".ogg") || getItem(position).endsWith(".mkv") || getItem(position).endsWith(".wav")))
           {    
			if(getItem(position).endsWith(".m3u")  ||  getItem(position).endsWith(".M3u")  || getItem(position).endsWith(".M3U")  ||getItem(position).endsWith(".m3U")){	
	    	  holder.icon.setImageResource(R.drawable.icon_m3u);
			}
	    	               
           }else {
        	 holder.icon.setImageResource(R.drawable.icon_music);
        	   }
           }
    	convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	String Musique = getItem(position);
    	// Text and position are set on every bind, new or recycled row.
    	holder.text.setText(Musique);
    	holder.position = position;
    	dossier_courant = current_folder;
    	String adresse_item = dossier_courant+"/"+getItem(position);
    	File file = new File(dossier_courant+"/"+getItem(position));
    	if (file.isDirectory()){
           		// With Icons and redraw on, folders load their jpg and audio files their embedded
           		// cover in the background; each bind starts a new task, and the cache saves
           		// repeated reads.
           		if(Icons && redraw)
           		{
                             new ImageGetTask(position,holder).execute(current_folder,getItem(position));
           		}
     		}
        else {
           if(getItem(position).endsWith(".3gp") ||getItem(position).endsWith(".mp3") || getItem(position).endsWith(".MP3") ||getItem(position).endsWith(".Mp3")|| getItem(position).endsWith(".aac") || getItem(position).endsWith(".mp4") || getItem(position).endsWith(".m4a") || getItem(position).endsWith(".flac") || getItem(position).endsWith(".ogg") || getItem(position).endsWith(".mkv") || getItem(position).endsWith(".wav") )
           {
               		if(Icons && redraw){
                         new ImageGetTask2(position,holder).execute(current_folder,getItem(position));
                      	}
        	   }
           			}

    	return convertView;}
    }
	public class MyCustomAdapter extends ArrayAdapter<String> {
		
    	/**
    	 * Grid cells for a folder listing, built like MyCustomAdapter2's rows but from icon_view.
    	 */
    	public MyCustomAdapter(Context context, int textViewResourceId, List Files_Names) {
   		 super(context, textViewResourceId, Files_Names);
   		 size = Files_Names.size();
    	}
 
   	@Override
   	 public View getView(final int position, View convertView, ViewGroup parent) 
   	{
    	final ViewHolder holder;
    	if (convertView==null){
    		convertView = getActivity().getLayoutInflater().inflate(
    	  R.layout.icon_view, parent, false);
    	  holder = new ViewHolder();	
 	   
    	holder.text = (TextView) convertView.findViewById(R.id.sleepText); 
    	holder.icon = (ImageView) convertView.findViewById(R.id.icon);
    	
    	holder.position = position;
    	// Only a newly inflated cell sets dossier_courant; binding a recycled cell does not.
    	dossier_courant = current_folder;
    	String adresse_item = dossier_courant+"/"+getItem(position);
    	File file = new File(dossier_courant+"/"+getItem(position));
    	if (file.isDirectory()){
        	holder.icon.setImageResource(R.drawable.icon_folder);}
        else {
           if(!(getItem(position).endsWith(".3gp") ||getItem(position).endsWith(".mp3") || getItem(position).endsWith(".MP3") ||getItem(position).endsWith(".Mp3")|| getItem(position).endsWith(".aac") || getItem(position).endsWith(".mp4") || getItem(position).endsWith(".m4a") || getItem(position).endsWith(".flac") || getItem(position).endsWith(".ogg") || getItem(position).endsWith(".mkv") || getItem(position).endsWith(".wav")))
           {    
			if(getItem(position).endsWith(".m3u")  ||  getItem(position).endsWith(".M3u")  || getItem(position).endsWith(".M3U")  ||getItem(position).endsWith(".m3U")){	
	    	  holder.icon.setImageResource(R.drawable.icon_m3u);
			}
	    	               
           }else {
        	 holder.icon.setImageResource(R.drawable.icon_music);
        	   }
           }
    	convertView.setTag(holder);
    	}else{
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	String Musique = getItem(position);
    	holder.text.setText(Musique);
    	holder.position = position;
    	
    	// Paths come straight from current_folder on every bind.
    	File file = new File(current_folder+"/"+getItem(position));
    	if (file.isDirectory()){
           		if(Icons && redraw)
           		{
                             new ImageGetTask(position,holder).execute(current_folder,getItem(position));
           		}
     		}
        else {
           if(getItem(position).endsWith(".3gp") ||getItem(position).endsWith(".mp3") || getItem(position).endsWith(".MP3") ||getItem(position).endsWith(".Mp3")|| getItem(position).endsWith(".aac") || getItem(position).endsWith(".mp4") || getItem(position).endsWith(".m4a") || getItem(position).endsWith(".flac") || getItem(position).endsWith(".ogg") || getItem(position).endsWith(".mkv") || getItem(position).endsWith(".wav") )
           {
               		if(Icons && redraw){
                         new ImageGetTask2(position,holder).execute(current_folder,getItem(position));
                      	}
        	   }
           			}

    	return convertView;}
    }
}
