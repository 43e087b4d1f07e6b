/*
 * Builds the dialog shown after a win. It shows a title chosen by board width, the session's
 * games, wins and win percentage from GameActivity fields, and the game time, which is saved as
 * the level's record when it beats the stored one. It may also open a feedback dialog and plays
 * the victory sound. Its yes and no buttons start a new game or return to the main menu. The
 * context must be a GameActivity, since it is cast to one for the fragment manager, the sound and
 * the new game.
 */
package com.welrovan.onplon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class VictoryDialog extends DialogFragment implements DialogInterface.OnClickListener {

	protected static final String PREF_FEEDBACK_RATE_N = "feedback_rate_N"; //счётчик показов напоминания об отзыве
	
	/**
	 * Set by the constructor or setContext, and replaced by the activity in onAttach.
	 */
	private Context context;
	
	
	//Constructors
	public VictoryDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * Used when the system re-creates the dialog, for example after rotation; onAttach then gives
	 * the context.
	 */
	public VictoryDialog() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
	    String title = "";
	    // Widths 6, 7 and 8 map to easy, medium and hard; any other width leaves the title empty.
	    switch (GameActivity.NX) {
	    case 6:
	    	title = getString(R.string.title_statistics_easy);
	    	break;
	    case 7:
	    	title = getString(R.string.title_statistics_medium);
	    	break;
	    case 8:
	    	title = getString(R.string.title_statistics_hard);
	    	break;
	    }

    	View view = LayoutInflater.from(context).inflate(R.layout.victory_dialog, null);
    	TextView vict_text_view1 = (TextView) view.findViewById(R.id.vict_text_view1);
    	vict_text_view1.setText(title);
    	
    	TextView vict_text_view2 = (TextView) view.findViewById(R.id.vict_text_view2);
    	 // A zero game count is raised to 1 in the shared GameActivity field before it divides the
    	 // win count; 3 wins of 4 games shows 75%.
    	 GameActivity.N_games = (GameActivity.N_games == 0 ? 1 : GameActivity.N_games);
    	 
    	 String str = getString(R.string.games_statistics) + " ";
    	 str += GameActivity.N_games + "   ";
    	 str += getString(R.string.wins_statistics) + " ";
    	 str += GameActivity.N_wins + "   ";
    	 str += getString(R.string.percent_statistics) + " ";
    	 str += Math.round(GameActivity.N_wins*100f/GameActivity.N_games);
    	 str += "%";
    	 
    	vict_text_view2.setText(str);
    	
    	TextView vict_text_view3 = (TextView) view.findViewById(R.id.vict_text_view3);
    	// The level's record key sits at NX - 6, so widths 6, 7 and 8 use indexes 0, 1 and 2, the
    	// same ones StatisticsActivity reads.
    	int time0 = context.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE).
        		getInt(GameActivity.PREF_STATISTICS_TIME[GameActivity.NX - 6], 0);
    	// A record is stored when none exists (0) or the current time is lower; a time of -1 (no
    	// time measured) is never stored.
    	if ( ( (time0 == 0) || (time0 > GameActivity.time) ) && (GameActivity.time != -1) ) {
    		// For example, a stored 120 and a time of 95 saves 95 and shows it as a record, while
    		// a time of 130 is only shown as the time taken.
    		context.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE).edit().putInt(
    				GameActivity.PREF_STATISTICS_TIME[GameActivity.NX-6], GameActivity.time).commit();
    		
    		String s = getString(R.string.record_time) + " ";
    		s += GameActivity.time;
    		
        	vict_text_view3.setText(s);
        	
    	} else if (GameActivity.time != -1) {
    		String s = getString(R.string.time_requested) + " ";
    		s += GameActivity.time;
    		vict_text_view3.setText(s);
    	}

    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) UsefulMethods.setTextViewColor
    				((ViewGroup) view, context.getResources().getColor(R.color.main_background));
    	
	    AlertDialog.Builder adb = new AlertDialog.Builder(context)
	            .setTitle(getString(R.string.title_dialog_victory))
	            .setPositiveButton(R.string.yes, this)
	            .setNegativeButton(R.string.no, this)
	            .setView(view);
    	
    	//FEEDBACK
    	if (GameActivity.NX == 7) {
				// On the medium board only, the feedback dialog is shown while its counter is at
				// most 2 and the win count exceeds it; the counter is passed to that dialog.
				int feedback_rate_n = context.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE)
						.getInt(VictoryDialog.PREF_FEEDBACK_RATE_N, 0);
		    	if (feedback_rate_n <= 2) {
		    		if (GameActivity.N_wins > feedback_rate_n) {
		        		FeedbackDialog feedbackDialog = new FeedbackDialog(context, feedback_rate_n);
		        		feedbackDialog.show(((GameActivity)context).getSupportFragmentManager(), "fdbDialog");
		    		}
		    	}
    	}       

		((GameActivity)context).playCellSound(GameActivity.victorySoundID);

    	return (adb.create());
					
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		 // Yes starts a new game in the hosting GameActivity; no goes back to OnplonActivity,
		 // closing the activities above it.
		 switch (which) {
         case Dialog.BUTTON_POSITIVE: // start a new game
        	 ((GameActivity)context).new_game();
             break;
         case Dialog.BUTTON_NEGATIVE: // close the game, return to the main menu
        	 Intent intent = new Intent(context, OnplonActivity.class);
 			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 			startActivity(intent);
             break;
         }
		
	}

	public void setContext(Context context) {
		this.context = context;
	}	
}
