/*
 * Settings screen built from the settings XML, with the same gradient action bar as the main menu
 * and an up button back to it. The static getters read the sound and track switches from the
 * default shared preferences, where the preference screen stores them, so other classes can query
 * them without this activity running.
 */
package com.welrovan.onplon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PrefsActivity extends SherlockPreferenceActivity
{  
	@Override  
	protected void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		addPreferencesFromResource(R.xml.settings);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		int[] colors = {	getResources().getColor(R.color.actinbar_background0),
						getResources().getColor(R.color.actinbar_background1),
						getResources().getColor(R.color.actinbar_background2)
		};
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		actionBar.setBackgroundDrawable(gradient);
		getWindow().setBackgroundDrawableResource(R.color.main_background);
	}

	private static final String PREF_SOUND = "sound";
	public static boolean getSound(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Sound counts as on until the user switches it off, while track defaults to off.
		return sp.getBoolean(PREF_SOUND, true);
	}

	private static final String PREF_TRACK = "track";
	public static boolean getTrack (Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(PREF_TRACK, false);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId())
		{
			// Up goes back to the main menu through CLEAR_TOP, which drops the screens stacked
			// above it instead of pushing another copy on top.
			case android.R.id.home:
				Intent i = new Intent(this, OnplonActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	//clear activities above an existing main activity
				startActivity(i);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);

		}
		return result;
	}
}
