/*
 * Shows the about screen in the theme picked in the "Themes" preference, with two images that open
 * external web pages and an up button that returns to ParametresActivity2. onCreate hands its
 * first steps to the setTheme(Bundle) overload, which applies a theme style, then runs
 * super.onCreate and sets the layout, in that order. The views are looked up only after that call,
 * since the layout exists only once it has run. current_theme records which of the five theme
 * branches ran.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class AboutActivity extends ActionBarActivity    {
	public String theme;
	/**
	 * Branch number chosen from the preference code; it stays 0 when the stored code matches none
	 * of the five known codes.
	 */
	int themes;
	int current_theme;
	int themeLight = R.style.AppTheme_Light;
	int themeDark = R.style.AppTheme_Dark;
	int themeDarkLight = R.style.AppTheme_DarkLight;
	int themeLightPurple = R.style.AppTheme_purpule;
    int themePink = R.style.AppTheme_Pink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// setTheme(Bundle) also calls super.onCreate and sets the layout
		setTheme(savedInstanceState);
       // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ImageView twitter = (ImageView) findViewById(R.id.twitter);
		ImageView google_plus = (ImageView) findViewById(R.id.google_plus);
		twitter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				clicktwitter();
			}
			
		});
		google_plus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				clickgoogle_plus();
			}
			
		});

	}
	void clicktwitter()
	{
		final String appPackageName =  getResources().getString(R.string.app_package_name);
	    // FLAG_ACTIVITY_NO_HISTORY keeps the browser page off the back stack once the user leaves
	    // it, and CLEAR_WHEN_TASK_RESET drops it when the task is reset from the launcher.
	    Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/ExampleApp"));
	    pageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    startActivity(pageIntent);
	}

	void clickgoogle_plus()
	{
		final String appPackageName =  getResources().getString(R.string.app_package_name);
	    Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/communities/example"));
	    pageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    startActivity(pageIntent);
	}
	
	@SuppressLint("NewApi")
	void setTheme(Bundle savedInstanceState)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key defaults to "b", which selects the light theme.
		theme = preferences.getString("Themes","b");

		// Codes map to branches one to one: for example "bp" gives 4, which applies
		// AppTheme_purpule.
		if(theme.equals("b")){themes =1;}
		if(theme.equals("n")){themes =2;}
		if(theme.equals("bn")){themes =3;}
		if(theme.equals("bp")){themes =4;}
        if(theme.equals("np")){themes =5;}
		switch(themes)
		{
						
			// The style must be set before super.onCreate and setContentView, because views
			// inflated earlier would keep the previous theme.
			case 1:
				setTheme(themeLight);
				super.onCreate(savedInstanceState);
				setContentView(R.layout.about_layout);
				current_theme = 1;
				break;
			case 2:
				
				setTheme(themeDark);
				super.onCreate(savedInstanceState);
				setContentView(R.layout.about_layout);
				current_theme = 2;
				break;
			case 3:
				setTheme(themeDarkLight);
				super.onCreate(savedInstanceState);
				setContentView(R.layout.about_layout);
				current_theme = 3;
				break;
			case 4:
				setTheme(themeLightPurple);
				super.onCreate(savedInstanceState);
				setContentView(R.layout.about_layout);
				current_theme = 4;
				break;
            case 5:
                setTheme(themePink);
                super.onCreate(savedInstanceState);
                setContentView(R.layout.about_layout);
                // Window.setStatusBarColor exists only from Lollipop, so older devices keep the
                // default bar colour; the NewApi suppression on this method depends on this check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    int sbColor = getResources().getColor(R.color.pink0);
                    Window window = getWindow();
                    window.setStatusBarColor(sbColor);
                }
                current_theme = 5;
                break;

		}

	}
    @Override
    protected void onStart() {

        super.onStart();
    }
    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }
	// Création du menu d'options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		 
	    getMenuInflater().inflate(R.menu.menu_parametres, menu);
	 
	    return true;
	}
	 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retour = false;
         
        switch (item.getItemId()) {
        // Up restarts ParametresActivity2 explicitly and finishes this screen, instead of relying
        // on a declared parent; returning true marks the event as handled.
        case android.R.id.home:

            retour = true;
				Intent k = new Intent(this, ParametresActivity2.class);

				finish();
				startActivity(k);

			break;
             
        default:
            // Any other item is left to the superclass, whose result is returned unchanged.
            retour = super.onOptionsItemSelected(item);
        }
         
        return retour;
    }
}
