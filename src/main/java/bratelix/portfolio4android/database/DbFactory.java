package bratelix.portfolio4android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.AlbumsByPortfolio;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.PhotosByAlbum;
import bratelix.portfolio4android.pojo.Portfolio;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que incluye los métodos estáticos para crear los ContentValues de las sentencias
 * a la base de datos así como los métodos para acceder a la misma, usando los métodos
 * encapsulados en el objeto DbAdapter estático.
 */
public class DbFactory {
	
	/**
	 * Ids are concatenated into the where strings, so no selection arguments are passed.
	 */
	private static final String[] NO_ARGS = new String[0];
	private static final String TAG = DbFactory.class.toString();
	
	/**
	 * Shared scratch field. Each builder assigns a new instance and returns it.
	 */
	private static ContentValues cv;
	/**
	 * Must be assigned before any other method here runs. Only getNumberAppPictures checks it for
	 * null.
	 */
	public static DbAdapter db;
	private static List<Album> list;
	
	public static ContentValues album(Album a){
		cv = new ContentValues();
		cv.put("name", a.getName());
		return cv;		
	}
	
	public static ContentValues portfolio(Portfolio p){
		cv = new ContentValues();
		cv.put("name", p.getName());
		return cv;		
	}	

	/**
	 * Obtiene un ContentValues con los datos correspondientes a la clase de foto
	 * @param p la foto
	 * @return Objeto con los datos para actualizar o insertar en base de datos
	 */	
	private static ContentValues photo(Photo p){
		cv = new ContentValues();
		cv.put("title", p.getTitle());
		cv.put("description", p.getDescription());
		cv.put("thumbnail_url", p.getPathThumbnail());
		cv.put("file_name", p.getFileName());
		cv.put("id_media", p.getIdMedia());
		cv.put("id_media_source", p.getIdMediaSource());
		cv.put("id_flickr", p.getIdFlickr());
		cv.put("id_fivehundredpx", p.getId500px());
		cv.put("id_dropbox", p.getIdDropbox());
		return cv;
	}
	
	/**
	 * Obtiene un ContentValues con los datos correspondientes al dato de las fotos de un álbum
	 * @param p la foto
	 * @return Objeto con los datos para actualizar o insertar en base de datos
	 */	
	public static ContentValues photoByAlbum(Photo p, int idAlbum, int customOrder){
		cv = new ContentValues();
		cv.put("id_album", idAlbum);
		cv.put("id_photo", p.getId());
		// custom_order is 1-based. addPhotoToAlbum passes the link count plus one.
		cv.put("custom_order", customOrder);
		return cv;
	}	
	
	/**
	 * Obtiene un ContentValues con los datos correspondientes al dato de los álbumes de un portfolio
	 * @param a el álbum
	 * @return Objeto con los datos para actualizar o insertar en base de datos
	 */	
	public static ContentValues albumByPortolio(Album a, int idPortfolio, int customOrder){
		cv = new ContentValues();
		cv.put("id_portfolio", idPortfolio);
		cv.put("id_album", a.getId());
		cv.put("custom_order", customOrder);		
		return cv;
	}
	
	/**
	 * Obtiene un ContentValues con los datos correspondientes a la clase de WherePhotosByAlbum
	 * @param idPhoto id de la photo
	 * @param idAlbum id del album al que pertenece photo
	 * @return Objeto con los datos para actualizar o insertar en base de datos
	 */	
	public static ContentValues wherePhotosByAlbum(int idPhoto, int idAlbum){
		cv = new ContentValues();
		cv.put("id_album", idAlbum);
		cv.put("id_photo", idPhoto);
		return cv;
	}		
	
	/**
	 * Obtiene una lista de álbumes partiendo de un cursor.
	 * @param c El cursor de partida para los datos
	 * @return Una lista con los álbumes del cursor
	 */
	public static List<Album> albums(Cursor c){

		list= new ArrayList<Album>();
			
		// Reads every row from position 0 whatever the cursor's current position, and leaves the
		// cursor on the last row.
		for (int i=0; i<c.getCount(); i++){
			c.moveToPosition(i);
			Album a = new Album();
			a.setId(c.getInt(c.getColumnIndex("_id")));
			a.setName(c.getString(c.getColumnIndex("name")));
			a.setIdPhotoThumbnail(c.getInt(c.getColumnIndex("id_photo_thumbnail")));							
			list.add(a);
		} // del for
		return list;			
	}	  	    
	
