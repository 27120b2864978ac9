package bratelix.portfolio4android.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Almacenador en HD de jerarquia LRUCache Maneja el path absoluto y relativo de esta jerarquia de memoria.
 */
public class DiskLruCacheFactory {
	private static final String TAG                = DiskLruCacheFactory.class.toString();
	private static final int    APP_VERSION        = 1;
	private static final int    VALUE_COUNT        = 1;

	private Bitmap.CompressFormat mCompressFormat  = Bitmap.CompressFormat.JPEG;
	private int                   mCompressQuality = 70;
	private DiskLruCache          mDiskCache;

	/**
	 * One shared static options object serves every decode. getBitmap writes inSampleSize into it,
	 * so each call leaves its sample size for the next.
	 */
	public static BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	static {
		bmpFactoryOptions.inPurgeable = true;
		bmpFactoryOptions.inPreferQualityOverSpeed = false;
		// RGB_565 takes 2 bytes per pixel and has no alpha, so a 100x100 bitmap needs 20,000 bytes
		// instead of 40,000 with ARGB_8888.
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// This is a 5 * 4096 = 20,480 byte scratch buffer the decoder reuses.
		bmpFactoryOptions.inTempStorage = new byte[5 * 4096];
		bmpFactoryOptions.inSampleSize = 1;
	}

	/**
	 * @param c
	 *          El contexto
	 * @param uniqueName
	 *          El nombre de carpeta
	 * @param diskCacheSize
	 *          Tamano maximo de la cache
	 */
	public DiskLruCacheFactory(Context c, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		try {
			final File diskCacheDir = getDiskCacheDir(c, uniqueName);
			// VALUE_COUNT of 1 gives each entry a single stream, index 0, which both the write and
			// read paths use.
			mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT,
					diskCacheSize);
			// Format and quality are only taken from the arguments after open succeeds. If open
			// throws, mDiskCache stays null and JPEG/70 remain; put, get and remove then find
			// nothing.
			mCompressFormat = compressFormat;
			mCompressQuality = quality;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escribe un bitmap al disco ya abierto
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)	throws IOException, FileNotFoundException {
		OutputStream out = null;
		boolean compress = false;
		try {
			out = new BufferedOutputStream(editor.newOutputStream(0),	4 * 1024);
			// A false result, or an exception logged here, makes put abort the edit instead of
			// committing it.
			compress = bitmap.compress(mCompressFormat, mCompressQuality, out);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return compress;
	}

	/**
	 * Obtiene la carpeta de cacheo en el disco externo o sino en el interno: getExternalStorageDirectory /
	 * getCacheDir
	 * 
	 * @param context
	 *          El contexto
	 * @param uniqueName
	 *          El nombre de la carpeta
	 */
	private File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath = null;
		// External storage is used when it is mounted or not removable; only otherwise is the
		// app's internal cache dir used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = Environment.getExternalStorageDirectory().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Encola un bitmap para su escritura al disco de cacheo
	 */
	public boolean put(final String key, Bitmap data) {
		DiskLruCache.Editor editor = null;
		if (mDiskCache == null) {
			return false;
		}
		try {
			// A null editor means the entry can't be edited now. The put fails at once with no
			// retry.
			editor = mDiskCache.edit(key);
			if (editor == null) {
				return false;
			}
			if (writeBitmapToFile(data, editor)) {
				// Commit comes before flush so the flushed journal already records the new entry.
				editor.commit();
				mDiskCache.flush();
				return true;
			} else {
				editor.abort();
				Log.e("cache_test_DISK_", "ERROR on: image put on disk cache [" + key + "]");
			}
		} catch (IOException e) {
			Log.e("cache_test_DISK_", "ERROR on: image put on disk cache [" + key + "]"+ e.getMessage());
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException e2) {
				Log.e("cache_test_DISK_", e2.getMessage());
			}
		}
		return false;
	}
	
	public void getCacheInfo(){
	}

	/**
	 * Obtenemos un Bitmap del disco cacheado con tamano de inSampleSize 1 (sin reescalar)
	 */
	public Bitmap getBitmap(final String key) {
		// An inSampleSize of 1 decodes at full size. A value of 2 would halve each side, leaving a
		// quarter of the pixels.
		return getBitmap(key, 1);
	}

	/**
	 * Obtenemos un Bitmap del disco cacheado indicando el tamano del escalado
	 * 
	 * @param key
	 *          La clave con la que lo tenemos guardado
	 * @param inSampleSize
	 *          El tamano final de reescalado
	 */
	public Bitmap getBitmap(final String key, int inSampleSize) {
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		if (mDiskCache == null) {
			return null;
		}
		try {
			snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				Log.e("cache_test_DISK_", "snapshot == null with id: " + key);
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in,	4 * 1024);
				// This is set on the shared options just before decoding, so it applies to this
				// call's decode.
				bmpFactoryOptions.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeStream(buffIn, null, bmpFactoryOptions);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				// The snapshot is closed only after decodeStream has read the stream, because
				// closing it earlier would cut the input.
				snapshot.close();
			}
		}
		return bitmap;
	}
	
	/**
	 * Indicamos si tenemos en disco un key
	 * 
	 * @param key
	 *          La clave a buscar
	 * @return true si esta cacheado
	 */
	public boolean containsKey(String key) {
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		if (mDiskCache == null) {
			return false;
		}
		try {
			snapshot = mDiskCache.get(key);
			// The snapshot is opened only to test existence and is closed in finally.
			contained = snapshot != null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return contained;
	}

	/**
	 * El borrado del cache de imagenes en disco esta deshabilitado; solo se deja constancia en el log.
	 */
	public void clearCache() {
		Log.d("cache_test_DISK_", "disk cache CLEARED");
		Log.e("cache_test_DISK_", "delete thumbs disabled!!!");
	}

	/**
	 * Obtenemos el path absoluto hacia la carpeta de cacheo en el disco
	 * 
	 * @return File
	 */
	public File getCacheFolder() {
		return mDiskCache.getDirectory();
	}

	/**
	 * Para la clave indicada, eliminamos su cacheado en el disco
	 * 
	 * @param key
	 *          La clave para poder borrar en disco
	 * 
	 * @return true si se ha eliminado
	 */
	public boolean remove(String key){
		boolean remove = false;
		if (mDiskCache == null) {
			return false;
		}
		try {
			remove  = mDiskCache.remove(key);
		} catch (IOException e) {
			// An IO error is reported the same as a key that was not present.
			remove = false;
		}
		return remove;
	}
}
