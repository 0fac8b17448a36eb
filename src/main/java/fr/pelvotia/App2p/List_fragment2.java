/*
 * This fragment fills one ListView with content that depends on the current tab: a single "all"
 * row, the user's named favorite lists, or the sub-folders and audio files of the configured music
 * folder. It hands choices to App2Activity for playback. Long presses open menus to play, rename,
 * delete, add to a favorite list or edit ID3 tags. get_Tab sets the tab field and fills the list,
 * and the listeners installed by SetMusicFolder read that field on every tap, so the tab decides
 * what a position means. Favorites live in the default SharedPreferences as Gson JSON arrays.
 * Helper methods pass the current album, cover image and selection between each other and the
 * dialogs through shared fields.
 */
package fr.pelvotia.App2p;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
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

public class List_fragment2 extends Fragment {
	/**
	 * Last list position tapped in the favorites or folder tab; it is only assigned in this code
	 * and never read.
	 */
	int mCurPosition = 0;
	boolean mDualFragments = false;
	public static final String ARG_MUSIC_FOLDER = "arg_music_folder";
	public static final String ARG_AFFICHAGE = "arg_affichage";
	String music_title;
	String music_titleEdited;
	String artist;
	String album;
	String year;
	String yearEdited;
	String artistEdited;
	String albumEdited;
	/**
	 * Read only by get_Tab when it builds the path of each folder entry.
	 */
	String current_folder;
	/**
	 * Folder whose entries the folder tab lists; get_Tab reloads it from the "music_folder"
	 * preference.
	 */
	String music_folder;
	String music_folder2;
	String music_folder4;
	/**
	 * Full path of the entry under the latest long press in the folder tab; the delete,
	 * add-to-favorites, play-all and tag-edit actions read it when their dialog buttons are
	 * pressed.
	 */
	String adress_item2;
	String adress_item1;
	String musique_selectionne;
	String current_album;
	String theme;
	String item;
	String item2;
	/**
	 * Output of scanforjpg: a bare file name (not a path) of an image in the folder, or "noart";
	 * it is passed to the activity next to current_album.
	 */
	String currentAlbumImage;
	File fselected;
	/**
	 * Current tab as set by get_Tab: 0 for the single "all" row, 1 for favorite lists, 2 for the
	 * music folder.
	 */
	int tab;
	Number track_number;
	Number track_numberEdited;
	boolean art;
	/**
	 * Shared by the rename, new-list and tag dialogs; each dialog reassigns it after show(), and
	 * its OK callback reads it at click time.
	 */
	EditText editText1;
	EditText editText2;
	EditText editText3;
	EditText editText4;
	EditText editText5;
	/**
	 * musique and metadata keep what MyID3 read from fselected, so the tag editor's Edit button
	 * can write changes back into the same set.
	 */
	MusicMetadata metadata;
	MusicMetadataSet musique;
	String genre;
	String genreEdited;
	String affichage;
	/**
	 * Index of the favorite list under the latest long press; originalNameListSelected holds the
	 * stored key of that list.
	 */
	int Listnumber;
	String originalNameListSelected;
	String dossier_courant;

	/**
	 * Inflates list_fragment2 without attaching it; the ListView it holds is looked up later
	 * through the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_fragment2, container, false);
	}
	/**
	 * Reads the "music_folder" preference and installs the list listeners once the activity
	 * exists, because SetMusicFolder finds the ListView through getActivity().
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		GridView gridView = (GridView) getActivity().findViewById(R.id.gridView2);
		music_folder = "" + SP.getString("music_folder", "");
		SetMusicFolder(music_folder, true, affichage);
	}

	/**
	 * Stores the last path segment of the folder in current_album; String.split drops trailing
	 * empty strings, so "/sdcard/Music/Album" gives segments "", "sdcard", "Music", "Album" and
	 * the result "Album".
	 */
	void album(String current_folder){
		String[] segments = (current_folder + "/").split("/");
		int taille = segments.length;
		current_album = "" + segments[taille - 1];
	}
	/**
	 * Scans the entry names for one containing ".jpg" (case-sensitive, anywhere in the name); a
	 * later match overwrites an earlier one, so the last match in array order wins, and with no
	 * match the result is "noart".
	 */
	void scanforjpg(String[] Songs){
		art = false;
		int taille = Songs.length;

		for (int i = 0; i < taille ; i++) {
			if (Songs[i].contains(".jpg")){
				currentAlbumImage = Songs[i];
				art = true;
			}
		}
		if (art == false){
			currentAlbumImage = "noart";
		}
	}