    /**
     * Borra un registro en base de datos. El borrado del registro en base de datos
     * conlleva varios pasos:
     * 1. Desde qué álbumes se ha incluido el registro
     * 2. En esos álbumes, si ha sido asignada al valor URI de la portada del álbum
     * 2.1 Si ha sido así, se quita la portada del álbum
     * 3. Borrar la photo en todos los álbumes donde se había incluido la foto
     * 4. Borrar el registro en base de datos.
     * @param key El id de registro o el idMedia
     * @param id El valor id de registro o idMedia
     * @return true si se ha se ha borrado el registro. false en caso contrario
     */
    private static boolean deletePhotoExec(String key, int id) {

    	// key is the column matched: "_id" when called from deletePhoto, "id_media" when called
    	// from deletePhotoByIdMedia.
    	boolean retorno = true;
    	
    	ContentValues cvPhotos = new ContentValues();
    	cvPhotos.put(key, id);
    	// Query #1		
   	    Cursor cPhoto = db.getPhotoByValues(cvPhotos);
   	    // No cursor means there is nothing to delete, so this returns false without touching any
   	    // table.
   	    if (cPhoto==null){
   	    	Log.w(TAG, "Ninguna photo encontrada para borrar!?");
   	    	retorno = false;   	    
   	    }else{
   	    	
   			List<Photo> listaPhotos = db.getListOfPhotosFromCursor(cPhoto);
   			
   			// When key matches several rows, only the first photo returned is deleted; the others
   			// stay.
   			if(listaPhotos != null && listaPhotos.size() >= 1){
   				// la photo
   				Photo photo = listaPhotos.get(0);
   				
   				// Veamos si ha sido asignada como thumbnail de algún álbum. Vamos a recuperar
   				// todos esos álbumes
   				// Query #2
   				Cursor cAlbums = db.getAlbumsByWhereSentence("id_photo_thumbnail = " + photo.getId());
   				
   				List<Album> listaAlbumes = db.getListOfAlbumsFromCursor(cAlbums);
   				// Si ha sido así, se deja el álbum sin thumbnail
   				int numAlbumTemp = 0;
   				// Covers are cleared before links and the photo row are deleted, so no album is
   				// left pointing at a removed photo. If an update changes no row, this returns
   				// false at once: covers already cleared stay cleared, and neither links nor the
   				// photo row are touched.
   				for (Album a : listaAlbumes){
   					
   	    			cvPhotos = new ContentValues();
   	    			cvPhotos.put("_id", a.getId());
   	    			// Cover id 0 means the album has no cover. validateAlbumConver writes the same
   	    			// value for an empty album.
   	    			cvPhotos.put("id_photo_thumbnail", 0);
   	    			// Update #1				
   	    			numAlbumTemp = db.updateAlbum(cvPhotos, "_id = " + a.getId(), NO_ARGS);
    				if (numAlbumTemp==0){
    					Log.e(TAG, "No se ha podido actualizar el album "+ a.getId() +" para quitar la foto "+ photo.getId() +" de su album");
    					return false;
    				}
   				} // del for
   				
   				// Borramos la photo de todos los álbumes.
   				cvPhotos = new ContentValues();
   				cvPhotos.put("id_photo", photo.getId());
   				int numReferenciasBorradas = 0;
   				for (PhotosByAlbum pa : Utils.safe(db.getListOfPhotosByAlbumsFromCursor(db.getPhotosByAlbumByValues(cvPhotos)))){
   					cvPhotos.put("id_album", pa.getIdAlbum());
   	   				// Del #1
   					numReferenciasBorradas += db.deletePhotoFromAlbum(cvPhotos);
   				}
   				// A photo in no album is normal, so this only logs and does not change the result.
   				if (numReferenciasBorradas==0){
   					// No está en ningún álbum.
   					Log.w(TAG, "No se ha borrado la foto de ningun album");
   				}
   				// Por último, Borramos la photo del registro de todo
   	    		// Del #2		
   				int numBorrados = db.deletePhoto("_id = " + photo.getId(), NO_ARGS);
    			if (numBorrados==0){
    				Log.e(TAG, "Error al borrar la foto => " + photo.getId());
    				retorno = false;		
    			}
    			
   			}else{
   				Log.w(TAG, "Error al recuperar photo de cursor");
   				retorno = false;
   			}  
   	    }	    
		return retorno;
    }	
	
