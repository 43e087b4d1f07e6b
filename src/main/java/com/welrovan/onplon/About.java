/*
 * Shows the how-to-play screen: the activity only inflates the about layout and handles no input
 * or state.
 */
package com.welrovan.onplon;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Tells how to play.
 */
public class About extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
