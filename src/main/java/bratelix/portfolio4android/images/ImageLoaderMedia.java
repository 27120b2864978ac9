/*
 * Displays MediaStore thumbnails through ImageLoaderThumb using the memory cache only. Nothing is
 * written to disk, so a thumbnail evicted from memory is asked of the MediaStore again.
 */
package bratelix.portfolio4android.images;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import bratelix.portfolio4android.util.BitmapUtils;

/**
 * Carga en segundo plano los thumbnails de las imagenes del dispositivo por su id del MediaStore,
 * recortados en cuadrado, guardandolos en memoria.
 */
public class ImageLoaderMedia {
	private ContentResolver	resolver;
	private MemoryCache		memoryCache	= new MemoryCache();

	public ImageLoaderMedia(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * @param size Lado en px del cuadrado al que se recorta el thumbnail (MICRO_KIND) del sistema
	 * @param imagen true: como imagen de imageView; false: como su fondo (la rejilla del picker usa
	 *          la imagen para la marca de seleccion)
	 */
	public void DisplayImageMedia(final int idMedia, final int size, boolean imagen, ImageView imageView) {
		// The key joins id and size, so the same image cropped to two sizes gets two cache
		// entries, e.g. 42_100 and 42_200; the ImageView tag follows the last request.
		new ImageLoaderThumb(idMedia + "_" + size, imageView, memoryCache, imagen) {
			@Override
			protected Bitmap load() {
				Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, idMedia, MediaStore.Images.Thumbnails.MICRO_KIND, BitmapUtils.bmpFactoryOptions);
				return BitmapUtils.scaleCenterCrop(thumb, size, size);
			}
		}.display();
	}

	public void clearCache() {
		memoryCache.clear();
	}
}
