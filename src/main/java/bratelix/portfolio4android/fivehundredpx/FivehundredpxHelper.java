package bratelix.portfolio4android.fivehundredpx;

import android.app.Activity;
import android.content.Context;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.fivehundredpx.tasks.AsyncCollectionsTask;
import bratelix.portfolio4android.fivehundredpx.tasks.AsyncPhotoListTask;
import bratelix.portfolio4android.flickr.actions.IAction;
import bratelix.portfolio4android.flickr.actions.ShowAuthDialogAction;
import bratelix.portfolio4android.interfaces.FivehundredpxCollectionsReadyListener;
import bratelix.portfolio4android.interfaces.FivehundredpxPhotoListReadyListener;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.MasterData;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FivehundredpxHelper.
 * Has static methods to load albums and photos.
 * 
 */
public final class FivehundredpxHelper {
	private static FivehundredpxHelper instance = null;
	private static final String TAG = FivehundredpxHelper.class.toString();

	public static boolean fetching = false;

	private static List<Album> albums = new ArrayList<Album>();
	private static List<Photo> photos = new ArrayList<Photo>();
	private static Photo photo = null;
	private static Album album = null;

	private FivehundredpxHelper() {}

	public static FivehundredpxHelper getInstance() {
		if (instance == null)
			instance = new FivehundredpxHelper();
		return instance;
	}


	public static void showAuthDialog(final Context mContext) {
		// mContext must be an Activity, or the cast throws ClassCastException.
		ShowAuthDialogAction showAuthAction = new ShowAuthDialogAction((Activity) mContext);
		showAuthAction.setSource(Source.createSource(Source.KIND_500PX));
		showAuthAction.execute();
	}

	public static void showAuthDialog(final Context mContext,final IAction inter) {
		ShowAuthDialogAction showAuthAction = new ShowAuthDialogAction((Activity) mContext, inter);
		showAuthAction.setSource(Source.createSource(Source.KIND_500PX));
		showAuthAction.execute();
	}

	/**
	 * Return the cached list of Albums.
	 * 
	 * @return list of albums
	 */
	public static List<Album> getAlbums() {
		return albums;
	}



	/**
	 * Return list of photos.
	 * 
	 * @return the list of photos
	 */
	public static List<Photo> getPhotos() {
		return photos;
	}

	/**
	 * Loads the collections asynchronously and stores them as albums.
	 * Does nothing if albums are already loaded; marks 500px as not connected
	 * when no token is available.
	 * 
	 * @param mContext
	 */
	public static void load500pxAlbums(final Context mContext) {
		// Albums are loaded only once; an empty list lets a later call retry.
		if(albums.size() > 0)
			return;

		final Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
		final FivehundredpxCollectionsReadyListener listener = new FivehundredpxCollectionsReadyListener() {

			@Override
			public void onCollectionsReady(final List<Album> result500px) {
				// Replaces the list, so a list taken earlier from getAlbums is not updated.
				albums = result500px;
			}			
		};

		// Set to true before the token check, so true means the load was started, not that it
		// succeeded.
		MasterData.fivehundredpxConnected = true;
		// Either token missing stops here, before any task runs, and albums stays empty.
		if(app.get500pxToken() == null || app.get500pxTokenSecret() == null) {
			MasterData.fivehundredpxConnected = false;
			return;
		}

		final AsyncCollectionsTask collections = new AsyncCollectionsTask(listener,mContext);
		collections.execute();
	}

	/**
	 * Loads one page of photos of an album asynchronously and passes them to the listener.
	 * 
	 * @param mContext
	 * @param photosetId
	 * @param listener
	 * @param itemsPerPage
	 * @param numPage
	 */
	public static void load500pxPhotosFromAlbum(final Context mContext, final String photosetId, final FivehundredpxPhotoListReadyListener listener, final int itemsPerPage, final int numPage) {
		// The page size and page number are passed through unchecked.
		final AsyncPhotoListTask photoList = new AsyncPhotoListTask(listener, itemsPerPage);
		photoList.setNumPage(numPage);
		photoList.execute(photosetId);	
	}	   

		/**
		 * url must end in one size digit plus ".jpg", e.g. "photo/2.jpg" with 4 gives
		 * "photo/4.jpg"; a url under 5 chars throws.
		 */
		public static String getImageSize(final String url, int imageSize) {
			// replaces the trailing size digit and extension ("N.jpg") with the requested size
			return url.substring(0,url.length()-5) + imageSize + ".jpg";
		}
	}
