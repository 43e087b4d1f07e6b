package com.welrovan.onplon;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * DigitsView class implements a view specified to draw tiles.
 * It draws the game grid and receives all gestures, which are interpreted as instructions
 * and directed to the 'game logic'.
 * 
 * @see View class.
 */
public class DigitsView extends View {
	private static final String TAG = "Onplon:DigitsView";
	private static final int ID = 14; // view id
	/**
	 * These fields are static, so all instances share them and the latest constructor or size
	 * change overwrites them.
	 */
	private static GradientDrawable gradient; // gradient to fill the background
	private static int[] background_colors; // colors for gradient
	private static Paint background = new Paint(); // background to fill
	private static Paint dark = new Paint(); // darkness to fill
	private static Paint hilite = new Paint(); // highlight to fill
	private static Paint foreground = new Paint(Paint.ANTI_ALIAS_FLAG); // number to draw
	private static Paint selected1 = new Paint(); // selected cell to draw
	private static Paint selected2 = new Paint(); // selected and taken cell to draw
	private static Paint removed_digit = new Paint(Paint.ANTI_ALIAS_FLAG); // removed digit
	private final Rect cell = new Rect(); // surrounding cells
	private static float width, height; // cell dimensions
	private static float x, y; // digit drawing coordinates
	protected static int w; // view width
	protected static int h; // view height
	protected boolean selected = false; // whether a cell is selected or not
	protected boolean doubleClick = false; // [un]select cell by double click
	protected boolean motion = false; // select cell by moving
	/**
	 * Read only in the constructor; a changed preference shows up only in a new view.
	 */
	private static boolean track_flag; // flag to track all moves and whether to display digits removed 
	protected boolean taken = false; // flag showing whether a cell is taken or not
	/**
	 * The context must be a GameActivity, or the constructor's cast throws.
	 */
	private GameActivity game; // game reference
	private static final String FLAG_TAKEN = "flag_taken", FLAG_ON_DRAW = "flag_on_draw";
	private static final String CELLX = "cellX", CELLY = "cellY", SIZEW = "sizeW", SIZEH = "sizeH";
	/**
	 * Static, so the selection outlives a view instance; -1 marks a touch on no selectable cell.
	 */
	private static int cellX, cellY; // coordinates of the selected cell
	private static final String VIEW_STATE = "viewState"; // state of the DigitsView
	
    public DigitsView(Context context) {
		super(context);
		game = (GameActivity) context;
		background.setColor(getResources().getColor(R.color.grid_background));
		background_colors = new int[3];
		background_colors[0] = getResources().getColor(R.color.grid_background0);
		background_colors[1] = getResources().getColor(R.color.grid_background1);
		background_colors[2] = getResources().getColor(R.color.grid_background2);
		gradient = new GradientDrawable(Orientation.TOP_BOTTOM, background_colors);
		dark.setColor(getResources().getColor(R.color.grid_dark));
		dark.setStrokeWidth(4);
		hilite.setColor(getResources().getColor(R.color.grid_hilite));
		hilite.setStrokeWidth(2);			
		foreground.setColor(getResources().getColor(R.color.grid_foreground));
		foreground.setStyle(Style.FILL);
		foreground.setTypeface(OnplonActivity.tf);
		foreground.setTextAlign(Align.CENTER);
		removed_digit.setColor(getResources().getColor(R.color.removed_digit));
		removed_digit.setStyle(Style.FILL);
		removed_digit.setTypeface(OnplonActivity.tf);
		removed_digit.setTextAlign(Align.CENTER);
		removed_digit.setShadowLayer(0.5f, -1, 0, Color.BLACK);
		selected1.setColor(getResources().getColor(R.color.grid_selected1));
		selected2.setColor(getResources().getColor(R.color.grid_selected2));
		track_flag = PrefsActivity.getTrack(game);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Android saves and restores view state only for views that have an id.
		setId(ID);			
	}

    /**
     * Method to save the state.
     */
	@Override
	public Parcelable onSaveInstanceState() {
		// The super state is wrapped under VIEW_STATE and unwrapped in onRestoreInstanceState, so
		// the keys of both methods must stay in step.
		Parcelable p = super.onSaveInstanceState();
		Log.d(TAG, "onSaveInstanceState");
		Bundle bundle = new Bundle();
		bundle.putInt(CELLX, cellX);
		bundle.putInt(CELLY, cellY);
		bundle.putInt(SIZEW, w);
		bundle.putInt(SIZEH, h);
		bundle.putBoolean(FLAG_ON_DRAW, selected);
		bundle.putBoolean(FLAG_TAKEN, taken);		
		bundle.putParcelable(VIEW_STATE, p);
		return bundle;
	}