    /**
     * Borra un álbum en base de datos. El borrado del registro en base de datos
     * conlleva varios pasos:
     * 1. Borrar las fotos asociadas al álbum
     * 2. Borrar el registro en base de datos.
     * @param idAlbum El id del álbum que borrar
     * @return true si se ha se ha borrado el álbum. false en caso contrario     
     */
    public static boolean deleteAlbum(int idAlbum) {

    	// Link rows are removed first and their count is not checked. The result reflects only
    	// whether the album row was deleted, and photo rows remain.
    	ContentValues cvAlbum = new ContentValues();
    	// Borramos las fotos del álbum
	    cvAlbum.put("id_album", idAlbum);
		db.deletePhotosFromAlbum(cvAlbum);
    	boolean retorno = true;    	    	
    	int numBorrados = db.deleteAlbum("_id = " + idAlbum, NO_ARGS);
		if (numBorrados==0){
			retorno = false;			
		}
		return retorno;
    }	    
    
    /**
     * Borra un portfolio en base de datos. El borrado del registro en base de datos
     * conlleva varios pasos:
     * 1. Borrar las relaciones del portfolio con sus álbumes
     * 2. Borrar el registro en base de datos.
     * @param idPortfolio El id del portfolio que borrar
     * @return true si se ha se ha borrado el portfolio. false en caso contrario     
     */
    public static boolean deletePortfolio(int idPortfolio) {
  
    	// Same pattern as deleteAlbum. Only the album links go and album rows remain; the result
    	// reflects only the portfolio row.
    	ContentValues cvPortfolio = new ContentValues();
    	// Borramos los álbumes del portfolio
	    cvPortfolio.put("id_portfolio", idPortfolio);
		db.deleteAlbumsFromPortfolio(cvPortfolio);
    	boolean retorno = true;    	
    	int numBorrados = db.deletePortfolio("_id = " + idPortfolio, NO_ARGS);
		if (numBorrados==0){
			retorno = false;			
		}
		return retorno;
    }	        
    
    /**
     * Borra un registro en base de datos. El borrado del registro en base de datos
     * conlleva varios pasos:
     * 1. Desde qué álbumes se ha incluido el registro
     * 2. En esos álbumes, si ha sido asignada al valor URI de la portada del álbum
     * 2.1 Si ha sido así, se quita la portada del álbum
     * 3. Borrar la photo en todos los álbumes donde se había incluido la foto
     * 4. Borrar el registro en base de datos.
     * @param idPhoto El id de registro
     * @return true si se ha se ha borrado el registro. false en caso contrario
     */
    public static boolean deletePhoto(int idPhoto) {
    	
    	return deletePhotoExec("_id", idPhoto);
    }    	
    
    /**
     * Borra un registro en base de datos. El borrado del registro en base de datos
     * conlleva varios pasos:
     * 1. Desde qué álbumes se ha incluido el registro
     * 2. En esos álbumes, si ha sido asignada al valor URI de la portada del álbum
     * 2.1 Si ha sido así, se quita la portada del álbum
     * 3. Borrar la photo en todos los álbumes donde se había incluido la foto
     * 4. Borrar el registro en base de datos.
     * @param idMedia El id de registro de media
     * @return true si se ha se ha borrado el registro. false en caso contrario     
     */
    public static boolean deletePhotoByIdMedia(int idMedia) {

    	return deletePhotoExec("id_media", idMedia);
    }
    
    /**
     * Método que retorna el número de fotos que hay en un álbum
     * @param idAlbum El id del de registro de álbum
     * @return Número de fotos en el álbum
     */
    public static int getNumPhotosByAlbum(int idAlbum) {
    	// Query #1
		Cursor c = db.getPhotosByAlbumByWhereSentence("id_album = " + idAlbum);
		// This counts link rows only, so it can exceed the size of getPhotosByAlbum when a link
		// points at a photo row that is gone.
		int num = c.getCount();
		c.close();
		return num;
    }
    
    /**
     * Método que retorna el número de álbumes que hay en un portfolio
     * @param idPortfolio El id del de registro de portfolio
     * @return Número de álbumes en el portfolio
     */
    public static int getNumAlbumsByPortfolio(int idPortfolio) {
    	// Query #1
		Cursor c = db.getAlbumsByPortfolioByWhereSentence("id_portfolio = " + idPortfolio);
		return c.getCount();
    }    
    
