package bratelix.portfolio4android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.comp.SlideShowSliderMode;
import bratelix.portfolio4android.comp.ui.PhotoEditDialog;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.images.ImageFactory;
import bratelix.portfolio4android.interfaces.ImagePickerCompInterface;
import bratelix.portfolio4android.interfaces.PictureManagerInterface;
import bratelix.portfolio4android.interfaces.ProcessPicturesInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.AppPrefs;
import bratelix.portfolio4android.util.ObjectTransporter;
import bratelix.portfolio4android.util.Utils;

import java.util.List;

/**
 * Fragment de la libreria de fotografias
 * 
 * @see Fragment
 *
 */
public class LibraryFragment extends Fragment implements ImagePickerCompInterface, PictureManagerInterface, ProcessPicturesInterface {

	/**
	 * Only used for logging; the tag is the fully qualified class name.
	 */
	private static final String TAG = LibraryFragment.class.getName();
	/**
	 * Static and built only on the first photo selection, then reused by every later one. Each
	 * call overwrites its "pos" extra, and its flags are set only when it is created.
	 */
	private static Intent intent;

	private View welcomeView;/** view del fragment de la portada cargada */
	/**
	 * Static and public, so every LibraryFragment shares one grid component. setPictureManagerComp
	 * replaces it for all of them; onDestroy lets it go, with its view and activity.
	 */
	public static PictureManagerComp pmc;/** componente para la muestra de una malla de fotos */

	private PhotoEditDialog photoEditDialog;
	private List<Photo> photosSelected;
	private Photo memPhotoEditingPhoto;
	private LinearLayout memPhotoEditingView;

	private ProcessPicturesInterface processPicturesInterface;
	public int[] mImageIds = new int[0];

	/**
	 * Método estatico para crear una instancia de Librería
	 * 
	 * @return {@link LibraryFragment}
	 * */
	public static LibraryFragment newInstance(int index) {
		LibraryFragment f = new LibraryFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	/**
	 * Index de visualización
	 * 
	 * @return {@link Integer}
	 * */
	public int getShownIndex() {
		// Returns 1 when the arguments hold no "index" key.
		return getArguments().getInt("index", 1);
	}
	


	/**
	 * @see Fragment
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflamos el layout de Library
	 * 
	 * @param inflater
	 * 
	 * @param container
	 * 
	 * @param savedInstanceState
	 * 
	 * @see View
	 * 
	 * @return {@link View}
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// welcomeView must be assigned before createComponent, which looks up the grid inside it.
		welcomeView = inflater.inflate(R.layout.grid_library, container, false);
		/** creamos el componente con el Grid de imagenes */
		createComponent();
		/** buscamos todas las fotografias y las asignamos a el componente */
		searchAllPhotos();

		// The instance survives configuration changes, but onCreateView still runs again and
		// reloads every photo from the database.
		setRetainInstance(true);
		return welcomeView;
	}

	/**
	 * Creamos y asignamos la configuración al componente de Library
	 * 
	 * @see PictureManagerComp
	 * */
	private void createPictureManagerComp() {
		/** creamos el panel con la vista de los thumbnails */

		pmc = ((PictureManagerComp) welcomeView.findViewById(R.id.grid_photos));
		// This fragment handles both database callbacks (add, delete, update) and selection
		// callbacks from the grid.
		pmc.registerProcessDBInterface(this);
		pmc.registerManagerInterface(this);
		// Reordering is off because processPicturesSetOrder does nothing in this fragment.
		pmc.setSortablePictures(false);
		/** Seleccion simple */

		pmc.setMode(PictureManagerComp.MODE_NORMAL);
	}

