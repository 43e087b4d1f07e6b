package com.welrovan.onplon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;

/**
 * CubicsBackgroundView class implements a view specified to draw cubics on the background. 
 * @see View class.
 */
public class CubicsBackgroundView extends View {
	private static final String TAG = "Onplon:CubicsBackgroundView";
	/**
	 * Set by every constructor and read by getBitmapFromAssets, so the assets are opened through
	 * the context of the most recently created view.
	 */
	private static Activity activity;
	private static String[] cubs_path = {"cubics/cub_green.png", "cubics/cub_yellow.png",
											"cubics/cub_pink.png", "cubics/cub_blue.png",
											"cubics/cub_red.png"};
	protected static Paint background = new Paint(); // background to fill
	/**
	 * Loaded once and shared by all instances; onSizeChanged scales from these, never from the
	 * already resized copies.
	 */
	private static Bitmap[] myCubInit = new Bitmap[5]; // initial cubes 
	private final int ID = 7; // view id
	private Bitmap[] myCub = new Bitmap[5]; // cubes to show
	protected int w; // view width
	protected int h; // view height
	protected int[] cub_x = new int[5]; // horizontal position of each cubic
	protected int[] cub_y = new int[5];	// vertical position of each cubic	
	private int cub_size; // size of a cube
	protected int aim = 0; // arrangement of the cubics: 0 or 1
	private int offsetX, offsetY, deltaX, deltaY; // graphics constants

	public CubicsBackgroundView(Context context) {
		super(context);
		initCubicsBackgroundView(context);
	}

	public CubicsBackgroundView(Context context, int aim) {
		super(context);
		this.aim = aim;
		initCubicsBackgroundView(context);
	}

	public CubicsBackgroundView(Context context, AttributeSet ats) {
		super(context, ats);
 		initCubicsBackgroundView(context);
	}

	public CubicsBackgroundView(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		initCubicsBackgroundView(context);
	}
	
	/**
	 * Do all the initialization.
	 * @param context
	 */
	protected void initCubicsBackgroundView(Context context) {
		background.setColor(getResources().getColor(R.color.main_background));
		// The context must be an Activity or this cast throws; it must also come before asset
		// loading, which reads activity.
		activity = (Activity) context;
		// Only slot 0 is checked, so the assets are read again only when the first file failed to
		// load.
		if (myCubInit[0] == null) getBitmapFromAssets();
		setId(ID);	
	}
	
	/**
	 * Measure the view and see how big it is.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measure(widthMeasureSpec);
		int h = measure(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/**
	 * Determines the size of the view along one dimension.
	 * @param measureSpec
	 * @return size of the view.
	 */
	private int measure(int measureSpec) {
		// The measure mode is ignored: the view takes whatever size the parent offers, which can
		// be 0 for an unspecified spec.
		return MeasureSpec.getSize(measureSpec);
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
		Log.d(TAG, "onSizeChanged:");
		this.w = w; this.h = h;
		// E.g. w=480, h=800 gives min(96, 114) = 96, so five cubes fit across and seven down.
		cub_size = Math.min(w / 5, h / 7); // size of the cubic depends on size of the view
		// Rescaling from the originals each time keeps repeated size changes from compounding
		// quality loss.
		for (int i = 0; i < 5; i++) myCub[i] = resizeBitmap(myCubInit[i], cub_size, cub_size);
		offsetX = w / 15; offsetY = h / 25; // graphics of the view depend on its h and w too
		// For 480x800 with cub_size 96 both offsets are 32 px and the gap between cubes is 3 px.
		deltaX = cub_size / 30; deltaY = cub_size / 30;
		// Must run after cub_size, the offsets and the gaps are set, since every position is built
		// from them.
		arrangeCubics();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Draw the background and the cubics on it.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, w, h, background); // default
		// cubics
		for (int i = 0; i < 5; i++) {
			canvas.drawBitmap(myCub[i], cub_x[i], cub_y[i], null); 
		} 
	}
	
	/**
	 * Get bitmaps from the assets (initialization). 
	 */
	private static void getBitmapFromAssets() {
		try {
			for (int x = 0; x < 5; x++) {
				InputStream ims = activity.getAssets().open(cubs_path[x]);
				myCubInit[x] = BitmapFactory.decodeStream(ims);
				ims.close();
			}
		} catch (Exception e) {
			// A failure leaves this bitmap and all later ones null.
			Log.d(TAG, "onDraw " + e.toString());
		}
	}

	/**
	 * Scale a bitmap to the given size.
	 * @param btm - bitmap to resize.
	 * @param newWidth - new width of the btm.
	 * @param newHeight - new height of the btm.
	 * @return new btm.
	 */
	private static Bitmap resizeBitmap(Bitmap btm, int newWidth, int newHeight) {
	    int width = btm.getWidth();
	    int height = btm.getHeight();
	    float scaleWidth = ((float)newWidth) / width;
	    float scaleHeight = ((float)newHeight) / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);
	    // "RECREATE" THE NEW BITMAP
	    return Bitmap.createBitmap(btm, 0, 0, width, height, matrix, true);
	}

	/**
	 * Basically place cubics on the background of the view.
	 */
	private void arrangeCubics() {
		// For an aim other than 0 or 1 the positions are left as they are, which is all 0 on a new
		// view.
		switch (aim) {
			case 0: // column of cubics with one cubic beside the bottom one
				// Cube 0 sits offsetY above the bottom edge; later cubes are placed relative to
				// earlier ones, so the order of i matters.
				cub_x[0] = offsetX; cub_y[0] = h - cub_size - offsetY;
				for (int i = 1; i < 5; i++) {
					// Cubes 1 and 2 stack above 0; cube 3 starts a second column beside 0, and
					// cube 4 then stacks above 3.
					if (i != 3) {
						cub_x[i] = cub_x[i - 1]; cub_y[i] = cub_y[i - 1] - cub_size - deltaY;
					} else {
						cub_x[3] = offsetX + cub_size + deltaX; cub_y[3] = cub_y[0];
					}
				}
				break;				
			case 1: // cubics spread over three columns
				cub_x[0] = offsetX; cub_y[0] = h - cub_size - offsetY;
				for (int i = 1; i < 5; i++) {
					if (i != 3) {
						cub_x[i] = cub_x[i - 1]; cub_y[i] = cub_y[i - 1] - cub_size - deltaY;
					} else {
						// Cube 3 goes to a third column, two cube widths plus two gaps right of
						// offsetX.
						cub_x[i] = offsetX + cub_size * 2 + deltaX * 2; cub_y[i] = cub_y[0];
					}
					// Runs after the branch above, so cube 4 keeps the height one row above cube 3
					// but moves to the middle column.
					if (i == 4) cub_x[i] = offsetX + cub_size + deltaX;
				}
				break;				
		}
	}
}