    /**
     * Método que retorna todas las fotos que pertenecen a un álbum
     * @param idAlbum El id del de registro del álbum
     * @return Lista de fotos del álbum
     */
    public static List<Photo> getPhotosByAlbum(int idAlbum) {
    	// La lista de fotos por álbum con el order correspondiente
		Cursor c = db.getPhotosByAlbumByWhereSentence("id_album = " + idAlbum, "custom_order");
		List<Photo> lista = new ArrayList<Photo>();		
		// One ContentValues is reused. "_id" is overwritten on each row, so every lookup matches a
		// single photo id.
		ContentValues cv = new ContentValues();
		// Recorremos los registros
		for (int i=0; i<c.getCount(); i++){
			
			c.moveToPosition(i);
			cv.put("_id", c.getInt(c.getColumnIndex("id_photo")));
			Cursor cursorPhoto = db.getPhotoByValues(cv);
			// Links whose photo row is gone are skipped, so the list can be shorter than the link
			// count. The list follows custom_order.
			if (cursorPhoto!=null && cursorPhoto.getCount()>0){
				Photo p = db.getListOfPhotosFromCursor(cursorPhoto).get(0);			
				p.setSource(Source.createSource(Source.KIND_P4D));
				lista.add(p);
			}
			if (cursorPhoto!=null)
				cursorPhoto.close();
		}
		c.close();
		return lista;
    }    
    
    /**
     * Método que retorna todas las álbumes que pertenecen a un portfolio
     * @param idPortfolio El id del de registro del portfolio
     * @return Lista de álbumes del portfolio
     */
    public static List<Album> getAlbumsByPortfolio(int idPortfolio) {
    	return getAlbumsByPortfolio(idPortfolio, false);
    }
    
    /**
     * Método que retorna todas las álbumes que pertenecen a un portfolio
     * @param idPortfolio El id del de registro del portfolio
     * @param includePictures true para retornar las fotos del albúm, false en caso contrario
     * @return Lista de álbumes del portfolio
     */
    public static List<Album> getAlbumsByPortfolio(int idPortfolio, boolean includePictures) {
    	// La lista de álbumes por portfolio con el order correspondiente
		Cursor c = db.getAlbumsByPortfolioByWhereSentence("id_portfolio = " + idPortfolio, "custom_order");
		List<Album> lista = new ArrayList<Album>();		
		ContentValues cv = new ContentValues();
		// Recorremos los registros
		for (int i=0; i<c.getCount(); i++){
			
			c.moveToPosition(i);
			cv.put("_id", c.getInt(c.getColumnIndex("id_album")));
			Cursor cursorAlbum = db.getAlbumByValues(cv);
			Utils.logCursor(cursorAlbum, "Albums portfolio:" + idPortfolio);
			if (cursorAlbum.getCount()>0){
				Album a = db.getListOfAlbumsFromCursor(cursorAlbum).get(0);			
				lista.add(a);
				// With includePictures, each album costs one query for its links plus one per
				// photo.
				if (includePictures){
					a.setPhotos(getPhotosByAlbum(a.getId()));
				}
			}
		}
		return lista;
    } 
    
    /**
     * Método que da de alta una foto en base de datos
     * @param p La foto dar de alta
     * @return El id del registro insertado en base de datos
     */
    public static long addPhoto(Photo p){		
    	return db.addPhoto(photo(p));
	} 
    
	public static int deletePhotoFromAlbum(int idPhoto, int idAlbum) {
	    
		cv = new ContentValues();
		cv.put("id_photo", idPhoto);
		cv.put("id_album", idAlbum);
		return db.deletePhotoFromAlbum(cv);
	}  	    
	
	public static int deleteAlbumFromPortfolio(int idAlbum, int idPortfolio) {
		    
			cv = new ContentValues();
			cv.put("id_portfolio", idPortfolio);
			cv.put("id_album", idAlbum);
			return db.deleteAlbumFromPortfolio(cv);
	}
	
    /**
     * Método que da de alta las fotos en un álbum en bdd
     * @param p La photo dar de alta
     * @param idAlbum El id del álbum que almacenará la photo     
     * @return El id del registro insertado en base de datos
     */
	public static long addPhotoToAlbum(Photo p, int idAlbum) {
	    
		// This appends at the end. custom_order is the current link count plus one, so an album
		// with 3 photos gives the new one order 4. That holds only while orders stay 1..n without
		// gaps, as setOrderAtPhotosByAlbum keeps them.
		int numPhotos = getNumPhotosByAlbum(idAlbum);
		return db.addPhotoToAlbum(photoByAlbum(p, idAlbum, numPhotos + 1));
	}		
	
	public static long addAlbumToPortfolio(Album a, int idPortfolio) {
	    
		// Same rule as addPhotoToAlbum: a portfolio with 2 albums gives the new one order 3.
		int numAlbums = getNumAlbumsByPortfolio(idPortfolio);
		cv = albumByPortolio(a, idPortfolio, numAlbums + 1);
		return db.addAlbumToPortfolio(cv);
	}	
    
