package bratelix.portfolio4android.comp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.curl.CurlView;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.util.BitmapUtils;
import bratelix.portfolio4android.util.ObjectTransporter;

/**
 * Presenta los portfolios en modalidad slide show con el efecto curl
 */
public class SlideShowCurlMode extends Activity {

	/**
	 * Bitmap (imagen) generado para cada pagina.
	 */
	private static Bitmap bitmap;
	/**
	 * Album usado para obtener las imagenes
	 */
	private Album album;
	/**
	 * Posició de las imagenes. Normalmente usada para identificar el lugar donde
	 * debe iniciar la presentación.
	 */
	private int index;
	/**
	 * Canvas para dibujar las imagenes
	 */
	private Canvas canvas;
	/**
	 * Imagen que se dibuja en la pagina actual
	 */
	private Drawable drawable;
	/**
	 * View usado para generar las curvas. Se encarga de todo.
	 */
	private CurlView mCurlView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slideshow_curl_mode);
		// The album is read from a static field of ObjectTransporter, which the launching screen
		// is expected to fill before starting this activity.
		album = ObjectTransporter.album; // extrae por extraño que parezca, trabajamos con un album...

		if(album == null) {
			finish();
		}
		
		mCurlView = (CurlView) findViewById(R.id.curl);
		mCurlView.setSystemUiVisibility(CurlView.SYSTEM_UI_FLAG_LOW_PROFILE);
		mCurlView.setBitmapProvider(new BitmapProvider());
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		// la foto elegida llega en el extra "pos"
		index = getIntent().getIntExtra("pos", 0);
		mCurlView.setCurrentIndex(index); // indica al modelo que debe comenzar con la captura i.
	}

	/**
	 * Del lado del dominio, nos provee de datos.
	 */
	private class BitmapProvider implements CurlView.BitmapProvider {

		@Override
		public Bitmap getBitmap(final int width, final int height, final int index) {

			// RGB_565 has no alpha channel. The white fill is what shows in the 7 px margin and
			// around the fitted image.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.eraseColor(0xFFFFFFFF);
			canvas = new Canvas(bitmap);
			try {
				// Any failure while loading falls back to the bundled image. That includes a bad
				// index, an unreadable file or running out of memory.
				final Bitmap image = BitmapUtils.getImageFromFile(album.getPhotos().get(index).getPath());
				drawable = image == null ? null : new BitmapDrawable(image);
			} catch (Throwable e) {
				drawable = getResources().getDrawable(R.drawable.port4droid);
			}

			// A null image from the loader also falls back to the bundled image.
			if(drawable == null)
				drawable = getResources().getDrawable(R.drawable.port4droid);
			
			// Null is returned only when even the bundled image cannot be obtained.
			if (drawable == null) {
				return null;
			}
			// dibuja el marco de la imagen.
			final int margin = 7;
			final int border = 0;
			final Rect rect = new Rect(margin, margin, width - margin, height - margin);

			int imageWidth = rect.width() - (border * 2);
			// This fits the image to the width while keeping its aspect ratio. For a 400x600 page
			// the rect is 386x586, so an 800x600 photo gives 386*600/800 = 289 with integer
			// division.
			int imageHeight = imageWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			// If the image is still too tall, it is fitted to the height instead and the width is
			// derived from it.
			if (imageHeight > rect.height() - (border * 2)) {
				imageHeight = rect.height() - (border * 2);
				imageWidth = imageHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
			}

			// This centres the image in the rect. In the example, top becomes 7 + (586-289)/2 =
			// 155 and bottom becomes 444, while left stays at 7. With border 0 the frame rect
			// equals the image rect.
			rect.left += (rect.width() - imageWidth) / 2 - border;
			rect.right = rect.left + imageWidth + border + border;
			rect.top += (rect.height() - imageHeight) / 2 - border;
			rect.bottom = rect.top + imageHeight + border + border;

			final Paint paint = new Paint();
			paint.setColor(0xFFC0C0C0);

			// The grey frame is drawn first so the image is painted over it. With border 0 it only
			// shows through transparent pixels.
			canvas.drawRect(rect, paint);

			rect.left += border;
			rect.right -= border;
			rect.top += border;
			rect.bottom -= border;

			drawable.setBounds(rect);
			drawable.draw(canvas);

			// A new bitmap is created for every page requested. The static field keeps only the
			// latest one.
			return bitmap;
		}

		@Override
		public int getBitmapCount() {
			return album.getPhotos().size();
		}
	}

	/**
	 * Cambia el modo de visualización basado en las medidas de la ventana.
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {

		@Override
		public void onSizeChanged(final int w, final int h) {

			// Landscape shows two pages side by side with smaller top and bottom margins. Portrait
			// shows one page.
			if (w > h) {
				mCurlView.setViewMode(2); // dos paginas
				mCurlView.setMargins(.1f, .05f, .1f, .05f);
			} else {
				mCurlView.setViewMode(1); // una pagina
				mCurlView.setMargins(.1f, .1f, .1f, .1f);
			}
		}
	}
}
