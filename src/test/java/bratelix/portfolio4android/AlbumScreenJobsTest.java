/*
 * Drives the album screen (PhotosAlbumActivity) under Robolectric as a user would: renaming,
 * adding pictures through the image picker as copies or links, sorting by drag, setting the cover,
 * removing and sharing. Each test builds an album named Viaje in the database with albumWith. It
 * then opens the album by tapping it on MainActivity's Albums tab and starting the recorded
 * intent, so the screen gets the extras the app passes. Gestures and dialog helpers come from
 * AlbumsJobsTest. turnDuring recreates the screen while background work is held, checking the
 * progress dialog follows the new screen.
 */
package bratelix.portfolio4android;

import static bratelix.portfolio4android.AlbumsJobsTest.action;
import static bratelix.portfolio4android.AlbumsJobsTest.copyOrLink;
import static bratelix.portfolio4android.AlbumsJobsTest.ids;
import static bratelix.portfolio4android.AlbumsJobsTest.layout;
import static bratelix.portfolio4android.AlbumsJobsTest.longPress;
import static bratelix.portfolio4android.AlbumsJobsTest.press;
import static bratelix.portfolio4android.AlbumsJobsTest.tap;
import static bratelix.portfolio4android.AlbumsJobsTest.turnDuring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.comp.ui.ImagePickerComp;
import bratelix.portfolio4android.comp.ui.SourcePicker;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.fragment.AlbumsFragment;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.Utils;

