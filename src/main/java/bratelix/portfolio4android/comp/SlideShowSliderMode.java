package bratelix.portfolio4android.comp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.SlideShowAlbum;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.ObjectTransporter;

import java.lang.ref.WeakReference;

/**
 * Slide show (presentacion) de los portfolios en muestra el tab de menu.
 * Solo debe de mostrar un album seleccionado. Cuando se mueve entre albums,
 * solo muestra secuencialmente las imagenes.
 */
public class SlideShowSliderMode extends Activity {

	private static final String TAG = "SlideShowSliderMode";
	private ActionBarManager actionBarManager;
	/**
	 * Album en cuestion para presentar las imagenes.
	 */
	private static Album album;
	/**
	 * Bitmap (imagen) usado para cargar la imagen actual.
	 */
	private static WeakReference<Bitmap> bitmap;
	/**
	 * Vista que presenta las imagenes del album.
	 */
	private SlideShowAlbum slideAlbum;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * Inicializacion de componentes principales de la clase. Aqui conseguimos el primer panel.
	 */
	private void init() {
		
		// album is static, so every instance shares the one taken from ObjectTransporter.
		this.album = ObjectTransporter.album;
	
		// A null album or one without photos finishes the activity. Finishing inside onCreate
		// skips onResume, so showOptions never runs with a null slideAlbum.
		if(this.album == null || this.album.getPhotos().size() == 0) {
			finish();
			return;
		}

		overridePendingTransition(R.anim.shade_appear, R.anim.shade_disappear);
		// The window feature has to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		actionBarManager = new ActionBarManager(this);
		setContentView(R.layout.slideshow_slider_mode);
		
		slideAlbum = (SlideShowAlbum) findViewById(R.id.slide_show_album);
		// The "pos" extra selects the first photo shown. It defaults to 0 when absent.
		int pos = getIntent().getIntExtra("pos", 0);
		slideAlbum.setAlbum(album, pos);
	}
	
	public void play() {
	}
	
	@Override
	public void onBackPressed() {

		try {
			overridePendingTransition(R.anim.delay, R.anim.outcoming);
			finalize();

		} catch (Throwable e) {
			Log.e(TAG, e.getMessage());
		}

		super.onBackPressed();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.slide_show_manual, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// verifica que este manager se encuentre en memoria.
		if (actionBarManager == null) {
			actionBarManager = new ActionBarManager(this);
		}

		actionBarManager.prepareMenu(menu, getMenuInflater());
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item) {

		actionBarManager.onOptionsItemSelected(item);
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void setAnimation() {
	}

	private void showPhotoAutoMode(Photo photo, boolean randomDisplayMode) {
	}

	/**
	 * Invoca la funcion para mostrar la informacion de la imagen
	 */
	public void showPhotoInfo() {

		slideAlbum.showPhotoInfo();
	}
	
	/**
	 * <code>Activity.onPause</code> Captura la caida del proceso o a que otra aplicacion fue enviada.
	 */
	@Override
	protected void onPause() {
		
		// set animation before closing the activity
		overridePendingTransition(R.anim.shade_appear, R.anim.shade_disappear);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();

		try {
			cleanup();
			finalize();
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Su objetivo es liberar los objetos innecesarios en memoria.
	 */
	private void cleanup() {

		// The bitmap is recycled only if the weak reference still reaches it.
		if (bitmap != null && bitmap.get() != null) {
			bitmap.get().recycle();
		}

		// These calls only request a collection. They free nothing on their own.
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	
	/**
	 * Extrae el objeto album.
	 * @return album actual
	 */
	public Album getAlbum() {
		return album;
	}
	
	/**
	 * Mediante el layout <code>SlideShowAlbum</code> captura la posicion
	 * de la imagen.
	 * @return posicion de la imagen actual
	 */
	public int getPosition() {
		return slideAlbum.getPosition();
	}

	/**
	 * Muestra y oculta las opciones de la aplicacion. Aplica solo en
	 * ocasiones especificas, usa la documentacion para consultar.
	 * 
	 * @param show
	 */
	public void showOptions(boolean show) {
		slideAlbum.showOptions(show);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// The options are shown again every time the activity returns to the foreground.
		showOptions(true);
	}
}
