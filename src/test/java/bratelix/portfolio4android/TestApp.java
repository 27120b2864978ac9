/*
 * Shared setup for the Robolectric tests. mediaStore() binds the media-store provider to external
 * storage, and startMain() opens the main screen with a changelog version already stored.
 * waitFor() pumps the main looper until an asynchronous condition holds. Tests call mediaStore()
 * before startMain(), so the screen's first queries already find the provider.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.MediaStoreProvider;

/** Test helper: starts the app as a returning user would, with the device's media store. */
public class TestApp {

	/** Registers the media-store stand-in over the device's external storage, filled when empty. */
	public static File mediaStore() {
		File folder = Environment.getExternalStorageDirectory();
		MediaStoreProvider.register(folder);
		// Binding the provider to MediaStore.AUTHORITY sends the application's
		// Media.EXTERNAL_CONTENT_URI queries to it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		return folder;
	}

	/** The controller of the last MainActivity that startMain started (to recreate or leave it). */
	public static ActivityController<MainActivity> main;

	/** MainActivity after the splash, for a user who has run this version before (no dialogs). */
	public static MainActivity startMain() {
		// The stored last changelog version is what makes the user count as returning. commit()
		// writes it synchronously, before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("changelog.last.version", "1.0").commit();
		return (main = Robolectric.buildActivity(MainActivity.class)).setup().get();
	}

	/** Runs the main looper, letting background tasks go on, until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline uses the wall clock, because the looper's clock does not govern the
		// background work.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round runs queued main-thread work, then sleeps 10 ms so other threads can move
			// on.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more looper pass after the condition holds runs main-thread work queued with it
		// before the caller asserts.
		ShadowLooper.idleMainLooper();
	}
}
