/*
 * Connects the app to Flickr through the flickrj library. It builds Flickr clients, turns
 * photosets and photo lists into the app's Album and Photo objects, starts the background tasks
 * that load them, opens the authorization dialog and stores the OAuth token. Album loading keeps
 * its result in a static list that getAlbums exposes. Tokens are read from the application object
 * each time a load starts.
 */
package bratelix.portfolio4android.flickr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.interestingness.InterestingnessInterface;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photos.PhotosInterface;
import com.googlecode.flickrjandroid.photosets.Photoset;
import com.googlecode.flickrjandroid.photosets.Photosets;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.flickr.actions.IAction;
import bratelix.portfolio4android.flickr.actions.ShowAuthDialogAction;
import bratelix.portfolio4android.flickr.dataprovider.AlbumPhotosetsProvider;
import bratelix.portfolio4android.flickr.dataprovider.PhotosFromAlbumPhotoListProvider;
import bratelix.portfolio4android.flickr.tasks.AsyncPhotoListTask;
import bratelix.portfolio4android.flickr.tasks.AsyncPhotosetsTask;
import bratelix.portfolio4android.interfaces.IPhotoListReadyListener;
import bratelix.portfolio4android.interfaces.IPhotosetsReadyListener;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.MasterData;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

public final class FlickrHelper {

	private static final String API_KEY = "YOUR_FLICKR_API_KEY";
	public static final String API_SEC = "YOUR_FLICKR_API_SECRET";
	private static FlickrHelper instance = null;
	private static final String TAG = FlickrHelper.class.toString();
	/**
	 * This field is public and static, so any class can read or set it; nothing in this class
	 * changes it.
	 */
	public static boolean fetching = false;
	private static List<Album> albums = new ArrayList<Album>();
	private static List<Photo> photos = new ArrayList<Photo>();
	/**
	 * These are scratch variables reused by the conversion loops; each iteration overwrites them,
	 * so they hold only the last converted item.
	 */
	private static Album album;
	private static Photo photo;

	private FlickrHelper() {
	}

	public static FlickrHelper getInstance() {
		if (instance == null) {
			instance = new FlickrHelper();
		}
		return instance;
	}

	/**
	 * Builds a new client on every call and returns null if the XML parser can't be configured, so
	 * callers must check for null.
	 */
	public Flickr getFlickr() {
		Flickr f = null;
		try {
			f = new Flickr(API_KEY, API_SEC, new REST());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}

		return f;
	}

	/**
	 * The token goes onto the RequestContext from getRequestContext rather than into the Flickr
	 * object; the returned client is a fresh getFlickr result and may be null.
	 */
	public Flickr getFlickrAuthed(String token, String tokenSecret) {
		Flickr f = getFlickr();
		RequestContext requestContext = RequestContext.getRequestContext();
		OAuth oauth = new OAuth();
		oauth.setToken(new OAuthToken(token, tokenSecret));
		requestContext.setOAuth(oauth);

		return f;
	}

	public InterestingnessInterface getInterestingInterface() {
		Flickr f = getFlickr();
		return f != null ? f.getInterestingnessInterface() : null;
	}

	public PhotosInterface getPhotosInterface() {
		Flickr f = getFlickr();

		return f != null ? f.getPhotosInterface() : null;
	}

	/**
	 * A null list gives an empty result. Otherwise the first album is a placeholder titled
	 * noAlbumTitle, with an empty photoset id and -1 thumbnail ids, followed by one album per
	 * photoset in the library's order.
	 */
	public static List<Album> photosetsToAlbums(Photosets list,
			String noAlbumTitle) {
		List<Album> albums = new ArrayList<Album>();
		if (list != null) {
			Album noAlbum;
			noAlbum = new Album();
			noAlbum.setName(noAlbumTitle);
			noAlbum.setIdMediaPhotoThumbnail(-1);
			noAlbum.setIdPhotoThumbnail(-1);
			noAlbum.setPhotosetId("");
			albums.add(noAlbum);
			for (Photoset p : list.getPhotosets()) {
				album = new Album();
				album.setName(p.getTitle());
				album.setPhotosetId(p.getId());
				album.setNumberOfPhotos(p.getPhotoCount());

				com.googlecode.flickrjandroid.photos.Photo primaryPhoto = p
						.getPrimaryPhoto();
				// Farm 1, server 2, id 3 and secret ab give a URL ending in /2/3_ab_s.jpg on host
				// farm1.static.flickr.com.
				String url = "http://farm" + primaryPhoto.getFarm()
						+ ".static.flickr.com/" + primaryPhoto.getServer() + "/"
						+ primaryPhoto.getId() + "_" + primaryPhoto.getSecret() + "_s.jpg";
				album.setThumbnailUrl(url);

				albums.add(album);
			}
		}

		return albums;
	}

