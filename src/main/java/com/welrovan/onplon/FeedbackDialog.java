package com.welrovan.onplon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks the player to rate the game; each prompt raises the stored counter
 * VictoryDialog.PREF_FEEDBACK_RATE_N by one, and a prompt re-created after rotation does not.
 */
public class FeedbackDialog extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * @param feedback_rate_n times the prompt was shown before
	 */
	public FeedbackDialog(Context context, int feedback_rate_n) {
		context.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE).edit()
				.putInt(VictoryDialog.PREF_FEEDBACK_RATE_N, feedback_rate_n + 1).commit();
	}

	/**
	 * Used when the system re-creates the dialog, for example after rotation.
	 */
	public FeedbackDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.feedback_title)
				.setMessage(R.string.feedback_message)
				.setPositiveButton(R.string.yes, this)
				.setNegativeButton(R.string.no, this);
		return adb.create();
	}

	public void onClick(DialogInterface dialog, int which) {
		// The negative button only closes the dialog.
		if (which == Dialog.BUTTON_POSITIVE) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getActivity().getPackageName())));
		}
	}
}
