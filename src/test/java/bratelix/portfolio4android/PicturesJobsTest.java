/*
 * Exercises the Pictures tab's grid: adding device pictures through the picker, editing and
 * deleting from the grid's multi-choice action mode, folders that cannot be written, and text
 * search. The package-visible helpers work in order: picturesTab starts the app and chooses the
 * tab, addFromDevice and deleteFirst then act on that tab's PictureManagerComp. Several tests give
 * DbFactory a new DbAdapter and seed rows with photo before the tab opens. Results are awaited
 * with TestApp.waitFor on database rows and on the grid's child count.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.comp.ui.ImagePickerComp;
import bratelix.portfolio4android.database.DbAdapter;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.fragment.AlbumsFragment;
import bratelix.portfolio4android.images.ImageFactory;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.BitmapUtils;
import bratelix.portfolio4android.util.Utils;
import standin.MediaStoreProvider;

/** The Pictures tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesJobsTest {

	/** The Pictures tab of a started app, with the device's pictures and adding set to copy. */
	static MainActivity picturesTab() {
		TestApp.mediaStore();
		MainActivity main = TestApp.startMain();
		// commit writes synchronously, so the copy setting ("2") holds before the tab is chosen; a
		// test can overwrite it afterwards, as the link test does with "1".
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("add_pictures_type", "2").commit();
		main.getActionBar().setSelectedNavigationItem(MainActivity.FragmentList.INDEX_LIBRARY);
		// The fragment and its component appear asynchronously after the tab changes.
		TestApp.waitFor(() -> main.getFragmentLibrary() != null && main.getFragmentLibrary().getPictureManagerComp() != null);
		return main;
	}

	/** Through the menu's picker: device, album Camera, the first n pictures, select. */
	static void addFromDevice(MainActivity main, int n) {
		assertTrue(main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.addPictures)));
		TestApp.waitFor(() -> ImagePickerComp.sp.getChildCount() > 0);
		// Position 0 is the device source.
		ImagePickerComp.sp.performItemClick(ImagePickerComp.sp.getChildAt(0), 0, 0);
		ListView albums = ImagePickerComp.ap.getListView();
		TestApp.waitFor(() -> albums.getChildCount() == 2);
		// The device has two albums and Camera may be either one, so it is found by its title.
		int camera = "Camera".equals(((TextView) albums.getChildAt(0).findViewById(R.id.albumTitle)).getText().toString()) ? 0 : 1;
		albums.performItemClick(albums.getChildAt(camera), camera, camera);
		// Camera holds three pictures. Clicking the first child of each of the first n tiles
		// selects them, and the wait makes sure all n were counted before selectImages is pressed.
		TestApp.waitFor(() -> ImagePickerComp.ip.getChildCount() == 3);
		for (int i = 0; i < n; i++)
			((ViewGroup) ImagePickerComp.ip.getChildAt(i)).getChildAt(0).performClick();
		TestApp.waitFor(() -> main.getFragmentLibrary().getPictureManagerComp().getLibraryComp().getNumSelected() == n);
		ImagePickerComp.sp.getRootView().findViewById(R.id.selectImages).performClick();
	}

	/** Long press on the first picture, action deletePictures, confirmed. */
	static GridView deleteFirst(PictureManagerComp pmc) {
		GridView grid = (GridView) pmc.getContainer();
		// Checking position 0 starts the action mode that the delete item is taken from; the
		// confirmation's positive button then runs the delete.
		grid.setItemChecked(0, true);
		ActionMode mode = pmc.getMultiChoice().getActionMode();
		pmc.getMultiChoice().onActionItemClicked(mode, mode.getMenu().findItem(R.id.deletePictures));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return grid;
	}

	/** The device's media store, keeping each cursor it answers with. */
	public static class CursorsKept extends MediaStoreProvider {
		/**
		 * Static because Robolectric creates the provider itself; tests clear the list and read it
		 * afterwards.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The very cursor handed to the app is kept, so the app closing it shows up in
			// isClosed.
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			cursors.add(c);
			return c;
		}
	}

	@Test
	public void addPicturesFromDeviceThenDeleteThemFromTheApp() {
		MainActivity main = picturesTab();
		// Cleared and registered after picturesTab, so only cursors from this test's picker
		// queries are kept.
		CursorsKept.cursors.clear();
		Robolectric.setupContentProvider(CursorsKept.class, MediaStore.AUTHORITY);
		PictureManagerComp pmc = main.getFragmentLibrary().getPictureManagerComp();
		addFromDevice(main, 2);
		TestApp.waitFor(() -> DbFactory.getAllPhotos().size() == 2 && pmc.getContainer().getChildCount() == 2);
		// the picker's device albums came from the media store, whose cursors are all closed
		assertFalse(CursorsKept.cursors.isEmpty());
		for (Cursor c : CursorsKept.cursors)
			assertTrue(c.isClosed());
		for (Photo p : DbFactory.getAllPhotos())
			assertTrue(new File(BitmapUtils.getWholePath(p.getFileName())).exists());

		// a picture just added, edited from the grid: its row takes the new title
		((GridView) pmc.getContainer()).setItemChecked(1, true);
		ActionMode mode = pmc.getMultiChoice().getActionMode();
		pmc.getMultiChoice().onActionItemClicked(mode, mode.getMenu().findItem(R.id.editPhoto));
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.text_photo_title)).setText("Playa");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> !edit.isShowing());
		// The row is looked up by media id, so the new title is read from the database, not from
		// the grid.
		assertEquals("Playa", DbFactory.getPhotoByIdMedia(pmc.getAlbum().getPhotos().get(1).getIdMedia()).getTitle());

		// the first picture of the grid, also in an album with the second, goes from the app
		Photo gone = DbFactory.getPhotoByIdMedia(pmc.getAlbum().getPhotos().get(0).getIdMedia());
		Album album = new Album();
		album.setName("Viaje");
		int idAlbum = (int) DbFactory.addAlbum(album);
		// Both pictures go into "Viaje" so the delete can be seen dropping one and keeping the
		// other.
		DbFactory.addPhotoToAlbum(gone, idAlbum);
		DbFactory.addPhotoToAlbum(DbFactory.getPhotoByIdMedia(pmc.getAlbum().getPhotos().get(1).getIdMedia()), idAlbum);
		// Refreshed so the albums grid knows the album before the delete changes it.
		AlbumsFragment.amc.refreshMetadata();
		GridView grid = deleteFirst(pmc);
		TestApp.waitFor(() -> DbFactory.getAllPhotos().size() == 1 && grid.getAdapter().getCount() == 1);
		assertEquals(main.getString(R.string.dialogDelPictures_delete), ShadowToast.getTextOfLatestToast());
		// The copy file is removed with the row, while the album keeps the other picture: count 1,
		// label "Viaje (1)".
		assertFalse(new File(BitmapUtils.getWholePath(gone.getFileName())).exists());
		assertEquals(1, DbFactory.getNumPhotosByAlbum(idAlbum));
		AlbumsJobsTest.layout(AlbumsJobsTest.albumsGrid());
		assertEquals("Viaje (1)", ((TextView) AlbumsJobsTest.albumsGrid().getChildAt(0).findViewById(R.id.text_view_album_manager_comp)).getText().toString());
		assertEquals(1, grid.getChildCount());
		// The remaining picture's copy is untouched.
		assertTrue(new File(BitmapUtils.getWholePath(DbFactory.getAllPhotos().get(0).getFileName())).exists());
	}

	@Test
	public void deletingALinkKeepsTheDevicePicture() {
		MainActivity main = picturesTab();
		// "1" overrides picturesTab's "2", so the row links to the device file instead of a copy.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("add_pictures_type", "1").commit();
		PictureManagerComp pmc = main.getFragmentLibrary().getPictureManagerComp();
		addFromDevice(main, 1);
		TestApp.waitFor(() -> DbFactory.getAllPhotos().size() == 1 && pmc.getContainer().getChildCount() == 1);
		Photo link = DbFactory.getAllPhotos().get(0);
		File device = new File(link.getFileName());
		// The row's file name is the device path itself, inside the Camera folder.
		assertTrue(device.getPath(), device.exists() && device.getParentFile().getName().equals("Camera"));

		deleteFirst(pmc);
		TestApp.waitFor(() -> DbFactory.getAllPhotos().isEmpty() && pmc.getContainer().getChildCount() == 0);
		// Deleting the row leaves the linked device file in place.
		assertTrue(device.exists());
	}

	@Test
	public void foldersThatCannotBeWrittenAddNothingAndDeleteStillWorks() throws Exception {
		DbFactory.db = new DbAdapter(RuntimeEnvironment.getApplication());
		// A single seeded row with media id 21; the grid must show it before the folders are
		// broken.
		photo("Playa", "sol de tarde", 21);
		MainActivity main = picturesTab();
		PictureManagerComp pmc = main.getFragmentLibrary().getPictureManagerComp();
		TestApp.waitFor(() -> pmc.getContainer().getChildCount() == 1);

		// the pictures folder is a plain file: a copy can't be written, so it isn't added
		File images = new File(Utils.getImagesDir());
		// delete succeeds only on an empty directory; the plain file then takes the folder's name,
		// so no copy can be written there.
		assertTrue(images.delete() && images.createNewFile());
		addFromDevice(main, 1);
		TestApp.waitFor(() -> main.getString(R.string.copy_photos_done).equals(ShadowToast.getTextOfLatestToast()));
		// The add still ends with its done toast, yet only the seeded row 21 exists.
		assertEquals(List.of(21), idMedias(DbFactory.getAllPhotos()));

		// so is the thumbnails folder: the picture still goes from the app
		File thumbs = new File(Environment.getExternalStorageDirectory(), "port4droid/thumbnails");
		// Emptied first because File.delete fails on a directory that still holds files.
		for (File f : thumbs.listFiles())
			f.delete();
		assertTrue(thumbs.delete() && thumbs.createNewFile());
		ImageFactory.diskImageManager = null;
		deleteFirst(pmc);
		TestApp.waitFor(() -> DbFactory.getAllPhotos().isEmpty() && pmc.getContainer().getChildCount() == 0);
	}

	@Test
	public void searchByTextAndEmptyTextListsAll() {
		DbFactory.db = new DbAdapter(RuntimeEnvironment.getApplication());
		photo("Playa", "sol de tarde", 21);
		photo("Monte", "nieve en la cima", 22);
		photo("Puerto", "barcos al sol", 23);
		MainActivity main = picturesTab();
		PictureManagerComp pmc = main.getFragmentLibrary().getPictureManagerComp();
		TestApp.waitFor(() -> pmc.getContainer().getChildCount() == 3);

		SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.searchPictures).getActionView();
		// "SOL" matches the lowercase "sol" in the descriptions of 21 and 23, so the search
		// ignores case and reads descriptions. The toast is count, results text, searching text,
		// the quoted query and a period.
		search.setQuery("SOL", true);
		TestApp.waitFor(() -> pmc.getAlbum() != null && pmc.getContainer().getChildCount() == 2);
		assertEquals(List.of(21, 23), idMedias(pmc.getAlbum().getPhotos()));
		assertEquals("2 " + main.getString(R.string.results) + " " + main.getString(R.string.searching) + " 'SOL'.", ShadowToast.getTextOfLatestToast());

		search.setQuery("nieve", true);
		TestApp.waitFor(() -> pmc.getAlbum() != null && pmc.getContainer().getChildCount() == 1);
		assertEquals(List.of(22), idMedias(pmc.getAlbum().getPhotos()));

		// No match empties the grid, and the toast reports 0.
		search.setQuery("nada", true);
		TestApp.waitFor(() -> pmc.getContainer().getChildCount() == 0);
		assertEquals("0 " + main.getString(R.string.results) + " " + main.getString(R.string.searching) + " 'nada'.", ShadowToast.getTextOfLatestToast());

		// searchAll lists all three again, with a toast that names no query.
		assertTrue(main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.searchAll)));
		TestApp.waitFor(() -> pmc.getAlbum() != null && pmc.getContainer().getChildCount() == 3);
		assertEquals("3 " + main.getString(R.string.results) + ".", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchStaysShownWhenTheScreenTurns() {
		DbFactory.db = new DbAdapter(RuntimeEnvironment.getApplication());
		photo("Playa", "sol de tarde", 21);
		photo("Monte", "nieve en la cima", 22);
		MainActivity main = picturesTab();
		((SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.searchPictures).getActionView()).setQuery("sol", true);
		// The main screen is rebuilt as on rotation, and the new activity's component is read; it
		// must still show only the "sol" result, 21.
		PictureManagerComp shown = TestApp.main.recreate().get().getFragmentLibrary().getPictureManagerComp();
		TestApp.waitFor(() -> shown.getAlbum() != null && shown.getContainer().getChildCount() == 1);
		assertEquals(List.of(21), idMedias(shown.getAlbum().getPhotos()));
	}

	/**
	 * Adds only a database row. The file name is the title, not a real file, and the media id is
	 * what tests compare.
	 */
	static void photo(String title, String description, int idMedia) {
		Photo p = new Photo();
		p.setTitle(title);
		p.setDescription(description);
		p.setFileName(title);
		p.setIdMedia(idMedia);
		DbFactory.addPhoto(p);
	}

	static List<Integer> idMedias(List<Photo> photos) {
		// Ids keep the list's order, so the assertions also check the order of results.
		List<Integer> ids = new ArrayList<Integer>();
		for (Photo p : photos)
			ids.add(p.getIdMedia());
		return ids;
	}
}
