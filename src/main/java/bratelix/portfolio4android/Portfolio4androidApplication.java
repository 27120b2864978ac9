/*
 * Keeps one process-wide instance, set in onCreate, and exposes it statically so code without a
 * Context can reach the settings and the sign-ins through getApplication(). Settings come from the
 * default shared preferences. Each service's sign-in lives in a private preferences file of its
 * own, and a missing value reads as null. The object also holds the list of unfinished
 * CustomAsyncTasks: tasks register and unregister themselves, and attach and detach move the
 * current activity into and out of them as activities come and go.
 */
package bratelix.portfolio4android;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import bratelix.portfolio4android.process.CustomAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: reachable from anywhere through getApplication(), it reads the settings and
 * the stored sign-ins, and hands the running CustomAsyncTasks to the activity that shows them.
 */
public class Portfolio4androidApplication extends Application {

	/**
	 * Set in onCreate; until the framework has created the application, getApplication() returns
	 * null.
	 */
	private static Portfolio4androidApplication instance;

	/** Settings (default preferences), keys of preferences_screen. */
	private static final String KEY_ADD_PICTURES_TYPE = "add_pictures_type";
	private static final String KEY_SECONDS_DELAY = "seconds_delay";
	private static final String KEY_SHOW_TEXT_IMAGES = "show_text_images";
	private static final String KEY_TRANSITION = "transition";

	/** Flickr sign-in, as FlickrHelper.saveOAuthToken writes it. */
	private static final String FLICKR_PREFS = "flickr_viewer";
	/** 500px sign-in; AuthFivehundredpxDialog reads the e-mail. */
	private static final String FIVEHUNDREDPX_PREFS = "fivehundredpx_viewer";
	private static final String KEY_500PX_USER = "token.user.500px";
	private static final String KEY_500PX_USER_ID = "user.id.500px";
	private static final String KEY_500PX_TOKEN = "token.500px";
	private static final String KEY_500PX_SECRET = "token.secret.500px";
	/** Dropbox sign-in. */
	private static final String DROPBOX_PREFS = "dropbox_viewer";
	private static final String KEY_DROPBOX_KEY = "dropbox.key";
	private static final String KEY_DROPBOX_SECRET = "dropbox.secret";

	/** Tasks not yet finished: each CustomAsyncTask adds itself when built, and leaves when done. */
	private final List<CustomAsyncTask<?, ?, ?>> tasks = new ArrayList<CustomAsyncTask<?, ?, ?>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Portfolio4androidApplication getApplication() {
		return instance;
	}

	public void addTask(CustomAsyncTask<?, ?, ?> task) {
		tasks.add(task);
	}

	public void removeTask(CustomAsyncTask<?, ?, ?> task) {
		tasks.remove(task);
	}

	/**
	 * The activity is shown again (or was recreated): the tasks started by an activity of its
	 * class get it, and rebuild their progress dialogs.
	 */
	public void attach(Activity activity) {
		// Matching is by class, not instance, so a recreated activity (a new object of the same
		// class) picks up the tasks its predecessor started. Tasks that already hold an activity
		// are left alone. The loop walks the list directly, so a task that added or removed itself
		// from inside setActivity would end the loop with ConcurrentModificationException.
		for (CustomAsyncTask<?, ?, ?> task : tasks) {
			if (task.getActivity() == null && activity.getClass().equals(task.getActivityClass())) {
				task.setActivity(activity);
			}
		}
	}