    /**
     * Método que asigna una foto como portada de un álbum
     * @param idPhoto El id de registro de la photo asignar a la portada del álbum
     * @param idAlbum El id del álbum que tendrá almacenada la photo como portada   
     * @return El número de registros actualizados, o -1 si el id del álbum es 0
     */
	public static int assignPhotoToAlbumCover(int idPhoto, int idAlbum) {
		
		// -1 means the update was not attempted: album id 0 skips it. idPhoto 0 clears the cover.
		int retorno = -1;
		if (idAlbum!=0){
			cv =  new ContentValues();
		    cv.put("id_photo_thumbnail", idPhoto);
		    retorno = db.updateAlbum(cv, "_id = " + idAlbum, new String[]{});
		}
		return retorno;
	}
    
    /**
     * Método que asigna una foto como portada de un portfolio
     * @param idPhoto El id de registro de la photo asignar a la portada
     * @param idPortfolio El id del portfolio que tendrá almacenada la photo como portada   
     * @return El número de registros actualizados
     */
	public static int assignPhotoToPortfolioCover(int idPhoto, int idPortfolio) {
		
		cv =  new ContentValues();
	    // The id passed as idPhoto is written to id_album_thumbnail. validatePortfolioConver
	    // passes an album's cover photo id here.
	    cv.put("id_album_thumbnail", idPhoto);
	    return db.updatePortfolio(cv, "_id = " + idPortfolio, new String[]{});
	}
    
    /**
     * Método que da de alta una album en base de datos
     * @param a El álbum dar de alta
     * @return El id del registro insertado en base de datos
     */
	public static long addAlbum(Album a) {

		ContentValues values = album(a);
		values.put("id_photo_thumbnail", a.getIdPhotoThumbnail());
		return db.addAlbum(values);
	}	
    
    /**
     * Método que da de alta una portfolio en base de datos
     * @param p El portfolio dar de alta
     * @return El id del registro insertado en base de datos
     */
	public static long addPortfolio(Portfolio p) {

		return db.addPortfolio(portfolio(p));
	}			
    
    /**
     * Método que recupera un registro de Photo en base de datos.
     * @param idPhoto El id de la photo que recuperar
     * @return el objeto recuperado
     */
	public static Photo getPhoto(int idPhoto) {

		Photo retorno = null;
		Cursor c = db.getPhotoById(idPhoto);
		
		if (c!=null && c.getCount()>0){
			if (db.getListOfPhotosFromCursor(c).size()>0){
				retorno = db.getListOfPhotosFromCursor(c).get(0);
			}
		}
		return retorno;
	}
	
    /**
     * Método que recupera la imagen por el valor idMediaSource desde base de datos
     * @param idMediaSource El valor idMediaSource según source (flickr, 500px, dropbox)     
     * @return la photo recuperada
     */
	public static Photo getPhotoByIdMediaSource(int idMediaSource) {

		Photo retorno = null;
		
		// 0 is treated as unset: the method returns null without querying.
		if (idMediaSource!=0){
    		cv = new ContentValues();
    		cv.put("id_media_source", idMediaSource);
    		
    	    Cursor c = db.getPhotoByValues(cv);
    	    
    	    if (c!=null && c.getCount()>0){
    			retorno = db.getListOfPhotosFromCursor(c).get(0);
    	    }
		}
		return retorno;
	}    
    
    /**
     * Método que recupera la imagen por el valor idMedia desde base de datos
     * @param idMedia El valor idMedia a recuperar
     * @return la photo recuperada
     */
	public static Photo getPhotoByIdMedia(int idMedia) {

		Photo retorno = null;
		
		// 0 is treated as unset: the method returns null without querying.
		if (idMedia!=0){
    		cv = new ContentValues();
    		cv.put("id_media", idMedia);
    		
    	    Cursor c = db.getPhotoByValues(cv);
    	    
    	    if (c!=null && c.getCount()>0){
    	      	if (db.getListOfPhotosFromCursor(c).size()>0){
    	    		retorno = db.getListOfPhotosFromCursor(c).get(0);
    	      	}
    	    }
		}
		return retorno;
	}	
	
	/**
	 * Método que recupera la imagen por el valor idFlickr desde base de datos
	 * @param idFlickr El valor idFlickr a recuperar
	 * @return La foto recuperada
	 */
	public static Photo getPhotoByIdFlickr(String idFlickr) {
		
		Photo retorno = null;

 		cv = new ContentValues();
 		cv.put("id_flickr", idFlickr);
 		
 	    Cursor c = db.getPhotoByValues(cv);
 	    
 	    if (c!=null && c.getCount()>0){
 			retorno = db.getListOfPhotosFromCursor(c).get(0);
 	    }
 	    
		return retorno;
	}
	
