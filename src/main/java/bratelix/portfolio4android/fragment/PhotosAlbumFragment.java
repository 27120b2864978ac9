package bratelix.portfolio4android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.comp.SlideShowSliderMode;
import bratelix.portfolio4android.comp.ui.AlbumEditDialog;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.interfaces.PictureManagerInterface;
import bratelix.portfolio4android.interfaces.ProcessPicturesInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.PhotosByAlbum;
import bratelix.portfolio4android.util.AppPrefs;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.ObjectTransporter;
import bratelix.portfolio4android.util.Utils;

import java.util.List;

/**
 * Grid of the photos in one album. The album id has to be set with setAlbum before init is called.
 */
public class PhotosAlbumFragment extends Fragment implements PictureManagerInterface, ProcessPicturesInterface {
	/**
	 * init looks up the grid in it, so onCreateView must have run first.
	 */
	private View welcomeView;/** view del fragment de la portada cargada */
	private static final String TAG = PhotosAlbumFragment.class.getName();

	private PictureManagerComp pmc;/** componente para la muestra de una malla de fotos */

	private Album album;
	private int currentAlbum;// album seleccionado

	private AlbumEditDialog albumEditDialog;

	/**
	 * Método estatico para crear una instancia de Albumes
	 * 
	 * @return {@link PhotosAlbumFragment}
	 * */
	public static PhotosAlbumFragment newInstance(int index) {
		PhotosAlbumFragment f = new PhotosAlbumFragment();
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
		// Returns 0 when the arguments hold no "index" key.
		return getArguments().getInt("index", 0);
	}

	/**
	 * el album seleccionado de la vista
	 * 
	 * @param idAlbum
	 * */
	public void setAlbum(int idAlbum) {
		// init reads this id to load the album, its photos and every later database call.
		currentAlbum = idAlbum;
	}

	/**
	 * devuelve el index del album actualmente seleccionado
	 * 
	 * @return {@link Integer}
	 * */
	public int getAlbum() {
		return currentAlbum;
	}


	/**
	 * Inflamos el layout de Albumes, que será la vista 1.
	 * inicializamos también las preferencias de la app para cargar altura de pantalla y número de columnas de imagenes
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
		welcomeView = inflater.inflate(R.layout.grid_photos_album, container, false);
		// Screen width and column count are loaded before the grid is shown. init is not called
		// from here.
		MasterData.initWidthAndColsImages(this.getActivity());
		setRetainInstance(true);
		return welcomeView;
	}

	/**
	 * creamos y asignamos la configuración al componente de Fotografias de un album
	 * 
	 * @see PictureManagerComp
	 * */

