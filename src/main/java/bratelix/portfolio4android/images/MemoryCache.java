/*
 * LruCache sized in bytes. sizeOf returns each bitmap's byte count, so eviction starts when the
 * total passes the limit.
 */
package bratelix.portfolio4android.images;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Cache LRU de bitmaps en memoria. Su tamano es una fraccion de la memoria maxima de la app: con 8,
 * un octavo. Al llenarse suelta los bitmaps usados hace mas tiempo (sin reciclarlos, las vistas
 * pueden seguir mostrandolos).
 */
public class MemoryCache extends LruCache<String, Bitmap> {

	public MemoryCache() {
		this(8);
	}

	/**
	 * @param fraccion La cache ocupa como mucho maxMemory / fraccion bytes
	 */
	public MemoryCache(int fraccion) {
		// The min keeps the limit in int range; for example, a 256 MB heap divided by 8 gives 32
		// MB.
		super((int) Math.min(Runtime.getRuntime().maxMemory() / fraccion, Integer.MAX_VALUE));
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	public void clear() {
		evictAll();
	}
}
