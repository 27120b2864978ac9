/*
 * Displays images from URLs through ImageLoaderThumb, and each call chooses between a full-size
 * image and a scaled background. The URL is both the memory key and, encoded, the cache file name,
 * so a URL is downloaded again only when its file is missing from the cache folder.
 */
package bratelix.portfolio4android.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Carga en segundo plano las imagenes de una URL http(s) (thumbnails de Flickr y 500px del picker),
 * guardandolas en memoria y en la carpeta de cache por URL.
 */
public class ImageLoaderURL {
	private MemoryCache memoryCache = new MemoryCache();

	/**
	 * El contexto no hace falta: cada vista da sus recursos.
	 */
	public ImageLoaderURL(Context context) {
	}

	/**
	 * Pone la imagen de url como imagen de imageView, a tamano completo.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, 1, true);
	}

	/**
	 * Pone la imagen de url como fondo de imageView (la rejilla del picker usa la imagen para la
	 * marca de seleccion), reducida por escala (inSampleSize: 2 = mitad).
	 */
	public void DisplayImage(String url, ImageView imageView, int escala) {
		display(url, imageView, escala, false);
	}

	private void display(final String url, ImageView imageView, final int escala, boolean imagen) {
		new ImageLoaderThumb(url, imageView, memoryCache, imagen) {
			@Override
			protected Bitmap load() throws Exception {
				return loadCached(escala);
			}

			@Override
			protected InputStream download() throws Exception {
				// loadCached copies this stream to the cache file and closes it.
				return new URL(url).openStream();
			}
		}.display();
	}

	public void clearCache() {
		memoryCache.clear();
	}
}
