/*
 * Receives the result of an asynchronous media query and turns its rows into albums, grouping each
 * image under the name of its parent folder. Each row becomes a Photo linked to an Album. The
 * album list, in order of first appearance, goes with the query token to the cookie, which is
 * either a SourcePicker or a LibraryFragment. Results are dropped if the owning activity is gone
 * or finishing, but the cursor is closed either way.
 */
package bratelix.portfolio4android.util;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import bratelix.portfolio4android.comp.ui.SourcePicker;
import bratelix.portfolio4android.fragment.LibraryFragment;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyQueryHandler extends AsyncQueryHandler{

	//Columnas
	private final static String							columnTypeMediaID					= "_id";	//$NON-NLS-1$
	private final static String							columnTypeMediaTITLE				= "title";	//$NON-NLS-1$
	private final static String							columnTypeMediaDATA					= "_data";	//$NON-NLS-1$

	private static final String							TAG									= "MyQueryHandler";

	//Referencias
	private WeakReference<Activity>						mMyActivity;
	private static List<Album>							albums;
	private static HashMap<String, Album>				mapaAlbumes;
	private static Album								album;
	private static Photo								photo;										//par usuario
	private static Activity								activity;

	//Parametros para crear el objeto Photo
	private static String	albumName;
	private static String	path;
	private static String	name;
	private static String[] paths;
	

	public MyQueryHandler(Context context) {
		super(context.getContentResolver());
		// The context must be an Activity, or the cast throws. Holding it weakly means a running
		// query does not keep the activity alive.
		mMyActivity = new WeakReference<Activity>((Activity) context);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		Log.d(TAG, "Procesando resultados query");

		activity = mMyActivity.get();
		if (activity != null && !activity.isFinishing()) {
			// Buscando las columnas
			if (cursor != null) {
				//Hacer lo que sea con el cursor
				int columnDATA;
				int columnID;
				int columnNAME;

				// All three columns are required: a projection without _data, _id or title makes
				// getColumnIndexOrThrow throw.
				columnDATA = cursor.getColumnIndexOrThrow(columnTypeMediaDATA);
				columnID = cursor.getColumnIndexOrThrow(columnTypeMediaID);
				columnNAME = cursor.getColumnIndexOrThrow(columnTypeMediaTITLE);

				albums = new ArrayList<Album>();
				mapaAlbumes = new HashMap<String, Album>();

				int cantidad = cursor.getCount();
				for(int i = 0; i < cantidad; i++) {
					cursor.moveToPosition(i);

					path = cursor.getString(columnDATA);
					int ID = cursor.getInt(columnID);
					name = cursor.getString(columnNAME);

					//Sacando el nombre del album padre a partir del path de la imagen
					paths = path.split("/");
					if(paths.length == 1){
						//es la raiz 
						albumName = paths[paths.length-1];
					}else if(paths.length == 0){
						//es la raiz 
						albumName = path;
					}else{
						//El album es el directorio padre de la imagen
						albumName = paths[paths.length - 2];
					}

					//Armando el objeto photo
					photo = new Photo();

					photo.setPath(path);
					photo.setIdMedia(ID);
					photo.setIdMediaSource(ID);
					photo.setFileName(name);
					photo.setSource(Source.createSource(token));
					
					//Armando el objeto Album
					if(mapaAlbumes.get(albumName) == null){
						album = new Album();

						album.setName(albumName);
						album.setIdMediaPhotoThumbnail(photo.getIdMedia());

						mapaAlbumes.put(albumName, album);
						albums.add(album);
					}

					album = mapaAlbumes.get(albumName);
					album.addPhoto(photo);
					photo.setAlbum(album);
				}

				// The cookie's exact class is compared, so a subclass of either receiver falls
				// through to the error log and gets no albums.
				if (cookie.getClass().equals(SourcePicker.class)) {
					((SourcePicker) cookie).setListAlbums(albums, token);
				}else if (cookie.getClass().equals(LibraryFragment.class)) {
					((LibraryFragment) cookie).setListLibrary(albums, token);
				}else {
					Log.e(TAG, "No se ha recibido el SourcePicker");
				}
			}
		}
		if (cursor != null)
			cursor.close();
	}
}
