/*
 * Displays Dropbox thumbnails in ImageViews by building a one-off ImageLoaderThumb for each call.
 * Its load goes through loadCached, so the file in the cache folder is used when present, and
 * download fetches from Dropbox only when that file is missing. The shared memoryCache sits in
 * front of both and is keyed by the Dropbox path.
 */
package bratelix.portfolio4android.images;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import bratelix.portfolio4android.Portfolio4androidApplication;

import java.io.InputStream;

/**
 * Carga en segundo plano los thumbnails (128x128) de ficheros de Dropbox por su path, con la
 * cuenta guardada en la app, guardandolos en memoria y en la carpeta de cache por path.
 */
public class ImageLoaderDropbox {
	private MemoryCache memoryCache = new MemoryCache();

	/**
	 * @param imagen true: como imagen de imageView; false: como su fondo
	 */
	public void DisplayImage(String path, ImageView imageView, boolean imagen) {
		// A scale of 1 decodes at full size, keeping every pixel of the 128x128 thumbnail.
		DisplayImage(path, imageView, 1, imagen);
	}

	/**
	 * @param escala inSampleSize del thumbnail (2 = mitad)
	 * @param imagen true: como imagen de imageView; false: como su fondo (la rejilla del picker usa
	 *          la imagen para la marca de seleccion)
	 */
	public void DisplayImage(final String path, ImageView imageView, final int escala, boolean imagen) {
		new ImageLoaderThumb(path, imageView, memoryCache, imagen) {
			@Override
			protected Bitmap load() throws Exception {
				return loadCached(escala);
			}

			@Override
			protected InputStream download() throws Exception {
				Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
				AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
				// A fresh session is built on every download and given the access token pair the
				// application holds at that moment, so a changed account is used for the next path
				// that is not cached.
				DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX));
				api.getSession().setAccessTokenPair(new AccessTokenPair(app.getDropboxKey(), app.getDropboxSecret()));
				return api.getThumbnailStream(path, DropboxAPI.ThumbSize.ICON_128x128, DropboxAPI.ThumbFormat.JPEG);
			}
		}.display();
	}

	public void clearCache() {
		memoryCache.clear();
	}
}
