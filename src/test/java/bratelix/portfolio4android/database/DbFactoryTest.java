/*
 * Exercises DbFactory's photo, album and portfolio operations against a fresh DbAdapter placed in
 * the static DbFactory.db before each test. photo() and album() insert rows and return their int
 * ids. ids() turns photo lists into id lists, so order and content can be compared with List.of.
 * The tests cover ordering, covers, duplication, deletions, text search and adapters closing
 * independently.
 */
package bratelix.portfolio4android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Portfolio;

/** The database layer as the fragments and processes call it through DbFactory. */
@RunWith(RobolectricTestRunner.class)
public class DbFactoryTest {

	@Before
	public void openDb() {
		// As MainActivity.initStuff opens it.
		DbFactory.db = new DbAdapter(RuntimeEnvironment.getApplication());
	}

	/**
	 * The file name is derived from the title, as in "a.jpg".
	 */
	static int photo(String title, String description) {
		Photo p = new Photo();
		p.setTitle(title);
		p.setDescription(description);
		p.setFileName(title + ".jpg");
		p.setId((int) DbFactory.addPhoto(p));
		return p.getId();
	}

	static int album(String name, int... photos) {
		Album a = new Album();
		a.setName(name);
		int id = (int) DbFactory.addAlbum(a);
		// Photos are linked in argument order, which becomes the album's order.
		for (int p : photos) {
			DbFactory.addPhotoToAlbum(DbFactory.getPhoto(p), id);
		}
		return id;
	}

	static List<Integer> ids(List<Photo> photos) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Photo p : photos) {
			ids.add(p.getId());
		}
		return ids;
	}

	@Test
	public void albumKeepsOrderSortedAndCoverIsFirst() {
		int a = photo("a", ""), b = photo("b", ""), c = photo("c", "");
		int album = album("Viaje", a, b, c);
		assertEquals(List.of(a, b, c), ids(DbFactory.getPhotosByAlbum(album)));

		List<Photo> sorted = DbFactory.getPhotosByAlbum(album);
		Collections.reverse(sorted);
		// Saves the reversed list as the new order, so a, b, c reads back as c, b, a.
		DbFactory.setOrderAtPhotosByAlbum(sorted, album);
		assertEquals(List.of(c, b, a), ids(DbFactory.getPhotosByAlbum(album)));

		// The cover becomes the first photo in album order: c. After c is removed and the cover
		// validated again, it becomes b.
		DbFactory.validateAlbumConver(album);
		assertEquals(c, DbFactory.getAlbum(album).getIdPhotoThumbnail());
		DbFactory.deletePhotoFromAlbum(c, album);
		DbFactory.validateAlbumConver(album);
		assertEquals(b, DbFactory.getAlbum(album).getIdPhotoThumbnail());
	}

	@Test
	public void duplicateCopiesPicturesInOrder() {
		int a = photo("a", ""), b = photo("b", "");
		// The album order b, a differs from the insertion order, so the copy must follow the
		// album's order, not the ids.
		int album = album("Mar", b, a);
		Album original = DbFactory.getAlbum(album);
		// duplicateAlbum is given the album with its photos already loaded.
		original.setPhotos(DbFactory.getPhotosByAlbum(album));
		assertTrue(DbFactory.duplicateAlbum(original));

		List<Album> all = DbFactory.getAllAlbums();
		// The copy is the last album listed, and its name ends with " Mar" after some prefix.
		Album copy = all.get(all.size() - 1);
		assertTrue(copy.getName().endsWith(" Mar"));
		assertEquals(List.of(b, a), ids(DbFactory.getPhotosByAlbum(copy.getId())));
	}

	@Test
	public void deletingAlbumOrPortfolioKeepsWhatTheyHeld() {
		int a = photo("a", "");
		int album = album("Campo", a);
		Portfolio p = new Portfolio();
		p.setName("Obra");
		int portfolio = (int) DbFactory.addPortfolio(p);
		DbFactory.addAlbumToPortfolio(DbFactory.getAlbum(album), portfolio);
		DbFactory.validateAlbumConver(album);
		DbFactory.validatePortfolioConver(portfolio);
		assertEquals(a, DbFactory.getPortfolio(portfolio).getIdAlbumThumbnail());

		// Deleting the portfolio keeps its album, and deleting the album keeps its photo with no
		// album links left.
		assertTrue(DbFactory.deletePortfolio(portfolio));
		assertNotNull(DbFactory.getAlbum(album));
		assertTrue(DbFactory.deleteAlbum(album));
		assertNotNull(DbFactory.getPhoto(a));
		assertEquals(0, DbFactory.getAlbumsByPhoto(a).size());
	}

	@Test
	public void deletingPictureRemovesItsLinksAndCovers() {
		int a = photo("a", ""), b = photo("b", "");
		int first = album("Uno", a, b), second = album("Dos", a);
		// Only the first album's cover is set before the deletion.
		DbFactory.validateAlbumConver(first);

		assertTrue(DbFactory.deletePhoto(a));
		assertEquals(0, DbFactory.getAlbumsByPhoto(a).size());
		assertEquals(List.of(b), ids(DbFactory.getPhotosByAlbum(first)));
		assertEquals(0, DbFactory.getNumPhotosByAlbum(second));
		// Deleting a, the cover, resets it to 0 without validating it again; b does not take its
		// place.
		assertEquals(0, DbFactory.getAlbum(first).getIdPhotoThumbnail());
	}

	@Test
	public void searchMatchesTitleOrDescriptionAndEmptyListsAll() {
		int sea = photo("Playa", "sol de tarde"), hill = photo("Monte", "nieve");
		// Matching ignores case, in the title ("Playa" for "playa") and in the description
		// ("nieve" for "NIEVE").
		assertEquals(List.of(sea), ids(DbFactory.getPhotosByText("playa")));
		assertEquals(List.of(hill), ids(DbFactory.getPhotosByText("NIEVE")));
		// Empty text returns every photo, in the same order as getAllPhotos.
		assertEquals(ids(DbFactory.getAllPhotos()), ids(DbFactory.getPhotosByText("")));
		assertEquals(2, DbFactory.getPhotosByText("").size());

		Photo port = new Photo();
		port.setTitle("Puerto");
		port.setPathThumbnail("puerto_thumb.png");
		int id = (int) DbFactory.addPhoto(port);
		ContentValues cv = new ContentValues();
		cv.put(DbAdapter.PhotosColumns.THUMBNAIL_URL, "puerto_thumb.png");
		// getPhotoByValues matches rows on the given column values, here the thumbnail path.
		assertEquals(List.of(id), ids(DbFactory.db.getListOfPhotosFromCursor(DbFactory.db.getPhotoByValues(cv))));
	}

	@Test
	public void closingOneAdapterLeavesAnotherOpen() {
		photo("a", "");
		DbAdapter first = DbFactory.db;
		DbFactory.db = new DbAdapter(RuntimeEnvironment.getApplication());
		// Null values return a cursor over all photos, opened before the first adapter closes.
		Cursor all = DbFactory.db.getPhotoByValues(null);
		first.close();
		assertTrue(DbFactory.db.isOpen());
		// The cursor still counts the single photo after the other adapter is closed.
		assertEquals(1, all.getCount());
	}
}