	/**
	 * Método que recupera la imagen por el valor id500px desde base de datos
	 * @param idF500px El valor id500px a recuperar
	 * @return La foto recuperada
	 */
	public static Photo getPhotoById500px(String idF500px) {
		
		Photo retorno = null;

 		cv = new ContentValues();
 		cv.put("id_fivehundredpx", idF500px);
 		
 	    Cursor c = db.getPhotoByValues(cv);
 	    
 	    if (c!=null && c.getCount()>0){
 			retorno = db.getListOfPhotosFromCursor(c).get(0);
 	    }
 	    
		return retorno;
	}	
	
	/**
	 * Método que recupera la imagen por el valor idDropbox desde base de datos
	 * @param idDropbox El valor idDropbox a recuperar
	 * @return La foto recuperada
	 */
	public static Photo getPhotoByIdDropbox(String idDropbox) {
		
		Photo retorno = null;

 		cv = new ContentValues();
 		cv.put("id_dropbox", idDropbox);
 		
 	    Cursor c = db.getPhotoByValues(cv);
 	    
 	    if (c!=null && c.getCount()>0){
 			retorno = db.getListOfPhotosFromCursor(c).get(0);
 	    }
 	    
		return retorno;
	}		
	
    /**
     * Método que recupera todas las imágenes desde base de datos
     * @return las imágenes
     */
    public static List<Photo> getAllPhotos(){
    	
		Cursor c = db.getPhotosByWhereSentence("");
		return db.getListOfPhotosFromCursor(c);
    }
	
    /**
     * Método que recupera todas las imágenes que contengan ese texto desde base de datos
     * @param text texto por el que buscar la imagen
     * @return las imágenes
     */
    public static List<Photo> getPhotosByText(String text){
    	
    	// Se escapan las comillas simples para no romper el literal SQL
    	text = text.toUpperCase().replace("'", "''");
		// text must not be null. The % on both sides matches the text anywhere in the title or the
		// description.
		String where = "title like upper('%" + text + "%') or description like upper('%" + text + "%')";
		Cursor c = db.getPhotosByWhereSentence(where);
		return db.getListOfPhotosFromCursor(c);
    }    
    
    /**
     * Consulta sin filtros los albumes
     * @return la lista de álbumes
     */
    public static List<Album> getAllAlbums(){
    	return getAllAlbums(false);
    }
    
    /**
     * Consulta sin filtros los albumes
     * @param withPhotos true para recueperar también las fotos del álbum. false en caso contrario
     * @return la lista de álbumes
     */
    public static List<Album> getAllAlbums(boolean withPhotos){
    	
		Cursor c = db.getAlbumsByWhereSentence("");
		List<Album> listaAlbumes = db.getListOfAlbumsFromCursor(c);
		
		if (withPhotos){
			// Photos are attached to the albums in place, so both branches return the same list.
			for(Album a: Utils.safe(listaAlbumes)){	
				List<Photo> listaFotos = getPhotosByAlbum(a.getId());
				a.setPhotos(listaFotos);			
			}
			return listaAlbumes;	
		}else{
			return listaAlbumes;
		}
			
    }
    
    
    /**
     * Consulta sin filtros los portfolios
     * @param withAlbums true para recuperar también los álbumes del portfolio
     * @return la lista de portfolios
     */
    public static List<Portfolio> getAllPortfolios(boolean withAlbums){

		Cursor c = db.getPortfoliosByWhereSentence("");		
	    List<Portfolio> listaPortfolios = db.getListOfPortfoliosFromCursor(c);
	    
        if (withAlbums){	
			for(Portfolio p : Utils.safe(listaPortfolios)){	
				List<Album> listaAlbumes = getAlbumsByPortfolio(p.getId());
				p.setAlbums(listaAlbumes);
			}	        		
		}
		return listaPortfolios;    	
    }	
    
	/**
	 * Asigna un order a las fotos de un álbum. 
	 * @param listaFotos Listado de fotos en un órden dado
	 * @param idAlbum El id del álbum del que es el listado de fotos
	 * @return true si va todo ok
	 */
    public static boolean setOrderAtPhotosByAlbum(List<Photo> listaFotos, int idAlbum){
    	
    	// Orders are 1-based and follow the list order. The counter only advances when an update
    	// hits exactly one row, so a failed photo leaves no gap. For A, B, C with B failing, A
    	// gets 1 and C gets 2. Failures are only logged.
    	int order = 1;
    	for(Photo p: Utils.safe(listaFotos)){
    		
    		ContentValues cv =  new ContentValues();			
    	    cv.put("custom_order", order);
    		int res = db.updatePhotoFromAlbum(cv, "id_album = " + idAlbum + " AND id_photo = " +  p.getId(), NO_ARGS);
    		
    		if (res!=1){
    			Log.w(TAG, "No se ha podido actualizar la foto " + p.getId() +" del album "+ idAlbum + " con cursomOrder " + order);
    		}else{
    			order++;    			
    		}    		    		
    	}   // del bucle     	
    	return true;
    }	    
    
