package com.welrovan.onplon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * DialogFragment implements dialog windows to choose the level of game difficulty. 
 * @see DialogFragment class.
*/
public class DifficultyDialog extends DialogFragment 
								implements DialogInterface.OnClickListener {
	/**
	 * This key and the "Onplon_pref" file name must match in onCreateDialog, onClick and
	 * getDifficulty.
	 */
	private static final String OPT_DIFFICULTY = "difficulty"; // keys in shared preferences
	private static final int OPT_DIFFICULTY_DEF = 0;
	private Context context; // context the dialog is shown in
	private int activity; // how this dialog is started: 0 = from main activity 
	/**
	 * Static: each new dialog reloads it from the resources of its own context.
	 */
	private static String[] data;
	
	public DifficultyDialog(Context context, int activity) {
		this.context = context;
		this.activity = activity;
		data = context.getResources().getStringArray(R.array.difficulty);
	}	
	
	/**
	 * Used when the system re-creates the dialog, for example after rotation; onAttach then gives
	 * the context. Only the main activity shows this dialog, so activity stays 0.
	 */
	public DifficultyDialog() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		data = context.getResources().getStringArray(R.array.difficulty);
	}
	
	/**
	 * Create and return the Dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// finding out the current difficulty
		SharedPreferences prefs = context.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE);
		// Preselects the saved level; 0 when nothing has been saved yet.
		int diff_level = prefs.getInt(OPT_DIFFICULTY, OPT_DIFFICULTY_DEF);
		// creating the builder for the dialog
		AlertDialog.Builder adb = new AlertDialog.Builder(context)
				.setTitle(getString(R.string.difficulty_title))
				.setNegativeButton(R.string.cancel, this)
				.setSingleChoiceItems(data, diff_level, this);
		return adb.create();
	}

	/**
	 * Save the chosen difficulty; the cancel button changes nothing.
	 */
	public void onClick(DialogInterface dialog, int which) {
	  // One listener gets both list taps, with the item index in which, and the cancel button,
	  // with BUTTON_NEGATIVE; so which is stored directly as the level.
	  if (which != Dialog.BUTTON_NEGATIVE) { // save changes
		  SharedPreferences prefs = context.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE);
		  // commit writes synchronously, so the refresh below already reads the new level.
		  prefs.edit().putInt(OPT_DIFFICULTY, which).commit();
		  dialog.dismiss();
		  // With activity 0 the context must be an OnplonActivity, otherwise the cast throws.
		  if (activity == 0) { 
			  ((OnplonActivity) context).onResume(); // refresh the main activity		  
		  }
	  }
	}
	
	/**
	 * Set new context. 
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Static method to determine the level of difficulty from elsewhere.
	 * @param context
	 * @return current difficulty level. 
	 */
	public static int getDifficulty(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE);		
		return prefs.getInt(OPT_DIFFICULTY, OPT_DIFFICULTY_DEF);
	}
}
