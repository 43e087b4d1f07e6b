package com.welrovan.onplon;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Helpers that apply a typeface or a text colour to every TextView in a ViewGroup, nested ones too.
 */
public class UsefulMethods {

	public static void setFont(ViewGroup group, Typeface tf) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView) ((TextView) v).setTypeface(tf);
			else if (v instanceof ViewGroup) setFont((ViewGroup) v, tf);
		}
	}

	public static void setTextViewColor(ViewGroup group, int color) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView) ((TextView) v).setTextColor(color);
			else if (v instanceof ViewGroup) setTextViewColor((ViewGroup) v, color);
		}
	}
}