    /**
     * Actualiza una photo vía parámetro. 
     * @param p La foto a actualizar
     * @return true si ok, false en otro caso
     */
    public static boolean updatePhoto(Photo p){

    	// photo(p) holds no "_id", so the row is chosen by p.getId(). Returns true when at least
    	// one row was updated.
    	int numActualizados = db.updatePhoto(photo(p), "_id = " + p.getId(), NO_ARGS);
		return numActualizados!=0;
    }	    
    
    /**
     * Actualiza un album vía parámetro. 
     * @param a El álbum a actualizar
     * @return true si ok, false en otro caso
     */
    public static boolean updateAlbum(Album a){

    	int numActualizados = db.updateAlbum(album(a), "_id = " + a.getId(), NO_ARGS);
		return numActualizados!=0;
    }	    
    
    /**
     * Actualiza un portfolio vía parámetro. 
     * @param p el portfolio a actualizar
     * @return true si ok, false en otro caso
     */
    public static boolean updatePortfolio(Portfolio p){

    	int numActualizados = db.updatePortfolio(portfolio(p), "_id = " + p.getId(), NO_ARGS);
		return numActualizados!=0;
    }	

	/**
	 * Método que recupera un álbum por su registro de identificador
	 * @param idAlbum El id del registro
	 * @return el álbum
	 */
	public static Album getAlbum(int idAlbum) {

		Cursor c = db.getAlbumById(idAlbum);
		Album a = null;
		if (c!=null &&  c.getCount()>0){
			a = db.getListOfAlbumsFromCursor(c).get(0);
		}		
		return a;		
	}
	
	/**
	 * Método que recupera un portfolio por su registro de identificador
	 * @param idPortfolio El id del registro
	 * @return el portfolio
	 */
	public static Portfolio getPortfolio(int idPortfolio) {

		Cursor c = db.getPortfolioById(idPortfolio);
		Portfolio p = null;
		if (c!=null &&  c.getCount()>0){
			p = db.getListOfPortfoliosFromCursor(c).get(0);
		}		
		return p;		
	}		

	/**
	 * Método que recupera los álbumes en los que una foto aparece
	 * @param idPhoto El id de la foto
	 * @return la lista de álbumes
	 */
	public static List<Album> getAlbumsByPhoto(int idPhoto) {

		cv = new ContentValues();
		cv.put("id_photo", idPhoto);
		Cursor c = db.getPhotosByAlbumByValues(cv);		
		List<PhotosByAlbum> lista = db.getListOfPhotosByAlbumsFromCursor(c);
		List<Album> listaAlbumes = new ArrayList<Album>();
		
		// An album id with no album row adds null to the list.
		for(PhotosByAlbum pa : Utils.safe(lista)){
			listaAlbumes.add(getAlbum(pa.getIdAlbum()));
		}			
		return listaAlbumes;		
	}	

	/**
	 * Método que recupera los portfolios en los que una foto aparece
	 * @param idPhoto El id de la foto
	 * @return la lista de portfolios
	 */
	public static List<Portfolio> getPortfoliosByPhoto(int idPhoto) {	
		
		List<Album> listaAlbumes = getAlbumsByPhoto(idPhoto);
		List<Portfolio> listaPortfolios = new ArrayList<Portfolio>();
		
		for(Album a: listaAlbumes){	
			
			cv = new ContentValues();
			cv.put("id_album", a.getId());
			Cursor c = db.getAlbumsByPortfolioByValues(cv);		
			List<AlbumsByPortfolio> listaAlbumesPortafolio = db.getListOfAlbumsByPortfolioFromCursor(c);
			
			for(AlbumsByPortfolio albumPortafolio : Utils.safe(listaAlbumesPortafolio)){
				// A photo in several albums of one portfolio adds that portfolio once per album. A
				// missing portfolio row adds null.
				listaPortfolios.add(getPortfolio(albumPortafolio.getIdPortfolio()));
			}					
		}			
		return listaPortfolios;		
	}	