	public static List<Photo> photoListToPhoto(PhotoList list) {
		List<Photo> photos = new ArrayList<Photo>();
		if (list != null) {
			Source source = Source.createSource(Source.KIND_FLICKR);
			for (com.googlecode.flickrjandroid.photos.Photo p : list) {
				// Every photo shares one Source, and one base URL serves both sizes: the _s.jpg
				// suffix is used for the thumbnail and _b.jpg for the full image.
				String url = "http://farm" + p.getFarm() + ".static.flickr.com/"
						+ p.getServer() + "/" + p.getId()
						+ "_" + p.getSecret();
				photo = new Photo();
				photo.setTitle(p.getTitle());
				photo.setDescription(p.getDescription());
				photo.setFileName(p.getId());
				photo.setThumbnailUrl(url+ "_s.jpg");
				photo.setImageUrl(url+ "_b.jpg");
				photo.setSource(source);
				photo.setIdFlickr(p.getId());
				photos.add(photo);
			}
		}
		return photos;
	}

	/**
	 * mContext must be an Activity; any other Context makes the cast throw ClassCastException.
	 */
	public static void showAuthDialog(Context mContext) {
		ShowAuthDialogAction showAuthAction = new ShowAuthDialogAction(
				(Activity) mContext);
		showAuthAction.setSource(Source.createSource(Source.KIND_FLICKR));
		showAuthAction.execute();
	}

	public static void showAuthDialog(Context mContext, IAction inter) {
		ShowAuthDialogAction showAuthAction = new ShowAuthDialogAction(
				(Activity) mContext, inter);
		showAuthAction.setSource(Source.createSource(Source.KIND_FLICKR));
		showAuthAction.execute();
	}
	
	/**
	 * Returns the live static list. loadFlickrAlbums replaces it with a new list, so a reference
	 * taken earlier keeps the old contents.
	 */
	public static List<Album> getAlbums(){
		return albums;
	}
	
	public static List<Photo> getPhotos(){
		return photos;
	}
	
	public static void loadFlickrAlbums(final Context mContext){

		// Loads only while nothing is cached. A non-null result always adds the placeholder, so
		// later calls do nothing, while a null result leaves the list empty and the next call
		// retries.
		if (albums.size() <= 0) {
			Portfolio4androidApplication app= Portfolio4androidApplication.getApplication();
			// The flag is set before the token check and cleared only when the token or the secret
			// is missing.
			MasterData.flickrConnected = true;
			if (app.getFlickrToken() != null && app.getFlickrTokenSecret() != null) {
				AlbumPhotosetsProvider mDataProvider = new AlbumPhotosetsProvider(
						app.getFlickrToken(), app.getFlickrTokenSecret());
				IPhotosetsReadyListener listener = new IPhotosetsReadyListener() {

					@Override
					public void onPhotosetsReady(Photosets list, boolean cancelled) {
						albums = FlickrHelper.photosetsToAlbums(list,mContext.getString(R.string.recientes));
					}

				};
				AsyncPhotosetsTask task = new AsyncPhotosetsTask((Activity)mContext,mDataProvider, listener);
				task.execute();
				
			} else {
				MasterData.flickrConnected = false;
			}
		}
	}
	
	/**
	 * Unlike album loading, this neither checks the tokens nor caches anything; the page is set on
	 * the provider before the task starts.
	 */
	public static void loadFlickrPhotosFromAlbum(Context mContext,String albumId,IPhotoListReadyListener listener,int perPage,int page){
		
		Portfolio4androidApplication app= Portfolio4androidApplication.getApplication();
		PhotosFromAlbumPhotoListProvider mDataProvider = new PhotosFromAlbumPhotoListProvider(
				app.getFlickrToken(), app.getFlickrTokenSecret(), albumId, perPage);
		mDataProvider.setPage(page);
		AsyncPhotoListTask task = new AsyncPhotoListTask((Activity)mContext,mDataProvider,
				listener);
		task.execute();
	}
	
	/**
	 * commit writes synchronously and returns whether the write succeeded; that result is not used
	 * here.
	 */
	public static void saveOAuthToken(SharedPreferences sp,String userName,String userId,String token,String tokenSecret){
		// Save the token and secret in the application preferences
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("flickr.token", token);
		editor.putString("token.secret", tokenSecret);
		editor.putString("flickr.user.name", userName);
		editor.putString("flickr.user.id", userId);
		editor.commit();
		
	}
}
