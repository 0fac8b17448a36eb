/*
 * Shows the stored favorite lists and the tracks inside them, as a list or a grid chosen by the
 * "viewer" preference. The user can play, delete, reorder and rename entries, or fill a list from
 * an .m3u file. All state lives in the default SharedPreferences as Gson JSON: "FavoriteNames"
 * holds the display names, and "FavoriteOriginalNames" holds the key each list's address array is
 * stored under. The two arrays stay aligned by index, so getOriginalName turns a row position into
 * its key. Taps first test the file extension to tell a track from a list, then either pass the
 * track to App2Activity.onObjetChoisi2 or open the list, setting inFavoriteList so backbutton
 * knows which level is on screen.
 */
package fr.pelvotia.App2p;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Favoris_fragment extends Fragment {
    /**
     * current_folder and current_album are derived from the chosen address by get_current_folder
     * and album and are passed on with the track. dossier_courant is the folder shown by the .m3u
     * browser and is read by MyCustomAdapter2 for its icons.
     */
    String current_folder, current_album, currentAlbumImage, music_folder, affichage, dossier_courant;
    /**
     * originalNameListSelected is the preference key of the open list. getAdresse, ImageGetTask2
     * and moveDialog all read it, so it must be set before any track of that list is resolved.
     * adress_item1 is the full address of the last long-pressed track, which the delete
     * confirmation removes by value.
     */
    String originalNameListSelected, adress_item1, musique_selectionne, musique_selectionne2;
    /**
     * DualFragments records whether R.id.fragment2 is in the layout. dualFragment is set only by
     * FavorisListSelected; it stops taps and backbutton from rewriting the page title and stops
     * the refresh in onResume. inFavoriteList tells backbutton whether tracks or list names are
     * shown.
     */
    boolean DualFragments, art, dualFragment, inFavoriteList, putMyFavoriteSongs;
    /**
     * Listnumber is the position of the open list among all lists and is passed with each played
     * track to onObjetChoisi2. position2 keeps the long-pressed row for moveDialog, which runs
     * later from the menu.
     */
    int Listnumber = 0, i = 54, position2, themes;
    /**
     * Mirrors the "Icons" preference and decides whether the grid and list adapters start
     * cover-loading tasks for track rows.
     */
    Boolean  Icons;
    String theme;
    /**
     * Holds cover bitmaps keyed by full track address. It is built in onActivityCreated and read
     * and filled from ImageGetTask2 background work.
     */
    LruCache cache;
    TextView textTitlePage;
    ListView listView1;
    /**
     * editText1 and np are looked up only after their dialogs are shown and are read later by the
     * OK handlers, so each new dialog replaces the previous reference.
     */
    EditText editText1;

    /**
     * favoris_titles is also refilled as a side effect of get_favoris and after a track is deleted
     * from the open list.
     */
    List favoris_adresses, favoris_titles;
    NumberPicker np;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The two-pane check runs before inflation, so the flag is ready when onActivityCreated
        // decides whether to recolor the divider.
        Fragment frag = getFragmentManager().findFragmentById(R.id.fragment2);
        if (frag != null) {
            DualFragments = true; // if item 2 is present
        } else {
            DualFragments = false;
        }
        return inflater.inflate(R.layout.favoris_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedPreferences preferences;// Sharedpreference 1
        preferences = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity());
        // An unset "viewer" preference gives "g". Everywhere in this class only "l" selects the
        // list, and any other value selects the grid.
        affichage = preferences.getString("viewer", "g");
        // The value defaults to true, so the first run with nothing stored performs the one-time
        // copy of the older favorites further down.
        putMyFavoriteSongs = preferences.getBoolean("putMyFavoriteSongs", true);
        // music_folder is the root that readm3u puts in place of the leading .. of each playlist
        // line.
        music_folder = "" + preferences.getString("music_folder", "");
        Icons = preferences.getBoolean("Icons", false);

        theme = preferences.getString("Themes", "b");

        // Maps the stored theme code to a number. An unknown code matches none of these tests and
        // leaves themes at its previous value, 0 on first use, so no case of the switch runs.
        if (theme.equals("b"))
            themes = 1;
        if (theme.equals("n"))
            themes = 2;
        if (theme.equals("bn"))
            themes = 3;
        if (theme.equals("bp"))
            themes = 4;
        if (theme.equals("np"))
            themes = 5;

        // Only theme 2 changes anything here, and only in the single-pane layout, where the
        // divider22 view gets the dark grey color. The other themes keep the layout's own colors.
        switch (themes) {
            case 1:
                break;
            case 2:
                if (DualFragments == false) {
                    LinearLayout divider2 = (LinearLayout) getActivity().findViewById(R.id.divider22);
                    divider2.setBackgroundResource(R.color.grisfonce);
                }
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
        }

        // Both widgets are looked up once for the listeners. Only the one matching affichage gets
        // an adapter at the end of this method.
        final GridView g = (GridView) getActivity().findViewById(R.id.gridView4);

        final ListView lv = (ListView) getActivity().findViewById(R.id.ListView4);

        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = ((ActivityManager) getActivity().getSystemService(
                getActivity().ACTIVITY_SERVICE)).getMemoryClass();
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;

        // Keyed by full file address. Example size: a memory class of 64 gives 1024*1024*64/8 =
        // 8,388,608 bytes, as sizeOf counts each bitmap's bytes.
        cache = new LruCache<String, Bitmap>(cacheSize) {
            // Counting bytes instead of entries turns the cache limit into a byte budget, so a few
            // large covers evict more than many small icons.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        textTitlePage = (TextView) getActivity().findViewById(
                R.id.FavorisTitlePage);

        // A fresh view always starts at the level of list names with the title logic active, until
        // a tap or FavorisListSelected changes these flags.
        inFavoriteList = false;
        dualFragment = false;

        // One-time copy of the older flat favorites, stored under "favoris" and
        // "favoris0".."favorisN-1", into a single list named by R.string.myfavorite. That string
        // serves as both its display name and its preference key.
        if (putMyFavoriteSongs) { // First launch
            favoris_adresses = get_favoris();
            List names = new ArrayList<String>();
            List originalNames = new ArrayList<String>();
            String myFavorite = getString(R.string.myfavorite).toString();

            names.add(myFavorite);
            originalNames.add(myFavorite);

            writeFavoriteNames(names, originalNames); // Write the list in
            // preferences
            writeFavoriteList(myFavorite, favoris_adresses);
            // The flag is cleared only after both writes above, so if the app stops before this
            // commit the copy simply runs again on the next start.
            SharedPreferences.Editor preferencesEdit;
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(this.getActivity());
            preferencesEdit = preferences.edit();
            preferencesEdit.putBoolean("putMyFavoriteSongs", false);
            preferencesEdit.commit();
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Listener
            // ListView
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The empty label is looked up on each tap so that both branches can show or hide
                // it.
                TextView empty = (TextView) getActivity().findViewById(
                        R.id.empty_favoris);
                // The row text decides the branch. A name ending in one of the listed audio
                // extensions is a track of the open list; anything else is taken as a list name.
                musique_selectionne = (String) parent
                        .getItemAtPosition(position);

                if (musique_selectionne.endsWith(".3gp")
                        || musique_selectionne.endsWith(".mp3")
                        || musique_selectionne.endsWith(".MP3")
                        || musique_selectionne.endsWith(".Mp3")
                        | musique_selectionne.endsWith(".aac")
                        || musique_selectionne.endsWith(".mp4")
                        || musique_selectionne.endsWith(".m4a")
                        || musique_selectionne.endsWith(".flac")
                        || musique_selectionne.endsWith(".ogg")
                        || musique_selectionne.endsWith(".mkv")
                        || musique_selectionne.endsWith(".wav")) {

                    // The address comes from the row position in the open list's stored array, so
                    // rows and stored addresses must stay in the same order. The file path is then
                    // rebuilt from that address's folder and the shown name, which is its last
                    // segment.
                    String adresse = getAdresse(position,
                            originalNameListSelected);
                    current_folder = get_current_folder(adresse);
                    File file = new File(current_folder + "/"
                            + musique_selectionne);

                    // The album name and the cover file are derived from the folder just before
                    // playback. This keeps current_album and currentAlbumImage in step with the
                    // track handed to onObjetChoisi2 together with Listnumber.
                    if (file.exists()) {
                        album(current_folder);
                        scanforjpg(current_folder);
                        ((App2Activity) getActivity()).onObjetChoisi2(
                                musique_selectionne, current_folder,
                                currentAlbumImage, current_album, true, Listnumber,
                                current_folder);
                    } else {
                        // A stored address whose file has moved or been deleted only shows a
                        // toast. The entry stays in the list.
                        Toast.makeText(getActivity(),
                                getString(R.string.not_found), Toast.LENGTH_LONG)
                                .show();

                    }
                } else { // If list of favorites
                    // favoris_names starts empty so that the adapter below still gets a list when
                    // the opened list is empty or has nothing stored.
                    List favoris_names = new ArrayList<String>();
                    // The tapped position indexes FavoriteOriginalNames, which gives the key of
                    // this list's addresses. The key is kept in originalNameListSelected for later
                    // taps, long presses and cover tasks on its tracks.
                    originalNameListSelected = getOriginalName(position);
                    List favoris_adresses = getFavoriteList(originalNameListSelected);
                    if (favoris_adresses != null && !favoris_adresses.isEmpty()) {
                        empty.setVisibility(View.INVISIBLE);
                        favoris_names = getFavoriteListNames(favoris_adresses);
                        ListView lv = (ListView) getActivity().findViewById(
                                R.id.ListView4);
                        lv.setAdapter(new MyCustomAdapterL(getActivity(),
                                R.layout.icon_view2, favoris_names));
                        // Both outcomes switch to the track level and record the list's position.
                        // backbutton then returns to the list names, and playback reports this
                        // list's index.
                        inFavoriteList = true;
                        Listnumber = position;

                    } else {
                        empty.setText(getString(R.string.empty_fav));
                        empty.setVisibility(View.VISIBLE);
                        ListView lv = (ListView) getActivity().findViewById(
                                R.id.ListView4);
                        lv.setAdapter(new MyCustomAdapterL(getActivity(),
                                R.layout.icon_view2, favoris_names));
                        inFavoriteList = true;
                        Listnumber = position;
                    }
                    // When a list was opened through FavorisListSelected the title is left alone.
                    // Otherwise it becomes the base title followed by the list's key.
                    if (dualFragment == false) {
                        textTitlePage.setText(getString(R.string.FavorisTitlePage)
                                + ": " + originalNameListSelected);
                    }
                }
            }
        });

        // Same flow as the list listener above, but it rebinds the grid through MyCustomAdapterG
        // with the icon_view layout.
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Listener
            // GridView
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                TextView empty = (TextView) getActivity().findViewById(
                        R.id.empty_favoris);
                musique_selectionne = (String) parent
                        .getItemAtPosition(position);

                if (musique_selectionne.endsWith(".3gp")
                        || musique_selectionne.endsWith(".mp3")
                        || musique_selectionne.endsWith(".MP3")
                        || musique_selectionne.endsWith(".Mp3")
                        | musique_selectionne.endsWith(".aac")
                        || musique_selectionne.endsWith(".mp4")
                        || musique_selectionne.endsWith(".m4a")
                        || musique_selectionne.endsWith(".flac")
                        || musique_selectionne.endsWith(".ogg")
                        || musique_selectionne.endsWith(".mkv")
                        || musique_selectionne.endsWith(".wav")) {

                    // The position indexes the open list's stored addresses exactly as in the list
                    // variant. A missing file only raises the not-found toast.
                    String adresse = getAdresse(position,
                            originalNameListSelected);
                    current_folder = get_current_folder(adresse);
                    File file = new File(current_folder + "/"
                            + musique_selectionne);
                    if (file.exists()) {
                        album(current_folder);
                        scanforjpg(current_folder);
                        ((App2Activity) getActivity()).onObjetChoisi2(
                                musique_selectionne, current_folder,
                                currentAlbumImage, current_album, true, Listnumber,
                                current_folder);
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.not_found), Toast.LENGTH_LONG)
                                .show();

                    }

                } else { // If list of favorites
                    List favoris_names = new ArrayList<String>();
                    // Opening a list from the grid stores its key and position the same way, so
                    // later long presses and cover tasks act on this list.
                    originalNameListSelected = getOriginalName(position);
                    List favoris_adresses = getFavoriteList(originalNameListSelected);
                    if (favoris_adresses != null && !favoris_adresses.isEmpty()) {
                        empty.setVisibility(View.INVISIBLE);
                        favoris_names = getFavoriteListNames(favoris_adresses);
                        GridView g = (GridView) getActivity().findViewById(
                                R.id.gridView4);
                        g.setAdapter(new MyCustomAdapterG(getActivity(),
                                R.layout.icon_view, favoris_names));
                        inFavoriteList = true;
                        Listnumber = position;

                    } else {
                        empty.setText(getString(R.string.empty_fav));
                        empty.setVisibility(View.VISIBLE);
                        GridView g = (GridView) getActivity().findViewById(
                                R.id.gridView4);
                        g.setAdapter(new MyCustomAdapterG(getActivity(),
                                R.layout.icon_view, favoris_names));
                        inFavoriteList = true;
                        Listnumber = position;
                    }
                    if (dualFragment == false) {
                        textTitlePage.setText(getString(R.string.FavorisTitlePage)
                                + ": " + originalNameListSelected);
                    }
                }
            }
        });

        // A long press opens a menu that depends on the level shown: play, delete or move for a
        // track, and play, rename or delete for a list.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Concatenating with an empty string makes text of the item. position2 keeps the
                // row for the move action, which runs only after a menu choice.
                musique_selectionne = ""
                        + parent.getItemAtPosition(position);
                position2 = position;
                if (musique_selectionne.endsWith(".3gp")
                        || musique_selectionne.endsWith(".mp3")
                        || musique_selectionne.endsWith(".MP3")
                        || musique_selectionne.endsWith(".Mp3")
                        | musique_selectionne.endsWith(".aac")
                        || musique_selectionne.endsWith(".mp4")
                        || musique_selectionne.endsWith(".m4a")
                        || musique_selectionne.endsWith(".flac")
                        || musique_selectionne.endsWith(".ogg")
                        || musique_selectionne.endsWith(".mkv")
                        || musique_selectionne.endsWith(".wav")) {

                    String adresse = getAdresse(position,
                            originalNameListSelected);
                    // The full address is rebuilt from the folder and the shown name and kept in
                    // adress_item1, which the delete confirmation later removes by value.
                    if (adresse != null) {
                        current_folder = get_current_folder(adresse);
                        adress_item1 = current_folder + "/"
                                + parent.getItemAtPosition(position);
                    }

                    String[] listeStrings = {getString(R.string.play),
                            getString(R.string.delete), getString(R.string.move)};

                    Builder builder = new Builder(getActivity());

                    // The menu handlers run after this method has returned, so they read the track
                    // from the fields set above rather than from locals.
                    builder.setItems(listeStrings, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            // The item index follows listeStrings: 0 plays the track, 1 asks
                            // before deleting it, and 2 opens moveDialog.
                            switch (item) {
                                case 0: {
                                    File file = new File(current_folder + "/"
                                            + musique_selectionne);
                                    if (file.exists()) {
                                        album(current_folder);
                                        scanforjpg(current_folder);
                                        ((App2Activity) getActivity())
                                                .onObjetChoisi2(
                                                        musique_selectionne,
                                                        current_folder,
                                                        currentAlbumImage,
                                                        current_album, true, Listnumber,
                                                        current_folder);
                                    } else {
                                        Toast.makeText(
                                                getActivity(),
                                                getString(R.string.not_found),
                                                Toast.LENGTH_LONG).show();

                                    }

                                }
                                break;

                                case 1: {// Delete

                                    Builder builder = new Builder(
                                            getActivity());
                                    builder.setTitle(getString(R.string.delete));
                                    builder.setMessage(getString(R.string.dialog_file)
                                            + " "
                                            + musique_selectionne
                                            + " "
                                            + getString(R.string.from_favoris)
                                            + "?");

                                    builder.setPositiveButton(R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // removeFavori drops the first stored entry equal to
                                                    // adress_item1, so when an address appears twice
                                                    // only one copy goes. The list is then read back
                                                    // from preferences, so the rows match what was
                                                    // saved.
                                                    removeFavori(adress_item1,
                                                            originalNameListSelected);
                                                    favoris_adresses = getFavoriteList(originalNameListSelected);
                                                    favoris_titles = getFavoriteListNames(favoris_adresses);
                                                    ListView lv = (ListView) getActivity()
                                                            .findViewById(
                                                                    R.id.ListView4);
                                                    lv.setAdapter(new MyCustomAdapterL(
                                                            getActivity(),
                                                            R.layout.icon_view2,
                                                            favoris_titles));
                                                    // The label is shown when the last track was removed
                                                    // and hidden otherwise. Its text is set in both
                                                    // branches so it is ready whenever it becomes
                                                    // visible.
                                                    TextView empty = (TextView) getActivity()
                                                            .findViewById(
                                                                    R.id.empty_favoris);
                                                    if (favoris_titles == null
                                                            || favoris_titles
                                                            .isEmpty()) {
                                                        empty.setText(getString(R.string.empty_fav));
                                                        empty.setVisibility(View.VISIBLE);
                                                    } else {
                                                        empty.setText(getString(R.string.empty_fav));
                                                        empty.setVisibility(View.INVISIBLE);
                                                    }

                                                }
                                            });
                                    // Choosing no only closes the dialog, and nothing is written.
                                    builder.setNegativeButton(R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            });

                                    builder.show();
                                }

                                break;
                                case 2: { // Move
                                    // moveDialog reads the open list again through
                                    // originalNameListSelected, so the move acts on the stored
                                    // order rather than on the adapter's rows.
                                    moveDialog(position2, musique_selectionne);
                                }
                                break;

                            }
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();

                } else { // If list of favorites

                    // For a list row the position is turned into its key at once. Play uses the
                    // key, while rename and delete keep using the row position.
                    originalNameListSelected = getOriginalName(position);
                    String[] listeStrings = {getString(R.string.play),
                            getString(R.string.rename), getString(R.string.delete)};
                    Builder builder = new Builder(getActivity());
                    builder.setTitle(musique_selectionne);
                    builder.setItems(listeStrings,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int item) {
                                    switch (item) {

                                        // Here item is always 0, so getAdresse and
                                        // favoris_names.get both pick the first entry. The
                                        // position of the list, not Listnumber, goes with the
                                        // track to onObjetChoisi2.
                                        case 0: {
                                            String adresse = getAdresse(
                                                    item,
                                                    originalNameListSelected);
                                            if (!isPlayable(adresse)) {
                                                break;
                                            }
                                            current_folder = get_current_folder(adresse);
                                            album(current_folder);
                                            scanforjpg(current_folder);
                                            List favoris_adresses = getFavoriteList(originalNameListSelected);
                                            List favoris_names = getFavoriteListNames(favoris_adresses);
                                            musique_selectionne = (String) favoris_names
                                                    .get(item);
                                            ((App2Activity) getActivity())
                                                    .onObjetChoisi2(
                                                            musique_selectionne,
                                                            current_folder,
                                                            currentAlbumImage,
                                                            current_album,
                                                            true, position,
                                                            current_folder);
                                        }
                                        break;

                                        // Rename opens the edit dialog prefilled with the shown
                                        // name. Only FavoriteNames changes, so the stored
                                        // addresses keep their key.
                                        case 1://Rename
                                            editFavorisListNameDialog(position,
                                                    musique_selectionne);
                                            break;

                                        case 2: {// Delete

                                            Builder builder = new Builder(
                                                    getActivity());
                                            builder.setTitle(getString(R.string.delete));
                                            builder.setMessage(getString(R.string.dialog_file)
                                                    + " "
                                                    + musique_selectionne
                                                    + " "
                                                    + getString(R.string.from_favoris)
                                                    + "?");

                                            builder.setPositiveButton(
                                                    R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // removeFavorisList drops index position from both
                                                            // name arrays, which keeps them aligned. The
                                                            // addresses stored under the list's key are not
                                                            // touched here. The view then reloads the remaining
                                                            // list names.
                                                            removeFavorisList(position);
                                                            List favoris_titles = getFavoriteNames();
                                                            ListView lv = (ListView) getActivity()
                                                                    .findViewById(
                                                                            R.id.ListView4);
                                                            lv.setAdapter(new MyCustomAdapterL(
                                                                    getActivity(),
                                                                    R.layout.icon_view2,
                                                                    favoris_titles));
                                                            TextView empty = (TextView) getActivity()
                                                                    .findViewById(
                                                                            R.id.empty_favoris);
                                                            if (favoris_titles == null
                                                                    || favoris_titles
                                                                    .isEmpty()) {
                                                                empty.setText(getString(R.string.empty_fav));
                                                                empty.setVisibility(View.VISIBLE);
                                                            } else {
                                                                empty.setText(getString(R.string.empty_fav));
                                                                empty.setVisibility(View.INVISIBLE);
                                                            }
                                                        }
                                                    });
                                            builder.setNegativeButton(R.string.no,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                        }
                                                    });

                                            builder.show();
                                        }
                                        break;
                                    }
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

        // Same menus and actions as the list's long press, with the grid rebound through
        // MyCustomAdapterG after a change.
        g.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                musique_selectionne = ""
                        + parent.getItemAtPosition(position);
                position2 = position;
                if (musique_selectionne.endsWith(".3gp")
                        || musique_selectionne.endsWith(".mp3")
                        || musique_selectionne.endsWith(".MP3")
                        || musique_selectionne.endsWith(".Mp3")
                        | musique_selectionne.endsWith(".aac")
                        || musique_selectionne.endsWith(".mp4")
                        || musique_selectionne.endsWith(".m4a")
                        || musique_selectionne.endsWith(".flac")
                        || musique_selectionne.endsWith(".ogg")
                        || musique_selectionne.endsWith(".mkv")
                        || musique_selectionne.endsWith(".wav")) {

                    String adresse = getAdresse(position,
                            originalNameListSelected);
                    if (adresse != null) {
                        current_folder = get_current_folder(adresse);
                        adress_item1 = current_folder + "/"
                                + parent.getItemAtPosition(position);
                    }

                    String[] listeStrings = {getString(R.string.play),
                            getString(R.string.delete), getString(R.string.move)};

                    Builder builder = new Builder(getActivity());

                    builder.setItems(listeStrings, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0: {
                                    File file = new File(current_folder + "/"
                                            + musique_selectionne);
                                    if (file.exists()) {
                                        album(current_folder);
                                        scanforjpg(current_folder);
                                        ((App2Activity) getActivity())
                                                .onObjetChoisi2(
                                                        musique_selectionne,
                                                        current_folder,
                                                        currentAlbumImage,
                                                        current_album, true, Listnumber,
                                                        current_folder);
                                    } else {
                                        Toast.makeText(
                                                getActivity(),
                                                getString(R.string.not_found),
                                                Toast.LENGTH_LONG).show();

                                    }

                                }
                                break;

                                case 1: {// Delete

                                    Builder builder = new Builder(
                                            getActivity());
                                    builder.setTitle(getString(R.string.delete));
                                    builder.setMessage(getString(R.string.dialog_file)
                                            + " "
                                            + musique_selectionne
                                            + " "
                                            + getString(R.string.from_favoris)
                                            + "?");

                                    builder.setPositiveButton(R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Deletes by value exactly as the list variant does,
                                                    // then rebinds the grid from the list read back from
                                                    // preferences.
                                                    removeFavori(adress_item1,
                                                            originalNameListSelected);
                                                    favoris_adresses = getFavoriteList(originalNameListSelected);
                                                    favoris_titles = getFavoriteListNames(favoris_adresses);
                                                    GridView g = (GridView) getActivity()
                                                            .findViewById(
                                                                    R.id.gridView4);
                                                    g.setAdapter(new MyCustomAdapterG(
                                                            getActivity(),
                                                            R.layout.icon_view,
                                                            favoris_titles));
                                                    TextView empty = (TextView) getActivity()
                                                            .findViewById(
                                                                    R.id.empty_favoris);
                                                    if (favoris_titles == null
                                                            || favoris_titles
                                                            .isEmpty()) {
                                                        empty.setText(getString(R.string.empty_fav));
                                                        empty.setVisibility(View.VISIBLE);
                                                    } else {
                                                        empty.setText(getString(R.string.empty_fav));
                                                        empty.setVisibility(View.INVISIBLE);
                                                    }

                                                }
                                            });
                                    builder.setNegativeButton(R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                }
                                            });

                                    builder.show();
                                }

                                break;
                                case 2: { // Move
                                    // As in the list variant, the stored row position2 and the
                                    // track name are handed on. The reorder itself happens in the
                                    // dialog's OK handler.
                                    moveDialog(position2, musique_selectionne);
                                }
                                break;

                            }
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();

                } else { // If list of favorites

                    originalNameListSelected = getOriginalName(position);
                    String[] listeStrings = {getString(R.string.play),
                            getString(R.string.rename), getString(R.string.delete)};
                    Builder builder = new Builder(getActivity());
                    builder.setTitle(musique_selectionne);
                    builder.setItems(listeStrings,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int item) {
                                    switch (item) {

                                        // item is 0 in this case as well, so the first stored
                                        // address of the pressed list is resolved and checked by
                                        // isPlayable before anything is played.
                                        case 0: {
                                            String adresse = getAdresse(
                                                    item,
                                                    originalNameListSelected);
                                            if (!isPlayable(adresse)) {
                                                break;
                                            }
                                            current_folder = get_current_folder(adresse);
                                            album(current_folder);
                                            scanforjpg(current_folder);
                                            List favoris_adresses = getFavoriteList(originalNameListSelected);
                                            List favoris_names = getFavoriteListNames(favoris_adresses);
                                            musique_selectionne = (String) favoris_names
                                                    .get(item);
                                            ((App2Activity) getActivity())
                                                    .onObjetChoisi2(
                                                            musique_selectionne,
                                                            current_folder,
                                                            currentAlbumImage,
                                                            current_album,
                                                            true, position,
                                                            current_folder);
                                        }
                                        break;

                                        case 1://Rename
                                            editFavorisListNameDialog(position,
                                                    musique_selectionne);
                                            break;

                                        case 2: {// Delete

                                            Builder builder = new Builder(
                                                    getActivity());
                                            builder.setTitle(getString(R.string.delete));
                                            builder.setMessage(getString(R.string.dialog_file)
                                                    + " "
                                                    + musique_selectionne
                                                    + " "
                                                    + getString(R.string.from_favoris)
                                                    + "?");

                                            builder.setPositiveButton(
                                                    R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // Removes the list at this row from both name
                                                            // arrays, then shows the remaining list names in the
                                                            // grid.
                                                            removeFavorisList(position);
                                                            List favoris_titles = getFavoriteNames();
                                                            GridView g = (GridView) getActivity()
                                                                    .findViewById(
                                                                            R.id.gridView4);
                                                            g.setAdapter(new MyCustomAdapterG(
                                                                    getActivity(),
                                                                    R.layout.icon_view,
                                                                    favoris_titles));
                                                            TextView empty = (TextView) getActivity()
                                                                    .findViewById(
                                                                            R.id.empty_favoris);
                                                            if (favoris_titles == null
                                                                    || favoris_titles
                                                                    .isEmpty()) {
                                                                empty.setText(getString(R.string.empty_fav));
                                                                empty.setVisibility(View.VISIBLE);
                                                            } else {
                                                                empty.setText(getString(R.string.empty_fav));
                                                                empty.setVisibility(View.INVISIBLE);
                                                            }
                                                        }
                                                    });
                                            builder.setNegativeButton(R.string.no,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                        }
                                                    });

                                            builder.show();
                                        }
                                        break;
                                    }
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            }
        });

        // The view starts at the level of list names. Both a null result and an empty one show the
        // empty label below.
        List favoriteNames = getFavoriteNames();

        // dualFragment was set to false above and no listener has run yet, so this adapter is
        // always bound here. Only the widget matching affichage gets it.
        if (dualFragment == false) {
            if (affichage.equals("l")) {
                lv.setAdapter(new MyCustomAdapterL(this.getActivity(),
                        R.layout.icon_view2, favoriteNames));
            } else {
                g.setAdapter(new MyCustomAdapterG(this.getActivity(),
                        R.layout.icon_view, favoriteNames));
            }
        }
        TextView empty = (TextView) getActivity().findViewById(
                R.id.empty_favoris);
        if (favoriteNames == null || favoriteNames.isEmpty()) {
            empty.setText(getString(R.string.empty_fav));
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setText(getString(R.string.empty_fav));
            empty.setVisibility(View.INVISIBLE);
        }

    }

    public void onResume(Bundle outState) {
        // Reloads the display unless a list was opened through FavorisListSelected, whose rows
        // would otherwise be replaced by showFavorite.
        if (dualFragment == false) {
            showFavorite();
        }
    }

    void album(String current_folder) { // method to get the current album
        // split drops trailing empty strings, so the added slash has no effect and the last
        // segment is the folder's own name. /sdcard/Music/Album gives Album, and so does
        // /sdcard/Music/Album/.
        String[] segments = (current_folder + "/").split("/");
        int taille = segments.length;
        current_album = "" + segments[taille - 1]; // Album name created
    }

    String get_current_folder(String adresse) { // method to get the music folder
        String folder = "";
        // Keeps every segment except the first and the last, each prefixed with a slash.
        // /sdcard/Music/Album/song.mp3 splits into "", sdcard, Music, Album, song.mp3, and indices
        // 1 to 3 give /sdcard/Music/Album. A relative address such as a/b/c.mp3 gives /b.
        String[] segments = (adresse + "/").split("/");
        int taille = segments.length;
        for (int i = 1; i < taille - 1; i++) {
            folder = folder + "/" + segments[i];
        }
        return folder;
    }

    void scanforjpg(String dossier) { // method to scan the folder to see if
        // there are jpg
        File file = new File(dossier);
        // file.list returns names in no guaranteed order. With several matches, the last name
        // containing .jpg anywhere becomes the cover; with none, currentAlbumImage is set to
        // noart.
        String[] files = file.list();
        art = false;
        int taille = files.length;

        for (int i = 0; i < taille; i++) {

            String song = files[i];
            if (files[i].contains(".jpg")) {
                currentAlbumImage = song;
                art = true;
            }

        }

        if (art == false) {
            currentAlbumImage = "noart";

        }
    }

    /**
     * Reads the older flat format: a count under "favoris", then one address under "favoris" plus
     * each index, stopping at that count. A missing index reads as an empty string. It also
     * rebuilds the favoris_titles field from the last path segment of each address.
     */
    public List get_favoris() {
        List favoris_list = new ArrayList<String>();
        favoris_titles = new ArrayList<String>();
        SharedPreferences preferences; // Set up sharedpreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity());
        int size = preferences.getInt("favoris", 0); // get( "favoris" in
        // shared preference
        for (int i = 0; i < size; i++) {
            String favoris_song = preferences.getString("favoris" + i, "");
            favoris_list.add(i, favoris_song);
            String[] Songs = (favoris_song + "/").split("/");
            int taille = Songs.length;
            String title = "" + Songs[taille - 1];
            favoris_titles.add(title);

        }
        return favoris_list;
    }

    public void writeFavoris(List favoris_list) { // Method to write
        // "favoris_list" in
        // shared preferences
        SharedPreferences preferences; // Set uo sharedpreferences
        SharedPreferences.Editor preferencesEdit;
        preferences = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity());
        preferencesEdit = preferences.edit();
        String favoris_song;
        int i = 0;
        int size2 = favoris_list.size();
        // Each entry is committed as it is written, and the count is stored last. get_favoris
        // therefore reads at most the new size. Keys past a shorter new size stay in preferences
        // but are never read.
        for (i = 0; i < size2; i++) {
            favoris_song = (String) favoris_list.get(i);
            preferencesEdit.putString("favoris" + i, favoris_song);
            preferencesEdit.commit(); // write in "shared preference"
        }

        // After the loop i equals the list size, for example 3 for three entries, and that is
        // written as the new count.
        preferencesEdit.putInt("favoris", i);
        preferencesEdit.commit();

    }

    /**
     * Removes this fragment through the activity's support fragment manager. Nothing in this
     * method adds it back.
     */
    public void recreate() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this).commit();
    }

    public void showFavorite() { // method to display favorites
        SharedPreferences preferences; // sharedpreferences
        // The viewer and Icons preferences are read again on each call, so a change made elsewhere
        // applies when the view is refreshed.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        affichage = preferences.getString("viewer", "g");
        Icons = preferences.getBoolean("Icons", false);

        List Adresses = new ArrayList<String>();
        List favoris_titles = new ArrayList<String>();

        // The two-pane check decides the level. With fragment2 present, it shows the tracks of the
        // list whose position is stored under listPositionTab1 (default 0). Without it, it shows
        // the list names under the base title.
        Fragment frag = getFragmentManager().findFragmentById(R.id.fragment2);
        if (frag != null) {
            DualFragments = true; // if item 2 is present
        } else {
            DualFragments = false;
        }

        if (DualFragments == true) {
            int listnumber = preferences.getInt("listPositionTab1", 0);
            originalNameListSelected = getOriginalName(listnumber);
            Adresses = getFavoriteList(originalNameListSelected);
            favoris_titles = getFavoriteListNames(Adresses);
        } else {
            favoris_titles = getFavoriteNames();
            textTitlePage.setText(getString(R.string.FavorisTitlePage));
        }

        GridView g = (GridView) getActivity().findViewById(R.id.gridView4);
        ListView lv = (ListView) getActivity().findViewById(R.id.ListView4);
        // Only the widget for the current viewer is shown and bound, and the other is made
        // invisible, so a changed viewer preference takes effect here.
        if (affichage.equals("l")) {
            lv.setVisibility(View.VISIBLE);
            g.setVisibility(View.INVISIBLE);
            lv.setAdapter(new MyCustomAdapterL(this.getActivity(),
                    R.layout.icon_view2, favoris_titles));
        } else {
            g.setVisibility(View.VISIBLE);
            lv.setVisibility(View.INVISIBLE);
            g.setAdapter(new MyCustomAdapterG(this.getActivity(),
                    R.layout.icon_view, favoris_titles));
        }
        TextView empty = (TextView) getActivity().findViewById(
                R.id.empty_favoris);
        if (favoris_titles == null || favoris_titles.isEmpty()) {
            empty.setText(getString(R.string.empty_fav));
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setText(getString(R.string.empty_fav));
            empty.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Grid adapter for both levels. Rows are recycled through a ViewHolder kept as the view's tag,
     * and track rows may get their cover loaded in the background.
     */
    public class MyCustomAdapterG extends ArrayAdapter<String> {
        public MyCustomAdapterG(Context context, int textViewResourceId,
                                List<String> filesList) {
            super(context, textViewResourceId, filesList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // The icon is chosen only when a row is first inflated, by the item's extension: the
            // music icon for a track, the green favorites icon for a list name.
            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.icon_view, parent, false);

                holder = new ViewHolder();

                holder.text = (TextView) convertView.findViewById(R.id.sleepText);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);


                if (getItem(position).endsWith(".3gp")
                        || getItem(position).endsWith(".mp3")
                        || getItem(position).endsWith(".MP3")
                        || getItem(position).endsWith(".Mp3")
                        | getItem(position).endsWith(".aac")
                        || getItem(position).endsWith(".mp4")
                        || getItem(position).endsWith(".m4a")
                        || getItem(position).endsWith(".flac")
                        || getItem(position).endsWith(".ogg")
                        || getItem(position).endsWith(".mkv")
                        || getItem(position).endsWith(".wav"))
                    holder.icon.setImageResource(R.drawable.icon_music);
                else
                    holder.icon.setImageResource(R.drawable.icon_favoris_green);

                convertView.setTag(holder);

            } else {

                // A reused row keeps the holder made when it was inflated, so the text and
                // position below are set on every bind.
                holder = (ViewHolder) convertView.getTag();

            }

            String Musique = getItem(position);

            holder.text.setText(Musique);

            // Recording the bound position lets ImageGetTask2 drop a cover that arrives after this
            // view has been reused for another row.
            holder.position = position;

            
            // A cover task starts on each bind of a track row while Icons is on. Once a cover is
            // cached, later tasks for the same address skip extraction.
            if ((getItem(position).endsWith(".3gp")
                    || getItem(position).endsWith(".mp3")
                    || getItem(position).endsWith(".MP3")
                    || getItem(position).endsWith(".Mp3")
                    | getItem(position).endsWith(".aac")
                    || getItem(position).endsWith(".mp4")
                    || getItem(position).endsWith(".m4a")
                    || getItem(position).endsWith(".flac")
                    || getItem(position).endsWith(".ogg")
                    || getItem(position).endsWith(".mkv") || getItem(position)
                    .endsWith(".wav")) && Icons == true) {
                new ImageGetTask2(position, holder).execute();
            }
            return convertView;
        }


    }

    /**
     * List counterpart of MyCustomAdapterG, using icon_view2 with textView2 and icon2 as the row's
     * views.
     */
    public class MyCustomAdapterL extends ArrayAdapter<String> {
        public MyCustomAdapterL(Context context, int textViewResourceId,
                                List<String> filesList) {
            super(context, textViewResourceId, filesList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.icon_view2, parent, false);

                holder = new ViewHolder();

                holder.text = (TextView) convertView
                        .findViewById(R.id.textView2);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon2);

                // Unlike the grid adapter, a freshly inflated track row here starts a cover task
                // at once when Icons is on, in addition to the one started after binding below.
                if (getItem(position).endsWith(".3gp")
                        || getItem(position).endsWith(".mp3")
                        || getItem(position).endsWith(".MP3")
                        || getItem(position).endsWith(".Mp3")
                        | getItem(position).endsWith(".aac")
                        || getItem(position).endsWith(".mp4")
                        || getItem(position).endsWith(".m4a")
                        || getItem(position).endsWith(".flac")
                        || getItem(position).endsWith(".ogg")
                        || getItem(position).endsWith(".mkv")
                        || getItem(position).endsWith(".wav")){
                    holder.icon.setImageResource(R.drawable.icon_music);
                    if(Icons == true)
                        new ImageGetTask2(position, holder).execute();
                }
                else
                    holder.icon.setImageResource(R.drawable.icon_favoris_green);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            String Musique = getItem(position);

            holder.text.setText(Musique);

            holder.position = position;

            if ((getItem(position).endsWith(".3gp")
                    || getItem(position).endsWith(".mp3")
                    || getItem(position).endsWith(".MP3")
                    || getItem(position).endsWith(".Mp3")
                    | getItem(position).endsWith(".aac")
                    || getItem(position).endsWith(".mp4")
                    || getItem(position).endsWith(".m4a")
                    || getItem(position).endsWith(".flac")
                    || getItem(position).endsWith(".ogg")
                    || getItem(position).endsWith(".mkv") || getItem(position)
                    .endsWith(".wav")) && Icons == true) {
                new ImageGetTask2(position, holder).execute();
            }
            return convertView;
        }


    }

    /**
     * Row adapter for the .m3u browser. Each row is inflated anew, and the icon is decided against
     * dossier_courant, so that field must name the folder whose entries the adapter holds.
     */
    public class MyCustomAdapter2 extends ArrayAdapter<String> {
        public MyCustomAdapter2(Context context, int textViewResourceId,
                                List<String> filesList) {
            super(context, textViewResourceId, filesList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(
                    R.layout.icon_view2, parent, false);
            TextView label = (TextView) row.findViewById(R.id.textView2);
            label.setText(getItem(position));
            ImageView icon2 = (ImageView) row.findViewById(R.id.icon2);
            String s = dossier_courant + "/" + getItem(position);
            // Folders are tested first, then the audio extensions, then any letter case of .m3u.
            // Other names keep the layout's default icon.
            File file = new File(dossier_courant + "/" + getItem(position)); // to
            // check
            // whether
            // it
            // is
            // a
            // directory
            if (file.isDirectory() == true) {
                icon2.setImageResource(R.drawable.icon_folder);
            } else if (getItem(position).endsWith(".3gp")
                    || getItem(position).endsWith(".mp3")
                    || getItem(position).endsWith(".MP3")
                    || getItem(position).endsWith(".aac")
                    || getItem(position).endsWith(".mp4")
                    || getItem(position).endsWith(".m4a")
                    || getItem(position).endsWith(".flac")
                    || getItem(position).endsWith(".ogg")
                    || getItem(position).endsWith(".mkv")
                    || getItem(position).endsWith(".wav")) {
                icon2.setImageResource(R.drawable.icon_music);
            } else if (getItem(position).endsWith(".m3u")
                    || getItem(position).endsWith(".M3u")
                    || getItem(position).endsWith(".M3U")
                    || getItem(position).endsWith(".m3U")) {
                icon2.setImageResource(R.drawable.icon_m3u);
            }

            return row;
        }
    }

    /**
     * Plain text rows in the view_list3 layout, with no icon and no view recycling.
     */
    public class MyCustomAdapter3 extends ArrayAdapter<String> {
        public MyCustomAdapter3(Context context, int textViewResourceId,
                                List<String> filesList) {
            super(context, textViewResourceId, filesList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(
                    R.layout.view_list3, parent, false);
            TextView label = (TextView) row.findViewById(R.id.textViewlist);
            label.setText(getItem(position));
            return row;
        }
    }

    /**
     * Holds a row's views and the position last bound to it. Reused rows read it back from the tag
     * instead of looking the views up again.
     */
    private static class ViewHolder {

        public ImageView icon;

        public TextView text;

        public int position;

    }

    /**
     * Loads one track's cover away from the UI thread. The address comes from the row position in
     * the open list, the result is cached by address, and the holder is updated only if it still
     * shows that row.
     */
    class ImageGetTask2 extends AsyncTask<String, Void, Bitmap> {

        private int mPosition;

        private ViewHolder mHolder;

        public ImageGetTask2(int position, ViewHolder holder){
            mPosition = position;
            mHolder = holder;
        }

        @Override

        protected Bitmap doInBackground(String... params) {

            Bitmap albumCover;
            // originalNameListSelected is read when the task runs, not when it was created, so the
            // address follows whichever list is open at that moment.
            String adresse = getAdresse(mPosition, originalNameListSelected);
            if (cache.get(adresse) != null) {
                albumCover = (Bitmap) cache.get(adresse);
            } else {
                // Any exception from the retriever, such as for an unreadable file, is swallowed
                // and leaves cover_array null, which leads to the default icon below.
                byte[] cover_array = null;
                try {
                    MediaMetadataRetriever metaRetriever;
                    metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(adresse);
                    cover_array = metaRetriever.getEmbeddedPicture();
                    metaRetriever.release();
                } catch (Exception ex) {
                }

                // Every outcome is cached, including the default music icon for a track without a
                // usable picture, so a later bind of the same address does not open the file
                // again.
                if (cover_array != null) {

                    albumCover = BitmapFactory.decodeByteArray(cover_array, 0,
                            cover_array.length);
                    if (albumCover != null) {
                        // A cover larger than 100 on either side is scaled so that its longer side
                        // becomes 100. For example, 500x300 gives aspect 1.67 and becomes 100x60.
                        if (albumCover.getWidth() > 100
                                || albumCover.getHeight() > 100) {
                            albumCover = getResizedBitmap(albumCover, 100);
                            // Only the copy of 100 on its longer side is cached, which keeps cached
                            // entries small.
                            // Covers of 100x100 or less are stored as decoded.
                            cache.put(adresse, albumCover);
                        } else {
                            cache.put(adresse, albumCover);
                        }
                    } else {
                        // The embedded picture failed to decode, so a bitmap of the app's music
                        // icon stands in and is cached for this address.
                        albumCover = BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_music);
                        cache.put(adresse, albumCover);
                    }
                } else {
                    // The file has no embedded picture, or it could not be read, so the music icon
                    // is used and cached in the same way.
                    albumCover = BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_music);
                    cache.put(adresse, albumCover);
                }

            }
            return albumCover;

        }

        @Override

        protected void onPostExecute(Bitmap bitmap) {

            // A holder's position changes when its view is recycled, so a stale result is dropped
            // instead of showing another track's cover.
            if (mHolder.position == mPosition) {

                mHolder.icon.setImageBitmap(bitmap);

            }

        }

    }

    void addFavori(String favoris, String originalName) { // Method to add a
        // file to favorites

        List favorisList = getFavoriteList(originalName);
        // The whole JSON array is read, appended to and written back, so the new address becomes
        // the last row. A list must already be stored under originalName for the append to
        // succeed.
        favorisList.add(favoris);

        writeFavoriteList(originalName, favorisList);
    }

    void removeFavori(String favoris, String originalName) { // Method to remove
        // a file from
        // favorites
        List favorisList = getFavoriteList(originalName);
        // List.remove with an object removes only the first equal entry and changes nothing when
        // none matches. The whole array is then written back.
        favorisList.remove(favoris);
        writeFavoriteList(originalName, favorisList);
    }

    /**
     * Handles back: from a list's tracks it returns to the list names, and at the top level it
     * asks before calling App2Activity.quitter.
     */
    public void backbutton() {
        if (inFavoriteList == true) {
            GridView g = (GridView) getActivity().findViewById(R.id.gridView4);
            ListView lv = (ListView) getActivity().findViewById(R.id.ListView4);
            TextView empty = (TextView) getActivity().findViewById(
                    R.id.empty_favoris);
            List FavoriteListeNames = getFavoriteNames();
            // The empty label is hidden whatever the number of lists, and only the widget for the
            // current viewer is rebound.
            if (affichage.equals("l")) {
                empty.setVisibility(View.INVISIBLE);
                lv.setAdapter(new MyCustomAdapterL(this.getActivity(),
                        R.layout.icon_view2, FavoriteListeNames));
                inFavoriteList = false;

            } else {
                empty.setVisibility(View.INVISIBLE);
                g.setAdapter(new MyCustomAdapterG(this.getActivity(),
                        R.layout.icon_view, FavoriteListeNames));
                inFavoriteList = false;
            }
            if (dualFragment == false) {
                textTitlePage.setText(getString(R.string.FavorisTitlePage));
            }
        } else {
            // At the top level, confirming calls quitter on the hosting App2Activity, while no
            // just closes the dialog.
            Builder builder = new Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.exit);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((App2Activity) getActivity()).quitter();
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Stores the addresses as one JSON array under the list's original name, which is its
     * preference key. Any array already stored under that key is replaced.
     */
    void writeFavoriteList(String OriginalName, List FavoriteAdresses) {
        SharedPreferences preferences;
        SharedPreferences.Editor preferencesEdit;
        preferences = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity());
        preferencesEdit = preferences.edit();
        Gson gson = new Gson();
        String JfavoriteAdresses = gson.toJson(FavoriteAdresses);
        preferencesEdit.putString(OriginalName, JfavoriteAdresses);
        preferencesEdit.commit();
    }

    /**
     * Writes both name arrays in a single commit, so display names and keys stay aligned by index.
     */
    void writeFavoriteNames(List FavoriteNames, List FavoriteOriginalNames) {
        SharedPreferences preferences;
        SharedPreferences.Editor preferencesEdit;
        preferences = PreferenceManager.getDefaultSharedPreferences(this
                .getActivity());
        preferencesEdit = preferences.edit();
        Gson gson = new Gson();
        String JfavoriteNames = gson.toJson(FavoriteNames);
        String JfavoriteOriginalNames = gson.toJson(FavoriteOriginalNames);
        preferencesEdit.putString("FavoriteNames", JfavoriteNames);
        preferencesEdit.putString("FavoriteOriginalNames",
                JfavoriteOriginalNames);
        preferencesEdit.commit();
    }

    /**
     * Reads the JSON array stored under the list's key. Gson gives back a plain list of the stored
     * strings.
     */
    List getFavoriteList(String originalName) {
        String json1 = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getString(originalName, "");
        Gson gson = new Gson();
        List rList = gson.fromJson(json1, List.class);

        return rList;
    }

    /**
     * Reads the display names, in the same order as the keys in FavoriteOriginalNames.
     */
    List getFavoriteNames() {
        String json1 = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getString("FavoriteNames", "");
        Gson gson = new Gson();
        List rList = gson.fromJson(json1, List.class);

        return rList;
    }

    List getFavoriteOriginalNames() {
        String json1 = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getString("FavoriteOriginalNames", "");
        Gson gson = new Gson();
        List rList = gson.fromJson(json1, List.class);

        return rList;
    }

    /**
     * Turns each address into its last path segment, which is the text shown in rows:
     * /sdcard/Music/Album/song.mp3 gives song.mp3. Two addresses in different folders with the
     * same file name therefore show the same text.
     */
    List getFavoriteListNames(List favorisAdresses) {
        List rList = new ArrayList<String>();
        int favoris_taille = favorisAdresses.size();

        for (int i = 0; i < favoris_taille; i++) {
            String favoris_song = (String) favorisAdresses.get(i);
            String[] Songs = (favoris_song + "/").split("/");
            int taille = Songs.length;
            String title = "" + Songs[taille - 1];
            rList.add(title);
        }

        return rList;
    }

    void addFavorisList(String favorisList) { // Method to add a favorites list
        List favorisNamesList = getFavoriteNames();
        List favorisOriginalNamesList = getFavoriteOriginalNames();
        // The new list's display name and key start as the same string. No addresses are written
        // until something is stored under that key.
        favorisNamesList.add(favorisList);
        favorisOriginalNamesList.add(favorisList);
        writeFavoriteNames(favorisNamesList, favorisOriginalNamesList);

    }

    void removeFavorisList(int i) { // Method to remove a favorites list
        List favorisNamesList = getFavoriteNames();
        List favorisOriginalNamesList = getFavoriteOriginalNames();
        // Removing by int index, not by value, drops the same position from both arrays so they
        // stay aligned. For example, index 1 of [A,B,C] leaves [A,C] in each.
        favorisNamesList.remove(i);
        favorisOriginalNamesList.remove(i);
        writeFavoriteNames(favorisNamesList, favorisOriginalNamesList);

    }

    void renameFavorisList(String newName, int i) { // Method to rename a
        // favorites list
        List favorisNamesList = getFavoriteNames();
        List favorisOriginalNamesList = getFavoriteOriginalNames();
        // Only the display name changes. The key in FavoriteOriginalNames stays, so the list's
        // addresses are still found under it.
        favorisNamesList.set(i, newName);
        writeFavoriteNames(favorisNamesList, favorisOriginalNamesList);

    }

    String getOriginalName(int i) {
        List FavorisOriginalNamesList = getFavoriteOriginalNames();
        // i must be a row position at the list-name level. An index past the end makes List.get
        // throw.
        String original_name = (String) FavorisOriginalNamesList.get(i);
        return original_name;
    }

    String getAdresse(int i, String listOriginalName) {
        String adresse = "";
        List FavoriteList = getFavoriteList(listOriginalName);
        // An empty list gives an empty string instead of an index error. For a non-empty list, i
        // must be below its size.
        if (!FavoriteList.isEmpty())
            adresse = (String) FavoriteList.get(i);
        return adresse;
    }

    /**
     * Shows the rename dialog for the list at position. The OK handler reads the text through
     * editText1, which is set only after the dialog is shown.
     */
    void editFavorisListNameDialog(final int position, String Originalname) {

        Builder builder2 = new Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder2.setView(inflater
                .inflate(R.layout.addfavoritelist_layout, null));
        builder2.setTitle(getString(R.string.list_name));

        builder2.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The entered text is stored as it is, so an empty entry gives an empty
                        // display name.
                        String name = editText1.getText().toString();
                        renameFavorisList(name, position);
                        List favoriteNames = getFavoriteNames();
                        if (affichage.equals("l")) {
                            ListView lv = (ListView) getActivity()
                                    .findViewById(R.id.ListView4);
                            lv.setAdapter(new MyCustomAdapterL(getActivity(),
                                    R.layout.icon_view2, favoriteNames));
                        } else {
                            GridView g = (GridView) getActivity().findViewById(
                                    R.id.gridView4);
                            g.setAdapter(new MyCustomAdapterG(getActivity(),
                                    R.layout.icon_view, favoriteNames));
                        }
                    }
                });
        builder2.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog dialog1 = builder2.create();
        dialog1.show();
        // The dialog's content view exists only once show has run, so the field is looked up here
        // and prefilled with the passed name.
        editText1 = (EditText) dialog1.findViewById(R.id.editNom);
        editText1.setText(Originalname, BufferType.EDITABLE);

    }

    /**
     * Shows the tracks of the list whose key is dossier_selectionne, outside this fragment's own
     * taps. Setting dualFragment keeps taps and backbutton from rewriting the page title and stops
     * the onResume refresh.
     */
    public void FavorisListSelected(String dossier_selectionne,
                                    boolean dualFragments, String affichage2, int listnumber2) {
        GridView g = (GridView) getActivity().findViewById(R.id.gridView4);
        ListView lv = (ListView) getActivity().findViewById(R.id.ListView4);
        dualFragment = true;

        originalNameListSelected = dossier_selectionne;
        List Adresses = getFavoriteList(dossier_selectionne);
        List favoris_titles = getFavoriteListNames(Adresses);
        // Listnumber takes the caller's position so that tracks played from here report that list.
        Listnumber = listnumber2;
        if (affichage.equals("l")) {
            lv.setAdapter(new MyCustomAdapterL(this.getActivity(),
                    R.layout.icon_view2, favoris_titles));
        } else {
            g.setAdapter(new MyCustomAdapterG(this.getActivity(),
                    R.layout.icon_view, favoris_titles));
        }
        TextView empty = (TextView) getActivity().findViewById(
                R.id.empty_favoris);
        if (favoris_titles == null || favoris_titles.isEmpty()) {
            empty.setText(getString(R.string.empty_fav));
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setText(getString(R.string.empty_fav));
            empty.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * File browser for filling the list at position2 from an .m3u file. It starts at /mnt and
     * lists folders, then audio files, then playlists; choosing a playlist replaces that list's
     * addresses.
     */
    void pickm3uFile(final int position2) {
        dossier_courant = "/mnt";
        Builder builder2 = new Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder2.setView(inflater.inflate(R.layout.pickmu3file_layout, null));
        builder2.setTitle("test");
        Dialog dialog1 = builder2.create();
        dialog1.show();

        listView1 = (ListView) dialog1.findViewById(R.id.listViewDialog);
        File file = new File(dossier_courant); // to get the SD contents.
        String[] files = file.list();
        // Arrays.asList is backed by files, so sorting filesList sorts files itself. The loops
        // below read files[i] in that sorted order.
        List<String> filesList = Arrays.asList(files);
        Collections.sort(filesList);
        String file1;
        List Files_Names = new ArrayList<String>();
        String[] files3 = filesList.toArray(new String[0]);
        int taille = files3.length;
        // Three passes over the same sorted names put folders first, then audio files, then
        // playlists, each group in String order. Other files are left out.
        for (int i = 0; i < taille; i++) { // get the folders
            file1 = dossier_courant + "/" + files[i];
            if (new File(file1).isDirectory() == true) {
                String item = files[i];
                Files_Names.add(item);
            }
        }
        for (int i = 0; i < taille; i++) { // get the files
            file1 = dossier_courant + "/" + files[i];
            new File(file1);
            if (files[i].endsWith(".3gp") || files[i].endsWith(".mp3")
                    || files[i].endsWith(".MP3") || files[i].endsWith(".aac")
                    || files[i].endsWith(".mp4") || files[i].endsWith(".m4a")
                    || files[i].endsWith(".flac") || files[i].endsWith(".ogg")
                    || files[i].endsWith(".mkv") || files[i].endsWith(".wav")) {
                String item = files[i];
                Files_Names.add(item);
            }
        }
        for (int i = 0; i < taille; i++) { // get the files
            file1 = dossier_courant + "/" + files[i];
            new File(file1);
            if (files[i].endsWith(".m3u") || files[i].endsWith(".M3u")
                    || files[i].endsWith(".M3U") || files[i].endsWith(".m3U")) {
                String item = files[i];
                Files_Names.add(item);
            }
        }
        listView1.setAdapter(new MyCustomAdapter2(this.getActivity(),
                R.layout.icon_view2, Files_Names));
        listView1
                .setOnItemClickListener(new AdapterView.OnItemClickListener() { // Listener file
                    @Override
                    public void onItemClick(AdapterView<?> Grid_sdcard,
                                            View v, int position, long id) {

                        // The tapped entry is resolved against dossier_courant, the folder
                        // currently listed, so the browser moves one level at a time.
                        String adress_item = dossier_courant + "/"
                                + Grid_sdcard.getItemAtPosition(position);
                        File file = new File(adress_item);

                        if (file.isDirectory() == true) {
                            if (!file.canRead()) { // to check if folder can be
                                // accessed
                                Builder builder = new Builder(getActivity());
                                builder.setTitle(R.string.error_dialog);
                                String permission = getString(R.string.permissions_dialog);
                                builder.setMessage(permission);
                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        });
                                AlertDialog alert = builder.create();

                                alert.show();
                            } else {

                                String file1;
                                // A readable folder replaces the rows with its own folders, audio
                                // files and playlists, grouped as at the start. dossier_courant
                                // moves into it only after the new adapter is set.
                                String[] files = file.list();
                                List<String> filesList = Arrays.asList(files);
                                Collections.sort(filesList);
                                List Files_Names = new ArrayList<String>();
                                int taille = filesList.toArray(new String[0]).length;
                                for (int i = 0; i < taille; i++) { // get the folders
                                    file1 = adress_item + "/" + files[i];
                                    if (new File(file1).isDirectory() == true) {
                                        String item = files[i];
                                        Files_Names.add(item);
                                    }
                                }
                                for (int i = 0; i < taille; i++) { // get the files
                                    file1 = dossier_courant + "/" + files[i];
                                    new File(file1);
                                    if (files[i].endsWith(".3gp")
                                            || files[i].endsWith(".mp3")
                                            || files[i].endsWith(".MP3")
                                            || files[i].endsWith(".aac")
                                            || files[i].endsWith(".mp4")
                                            || files[i].endsWith(".m4a")
                                            || files[i].endsWith(".flac")
                                            || files[i].endsWith(".ogg")
                                            || files[i].endsWith(".mkv")
                                            || files[i].endsWith(".wav")) {
                                        String item = files[i];
                                        Files_Names.add(item);
                                    }
                                }
                                for (int i = 0; i < taille; i++) { // get the files
                                    file1 = dossier_courant + "/" + files[i];
                                    new File(file1);
                                    if (files[i].endsWith(".m3u")
                                            || files[i].endsWith(".M3u")
                                            || files[i].endsWith(".M3U")
                                            || files[i].endsWith(".m3U")) {
                                        String item = files[i];
                                        Files_Names.add(item);
                                    }
                                }
                                listView1.setAdapter(new MyCustomAdapter2(
                                        getActivity(),
                                        R.layout.icon_view2, Files_Names));

                                dossier_courant = adress_item;
                            }
                        } else if (adress_item.endsWith(".m3u")
                                || adress_item.endsWith(".M3u")
                                || adress_item.endsWith(".M3U")
                                || adress_item.endsWith(".m3U")) {
                            // The playlist's addresses overwrite those stored under the key of the
                            // list at position2. The rows on screen are not refreshed here.
                            List Adresses = readm3u(adress_item);
                            String originalName = getOriginalName(position2);
                            writeFavoriteList(originalName, Adresses);

                        }
                    }
                });
    }

    /**
     * Reads a playlist line by line and keeps only lines that start with .. , then makes each one
     * absolute with music_folder. A read error returns whatever was gathered before it.
     */
    List readm3u(String m3uAdresse) {
        // The trim below writes back into the field, so it also holds for later imports.
        int taille = music_folder.length();
        // A separator at the end of music_folder is cut off, e.g. /sdcard/Music/ becomes
        // /sdcard/Music. The stored folder usually has none, and is then kept as it is.
        if (music_folder.endsWith("/"))
            music_folder = (String) music_folder.subSequence(0, taille - 1);
        BufferedReader br = null;
        List Adresses = new ArrayList<String>(); // Create a favorites list
        try {
            String sCurrentLine;
            br = new BufferedReader(new FileReader(m3uAdresse));
            while ((sCurrentLine = br.readLine()) != null) {
                System.out.println(sCurrentLine);
                // Blank lines, comment lines such as #EXTM3U and absolute paths are skipped, since
                // only lines starting with .. pass.
                if (sCurrentLine.startsWith("..")) {
                    Adresses.add(sCurrentLine); // Add the file to the favorites
                    // list
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing runs whether or not reading failed. A failure to close is only printed.
            try {
                if (br != null)
                    br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        int size = Adresses.size();
        for (int i = 0; i < size; i++) {
            String adresse = (String) Adresses.get(i);
            // The leading .. stands for the music folder, and a Windows separator becomes /, e.g.
            // ..\Artist\song.mp3 gives /sdcard/Music/Artist/song.mp3. It replaces the relative entry.
            adresse = music_folder + adresse.substring(2).replace("\\", "/");
            Log.v("TAG", adresse);
            Adresses.set(i, adresse);

        }

        return Adresses;
    }

    /**
     * "Play list" starts from the list's first track. An empty list has no track to play, and a
     * first track that is gone is not found, as on a tap; each says so and plays nothing.
     */
    boolean isPlayable(String adresse) {
        if (adresse.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.empty_fav), Toast.LENGTH_LONG).show();
            return false;
        }
        // Each failing check shows its own toast and returns false, so callers stop before they
        // derive a folder or album from the address.
        if (!new File(adresse).exists()) {
            Toast.makeText(getActivity(), getString(R.string.not_found), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Reorders one track of the open list. The picker runs from 1 to the list size and starts at
     * the track's current place; OK moves the stored address there and rebinds the view for the
     * current viewer.
     */
    void moveDialog(final int position2, String musique_selectionne2) {
        Builder builder2 = new Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder2.setView(inflater.inflate(R.layout.move_layout, null));
        builder2.setTitle(getString(R.string.move));
        builder2.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int pos = np.getValue();
                        List favorisList = getFavoriteList(originalNameListSelected);
                        // The address is taken out before it is inserted, so the picked number is
                        // the track's final place. Moving B at position2 1 to place 4 in [A,B,C,D]
                        // gives [A,C,D] and then [A,C,D,B].
                        String adresse = (String) favorisList.get(position2);
                        favorisList.remove(position2);
                        favorisList.add(pos - 1, adresse);
                        writeFavoriteList(originalNameListSelected, favorisList);
                        List favorisTitles = getFavoriteListNames(favorisList);

                        if (affichage.equals("l")) {
                            ListView lv = (ListView) getActivity()
                                    .findViewById(R.id.ListView4);
                            lv.setAdapter(new MyCustomAdapterL(getActivity(),
                                    R.layout.icon_view2, favorisTitles));
                        } else {
                            GridView g = (GridView) getActivity().findViewById(
                                    R.id.gridView4);
                            g.setAdapter(new MyCustomAdapterG(getActivity(),
                                    R.layout.icon_view, favorisTitles));
                        }
                    }
                });
        builder2.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog dialog1 = builder2.create();
        dialog1.show();

        // The picker exists only after show, and the OK handler reads its value through the np
        // field.
        np = (NumberPicker) dialog1.findViewById(R.id.numberPicker1);

        List favorisList = getFavoriteList(originalNameListSelected);
        int size = favorisList.size();

        np.setMinValue(1);
        np.setMaxValue(size);
        np.setValue(position2 + 1);
    }

    private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // The longer side is fixed at newWidth and the other follows the aspect ratio. Example:
        // 400x200 gives aspect 2 and a height of 50, so both scales are 0.25 and the result is
        // 100x50; 200x400 gives 50x100.
        float aspect = (float) width / (float) height;
        float scaleWidth = Math.min((float) newWidth, newWidth * aspect);
        float scaleHeight = scaleWidth / aspect;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth / width, scaleHeight / height);
        // Passing true turns on filtering while scaling, which smooths the downsized cover.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, true);
        // The source bitmap is recycled, so callers must use only the returned bitmap afterwards.
        // createBitmap may return the source itself, which is then kept.
        if (resizedBitmap != bm)
            bm.recycle();
        return resizedBitmap;
    }


}