	/**
	 * Método que recupera la photo de un album dado
	 * @param idPhoto El id de la foto
	 * @param idAlbum El id del álbum
	 * @return la foto
	 */
	public static PhotosByAlbum getPhotoByAlbum(int idPhoto, int idAlbum) {
		
		cv = new ContentValues();
		cv.put("id_album", idAlbum);
		cv.put("id_photo", idPhoto);
		Cursor c = db.getPhotosByAlbumByValues(cv);
		PhotosByAlbum retorno = null;
 	    
 	    if (c!=null && c.getCount()>0){
 			retorno = db.getListOfPhotosByAlbumsFromCursor(c).get(0);
 	    }
 	    
		return retorno;		
	}

	/**
	 * Método que recupera el álbum de un portfolio
	 * @param idAlbum El id del álbum
	 * @param idPortfolio El id del portfolio
	 * @return la relación del álbum con el portfolio
	 */
	public static AlbumsByPortfolio getAlbumByPortfolio(int idAlbum, int idPortfolio) {
		
		cv = new ContentValues();
		cv.put("id_portfolio", idPortfolio);
		cv.put("id_album", idAlbum);
		Cursor c = db.getAlbumsByPortfolioByValues(cv);
		AlbumsByPortfolio album = null;
	    
		if (c!=null && c.getCount()>0){
			album = db.getListOfAlbumsByPortfolioFromCursor(c).get(0);
	    }
	    
		return album;		
	}	
	
	/**
	 * Método que duplica un álbum junto con sus fotos
	 * @param album El álbum
	 * @return true si va todo ok
	 */
	public static boolean duplicateAlbum(Album album) {

		// The copy keeps the same cover photo id, so the original and the copy share a cover.
		Album newAlbum = new Album();
		newAlbum.setIdPhotoThumbnail(album.getIdPhotoThumbnail());
		// The name is the localized prefix, a space, then the original name.
		String prefijoDuplicado = db.getContext().getString(R.string.album_copia) + " ";
		newAlbum.setName(prefijoDuplicado +  album.getName());							
		long idGenerated = addAlbum(newAlbum);
		
		boolean allRight = true;
		
		// When the album insert returns 0, no photos are linked and the result is false.
		if (idGenerated == 0){				
			allRight = false;
			Log.e(TAG, "No se ha insertado album al duplicar");								
		}else{
			// Only photos already loaded into album.getPhotos() are copied. Each is appended in
			// list order, so the copy keeps the same sequence. A failed link sets the result to
			// false, but the loop goes on.
			for (Photo photo : Utils.safe(album.getPhotos())){
				long idRegAlbumFoto = addPhotoToAlbum(photo,(int)idGenerated);
				if (idRegAlbumFoto == 0){				
					allRight = false;					
				}
			}
		}
		return allRight;
	}

	/**
	 * Método que devuelve el número de imagenes de usuario que contiene la app
	 * @return numero de imagenes
	 */
	public static int getNumberAppPictures() {
		// Returns 0 instead of failing when db has not been assigned yet.
		if (db == null){
			return 0;
		}else{
			return db.getNumberAppPictures();
		}
	}

	/**
	 * Este método tendrá en cuenta las posibles fotos que tenga el album. La portada
	 * dependerá de la foto con order 1. si existe foto order 1 a portada. Si no
	 * sin portada
	 */
	public static void validateAlbumConver(int idAlbum) {
	
		// La primera foto del álbum
		List<Photo> fotos = DbFactory.getPhotosByAlbum(idAlbum);		
		// The first photo by custom_order becomes the cover. An empty album gets cover 0, which
		// means none.
		if (fotos.size() == 0){
			// Ninguna foto en el álbum
			DbFactory.assignPhotoToAlbumCover(0, idAlbum);
		}else{
			// Cogemos la primera foto del álbum
			DbFactory.assignPhotoToAlbumCover(fotos.get(0).getId(), idAlbum);
		}					
	}

	/**
	 * La portada del portfolio será la portada del primer álbum del portfolio
	 */
	public static void validatePortfolioConver(int idPortfolio) {
		
		// This reads each album's stored cover id, so album covers should be brought up to date
		// with validateAlbumConver before this runs. The first album by custom_order wins, and a
		// portfolio with no albums gets 0.
		List<Album> listaAlbumes = DbFactory.getAlbumsByPortfolio(idPortfolio);
		if (listaAlbumes.size() == 0){
			DbFactory.assignPhotoToPortfolioCover(0, idPortfolio);						
		}else{
			DbFactory.assignPhotoToPortfolioCover(listaAlbumes.get(0).getIdPhotoThumbnail(), idPortfolio);
		}
	}
	
}
