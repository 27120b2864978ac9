/*
 * Runs one bitmap load per ImageView request. The constructor tags the view with the key, and
 * display either serves the bitmap from memoryCache or starts doInBackground on the thread pool.
 * onPostExecute caches the result and shows it only if the view still carries the same key.
 * Subclasses pick the source by overriding load, with loadCached and download giving them a file
 * cache.
 */
package bratelix.portfolio4android.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Carga en segundo plano un bitmap y lo pone en un ImageView. Por si misma lee el thumb que
 * ImageFactory.genThumb guardo en disco con clave idMedia + tipo ("42thumb"); los demas loaders
 * (URL, Media, Dropbox) la reutilizan cambiando load().
 * El ImageView guarda en su tag la clave de la ultima carga pedida: una carga que termina tarde no
 * pisa a la nueva.
 */
public class ImageLoaderThumb extends AsyncTask<Void, Void, Bitmap> {
	/**
	 * Set only by the public constructors; the default load needs it when the disk cache still has
	 * to be created.
	 */
	private Context		context;
	private String		key;
	private ImageView	imageView;
	private MemoryCache	memoryCache;
	/**
	 * true: el bitmap va como imagen de la vista; false: como su fondo (la imagen queda libre, p.e.
	 * para la marca de seleccion del ImagePicker)
	 */
	private boolean		imagen;

	public ImageLoaderThumb(Context context, int idMedia, String type, ImageView imageView) {
		this(context, idMedia, type, imageView, null);
	}

	/**
	 * @param memoryCache Si no es null, el thumb leido se guarda en ella con la misma clave
	 */
	public ImageLoaderThumb(Context context, int idMedia, String type, ImageView imageView, MemoryCache memoryCache) {
		this(idMedia + type, imageView, memoryCache, true);
		this.context = context;
	}

	protected ImageLoaderThumb(String key, ImageView imageView, MemoryCache memoryCache, boolean imagen) {
		this.key = key;
		this.imageView = imageView;
		this.memoryCache = memoryCache;
		this.imagen = imagen;
		// Tagging here, before any load starts, lets show reject an earlier, slower task for the
		// same view, since that task's key no longer matches the tag.
		imageView.setTag(key);
	}

	/**
	 * Obtiene el bitmap (en segundo plano). Por defecto, el thumb de la cache de disco.
	 */
	protected Bitmap load() throws Exception {
		DiskLruCacheFactory disk = ImageFactory.diskImageManager;
		// The disk cache is created on first use from the context. A loader built with the
		// protected constructor has no context, so it must override load.
		if (disk == null) {
			MasterData.initImageCache(context);
			disk = ImageFactory.diskImageManager;
		}
		return disk.getBitmap(key);
	}

	/**
	 * Lee la imagen de la carpeta de cache (Utils.getCacheDir(), un fichero por clave); si no
	 * esta, antes la guarda alli desde download(). escala como en decode.
	 */
	protected Bitmap loadCached(int escala) throws Exception {
		// The key is URL-encoded to make a valid file name, e.g. the slashes of a URL become %2F.
		File file = new File(Utils.getCacheDir(), URLEncoder.encode(key, "UTF-8"));
		if (!file.exists()) {
			// Se baja a un fichero aparte: una descarga cortada no queda como imagen de la cache
			File part = new File(file.getPath() + ".part");
			InputStream in = download();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			// Only the complete download gets the name that the exists check looks for.
			part.renameTo(file);
		}
		return decode(new FileInputStream(file), escala);
	}

	/**
	 * Abre la descarga de la imagen que loadCached guarda en la carpeta de cache.
	 */
	protected InputStream download() throws Exception {
		// Default for loaders with no source: loadCached fails on a missing file, and
		// doInBackground returns null.
		throw new FileNotFoundException(key);
	}

	/**
	 * Pone el bitmap de memoryCache si ya esta; si no, lo carga en segundo plano.
	 */
	void display() {
		Bitmap b = memoryCache.get(key);
		if (b != null)
			show(b);
		else
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			return load();
		} catch (Exception e) {
			// Sin conexion, fichero ilegible...: la vista se queda como estaba
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed load caches nothing, so the next display call for the key tries again.
		if (bitmap == null)
			return;
		if (memoryCache != null)
			memoryCache.put(key, bitmap);
		show(bitmap);
	}

	private void show(Bitmap bitmap) {
		// Drops a result whose view has since been asked for another key.
		if (!key.equals(imageView.getTag()))
			return;
		if (imagen)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
	}

	/**
	 * Decodifica y cierra in; escala es el inSampleSize (2 = mitad de ancho y de alto)
	 */
	protected static Bitmap decode(InputStream in, int escala) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// For example, 2 on a 128x128 thumbnail gives a 64x64 bitmap.
		options.inSampleSize = escala;
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
