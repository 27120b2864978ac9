/*
 * Starts the app from its launch intent and follows it from the splash screen to the main screen,
 * then to the welcome dialog and the changelog, checking each hand-off. shot() writes each reached
 * window as a PNG under target/screens. Nothing is written to preferences first, unlike
 * TestApp.startMain, and the test expects both dialogs to appear.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import bratelix.portfolio4android.comp.ui.WelcomeDialog;

/**
 * Starts the app as a launcher would and writes a PNG of each screen it reaches under
 * target/screens (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void launcherShowsSplashThenMainWithTabsAndWelcome() throws Exception {
		TestApp.mediaStore();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher class comes from the manifest's launch intent, not from a fixed class.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		shot(splash.getWindow().getDecorView(), "splash");

		// Advances the main looper by 1500 ms, after which the splash must have started
		// MainActivity and be finishing.
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ActionBar bar = main.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Albums", bar.getTabAt(0).getText());
		assertEquals("Portfolios", bar.getTabAt(1).getText());
		assertEquals("Pictures", bar.getTabAt(2).getText());
		shot(main.getWindow().getDecorView(), "main");

		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome instanceof WelcomeDialog);
		shot(welcome.getWindow().getDecorView(), "welcome");
		// Running the looper after the tap lets the next dialog show before it is read.
		welcome.findViewById(R.id.doneButton).performClick();
		ShadowLooper.idleMainLooper();
		Dialog log = ShadowDialog.getLatestDialog();
		// The latest dialog must be a new one, not the welcome dialog again.
		assertTrue(log != welcome && log.isShowing());
		shot(log.getWindow().getDecorView(), "changelog");
	}

	/** Draws a view into target/screens/NAME.png. */
	static void shot(View v, String name) throws Exception {
		// A view that has not been laid out (width 0) is measured at an exact width of 480 and at
		// most 800 high. It is then laid out, and its measured height is used. The minimum of 1
		// keeps createBitmap from getting a zero height.
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			v.layout(0, 0, w, v.getMeasuredHeight());
			h = Math.max(1, v.getMeasuredHeight());
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		// mkdirs also creates missing parents, and nothing breaks if the folder already exists.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
