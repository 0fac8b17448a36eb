/*
 * Shows the user's recently played songs as a list or a grid, driven by values in the default
 * SharedPreferences. The recent entries are full file paths, kept as a Gson JSON list under
 * "RecentAdresses". When the "putMyRecentSongs" flag is set, onActivityCreated first copies the
 * older indexed "recent_song" keys into that list and then clears the flag. The displayed titles
 * are the last path segment of each entry, and the folder is everything before it. Tapping a row
 * rebuilds the path, takes the album name and a .jpg from that folder and hands them to
 * App2Activity.onObjetChoisi2. When "Icons" is on, each row starts an ImageGetTask2 that fills a
 * shared LruCache with embedded covers keyed by path.
 */
package fr.pelvotia.App2p;

import android.app.ActivityManager;
import android.content.Context;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Recent_fragment extends Fragment{



	/**
	 * DualFragments is set in onCreateView when R.id.fragment2 is found. art records whether the
	 * last scanforjpg call found a .jpg.
	 */
	boolean DualFragments,art;
	int themes,recent_number;

	int i=54;

	String theme;
	String current_album;
	String currentAlbumImage;
	String affichage;

	/**
	 * recents_adresses is reloaded from preferences on each click and on each row bind.
	 * recent_titles holds the titles derived from those addresses, in the same order, so a row
	 * position indexes both lists.
	 */
	List recents_adresses,recent_titles;

	/**
	 * Shared by every ImageGetTask2. It maps "folder/file" to the cover or default icon bitmap
	 * decoded for that file.
	 */
	LruCache cache;


	ImageGetTask2 imgtask;


	/**
	 * When true, each adapter row launches an ImageGetTask2 to load its cover.
	 */
	Boolean Icons;
	Boolean not_paused;

	/**
	 * Holds the paths read from the indexed keys during the one-time copy into "RecentAdresses".
	 */
	List ra;
	 boolean putMyRecentSongs;


	/**
	 * Only the presence of fragment2 is checked here, so DualFragments stays false in single-pane
	 * layouts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{

		Fragment frag = getFragmentManager()
				.findFragmentById(R.id.fragment2);

		// Est-ce que le conteneur pour l'extrait d'un único fragment est présent ?
		if (frag != null) {
			// Si c"est le cas, on est en mode deux fragments
			DualFragments = true;
		} 		

		// Inflate the layout for this fragment 
		return inflater.inflate(R.layout.recent_fragment, container, false);

	} 

	/**
	 * Reads display preferences, builds the cover cache and performs the one-time copy of recents.
	 * It then wires click handlers and binds whichever adapter "viewer" selects. recent_number
	 * must be set before formAdressesToNames runs, because that method caps the titles to it.
	 */
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		affichage = preferences.getString("viewer","g");		
		String recent_N =  preferences.getString("RECENT", "A");		
		putMyRecentSongs=preferences.getBoolean("putMyRecentSongs", true);
		Icons=preferences.getBoolean("Icons", false);

		theme=preferences.getString("Themes", "b");

		// Only themes 2 changes anything below, and only in single-pane mode. Any other theme
		// string leaves themes at 0, which matches no case.
		if(theme.equals("b")) themes=1;
		if(theme.equals("n")) themes=2;
		if(theme.equals("bn")) themes=3;
		if(theme.equals("bp")) themes=4;
		if(theme.equals("np")) themes=5;

		switch(themes)
		{
		case 1: break;
		case 2:
			if(DualFragments==false)
			{
				LinearLayout l=(LinearLayout) getActivity().findViewById(R.id.divider11);
				l.setBackgroundResource(R.color.grisfonce);
			}
			break;
		}


		final HeaderGridView g = (HeaderGridView) getActivity().findViewById(R.id.gridView3);
		final ListView lv = (ListView) getActivity().findViewById(R.id.ListView3);
		final TextView empty=(TextView) getActivity().findViewById(R.id.empty_recents);

		not_paused=true;	

		ActivityManager am =((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));
		int memClass = am.getMemoryClass();

		// memClass is in megabytes, so this passes one eighth of it in bytes. For example, a
		// memory class of 64 gives 1024*1024*64/8 = 8,388,608.
		int cacheSize = 1024 * 1024 * memClass / 8;
		cache = new LruCache(cacheSize);


		// "A" selects 10 recents; any other value selects 20.
		if(recent_N.equals("A")) recent_number=10;
		else recent_number=20;

		// The flag is written false even when no old entries were found, so this copy runs once.
		// An empty result leaves "RecentAdresses" untouched.
		if(putMyRecentSongs==true)
		{
			ra=get_recent();
			if(!ra.isEmpty()) writeRecentAdresses(ra);

			SharedPreferences.Editor preferencesEdit = preferences.edit();
			preferencesEdit.putBoolean("putMyRecentSongs", false);
			preferencesEdit.commit();


		}


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				ListView lv = (ListView) getActivity().findViewById(R.id.ListView3);

				// The clicked title and the path at the same position line up because
				// recent_titles is built from the addresses in order.
				String musique_selectionne = (String) parent.getItemAtPosition(position);
				recents_adresses =getRecentAdresses();
				recent_titles=formAdressesToNames(recents_adresses);


				String adresse=(String) recents_adresses.get(position);
				String current_folder=get_current_folder(adresse);


				// Joining the folder and the title gives back the full path. The existence check
				// shows the not-found toast for songs that have since moved or been deleted.
				File file = new File(current_folder+"/"+musique_selectionne);
				if(file.exists()) 
				{
					// album and scanforjpg must run before onObjetChoisi2, since they set
					// current_album and currentAlbumImage, which it receives.
					album(current_folder);
					scanforjpg(current_folder);
					((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne, current_folder, currentAlbumImage,current_album, false, 0, current_folder);
				}
				else Toast.makeText(getActivity(), getString(R.string.not_found), Toast.LENGTH_LONG ).show();




				// Rebinding with the freshly read titles keeps the list in step with whatever is
				// now stored.
				lv.setAdapter(new MyCustomAdapterL(getActivity(), R.layout.icon_view2, recent_titles));



			}
		});
		// Mirrors the list handler for the grid view.
		g.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {


				GridView g = (GridView) getActivity().findViewById(R.id.gridView3);

				String musique_selectionne = (String) parent.getItemAtPosition(position);
				recents_adresses =getRecentAdresses();
				recent_titles=formAdressesToNames(recents_adresses);


				String adresse=(String) recents_adresses.get(position);
				String current_folder=get_current_folder(adresse);


				File file = new File(current_folder+"/"+musique_selectionne);
				if(file.exists()) 
				{
					album(current_folder);
					scanforjpg(current_folder);
					((App2Activity) getActivity()).onObjetChoisi2(musique_selectionne, current_folder, currentAlbumImage,current_album, false, 0, current_folder);
				}
				else Toast.makeText(getActivity(), getString(R.string.not_found), Toast.LENGTH_LONG ).show();




				g.setAdapter(new MyCustomAdapterG(getActivity(), R.layout.icon_view, recent_titles));


			}
		});


		recents_adresses =getRecentAdresses();
		// A null list means "RecentAdresses" was never written, so only the empty message is
		// shown.
		if(recents_adresses==null)empty.setText(getString(R.string.empty_rec));
		else{
			recent_titles=formAdressesToNames(recents_adresses);
			empty.setVisibility(View.INVISIBLE);
			if(affichage.equals("l"))lv.setAdapter(new MyCustomAdapterL(getActivity(), R.layout.icon_view2, recent_titles));
			else
			{

	        getActivity().getLayoutInflater().inflate(R.layout.header, null);
			MyCustomAdapterG adapter=new MyCustomAdapterG(getActivity(), R.layout.icon_view, recent_titles);
			g.setAdapter( adapter );

			
			}
		}
	}



	/**
	 * Reads the stored count from "recent_song", capped at recent_number, then the paths
	 * "recent_song0", "recent_song1", and so on. As a side effect it replaces recent_titles with
	 * the last path segment of each path.
	 */
	public List get_recent()
	{
		List recent_list=new ArrayList();
		recent_titles=new ArrayList();


		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		int j=preferences.getInt("recent_song",0);
		if(j>recent_number) j=recent_number;


		for(int i=0;i<j;i++)
		{
			String recent_song=preferences.getString("recent_song"+i,"");
			recent_list.add(i,recent_song);


			String currentfile=recent_song;
			String Songs=currentfile+"/";
			String[] string=Songs.split("/");
			int taille=string.length;
			String title=""+string[taille-1];
			recent_titles.add(title);
		}

		return recent_list;
	}

	/**
	 * Sets current_album to the last segment of the folder path. For example, "/sdcard/Music"
	 * splits into "", "sdcard", "Music", which gives "Music".
	 */
	void album(String current_folder)
	{

		String[] segments=(current_folder+"/").split("/");


		int taille=segments.length;
		current_album=""+segments[taille-1];

	}
	/**
	 * Returns the path without its last segment. For "/sdcard/Music/a.mp3", the split gives "",
	 * "sdcard", "Music", "a.mp3". The loop joins indexes 1 to 2 into "/sdcard/Music". The leading
	 * empty segment is skipped and re-added as the "/" prefix.
	 */
	String get_current_folder(String adresse)
	{
		String folder="";

		String[] segments=(adresse+"/").split("/");
		int taille=segments.length;


		for(int i=1;i<taille-1;i++)
		{
			folder=folder+"/"+segments[i];
		}

		return folder;
	}

	/**
	 * Lists the folder and keeps the last name containing ".jpg" in listing order as
	 * currentAlbumImage. When nothing matches it falls back to "noart".
	 */
	void scanforjpg(String dossier)
	{


		File file = new File(dossier);
		String[] files = file.list();  

		art=false;
		int taille=files.length;
		for (int i=0;i<taille;i++) 
		{
			String song=files[i];

			if (files[i].contains(".jpg")) 
			{



				currentAlbumImage=song;
				art=true;

			}				

		}
		if(!art) currentAlbumImage="noart";

	}

	/**
	 * List-row adapter whose positions index both recent_titles and recents_adresses.
	 */
	public class MyCustomAdapterL extends ArrayAdapter<String>{

		public MyCustomAdapterL(Context context, int textViewResourceId, List<String> objects) 
		{
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) 
			{
				// The default icon is set only when a row is inflated. After that, a reused row
				// shows the icon ImageGetTask2 last applied to it.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.icon_view2, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.textView2);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon2);

				
				holder.icon.setImageResource(R.drawable.icon_music);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();		
			}

			String Musique = getItem(position); 

			holder.text.setText(Musique);
			// Records which row this holder now shows, so a cover task started for an earlier
			// position can tell it is stale.
			holder.position = position;

			recents_adresses =getRecentAdresses();

			String adresse=(String) recents_adresses.get(position);
			String current_folder=get_current_folder(adresse);




			if(Icons) {
				imgtask = new ImageGetTask2(position, holder); 
				imgtask.execute(current_folder, getItem(position)); 
			}

			
			return convertView;
		}

	}
	/**
	 * Caches a row's views in its tag. position is the row most recently bound to it.
	 */
	private static class ViewHolder {
		public int position;
		public TextView text;
		public ImageView icon;

	}
	/**
	 * Loads one song's embedded cover off the UI thread. params[0] is the folder and params[1] is
	 * the file name.
	 */
	class ImageGetTask2 extends AsyncTask <String, Void, Bitmap>{

		private ViewHolder mHolder;
		private int mPosition;
		byte[]  cover_array;
		


		public ImageGetTask2(int position, ViewHolder h){
			mPosition = position;
			mHolder = h;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap albumCover = null;

			// When not_paused is false, no lookup is made and null is returned.
			if (not_paused==true)  
			{  


				// Covers are keyed by the file's path, so the same file name in two folders gets
				// its own cover.
				if(cache.get(params[0] + "/" + params[1]) != null) {    albumCover = (Bitmap) cache.get(params[0] + "/" + params[1]);   }  
				else
				{

					// Cleared first so a failure in the retriever leaves it null. The code then
					// falls through to the default icon branch.
					cover_array=null;

					try
					{
						MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();  

						metaRetriever.setDataSource(params[0] + "/" + params[1]);  

						cover_array = metaRetriever.getEmbeddedPicture();  
						metaRetriever.release();
					}
					catch(Exception e){}

					if (cover_array != null) 
					{   
						albumCover= BitmapFactory.decodeByteArray(cover_array, 0, cover_array.length);   
						
						if( albumCover!=null)
						{

							// Covers larger than 100 pixels on either side are scaled down before
							// caching. Smaller ones are cached as decoded.
							if((albumCover.getWidth())>100 || (albumCover.getHeight())>100 ) {


								albumCover=  getResizedBitmap( albumCover, 100);
							}



						cache.put(params[0] + "/" + params[1], albumCover);
						}
						else
						{
							// Undecodable picture data is cached as the default icon, so later
							// binds of this path skip the retriever.
							albumCover = BitmapFactory.decodeResource(getResources(), R.drawable.icon_music );
							cache.put(params[0] + "/" + params[1], albumCover);

						}
					}   
					else 
					{  
						albumCover = BitmapFactory.decodeResource(getResources(), R.drawable.icon_music );
						cache.put(params[0] + "/" + params[1], albumCover);
					}   
				}


			}


			return albumCover;



		}

		/**
		 * Runs on the UI thread. The position check drops covers whose holder has been rebound to
		 * another row during loading.
		 */
		protected void onPostExecute(Bitmap bitmap) {
			
			if (mHolder.position == mPosition) 
			{


				mHolder.icon.setImageBitmap(bitmap); 


			}
		}
	}

	/**
	 * Grid adapter; it matches MyCustomAdapterL apart from the layout and view ids.
	 */
	public class MyCustomAdapterG extends ArrayAdapter<String>{

		public MyCustomAdapterG(Context context, int textViewResourceId,List files_Names) {
			super(context, textViewResourceId, files_Names);


		}

		public View getView(int position, View convertView, ViewGroup parent) {

			
			ViewHolder holder;
			if (convertView == null) 
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.icon_view, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.sleepText);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				
				holder.icon.setImageResource(R.drawable.icon_music);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();		
			}
			// Resetting on every bind keeps a reused cell from showing the previous song's cover
			// while its new task runs.
			holder.icon.setImageResource(R.drawable.icon_music);
			

			String  Musique = getItem(position); 

			holder.text.setText(Musique);
			holder.position = position;

			recents_adresses =getRecentAdresses();

			String adresse=(String) recents_adresses.get(position);
			String current_folder=get_current_folder(adresse);
			Log.v("test",current_folder+" :  . " + Musique);


			if(Icons){
				imgtask = new ImageGetTask2(position, holder); 
				imgtask.execute(current_folder, getItem(position)); 
			}

			


			return convertView;
		}
	}

	/**
	 * Removes this fragment from the support fragment manager in a single transaction.
	 */
	public void recreate()
	{
		
		getActivity().getSupportFragmentManager().beginTransaction()
		.remove(this)
		.commit();
	}

	/**
	 * Re-reads the count, icon and viewer preferences, then rebinds. It shows the chosen list or
	 * grid and hides the other one.
	 */
	public void showRecent(boolean DualFragments)
	{

		final HeaderGridView g = (HeaderGridView) getActivity().findViewById(R.id.gridView3);
		final ListView lv = (ListView) getActivity().findViewById(R.id.ListView3);
		final TextView empty=(TextView) getActivity().findViewById(R.id.empty_recents);


		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		String recent_N=  preferences.getString("RECENT", "A");

		Icons=preferences.getBoolean("Icons", false);
		affichage=preferences.getString("viewer","g");

		if(recent_N.equals("A")) recent_number=10;
		else recent_number=20;

		recents_adresses =getRecentAdresses();
		if(recents_adresses==null)empty.setText(getString(R.string.empty_rec));
		else{
			recent_titles=formAdressesToNames(recents_adresses);
			empty.setVisibility(View.INVISIBLE);

			if(affichage.equals("l"))
			{

				lv.setVisibility(View.VISIBLE);
				g.setVisibility(View.INVISIBLE);

				lv.setAdapter(new MyCustomAdapterL(getActivity(), R.layout.icon_view2, recent_titles));
			}

			else
			{
				g.setVisibility(View.VISIBLE);
				lv.setVisibility(View.INVISIBLE);


				g.setAdapter(new MyCustomAdapterG(getActivity(), R.layout.icon_view, recent_titles));

			}



		}
	}

	/**
	 * Deserialises "RecentAdresses" into an untyped List. If the key is absent, the empty default
	 * makes Gson return null, which callers treat as no recents.
	 */
	List getRecentAdresses()
	{


		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		String json1= preferences.getString("RecentAdresses", "");

		Gson gson = new Gson();
		List rList= gson.fromJson(json1,List.class);


		return rList;
	}


	/**
	 * commit writes synchronously, so a following getRecentAdresses sees the new list.
	 */
	void writeRecentAdresses(List RecentAdresses)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final SharedPreferences.Editor preferencesEdit = preferences.edit();

		Gson gson = new Gson();
		String JRecentAdresses = gson.toJson(RecentAdresses);
		preferencesEdit.putString("RecentAdresses",JRecentAdresses);	

		preferencesEdit.commit();
	}
	/**
	 * Converts paths to file names, keeping at most recent_number. For example, 15 addresses with
	 * recent_number 10 give 10 titles, and 3 addresses give 3.
	 */
	List formAdressesToNames(List Adresses)
	{
		List rList=new ArrayList();

		int size=Adresses.size();


		for(int i=0;i<recent_number;i++)
		{
			if(i<size)
			{
				String recent_song=(String) Adresses.get(i);

				String Songs=recent_song+"/";
				String[] string=Songs.split("/");
				int taille=string.length;
				String title=""+string[taille-1];
				rList.add(title);
			}

		}

		return rList;
	}

	/**
	 * The scaled copy is built from a matrix. The source bitmap is then recycled, so callers must
	 * use only the returned one.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight) 
	{
		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleHeight,scaleWidth;
		
		// newHeight sets the longer side and the other follows the aspect ratio: a 400x200 cover
		// gives aspect 2, so it becomes 100x50, and a 200x400 cover becomes 50x100.
		float aspect = (float) width / (float) height;

		scaleWidth=Math.min(newHeight, newHeight * aspect);
		scaleHeight=scaleWidth / aspect;

		
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth /width, scaleHeight/height);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bm, 0, 0, width, height, matrix, true);
		bm.recycle();
		return resizedBitmap;
	}
	/**
	 * Same selection as the folder version, but over names already listed by the caller.
	 */
	void scanforjpg(String[] string)
	{



		art=false;
		int taille=string.length;
		for (int i=0;i<taille;i++) 
		{
			String song=string[i];

			if (string[i].contains(".jpg")) 
			{



				currentAlbumImage=song;
				art=true;

			}				

		}
		if(!art) currentAlbumImage="noart";

	}



}
