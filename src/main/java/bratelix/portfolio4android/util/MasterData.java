/*
 * Holds process-wide settings in static fields: storage root and paths, screen size, grid column
 * counts and thumbnail widths, shared bitmaps, and connection and premium flags. initAppStuff
 * fills them in a fixed order. It loads preferences, then directories (which set homeDir), then
 * screen size and column counts, then paths built from homeDir, then bitmaps. Last comes the
 * network check, which starts loading remote albums. Utils reads these fields to build directories
 * and lay out grids, so they must be set before those helpers run.
 */
package bratelix.portfolio4android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.images.DiskLruCacheFactory;
import bratelix.portfolio4android.images.ImageFactory;

import java.io.File;

public class MasterData {

	private static final String							TAG						= MasterData.class.toString();

	//Cuachos de la app
	public static boolean								externalStorage			= true;
	public static File									homeDir;
	public static String								pathImages;
	public static String								pathThumbs;
	public static String								pathCache;
	public static int									widthImages;
	public static int									widthAlbums;
	public static int									widthPortoflios;
	public static int									deviceWidth;
	public static int									deviceHeight;
	public static int									numColsPicturesPortrait;
	public static int									numColsPicturesLanscape;
	public static int									numColsAlbumsPortrait;
	public static int									numColsAlbumsLandscape;
	public static int									numColsPortfolioPortrait;
	public static int									numColsPortfolioLandscape;
	public static Bitmap								selected;
	public static Bitmap								outOfMemory;
	public static boolean								internetConnection		= false;				//chequear

	//Cuachos de Flickr
	public static boolean								flickrConnected			= false;

	//Cuachos de 500px
	public static boolean								fivehundredpxConnected	= false;

	//Cuachos de Dropbox
	public static boolean								dropboxConnected		= false;

	//Cuachos de licencia premiun
	public static boolean								isPremiumUser			= false;				//chequear

	//Portfolio forever
	public static String								catDogPortDroid			= "YOUR_BASE64_PUBLIC_KEY";

	/***********************************************************
	 * Methods
	 **********************************************************/

	public static void initAppStuff(Context ctx) {
		initPreferences(ctx);
		initDirs(ctx);
		initWidthAndColsImages(ctx);
		iniPathsValues();
		initBitmaps(ctx);
		initInternetStuff(ctx);
	}

