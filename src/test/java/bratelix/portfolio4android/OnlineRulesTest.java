/*
 * Checks, below the screens, the rules the online sources rest on, against the server that
 * OnlineSourcesJobsTest.startServer starts once for the class. Signing is checked by comparing a
 * computed header. Stored sign-ins are written through FlickrHelper and the application's save
 * methods, then read back through its getters. Paging is driven through the Flickr provider and
 * the 500px task with set page numbers, and Dropbox albums come from AsyncFileSystemTask. All
 * tests share one application object and its shared preferences, so a test that needs a sign-in
 * makes it itself instead of relying on test order.
 */
package bratelix.portfolio4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.PhotoList;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import bratelix.portfolio4android.dropbox.tasks.AsyncFileSystemTask;
import bratelix.portfolio4android.fivehundredpx.FiveHundredException;
import bratelix.portfolio4android.fivehundredpx.PxApi;
import bratelix.portfolio4android.fivehundredpx.auth.AccessToken;
import bratelix.portfolio4android.fivehundredpx.auth.OAuthAuthorization;
import bratelix.portfolio4android.fivehundredpx.auth.XAuthProvider;
import bratelix.portfolio4android.fivehundredpx.tasks.AsyncPhotoListTask;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.flickr.dataprovider.PhotosFromAlbumPhotoListProvider;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;

