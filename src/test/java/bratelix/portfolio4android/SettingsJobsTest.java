/*
 * Robolectric tests for the settings screen, account entries, premium limit, cache, change log,
 * About screen, thumbnails and tutorials, and for how changed settings reach the code that reads
 * them. The activities are driven through ActivityController: startMain writes the change log
 * preference and then builds MainActivity, openSettings follows the settings item's intent and
 * pauses the main screen, and back undoes this in lifecycle order. The entry helpers find a
 * preference in the list adapter, click its row and idle the main looper, so work that was posted
 * has run before the assertions. The picker helpers go through ImagePickerComp's static sp and ap
 * lists and then the latest popup.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bratelix.portfolio4android.comp.SlideShowAutoMode;
import bratelix.portfolio4android.comp.ui.AuthFivehundredpxDialog;
import bratelix.portfolio4android.comp.ui.AuthFragmentDialog;
import bratelix.portfolio4android.comp.ui.BasicLimitExceedFragmentDialog;
import bratelix.portfolio4android.comp.ui.CopyLinkFragmentDialog;
import bratelix.portfolio4android.comp.ui.ImagePickerComp;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.fragment.PreferencesFragment;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.preferences.AboutScreen;
import bratelix.portfolio4android.util.AppPrefs;
import bratelix.portfolio4android.util.Constants;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

/** The settings screen, premium, change log, about, thumbnails and tutorials. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	/** The slide-show and add-pictures settings reach AppPrefs, the getters and the grid. */
	@Test
	public void slideShowAndAddSettingsReachTheAppAndTheGrid() {
		// Returns the device's root folder, which only the thumbnail test keeps.
		TestApp.mediaStore();
		ActivityController<MainActivity> main = startMain();
		// One picture titled p0 puts that caption in the first cell.
		library(1);
		main.get().getActionBar().setSelectedNavigationItem(MainActivity.FragmentList.INDEX_LIBRARY);
		ShadowLooper.idleMainLooper();
		assertEquals("p0", caption(main.get()));

		ActivityController<PreferencesFragment> settings = openSettings(main);
		setDelay(settings.get(), "7");
		// Position 2 in the transition list is stored as "3", while position 2 in the add list is
		// stored as "2". Each list stores its own values, not positions.
		chooseInList(settings.get(), "transition", 2);
		// Tapping a check entry toggles it, which turns off the caption below each picture.
		tap(settings.get(), "show_text_images");
		chooseInList(settings.get(), "add_pictures_type", 2);
		back(settings, main);

		assertEquals(7, AppPrefs.photosDelay);
		assertEquals("3", AppPrefs.transicion);
		assertFalse(AppPrefs.showTextBelowPhotos);
		assertEquals("2", Portfolio4androidApplication.getApplication().getAddPicturesType());
		// A freshly built cell now has an empty caption.
		assertEquals("", caption(main.get()));
	}

	/** The sign-in entries show who is signed in and open their dialogs. */
	@Test
	public void loginEntriesShowTheUserAndOpenTheirDialogs() {
		TestApp.mediaStore();
		ActivityController<MainActivity> main = startMain();
		Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
		// Writes the stored sign-in directly to the preferences file, so the entry finds a
		// signed-in user when it opens.
		app.getSharedPreferences("flickr_viewer", 0).edit().putString("flickr.user.name", "ana").putString("flickr.user.id", "1@N1")
				.putString("flickr.token", "t").putString("token.secret", "s").commit();
		app.save500pxCredentials("eva@example.com", "7", "t", "s");
		app.saveDroopboxCredentials("k", "s");
		PreferencesFragment settings = openSettings(main).get();
		assertEquals("Signed in as ana", summary(settings, "flickr_login"));
		assertEquals("Signed in as eva@example.com", summary(settings, "fivehundredpx_login"));
		assertEquals("Connected", summary(settings, "dropbox_login"));

		tap(settings, "flickr_login");
		DialogFragment flickr = (DialogFragment) settings.getFragmentManager().findFragmentByTag("auth_dialog");
		assertTrue(flickr instanceof AuthFragmentDialog);
		// The flickr dialog is closed with its done button before the next entry is tapped. Both
		// dialogs use the same tag.
		flickr.getDialog().findViewById(R.id.button_auth_done).performClick();
		ShadowLooper.idleMainLooper();
		tap(settings, "fivehundredpx_login");
		DialogFragment px = (DialogFragment) settings.getFragmentManager().findFragmentByTag("auth_dialog");
		assertTrue(px instanceof AuthFivehundredpxDialog);
		px.getDialog().findViewById(R.id.fivehundredpx_button_logout).performClick();
		ShadowLooper.idleMainLooper();
		// After logout, the summary falls back to its prompt string.
		assertEquals(settings.getString(R.string.summary_500px_user_preference), summary(settings, "fivehundredpx_login"));
		tap(settings, "dropbox_login");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the Dropbox dialog clears the stored key.
		assertEquals(null, app.getDropboxKey());
		assertEquals(settings.getString(R.string.auth_dropbox_hint), summary(settings, "dropbox_login"));
	}

	/** The premium entry shows the pictures used against the limit; the purchase leaves the user basic. */
	@Test
	public void premiumEntryShowsTheCountAndThePurchaseStaysBasic() {
		TestApp.mediaStore();
		ActivityController<MainActivity> main = startMain();
		library(3);
		PreferencesFragment settings = openSettings(main).get();
		Preference premium = settings.findPreference("premium");
		assertEquals("Mode: Basic", premium.getTitle().toString());
		// library(3) stored three pictures, so the summary reads 3 over the limit.
		assertEquals("Pictures used: 3/" + Constants.NUMBER_OF_PICTURES_NO_PREMIUM, premium.getSummary().toString());
		tap(settings, "premium");
		// Tapping the entry does not switch the user to premium.
		assertFalse(MasterData.isPremiumUser);
		assertEquals("Mode: Basic", premium.getTitle().toString());
	}

	/** Clear cache, full change log, About screen and regenerating the thumbnails. */
	@Test
	public void clearCacheChangeLogAboutAndThumbnails() throws Exception {
		// a device with its storage mounted: the app's folders and the thumbnails share it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File device = TestApp.mediaStore();
		ActivityController<MainActivity> main = startMain();
		final PreferencesFragment settings = openSettings(main).get();

		// The folder may not exist yet, so it is made before the file.
		File cached = new File(Utils.getCacheDir(), "old.jpg");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		tap(settings, "clear_cache");
		// Clearing the cache deletes files inside the cache folder.
		assertFalse(cached.exists());
		assertEquals(settings.getString(R.string.cache_limpiada), ShadowToast.getTextOfLatestToast());

		tap(settings, "changelog");
		Dialog log = ShadowDialog.getLatestDialog();
		assertTrue(log.isShowing());
		assertTrue(((TextView) log.findViewById(android.R.id.message)).getText().toString().contains("1.0"));

		tap(settings, "about");
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutScreen.class.getName(), about.getComponent().getClassName());
		// Builds the screen from the started intent, the same way open does for portfolios.
		AboutScreen screen = Robolectric.buildActivity(AboutScreen.class, about).setup().get();
		assertEquals("Portfolio 1.0", ((TextView) screen.findViewById(R.id.about)).getText().toString());

		Photo p = new Photo();
		p.setIdMedia(1);
		p.setIdMediaSource(1);
		p.setFileName(new File(device, "Camera/rojo.jpg").getPath());
		DbFactory.addPhoto(p);
		// The thumbnail is named after the media id, so 1thumb.0 belongs to the stored photo,
		// while 9thumb.0 matches no photo.
		File thumb = new File(device, "port4droid/thumbnails/1thumb.0"), stale = new File(thumb.getParentFile(), "9thumb.0");
		thumb.getParentFile().mkdirs();
		assertTrue(stale.createNewFile());
		tap(settings, "gen_thumbs");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.gen_thumbs_confirm), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The thumbnails are made in the background, so the test waits for the done toast before
		// it checks the files.
		TestApp.waitFor(() -> settings.getString(R.string.gen_thumbs_done).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(thumb.exists());
		// Regenerating removes thumbnails that match no photo.
		assertFalse(stale.exists());
	}

	/** The help item of the main menu opens the tutorials; each pages with dots and goes back. */
	@Test
	public void helpItemOpensTheTutorials() {
		TestApp.mediaStore();
		ActivityController<MainActivity> main = startMain();
		MenuItem help = null;
		// The help item is found by its title, not by an id lookup.
		for (int i = 0; i < shadowOf(main.get()).getOptionsMenu().size(); i++) {
			MenuItem item = shadowOf(main.get()).getOptionsMenu().getItem(i);
			if (main.get().getString(R.string.help).equals(item.getTitle())) help = item;
		}
		assertTrue(main.get().onOptionsItemSelected(help));
		PopupWindow menu = latestPopup();
		// The tutorial menu's window is placed at the screen's origin.
		assertEquals(List.of(0, 0), at(menu));
		ViewGroup rows = menu.getContentView().findViewById(R.id.tutorial_popup_menu_layout);
		assertEquals(3, rows.getChildCount());
		((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
		PopupWindow tutorial = latestPopup();
		assertFalse(menu.isShowing());
		assertTrue(tutorial.isShowing());
		assertEquals(List.of(0, 0), at(tutorial));
		ViewPager pager = tutorial.getContentView().findViewById(R.id.tutorial_popup_pager);
		ViewGroup dots = tutorial.getContentView().findViewById(R.id.tutorial_popup_pagination);
		// Each page has its own dot.
		assertEquals(11, pager.getAdapter().getCount());
		assertEquals(11, dots.getChildCount());
		assertEquals(0, filledDot(dots));
		pager.setCurrentItem(3);
		// Paging moves the filled dot to the page's index.
		assertEquals(3, filledDot(dots));

		tutorial.getContentView().findViewById(R.id.tutorial_menu_back_view).performClick();
		assertFalse(tutorial.isShowing());
		// Back from a tutorial shows the tutorial menu again.
		assertTrue(latestPopup().isShowing());
		assertNotNull(latestPopup().getContentView().findViewById(R.id.tutorial_popup_menu_layout));
	}

	// Rules the jobs rest on.

	/** At exactly the limit the last free picture goes in, the next one and an album import are refused. */
	@Test
	public void limitBlocksAddsAndImportsAtExactlyTheLimit() {
		TestApp.mediaStore();
		// Written before main starts, so adding pictures copies them without first asking.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("add_pictures_type", "1").commit();
		ActivityController<MainActivity> main = startMain();
		final MainActivity activity = main.get();
		int limit = Constants.NUMBER_OF_PICTURES_NO_PREMIUM;
		// Leaves one free slot under the limit.
		library(limit - 1);
		tab(activity, MainActivity.FragmentList.INDEX_LIBRARY);
		pickFolder(activity, R.id.addPictures, "Vacaciones");
		addAll();
		TestApp.waitFor(() -> limitDialog(activity) != null);
		// Vacaciones has two pictures. With limit - 1 pictures stored, the first goes in, which
		// reaches the limit, and the second brings up the dialog.
		assertEquals(limit, DbFactory.getNumberAppPictures());
		// going premium from the dialog: the billing stand-in does not sell, the user stays basic
		limitDialog(activity).getDialog().findViewById(R.id.button_update_premium_mode).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.premium_purchasing_error), ShadowToast.getTextOfLatestToast());
		assertFalse(MasterData.isPremiumUser);
		// The dialog closes once the purchase fails.
		assertEquals(null, limitDialog(activity));

		tab(activity, MainActivity.FragmentList.INDEX_ALBUMS);
		pickFolder(activity, R.id.importarAlbum, "Camera");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Importing a whole folder at the limit is refused before anything is stored.
		assertNotNull(limitDialog(activity));
		assertTrue(DbFactory.getAllAlbums().isEmpty());
		// Neither an album nor a picture was added.
		assertEquals(limit, DbFactory.getNumberAppPictures());
	}

	/** Each setting changes what reads it: the add choice (ask, then copy), the slide show's delay and transition. */
	@Test
	public void eachSettingChangesWhatReadsIt() {
		TestApp.mediaStore();
		ActivityController<MainActivity> main = startMain();
		final MainActivity activity = main.get();
		tab(activity, MainActivity.FragmentList.INDEX_LIBRARY);
		pickFolder(activity, R.id.addPictures, "Vacaciones");
		addAll();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The default add type asks the user first.
		assertTrue(ask instanceof CopyLinkFragmentDialog);
		ask.findViewById(R.id.button_only_link_photo).performClick();
		// Linking keeps both Vacaciones pictures as links.
		TestApp.waitFor(() -> DbFactory.getNumberAppPictures() == 2);

		ActivityController<PreferencesFragment> settings = openSettings(main);
		chooseInList(settings.get(), "add_pictures_type", 2);
		setDelay(settings.get(), "1");
		chooseInList(settings.get(), "transition", 1);
		back(settings, main);
		pickFolder(activity, R.id.addPictures, "Camera");
		addAll();
		assertFalse(ShadowDialog.getLatestDialog() instanceof CopyLinkFragmentDialog && ShadowDialog.getLatestDialog().isShowing());
		// Camera adds three pictures, which makes five. These are copied, so the linked count
		// stays at two.
		TestApp.waitFor(() -> DbFactory.getNumberAppPictures() == 5);
		int linked = 0;
		for (Photo p : DbFactory.getAllPhotos()) {
			if (p.isLinked()) linked++;
		}
		assertEquals(2, linked);

		assertTrue(activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.auto)));
		Intent play = shadowOf(activity).getNextStartedActivity();
		// Taken before the show is built, so the wait includes its start.
		long start = System.currentTimeMillis();
		SlideShowAutoMode show = Robolectric.buildActivity(SlideShowAutoMode.class, play).setup().get();
		final ViewAnimator slides = show.findViewById(R.id.autoView);
		// the next picture after 1 s, not the default 3 s
		TestApp.waitFor(() -> slides.getInAnimation() != null);
		long shown = System.currentTimeMillis() - start;
		// The message shows the measured time when the assertion fails.
		assertTrue(shown + " ms", shown >= 1000 && shown < 3000);
		assertTrue(slides.getInAnimation() instanceof AlphaAnimation);
		slides.performClick();
		// Tapping the slides ends the show.
		assertTrue(show.isFinishing());
	}

	// Helpers: the app as a returning user starts it, and the settings screen as the user taps it.

	static ActivityController<MainActivity> startMain() {
		// Committed before the activity is built, so MainActivity reads it during setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("changelog.last.version", "1.0").commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The settings item of the main menu: the main screen pauses under the settings. */
	static ActivityController<PreferencesFragment> openSettings(ActivityController<MainActivity> main) {
		assertTrue(main.get().onOptionsItemSelected(shadowOf(main.get()).getOptionsMenu().findItem(R.id.settings)));
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Pausing main before building the settings follows the order of a real screen change.
		main.pause();
		return Robolectric.buildActivity(PreferencesFragment.class, intent).setup();
	}

	/** Taps the entry with that key in the settings list. */
	static void tap(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares by identity with findPreference, so the row must hold that same Preference
			// object.
			if (adapter.getItem(i) == settings.findPreference(key)) {
				// Passing a null convertView builds a fresh row for the click.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Reached only when no row in the list holds that key.
		fail("no entry " + key);
	}

	static void chooseInList(PreferenceActivity settings, String key, int choice) {
		tap(settings, key);
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The same number serves as both the position and the id of the choice row.
		choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
		ShadowLooper.idleMainLooper();
	}

	static String summary(PreferenceActivity settings, String key) {
		// Throws if the entry has no summary.
		return settings.findPreference(key).getSummary().toString();
	}

	static void setDelay(PreferenceActivity settings, String seconds) {
		tap(settings, "seconds_delay");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(seconds);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A library of n pictures, as earlier adds left it. */
	static void library(int n) {
		// Stores n rows with a title and file name but no media id, enough to count against the
		// limit.
		for (int i = 0; i < n; i++) {
			Photo p = new Photo();
			p.setTitle("p" + i);
			p.setFileName("p" + i);
			DbFactory.addPhoto(p);
		}
	}

	static void tab(MainActivity main, int index) {
		main.getActionBar().setSelectedNavigationItem(index);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the picker with the menu item, then the device source and its folder. */
	static void pickFolder(Activity screen, int item, String folder) {
		assertTrue(screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(item)));
		TestApp.waitFor(() -> ImagePickerComp.sp.getAdapter() != null);
		// Position 0 of the source list is the device source.
		click(ImagePickerComp.sp, 0);
		List<Album> albums = ImagePickerComp.ap.getSource().getListAlbum();
		int i = 0;
		while (!albums.get(i).getName().equals(folder)) i++;
		click(ImagePickerComp.ap.getListView(), i);
	}

	/** Selects all the folder's pictures in the picker and takes them. */
	static void addAll() {
		View picker = latestPopup().getContentView();
		picker.findViewById(R.id.selectAllImages).performClick();
		// Lets delayed work of up to one second run, so the selection has settled before the
		// pictures are taken.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		picker.findViewById(R.id.selectImages).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void click(AdapterView<?> view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	static DialogFragment limitDialog(Activity screen) {
		DialogFragment f = (DialogFragment) screen.getFragmentManager().findFragmentByTag("billing_dialog");
		// Returns null unless the tagged fragment is the limit dialog and its dialog is showing,
		// so callers can poll it.
		return f instanceof BasicLimitExceedFragmentDialog && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
	}

	/** Back to the main screen: the settings pause, the main screen resumes, then the settings go. */
	static void back(ActivityController<PreferencesFragment> settings, ActivityController<MainActivity> main) {
		// The settings handle back first, then the lifecycle moves in the order a real return
		// uses.
		settings.get().onBackPressed();
		settings.pause();
		main.resume();
		settings.stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	/** The caption of a new first cell of the Pictures grid. */
	static String caption(MainActivity main) {
		GridView grid = (GridView) main.getFragmentLibrary().getPictureManagerComp().getContainer();
		ListAdapter adapter = grid.getAdapter();
		// Builds a new cell for position 0 instead of reading a laid-out child, so the current
		// settings apply.
		ViewGroup cell = (ViewGroup) adapter.getView(0, null, grid);
		// the caption is the frame's second child (its id becomes the picture's)
		return ((TextView) ((ViewGroup) cell.getChildAt(0)).getChildAt(1)).getText().toString();
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Where the popup's window is placed on the screen: x, y. */
	static List<Integer> at(PopupWindow popup) {
		// The popup's content sits in its own window, so the root's parameters are
		// WindowManager.LayoutParams that hold the position.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
		return List.of(lp.x, lp.y);
	}

	static int filledDot(ViewGroup dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The filled dot is the one whose drawable was created from circle_fill.
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.circle_fill) return i;
		}
		// Returns -1 when no dot is filled.
		return -1;
	}
}
