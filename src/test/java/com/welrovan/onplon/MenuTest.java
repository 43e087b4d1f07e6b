/*
 * Checks the main menu and the screens it opens under Robolectric: the touch behaviour of the menu
 * buttons, the difficulty dialog and the label it updates, the options menu, the statistics
 * screen, the settings screen and Up navigation. Touches are sent raw through dispatchTouchEvent,
 * started reads back the activity a press opened as a class, and the main looper is idled wherever
 * a dialog is shown or dismissed. Statistics are seeded directly into Onplon_pref before their
 * screen is built.
 */
package com.welrovan.onplon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * setupActivity runs create, start and resume, so views are laid out and touch hit tests on
	 * them work.
	 */
	private OnplonActivity menu() {
		return Robolectric.setupActivity(OnplonActivity.class);
	}

	/**
	 * Coordinates are relative to the view, so (1, 1) lies inside and (-50, 1) lies to its left.
	 */
	private static void touch(TextView view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static Class<?> started(Activity activity) throws ClassNotFoundException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started, so a cancelled press can be asserted.
		return next == null ? null : Class.forName(next.getComponent().getClassName());
	}

	@Test
	public void buttonGrowsWhilePressedAndFiresOnReleaseInside() throws Exception {
		OnplonActivity activity = menu();
		TextView button = (TextView) activity.findViewById(R.id.btn_new_game);
		float size = button.getTextSize();

		// Pressing enlarges the text; sliding out of bounds brings it back to the original size.
		touch(button, MotionEvent.ACTION_DOWN, 1, 1);
		assertTrue(button.getTextSize() > size);
		touch(button, MotionEvent.ACTION_MOVE, -50, 1);
		// Text sizes are floats, so they are compared within 0.01.
		assertEquals(size, button.getTextSize(), 0.01);
		touch(button, MotionEvent.ACTION_UP, -50, 1);
		assertNull("sliding off cancels", started(activity));

		touch(button, MotionEvent.ACTION_DOWN, 1, 1);
		touch(button, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(size, button.getTextSize(), 0.01);
		assertEquals(GameActivity.class, started(activity));
	}

	@Test
	public void difficultyChoiceIsStoredAndShownCancelKeepsIt() {
		OnplonActivity activity = menu();
		TextView label = (TextView) activity.findViewById(R.id.text_difficulty);
		// With nothing stored the level is 0, shown as "Easy mode".
		assertEquals("Easy mode", label.getText().toString());

		touch(label, MotionEvent.ACTION_DOWN, 1, 1);
		touch(label, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The list checks the stored level when it opens.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		// Choosing an item stores the level and updates the label at once, with no confirm button
		// pressed.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(2, DifficultyDialog.getDifficulty(activity));
		assertEquals("Hard mode", label.getText().toString());

		touch(label, MotionEvent.ACTION_DOWN, 1, 1);
		touch(label, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		// Cancel leaves level 2 stored and shown.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, DifficultyDialog.getDifficulty(activity));
		assertEquals("Hard mode", label.getText().toString());
	}

	@Test
	public void difficultyDialogOutlivesRotation() {
		// buildActivity keeps the controller, so the menu can be re-created while the dialog is
		// open.
		ActivityController<OnplonActivity> controller = Robolectric.buildActivity(OnplonActivity.class).setup();
		TextView label = (TextView) controller.get().findViewById(R.id.text_difficulty);
		touch(label, MotionEvent.ACTION_DOWN, 1, 1);
		touch(label, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing in the dialog rebuilt after rotation still updates the new activity's label to
		// level 1.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Medium mode", text(controller.get(), R.id.text_difficulty));
	}

	@Test
	public void optionsMenuOpensStatisticsSettingsAndAbout() throws Exception {
		OnplonActivity activity = menu();
		// Each click queues one intent and started takes it off, so each of the three checks sees
		// only its own activity.
		shadowOf(activity).clickMenuItem(R.id.menu_onplon_statistics);
		assertEquals(StatisticsActivity.class, started(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(PrefsActivity.class, started(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		assertEquals(About.class, started(activity));
	}

	@Test
	public void statisticsShowEachLevelAsStored() {
		app.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE).edit()
				.putInt("n_games_medium", 4).putInt("n_wins_medium", 1).putInt("time_medium", 95).commit();
		StatisticsActivity activity = Robolectric.setupActivity(StatisticsActivity.class);

		assertEquals("Games: 4", text(activity, R.id.medium_text_view1));
		assertEquals("Wins: 1", text(activity, R.id.medium_text_view2));
		assertEquals("Wins in percent: 25%", text(activity, R.id.medium_text_view3));
		assertEquals("Record: 95", text(activity, R.id.medium_text_view4));
		assertEquals("Games: 0", text(activity, R.id.easy_text_view1));
		// With no games at a level the percent and record lines stay empty.
		assertEquals("", text(activity, R.id.easy_text_view3));
		assertEquals("", text(activity, R.id.easy_text_view4));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void statisticsPanelStandsAboveTheCubes() {
		app.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE).edit()
				.putInt("n_games_hard", 3).putInt("n_wins_hard", 3).putInt("time_hard", 456).commit();
		// Two small screen configurations, at medium and high density.
		for (String screen : new String[] {"w320dp-h470dp-mdpi", "w320dp-h533dp-hdpi"}) {
			RuntimeEnvironment.setQualifiers(screen);
			StatisticsActivity activity = Robolectric.setupActivity(StatisticsActivity.class);
			// The cubes view is looked up by the numeric id 7.
			CubicsBackgroundView cubes = (CubicsBackgroundView) activity.findViewById(7);
			int[] at = new int[2];
			cubes.getLocationInWindow(at);
			// The top of the cubes in window coordinates: the view's own top plus the smaller of
			// cub_y[2] and cub_y[4].
			int cubesTop = at[1] + Math.min(cubes.cub_y[2], cubes.cub_y[4]);
			TextView record = (TextView) activity.findViewById(R.id.hard_text_view4);
			record.getLocationInWindow(at);
			// The bottom of the hard record line must not pass that top.
			assertTrue(screen, at[1] + record.getHeight() <= cubesTop);
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsStoreSoundAndTrackForTheGame() {
		// Defaults before the settings screen is opened: sound on, track off.
		assertTrue(PrefsActivity.getSound(app));
		assertFalse(PrefsActivity.getTrack(app));
		PrefsActivity activity = Robolectric.setupActivity(PrefsActivity.class);
		CheckBoxPreference sound = (CheckBoxPreference) activity.findPreference("sound");
		CheckBoxPreference track = (CheckBoxPreference) activity.findPreference("track");
		assertTrue(sound.isChecked());
		assertFalse(track.isChecked());

		// Checking the boxes writes the values at once, as the getters read them back while the
		// screen is still open.
		sound.setChecked(false);
		track.setChecked(true);
		assertFalse(PrefsActivity.getSound(app));
		assertTrue(PrefsActivity.getTrack(app));
	}

	@Test
	public void upInStatisticsAndSettingsReturnsToMainMenu() throws Exception {
		for (Activity activity : new Activity[] {Robolectric.setupActivity(StatisticsActivity.class),
				Robolectric.setupActivity(PrefsActivity.class)}) {
			// Up in either screen must start the main menu with CLEAR_TOP.
			shadowOf(activity).clickMenuItem(android.R.id.home);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(OnplonActivity.class.getName(), next.getComponent().getClassName());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}
}
