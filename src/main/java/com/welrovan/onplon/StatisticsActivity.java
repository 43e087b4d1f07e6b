/*
 * Shows the saved statistics for three difficulty levels: games played, wins, win percentage and
 * best time, all read from the "Onplon_pref" preferences. onCreate first derives text sizes from
 * the screen height. On taller screens only, it also adds the cube background and equal padding.
 * It then styles the action bar, applies a font and fills one row of views per level in a loop
 * whose index k matches the GameActivity statistics key arrays. The action bar home button leads
 * back to OnplonActivity.
 */
package com.welrovan.onplon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class StatisticsActivity extends SherlockActivity {

	private CubicsBackgroundView cubicsView;	
	
	@SuppressLint("FloatMath")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		
		DisplayMetrics dm = new DisplayMetrics(); //определяем размеры дисплея 
        getWindowManager().getDefaultDisplay().getMetrics(dm)	;
        int heightPix = dm.heightPixels;
        int width = dm.widthPixels;        
        
        // For a 480 px wide screen, width becomes 240 and the cube padding w becomes 21.
        width = width/2;
        int w = width/11;  //паддинг (только для кубиков) - часть от половины ширины
        //паддинги по всем сторонам равны паддингу сверху
         
                
        LinearLayout statistics_pl = 
        		(LinearLayout) findViewById(R.id.statistics_parent_layout);
        // Half the screen width with wrapped height; in the loop these params go only to the first
        // text view of each level.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        int size1, size2;
	    
	    //проверяем размеры экрана на принадлежность к размерам WVGA, откуда я беру границу паддинга у табло
	    if (heightPix >= 432) {
	    	//рисуем кубики
	    	cubicsView = new CubicsBackgroundView(this, 1);
	    	FrameLayout statistics_fl = 
	        		(FrameLayout) findViewById(R.id.statistics_frame_layout);
	        // Index 0 puts the cube view below the frame's existing children, so the statistics
	        // stay drawn on top of it.
	        statistics_fl.addView(cubicsView, 0);	        
	        
	    	statistics_pl.setPadding(w, w, w, w);
        
	        // Text sizes are fractions of the screen height in pixels: an 800 px tall screen gives
	        // titles of 24 px and lines of 19 px.
	        size1 = heightPix/33;
	        size2 = heightPix/41;

	    } else {

	    	// Shorter screens get no cubes or padding and use larger fractions, so 320 px gives 14
	    	// px titles and 11 px lines.
	    	size1 = heightPix/22;
	    	size2 = heightPix/27;
	    }
	    
	    //ActionBar
  		ActionBar actionBar = getSupportActionBar();
  		actionBar.setHomeButtonEnabled(true);
  		actionBar.setDisplayHomeAsUpEnabled(true);
  		

  		int[] colors = {getResources().getColor(R.color.actinbar_background0),
  		     		getResources().getColor(R.color.actinbar_background1),
	    		    getResources().getColor(R.color.actinbar_background2)};
	
  		//Create a new gradient
  		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
  		actionBar.setBackgroundDrawable(g);
	    
  		// One entry per level; the view arrays below and the preference key arrays are all indexed
  		// 0 to 2.
  		final int levels_number = 3;

  		TextView[] text_view1, text_view2, text_view3, text_view4, title_text_view;
  		text_view1 = new TextView[levels_number];
	    text_view2 = new TextView[levels_number];
	    text_view3 = new TextView[levels_number];
	    text_view4 = new TextView[levels_number];
	    title_text_view = new TextView[levels_number];
        
        //Setting font for views
        Typeface tf = Typeface.createFromAsset(this.getAssets(), 
        	"fonts/lithos_pro_regular.ttf");
        ViewGroup root =
        (ViewGroup) findViewById(R.id.statistics_parent_layout);
        UsefulMethods.setFont(root, tf)	;
	    
	    // The loop reads the preference keys at the same index it uses for these views, so easy,
	    // medium and hard must stay 0, 1 and 2.
	    final int easy_N = 0,
	    		medium_N = 1,
	    		hard_N = 2;

	    text_view1[easy_N] = (TextView) findViewById(R.id.easy_text_view1);
        text_view2[easy_N] = (TextView) findViewById(R.id.easy_text_view2);
        text_view3[easy_N] = (TextView) findViewById(R.id.easy_text_view3);
        text_view4[easy_N] = (TextView) findViewById(R.id.easy_text_view4);
        title_text_view[easy_N] = (TextView) findViewById(R.id.title_easy_statistics);

	    text_view1[medium_N] = (TextView) findViewById(R.id.medium_text_view1);
        text_view2[medium_N] = (TextView) findViewById(R.id.medium_text_view2);
        text_view3[medium_N] = (TextView) findViewById(R.id.medium_text_view3);
        text_view4[medium_N] = (TextView) findViewById(R.id.medium_text_view4);
        title_text_view[medium_N] = (TextView) findViewById(R.id.title_medium_statistics);
        
	    text_view1[hard_N] = (TextView) findViewById(R.id.hard_text_view1);
        text_view2[hard_N] = (TextView) findViewById(R.id.hard_text_view2);
        text_view3[hard_N] = (TextView) findViewById(R.id.hard_text_view3);
        text_view4[hard_N] = (TextView) findViewById(R.id.hard_text_view4);
 	    title_text_view[hard_N] = (TextView) findViewById(R.id.title_hard_statistics);     

		for (int k = 0; k < levels_number; k++) {
			
			// Each value defaults to 0 when nothing has been saved for that level.
			int N_games = getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE).
	        		getInt(GameActivity.PREF_STATISTICS_N_GAMES[k], 0);
			int N_wins = getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE).
	        		getInt(GameActivity.PREF_STATISTICS_N_WINS[k], 0);
			int record_time = getSharedPreferences("Onplon_pref", Context.MODE_PRIVATE).
	        		getInt(GameActivity.PREF_STATISTICS_TIME[k], 0);
			
			text_view1[k].setText(getString(R.string.games_statistics) + " " + N_games);
			text_view2[k].setText(getString(R.string.wins_statistics) + " " + N_wins);	
			// The percentage is written only when at least one game was played, which avoids a
			// division by zero; 2 wins of 3 games gives 66.67, rounded to 67%.
			if (N_games != 0) {
				text_view3[k].setText(getString(R.string.percent_statistics) + " " + 
					Math.round(N_wins*100f/N_games) + "%");
			}
			// A stored time of 0 means no record, so the record line keeps its layout text.
			if (record_time != 0) {
					text_view4[k].setText(
							getString(R.string.record) + " " + record_time);
			}
						
			// Sizes are set in raw pixels so they follow the height-based values computed above.
			text_view1[k].setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
			text_view2[k].setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);	
			text_view3[k].setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
			text_view4[k].setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
			
			title_text_view[k].setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			text_view1[k].setLayoutParams(params);		
			
		}           
		
}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:			
			Intent intent = new Intent(this, OnplonActivity.class);
			// With CLEAR_TOP, the activities above an existing OnplonActivity in the task, this
			// one included, are closed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
			return true;			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
