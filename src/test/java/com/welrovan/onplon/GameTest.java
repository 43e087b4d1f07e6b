/*
 * Drives the game screen under Robolectric the way a player does. Each game is reached through the
 * main menu: fromMenu presses a menu button with raw touches and builds GameActivity from the
 * intent the menu started, and saveGame first writes a board so that Continue loads it. Moves are
 * made by touching DigitsView at computed cell centres. Results are read from GameActivity's
 * static board fields, the Onplon_pref preferences, action bar texts, toasts, dialogs and the
 * sounds played. The main looper is idled by hand wherever the code under test posts work, such as
 * the clock or a dialog being shown.
 */
package com.welrovan.onplon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Preferences are written and read through the application context, so they are shared with
	 * the activities under test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by fromMenu; tests that pause or re-create the game use it, so they must start the game
	 * through fromMenu or win first.
	 */
	private ActivityController<GameActivity> controller;

	/** The victory dialog is kept for the next game, as it is when the player closes it. */
	@After
	public void closeDialogs() {
		// Dismissing each shown dialog and then idling lets the queued dismiss callbacks run
		// before the next test starts.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a main menu button and starts the game screen with the intent it sends. */
	private GameActivity fromMenu(int button) {
		// setupActivity takes the menu through create, start and resume, so its buttons are laid
		// out and listening for touches.
		OnplonActivity menu = Robolectric.setupActivity(OnplonActivity.class);
		TextView view = (TextView) menu.findViewById(button);
		// The menu buttons act on a release inside their bounds, as MenuTest shows, so a DOWN and
		// then an UP at (1, 1) are sent.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// getNextStartedActivity takes the intent the press queued; building with it gives
		// GameActivity that same intent, extras included, and setup runs the game through resume.
		controller = Robolectric.buildActivity(GameActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		return controller.get();
	}

	/**
	 * Stores a game as GameActivity leaves it, for the main menu's Continue: a board of nx by ny
	 * cells, all removed but those given as {i, j, digit}.
	 */
	private void saveGame(int nx, int ny, int time, int[]... free) {
		// Both strings are row-major: cell (i, j) sits at index j * nx + i, so on a 6-wide board
		// (2, 4) is index 26. A '1' in used marks a removed cell.
		char[] digits = new char[nx * ny], used = new char[nx * ny];
		// Removed cells still carry a digit, since the saved digits string has one character per
		// cell.
		Arrays.fill(digits, '1');
		Arrays.fill(used, '1');
		for (int[] c : free) {
			// Adding the digit to '0' turns 7 into the character '7'.
			digits[c[1] * nx + c[0]] = (char) ('0' + c[2]);
			used[c[1] * nx + c[0]] = '0';
		}
		// Ncells counts the cells still in play, one per free entry, and time is the count the
		// action bar shows, so 40 appears as "Time: 40".
		app.getSharedPreferences("GameActivity", Context.MODE_PRIVATE).edit()
				.putString("digits", new String(digits)).putString("used_cells", new String(used))
				.putInt("NX", nx).putInt("NY", ny).putInt("Ncells", free.length).putInt("time", time).commit();
	}

	private DigitsView board(GameActivity game) {
		return (DigitsView) game.findViewById(14);
	}

	private void touch(GameActivity game, int action, int i, int j) {
		DigitsView view = board(game);
		// Cell size follows the board now loaded: on a 480-pixel-wide view with NX 6, w is 80 and
		// column 3 is touched at x = 3.5 * 80 = 280.
		float w = view.getWidth() / GameActivity.NX, h = view.getHeight() / GameActivity.NY;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (i + 0.5f) * w, (j + 0.5f) * h, 0));
	}

	private void tap(GameActivity game, int i, int j) {
		// On a free cell this takes it, and on the taken cell it releases it, as
		// movesSelectTakeReleaseAndRemoveLinkedPairs shows.
		touch(game, MotionEvent.ACTION_DOWN, i, j);
		touch(game, MotionEvent.ACTION_UP, i, j);
	}

	/** Plays the pair of 9s at (3, 0) and (4, 0) of the built-in board. */
	private void removeTheNines(GameActivity game) {
		tap(game, 3, 0);
		// A DOWN alone on the target plays the move, so no UP follows.
		touch(game, MotionEvent.ACTION_DOWN, 4, 0);
	}

	private SharedPreferences prefs() {
		// The same file FeedbackDialog writes its prompt counter to; the tests also keep the
		// level, records and game and win counts there.
		return app.getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE);
	}

	private static String actionBarText(GameActivity game, int id) {
		// The time and record labels are looked up in the action bar's custom view.
		return ((TextView) game.getSupportActionBar().getCustomView().findViewById(id)).getText().toString();
	}

	private static SoundPool sounds() throws Exception {
		// soundPool is a private static field of GameActivity, read by reflection; f.get(null)
		// works only because the field is static, and its shadow then reports which sound
		// resources were played.
		Field f = GameActivity.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		return (SoundPool) f.get(null);
	}

	private static Menu gameMenu(GameActivity game) {
		// A fresh RoboMenu is filled through onCreatePanelMenu on each call, so item 0, the undo
		// item, shows its state at that moment.
		Menu menu = new RoboMenu(game);
		game.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private static Intent next(android.app.Activity activity) {
		// Robolectric removes the intent it returns, so each call yields the next started
		// activity, or null once none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void newGameAtStoredLevelShowsTimeAndRecordAndCountsGame() {
		// Level 2 with a stored hard record of 77; the new board and the record label must both
		// come from these.
		prefs().edit()
				.putInt("difficulty", 2).putInt("time_hard", 77).commit();
		GameActivity game = fromMenu(R.id.btn_new_game);
		assertEquals(8, GameActivity.NX);
		assertEquals(11, GameActivity.NY);
		assertEquals(8, GameActivity.gridData.length);
		assertEquals(11, GameActivity.gridData[7].length);
		assertEquals("Time: 0", actionBarText(game, R.id.current_time));
		assertEquals("Record: 77", actionBarText(game, R.id.record_time));
		// After 2.5 seconds the clock shows 2, so it counts whole seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("Time: 2", actionBarText(game, R.id.current_time));

		// The new game is counted under n_games_hard once the activity pauses.
		controller.pause();
		assertEquals(1, prefs().getInt("n_games_hard", 0));
	}

	@Test
	public void movesSelectTakeReleaseAndRemoveLinkedPairs() throws Exception {
		// A fresh install continues the built-in board: row 0 is 6 7 4 9 9 5, row 1 4 4 5 9 4 2.
		GameActivity game = fromMenu(R.id.btn_continue);
		DigitsView view = board(game);

		// The DOWN selects (3, 0), moving to (4, 0) moves the selection there, and the UP takes
		// that cell.
		touch(game, MotionEvent.ACTION_DOWN, 3, 0);
		touch(game, MotionEvent.ACTION_MOVE, 4, 0);
		touch(game, MotionEvent.ACTION_UP, 4, 0);
		assertTrue("dragging moves the selection, lifting takes it", view.selected && view.taken);
		tap(game, 4, 0);
		assertFalse("touching the taken cell again releases it", view.selected || view.taken);

		tap(game, 0, 0);
		touch(game, MotionEvent.ACTION_DOWN, 2, 0); // 6 + 4, but (1, 0) lies between them
		assertTrue("a wrong target keeps the taken cell", view.taken);
		// (2, 0) stays in play after the refused move.
		assertFalse(GameActivity.gridData[2][0].used);
		touch(game, MotionEvent.ACTION_DOWN, 0, 1); // 6 + 4, linked below
		assertTrue(GameActivity.gridData[0][0].used && GameActivity.gridData[0][1].used);
		// 54 cells on the 6 by 9 board less the removed pair leaves 52.
		assertEquals(52, GameActivity.N_cells);
		assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.cell_sound));
	}

	@Test
	public void trackAndSoundSettingsReachTheGame() throws Exception {
		// These two keys live in the default preferences, not in Onplon_pref: track on, sound off.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("track", true).putBoolean("sound", false).commit();
		GameActivity game = fromMenu(R.id.btn_continue);
		removeTheNines(game);
		// With sound off the removal plays nothing.
		assertFalse(shadowOf(sounds()).wasResourcePlayed(R.raw.cell_sound));

		final int removed = app.getResources().getColor(R.color.removed_digit);
		final List<String> faded = new ArrayList<String>();
		// onDraw is called directly with a Canvas that records each text drawn in the
		// removed_digit colour; with track on, the two removed 9s are the only such texts.
		board(game).onDraw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getColor() == removed) faded.add(text);
			}
		});
		assertEquals("[9, 9]", faded.toString());
	}

	@Test
	public void noPairLeftIsLost() throws Exception {
		// A 6 by 9 board whose only free cells are 5 5 at (0, 0) and (1, 0), then 1 at (3, 0) and
		// 2 at (4, 0).
		saveGame(6, 9, 5, new int[] {0, 0, 5}, new int[] {1, 0, 5}, new int[] {3, 0, 1}, new int[] {4, 0, 2});
		GameActivity game = fromMenu(R.id.btn_continue);
		// Removing the two 5s leaves only 1 and 2, which neither match nor sum to 10, so the game
		// is lost at once.
		tap(game, 0, 0);
		touch(game, MotionEvent.ACTION_DOWN, 1, 0);
		assertEquals("No moves left", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.lost_sound));
	}

	private AlertDialog win(int nx, int ny, int time) {
		// Only (2, 3) = 3 and (2, 4) = 7 are free: they lie one above the other and sum to 10, so
		// playing them clears the board.
		saveGame(nx, ny, time, new int[] {2, 3, 3}, new int[] {2, 4, 7});
		GameActivity game = fromMenu(R.id.btn_continue);
		tap(game, 2, 3);
		touch(game, MotionEvent.ACTION_DOWN, 2, 4);
		// Idling lets the victory dialog be shown before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void lastPairWinsStoresRecordAndYesDealsNewGame() throws Exception {
		// Three games and one win stored beforehand; the win is counted at once, the game count is
		// not.
		prefs().edit()
				.putInt("n_games_easy", 3).putInt("n_wins_easy", 1).commit();
		AlertDialog dialog = win(6, 9, 40);
		GameActivity game = controller.get();
		assertEquals("Easy", text(dialog, R.id.vict_text_view1));
		// 2 wins of 3 games is 66.7 percent, shown as 67%.
		assertEquals("Games: 3   Wins: 2   Wins in percent: 67%", text(dialog, R.id.vict_text_view2));
		assertEquals("New record: 40", text(dialog, R.id.vict_text_view3));
		assertEquals(40, prefs().getInt("time_easy", 0));
		assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.victory_sound));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("the time stops", "Time: 40", actionBarText(game, R.id.current_time));

		// Yes deals a fresh board at once: all 54 cells are back in play.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(54, GameActivity.N_cells);
		assertFalse(GameActivity.gridData[2][3].used);
		// Pausing then counts that new game, taking n_games_easy from 3 to 4, while the wins stay
		// at 2.
		controller.pause();
		assertEquals(4, prefs().getInt("n_games_easy", 0));
		assertEquals(2, prefs().getInt("n_wins_easy", 0));
	}

	@Test
	public void slowerWinKeepsRecordAndNoReturnsToMainMenu() {
		// A stored easy record of 30 beats the 40 of this win.
		prefs().edit().putInt("time_easy", 30).commit();
		AlertDialog dialog = win(6, 9, 40);
		assertEquals("Your time: 40", text(dialog, R.id.vict_text_view3));
		assertEquals(30, prefs().getInt("time_easy", 0));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = next(controller.get());
		assertEquals(OnplonActivity.class.getName(), main.getComponent().getClassName());
		// With CLEAR_TOP, the activities above a main menu already in the stack are closed rather
		// than a second menu being stacked.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void winOfARestartedBoardStoresNoRecord() {
		// A saved time of -1 marks a restarted board: the win shows no time line and no easy
		// record is stored.
		AlertDialog dialog = win(6, 9, -1);
		assertEquals("", text(dialog, R.id.vict_text_view3));
		assertEquals(0, prefs().getInt("time_easy", 0));
	}

	@Test
	public void victoryDialogOutlivesRotation() {
		win(6, 9, 40);
		// Re-creating the activity must bring the victory dialog back with a working Yes button.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(54, GameActivity.N_cells);
	}

	@Test
	public void mediumWinOffersFeedbackThatOpensTheStore() {
		// A 7 by 10 board is the medium level.
		win(7, 10, 40);
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After re-creation the latest alert dialog is the feedback prompt, and the counter
		// FeedbackDialog stores has gone from 0 to 1.
		AlertDialog feedback = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, prefs().getInt("feedback_rate_N", 0));
		feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = next(controller.get());
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the package name.
		assertEquals("market://details?id=com.welrovan.onplon", store.getDataString());
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void undoGivesBackTheLastPair() {
		GameActivity game = fromMenu(R.id.btn_continue);
		// Undo starts disabled, as no move has been made yet.
		assertFalse(gameMenu(game).getItem(0).isEnabled());
		removeTheNines(game);
		assertTrue(gameMenu(game).getItem(0).isEnabled());
		// An enabled undo uses the content_undo icon; once disabled it switches to content_undo_1.
		assertEquals(R.drawable.content_undo, shadowOf(gameMenu(game).getItem(0).getIcon()).getCreatedFromResId());

		shadowOf(game).clickMenuItem(R.id.menu_undo);
		assertFalse(GameActivity.gridData[3][0].used || GameActivity.gridData[4][0].used);
		assertEquals(54, GameActivity.N_cells);
		// Only one pair can be undone: after undoing, the item is disabled again.
		assertFalse(gameMenu(game).getItem(0).isEnabled());
		assertEquals(R.drawable.content_undo_1, shadowOf(gameMenu(game).getItem(0).getIcon()).getCreatedFromResId());
		removeTheNines(game);
		// Playing the same 9s again works, so undo leaves them linked to each other as before.
		assertTrue("the pair is linked again", GameActivity.gridData[3][0].used);
	}

	@Test
	public void restartPutsEveryCellBackWithTheSameDigits() {
		GameActivity game = fromMenu(R.id.btn_continue);
		removeTheNines(game);
		// The digits are taken after a move, so the check shows restart keeps the digits of
		// removed cells too.
		String digits = SaveLoadLogic.toStringFromDigits(GameActivity.gridData, 6, 9);
		shadowOf(game).clickMenuItem(R.id.menu_restart);
		assertEquals(digits, SaveLoadLogic.toStringFromDigits(GameActivity.gridData, 6, 9));
		// Restart leaves all 54 used flags at 0.
		assertEquals("000000000000000000000000000000000000000000000000000000",
				SaveLoadLogic.toStringFromUsedFlags(GameActivity.gridData, 6, 9));
		assertEquals(54, GameActivity.N_cells);
	}

	@Test
	public void newGameFromGameMenuDealsABoardAtTheStoredLevel() {
		GameActivity game = fromMenu(R.id.btn_continue);
		// Three seconds run first so the check that the clock goes back to 0 means something.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The level changes after the game started; the game menu's New game must read it at that
		// point.
		prefs().edit().putInt("difficulty", 1).commit();
		shadowOf(game).clickMenuItem(R.id.menu_new_game);
		assertEquals(7, GameActivity.NX);
		assertEquals(10, GameActivity.gridData[6].length);
		assertEquals(70, GameActivity.N_cells);
		assertEquals("Time: 0", actionBarText(game, R.id.current_time));
		// Only the new medium game is counted; continuing the built-in board counted no easy game.
		controller.pause();
		assertEquals(1, prefs().getInt("n_games_medium", 0));
		assertEquals(0, prefs().getInt("n_games_easy", 0));
	}

	@Test
	public void continueAndRotationKeepTheGame() {
		GameActivity game = fromMenu(R.id.btn_continue);
		removeTheNines(game);
		// Five seconds pass so the saved time differs from "Time: 0".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String time = actionBarText(game, R.id.current_time);
		// (0, 0) is taken so the re-created activity can be checked for the selection.
		tap(game, 0, 0);
		controller.recreate();
		assertTrue("the selection survives", board(controller.get()).taken);
		assertTrue(GameActivity.gridData[3][0].used && GameActivity.gridData[4][0].used);
		// Taking the activity through pause, stop and destroy leaves the game stored for Continue.
		controller.pause().stop().destroy();

		// Clearing the static board and undo data makes the next Continue rebuild everything from
		// the stored preferences.
		GameActivity.gridData = null;
		GameActivity.undoGridData[0] = GameActivity.undoGridData[1] = null;
		game = fromMenu(R.id.btn_continue);
		assertTrue(GameActivity.gridData[3][0].used && GameActivity.gridData[4][0].used);
		assertFalse(GameActivity.gridData[0][0].used);
		assertEquals(52, GameActivity.N_cells);
		assertEquals(time, actionBarText(game, R.id.current_time));
		assertFalse("Time: 0".equals(time));
		// Undo data is restored too, so undo still gives back the 9s.
		assertNotNull(GameActivity.undoGridData[0]);
		shadowOf(game).clickMenuItem(R.id.menu_undo);
		assertFalse(GameActivity.gridData[3][0].used);
	}

	@Test
	public void firstGameStartShowsAboutOnceAndUpReturnsToMainMenu() {
		GameActivity game = fromMenu(R.id.btn_new_game);
		// The very first game start also opens About.
		assertEquals(About.class.getName(), next(game).getComponent().getClassName());
		shadowOf(game).clickMenuItem(android.R.id.home);
		Intent main = next(game);
		assertEquals(OnplonActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		game = fromMenu(R.id.btn_new_game);
		// The second start opens nothing.
		assertNull(next(game));
	}
}
