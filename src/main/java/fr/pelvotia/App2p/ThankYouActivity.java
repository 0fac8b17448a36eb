/*
 * Shows a thank-you screen in the user's saved theme, with a store button and an up action that
 * leads to the settings screen. onCreate hands its start-up to the setTheme(Bundle) overload. That
 * overload reads the "Themes" preference and applies the matching style before super.onCreate and
 * setContentView. It also tints the status bar for two themes on Lollipop and later. Only after
 * this can onCreate reach the action bar and the layout's views.
 */
package fr.pelvotia.App2p;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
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
import android.widget.ImageView;

public class ThankYouActivity extends ActionBarActivity {

	/**
	 * theme holds the raw preference code and themes the number 1 to 5 it maps to. current_theme
	 * records which of the five style fields below, taken in declaration order, was applied.
	 */
	public String theme;
	int current_theme;
	int themes;
	int themeLight=R.style.AppTheme_Light;
	int themeDark=R.style.AppTheme_Dark;
	int themeDarkLight=R.style.AppTheme_DarkLight;
	int themeLightPurple=R.style.AppTheme_purpule;
	int themePink=R.style.AppTheme_Pink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme(Bundle) also calls super.onCreate and sets the content view
		this.setTheme(savedInstanceState);
		// This must follow setTheme(Bundle), because the support action bar depends on the theme
		// and on the super.onCreate call made there.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// findViewById finds the button only because setTheme(Bundle) has already called
		// setContentView.
		ImageView playstore = (ImageView) findViewById(R.id.playstore);
		playstore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				clickBuyPro();
			}

		});


	}
	void clickBuyPro(){
		getResources().getString(R.string.app_package_name);
		// An installed store app handles the market: scheme. NO_HISTORY keeps the store page out
		// of the back stack once the user leaves it.
		Intent intent2= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=fr.pelvotia.App2p"));
		intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			this.startActivity(intent2);
		} catch (ActivityNotFoundException e) {
			// No store app on the device: the tap does nothing.
		}

	}
	/**
	 * Replaces the usual onCreate steps, because the theme must be set before super.onCreate and
	 * setContentView so the window and views are built with it.
	 */
	@SuppressLint("NewApi")
	void setTheme(Bundle savedInstanceState){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default "b" means a missing preference gives the light theme. Each code is tested on
		// its own, and at most one can match.
		theme = preferences.getString("Themes", "b");
		if(theme.equals("b")){
			themes=1;
		}
		if(theme.equals("n")){
			themes=2;
		}
		if(theme.equals("bn")){
			themes=3;
		}
		if(theme.equals("bp")){
			themes=4;
		}
		if(theme.equals("np")){
			themes=5;
		}
		switch (themes) {
		case 1:
			setTheme(themeLight);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.thank_you_layout);
			// setStatusBarColor exists only from API 21, hence the version check and the NewApi
			// suppression. The dark, dark-light and purple themes leave the status bar as their
			// style sets it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int sbColor = getResources().getColor(R.color.bluebeam0);
				getWindow().setStatusBarColor(sbColor);
			}
			current_theme=1;
			break;
		case 2:
			setTheme(themeDark);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.thank_you_layout);
			current_theme=2;
			break;
		case 3:
			setTheme(themeDarkLight);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.thank_you_layout);
			current_theme=3;
			break;
		case 4:
			setTheme(themeLightPurple);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.thank_you_layout);
			current_theme=4;
			break;
		case 5:
			setTheme(themePink);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.thank_you_layout);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int sbColor = getResources().getColor(R.color.pink0);
				getWindow().setStatusBarColor(sbColor);
			}
			current_theme=5;
			break;
		default:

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_parametres, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		// The up arrow finishes this screen and starts ParametresActivity2 as a new activity
		// instead of returning through the back stack.
		case android.R.id.home:
			Intent i = new Intent(this, ParametresActivity2.class);
			finish();
			startActivity(i);
			handled=true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
}
