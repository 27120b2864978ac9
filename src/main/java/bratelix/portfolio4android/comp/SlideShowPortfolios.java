package bratelix.portfolio4android.comp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.SlideShowAlbum;
import bratelix.portfolio4android.comp.ui.VerticalPager;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.ObjectTransporter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Slide show de todos los albums.<br>
 * Cada vez que el elemento <b>verticalpager</b> realiza un scroll
 * se agrega a la jerarquia de objetos (interface) albums adicionales. Considere un maximo de
 * 3 albums por corrida. Con esto optimizamos la carga, ya que imaginemos que tenemos
 * un catalogo con 100 albums y se cargaran hasta 300 albums entre ancho y alto, creo
 * que sobrar imagenes. No olviden los view siempre ocupan memoria, en pocas palabras
 * no se liberan, por lo cual el sistema se pone lento.
 */
public class SlideShowPortfolios extends Activity implements VerticalPager.PageChangedInterface {

	private static final String TAG = "SlideShowPortfolios";
	private ActionBarManager actionBarManager;
	/**
	 * Albums
	 */
	private static List<Album> albums;
	/**
	 * Notas:
	 * Hasta el momento esta aplicacion trabaja por referencia, en otras palabras
	 * no crea nuevas referencias a las imagenes. Esto genera conflicto al tratar de
	 * controlar el Garbage Collector, recuerden si mas de una aplicacion o ventana esta usando
	 * la misma imagen por referencia, entonces no se puede borrar. El requerimiento es
	 * que solo debemos tener una imagen grande por name space, ya sea una imagen por ventana
	 */
	private static WeakReference<Bitmap> bitmap;
	/**
	 * View principal usado para agregar albums adicionales cuando necesario en modo
	 * en modo slider (swype pictures). 
	 */
	private VerticalPager verticalpager;
	/**
	 * Vistas de albums ya cargadas, por indice.
	 */
	private Map<Integer, SlideShowAlbum> listAlbums = new HashMap<Integer, SlideShowAlbum>();
	/**
	 * Album Actual.
	 */
	private int currentPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		init();
		if (!isFinishing()) {
			start();
		}
	}
	
	/**
	 * Inicializacion de componentes principales de la clase. Aqui conseguimos el primer panel.
	 */
	private void init() {
		
		// albums is static, so every instance of this activity shares the list taken from
		// ObjectTransporter.
		this.albums = ObjectTransporter.albums;
		
		// On a null or empty list the activity finishes before any view is set. onCreate checks
		// isFinishing so that start() never runs with a null verticalpager.
		if(this.albums == null || this.albums.size() == 0) {
			finish();
			return;
		}
		
		Log.i(TAG, "num albums: "+ this.albums.size());

		overridePendingTransition(R.anim.shade_appear, R.anim.shade_disappear);
		// A window feature must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		actionBarManager = new ActionBarManager(this);
		setContentView(R.layout.slideshow_portfolios);

		verticalpager = (VerticalPager) findViewById(R.id.vertical_pager);
		// This registers the activity so that page scrolls reach pageChanged, which loads the
		// neighbouring albums.
		verticalpager.registerInterface(this);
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

		Log.i(TAG, "INTO: onCreateOptionsMenu(Menu menu) => " + menu);

		getMenuInflater().inflate(R.menu.slide_show_manual, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Log.i(TAG, "INTO:onPrepareOptionsMenu(Menu menu) => " + menu);

		// verifica que este manager se encuentre en memoria.
		if (actionBarManager == null) {
			// The manager is recreated here if it is absent, for example when init returned early.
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

		// listAlbums is keyed by album index, so the current album must already be loaded through
		// start().
		listAlbums.get(currentPos).showPhotoInfo();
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
			Log.e(TAG, "throwable"+ e.getMessage());
		}
	}
	
	/**
	 * Su objetivo es liberar los objetos innecesarios en memoria.
	 */
	private void cleanup() {

		if (bitmap != null && bitmap.get() != null) {
			bitmap.get().recycle();
		}

		listAlbums.clear();
		listAlbums = null;
		verticalpager = null;

		// Both calls only request a collection. Neither one guarantees that memory is freed.
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Agrega al pager el album actual y sus vecinos si aun no existen.
	 */
	private void start() {

		// This loads the current album, then the next, then the previous. At most three albums are
		// added on each call.
		int pos = currentPos;
		// crea
		if(verticalpager.getChildAt(pos) == null) {
			Runnable r = new Runnable() {
				public void run() {

					// carga el album; null si el indice no es valido
					SlideShowAlbum album = loadAlbum(pos);
					if(album != null) {
						verticalpager.addView(album);
					}
				}
			};
			// run() executes on the calling thread, so the view is added before the next check. No
			// new thread is started.
			r.run();
		}
		
		if(verticalpager.getChildAt(pos + 1) == null) {
			Runnable r = new Runnable() {
				public void run() {

					// carga el album; null si el indice no es valido
					SlideShowAlbum album = loadAlbum(pos+1);
					if(album != null) {
						verticalpager.addView(album);
					}
				}
			};
			r.run();
		}

		// For pos 0, getChildAt(-1) is null, and loadAlbum(-1) rejects the index without adding
		// anything.
		if(verticalpager.getChildAt(pos - 1) == null) {
			Runnable r = new Runnable() {
				public void run() {

					// carga el album; null si el indice no es valido
					SlideShowAlbum album = loadAlbum(pos-1);
					if(album != null) {
						verticalpager.addView(album);
					}
				}
			};
			r.run();
		}

		// Each load above sets the activity's one title, so the shown album sets it again last.
		listAlbums.get(pos).setPhoto(listAlbums.get(pos).getPosition());
	}
	
	private SlideShowAlbum loadAlbum(int pos) {

		SlideShowAlbum slideAlbum = null;
		
		// Valid indices are 0 to size-1. start() only asks for one step past either end, so these
		// two checks are enough.
		if(pos == albums.size() || pos < 0) {
			Log.i(TAG, "invalid index album: "+ pos);
			return slideAlbum;
		}
		
		// A cached view is reused for its index, but it still has its album set again below.
		slideAlbum = listAlbums.get(pos);

		if (slideAlbum == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root the view gets no parent layout params. It stays unattached until
			// the pager adds it.
			slideAlbum = (SlideShowAlbum) layoutInflater.inflate(R.layout.slideshow_slider_mode, null);
			Log.i(TAG, "parent:"+ slideAlbum.getParent());
			listAlbums.put(pos, slideAlbum);
		}

		slideAlbum.setAlbum(albums.get(pos));
		
		return slideAlbum;
	
	}
	

	@Override
	public void pageChanged(int page) {

		Log.i(TAG, "Current page: "+ page);
		// currentPos must be updated before start(), because start() loads around that position.
		currentPos  = page;

		Runnable r = new Runnable() {
			public void run() {
				start();
			}
		};
		r.run();
	}
}