    /**
     * Method to restore the state.
     */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state came from onSaveInstanceState above; any other Parcelable fails this
		// cast.
		Bundle bundle = (Bundle) state;
		cellX = bundle.getInt(CELLX);
		cellY = bundle.getInt(CELLY);		
		w = bundle.getInt(SIZEW);
		h = bundle.getInt(SIZEH);
		selected = bundle.getBoolean(FLAG_ON_DRAW);
		taken = bundle.getBoolean(FLAG_TAKEN);
		// Create the font from file
		foreground.setTypeface(Typeface.createFromAsset(game.getAssets(),"fonts/lithos_pro_regular.ttf"));
		removed_digit.setTypeface(Typeface.createFromAsset(game.getAssets(),"fonts/lithos_pro_regular.ttf"));
		Log.d(TAG, "onRestoreInstanceState " + selected + " " + taken);
		super.onRestoreInstanceState(bundle.getParcelable(VIEW_STATE));
	}		

	/**
	 * When the size of the view changes, adjust parameters.
	 * @param w - new width of the view.
	 * @param h - new height of the view.
	 * @param oldw - old width of the view.
	 * @param oldh - old height of the view. 
	 */	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		DigitsView.w = w; DigitsView.h = h;
		// Cell size must be set before getCell, which turns cell indices into pixels.
		defineCellSize(GameActivity.NX, GameActivity.NY);
		getCell(cellX, cellY, cell);
		Log.d(TAG, "onSizeChanged: width " + width + ", height " + height);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The most important part of the canvas API: actually draw all the digits.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		Log.d(TAG,"onDraw");
		gradient.setBounds(0, 0, getWidth(), getHeight());
		gradient.draw(canvas);
		for (int i = 0; i < GameActivity.NY; i++) { 
		    // A dark line on each row's top edge with a 1 px highlight below it; the bottom edge
		    // gets its own line after the loops.
		    canvas.drawLine(0, height * i, getWidth(), height * i, dark);
		    canvas.drawLine(0, height * i + 1, getWidth(), height * i + 1, hilite);
		}
		for (int i = 0; i < GameActivity.NX; i++) {
		    canvas.drawLine(i * width, 0, i * width, getHeight(), dark);
		    canvas.drawLine(i * width + 1, 0, i * width + 1, getHeight(), hilite);
		}
	    canvas.drawLine(0, getHeight(), getWidth(), getHeight(), dark);			
		for (int i = 0; i < GameActivity.NX; i++) { 
			for (int j = 0; j < GameActivity.NY; j++) { // draw digits
				// Used digits are drawn, in the removed_digit paint, only when move tracking is
				// on.
				if (!game.getDigitUsedFlag(i, j)) {			
					canvas.drawText(game.getDigitString(i, j), i * width + x, j * height + y, foreground);
				} else { // "visual history of moves"
					if (track_flag) canvas.drawText(game.getDigitString(i, j), i * width + x, j * height + y, removed_digit);
				}
			}
		}
		// Drawn after the digits so the blurred highlight lies over them; selected2 marks a taken
		// cell.
		if (selected) { // if the cell is selected than draw it
			Log.d(TAG, "selRect=" + cell);
			if (taken) canvas.drawRect(cellX * width, cellY * height, 
						(cellX + 1) * width, (cellY + 1) * height, selected2);	
				else canvas.drawRect(cellX * width, cellY * height, 
									(cellX + 1) * width, (cellY + 1) * height, selected1);
		}
	}
	
	/**
	 * Handle all the events occurred.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// A drag can leave the view, so indices are clamped to 0..NX-1 and 0..NY-1.
			int x2 = (int) (event.getX() / width);
			int y2 = (int) (event.getY() / height);
			if (x2 >= GameActivity.NX) x2 = GameActivity.NX - 1;
			else if (x2 < 0) x2 = 0;
			if (y2 >= GameActivity.NY) y2 = GameActivity.NY - 1;
			else if (y2 < 0) y2 = 0;
			// Staying inside the same cell replays no sound and redraws nothing.
			if (cellX == x2 && cellY == y2) break;
			if (StepLogic.preStepIfValid(x2, y2, GameActivity.gridData)) {	
				game.playCellSound(GameActivity.cellSoundID);
				motion = true;
				// The old area is invalidated before the selection moves and the new one after, so
				// the old highlight is erased.
				invalidate(cell);
				selected = true;	
				taken = false;
				cellX = x2;
				cellY = y2;
				getCell(cellX, cellY, cell);				
				invalidate(cell);							
				Log.d(TAG, "onTouchEvent: x1 " + cellX + ", y1 " + cellY);				
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// A cell is already taken, so this touch is the target of a step from (cellX, cellY).
			if (selected && taken) {
				x2 = (int) (event.getX() / width);
				y2 = (int) (event.getY() / height);
				if (x2 >= GameActivity.NX) x2 = GameActivity.NX - 1;
				else if (x2 < 0) x2 = 0;
				if (y2 >= GameActivity.NY) y2 = GameActivity.NY - 1;
				else if (y2 < 0) y2 = 0;
				if (StepLogic.stepIfValid(cellX, cellY, x2, y2, 
											GameActivity.gridData, GameActivity.undoGridData)) {
					game.playCellSound(GameActivity.cellSoundID);
					selected = false; taken = false;
					invalidate();
					game.invalidateOptionsMenu();
					Log.d(TAG, "onTouchEvent: x2 " + x2 + ", y2 " + y2);
					// Loss is checked before victory.
					if (!StepLogic.isAnyMovement(GameActivity.NX, GameActivity.NY, GameActivity.gridData)) 
						game.showLostDialog();
					if (GameActivity.N_cells == 0) {
						GameActivity.N_wins++;
						game.showVictoryDialog();
					}
					// Returning false on ACTION_DOWN stops the rest of this gesture reaching the
					// view, so no ACTION_UP takes a cell again.
					return false;
				} else if (cellX == x2 && cellY == y2) {
					game.playCellSound(GameActivity.cellSoundID);
					taken = false;
					invalidate(cell);
					doubleClick = true;
				} else {
					// Not a valid target: the gesture is dropped and the cell stays taken.
					return false;
				}
				break;
			}
			if (cell != null) invalidate(cell);
			x2 = (int) (event.getX() / width);
			y2 = (int) (event.getY() / height);
			if (x2 >= GameActivity.NX) x2 = GameActivity.NX - 1;
			else if (x2 < 0) x2 = 0;
			if (y2 >= GameActivity.NY) y2 = GameActivity.NY - 1;
			else if (y2 < 0) y2 = 0;
			if (StepLogic.preStepIfValid(x2, y2, GameActivity.gridData)) {	
				game.playCellSound(GameActivity.cellSoundID);
				selected = true;	
				taken = false;
				cellX = x2;
				cellY = y2;
				getCell(cellX, cellY, cell);				
				invalidate(cell);							
				Log.d(TAG, "onTouchEvent: x1 " + cellX + ", y1 " + cellY);				
			} else {
				// ACTION_UP checks for -1 before taking a cell.
				cellX = -1; // no selectable cell under the touch
				cellY = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (selected) {
				if (doubleClick && !motion) {
					selected = false; taken = false;
					invalidate(cell);
				} else {
					x2 = (int) (event.getX() / width);
					y2 = (int) (event.getY() / height);
					if (x2 >= GameActivity.NX) x2 = GameActivity.NX - 1;
					else if (x2 < 0) x2 = 0;
					if (y2 >= GameActivity.NY) y2 = GameActivity.NY - 1;
					else if (y2 < 0) y2 = 0;
					// Lifting over another selectable cell takes that one; otherwise the last
					// selected cell is taken.
					if (StepLogic.preStepIfValid(x2, y2, GameActivity.gridData)) {
						cellX = x2;
						cellY = y2;
					}
					if (cellX != -1) {
						getCell(cellX, cellY, cell);
						taken = true;
						invalidate(cell);
						Log.d(TAG, "onTouchEvent: x1 " + cellX + ", y1 " + cellY);
					}
				}
			}
			// Both flags last for one gesture only.
			doubleClick = false;
			motion = false;
			break;
		}
		return true;
	}

	/**
	 * Get a certain cell from the grid of cells.
	 * @param i x-position of the cell.
	 * @param j y-position of the cell.
	 * @param cell
	 */
	private void getCell(int i, int j, Rect cell) {
		// The redraw area is the cell plus its neighbours, clamped at the grid edges, so blur
		// spreading past the cell is repainted; e.g. cell (0,0) covers cells 0..1 on both axes.
		int i_left = i, i_right = i, j_top = j, j_bottom = j;
		if (i > 0) i_left--;
		if (i < GameActivity.NX - 1) i_right++;
		if (j > 0) j_top--;
		if (j < GameActivity.NY - 1) j_bottom++;
		cell.set((int) (i_left * width), (int) (j_top * height), 
					(int) (i_right * width + width), (int) (j_bottom * height + height));
	}
	
	/**
	 * Define the dimensions depending on the view size. 
	 * @param NX width of the game rectangle.
	 * @param NY height of the game rectangle.
	 */
	protected void defineCellSize(int NX, int NY) {
		// Integer division happens before the float store: w=720, NX=7 gives 102, not 102.86, so a
		// strip can remain at the right or bottom.
		width = w / NX;
		height = h / NY;
		x = width / 2f;
		// Baseline at 0.75 of the cell height, matching a text size of 0.75*height; e.g. height 80
		// gives size 60 and a baseline 60 px below the cell top.
		y = height / 2f + 0.25f * height;	
		foreground.setTextSize(height * 0.75f);
		// Stretches the glyphs to the cell's aspect; width 100, height 80 gives 1.25.
		foreground.setTextScaleX(width / height);
		foreground.setStrokeWidth(width / 40f);
		// Blur radius is a fifth of the cell width, e.g. 20 px for 100 px cells.
		selected1.setMaskFilter(new BlurMaskFilter(width / 5f, BlurMaskFilter.Blur.NORMAL));
		selected2.setMaskFilter(new BlurMaskFilter(width / 5f, BlurMaskFilter.Blur.NORMAL));
		removed_digit.setTextSize(height * 0.75f);
		removed_digit.setTextScaleX(width / height);
		removed_digit.setStrokeWidth(width / 40f);
	}
}
