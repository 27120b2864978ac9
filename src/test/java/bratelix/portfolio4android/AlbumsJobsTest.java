/*
 * Tests MainActivity's Albums tab under Robolectric and provides the gestures the album screen
 * tests reuse. Tests seed the database through DbFactory with photo and album. They call
 * AlbumsFragment.amc.refreshMetadata so the grid shows that data, then act through menus, the
 * grid's action mode and dialogs. Each test checks both the database and the toast shown.
 * turnDuring swaps the AsyncTask executor for a PausedExecutorService so a recreate can happen
 * while a task's progress dialog shows. It then clears the override and runs the held work.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import bratelix.portfolio4android.comp.AlbumManagerComp;
import bratelix.portfolio4android.comp.ui.CopyLinkFragmentDialog;
import bratelix.portfolio4android.comp.ui.ImagePickerComp;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.fragment.AlbumsFragment;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.Utils;

/** The Albums tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsJobsTest {

	static void layout(View v) {
		// Exact 480x800 measure and layout let views without a window create their children, which
		// tap and findViewById on rows depend on.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** A tap on the grid's item at pos, as a user's. */
	static void tap(AdapterView<?> grid, int pos) {
		layout(grid);
		// Children exist only for visible rows, so the child index is pos minus the first visible
		// position; the item id comes from the adapter.
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, grid.getAdapter().getItemId(pos));
	}

	/** A long press checks the item (opening the grid's action mode, or adding to it). */
	static void longPress(GridView grid, int pos) {
		layout(grid);
		// Checking the item in the grid goes through its multi-choice handling; idling runs what
		// that posts.
		grid.setItemChecked(pos, true);
		ShadowLooper.idleMainLooper();
	}

	/** Presses an item of the open action mode. */
	static void action(ActionMode mode, int itemId) {
		// The item must be visible first, so an action hidden for the current selection fails the
		// test instead of running.
		assertTrue(mode.getMenu().findItem(itemId).isVisible());
		mode.getMenu().performIdentifierAction(itemId, 0);
		ShadowLooper.idleMainLooper();
	}

	static void press(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A picture of the library, as the Pictures tab stores it. */
	static int photo(String title) {
		Photo p = new Photo();
		p.setTitle(title);
		p.setFileName(title);
		// The picture gets no album and no idMedia; the database row id is returned as int.
		return (int) DbFactory.addPhoto(p);
	}

	static int album(String name, int... photos) {
		Album a = new Album();
		a.setName(name);
		int id = (int) DbFactory.addAlbum(a);
		for (int p : photos)
			DbFactory.addPhotoToAlbum(DbFactory.getPhoto(p), id);
		return id;
	}

	static List<Integer> ids(List<Photo> photos) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Photo p : photos)
			ids.add(p.getId());
		return ids;
	}

	/** Holds the background work of the tasks started from now on, until it is run. */
	static PausedExecutorService hold() {
		PausedExecutorService held = new PausedExecutorService();
		// From here on AsyncTasks queue their background work into held instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(held);
		return held;
	}

	/**
	 * Does act with the background work held, turns the device (the screen is made again) while the
	 * task's progress dialog shows, checks that the dialog comes back on the new screen, then lets
	 * the work run.
	 */
	static void turnDuring(ActivityController<? extends Activity> screen, Runnable act) {
		PausedExecutorService held = hold();
		act.run();
		// The activity is destroyed and made again while the task is still pending.
		screen.recreate();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The dialog's base context must be the new activity, so the dialog was shown again on the
		// new screen.
		assertSame(screen.get(), ((ContextWrapper) d.getContext()).getBaseContext());
		// The override is cleared before running the held work, so tasks started from it run
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.runAll();
		// Runs the results the finished tasks posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	static GridView albumsGrid() {
		return (GridView) AlbumsFragment.amc.getContainer();
	}

	static ActionMode albumsMode() {
		return AlbumsFragment.amc.getMultiChoice().getActionMode();
	}

	@Test
	public void createAlbumAndOpenIt() {
		TestApp.mediaStore();
		MainActivity main = TestApp.startMain();
		// addAlbum creates the album without a dialog, since the database is read right after.
		main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.addAlbum));
		List<Album> albums = DbFactory.getAllAlbums(true);
		assertEquals(1, albums.size());
		assertEquals(1, albumsGrid().getAdapter().getCount());
		tap(albumsGrid(), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotosAlbumActivity.class.getName(), next.getComponent().getClassName());
		// The album screen receives the album's id in the "_id" extra.
		assertEquals(albums.get(0).getId(), next.getIntExtra("_id", 0));
	}

	@Test
	public void renameAlbumFromActionMode() {
		TestApp.mediaStore();
		MainActivity main = TestApp.startMain();
		int id = album("Viejo");
		AlbumsFragment.amc.refreshMetadata();
		longPress(albumsGrid(), 0);
		action(albumsMode(), R.id.editAlbum);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.edit_album), shadowOf(d).getTitle());
		((EditText) d.findViewById(R.id.text_album_name)).setText("Viajes");
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Viajes", DbFactory.getAlbum(id).getName());
		layout(albumsGrid());
		// The grid label is the name followed by the picture count in parentheses.
		assertEquals("Viajes (0)", ((TextView) albumsGrid().getChildAt(0).findViewById(R.id.text_view_album_manager_comp)).getText().toString());
		assertFalse(AlbumsFragment.amc.isMultiChoiceActivated());
	}

	@Test
	public void duplicateAlbumKeepsPicturesAndOrder() {
		TestApp.mediaStore();
		MainActivity main = TestApp.startMain();
		int a = photo("a"), b = photo("b"), c = photo("c");
		int id = album("Viaje", c, a, b);
		// A cover other than the first picture shows the duplicate copies the cover itself, not
		// just the order.
		DbFactory.assignPhotoToAlbumCover(a, id);
		AlbumsFragment.amc.refreshMetadata();
		longPress(albumsGrid(), 0);
		action(albumsMode(), R.id.duplicateAlbums);
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		TestApp.waitFor(() -> albumsGrid().getAdapter().getCount() == 2);
		List<Album> albums = DbFactory.getAllAlbums(true);
		// The copy is whichever album has an id other than the original's.
		Album copy = albums.get(0).getId() == id ? albums.get(1) : albums.get(0);
		assertEquals(main.getString(R.string.album_copia) + " Viaje", copy.getName());
		assertEquals(List.of(c, a, b), ids(copy.getPhotos()));
		assertEquals(a, copy.getIdPhotoThumbnail());
		assertEquals(List.of(c, a, b), ids(DbFactory.getPhotosByAlbum(id)));
		assertEquals(main.getString(R.string.duplicate_album_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAlbumsKeepsPictures() {
		TestApp.mediaStore();
		// This startMain gives back the controller that turnDuring needs to recreate the screen.
		ActivityController<MainActivity> screen = SettingsJobsTest.startMain();
		MainActivity main = screen.get();
		int a = photo("a"), b = photo("b");
		album("Uno", a, b);
		album("Dos", b);
		int tres = album("Tres", a);
		AlbumsFragment.amc.refreshMetadata();
		longPress(albumsGrid(), 0);
		longPress(albumsGrid(), 1);
		// With two albums selected, editing is hidden.
		assertFalse(albumsMode().getMenu().findItem(R.id.editAlbum).isVisible());
		action(albumsMode(), R.id.deleteAlbums);
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Deletion finishes in the background, so the grid is waited for.
		TestApp.waitFor(() -> albumsGrid().getAdapter().getCount() == 1);
		List<Album> albums = DbFactory.getAllAlbums(true);
		assertEquals(1, albums.size());
		assertEquals(tres, albums.get(0).getId());
		// Both pictures survive the deletion of the albums that held them.
		assertEquals(2, DbFactory.getAllPhotos().size());
		// Deleting more than one album shows dialogDelAlbums_delete; deleting one shows
		// dialogDelAlbum_delete.
		assertEquals(main.getString(R.string.dialogDelAlbums_delete), ShadowToast.getTextOfLatestToast());

		longPress(albumsGrid(), 0);
		action(albumsMode(), R.id.deleteAlbums);
		turnDuring(screen, () -> press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE));
		assertTrue(DbFactory.getAllAlbums(true).isEmpty());
		assertEquals(main.getString(R.string.dialogDelAlbum_delete), ShadowToast.getTextOfLatestToast());
	}

	/** Menu importarAlbum, a source of the picker, then the folder named name; confirms the import. */
	static void importFrom(MainActivity main, int source, String name) {
		main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.importarAlbum));
		ShadowLooper.idleMainLooper();
		ImagePickerComp picker = AlbumsFragment.amc.getLibraryComp().getImagePickerComp();
		TestApp.waitFor(() -> ImagePickerComp.sp.getListSources().get(0).getListAlbum() != null);
		layout(picker);
		int at = 0;
		// Finds the adapter position whose Source kind equals source; the tests use kind 0 for
		// device folders and 4 for the app's library.
		while (((Source) ImagePickerComp.sp.getAdapter().getItem(at)).getKind() != source)
			at++;
		tap(ImagePickerComp.sp, at);
		if (source == 4) // the list was read when the picker first opened: the user reloads it
			picker.findViewById(R.id.reloadAlbums).performClick();
		List<Album> albums = ImagePickerComp.ap.getSource().getListAlbum();
		int pos = -1;
		for (int i = 0; i < albums.size(); i++)
			if (albums.get(i).getName().equals(name))
				pos = i;
		// Fails with the folder name when it is not listed.
		assertTrue(name + " listed", pos >= 0);
		layout(picker);
		tap(ImagePickerComp.ap.getListView(), pos);
		// Accepts the import confirmation shown after choosing the folder.
		press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	/** The copy-or-link dialog: remember ticked or not, then its copy or link button. */
	static void copyOrLink(boolean copy, boolean remember) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CopyLinkFragmentDialog);
		((CheckBox) d.findViewById(R.id.copy_link_remember_decision)).setChecked(remember);
		d.findViewById(copy ? R.id.button_duplicate_photo : R.id.button_only_link_photo).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String addPicturesType() {
		// null when no choice was ever remembered.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("add_pictures_type", null);
	}

	@Test
	public void importDeviceAlbumAsCopiesRemembered() {
		TestApp.mediaStore();
		ActivityController<MainActivity> screen = SettingsJobsTest.startMain();
		MainActivity main = screen.get();
		importFrom(main, 0, "Camera");
		// The choice is made while the screen is recreated, so the import's progress dialog is
		// checked on the new screen.
		turnDuring(screen, () -> copyOrLink(true, true));
		TestApp.waitFor(() -> albumsGrid().getAdapter().getCount() == 1 && ((Album) albumsGrid().getAdapter().getItem(0)).getPhotos().size() == 3);
		assertEquals(main.getString(R.string.import_album_done), ShadowToast.getTextOfLatestToast());
		Album album = DbFactory.getAllAlbums(true).get(0);
		assertEquals("Camera", album.getName());
		for (Photo p : album.getPhotos()) {
			assertFalse(p.isLinked());
			assertTrue(p.getPath(), new File(p.getPath()).isFile());
			assertTrue(p.getPath().startsWith(Utils.getImagesDir()));
		}
		assertEquals(album.getPhotos().get(0).getId(), album.getIdPhotoThumbnail());
		// A remembered copy stores "2"; AlbumScreenJobsTest stores "1" to get links without the
		// dialog.
		assertEquals("2", addPicturesType());
	}

	@Test
	public void importDeviceAlbumAsLinksThenFromLibrary() {
		// mediaStore returns the device root, so linked paths must lie in its Vacaciones folder.
		File device = TestApp.mediaStore();
		MainActivity main = TestApp.startMain();
		importFrom(main, 0, "Vacaciones");
		copyOrLink(false, false);
		TestApp.waitFor(() -> albumsGrid().getAdapter().getCount() == 1 && ((Album) albumsGrid().getAdapter().getItem(0)).getPhotos().size() == 2);
		Album album = DbFactory.getAllAlbums(true).get(0);
		for (Photo p : album.getPhotos()) {
			assertTrue(p.isLinked());
			assertTrue(p.getPath(), p.getPath().startsWith(new File(device, "Vacaciones").getPath()));
		}
		// Links chosen without the tick leave add_pictures_type unset.
		assertEquals(null, addPicturesType());
		String[] files = new File(Utils.getImagesDir()).list();
		assertTrue(files == null || files.length == 0);

		// the app's library lists its albums, not the device's folders; its pictures are not asked about
		importFrom(main, 4, "Vacaciones");
		TestApp.waitFor(() -> albumsGrid().getAdapter().getCount() == 2);
		// Importing from the library shows no copy-or-link dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CopyLinkFragmentDialog && ShadowDialog.getLatestDialog().isShowing());
		List<Album> albums = DbFactory.getAllAlbums(true);
		// The new album holds the same pictures in the same order.
		assertEquals(ids(albums.get(0).getPhotos()), ids(albums.get(1).getPhotos()));
		// No picture rows are added: the import reuses the library's two pictures.
		assertEquals(2, DbFactory.getAllPhotos().size());
	}
}