	/**
	 * Returns true only when there is an active network that is both connected and available. A
	 * null active network counts as offline.
	 */
	public static boolean isConnected(Context ctx) {
		boolean connected = true;
		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork == null) {
			connected = false;
		} else if (!activeNetwork.isConnected()) {
			connected = false;
		} else if (!activeNetwork.isAvailable()) {
			connected = false;
		}
		return connected;
	}

	private static void initInternetStuff(Context ctx) {
		internetConnection = isConnected(ctx);
		// Remote albums from the three services are requested only if a connection was found at
		// this point.
		if (internetConnection) {
			FlickrHelper.loadFlickrAlbums(ctx);
			FivehundredpxHelper.load500pxAlbums(ctx);
			DropboxHelper.loadDropboxAlbums(ctx);
		}
	}

	/**
	 * Creates the disk thumbnail cache once, with a limit of 250 * 1024 * 1024 = 262,144,000 bytes
	 * and JPEG quality 70. Later calls keep the existing instance until closeImageCache clears it.
	 */
	public static void initImageCache(Context ctx) {
		if (ImageFactory.diskImageManager == null) {
			ImageFactory.diskImageManager = new DiskLruCacheFactory(ctx, "port4droid/thumbnails", 250 * 1024 * 1024,
					Bitmap.CompressFormat.JPEG, 70);
		}
	}

	/**
	 * Only drops the reference, so the next initImageCache call builds a new cache instance.
	 */
	public static void closeImageCache() {
		ImageFactory.diskImageManager = null;
	}

	public static void initWidthHeightDevice(Context ctx) {
		// Stores the longer side as deviceWidth and the shorter side as deviceHeight, whatever the
		// current orientation. For example, a 720x1280 portrait display gives deviceWidth 1280 and
		// deviceHeight 720. calcImageWidth relies on this to pick the horizontal side.
		if (getDimensionScreen(ctx).width > getDimensionScreen(ctx).height) {
			deviceWidth = getDimensionScreen(ctx).width;
			deviceHeight = getDimensionScreen(ctx).height;
		} else {
			deviceWidth = getDimensionScreen(ctx).height;
			deviceHeight = getDimensionScreen(ctx).width;
		}
	}

	private static ScreenDimension getDimensionScreen(Context ctx) {
		WindowManager windowmanager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowmanager.getDefaultDisplay();
		return new ScreenDimension(display.getWidth(), display.getHeight());
	}

	private static void initPreferences(Context ctx) {
		AppPrefs.reloadPrefs();
	}

	private static void initDirs(Context ctx) {
		// Cargando los directorios de trabajo
		if (Environment.getExternalStorageState().equals("mounted")) {
			// Linealmente se va a almacenar todo en la tarjeta SD
			homeDir = new File(Environment.getExternalStorageDirectory(), "");
			externalStorage = true;
		} else {
			// Si no hay SD el que'damo pobre!!
			homeDir = ctx.getCacheDir();
			externalStorage = false;
		}

		//Creando directorios
		File dir_import;
		// Relies on homeDir having been set just above. mkdirs also creates the port4droid parent.
		dir_import = new File(Utils.getImagesDir());
		if (!dir_import.exists() && !dir_import.isDirectory()) {
			dir_import.mkdirs();
			dir_import.setWritable(true);
		}

		//Creando el directorio de cache (thumbnails y posibles cosas mas)
		dir_import = new File(Utils.getCacheDir());
		if (!dir_import.exists() && !dir_import.isDirectory()) {
			// Plain mkdir creates only the last folder, so this relies on the port4droid parent
			// made by the images step above.
			dir_import.mkdir();
			dir_import.setWritable(true);
		}
	}

	public static void initWidthAndColsImages(Context ctx) {
		initWidthHeightDevice(ctx);

		// Tablets, flagged by a boolean resource, get more picture and album columns. Portfolio
		// counts are the same on both.
		if (Utils.isDeviceATablet(ctx)) {
			Log.i(TAG, "DEVICE: TABLET");
			numColsPicturesLanscape = 8;
			numColsPicturesPortrait = 5;

			numColsAlbumsLandscape = 4;
			numColsAlbumsPortrait = 3;

			numColsPortfolioLandscape = 2;
			numColsPortfolioPortrait = 1;
		} else {
			Log.i(TAG, "DEVICE: MOBILE");
			numColsPicturesLanscape = 6;
			numColsPicturesPortrait = 4;

			numColsAlbumsLandscape = 3;
			numColsAlbumsPortrait = 2;

			numColsPortfolioLandscape = 2;
			numColsPortfolioPortrait = 1;
		}

		// Widths use the orientation current at this call. Pictures get 2 px of padding, and
		// albums and portfolios get 10.
		widthImages = Utils.calcImageWidth(ctx, Utils.getNumColsImages(ctx), 2);
		widthAlbums = Utils.calcImageWidth(ctx, Utils.getNumColsAlbum(ctx), 10);
		widthPortoflios = Utils.calcImageWidth(ctx, Utils.getNumColsPortfolio(ctx), 10);
	}

	private static void iniPathsValues() {
		initImagesPathValue();
		initThumbsPathValue();
		initCachePathValue();
	}

	private static void initImagesPathValue() {
		// Built by string concatenation from homeDir, so initDirs must run first. Otherwise the
		// path would start with "null".
		pathImages = homeDir + "/port4droid/imagenes";
	}

	private static void initThumbsPathValue() {
		pathThumbs = homeDir + "/port4droid/thumbnails"; //TODO arreglar los directorios
	}

	private static void initCachePathValue() {
		pathCache = homeDir + "/port4droid/cache"; //TODO arreglar los directorios
	}

	private static void initBitmaps(Context ctx) {
		// Decoded once at startup, so every user of these fields shares the same bitmap instances.
		selected = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.selected);
		outOfMemory = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.out_of_memory);
	}

	/***********************************************************
	 * Inner classes
	 **********************************************************/

	private static class ScreenDimension {
		public static int	width;
		public static int	height;

		public ScreenDimension(int w, int h) {
			width = w;
			height = h;
		}
	}
}
