/*
 * Renders the launched main screen to a PNG image file, so the layout can be looked at without a
 * device.
 */
package com.lanrara.secretdelivery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app from its launcher intent in Robolectric and writes the screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity( SecretDeliveryActivity.class,
				RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage( "com.lanrara.secretdelivery" ) ).setup().get();
		// setup() has already measured and laid out the decor view, so its width and height are
		// non-zero here.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888 );
		// Real pixels are drawn only because the class runs in native graphics mode.
		screen.draw( new Canvas( bitmap ) );
		// The path is relative to the working directory, and the target folder must already exist.
		try( FileOutputStream out = new FileOutputStream( "target/screen.png" ) ) {
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
	}
}
