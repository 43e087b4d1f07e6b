/*
 * Main menu screen: it paints a gradient action bar, puts a CubicsBackgroundView behind the
 * layout, sizes the menu labels from the screen height and adds an ad banner. The new-game,
 * continue and difficulty labels act as buttons through onTouch, which enlarges the pressed label
 * and calls onClick only when the finger lifts inside it. onClick starts GameActivity with a
 * difficulty or opens the difficulty dialog. onResume refreshes the difficulty label and requests
 * an ad each time the screen comes back.
 */
package com.welrovan.onplon;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class OnplonActivity extends SherlockFragmentActivity implements View.OnTouchListener
{
	/**
	 * Loaded in onCreate; being static, it can be read by other classes once this activity has
	 * run.
	 */
	protected static Typeface tf;
	private AdView adView;
	private boolean inBound = true; // при отпускании пальца проверять, находится ли палец по-прежнему в пределах области кнопки
	/**
	 * Static, so one dialog outlives activity instances; onClick creates it on first use.
	 */
	protected static DifficultyDialog diffDialog; // окно выбора уровня сложности
	private CubicsBackgroundView cubicsView;
	public static final String PREF_FIRST_LAUNCH = "first_launch";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActionBar actionBar = getSupportActionBar();	//получаем actionBar и задаём ему нужный бэкграунд
		int[] colors = {	getResources().getColor(R.color.actinbar_background0),
						getResources().getColor(R.color.actinbar_background1),
						getResources().getColor(R.color.actinbar_background2)
		};
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		actionBar.setBackgroundDrawable(gradient);
		
		FrameLayout onplon_fl = (FrameLayout)findViewById(R.id.onplon_frame_layout);
		cubicsView = new CubicsBackgroundView(this, 0);
		// Index 0 places the background view under the frame's other children.
		onplon_fl.addView(cubicsView, 0);
		

		tf = Typeface.createFromAsset(getAssets(), "fonts/lithos_pro_regular.ttf");
		ViewGroup root = (ViewGroup) findViewById(R.id.onplon_parent_layout);
		UsefulMethods.setFont(root, tf);

		TextView btn_new = (TextView) findViewById(R.id.btn_new_game);
		btn_new.setOnTouchListener(this);
		TextView btn_continue = (TextView) findViewById(R.id.btn_continue);
		btn_continue.setOnTouchListener(this);
		TextView txt_difficulty = (TextView) findViewById(R.id.text_difficulty);
		txt_difficulty.setOnTouchListener(this);
		
		DisplayMetrics dm = new DisplayMetrics();	//подгоняем размер шрифта
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		// Label sizes scale with screen height: 800 px gives 38 and 22. Below 432 px they grow by
		// 1.3 and truncate back to int, so 400 px gives 19 then 24, and 11 then 14.
		int sizeLargeButton = height/21, sizeSmallButton = height/35;
		if (height < 432)	//на маленьких экранах увеличиваем шрифт
		{
			sizeLargeButton *= 1.3;
			sizeSmallButton *= 1.3;
		}
		btn_new.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLargeButton);
		btn_continue.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLargeButton);
		txt_difficulty.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSmallButton);

		int width = dm.widthPixels;
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pins the difficulty label to the bottom-right corner with margins scaled to the screen;
		// a height of 800 px gives a bottom margin of 13 px.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.bottomMargin = height/60;
		params.rightMargin = width/20;
		txt_difficulty.setLayoutParams(params);

		adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.admob_publisher_id));
		RelativeLayout layout_rl = (RelativeLayout) findViewById(R.id.onplon_parent_layout);
		layout_rl.addView(adView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView textDiff = (TextView) findViewById(R.id.text_difficulty);
		// A value other than 0, 1 or 2 leaves the level word empty, so the label shows only a
		// space and the mode word.
		int difficulty = DifficultyDialog.getDifficulty(this);
		String diff = "";
		switch (difficulty)
		{
			case 0:
				diff = getString(R.string.label_easy);
				break;
			case 1:
				diff = getString(R.string.label_medium);
				break;
			case 2:
				diff = getString(R.string.label_hard);
				break;
			default:
				break;
		}
		textDiff.setText(diff + " " + getString(R.string.mode));
		// A fresh ad is requested on every resume, not only on creation.
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onDestroy()
	{
		// Releases the banner before the activity itself is torn down.
		adView.destroy();
		super.onDestroy();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_new_game:
			{
				Intent i = new Intent (this, GameActivity.class);
				i.putExtra(GameActivity.KEY_DIFFICULTY, DifficultyDialog.getDifficulty(this));
				startActivity(i);
				break;
			}
			case R.id.btn_continue:
			{
				Intent i = new Intent (this, GameActivity.class);
				// Continue passes a marker value instead of a level, so GameActivity is told to
				// resume rather than start at a difficulty.
				i.putExtra(GameActivity.KEY_DIFFICULTY, GameActivity.DIFFICULTY_CONTINUE);
				startActivity(i);
				break;
			}
			case R.id.text_difficulty:
			{
				if (diffDialog == null) // если окно ещё не создано (приложение только запустилось)
					diffDialog = new DifficultyDialog(this, 0);
				// The dialog gets the current activity on every open, because the static dialog
				// may have been created by an earlier instance of this activity.
				diffDialog.setContext(this);
				diffDialog.show(getSupportFragmentManager(), "diffDialog");
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// inBound is a single field shared by all three labels; UP and CANCEL reset it to true so
		// the next touch starts inside.
		final int action = event.getAction();

		TextView textView = (TextView)v;
		


		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// The size before enlarging is kept, on the button itself, so that MOVE, UP and
				// CANCEL can restore it while another button is pressed too.
				float btnTextSize = textView.getTextSize();
				textView.setTag(btnTextSize);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize * 1.1F);
				textView.invalidate();
				textView.playSoundEffect(SoundEffectConstants.CLICK);
				
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				if (inBound)
				{
					// Reads the size stored by ACTION_DOWN, so it depends on DOWN having reached
					// this label first; the click fires only after the size is restored.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) textView.getTag());
					textView.invalidate();
					onClick(v);
				}
				inBound = true;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Coordinates are relative to the label, so going outside 0..width or 0..height
				// means the finger slid off. The size shrinks on leaving and grows again on coming
				// back.
				if ((x < 0) || (x > v.getWidth())
						|| (y < 0) || (y > v.getHeight())) // если сдвинул палец выше, ниже, левее, правее кнопки
				{
					inBound = false;

					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) textView.getTag());
					textView.invalidate();
					break;
				}
				else
				{
					inBound = true;
					
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) textView.getTag() * 1.1F);
					textView.invalidate();
					break;
				}
			}
			case MotionEvent.ACTION_CANCEL:
			{
				// A cancelled touch restores the size, with no click.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) textView.getTag());
				inBound = true;
				break;
			}
		}
		// Returning true consumes every event, which keeps the later MOVE and UP events of the
		// gesture coming to this listener.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.menu_onplon, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_onplon_statistics:
				Intent i = new Intent(this, StatisticsActivity.class);
				startActivity(i);
				return true;
			case R.id.menu_settings:
				Intent j = new Intent (this, PrefsActivity.class);
				startActivity(j);
				return true;
			case R.id.menu_about:
				// commit writes the first-launch flag synchronously before the About screen
				// starts.
				getSharedPreferences("Onplon_pref", MODE_PRIVATE).edit().putBoolean(PREF_FIRST_LAUNCH, false).commit();
				Intent k = new Intent (this, About.class);
				startActivity(k);
				return true;
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}
}
