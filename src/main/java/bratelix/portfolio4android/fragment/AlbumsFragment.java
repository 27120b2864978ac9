package bratelix.portfolio4android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.AlbumManagerComp;
import bratelix.portfolio4android.comp.ui.CopyLinkFragmentDialog;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.flickr.actions.ShowBasicLimitExceedDialogAction;
import bratelix.portfolio4android.images.ImageFactory;
import bratelix.portfolio4android.interfaces.AlbumManagerInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.PhotosByAlbum;
import bratelix.portfolio4android.process.ProcessAlbumsImport;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.Constants;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.RegisterPictureException;
import bratelix.portfolio4android.util.Utils;

import java.util.List;

/**
 * Fragmento de la actividad principal
 * 
 */
public class AlbumsFragment extends Fragment implements AlbumManagerInterface {

	private final static String TAG = AlbumsFragment.class.getName();

	/**
	 * Static, so every instance shares the component set by the latest onCreateView. onResume and
	 * onDestroy check it for null before use; onDestroy lets it go, with its view and activity.
	 */
	public static AlbumManagerComp amc = null;
	static final public String INDEX = "index";
	private List<Album> albums;

	public static AlbumsFragment newInstance(int index) {
		AlbumsFragment f = new AlbumsFragment();
		Bundle args = new Bundle();
		args.putInt(INDEX, index);
		f.setArguments(args);
		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt(INDEX, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The instance is kept across configuration changes, so the albums field survives with it.
		this.setRetainInstance(true);
		List<Album> albumList = addAlbums();
		View welcomeView = inflater.inflate(R.layout.grid_albums, container,
				false);
		amc = (AlbumManagerComp) welcomeView.findViewById(R.id.grid_albums);
		amc.registerInterface(this);
		// The action bar statics are set before invalidateOptionsMenu, so the rebuilt menu reads
		// screen 0 and mode 0.
		ActionBarManager.actionBarScreen = 0;
		ActionBarManager.actionBarMode = 0;
		getActivity().invalidateOptionsMenu();
		amc.addAlbums(albumList);
		return welcomeView;
	}

	/**
	 * On any Throwable the field keeps its previous list, which is null on the first load, and
	 * that list is returned.
	 */
	private List<Album> addAlbums() {
		try {
			albums = DbFactory.getAllAlbums(true);
		} catch (Throwable er) {
		}

		return albums;
	}

	public AlbumManagerComp getAlbumManagerComp() {
		return amc;
	}

	public void show() {
	}

	@Override
	public void onResume() {
		// The Runnable runs right away on the calling thread. Any Throwable is swallowed, so
		// super.onResume is always reached.
		try {
			Runnable r = new Runnable() {

				@Override
				public void run() {
					if (amc != null) {
						amc.refreshMetadata();
					}
				}
			};
			r.run();

		} catch (Throwable er) {

		}
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean processAlbumsDelete(Album album) {
		return DbFactory.deleteAlbum(album.getId());
	}

	@Override
	public boolean processAlbumsUpdate(Album album) {
		return DbFactory.updateAlbum(album);
	}

	@Override
	public boolean processAlbumDuplicate(Album album) {
		return DbFactory.duplicateAlbum(album);
	}

	@Override
	public long processAlbumImportAddAlbum(Album album) {
		return DbFactory.addAlbum(album);
	}

	/**
	 * Returns 0 when the registration check gives null, when the premium limit is reached, when db
	 * is null, or when the photo is already in the album. Otherwise it returns the id of the new
	 * photo-album link.
	 */
	@Override
	public long processAlbumImportAddPhoto(Photo photo, Album album,
			boolean onlyLinked) throws RegisterPictureException {
		long photoAlbumId = 0;
		Boolean existsInApp = ImageFactory.checkRegisterPictureIntoApp(
				getActivity(), photo, onlyLinked);
		if (existsInApp != null) {
			if (Utils.isPremiumLimit() == false) {
				if (!existsInApp) {
					// si no existe, insertamos la foto
					photo.setId((int) DbFactory.addPhoto(photo));
				}
				// The photo is inserted before this check, so with db null it can be stored
				// without being linked to the album.
				if (DbFactory.db != null) {
					PhotosByAlbum photoByAlbum = DbFactory.getPhotoByAlbum(
							photo.getId(), album.getId());
					if (photoByAlbum == null) {
						photoAlbumId = DbFactory.addPhotoToAlbum(photo,
								album.getId());
					}
				}
			}
		}
		return photoAlbumId;
	}

	@Override
	public boolean processAlbumImportAddPhotoAsCover(Photo photo, Album album) {
		int rows = DbFactory.assignPhotoToAlbumCover(photo.getId(), album.getId());
		// A nonzero result from the assignment counts as success.
		return (rows != 0);
	}

	/**
	 * Se ha seleccionado un album y tenemos que mostrar el dialog de importar.
	 * 
	 * @param album
	 */
	@Override
	public void processAlbumSelected(final Album album) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getActivity().getString(R.string.import_album_message))
				.setTitle(getActivity().getString(R.string.importt))
				.setPositiveButton(getActivity().getString(R.string.importt),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (!MasterData.isPremiumUser) {
									int nPics = album.getPhotos().size();
									// The whole album is counted against the limit. With a limit
									// of 100, 95 stored and 10 in the album, 105 exceeds it, the
									// import is refused and the dialog stays open.
									if (DbFactory.getNumberAppPictures() + nPics > Constants.NUMBER_OF_PICTURES_NO_PREMIUM) {
										// si el album excede el limite, no
										// podemos importar el album
										ShowBasicLimitExceedDialogAction d = new ShowBasicLimitExceedDialogAction(
												getActivity());
										d.execute();
									} else {
										// se cierra el cuadro de dialogo
										amc.getLibraryComp().hide();
										// The library panel is hidden and the dialog closed before
										// the import starts.
										dialog.dismiss();
										importAlbum(album);
									}
								} else {
									// se cierra el cuadro de dialogo
									amc.getLibraryComp().hide();
									dialog.dismiss();
									importAlbum(album);
								}

							}

						})
				.setNegativeButton(getActivity().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void importAlbum(final Album album) {

		// "1" imports with onlyLink true and "2" with false. Any other value asks the user, but
		// only when some photo comes from the device.
		String type = Portfolio4androidApplication.getApplication().getAddPicturesType();

		// Antes de proceder con la importacin, hay que determinar si
		// hay que preguntar al usuario o se utilizar el metodo establecido
		// en preferencias.
		//
		// Primero valoramos la opcion de configuracion sobre si se importa una
		// foto con la opcion de enlace directo o no.
		if (type.equals("1")) {
			executeImportAlbum(album, true);
		} else if (type.equals("2")) {
			executeImportAlbum(album, false);
		} else {
			// Sino en funcion de si tenemos alguna foto que es enlace directo o
			// imagen propia.
			// si todos son fotos enlazadas solo se pide sobre si copiarlas o no
			boolean fromDevice = false;
			for (Photo photo : album.getPhotos()) {
				if (photo.isFromDevice()) {
					fromDevice = true;
					break;
				}
			}
			if (fromDevice) {
				// One or more photos are pulled from the device, so ask the
				// user
				final CopyLinkFragmentDialog copyLink = new CopyLinkFragmentDialog(
						getActivity());
				copyLink.show();
				// The listener fires on every dismissal, including cancel, so the import runs with
				// whatever onlyLinked() reports at that moment.
				copyLink.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						executeImportAlbum(album, copyLink.onlyLinked());
					}
				});
			} else {
				Log.d(TAG, "no device");
				executeImportAlbum(album, false);
			}
		}
	}

	private void executeImportAlbum(final Album album, boolean onlyLink) {
		// The interface registered on amc is passed on; in onCreateView that is this fragment.
		ProcessAlbumsImport pai = new ProcessAlbumsImport(getActivity(), amc,
				amc.getAlbumManagerInterface(), album);
		pai.execute(onlyLink);
	}

	@Override
	public List<Album> processReloadAlbums() {
		return addAlbums();
	}

	@Override
	public void processAlbumsFinished() {

	}

	@Override
	public void onDestroy() {
		if (amc != null) {
			// Because amc is static, this clears the cache of the shared component.
			amc.clearImageCache();
			amc = null;
		}
		super.onDestroy();
	}
}
