/*
 * Loads pictures from files or downloaded bytes into Bitmaps, optionally reduced so they stay no
 * smaller than the screen, and center-crops bitmaps to exact sizes. Every public loader ends in
 * the private decode pair. The options-building overload picks a power-of-two sample size from a
 * bounds-only first pass. The three-argument overload chooses file or byte-array decoding. Screen
 * size comes from MasterData.deviceWidth and deviceHeight; while deviceWidth is 0 or less no
 * reduction happens. bmpFactoryOptions is one shared mutable object, so changing it affects
 * everyone who uses it.
 */
package bratelix.portfolio4android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Carga, escalado y recorte de bitmaps.
 */
public class BitmapUtils {

	/**
	 * Opciones ligeras (RGB_565, 2 bytes por pixel) para thumbnails, compartidas por quien las use.
	 */
	public static BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	static {
		// Pixel memory of bitmaps decoded with these options may be freed by the system. RGB_565
		// keeps no alpha.
		bmpFactoryOptions.inPurgeable = true;
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/**
	 * Path completo de una imagen de la app, como lo monta Photo.reloadPath: "abc" da
	 * imagesDir + "/abc.jpg".
	 */
	public static String getWholePath(String fileName) {
		// The .jpg extension is always appended, so fileName must come without it. The file is not
		// checked for existence.
		return Utils.getImagesDir() + "/" + fileName + ".jpg";
	}

	/**
	 * La imagen del fichero a tamano completo.
	 */
	public static Bitmap getImageFromFile(String path) {
		return getImageFromFile(path, false);
	}

	/**
	 * @param fitScreen true: reducida (inSampleSize potencia de 2) sin quedar menor que la pantalla
	 * @return null si no se puede leer o no hay memoria
	 */
	public static Bitmap getImageFromFile(String path, boolean fitScreen) {
		return decode(path, null, fitScreen, Bitmap.Config.ARGB_8888);
	}

	/**
	 * La imagen del fichero ajustada a la pantalla y en RGB_565 (la mitad de memoria).
	 */
	public static Bitmap getImage(String path) {
		return decode(path, null, true, Bitmap.Config.RGB_565);
	}

	/**
	 * Descarga la imagen de url.
	 * 
	 * @param fitScreen Como en getImageFromFile
	 * @throws RegisterPictureException PROBLEM_MALFORMED_URL si url no es valida, PROBLEM_INTERNET_CONNECTION
	 *           si no se puede descargar
	 */
	public static Bitmap getImageFromURL(String url, boolean fitScreen) throws RegisterPictureException {
		// The whole download is held in memory because decode may read it twice (bounds pass, then
		// real decode), and a stream can only be read once.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			InputStream in = new URL(url).openStream();
			try {
				byte[] buffer = new byte[8 * 1024];
				for (int n; (n = in.read(buffer)) != -1;)
					data.write(buffer, 0, n);
			} finally {
				// Closing in finally releases the connection even when a read throws.
				in.close();
			}
		} catch (MalformedURLException e) {
			// MalformedURLException is a subclass of IOException, so it has to be caught first or
			// a bad URL would be reported as a connection problem.
			throw new RegisterPictureException(RegisterPictureException.PROBLEM_MALFORMED_URL);
		} catch (IOException e) {
			throw new RegisterPictureException(RegisterPictureException.PROBLEM_INTERNET_CONNECTION);
		}
		// Decoding is outside the try, so a null result here means undecodable bytes or no memory,
		// never a network error.
		return decode(null, data.toByteArray(), fitScreen, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Decodifica el fichero path o, si es null, los bytes data.
	 */
	private static Bitmap decode(String path, byte[] data, boolean fitScreen, Bitmap.Config config) {
		// A fresh Options per call keeps inJustDecodeBounds and inSampleSize from leaking between
		// decodes.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		try {
			if (fitScreen) {
				// This first pass only fills outWidth and outHeight without allocating pixels, so
				// its null return is expected and ignored.
				options.inJustDecodeBounds = true;
				decode(path, data, options);
				options.inJustDecodeBounds = false;
				// Reset to 1 so the loop below starts from full size.
				options.inSampleSize = 1;
				// deviceWidth es el lado largo de la pantalla y deviceHeight el corto
				int largo = Math.max(options.outWidth, options.outHeight);
				int corto = Math.min(options.outWidth, options.outHeight);
				// Both halved sides must still reach the screen's sides. Example: a 4000x3000
				// picture on a 1280x800 screen gives 2000>=1280 and 1500>=800, so the sample
				// becomes 2; then 1000<1280 stops it. The result is 2000x1500. A picture already
				// smaller than the screen keeps 1.
				while (MasterData.deviceWidth > 0 && largo / (options.inSampleSize * 2) >= MasterData.deviceWidth
						&& corto / (options.inSampleSize * 2) >= MasterData.deviceHeight)
					options.inSampleSize *= 2;
			}
			// Second pass decodes the pixels with the chosen config and sample size.
			return decode(path, data, options);
		} catch (OutOfMemoryError e) {
			// Running out of memory is turned into the same null as an unreadable file, so callers
			// handle both the same way.
			return null;
		}
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		// When both are given the file path wins and data is ignored.
		return path != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Escala source hasta cubrir newWidth x newHeight y recorta lo que sobra, centrado. Recicla source.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
		return scaleCenterCrop(source, newWidth, newHeight, false);
	}

	/**
	 * @param keepSource true: no recicla source (quien llama lo vuelve a usar, p.e. genThumbs para los
	 *          tres tamanos)
	 * @return null si source es null
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight, boolean keepSource) {
		if (source == null)
			return null;
		// Taking the larger ratio makes the scaled image cover both target sides. Example: 400x300
		// into 100x100 gives max(0.25, 0.333)=0.333, so 133x100 with left about -16.7. Roughly
		// 16.7 px are cut from each side.
		float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
		float width = scale * source.getWidth();
		float height = scale * source.getHeight();
		float left = (newWidth - width) / 2;
		float top = (newHeight - height) / 2;
		// Keeps the source's config; getConfig can return null, in which case ARGB_8888 is used.
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
		// A null source rect draws the whole bitmap into the destination rect; negative left or
		// top push the excess outside the canvas, which crops it. FILTER_BITMAP_FLAG smooths the
		// scaling.
		new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
		// Recycling happens only after drawing; after it the caller must not touch source again.
		if (!keepSource)
			source.recycle();
		return dest;
	}

	/**
	 * true si url es una URL http o https con servidor.
	 */
	public static boolean checkIsValidURL(String url) {
		try {
			URL u = new URL(url);
			return (u.getProtocol().equals("http") || u.getProtocol().equals("https")) && u.getHost().length() > 0;
		} catch (MalformedURLException e) {
			return false;
		}
	}
}