	/**
	 * Returns the last path segment, e.g. "/sdcard/Music/a.mp3" gives "a.mp3"; a path without "/"
	 * is returned whole.
	 */
	String music(String adresse){
		String[] segments = (adresse + "/").split("/");
		int taille = segments.length;
		String music = "" + segments[taille - 1];
		return music;
	}
	/**
	 * Inside the listeners below, music_folder names this parameter, captured when the method
	 * runs, not the field that get_Tab later rewrites; affichage2 and DualFragments are only
	 * stored.
	 */
	public void SetMusicFolder(String music_folder, Boolean DualFragments, String affichage2) {
		affichage = affichage2;
		mDualFragments = DualFragments;
		ListView lv = (ListView) getActivity().findViewById(R.id.ListView0);
		// A plain tap in the favorites tab selects the list; in the folder tab it opens a readable
		// directory or plays an audio file, and tab 0 does nothing here.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				switch (tab) {	
				case 1: //favoris
					selectPosition(position);
					mCurPosition = position;
					saveListPosition(position);
					break;

				case 2://dossier

					// The tapped entry's path is built from the folder captured above, so it names
					// a direct child of that folder.
					String filestring = music_folder + "/" + parent.getItemAtPosition(position) ;
					File file = new File(filestring);

					if(file.isDirectory()) {
						if (file.canRead()){ // cette ligne sert de gestion
							// d'erreur, elle vérifie que l'on a la permission
							// de lire le fichier afin d'éviter un FC.
							selectPosition(position);
							mCurPosition = position;
							saveListPosition(position);

						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.error_dialog);
							builder.setMessage(R.string.permissions_dialog);
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							Dialog dialog = builder.create();
							dialog.show();
						}
					} else {
						// For a file, the album name and cover are taken from the folder the file
						// sits in before playback starts; the last two arguments mark a plain
						// folder play starting at index 0.
						String musique = ""+parent.getItemAtPosition(position);
						// populate art & album
						album(music_folder);
						File file3 = new File(music_folder);
						String[] Songs = file3.list();
						scanforjpg(Songs);
						// The extension tests are case-sensitive. Only ".AAC" and ".MP3" have an
						// upper-case variant in this list.
						if ( musique.endsWith(".3gp") || musique.endsWith(".aac") || musique.endsWith(".AAC") || musique.endsWith(".mp4") || musique.endsWith(".m4a") || musique.endsWith(".flac") || musique.endsWith(".mp3") || musique.endsWith(".MP3") || musique.endsWith(".ogg") || musique.endsWith(".mkv") || musique.endsWith(".wav")){
							((App2Activity) getActivity()).onObjetChoisi2(musique, music_folder, currentAlbumImage, current_album, false, 0, music_folder);
							Log.e("musique : ", musique);
							Log.e("dossier principale : ", music_folder);
							Log.e("dossier : ", current_album);
							Log.e("album_image : ", currentAlbumImage);
						}
					}
					break;
				} }
		});
		// Returning true at the end consumes the long press, so the plain click listener above
		// does not also fire.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				switch (tab) {

				case 1://favoris
					// The displayed name, which may be a renamed label, goes into the dialog
					// title; getOriginalName maps the same index to the preference key that holds
					// the list's addresses.
					musique_selectionne = "" + arg0.getItemAtPosition(position);
					Listnumber = position;
					originalNameListSelected = getOriginalName(Listnumber);
					final String[] listeStrings2 = {getString(R.string.play),getString(R.string.rename), getString(R.string.delete)};
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(musique_selectionne);

					builder.setItems(listeStrings2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, final int item) {


							switch (item){

							case 0: //Lire tout
								// In this branch item is always 0, so getAdresse returns the first
								// stored address; its folder gives the album name and cover, and
								// the list's first song name is passed on with true and the list's
								// index.
								String adresse = getAdresse(item, originalNameListSelected);
								dossier_courant = get_current_folder(adresse);
								album(dossier_courant);
								// This overload lists the folder itself, unlike the array version
								// used elsewhere.
								scanforjpg(dossier_courant);
								List<String> favoris_adresses2 = getFavoriteList(originalNameListSelected);
								List<String> favoris_names2 = getFavoriteListNames(favoris_adresses2);
								musique_selectionne = favoris_names2.get(item);
								((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne,dossier_courant,currentAlbumImage,current_album,true, Listnumber, music_folder);
								break;
							case 1://Renommer
								editFavorisListNameDialog(position, musique_selectionne);
								break;
							case 2://Supprimer
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(getString(R.string.delete));
								builder.setMessage(getString(R.string.dialog_file) + " "+ musique_selectionne + " " + getString(R.string.from_favoris) + "?");
								builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The two name arrays lose the same index, which keeps
										// them parallel; afterwards the list is rebuilt, and the
										// empty-state text is shown or hidden with the first list
										// selected.
										removeFavorisList(position);
										List<String> my_list = getFavoriteNames();
										ListView lv = (ListView) getActivity().findViewById(R.id.ListView0);
										MyCustomAdapter adapter = new MyCustomAdapter(getActivity(),R.layout.icon_view2,my_list);
										lv.setAdapter(adapter);
										TextView empty_text_text = (TextView) getActivity().findViewById(R.id.empty_favoris);
										if (my_list != null && !my_list.isEmpty()) {
											empty_text_text.setText(getString(R.string.empty_fav));
											empty_text_text.setVisibility(View.INVISIBLE);
											selectPosition(0);
										} else
										{
											empty_text_text.setText(getString(R.string.empty_fav));
											empty_text_text.setVisibility(View.VISIBLE);
										}
									}
								});
								builder.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {}
								});
								builder.show();
								break;
							}
						}
					});
					Dialog dialog = builder.create();
					dialog.show();

					break;

				case 2://dossier
					// The entry path is built from the captured folder; a directory gets a
					// one-item menu, and anything else gets play, delete, add to favorites and
					// edit tags, in that index order.
					adress_item1 = music_folder + "/" + arg0.getItemAtPosition(position);
					final File file = new File(adress_item1);
					musique_selectionne = "" + arg0.getItemAtPosition(position);
					final String[] listeStrings = {getString(R.string.play),getString(R.string.delete), getString(R.string.add_favoris),getString(R.string.edittags)};

					if(file.isDirectory() ) {
						final String[] listeStrings3 = {getString(R.string.play)};
						adress_item1 = music_folder + "/" + arg0.getItemAtPosition(position);
						final File file2 = new File(adress_item1);
						AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity());
						builder3.setTitle(musique_selectionne);

						builder3.setItems(listeStrings3, new DialogInterface.OnClickListener() {


							public void onClick(DialogInterface dialog, final int item) {


								switch (item){


								case 0: //Lire tout
									// Collects every audio file under the directory, recursively;
									// sub-folder songs come first, so for /m holding A/x.mp3 and
									// b.mp3 playback starts at "/m/A/x.mp3", with folder "/m/A"
									// and album "A".
									List<String> Files_Names = getAllSongsInFolder(adress_item1);
									if (Files_Names.size() > 0){
										String adress = get_current_folder(Files_Names.get(0));
										File file2 = new File(adress);
										String[] Songs2 = file2.list();
										scanforjpg(Songs2);
										album(adress);
										musique_selectionne = music(Files_Names.get(0));
										Log.v("TAG", "" + adress_item1);
										Log.v("TAG", "" + adress);
										((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne,adress, currentAlbumImage, current_album, false, 0, adress_item1);
									}
									break;
								}
							}
						});

						Dialog dialog2 = builder3.create();
						dialog2.show();
					} else {
						// These menu indices follow listeStrings: 0 play, 1 delete, 2 add to
						// favorites, 3 edit tags.
						AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());

						builder2.setItems(listeStrings, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int item) {


								switch (item){
								case 0: // Lire

									// Cover and album are derived from the listed folder, because
									// the selected file is its direct child.
									File file = new File(music_folder);
									String[] Songs = file.list();
									scanforjpg(Songs);
									album(music_folder);
									((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne, music_folder, currentAlbumImage, current_album, false, 0, music_folder);

									break;
								case 1://Supprimer
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle(getString(R.string.delete));
									builder.setMessage(getString(R.string.dialog_file) + " "+ musique_selectionne + "?");
									builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// After deleting, every entry of the folder is listed
											// again in sorted order, without the directories-first
											// order and the extension filter that get_Tab applies.
											File file = new File(adress_item1);
											file.delete();
											File file2 = new File(music_folder);
											String[] Songs2 = file2.list();
											List<String> wordList2 = Arrays.asList(Songs2);
											Collections.sort(wordList2);
											ListView lv = (ListView) getActivity().findViewById(R.id.ListView0);
											MyCustomAdapter adapter = new MyCustomAdapter(getActivity(),R.layout.icon_view2,wordList2);
											lv.setAdapter(adapter);

										}
									});
									builder.setNegativeButton(R.string.no,
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {}
									});
									builder.show();

									break;
								case 2:// Ajoutez aux favoris

									// Passes the full path, so favorite lists store absolute
									// addresses rather than bare file names.
									editFavorisDialog(adress_item1);

									break;
								case 3: // modifier Tags
									// The tags are read into fields so that the Edit button can
									// write the same MusicMetadataSet back. If reading fails, no
									// editor opens.
									fselected = new File(adress_item1);
									try {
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
									AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
									builder2.setView(getActivity().getLayoutInflater()
											.inflate(R.layout.editsong_layout, null));
									builder2.setTitle(musique_selectionne);
									builder2.setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Only title, artist, album and track number are
											// written back; genre and year are read but not
											// offered for editing.
											music_titleEdited = editText1.getText().toString();
											artistEdited = editText2.getText().toString();
											albumEdited = editText3.getText().toString();
											String track_numberText;
											track_numberText = editText4.getText().toString();
											// An empty field becomes track 0; text that is not a
											// whole number makes Integer.parseInt throw
											// NumberFormatException, which is not caught here.
											if (!track_numberText.isEmpty()){
												track_numberEdited = Integer.parseInt(editText4.getText().toString());
											} else
												track_numberEdited = 0;
											metadata.setSongTitle(music_titleEdited);
											metadata.setArtist(artistEdited);
											metadata.setAlbum(albumEdited);
											if (track_numberEdited != null){
												metadata.setTrackNumber(track_numberEdited);
											}
											try {
												// Write failures of each kind are only printed, and
												// the user sees no message.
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
									builder2.setNegativeButton(R.string.cancel,
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {}
									});
									Dialog dialog1 = builder2.create();
									dialog1.show();
									// The EditTexts exist only after show() has built the dialog
									// content, so they are looked up and filled after the call; a
									// null track number leaves the fourth field empty.
									editText1 = (EditText) dialog1
											.findViewById(R.id.editNom);

									editText1.setText(music_title, TextView.BufferType.EDITABLE);
									editText2 = (EditText) dialog1
											.findViewById(R.id.editText2);

									editText2.setText(artist, TextView.BufferType.EDITABLE);
									editText3 = (EditText) dialog1
											.findViewById(R.id.editText3);

									editText3.setText(album, TextView.BufferType.EDITABLE);
									editText4 = (EditText) dialog1
											.findViewById(R.id.editText4);

									if (track_number != null){
										editText4.setText(track_number.toString(), TextView.BufferType.EDITABLE);
									}
									break;
								}
							}
						});

						Dialog dialog2 = builder2.create();
						dialog2.show();
					}
					break;
				}
				return true;
			}

		});
	}

	/**
	 * Saves and checks the row, then reports it: in the favorites tab the list's original name
	 * goes to the activity, and in the folder tab only a directory entry is reported and opened
	 * with inFolder.
	 */
	public void selectPosition(int index) {
		saveListPosition(index);
		ListView lv = (ListView) getActivity().findViewById(R.id.ListView0);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setItemChecked(index, true);
		switch (tab) {
		case 1://Favoris
			List<String> favoris_names = getFavoriteOriginalNames();
			// The index must be valid for the stored original-name array, which stays parallel to
			// the displayed names.
			String list_selected = favoris_names.get(index);
			((App2Activity) getActivity()).onObjetChoisi(list_selected, tab, index);
			break;
		case 2:  //dossier
			String filestring = music_folder + "/" + lv.getItemAtPosition(index);
			File file = new File(filestring);
			// The null check covers an index past the end of the adapter, such as a saved position
			// from a longer list; in that case nothing is reported.
			if (lv.getItemAtPosition(index) != null && file.isDirectory())
			{
				String dossier_selectionne = music_folder + "/" + lv.getItemAtPosition(index);

				File file2 = new File(music_folder);
				String[] Songs2 = file2.list();
				List<String> wordList2 = Arrays.asList(Songs2);
				Collections.sort(wordList2);
				((App2Activity) getActivity()).onObjetChoisi(dossier_selectionne, tab, index);
				((App2Activity) getActivity()).inFolder(dossier_selectionne);

			}
			break;
		}
	}

	/**
	 * Keeps a most-recent-first list under the keys "favoris0", "favoris1", … with its length in
	 * "favoris"; stored [a, b, c] plus b gives [b, a, c], and adding d to that gives [d, b, a, c].
	 */
	public void writeFavoris(String share_selectedSong){            
		List<String> favoris_list = new ArrayList<String>();
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor SPE = SP.edit();
		int N_favoris = SP.getInt("favoris", 0);
		int i=0;
		for(;i<N_favoris;i++)
		{
			String favoris = SP.getString("favoris"+i, "");
			favoris_list.add(i, favoris);
		}
		// List.remove(Object) drops only the first equal entry, so an address stored more than
		// once keeps its other copies.
		if (favoris_list.contains(share_selectedSong)){
			favoris_list.remove(share_selectedSong); 
			favoris_list.add(0, share_selectedSong);
		}else{
			favoris_list.add(0, share_selectedSong);
		} 
		N_favoris = favoris_list.size();
		for(i=0; i < N_favoris; i++)
		{
			String recent_song2 = favoris_list.get(i);
			SPE.putString("favoris" + i, recent_song2);
			SPE.commit();
		}
		// After the loop i equals the new size, which becomes the stored count.
		SPE.putInt("favoris", i);
		SPE.commit();
	}
	/**
	 * Sets the tab that the click listeners and saveListPosition use, fills the list for it, and
	 * restores the last selection; the listeners read tab at click time.
	 */
	void get_Tab(int tab_){
		tab = tab_;
		List<String> my_list;
		my_list = new ArrayList<String>();
		ListView lv = (ListView) getActivity().findViewById(R.id.ListView0);
		switch (tab) {
		// Tab 0 shows one "all" row and selects it at once.
		case 0://morceau
			my_list.add(getString(R.string.all));
			MyCustomAdapter adapter0 = new MyCustomAdapter(getActivity(),R.layout.icon_view2,my_list);
			lv.setAdapter(adapter0);
			selectPosition(0);
			break;
		case 1: // favoris

			my_list = getFavoriteNames();
			MyCustomAdapter adapter = new MyCustomAdapter(getActivity(),R.layout.icon_view2,my_list);
			lv.setAdapter(adapter);

			if (my_list != null && !my_list.isEmpty()) { 
				SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// A saved position of 1000 skips the automatic selection; any other value is
				// passed to selectPosition, 0 by default.
				int Position = SP.getInt("listPositionTab1",0);
				int testposition = 1000;
				if (Position != testposition){
					selectPosition(Position);
				}
			} 
			break;

		case 2://dossier
			SharedPreferences SP2 = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// The fallback here is "/", not "" as in onActivityCreated.
			music_folder = "" + SP2.getString("music_folder", "/");

			File file = new File(music_folder);
			String[] Songs = file.list();
			// Arrays.asList is backed by the array, so sorting wordList also sorts Songs, and the
			// loops below that index Songs see the sorted order.
			List<String> wordList = Arrays.asList(Songs);
			Collections.sort(wordList);


			List<String> Files_Names = new ArrayList<String>();

			String[] Songs2 = wordList.toArray(new String[0]);
			int taille = Songs2.length;


			// Directories are added first and audio files after them, each group sorted by name.
			for (int i = 0; i < taille ; i++) {
				String filestring = music_folder + "/" + Songs[i];
				File file2 = new File(filestring);

				if(file2.isDirectory()) {
					String item = Songs[i];
					Files_Names.add(item);
				}
			}
			for (int i = 0; i < taille ; i++) {
				String filestring = current_folder + "/" + Songs[i];
				File file2 = new File(filestring);

				// The extension test is case-sensitive; only ".MP3" has an upper-case variant in
				// this list.
				if( Songs[i].endsWith(".3gp") || Songs[i].endsWith(".mp3") || Songs[i].endsWith(".MP3") || Songs[i].endsWith(".aac") || Songs[i].endsWith(".mp4") || Songs[i].endsWith(".m4a") ||  Songs[i].endsWith(".flac") || Songs[i].endsWith(".ogg") || Songs[i].endsWith(".mkv") || Songs[i].endsWith(".wav")){
					String item = Songs[i];
					Files_Names.add(item);
				}	
			}
			MyCustomAdapter adapter2 = new MyCustomAdapter(getActivity(), R.layout.view_list, Files_Names);
			lv.setAdapter(adapter2);

			// Same rule as the favorites tab: 1000 suppresses the restore.
			int Position2 = SP2.getInt("listPositionTab2",0);
			int testposition2 = 1000;
			if (Position2 != testposition2){
				selectPosition(Position2);
			}
			break;
		}
	}

	/**
	 * Stores one favorite list's addresses as a JSON array under the list's original name, which
	 * is its preference key.
	 */
	void writeFavoriteList(String OriginalName, List<String> FavoriteAdresses){
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor SPE = SP.edit();
		Gson gson = new Gson();
		String JfavoriteAdresses = gson.toJson(FavoriteAdresses);

		SPE.putString(OriginalName, JfavoriteAdresses);
		SPE.commit();
	}

	/**
	 * Display names and original names are two JSON arrays kept parallel by index; every add,
	 * remove or rename goes through this method to save both.
	 */
	void writeFavoriteNames(List<String> FavoriteNames,List<String> FavoriteOriginalNames){
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor SPE = SP.edit();
		Gson gson = new Gson();
		String JfavoriteNames = gson.toJson(FavoriteNames);
		String JfavoriteOriginalNames = gson.toJson(FavoriteOriginalNames);
		SPE.putString("FavoriteNames", JfavoriteNames);
		SPE.putString("FavoriteOriginalNames", JfavoriteOriginalNames);
		SPE.commit();
	}

	/**
	 * Gson's List.class target gives back the JSON strings as Strings; a key never written comes
	 * back from the default "" rather than as stored data.
	 */
	List<String> getFavoriteList(String OriginalName){
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String json = SP.getString(OriginalName, "");
		Gson gson = new Gson();
		List<String> rList = gson.fromJson(json, List.class);
		return rList;
	}

	List<String> getFavoriteNames(){
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String json = SP.getString("FavoriteNames", "");
		Gson gson = new Gson();
		List<String> rList = gson.fromJson(json, List.class);
		return rList;
	}

	List<String> getFavoriteOriginalNames(){
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String json = SP.getString("FavoriteOriginalNames", "");
		Gson gson = new Gson();
		List<String> rList = gson.fromJson(json, List.class);
		return rList;
	}

	/**
	 * Maps each stored address to its last path segment, so "/m/A/x.mp3" becomes "x.mp3"; the
	 * result keeps the input order.
	 */
	List<String> getFavoriteListNames(List<String> favorisAdresses){
		List<String> rList = new ArrayList<String>();
		int N_favoris_song = favorisAdresses.size();
		for(int i=0; i < N_favoris_song; i++){
			String favoris_song = favorisAdresses.get(i);
			String[] Songs = (favoris_song + "/").split("/");
			int taille = Songs.length;
			String title = "" + Songs[taille - 1];
			rList.add(title);
		}
		return rList;
	}

	/**
	 * A missing list is started as an empty ArrayList, so the first song added creates the list's
	 * key; duplicates are not checked.
	 */
	void addFavori (String favoris,String originalName){
		List<String> favorisList = getFavoriteList(originalName);
		if (favorisList == null) favorisList = new ArrayList<String>();
		favorisList.add(favoris);
		writeFavoriteList(originalName, favorisList);
	}

	void removeFavori(String favoris,String originalName){
		List<String> favorisList = getFavoriteList(originalName);
		favorisList.remove(favoris);
		writeFavoriteList(originalName, favorisList);  
	}

	/**
	 * A new list gets the same string as display name and original name; later renames change only
	 * the display name, so the key stays.
	 */
	void addFavorisList(String favorisList){
		List<String> favoris = getFavoriteNames();
		List<String> favorisOriginalNames = getFavoriteOriginalNames();
		favoris.add(favorisList);
		favorisOriginalNames.add(favorisList);
		writeFavoriteNames(favoris,favorisOriginalNames);
	}

	/**
	 * Only the two name arrays change; the addresses stored under the list's original name are
	 * left in preferences.
	 */
	void removeFavorisList(int i){
		List<String> favoris = getFavoriteNames();
		List<String> favorisOriginalNames = getFavoriteOriginalNames();
		favoris.remove(i);
		favorisOriginalNames.remove(i);
		writeFavoriteNames(favoris,favorisOriginalNames);
	}

	/**
	 * The original-name array is written back as it was, so the list keeps its storage key.
	 */
	void renameFavorisList(String newName, int i){
		List<String> favoris = getFavoriteNames();
		List<String> favorisOriginalNames = getFavoriteOriginalNames();
		favoris.set(i, newName);
		writeFavoriteNames(favoris,favorisOriginalNames);
	}

	String getOriginalName(int i){
		String original_name;
		List<String> favoris = getFavoriteOriginalNames();
		original_name = favoris.get(i);
		return original_name;
	}

	/**
	 * Returns the address at index i of the named list, or "" when that list is empty.
	 */
	String getAdresse(int i,String originalName){
		String adresse = "";
		List<String> favoris = getFavoriteList(originalName);
		if (!favoris.isEmpty()){
			adresse = favoris.get(i);
		}
		return adresse;
	}

	/**
	 * Tab 1 and tab 2 each keep their own saved position, and tab 0 stores nothing.
	 */
	void saveListPosition(int position){
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor SPE = SP.edit();

		switch (tab) {

		case 1:
			SPE.putInt("listPositionTab1", position);
			SPE.commit();
			break;
		case 2:
			SPE.putInt("listPositionTab2", position);
			SPE.commit();
			break;
		}
	}

	/**
	 * The field editText1 is reassigned after show() to this dialog's field, and OK reads it,
	 * renames the list at position, redraws the list and selects the same row again.
	 */
	void editFavorisListNameDialog(final int position, String currentName){
		AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
		builder2.setView(getActivity().getLayoutInflater()
				.inflate(R.layout.addfavoritelist_layout, null));
		builder2.setTitle(getString(R.string.list_name));
		builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = editText1.getText().toString();
				renameFavorisList(name, position);
				List<String> my_list = getFavoriteNames();
				ListView lv = (ListView) getActivity().findViewById(R.id.ListView0);
				MyCustomAdapter adapter = new MyCustomAdapter(getActivity(),R.layout.icon_view2,my_list);
				lv.setAdapter(adapter);
				selectPosition(position);
			}
		});
		builder2.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		Dialog dialog = builder2.create();
		dialog.show();
		editText1 = (EditText) dialog
				.findViewById(R.id.editNom);
		editText1.setText(currentName, TextView.BufferType.EDITABLE);
	}

	/**
	 * Drops the last segment and rebuilds the rest with leading slashes; "/sdcard/Music/a.mp3"
	 * splits into "", "sdcard", "Music", "a.mp3", and i runs 1..2, giving "/sdcard/Music"; segment
	 * 0 is skipped, the empty piece before an absolute path's leading slash.
	 */
	String get_current_folder(String adresse){
		String folder = "";
		String[] segments = (adresse + "/").split("/");
		int taille = segments.length;
		for (int i = 1; i < taille -1; i++) {
			folder = folder + "/" + segments[i];	
		}
		return folder;
	}

	/**
	 * Same scan as the array version, applied to the entries of the folder at this path.
	 */
	void scanforjpg(String dossier){
		File file = new File(dossier);
		String[] Songs = file.list();
		art = false;
		int taille = Songs.length;

		for (int i = 0; i < taille ; i++) {
			String song = Songs[i];
			if (Songs[i].contains(".jpg")){
				currentAlbumImage = song;
				art = true;
			}
		}
		if (art == false){
			currentAlbumImage = "noart";
		}
	}

	/**
	 * Row 0 of this chooser is "new list", so existing lists sit one row lower than their stored
	 * index; with lists [Rock, Jazz], row 2 selects index 1, Jazz.
	 */
	void editFavorisDialog(final String adresseMusique){
		List<String> favoriteNames = getFavoriteNames();
		favoriteNames.add(0, getString(R.string.new_favoris_list));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.add_favoris));

		final ListAdapter adapter = new MyCustomAdapter3(getActivity(), R.layout.view_list3, favoriteNames);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int item) {

				switch (item){
				// A new list is created with the typed name as both names, the song is added to
				// it, and the activity switches to the favorites view.
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setView(getActivity().getLayoutInflater()
							.inflate(R.layout.addfavoritelist_layout, null));
					builder.setTitle(getString(R.string.list_name));
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String name = editText1.getText().toString();
							addFavorisList(name);
							addFavori(adresseMusique, name);
							String add_favoris;
							add_favoris = getString(R.string.add_favoris2);
							Toast.makeText(getActivity(),musique_selectionne + " " + add_favoris + " " + name + ".", Toast.LENGTH_LONG).show();
							((App2Activity) getActivity()).showFavorite();
						}
					});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});

					Dialog dialog2 = builder.create();
					dialog2.show();
					// The name field exists only after show(), so it is looked up then; the OK
					// callback reads it later.
					editText1 = (EditText) dialog2
							.findViewById(R.id.editNom);
					break;
				default:
					String name;
					List<String> originalNames = getFavoriteOriginalNames();
					List<String> names = getFavoriteNames();
					// item - 1 undoes the shift from the "new list" row; the song is stored under
					// the original name while the toast shows the current display name.
					String originalName = originalNames.get(item-1);
					name = names.get(item-1);
					addFavori(adresseMusique, originalName );
					String add_favoris;
					add_favoris = getString(R.string.add_favoris2);
					Toast.makeText(getActivity(),musique_selectionne + " " + add_favoris + " " + name + ".", Toast.LENGTH_LONG).show();
					((App2Activity) getActivity()).showFavorite();
					break;
				}
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Adapter that ignores the resource id given to it for rows and always inflates view_list,
	 * setting the item text on textViewlist; convertView is not reused, so each call inflates a
	 * new row.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View row = inflater.inflate(R.layout.view_list, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textViewlist);
			label.setText(getItem(position));
			return row;
		}
	}

	/**
	 * Same pattern as MyCustomAdapter but with the view_list3 row layout, used by the
	 * favorite-list chooser.
	 */
	public class MyCustomAdapter3 extends ArrayAdapter<String> {

		public MyCustomAdapter3(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View row = inflater.inflate(R.layout.view_list3, parent, false);
			TextView label = (TextView) row.findViewById(R.id.textViewlist);
			label.setText(getItem(position));
			return row;
		}
	}
	/**
	 * Returns full paths of the audio files under the folder, depth first: the songs of each
	 * sub-folder, in sorted order, before this folder's own files.
	 */
	List<String> getAllSongsInFolder(String current_folder){
		List<String> AllSongs = new ArrayList<String>();

		File file = new File(current_folder);
		String[] Songs = file.list();
		// File.list() returns null when the path is not a readable directory, so such a folder
		// contributes no songs.
		if (Songs == null) return AllSongs;
		// Sorting this array-backed view sorts Songs in place, which fixes the order of the
		// sub-folder recursion and of the file loops.
		List<String> wordList = Arrays.asList(Songs);
		Collections.sort(wordList);

		List<String> folders_Names = new ArrayList<String>();
		List<String> folders_Quality = new ArrayList<String>();

		String[] Songs2 = wordList.toArray(new String[0]);
		int taille = Songs2.length;
		for (int i = 0; i < taille ; i++) {
			String filestring = current_folder + "/" + Songs[i];
			File file2 = new File(filestring);

			if(file2.isDirectory()) {
				String item = Songs[i];
				folders_Names.add(item);
			}
		}
		if (!folders_Names.isEmpty() && folders_Names != null){
			int folderNumber = folders_Names.size();
			for (int i = 0; i < folderNumber ; i++) {
				String pointed_folder = current_folder + "/" + folders_Names.get(i);
				List<String>subfolderSongs = getAllSongsInFolder(pointed_folder);
				AllSongs.addAll(subfolderSongs);
			}
			// Both branches add this folder's audio files with the same case-sensitive extension
			// test; the first branch only adds the sub-folder songs before them.
			for (int i = 0; i < taille ; i++) {
				if( Songs[i].endsWith(".3gp") || Songs[i].endsWith(".mp3") || Songs[i].endsWith(".MP3") || Songs[i].endsWith(".aac") ||  Songs[i].endsWith(".mp4") || Songs[i].endsWith(".m4a") ||  Songs[i].endsWith(".flac") || Songs[i].endsWith(".ogg") || Songs[i].endsWith(".mkv") || Songs[i].endsWith(".wav")){
					String item = current_folder + "/" + Songs[i];
					AllSongs.add(item);
				}	
			}
		}else{
			for (int i = 0; i < taille ; i++) {
				if( Songs[i].endsWith(".3gp") || Songs[i].endsWith(".mp3") || Songs[i].endsWith(".MP3") || Songs[i].endsWith(".aac") ||  Songs[i].endsWith(".mp4") || Songs[i].endsWith(".m4a") ||  Songs[i].endsWith(".flac") || Songs[i].endsWith(".ogg") || Songs[i].endsWith(".mkv") || Songs[i].endsWith(".wav")){
					String item = current_folder + "/" + Songs[i];
					AllSongs.add(item);
				}	
			}
		}
		return AllSongs;
	}
}
