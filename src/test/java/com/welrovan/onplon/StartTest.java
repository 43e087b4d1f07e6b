/*
 * Starts the app from its launcher intent and checks that the main menu's two buttons and its
 * difficulty label are visible; the whole decor view is then drawn into a bitmap for the image
 * file.
 */
package com.welrovan.onplon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the launcher activity is looked up in the manifest and started;
 * the screen it shows is written to target/onplon-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsMainMenu() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so the test follows
		// whichever activity it names.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The same intent is passed in, as the system would deliver it.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		for (int id : new int[] {R.id.btn_new_game, R.id.btn_continue, R.id.text_difficulty})
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

		View screen = activity.getWindow().getDecorView();
		// NATIVE graphics mode gives the decor view a real size to draw at.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		// FileOutputStream does not create the target folder, so it must exist when the test runs.
		try (FileOutputStream out = new FileOutputStream(new File("target", "onplon-start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