/** The rules the online sources rest on: signing, stored tokens, paging, Dropbox folders. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OnlineRulesTest {

	/**
	 * Reuses the other class's setup, so the folder also holds the Muchos album and the top-level
	 * picture; every count asserted below depends on those extra 17 files.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		OnlineSourcesJobsTest.startServer();
	}

	/**
	 * One application instance for all tests; values saved in one test stay visible to later ones
	 * unless they are cleared.
	 */
	private final Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();

	/** The example of RFC 5849 section 1.2, signed as PxApi signs its requests. */
	@Test
	public void pxApiSignatureMatchesRfc5849Example() throws Exception {
		// Every argument is a fixed literal, nonce and timestamp included, so the header comes out
		// the same on every run and can be compared with one known signature.
		String header = OAuthAuthorization.sign("GET", "http://photos.example.net/photos?file=vacation.jpg&size=original", null,
				"dpf43f3p2l4k3l03", "kd94hf93k423kf44", "nnch734d00sl2jdk", "pfkkdhi9sl3r4s00", "chapoH", "137131202");
		assertTrue(header, header.startsWith("OAuth "));
		// Only the signature parameter is matched, in its percent-encoded form, so the order of
		// the header's other parameters does not matter.
		assertTrue(header, header.contains("oauth_signature=\"MdpQcU8iPSUjWoN%2FUDMsK2sui9I%3D\""));
		// A token the server never gave is refused: no answer
		assertNull(new PxApi(new AccessToken("unknown", "secret"), "key", "secret").get("/users"));
	}

	/** Each service's sign-in as saved, read back by the application's getters; all null = signed out. */
	@Test
	public void storedTokensReadBackByTheAppGetters() throws Exception {
		// The values go into the "flickr_viewer" preferences; the getters must read that same file
		// for this round trip to pass.
		FlickrHelper.saveOAuthToken(app.getSharedPreferences("flickr_viewer", Context.MODE_PRIVATE), "demo", "12345678@N00", "t1", "s1");
		// The four getters are joined with spaces so one assertion checks them all, and the
		// expected string shows each value came back in its own slot, not swapped.
		assertEquals("demo 12345678@N00 t1 s1", app.getFlickrUserName() + " " + app.getFlickrUserId() + " " + app.getFlickrToken() + " " + app.getFlickrTokenSecret());
		// Saving four nulls is how signing out is stored, and the token getter then answers null
		// rather than an empty string.
		FlickrHelper.saveOAuthToken(app.getSharedPreferences("flickr_viewer", Context.MODE_PRIVATE), null, null, null, null);
		assertNull(app.getFlickrToken());

		// A refused password must throw from inside signIn500px, before its save runs; reaching
		// fail means no refusal was raised.
		try {
			signIn500px("wrong");
			fail("a wrong password is refused");
		} catch (FiveHundredException e) {
			assertNull(app.get500pxToken());
		}
		AccessToken token = signIn500px("demo");
		// The name and the "4242" id are the literals signIn500px saves, while the token and
		// secret are whatever the server issued, so they are taken from the returned AccessToken.
		assertEquals("demo@example.com 4242 " + token.getToken() + " " + token.getTokenSecret(), app.get500pxUserName() + " "
				+ app.get500pxUserId() + " " + app.get500pxToken() + " " + app.get500pxTokenSecret());
		app.save500pxCredentials(null, null, null, null);
		assertNull(app.get500pxToken());
		// Read straight from the preferences file, bypassing the getter; with "" as the default
		// this passes whether the entry was removed or stored empty.
		assertEquals("", app.getSharedPreferences("fivehundredpx_viewer", 0).getString("token.user.500px", ""));

		// Dropbox keeps only a key and secret pair, and a null pair signs out just as with the
		// other services.
		app.saveDroopboxCredentials("k", "s");
		assertEquals("k s", app.getDropboxKey() + " " + app.getDropboxSecret());
		app.saveDroopboxCredentials(null, null);
		assertNull(app.getDropboxKey());
	}

	/** Pages of a Flickr set, of the recent Flickr photos and of the 500px photos: in turn, none twice, empty past the end. */
	@Test
	public void pagingOfFlickrAnd500pxPhotos() throws Exception {
		Flickr f = FlickrHelper.getInstance().getFlickr();
		// The Flickr sign-in runs without a browser: get a request token with the callback, fetch
		// the authorize page, take the verifier from its body, trade it for an access token, then
		// save it so flickrPage reads it through the getters.
		OAuthToken request = f.getOAuthInterface().getRequestToken("bratelix-portfolio4android://oauth");
		// The regex takes the word characters after "oauth_verifier=" in the fetched page; find()
		// below must succeed or the page carried no verifier.
		Matcher verifier = Pattern.compile("oauth_verifier=(\\w+)").matcher(read(f.getOAuthInterface().buildAuthenticationUrl(Permission.READ, request)));
		assertTrue(verifier.find());
		OAuth access = f.getOAuthInterface().getAccessToken(request.getOauthToken(), request.getOauthTokenSecret(), verifier.group(1));
		FlickrHelper.saveOAuthToken(app.getSharedPreferences("flickr_viewer", Context.MODE_PRIVATE), access.getUser().getUsername(),
				access.getUser().getId(), access.getToken().getOauthToken(), access.getToken().getOauthTokenSecret());
		// The set is looked up by title because its id comes from the server; get() throws if no
		// set is titled "Viajes", which fails the test.
		String viajes = f.getPhotosetsInterface().getList("").getPhotosets().stream().filter(s -> s.getTitle().equals("Viajes")).findFirst().get().getId();
		// Viajes holds four photos: two per page fill pages 1 and 2, and page 3 is an empty list,
		// not an error or a repeat of the last page.
		assertEquals("[amarillo, naranja] [rojo, verde] []", flickrPage(viajes, 2, 1) + " " + flickrPage(viajes, 2, 2) + " " + flickrPage(viajes, 2, 3));
		// An empty set id lists the recent photos: 9 + 16 + 1 = 26 pictures, so 25 on page 1 and 1
		// on page 2.
		assertEquals(25, flickrPage("", 25, 1).size());
		assertEquals(1, flickrPage("", 25, 2).size());

		signIn500px("demo");
		List<String> all = new ArrayList<String>();
		// The 26 pictures in pages of 10 give 10, 10 and 6. Each title is checked against all
		// earlier pages, so no picture appears twice.
		for (int page = 1; page <= 3; page++) {
			List<String> titles = pxPage(10, page);
			assertEquals(page < 3 ? 10 : 6, titles.size());
			for (String t : titles)
				assertTrue(t, !all.contains(t));
			all.addAll(titles);
		}
		assertEquals(0, pxPage(10, 4).size());
	}

	/** Dropbox pictures grouped into albums by their folder, one at the top ("/") too; a folder lists only its own. */
	@Test
	public void dropboxPicturesGroupedByFolder() throws Exception {
		// The Dropbox pair must be saved before the task runs, as the task reads it through the
		// application.
		app.saveDroopboxCredentials("token-YOUR_DROPBOX_APP_KEY", "secret-YOUR_DROPBOX_APP_KEY");
		List<Album> albums = new ArrayList<Album>();
		new AsyncFileSystemTask(list -> albums.addAll(list)).execute();
		TestApp.waitFor(() -> !albums.isEmpty());
		StringBuilder b = new StringBuilder();
		for (Album a : albums)
			b.append(a.getName()).append('=').append(a.getNumberOfPhotos()).append(' ').append(a.getPhotosetId()).append(", ");
		// Albums come in this order with the top folder last, named "/"; each album's id is its
		// folder path with a trailing slash, and the counts are those of the server's folders.
		assertEquals("Familia=2 /Familia/, Muchos=16 /Muchos/, Paisajes=3 /Paisajes/, Viajes=4 /Viajes/, /=1 /, ", b.toString());

		List<Photo> top = new ArrayList<Photo>();
		// Written in full because the 500px AsyncPhotoListTask is imported under the same simple
		// name. Listing "/" returns only suelta.jpg, not the pictures of the subfolders.
		new bratelix.portfolio4android.dropbox.tasks.AsyncPhotoListTask(photos -> top.addAll(photos), 25).execute("/");
		TestApp.waitFor(() -> !top.isEmpty());
		assertEquals(1, top.size());
		// A Dropbox photo's description carries its full path.
		assertEquals("/suelta.jpg", top.get(0).getDescription());
	}

	/**
	 * Trades the email and password directly for an access token, with no browser step. It saves
	 * the fixed name and id "4242" only after the server accepts; a refusal throws before anything
	 * is written.
	 */
	private AccessToken signIn500px(String password) throws Exception {
		AccessToken token = new OAuthAuthorization.Builder().consumerKey("key").consumerSecret("secret").build()
				.getAccessToken(new XAuthProvider("demo@example.com", password));
		app.save500pxCredentials("demo@example.com", "4242", token.getToken(), token.getTokenSecret());
		return token;
	}

	private List<String> flickrPage(String set, int perPage, int page) throws Exception {
		// The provider is built from the stored token, so Flickr must be signed in first; an empty
		// set selects the recent photos, as the calls above show.
		PhotosFromAlbumPhotoListProvider provider = new PhotosFromAlbumPhotoListProvider(app.getFlickrToken(), app.getFlickrTokenSecret(), set, perPage);
		// The page must be set before getPhotoList, which fetches only that page.
		provider.setPage(page);
		PhotoList list = provider.getPhotoList();
		List<String> titles = new ArrayList<String>();
		for (com.googlecode.flickrjandroid.photos.Photo p : list)
			titles.add(p.getTitle());
		return titles;
	}

	/**
	 * Runs the 500px task and blocks in waitFor until its callback has run.
	 */
	private List<String> pxPage(int perPage, int page) {
		List<String> titles = new ArrayList<String>();
		// A one-element array because the lambda can't assign a local. The done flag, not a
		// non-empty list, ends the wait, so an empty page past the end is still waited for and
		// returned.
		boolean[] done = { false };
		AsyncPhotoListTask task = new AsyncPhotoListTask(photos -> {
			for (Photo p : photos)
				titles.add(p.getFileName());
			done[0] = true;
		}, perPage);
		task.setNumPage(page);
		task.execute("");
		TestApp.waitFor(() -> done[0]);
		return titles;
	}

	private static String read(URL url) throws Exception {
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// stream as one token. An empty body makes next() throw; try-with-resources closes the
			// stream either way.
			return in.useDelimiter("\\A").next();
		}
	}
}
