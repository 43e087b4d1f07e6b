/*
 * Runs a grid digit game as an Android activity. It builds or restores a field of NX by NY cells,
 * hosts the DigitsView that draws it, counts elapsed seconds, keeps game and win counts and a
 * record time for each level in the "Onplon_pref" file, and plays sounds. The grid, the undo pair,
 * the free-cell count and the time are static fields read by other classes. Order matters:
 * onCreate sets NX before any statistics key is taken from it, onStart builds the SoundPool that
 * later calls use, and onPause saves the grid so that a later onCreate with DIFFICULTY_CONTINUE
 * reloads it.
 */
package com.welrovan.onplon;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class GameActivity extends SherlockFragmentActivity{
    
    
    // Game difficulties
    public static final int DIFFICULTY_EASY = 0, DIFFICULTY_MEDIUM = 1, DIFFICULTY_HARD = 2;
    /**
     * Makes doGridData restore the saved game instead of generating one; onCreate also writes it
     * into its own intent, so a recreated activity restores its grid and does not count another
     * game.
     */
    protected static final int DIFFICULTY_CONTINUE = -1;
    /**
     * Intent extra that selects the level; when it is missing, onCreate starts an easy game.
     */
    public static final String KEY_DIFFICULTY = "com.welrovan.onplon.difficulty";
   
    // Dialogs
    protected static final int DIALOG_WIN = 14;
    
    // Number of Cells in the field
    protected static int NX; protected static int NY;

    // Digits of all cells 
    protected static GridGenerator.GridData[][] gridData;
   
    // Cells of the last move, kept for undo
    protected static GridGenerator.GridData[] undoGridData = new GridGenerator.GridData[2];

    // Number of Cells not used yet
    protected static int N_cells;

    // Views contained on the screen
    private DigitsView digitsView;
    /**
     * Built lazily on the first victory and kept across activity instances; setContext hands it
     * the current activity each time it is shown.
     */
    private static VictoryDialog vicDialog;
    private TextView timeTextView;
    private TextView recordTimeTextView;
    
    // Variables necessary to track the game time
    protected static int time;
    /**
     * Created in onCreate; the updater below is posted on it once per second.
     */
    private static Handler timeHandler; 
    /**
     * Adds one second, redraws the label and reposts itself, so the clock runs until
     * removeCallbacks is called in onPause, restart, new_game or showVictoryDialog.
     */
    private Runnable timeUpdater = new Runnable(){ 
        public void run() {
            time++;
            timeTextView.setText(getString(R.string.time) + " " + time);
            timeHandler.postDelayed(this, 1000); 
        } 
    };
    
    // Logger tag
    private static final String TAG = "Onplon"; 
    
    // Keys for saving and loading preferences
    protected  static final String[] PREF_STATISTICS_N_GAMES = {"n_games_easy", "n_games_medium", "n_games_hard"},
                                   PREF_STATISTICS_N_WINS = {"n_wins_easy", "n_wins_medium", "n_wins_hard"},
                                   PREF_STATISTICS_TIME = {"time_easy", "time_medium", "time_hard"};
    /**
     * Chosen in onCreate and new_game from the current field width.
     */
    protected static String pref_statistics_n_games, pref_statistics_n_wins;
    /**
     * Keys in the activity's own preferences (getPreferences), which hold the running game between
     * onPause and a continued onCreate; statistics live in the separate "Onplon_pref" file.
     */
    private static final String PREF_DIGITS = "digits", PREF_USED_CELLS = "used_cells",
            PREF_NX = "NX", PREF_NY = "NY", PREF_N_CELLS = "Ncells", PREF_TIME = "time",
            PREF_UNDO_I0 = "undo_i0", PREF_UNDO_J0 = "undo_j0", PREF_UNDO_I1 = "undo_i1",
            PREF_UNDO_J1 = "undo_j1";
    
    // Game statistics
    protected static int N_games, N_wins;
    

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        
        // Set up action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Three action bar colours are blended top to bottom into one gradient background.
        int [] colors = {getResources().getColor(R.color.actinbar_background0), getResources().getColor(R.color.actinbar_background1),
                getResources().getColor(R.color.actinbar_background2)};
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        actionBar.setBackgroundDrawable(g);
        
        actionBar.setDisplayShowTitleEnabled(false);
        // This custom bar view holds both the current-time and record TextViews, which are looked
        // up from it below.
        View timeRecord = getLayoutInflater().inflate(R.layout.time_record, null);
        actionBar.setCustomView(timeRecord);
        actionBar.setDisplayShowCustomEnabled(true);
        
        // Get difficulty
        int diff = getIntent().getIntExtra(KEY_DIFFICULTY, DIFFICULTY_EASY);
        Log.d(TAG, "onCreate "+diff);
        
        // Must be found before doGridData, because the continue branch calls updateRecord, which
        // writes to this view.
        recordTimeTextView = (TextView)timeRecord.findViewById(R.id.record_time);
        
        // Initialize grid
        doGridData(diff);
        
        // Choose statistics keys for the current field size
        definePrefStatisticsNames();
        // Get values from SharedPreferences
        N_games = getSharedPreferences("Onplon_pref", MODE_PRIVATE).getInt(pref_statistics_n_games, 0);
        // Read only after definePrefStatisticsNames, since the keys depend on the NX just set by
        // doGridData.
        N_wins = getSharedPreferences("Onplon_pref", MODE_PRIVATE).getInt(pref_statistics_n_wins, 0);
        
        // Increase number of games to be played
        if (diff != DIFFICULTY_CONTINUE) N_games++;
        
        // Set Visible View
        digitsView = new DigitsView(this); 
        // setLayerType exists only from API 11, so older devices skip it and keep the default
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            digitsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        FrameLayout game_layout = (FrameLayout) findViewById(R.id.game_layout);
        game_layout.addView(digitsView, 0);
        digitsView.requestFocus();
        
        // Read once per onCreate; playCellSound stays silent while it is false.
        sound = PrefsActivity.getSound(this);

        // Set up time
        timeHandler = new Handler();
        timeTextView = (TextView)timeRecord.findViewById(R.id.current_time);
        // A time of -1 marks a finished game (see restart), so the label is shown without a number
        // in that case.
        timeTextView.setText(getString(R.string.time) + " " + (time >=0? time: ""));
        updateRecord();
        // Later recreations of this activity then restore the saved game rather than start a new
        // one.
        getIntent().putExtra(KEY_DIFFICULTY, DIFFICULTY_CONTINUE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Initialize SoundPool
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // The load IDs are kept in static fields so playCellSound can play them; the pool allows
        // up to 10 streams at once.
        cellSoundID = soundPool.load(this, R.raw.cell_sound, 1);
        victorySoundID = soundPool.load(this, R.raw.victory_sound, 1);
        lostSoundID = soundPool.load(this, R.raw.lost_sound, 1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Shows the About screen once: the flag is stored as false before the screen is started.
        if (getSharedPreferences("Onplon_pref", MODE_PRIVATE).getBoolean(OnplonActivity.PREF_FIRST_LAUNCH, true)) {
            //save boolean FIRST_LAUNCH = false so it is not run the next time
            getSharedPreferences("Onplon_pref", MODE_PRIVATE).edit().putBoolean(OnplonActivity.PREF_FIRST_LAUNCH, false).commit();
            startActivity(new Intent(this, About.class)); 
        }
            
        Log.d(TAG, "GameActivity: onStart()");
    }

    @Override
    protected void onResume() {
        // Below, the clock restarts only while cells remain and time is not -1, so a finished game
        // stays stopped.
        super.onResume();
        
        // Start time again
        if ((N_cells!=0) && (time != -1)) timeHandler.postDelayed(timeUpdater, 1000);
        
        Log.d(TAG, "GameActivity: onResume()");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Pause time updater
        timeHandler.removeCallbacks(timeUpdater);
        
        // Store current grid
        SharedPreferences.Editor sp_editor = getPreferences(MODE_PRIVATE).edit();
        // Each commit writes the edits made so far. The grid is stored as two strings, digits and
        // used flags, in the same NX by NY order that doGridData passes back to SaveLoadLogic.
        sp_editor.putString(PREF_DIGITS, SaveLoadLogic.toStringFromDigits(gridData, NX, NY)).commit();
        sp_editor.putString(PREF_USED_CELLS, SaveLoadLogic.toStringFromUsedFlags(gridData, NX, NY)).commit();
        sp_editor.putInt(PREF_TIME,  time).commit();
        sp_editor.putInt(PREF_NX, NX).commit();
        sp_editor.putInt(PREF_NY, NY).commit();
        sp_editor.putInt(PREF_N_CELLS, N_cells).commit();
        // Undo cells are stored by coordinates, with -1 meaning no recorded move; doGridData turns
        // -1 back into null.
        sp_editor.putInt(PREF_UNDO_I0, undoGridData[0]!=null ? undoGridData[0].i : -1).commit();
        sp_editor.putInt(PREF_UNDO_J0, undoGridData[0]!=null ? undoGridData[0].j : -1).commit();
        sp_editor.putInt(PREF_UNDO_I1, undoGridData[1]!=null ? undoGridData[1].i : -1).commit();
        sp_editor.putInt(PREF_UNDO_J1, undoGridData[1]!=null ? undoGridData[1].j : -1).commit();
        
        // Save statistics in Preferences
        saveStatistics();
        
        // Stop SoundPool
        soundPool.stop(streamIDs.get(cellSoundID));
        
        Log.d(TAG, "GameActivity: onPause()");
    }
    
    @Override
    protected void onStop() {
        // The pool is released here and rebuilt in onStart, so it exists only while the activity
        // is started.
        super.onStop();
        
        // Release SoundPool
        soundPool.release();
        
        Log.d(TAG, "GameActivity: onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        Log.d(TAG, "GameActivity: onDestroy()");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.menu_game, menu);
        // The first item is enabled only when a last move is recorded and cells remain; the icon
        // is swapped to match.
        menu.getItem(0).setEnabled( (undoGridData[0] != null) && (N_cells != 0) );
        if  ( (undoGridData[0] != null) && (N_cells != 0) ) menu.getItem(0).setIcon(R.drawable.content_undo);
        else menu.getItem(0).setIcon(R.drawable.content_undo_1);
        Log.d(TAG, "GameActivity: onCreateOptionsMenu()");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()){
            case android.R.id.home: //back to the main activity
                // CLEAR_TOP returns to a running OnplonActivity by clearing the activities above
                // it instead of stacking a new one.
                Intent i = new Intent(this, OnplonActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            break;
            case R.id.menu_undo:
                undo();
            break;
            case R.id.menu_restart: 
                restart();
            break;
            case R.id.menu_new_game:
                new_game();
            break;
            default: result = super.onOptionsItemSelected(item);
            break;
        }
        
        return result;
    }

    /**
     * Reverts the last move. It requires both undo cells to be non-null; the menu enables undo
     * only when the first one is set.
     */
    private void undo() { 
        undoGridData[0].used = false;
        undoGridData[1].used = false; 
        
        // Each restored cell gets its neighbour links rebuilt from the grid around it.
        SaveLoadLogic.arrangeGridDataEnvironmentAtCell(undoGridData[0].i, undoGridData[0].j, gridData, NX, NY);
        SaveLoadLogic.arrangeGridDataEnvironmentAtCell(undoGridData[1].i, undoGridData[1].j, gridData, NX, NY);
        
        // Neighbours then point back at the restored cell from the opposite side, (k+2)%4; for
        // example a neighbour in direction 1 links back through its direction 3.
        for (int m=0; m<2; m++)
        for (int k=0; k<4; k++) if (undoGridData[m].environment[k] != null) {
            undoGridData[m].environment[k].environment[(k+2)%4] = undoGridData[m];
        }
        
        digitsView.invalidate();
        undoGridData[0] = null;
        undoGridData[1] = null;
        // A move uses two cells, so undoing it frees two; the undo pair is cleared, so only one
        // step can be undone.
        N_cells += 2;
        invalidateOptionsMenu();
    }

    protected void restart() {
        // Restarting a finished game sets time to -1, which stops the clock and blanks its number;
        // restarting an unfinished game leaves the clock running without resetting it.
        if (N_cells == 0) time = -1;
        
        for (int i=0; i<NX; i++)
        for (int j=0; j<NY; j++) gridData[i][j].used = false;
        // All cells become unused and every neighbour link is rebuilt from scratch.
        GridGenerator.initGridDataArrayEnvironment(gridData, NX, NY);
        
        digitsView.selected = false;
        digitsView.taken = false;
        digitsView.invalidate();
        undoGridData[0] = null;
        undoGridData[1] = null;
        N_cells = NX*NY;
        invalidateOptionsMenu();
        
        if (time == -1) {
            timeHandler.removeCallbacks(timeUpdater);
            timeTextView.setText(getString(R.string.time));
        }
        updateRecord();
    }

    protected void new_game() {
        // The level may differ from the last game's, so its statistics are saved and the keys
        // and counts of the new level are taken, as in onCreate.
        saveStatistics();
        // Any of the three levels also resets time to 0 before the timer is reposted below.
        doGridData(DifficultyDialog.getDifficulty(this));
        definePrefStatisticsNames();
        N_games = getSharedPreferences("Onplon_pref", MODE_PRIVATE).getInt(pref_statistics_n_games, 0);
        N_wins = getSharedPreferences("Onplon_pref", MODE_PRIVATE).getInt(pref_statistics_n_wins, 0);
        digitsView.selected = false;
        digitsView.taken = false;
        // The cell size is recomputed because the new level may have a different NX and NY.
        digitsView.defineCellSize(NX, NY);
        digitsView.invalidate();
        undoGridData[0] = null;
        undoGridData[1] = null;
        N_cells = NX*NY;
        N_games++;
        invalidateOptionsMenu();
        
        timeTextView.setText(getString(R.string.time) + " " + time);
        timeHandler.removeCallbacks(timeUpdater);
        // Removing before posting leaves one updater chain; two chains would add two seconds per
        // second.
        timeHandler.postDelayed(timeUpdater, 1000);
        updateRecord();
    }

    /**
     * Sets NX, NY, N_cells, time and the grid for the chosen level, or restores them from the
     * activity's preferences.
     */
    private void doGridData(int diff) {
        switch (diff){
        case DIFFICULTY_CONTINUE:
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            // These fallbacks are used only when no game has been saved yet.
            String digits = pref.getString(PREF_DIGITS, "674995445942923132131551346764937942637185475184336553");
            String used_flags = pref.getString(PREF_USED_CELLS, "000000000000000000000000000000000000000000000000000000");
            time = pref.getInt(PREF_TIME, 0);
            NX = pref.getInt(PREF_NX, 6);
            NY = pref.getInt(PREF_NY, 9);
            N_cells = pref.getInt(PREF_N_CELLS, NX*NY);
            SaveLoadLogic.doGridDataFromString(digits, used_flags, NX, NY);
            
            int i0 = pref.getInt(PREF_UNDO_I0, -1), j0 = pref.getInt(PREF_UNDO_J0, -1),
                    i1 = pref.getInt(PREF_UNDO_I1, -1), j1 = pref.getInt(PREF_UNDO_J1, -1);
            // Coordinates of -1 mean no recorded move, so undo stays unavailable after the
            // restore.
            undoGridData[0] = (i0 != -1) ? gridData[i0][j0] : null;
            undoGridData[1] = (i1 != -1) ? gridData[i1][j1] : null;
            
            updateRecord();
            
            break;
        // The three sizes are 6x9, 7x10 and 8x11, so NX-6 gives 0, 1 and 2, the indexes into the
        // statistics key arrays.
        case DIFFICULTY_EASY:
            time = 0;
            NX = 6; NY = 9; N_cells = NX*NY;
            gridData = GridGenerator.Generate(NX, NY);
            break;
        case DIFFICULTY_MEDIUM:
            time = 0;
            NX = 7; NY = 10; N_cells = NX*NY;
            gridData = GridGenerator.Generate(NX, NY);
            break;
        case DIFFICULTY_HARD:
            time = 0;
            NX = 8; NY = 11; N_cells = NX*NY;
            gridData = GridGenerator.Generate(NX, NY);
            break;
        }
    }

    protected void updateRecord() {
        // Looks up the record for the current size, e.g. NX 7 gives "time_medium"; 0 counts as no
        // record, and the label is then shown without a number.
        int recordTime = getSharedPreferences("Onplon_pref", MODE_PRIVATE).getInt(PREF_STATISTICS_TIME[NX-6], 0);
        if (recordTime != 0){
            recordTimeTextView.setText(getString(R.string.record) + " " + recordTime);
        }
        else recordTimeTextView.setText(getString(R.string.record));
    }

    private void definePrefStatisticsNames() {
        // Same NX-6 indexing as the record lookup, so these keys follow the field size in use.
        pref_statistics_n_games = PREF_STATISTICS_N_GAMES[NX-6];
        pref_statistics_n_wins = PREF_STATISTICS_N_WINS[NX-6];
    }

    protected void saveStatistics() {
        // Counts are written under the keys in use; new_game calls this before switching keys, so
        // the old level's counts are not lost.
        SharedPreferences.Editor sp_editor = getSharedPreferences("Onplon_pref", MODE_PRIVATE).edit();
        sp_editor.putInt(pref_statistics_n_games, N_games).commit();
        sp_editor.putInt(pref_statistics_n_wins, N_wins).commit();
    }
    
    /**
     * The clock is stopped first, so the time stays fixed while the dialog is shown.
     */
    protected void showVictoryDialog() {
        // Stop time counter
        timeHandler.removeCallbacks(timeUpdater);
        
        // Victory Dialog
        if (vicDialog == null) vicDialog = new VictoryDialog(this);
        vicDialog.setContext(this);
        vicDialog.show(getSupportFragmentManager(), "vicDialog");
    }

    protected void showLostDialog() {
        // Losing plays the lost sound and shows a short toast; the clock is not stopped here.
        playCellSound(lostSoundID);
        Toast.makeText(this, getString(R.string.no_movement), Toast.LENGTH_SHORT).show();
    }
  
    private static SoundPool soundPool;
    /**
     * Keyed by sound ID; get returns 0 for a sound not yet played.
     */
    private static SparseIntArray streamIDs = new SparseIntArray(); // last stream of each sound
    private static boolean sound;
    protected static int cellSoundID, victorySoundID, lostSoundID;
    
    /**
     * Replays a sound only when sound is enabled, stopping that sound's previous stream first, so
     * repeated plays restart rather than overlap.
     */
    protected void playCellSound(int soundID){
        if (sound){
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float  maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Volume follows the music stream's level, e.g. 5 of 15 gives about 0.33 on both
            // channels.
            float volume = curVolume / maxVolume;
            
            soundPool.stop(streamIDs.get(soundID));
            // play returns the new stream ID, which is kept so the next call can stop it.
            streamIDs.put(soundID, soundPool.play(soundID, volume, volume, 1, 0, 1f));
        }
    }

    /**
     * Accessors for one cell, indexed by column i and row j within NX and NY.
     */
    protected String getDigitString(int i, int j) {
        return String.valueOf(gridData[i][j].digit);
    }

    protected boolean getDigitUsedFlag(int i, int j) {
        return gridData[i][j].used;
    }
}