/** The album screen, and renaming the album from its title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumScreenJobsTest {

	/**
	 * Set by albumWith and used later to read the started intent, strings and preferences.
	 */
	MainActivity main;
	int idAlbum;
	/**
	 * Kept so turnDuring can recreate the album screen.
	 */
	ActivityController<PhotosAlbumActivity> albumScreen;

	/** Pictures of the library (files under the images dir) in an album named Viaje, as the app stores them. */
	int[] albumWith(String... titles) {
		// The media store is prepared before MainActivity starts, so the picker's device source
		// lists folders such as Camera.
		TestApp.mediaStore();
		main = TestApp.startMain();
		Album album = new Album();
		album.setName("Viaje");
		idAlbum = (int) DbFactory.addAlbum(album);
		int[] ids = new int[titles.length];
		for (int i = 0; i < titles.length; i++) {
			Photo p = new Photo();
			p.setTitle(titles[i]);
			// fileName equals the title, and each picture gets its own idMedia: 900, 901 and so
			// on.
			p.setFileName(titles[i]);
			p.setIdMedia(900 + i);
			ids[i] = (int) DbFactory.addPhoto(p);
			p.setId(ids[i]);
			DbFactory.addPhotoToAlbum(p, idAlbum);
		}
		// The album was written straight to the database, so the Albums grid is refreshed for the
		// tap in open to find it.
		AlbumsFragment.amc.refreshMetadata();
		return ids;
	}

	/** Taps the album on the Albums tab and shows the album screen it starts. */
	PhotosAlbumActivity open() {
		tap(AlbumsJobsTest.albumsGrid(), 0);
		// Takes the intent MainActivity recorded for the tap; the screen is built from it rather
		// than from a hand-made intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		albumScreen = Robolectric.buildActivity(PhotosAlbumActivity.class, next).setup();
		PhotosAlbumActivity screen = albumScreen.get();
		// Pictures are loaded after setup, so the test waits for the grid adapter; an empty album
		// returns at once.
		if (!DbFactory.getPhotosByAlbum(idAlbum).isEmpty())
			TestApp.waitFor(() -> grid(screen).getAdapter() != null);
		return screen;
	}

	static GridView grid(PhotosAlbumActivity screen) {
		return (GridView) screen.getPictureManagerComp().getContainer();
	}

	static void menu(PhotosAlbumActivity screen, int id) {
		screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(id));
		// Runs work the menu action posted to the main thread before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	static android.view.ActionMode mode(PhotosAlbumActivity screen) {
		return screen.getPictureManagerComp().getMultiChoice().getActionMode();
	}

	List<Integer> stored() {
		return ids(DbFactory.getPhotosByAlbum(idAlbum));
	}

	@Test
	public void renameAlbumFromTitle() {
		albumWith();
		PhotosAlbumActivity screen = open();
		// The title shown in the action bar is its custom view; clicking it opens the rename
		// dialog.
		TextView title = (TextView) screen.getActionBar().getCustomView();
		assertEquals("Viaje", title.getText().toString());
		title.performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.text_album_name)).setText("Islas");
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Islas", title.getText().toString());
		assertEquals("Islas", DbFactory.getAlbum(idAlbum).getName());
	}

	/** Menu addPictures, the device source, its folder Camera: the pictures page of the picker. */
	static ImagePickerComp pickCamera(PhotosAlbumActivity screen) {
		menu(screen, R.id.addPictures);
		ImagePickerComp picker = screen.getPictureManagerComp().getLibraryComp().getImagePickerComp();
		// Waits until the first source has its folder list loaded, otherwise there would be
		// nothing to tap.
		TestApp.waitFor(() -> ImagePickerComp.sp.getListSources().get(0).getListAlbum() != null);
		// Laid out at a fixed size so the picker's lists create the child views tap needs.
		layout(picker);
		tap(ImagePickerComp.sp, 0);
		List<Album> albums = ImagePickerComp.ap.getSource().getListAlbum();
		int pos = 0;
		// A missing Camera folder runs off the list's end and fails the test with an index error.
		while (!albums.get(pos).getName().equals("Camera"))
			pos++;
		layout(picker);
		tap(ImagePickerComp.ap.getListView(), pos);
		layout(picker);
		return picker;
	}

	/** The picker's select-all on the folder Camera, copied: the screen shows its 3 pictures. */
	void addCameraAsCopies(PhotosAlbumActivity screen) {
		ImagePickerComp picker = pickCamera(screen);
		// the folder rows are made for this screen's picker, not for the screen shown before
		assertEquals(ImagePickerComp.ap.getContext(), ImagePickerComp.ap.getListView().getChildAt(0).getContext());
		// a picture tapped just before select-all ends selected as well
		((ViewGroup) ImagePickerComp.ip.getChildAt(0)).getChildAt(0).performClick();
		picker.findViewById(R.id.selectAllImages).performClick();
		// Moves the main looper clock 700 ms so the timed work of the taps and select-all finishes
		// before the selection is confirmed.
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		picker.findViewById(R.id.selectImages).performClick();
		// Copies without remembering, so the copy-or-link dialog will ask again next time.
		copyOrLink(true, false);
		// The three pictures of Camera must all reach this screen's grid, the screen opened last.
		TestApp.waitFor(() -> grid(screen).getAdapter() != null && grid(screen).getAdapter().getCount() == 3);
		assertEquals(main.getString(R.string.copy_photos_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addPicturesFromDeviceAsCopies() {
		albumWith();
		pickCamera(open()); // a screen of the album shown before, as one that a rotation replaces
		addCameraAsCopies(open());
		List<Photo> photos = DbFactory.getPhotosByAlbum(idAlbum);
		assertEquals(3, photos.size());
		for (Photo p : photos)
			assertTrue(p.getPath(), new File(p.getPath()).isFile() && p.getPath().startsWith(Utils.getImagesDir()));
		// The first added picture becomes the album's cover.
		assertEquals(photos.get(0).getId(), DbFactory.getAlbum(idAlbum).getIdPhotoThumbnail());
	}

	/** On a 4x screen the sources have room for one row; a scroll brings in the second on reused cells: each opens its own source. */
	@Test
	@Config(qualifiers = "xxxhdpi")
	public void sourceCellReusedByAScrollOpensItsOwnSource() {
		albumWith();
		menu(open(), R.id.addPictures);
		SourcePicker sources = ImagePickerComp.sp;
		TestApp.waitFor(() -> sources.getChildCount() > 0);
		assertEquals(3, sources.getChildCount());
		// Scrolls almost one full height so the next row of sources is laid out in recycled cells.
		sources.scrollListBy(sources.getHeight() - 1);
		sources.performItemClick(sources.getChildAt(3), 3, 3); // the typed URL
		// The source opened must be the clicked position, not the one the recycled cell showed
		// before.
		assertEquals(3, sources.getCurrentSource());
	}

	@Test
	public void addPicturesToAnAlbumNotFound() {
		albumWith();
		tap(AlbumsJobsTest.albumsGrid(), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		// the album is gone before its screen opens: the pictures are still added
		DbFactory.deleteAlbum(idAlbum);
		// The screen is built from the intent recorded before the deletion.
		addCameraAsCopies(Robolectric.buildActivity(PhotosAlbumActivity.class, next).setup().get());
	}

	@Test
	public void addPicturesAsLinksWhenRememberedSkippingAnUnreadableOne() {
		albumWith();
		// Storing "1" before opening the screen makes the picker add links without showing the
		// copy-or-link dialog.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("add_pictures_type", "1").commit();
		PhotosAlbumActivity screen = open();
		ImagePickerComp picker = pickCamera(screen);
		// Camera's pictures are taken from whichever of the first two folders is named Camera.
		List<Photo> camera = ImagePickerComp.ap.getSource().getListAlbum().get(0).getName().equals("Camera")
				? ImagePickerComp.ap.getSource().getListAlbum().get(0).getPhotos() : ImagePickerComp.ap.getSource().getListAlbum().get(1).getPhotos();
		// two tiles tapped one by one (each is picked half-way through its flip); the first one's file is gone
		((ViewGroup) ImagePickerComp.ip.getChildAt(0)).getChildAt(0).performClick();
		((ViewGroup) ImagePickerComp.ip.getChildAt(2)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
		// The first tapped picture's file is removed after selection, so adding must skip it; only
		// camera.get(2) is stored.
		assertTrue(new File(camera.get(0).getPath()).delete());
		picker.findViewById(R.id.selectImages).performClick();
		ShadowLooper.idleMainLooper();
		TestApp.waitFor(() -> grid(screen).getAdapter() != null && grid(screen).getAdapter().getCount() == 1);
		List<Photo> stored = DbFactory.getPhotosByAlbum(idAlbum);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isLinked());
		assertEquals(camera.get(2).getPath(), stored.get(0).getPath());
		// Links copy nothing into the images dir.
		String[] files = new File(Utils.getImagesDir()).list();
		assertTrue(files == null || files.length == 0);
	}

	/** The user's drag of the picture at position from onto the one at position to, as the window delivers it. */
	static void drag(GridView grid, int from, int to) {
		layout(grid);
		View dragged = grid.getChildAt(from), target = grid.getChildAt(to);
		// The picture inside the cell's frame layout is what receives the touch that starts the
		// drag.
		View image = ((ViewGroup) dragged.findViewById(R.id.frame_layout_picture_manager_comp)).getChildAt(0);
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The drop point is the target cell's center.
		float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
		// The grid gets the full sequence a window delivers: start, a location, the drop, then the
		// end.
		for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED })
			grid.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, image, null, null, null, null, false));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sortByDragThenCancelOrSave() {
		int[] p = albumWith("a", "b", "c");
		PhotosAlbumActivity screen = open();
		menu(screen, R.id.ordenarFotos);
		assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.saveSortedImages) != null);
		// Dragging position 0 onto 2 moves a to the end, giving [b, c, a] in memory while the
		// stored order stays [a, b, c].
		drag(grid(screen), 0, 2);
		assertEquals(List.of(p[1], p[2], p[0]), ids(screen.getPictureManagerComp().getAlbum().getPhotos()));
		menu(screen, R.id.cancelSortedImages);
		// Cancelling restores the old order; the screen's list is waited for since it is not
		// restored at once.
		TestApp.waitFor(() -> ids(screen.getPictureManagerComp().getAlbum().getPhotos()).equals(List.of(p[0], p[1], p[2])));
		assertEquals(List.of(p[0], p[1], p[2]), stored());

		menu(screen, R.id.ordenarFotos);
		// Dragging 2 onto 0 brings c to the front, so saving must store [c, a, b].
		drag(grid(screen), 2, 0);
		// Saving runs while the screen is recreated, with its progress dialog checked on the new
		// screen.
		turnDuring(albumScreen, () -> menu(screen, R.id.saveSortedImages));
		TestApp.waitFor(() -> main.getString(R.string.dialogSortPictures_sorted).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of(p[2], p[0], p[1]), stored());
		// the new first picture is the album's cover
		assertEquals(p[2], DbFactory.getAlbum(idAlbum).getIdPhotoThumbnail());
		// After saving, the sort entry of the menu is offered again.
		assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.ordenarFotos) != null);
	}

	@Test
	public void setCoverThenRemovePictureFromAlbum() {
		int[] p = albumWith("a", "b", "c");
		PhotosAlbumActivity screen = open();
		longPress(grid(screen), 2);
		action(mode(screen), R.id.albumThumbnail);
		assertEquals(main.getString(R.string.marcar_foto_portada_algum), ShadowToast.getTextOfLatestToast());
		// Choosing the cover in the action mode stores it at once.
		assertEquals(p[2], DbFactory.getAlbum(idAlbum).getIdPhotoThumbnail());

		longPress(grid(screen), 0);
		action(mode(screen), R.id.deletePictures);
		TestApp.waitFor(() -> grid(screen).getAdapter().getCount() == 2);
		assertEquals(List.of(p[1], p[2]), stored());
		// Removing from the album leaves the picture in the library: all three still exist.
		assertEquals(3, DbFactory.getAllPhotos().size());

		longPress(grid(screen), 0);
		// A second removal is checked across a rotation.
		turnDuring(albumScreen, () -> action(mode(screen), R.id.deletePictures));
		assertEquals(List.of(p[2]), stored());
	}

	@Test
	public void editPictureThenShareOneOrMore() {
		int[] p = albumWith("a", "b");
		PhotosAlbumActivity screen = open();
		longPress(grid(screen), 1);
		action(mode(screen), R.id.editPhoto);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.text_photo_title)).setText("Playa");
		((EditText) d.findViewById(R.id.text_photo_description)).setText("Al atardecer");
		press(d, DialogInterface.BUTTON_POSITIVE);
		Photo edited = DbFactory.getPhoto(p[1]);
		assertEquals("Playa", edited.getTitle());
		assertEquals("Al atardecer", edited.getDescription());
		// Editing one picture closes the action mode.
		assertFalse(screen.getPictureManagerComp().isMultiChoiceActivated());

		longPress(grid(screen), 0);
		action(mode(screen), R.id.sharePicture);
		// The started activity is a chooser, with the actual send intent wrapped in EXTRA_INTENT.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// One picture is shared as a file URI of its stored path.
		assertEquals(Uri.parse("file://" + DbFactory.getPhoto(p[0]).getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Picture 0 is still checked from the last share, so checking 1 selects two and the share
		// becomes ACTION_SEND_MULTIPLE.
		longPress(grid(screen), 1);
		action(mode(screen), R.id.sharePicture);
		send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}
}