	public void init() {
		/** El dialogo de edición de un Album */
		albumEditDialog = new AlbumEditDialog(this.getActivity()) {
			@Override
			public void dismiss() {
				// The album is saved only when the dialog reports a change. The title is updated
				// through the custom view set below, which is cast to a TextView.
				if (albumEditDialog.isModified()) {
					Album alb = albumEditDialog.getAlbumEdited();
					/** actualizamos el album en BD */
					DbFactory.updateAlbum(alb);
					TextView titleText = (TextView) PhotosAlbumFragment.this.getActivity().getActionBar().getCustomView();
					titleText.setText(alb.getName());
				}
				super.dismiss();
			}
		};

		/** Para que el ActionBar haga de back en el icono y no nos lleve a la pantalla principal */
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		// When no album is found, the action bar is left as it is but the grid is still filled.
		album = DbFactory.getAlbum(getAlbum());
		if (album != null) {
			View v = Utils.getTitleView(getActivity(), album.getName());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pmc is read at click time, after it has been assigned below.
					albumEditDialog.show(pmc.getContainer(), album);
				}
			});

			getActivity().getActionBar().setTitle("portfolio");
			getActivity().getActionBar().setSubtitle("for android");
			getActivity().getActionBar().setCustomView(v);
			getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_repeat_striped_grey));
			// The custom title view appears only once custom display is enabled.
			getActivity().getActionBar().setDisplayShowCustomEnabled(true);
		}

		pmc = (PictureManagerComp) welcomeView.findViewById(R.id.grid_photos);
		pmc.registerProcessDBInterface(this);
		pmc.registerManagerInterface(this);

		/** modo de selección del componente */
		pmc.setMode(PictureManagerComp.MODE_NORMAL);

		/** Cambiamos el ActionBar para que muestre los elementos para esta vista */

		getActivity().invalidateOptionsMenu();
		// Listeners are registered before the photos are added, so callbacks from loading reach
		// this fragment.
		pmc.addPicturesToActualAlbum(DbFactory.getPhotosByAlbum(currentAlbum));

		/**
		 * Si el método de añadir Fotos del administrador del componente es dsde la inApp se hace necesario añadir este ADD Photo a cada vista.
		 * puede ser añadir de fotos proporcionadas por la app.
		 */
		if (AppPrefs.addPhotoMethod.intValue() == 0) {
			pmc.addAddPhotoComp();
		}

	}

	/**
	 * método para aplicar en los elementos de ImageSwitcher
	 * 
	 * @see ImageView
	 * */
	public View makeView() {
		ImageView iView = new ImageView(getActivity());
		iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		iView.setBackgroundColor(Color.BLACK);
		return iView;
	}

	/**
	 * Creates a new ImageView on every call without reusing convertView. Each view is 200x200 px
	 * and center-cropped; a null uri leaves a plain white view.
	 */
	public class ImageAdapterSD extends BaseAdapter {

		private List<Uri> listUri;
		private Context context;

		public ImageAdapterSD(Context c, List<Uri> listUri) {
			this.context = c;
			this.listUri = listUri;
		}

		@Override
		public int getCount() {
			return listUri.size();
		}

		@Override
		public Object getItem(int position) {
			return listUri.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			Uri uri = listUri.get(position);
			ImageView i = new ImageView(context.getApplicationContext());
			i.setBackgroundColor(Color.WHITE);

			if (uri != null) {

				i.setImageURI(uri);
				i.setLayoutParams(new AbsListView.LayoutParams(200, 200));
				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			return i;
		}
	}



	/**
	 * Copiar archivos de la SD
	 * 
	 * @param album
	 * 
	 * @see Album
	 * */
	@Override
	public void processPicturesCopyFinished(Album album) {
		DbFactory.validateAlbumConver(album.getId());
	}

	/**
	 * añadir fotografias a un album
	 * 
	 * @param photo
	 * @param existInApp
	 * 
	 * @see Photo
	 * */
	@Override
	public boolean processPicturesAdd(Photo photo, boolean existInApp) {
		boolean result = false;
		/** si la fotografia no es de la misma aplicación */
		if (!existInApp) {
			/** verificamos que no exceda el limite de fotografias */
			if (!Utils.isPremiumLimit()) {
				// New photos are inserted into the library and given their database id, cast from
				// long to int.
				int idPhoto = (int) DbFactory.addPhoto(photo);
				photo.setId(idPhoto);
			} else {
				// At the premium limit the photo is neither stored nor linked to the album.
				return result;
			}
		} else {
			/** si es una fotografia de la misma aplicación recuperamos el id */
			Photo photoTemp = DbFactory.getPhoto(photo.getId());
			// Photos already in the app take their media id from the stored record, which must
			// exist.
			photo.setIdMedia(photoTemp.getIdMedia());
		}

		/** validar si el photo ya exite en el album */
		PhotosByAlbum pba = DbFactory.getPhotoByAlbum(photo.getId(), currentAlbum);
		// A photo already linked to this album is skipped and the method returns false.
		if (pba == null) {
			// !! si es la primera foto añadida la seleccionamos como portada del album
			boolean firstPhoto = false;
			// A thumbnail id of 0 means the album has no cover yet, so this photo becomes the
			// cover. An album not found in the database gets none.
			if (album != null && album.getIdPhotoThumbnail() == 0) {
				firstPhoto = true;
			}

			long i = DbFactory.addPhotoToAlbum(photo, currentAlbum);// almacenamos en bd

			// a failed insert returns -1: that photo is not in the album, nor its cover
			if (firstPhoto && i > 0) {
                /** seleccionamos la_primera_foto_añadida como portada  */
                DbFactory.assignPhotoToAlbumCover(photo.getId(), currentAlbum);
                // the album now has its cover: the next pictures added keep it
                album.setIdPhotoThumbnail(photo.getId());
			}
			if (i > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Borrar fotografia o fotografias de un album
	 * 
	 * @param photo
	 * 
	 * @see Photo
	 * */
	@Override
	public boolean processPicturesDelete(Photo photo) {
		// Removes only the link to this album; the photo stays in the library. Nonzero rows means
		// success.
		int res = DbFactory.deletePhotoFromAlbum(photo.getId(), currentAlbum);
		return res != 0;
	}

	/**
	 * Actualizar el titulo o la descripción de una o varias fotografias
	 * 
	 * @param photo
	 * 
	 * @see Photo
	 * */
	@Override
	public boolean processPicturesUpdate(Photo photo) {
		return DbFactory.updatePhoto(photo);
	}

	/**
	 * Interfaz para establecer el orden de las imagenes de un album
	 * 
	 * @param listPhoto
	 * 
	 * @see List
	 * @see Photo
	 * 
	 * @return {@link Boolean}
	 * */
	@Override
	public boolean processPicturesSetOrder(List<Photo> listPhoto) {
		return DbFactory.setOrderAtPhotosByAlbum(listPhoto, currentAlbum);
	}

	/**
	 * Manejor de pulsación de las opciones del ActionBar
	 * 
	 * @param item
	 * @see MenuItem
	 * @return {@link Boolean}
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Interfaz para establecer una foto como portada de un album
	 * 
	 * @param photo
	 * @see Photo
	 *
	 * @return {@link Boolean}
	 * */
	@Override
	public boolean processPicturesPhotoAsAlbum(Photo photo) {
		boolean result = true;
		int rows = DbFactory.assignPhotoToAlbumCover(photo.getId(), currentAlbum);
		// Succeeds only when exactly one row is updated. Either way the user sees a toast.
		if (rows == 1) {
			Toast.makeText(getActivity(), this.getResources().getString(R.string.marcar_foto_portada_algum), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), this.getResources().getString(R.string.marcar_foto_portada_album_error), Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * @see Fragment
	 * */
	@Override
	public void onStop() {
		// The thumbnails are freed when the fragment is no longer visible.
		if (pmc != null && pmc.getAlbum() != null) {
			pmc.getAlbum().clearCacheThumbnails();
		}
		super.onStop();
	}


	/**
	 * Método interno para borrar una foto de un album
	 * 
	 * @param photo
	 * @param view
	 * 
	 * @see Photo
	 * @see View
	 * @see DbFactory
	 * */
	private void deletePhoto(Photo photo, View view) {
		int res = DbFactory.deletePhotoFromAlbum(photo.getId(), currentAlbum);
		if (res == 0) {
			Toast.makeText(getActivity(), "No se ha podido quitar la foto de BD :_(", Toast.LENGTH_SHORT).show();
		} else {// actualizamoa el component cuando se ha borrado la foto

			boolean removed = pmc.getAlbum().removePhotoByIdMedia(view.getId());

			if (removed) {
				pmc.getAdapter().notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), "No se ha podido sincronizar la foto con la App!", Toast.LENGTH_SHORT).show();
			}
			pmc.getLibraryComp().reloadDir();
			Toast.makeText(getActivity(), this.getResources().getString(R.string.borrar_foto_album), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * @see PictureManagerComp
	 * */
	public PictureManagerComp getPictureManagerComp() {
		return pmc;
	}

	/**
	 * Procesar foto seleccioanda
	 * 
	 * @param photo
	 * @see Photo
	 * */
	@Override
	public void processPhotoSelected(Photo photo) {
		// A new intent is built for each selection, and the result comes back under request code
		// 0.
		Intent intent = new Intent(getActivity(), SlideShowSliderMode.class);
		/** desactivamos las animaciones entre actividades */
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("pos", pmc.getAlbum().getIndexByIdMedia(photo.getIdMedia()));
		ObjectTransporter.album = pmc.getAlbum();
		this.getActivity().startActivityForResult(intent, 0);
		this.getActivity().overridePendingTransition(R.anim.shade_appear, R.anim.delay);
	}

	/**
	 * @see Fragment
	 * */
	@Override
	public void onDestroy() {
		pmc.clearCache();
		super.onDestroy();
	}

	/**
	 * @see Fragment
	 * */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Terminar el proceso de una fotografia.
	 * */
	@Override
	public void processPicturesFinished() {
		DbFactory.validateAlbumConver(currentAlbum);
	}

}