	/**
	 * The activity goes away: its tasks lose it, and dismiss their progress dialogs.
	 */
	public void detach(Activity activity) {
		for (CustomAsyncTask<?, ?, ?> task : tasks) {
			// Compared by identity: only the exact instance going away is cleared, and tasks held
			// by another instance of the same class keep their activity.
			if (task.getActivity() == activity) {
				task.setActivity(null);
			}
		}
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * How added pictures are stored: "1" link, "2" copy, anything else (default "0") ask.
	 */
	public String getAddPicturesType() {
		return getPrefs().getString(KEY_ADD_PICTURES_TYPE, "0");
	}

	/**
	 * Seconds between pictures of the auto slide show (default 3). A list or text setting keeps
	 * it as a string; an emptied one reads as the default.
	 */
	public int getSecondsDelay() {
		// Read through getAll() so the value works whatever type it was stored as: a String "5"
		// and an Integer 5 both become "5" and parse to 5, and " 7 " is trimmed to 7. A missing
		// key gives null, which String.valueOf turns into "null"; the parse then fails and 3 is
		// returned.
		Object value = getPrefs().getAll().get(KEY_SECONDS_DELAY);
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 3;
		}
	}

	/** Titles below the pictures (default true). */
	public boolean getShowTextImages() {
		return getPrefs().getBoolean(KEY_SHOW_TEXT_IMAGES, true);
	}

	/** Transition of the auto slide show: "1", "2" or "3" (default "1"). */
	public String getTransition() {
		return getPrefs().getString(KEY_TRANSITION, "1");
	}

	// Flickr

	private SharedPreferences getFlickrPrefs() {
		// The Flickr getters below use string literals for their keys, not constants, so a key
		// change on the writing side has to be copied here by hand.
		return getSharedPreferences(FLICKR_PREFS, MODE_PRIVATE);
	}

	public String getFlickrToken() {
		return getFlickrPrefs().getString("flickr.token", null);
	}

	public String getFlickrTokenSecret() {
		return getFlickrPrefs().getString("token.secret", null);
	}

	public String getFlickrUserName() {
		return getFlickrPrefs().getString("flickr.user.name", null);
	}

	public String getFlickrUserId() {
		return getFlickrPrefs().getString("flickr.user.id", null);
	}

	// 500px

	private SharedPreferences get500pxPrefs() {
		return getSharedPreferences(FIVEHUNDREDPX_PREFS, MODE_PRIVATE);
	}

	public String get500pxToken() {
		return get500pxPrefs().getString(KEY_500PX_TOKEN, null);
	}

	/** The token secret. */
	public String get500pxTokenSecret() {
		return get500pxPrefs().getString(KEY_500PX_SECRET, null);
	}

	/** The e-mail the user signed in with. */
	public String get500pxUserName() {
		return get500pxPrefs().getString(KEY_500PX_USER, null);
	}

	public String get500pxUserId() {
		return get500pxPrefs().getString(KEY_500PX_USER_ID, null);
	}

	/**
	 * All null signs out (a null value removes its key).
	 */
	public void save500pxCredentials(String email, String userId, String token, String secret) {
		// The four values go into one commit, so a reader never sees half of a sign-in. commit()
		// writes synchronously on the calling thread, and its boolean result is ignored.
		SharedPreferences.Editor editor = get500pxPrefs().edit();
		editor.putString(KEY_500PX_USER, email);
		editor.putString(KEY_500PX_USER_ID, userId);
		editor.putString(KEY_500PX_TOKEN, token);
		editor.putString(KEY_500PX_SECRET, secret);
		editor.commit();
	}

	// Dropbox

	private SharedPreferences getDropboxPrefs() {
		return getSharedPreferences(DROPBOX_PREFS, MODE_PRIVATE);
	}

	/** The access token key. */
	public String getDropboxKey() {
		return getDropboxPrefs().getString(KEY_DROPBOX_KEY, null);
	}

	/** The access token secret. */
	public String getDropboxSecret() {
		return getDropboxPrefs().getString(KEY_DROPBOX_SECRET, null);
	}

	/**
	 * Both null signs out.
	 */
	public void saveDroopboxCredentials(String key, String secret) {
		// Both values go into one synchronous commit, as in save500pxCredentials.
		SharedPreferences.Editor editor = getDropboxPrefs().edit();
		editor.putString(KEY_DROPBOX_KEY, key);
		editor.putString(KEY_DROPBOX_SECRET, secret);
		editor.commit();
	}
}