	/** Asignamos atributos a componentes en comun *******/
	public void createComponent() {
		/** asignamos presentación y el estilo como seleccionable */
		this.createPictureManagerComp();

		/** Cambiamos el ActionBar para que muestre los elementos para esta vista */
		ActionBarManager.actionBarScreen = 2;
		// Both ActionBarManager values must be set before invalidateOptionsMenu, which rebuilds
		// the menu from them.
		ActionBarManager.actionBarMode = 0;

		/** Borramos reutilizamos los menus para darle este formato personalizado */
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Buscamos todas las imgenes publicas o privadas
	 * 
	 * @see PictureManagerComp
	 * @see Album
	 * @see Photo
	 * */
	public void searchAllPhotos() {
		// Needs pmc, so it has to run after createComponent.
		List<Photo> list = DbFactory.getAllPhotos();
		pmc.addPicturesToActualAlbum(list);
		/** si el parametro de agregar fotos es a nivel de aplicación añadir la opcion para añadir una foto */
		if (AppPrefs.addPhotoMethod.intValue() == 0) {
			pmc.addAddPhotoComp();

		}

	}



	/**
	 * buscamos fotos que coincidan con una descripción pasada por parametro
	 * 
	 * @param text
	 * @see PictureManagerComp
	 * @see Album
	 * @see Photo
	 * @see Toast
	 * */
	public void searchPhotosByText(String text) {
		// text must not be null. An empty string lists every photo instead of searching.
		List<Photo> list;
		/** cuando se pulsa buscar sin valores se devuelven todas las fotos */
		if (text.equals("")) {
			list = DbFactory.getAllPhotos();
		} else {
			list = DbFactory.getPhotosByText(text);
		}
		int size = 0;
		// A null list counts as 0 results.
		if (list != null) {
			size = list.size();
		}
		// When the fragment is detached there is no toast and the grid is not refilled.
		if (this.getActivity() != null) {

			// The message is the count, then the singular or plural resource string, then for a
			// non-empty query the searching string and the quoted text, then a period. For
			// example, 3 matches for sea gives 3, the results string, the searching string, 'sea'
			// and ".".
			String s = "0 " + getString(R.string.results);
			if (size == 1) {
				s = "1 " + getString(R.string.result);
			} else {
				s = size + " " + getString(R.string.results);
			}
			if (!text.equals("")) {
				s += " " + getString(R.string.searching) + " '" + text + "'";
			}
			s += ".";
			Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
			// The component cache is cleared before the grid is refilled with the new list.
			pmc.clearCache();
			pmc.addPicturesToActualAlbum(list, true);

			/** si el parametro de agregar fotos es a nivel de aplicación añadir la opcion para añadir una foto */
			if (AppPrefs.addPhotoMethod.intValue() == 0) {
				pmc.addAddPhotoComp();

			}

		}
	}

	/**
	 * para aplicar un slide de imagenes
	 * 
	 * @see ImageView
	 * */
	public View makeView() {
		// Opaque black background. The view fills its FrameLayout parent and FIT_CENTER keeps the
		// whole picture visible.
		ImageView iView = new ImageView(getActivity());
		iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		iView.setBackgroundColor(Color.BLACK);
		return iView;
	}

	/**
	 * Listener de las fotos seleccionadas
	 * 
	 * @param listPhotosSelected
	 * 
	 * @see List
	 * @see Photo
	 * */
	@Override
	public void photosSelected(List<Photo> listPhotosSelected) {
		// Kept for processPicturesCopyFinished, which loads this list into the grid. It stays null
		// until a selection arrives.
		photosSelected = listPhotosSelected;
	}

	/**
	 * Listener del album seleccionado
	 * 
	 * @param albumSelected
	 * @see Album */
	@Override
	public void albumSelected(Album albumSelected) {
	}

	/** Setter del listado de la librería, sin uso en este fragment **/
	public void setListLibrary(List<Album> listLibrary, int withs) {}

	/**
	 * Interfaz despues de una copia de archivos de la SD
	 * 
	 * @param album
	 * @see Album
	 * */
	@Override
	public void processPicturesCopyFinished(Album album) {
		/** esta provocará la invocación del método notifyDataSetChanged del adapter del component */
		pmc.addPicturesToActualAlbum(photosSelected);
	}

	/**
	 * Añadir una o varias fotos
	 * 
	 * @param photo
	 * @param existInApp
	 * 
	 * @see Photo
	 * */
	@Override
	public boolean processPicturesAdd(Photo photo, boolean existInApp) {
		// Returns false when the photo is already in the app, when the premium limit is reached,
		// or when the insert returns id 0.
		boolean result = false;

		/** solo si no existe en la app y no se ha alcanzado el limite */
		if (!existInApp && !Utils.isPremiumLimit()) {
			long id = DbFactory.addPhoto(photo);
			if (id != 0) {
				// the grid shows this photo: an edit from it updates its row
				photo.setId((int) id);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Borrar fotografia o fotografias de la librería
	 * 
	 * @param photo
	 * 
	 * @see Photo
	 * */
	@Override
	public boolean processPicturesDelete(Photo photo) {
		// The image is removed first. The database row is deleted only if that removal succeeds,
		// so true means both steps worked.
		boolean result = ImageFactory.removeImageFromApp(this.getActivity(), photo);
		if (result) {
			result = DbFactory.deletePhotoByIdMedia(photo.getIdMedia());
		}
		return result;
	}

	/**
	 * Actualizar el titulo o descripción de una o varias fotografias
	 * 
	 * @param photo
	 * 
	 * @see Photo
	 * */
	@Override
	public boolean processPicturesUpdate(Photo photo) {
		return DbFactory.updatePhoto(photo);
	}

	@Override
	public boolean processPicturesSetOrder(List<Photo> list) {
		// en la librería no sirve para nada
		return false;
	}

	/**
	 * Procesar foto como portada de album
	 * 
	 * @param photo
	 * 
	 * @see Photo
	 * */
	@Override
	public boolean processPicturesPhotoAsAlbum(Photo photo) {
		// en la librería no sirve para nada
		return false;
	}
	


	/**
	 * @see Fragment
	 * */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Actualizamos la vista de los items del pictureManagerComp
	 * 
	 * @see PictureManagerComp
	 * */
	@Override
	public void onResume() {
		// The adapter is refreshed only when an album is loaded. Prefs are then reloaded, the
		// cache cleared and single-selection mode restored on every resume.
		if (pmc != null && pmc.getAlbum() != null) {
			pmc.getAdapter().notifyDataSetChanged();
		}
		pmc.initPrefs();
		pmc.clearCache();
		pmc.setMode(PictureManagerComp.MODE_NORMAL);
		super.onResume();
	}



	/**
	 * The anonymous dialog copies the edited title into the grid cell when it closes.
	 */
	private void createPhotoEditDialog() {
		photoEditDialog = new PhotoEditDialog(getActivity()) {

			@Override
			public void dismiss() {
				// Expects the cell to hold a FrameLayout at child 0, with the caption TextView at
				// its child 1.
				TextView v = (TextView) ((FrameLayout) memPhotoEditingView.getChildAt(0)).getChildAt(1);
				if (v != null && AppPrefs.showTextBelowPhotos) {
                    // An empty title hides the caption with alpha 0; any other title shows it at
                    // 0.75. The title must not be null.
                    if(memPhotoEditingPhoto.getTitle().equals("")){
                        v.setAlpha(0);
                    }else{
                        v.setAlpha(0.75f);
                    }
					v.setText(memPhotoEditingPhoto.getTitle());
				}
				super.dismiss();
			}
		};

	}

	/**
	 * Registramos si existe una interfaz de procesado de imagenes
	 * 
	 * @see ProcessPicturesInterface
	 * */
	public void registerInterface(ProcessPicturesInterface processPicturesInterface) {
		// Optional. processPicturesFinished forwards only when one is registered.
		this.processPicturesInterface = processPicturesInterface;

	}

	/**
	 * Terminado el procesado de una fotografia
	 * */
	@Override
	public void processPicturesFinished() {
		if (processPicturesInterface != null) {
			processPicturesInterface.processPicturesFinished();
		}
	}

	/**
	 * @see PictureManagerComp
	 * */
	public PictureManagerComp getPictureManagerComp() {
		return pmc;
	}

	/**
	 * @see PictureManagerComp
	 * */
	public void setPictureManagerComp(PictureManagerComp pmc) {
		// Writes the static field, so every LibraryFragment sees the new component.
		LibraryFragment.pmc = pmc;
	}

	/**
	 * Ver foto seleccionada en tamaño completo
	 * 
	 * @param photo

	 * @see Photo
	 * */
	@Override
	public void processPhotoSelected(Photo photo) {
		if (intent == null) {
			intent = new Intent(getActivity(), SlideShowSliderMode.class);
			/** desactivamos las animaciones entre actividades */
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		// "pos" is the photo's index in the current album, looked up by media id.
		intent.putExtra("pos", pmc.getAlbum().getIndexByIdMedia(photo.getIdMedia()));
		// The album itself travels through a static holder rather than the intent, so it must be
		// set before startActivity.
		ObjectTransporter.album = pmc.getAlbum();
		this.getActivity().startActivity(intent);
		this.getActivity().overridePendingTransition(R.anim.shade_appear, R.anim.shade_disappear);
	}

	/**
	 * @see Fragment
	 * */
	@Override
	public void onDestroy() {
		if (pmc != null) {
			pmc.clearCache();
			pmc = null;
		}
		super.onDestroy();
	}

	/**
	 * @see Fragment
	 * */
	@Override
	public void onPause() {
		// The album's thumbnails are freed first, then the component cache.
		if (pmc != null && pmc.getAlbum() != null) {
			pmc.getAlbum().clearCacheThumbnails();
		}
		pmc.clearCache();
		super.onPause();
	}
	
	boolean reloadDir = false;
	
}
