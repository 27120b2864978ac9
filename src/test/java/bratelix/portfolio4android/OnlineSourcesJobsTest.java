/*
 * Drives an album screen's picture picker through each online source as a user would. It chooses a
 * source, signs in through its dialog, opens an album, selects every picture and imports them into
 * a fresh album, then signs out from the settings screen. The server from ServicesServer runs over
 * one picture folder, so every album name, order and count asserted here comes from that folder.
 * Helpers share state through ImagePickerComp's static fields and through the screen and idAlbum
 * fields that openPicker sets, so openPicker must run first in each test. Background work is
 * awaited with TestApp.waitFor and by idling the main looper, never with fixed sleeps.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bratelix.portfolio4android.comp.ui.ImagePickerComp;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.flickr.tasks.DialogAuthFlickr;
import bratelix.portfolio4android.fragment.PreferencesFragment;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.Utils;
import standin.ServicesServer;

/** Flickr, 500px, Dropbox and URL pictures, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnlineSourcesJobsTest {

	/**
	 * Starts the stand-in server over its picture folder (three albums, 9 pictures) with one more
	 * picture at the top and an album of 16, so that the 26 pictures make two pages of 25.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		// The extra files are copied after the server starts, over the same folder object it was
		// given.
		File pictures = new File(ServicesServer.dir(), "pictures");
		ServicesServer.start(pictures);
		File first = new File(pictures, "Viajes/rojo.jpg");
		File muchos = new File(pictures, "Muchos");
		muchos.mkdirs();
		// i runs from 10 to 25, giving 16 copies, foto10 to foto25. REPLACE_EXISTING lets this run
		// again, also when OnlineRulesTest calls it, instead of throwing
		// FileAlreadyExistsException.
		for (int i = 10; i < 26; i++)
			Files.copy(first.toPath(), new File(muchos, "foto" + i + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// This is the only file at the folder's top, so it becomes the one picture of the "/"
		// album.
		Files.copy(first.toPath(), new File(pictures, "suelta.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private final Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
	/**
	 * Kept so a test can drive the screen's lifecycle, as the Dropbox test does with pause and
	 * resume; set by openPicker.
	 */
	private ActivityController<PhotosAlbumActivity> screen;
	/**
	 * Row id of the album openPicker creates, narrowed from long; importAll and the URL test count
	 * this album's rows.
	 */
	private int idAlbum;

	@Test
	public void flickrSignInBrowsePagedAndImportThenSignOutAndInFromSettings() throws Exception {
		// The static album list is emptied so the sign-in's wait for five albums counts only
		// albums loaded in this test.
		FlickrHelper.getAlbums().clear();
		PhotosAlbumActivity act = openPicker();
		// While signed out, a tap on the Flickr source opens the sign-in dialog instead of the
		// albums.
		tapSource(1);
		signInFlickr(act);
		assertEquals(str(R.string.auth_flickr_success), ShadowToast.getTextOfLatestToast());
		assertEquals("demo", app.getFlickrUserName());

		tapSource(1);
		// After sign-in, the same tap lists the recent photos first, then the four sets in name
		// order.
		assertEquals(str(R.string.recientes) + ",Familia,Muchos,Paisajes,Viajes", names());
		// The recent photos come 25 a page, the 26th after the more-results tile
		Album recent = tapAlbum(str(R.string.recientes));
		// 25 pictures plus one more-results tile make 26 items, and the tile sits at index 25.
		assertEquals(26, ImagePickerComp.ip.getCustomAdapter().getCount());
		RelativeLayout more = (RelativeLayout) ImagePickerComp.ip.getCustomAdapter().getView(25, null, ImagePickerComp.ip);
		more.getChildAt(0).performClick();
		TestApp.waitFor(() -> recent.getPhotos().size() == 26);
		// 26 photos with the tile would count 27, so the unchanged count shows the tile is gone
		// once the second page has loaded.
		assertEquals(26, ImagePickerComp.ip.getCustomAdapter().getCount());
		// Back to the album list first, because tapAlbum clicks rows of that list.
		act.getPictureManagerComp().getLibraryComp().getImagePickerComp().findViewById(R.id.backButtonImages).performClick();

		Album viajes = tapAlbum("Viajes");
		assertEquals("amarillo", viajes.getPhotos().get(0).getTitle());
		// the pictures shown are kept in the cache folder
		File cache = new File(Utils.getCacheDir());
		// Pictures load and are cached in the background, so the folder is polled until a file
		// shows.
		TestApp.waitFor(() -> cache.list().length > 0);
		importAll(act, 4);

		// Settings: clear the cache, sign out, then in again
		PreferenceActivity prefs = Robolectric.buildActivity(PreferencesFragment.class).setup().get();
		// tapPreference idles the looper, so the cache is already empty when it is checked on the
		// next line.
		tapPreference(prefs, "clear_cache");
		assertEquals(0, cache.list().length);
		// With a token stored, the same preference and the same button_auth now sign out.
		tapPreference(prefs, "flickr_login");
		dialog(prefs).getDialog().findViewById(R.id.button_auth).performClick();
		assertEquals(null, app.getFlickrToken());
		assertEquals(str(R.string.flick_logout_message), ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.summary_flickr_user_preference), prefs.findPreference("flickr_login").getSummary());
		tapPreference(prefs, "flickr_login");
		signInFlickr(prefs);
		// Signed in again, the summary shows the connected-as text plus the user name.
		assertEquals(str(R.string.summary_flickr_conectado_como) + " demo", prefs.findPreference("flickr_login").getSummary());
	}

	@Test
	public void fivehundredpxWrongPasswordThenSignInBrowseImportAndSignOut() throws Exception {
		FivehundredpxHelper.getAlbums().clear();
		PhotosAlbumActivity act = openPicker();
		tapSource(2);
		// The 500px source opens an email and password dialog under the same "auth_dialog" tag.
		DialogFragment login = dialog(act);
		((EditText) login.getDialog().findViewById(R.id.fivehundredpx_user_email)).setText("demo@example.com");
		EditText pass = (EditText) login.getDialog().findViewById(R.id.fivehundredpx_password);
		TextView status = (TextView) login.getDialog().findViewById(R.id.fivehundredpx_message_result);
		pass.setText("wrong");
		login.getDialog().findViewById(R.id.fivehundred_button_login).performClick();
		// The login runs in the background, so the wait is for the error text; no token may be
		// stored after a refusal.
		TestApp.waitFor(() -> status.getText().toString().equals(str(R.string.fivehundredpx_login_error)));
		assertEquals(null, app.get500pxToken());
		pass.setText("demo");
		login.getDialog().findViewById(R.id.fivehundred_button_login).performClick();
		// A successful login ends by loading five albums, the recent photos and four folders; that
		// count is the signal that the whole sign-in has finished.
		TestApp.waitFor(() -> FivehundredpxHelper.getAlbums().size() == 5);
		assertEquals("4242", app.get500pxUserId());
		assertEquals(str(R.string.auth_500px_success), ShadowToast.getTextOfLatestToast());

		tapSource(2);
		assertEquals(str(R.string.recientes) + ",Familia,Muchos,Paisajes,Viajes", names());
		Album familia = tapAlbum("Familia");
		assertEquals("azul,cian", familia.getPhotos().get(0).getTitle() + "," + familia.getPhotos().get(1).getTitle());
		importAll(act, 2);

		PreferenceActivity prefs = Robolectric.buildActivity(PreferencesFragment.class).setup().get();
		tapPreference(prefs, "fivehundredpx_login");
		dialog(prefs).getDialog().findViewById(R.id.fivehundredpx_button_logout).performClick();
		assertEquals(null, app.get500pxToken());
		assertEquals(str(R.string.fivehundredpx_logout_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dropboxSourceSignInBrowseImportAndSignOut() throws Exception {
		DropboxHelper.getAlbums().clear();
		PhotosAlbumActivity act = openPicker();
		// Position 5 is checked to be titled Dropbox before tapSource taps it by position.
		assertEquals("Dropbox", ((TextView) ImagePickerComp.sp.getAdapter().getView(5, null, ImagePickerComp.sp).findViewById(R.id.sourceTitle)).getText());
		tapSource(5);
		// Back from the sign-in, the screen finishes it
		screen.pause().resume();
		// The success toast comes from the resume, not from the tap.
		assertEquals(str(R.string.auth_dropbox_success), ShadowToast.getTextOfLatestToast());
		TestApp.waitFor(() -> DropboxHelper.getAlbums().size() == 5);

		tapSource(5);
		Album paisajes = tapAlbum("Paisajes");
		assertEquals("gris.jpg,magenta.jpg,rosa.jpg", paisajes.getPhotos().get(0).getTitle() + "," + paisajes.getPhotos().get(1).getTitle()
				+ "," + paisajes.getPhotos().get(2).getTitle());
		importAll(act, 3);

		PreferenceActivity prefs = Robolectric.buildActivity(PreferencesFragment.class).setup().get();
		tapPreference(prefs, "dropbox_login");
		// Dropbox sign-out is an AlertDialog confirmation, not the "auth_dialog" fragment; the
		// looper is idled so the click's work runs before the checks.
		AlertDialog logout = (AlertDialog) ShadowDialog.getLatestDialog();
		logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(null, app.getDropboxKey());
		assertEquals(str(R.string.dropbox_logout_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void urlPictureTypedOrPastedAndInvalidUrl() throws Exception {
		PhotosAlbumActivity act = openPicker();
		// Position 3 is the URL source, typed into the picker's url field.
		tapSource(3);
		View picker = act.getPictureManagerComp().getLibraryComp().getImagePickerComp();
		EditText url = (EditText) picker.findViewById(R.id.url);
		url.setText("not a url");
		picker.findViewById(R.id.selectURL).performClick();
		AlertDialog invalid = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.URL_not_valid), shadowOf(invalid).getMessage());
		// The invalid-URL alert must be dismissed before the picker's buttons are used again.
		invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// With nothing on the clipboard, pasting only shows the URL_empty toast.
		picker.findViewById(R.id.url_paste).performClick();
		assertEquals(str(R.string.URL_empty), ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText("url", "https://api-content.dropbox.com/media/Familia/cian.jpg"));
		picker.findViewById(R.id.url_paste).performClick();
		// The pasted text lands verbatim in the field.
		assertEquals("https://api-content.dropbox.com/media/Familia/cian.jpg", url.getText().toString());
		picker.findViewById(R.id.selectURL).performClick();
		// Choosing the URL stores one row in the screen's album, titled with the URL's last path
		// segment.
		TestApp.waitFor(() -> DbFactory.getPhotosByAlbum(idAlbum).size() == 1);
		assertEquals("cian.jpg", DbFactory.getPhotosByAlbum(idAlbum).get(0).getTitle());
	}

	// ----- Helpers

	/** The screen of a new album, and its picker (menu addPictures) once the sources show. */
	private PhotosAlbumActivity openPicker() {
		// Sets up the device pictures and starts the main screen, then creates the "Online" album
		// and opens its screen with the row id as the "_id" extra.
		TestApp.mediaStore();
		TestApp.startMain();
		Album album = new Album();
		album.setName("Online");
		idAlbum = (int) DbFactory.addAlbum(album);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosAlbumActivity.class).putExtra("_id", idAlbum);
		screen = Robolectric.buildActivity(PhotosAlbumActivity.class, intent).setup();
		PhotosAlbumActivity act = screen.get();
		// The addPictures menu item opens the picker; the sources are ready only once its adapter
		// is set, hence the wait.
		act.onOptionsItemSelected(shadowOf(act).getOptionsMenu().findItem(R.id.addPictures));
		TestApp.waitFor(() -> ImagePickerComp.sp.getAdapter() != null);
		return act;
	}

	/** A tap on a source of the picker (the position is the kind). */
	private static void tapSource(int kind) {
		View row = ImagePickerComp.sp.getAdapter().getView(kind, null, ImagePickerComp.sp);
		// Position and id are both kind. Idling the main looper runs the work the click posts
		// before the caller checks anything.
		ImagePickerComp.sp.performItemClick(row, kind, kind);
		ShadowLooper.idleMainLooper();
	}

	/** Names of the albums the picker lists. */
	private static String names() {
		StringBuilder b = new StringBuilder();
		for (Album a : ImagePickerComp.ap.getAlbums())
			b.append(b.length() > 0 ? "," : "").append(a.getName());
		return b.toString();
	}

	/** A tap on an album of the picker, once its pictures show. */
	private static Album tapAlbum(String name) {
		ListView list = ImagePickerComp.ap.getListView();
		for (int i = 0; i < ImagePickerComp.ap.getAlbums().size(); i++) {
			Album a = ImagePickerComp.ap.getAlbums().get(i);
			if (a.getName().equals(name)) {
				// Albums are matched in list order and clicked at their position. The wait needs
				// at least one picture, so an empty album would never satisfy it.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				TestApp.waitFor(() -> a.getPhotos() != null && !a.getPhotos().isEmpty());
				// The header label must show the album's name, which confirms the picker switched
				// to its pictures.
				assertEquals(name, ((TextView) ImagePickerComp.switcher.getRootView().findViewById(R.id.labelImages)).getText());
				return a;
			}
		}
		// fail throws, so the return after it only satisfies the compiler.
		fail("no album " + name);
		return null;
	}

	/** Selects every picture of the open album and adds them to the album of the screen. */
	private void importAll(PhotosAlbumActivity act, int count) {
		View picker = act.getPictureManagerComp().getLibraryComp().getImagePickerComp();
		picker.findViewById(R.id.selectAllImages).performClick();
		// The tiles turn over in 600 ms
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		picker.findViewById(R.id.selectImages).performClick();
		// the rows are stored before the task's end shows its toast
		TestApp.waitFor(() -> DbFactory.getPhotosByAlbum(idAlbum).size() == count
				&& str(R.string.copy_photos_done).equals(ShadowToast.getTextOfLatestToast()));
		// Every imported row must carry a non-zero media id.
		for (Photo p : DbFactory.getPhotosByAlbum(idAlbum))
			assertTrue(p.getIdMedia() != 0);
	}

	/** The sign-in/out dialog fragment shown on act. */
	private static DialogFragment dialog(Activity act) {
		// Works for both the album screen and the settings screen, since both show the dialog
		// under the "auth_dialog" tag.
		TestApp.waitFor(() -> act.getFragmentManager().findFragmentByTag("auth_dialog") != null);
		return (DialogFragment) act.getFragmentManager().findFragmentByTag("auth_dialog");
	}

	/**
	 * Flickr sign-in in the dialog on act: the request token, then the authorize page, which
	 * Robolectric's WebView does not load, so it is fetched here and its link handed to the
	 * dialog's WebView client as the WebView would.
	 */
	private void signInFlickr(Activity act) throws Exception {
		// The button asks for the request token in the background; the Flickr dialog becomes the
		// latest dialog once the authorize URL is loaded into its WebView.
		dialog(act).getDialog().findViewById(R.id.button_auth).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogAuthFlickr);
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		String page;
		// The URL the WebView was told to load is fetched here, to read the page the user would
		// see.
		try (Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
			page = in.useDelimiter("\\A").next();
		}
		// The password typed on the page is not kept, and a link without a host stays in the view
		assertFalse(web.getSettings().getSavePassword());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "about:blank"));
		// The page's link with id "continue" carries the callback that completes the sign-in.
		Matcher link = Pattern.compile("id=\"continue\" href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// The returned response is ignored; only the client's handling of the callback link
		// matters, and it ends with the token stored and five albums loaded.
		shadowOf(web).getWebViewClient().shouldInterceptRequest(web, link.group(1));
		TestApp.waitFor(() -> app.getFlickrToken() != null && FlickrHelper.getAlbums().size() == 5);
	}

	/**
	 * Depth-first search that checks the view itself before its children. It returns the first
	 * match in child order, or null if there is none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A tap on the preference of key on the settings screen. */
	private static void tapPreference(PreferenceActivity prefs, String key) {
		// The preference is found by identity in the top-level list only, so a key on a nested
		// screen would fail. The click passes null parent and view with the position as both
		// position and id, then idles the looper.
		PreferenceScreen screen = prefs.getPreferenceScreen();
		ListAdapter items = screen.getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == prefs.findPreference(key)) {
				screen.onItemClick(null, null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no preference " + key);
	}

	private static String str(int id) {
		// Reads strings from the running application, so assertions compare against the same text
		// the screens show.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
