/*
 * Serializable album model holding a name, ids, thumbnail data, a selection flag and a mutable
 * list of Photo objects. The lookup and removal methods scan that list in order and return the
 * first match. A null entry stops most of these scans early. Selection helpers read or set each
 * photo's selected flag. reloadThumbnail refreshes the thumbnail URL and media id from the
 * database through DbFactory, using idPhotoThumbnail as the key. The static photoTmp field is
 * written by removePhotoByIdMedia and getIndexByIdMedia, so it is shared by every Album instance.
 */
package bratelix.portfolio4android.pojo;

import android.util.Log;

import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {
	private static final long serialVersionUID = -254454707819597767L;
	private int id;
	private String name;
	private String idPhotoSource;
	private int idPhotoThumbnail;
    private List<Photo> photos;
	private static final String TAG = "Album";
    /**
     * Static, so each Album writing to it overwrites the same slot. Most methods below declare a
     * local of the same name that hides it.
     */
    private static Photo photoTmp;
    /**
     * Set only through its setter. Nothing in this class keeps it in step with photos.size().
     */
    private int numberOfPhotos;
    private String thumbnailUrl;
    private String photosetId;
    private int idMediaPhotoThumbnail;
    
    private boolean isSelected;

    /**
     * Starts with an empty list so addPhoto and the scans work at once. 0 means no thumbnail and
     * makes reloadThumbnail do nothing.
     */
    public Album(){
    	this.photos = new ArrayList<Photo>();
        this.idPhotoThumbnail = 0;
    }
    
    /**
     * Keeps the caller's list reference as is, so later changes to that list show up in this
     * album. photosetId and idPhotoSource stay null.
     */
    public Album(int id, String name, int idPhotoThumbnail, List<Photo> photos, String thumbnailUri, boolean isSelected){
    	super();
    	this.id = id;
    	this.name = name;
    	this.idPhotoThumbnail = idPhotoThumbnail;
    	this.photos = photos;
    	this.thumbnailUrl = thumbnailUri;
    	this.isSelected = isSelected;
    }
    
    public Photo searchByFileName(String fileName){
    	Photo photoTmp = null;
    	
    	// A null or empty name returns null without scanning. Photos whose own file name is null
    	// are skipped rather than compared.
    	if(fileName==null || fileName.equals("")){
    		return photoTmp;
    	}
    		
    	
    	for(int i=0;i<photos.size();i++){
    		photoTmp = photos.get(i);
    		if(photoTmp.getFileName()!=null && photoTmp.getFileName().equals(fileName)){
    			Log.i(TAG,"Encontrado!!");
    			return photoTmp;
    		}
    	}
    	
    	return null;
    }
    
    public Photo getPhotoById(int idPhoto){
    	Photo photoTmp = null;
    	for(int i=0; i<photos.size();i++){
    		photoTmp = photos.get(i);
    		// A null entry ends the search with null, so photos after it are not checked. For
    		// example, with [A(id 1), null, B(id 2)], asking for id 2 returns null.
    		if(photoTmp == null){
    			photoTmp = null;
    			break;
    		}
    		if(photoTmp.getId()==idPhoto){
    			return photoTmp;
    		}
    	}
    	return null;
    }
    
    public Photo getPhotoByIdMedia(int idMediaPhoto){
    	Photo photoTmp = null;
    	for(int i=0; i<photos.size();i++){
    		photoTmp = photos.get(i);
    		// A null entry is logged with its index and ends the search with null.
    		if(photoTmp == null){
    			Log.e(TAG, "Error al recuperar photo index: "+i+"!!");
    			photoTmp = null;
    			break;
    		}
    		
    		if(photoTmp.getIdMedia()==idMediaPhoto){
    			return photoTmp;
    		}
    	}
    	return null;
    }
    
    public boolean removePhotoById(int idPhoto){
    	Photo photoTmp = null;
    	
    	for(int i=0; i<photos.size();i++){
    		photoTmp = photos.get(i);
    		if(photoTmp == null){
    			return false;
    		}
    		if(photoTmp.getId()==idPhoto){
    			// remove(Object) drops the first list element equal to the match found at index i.
    			this.photos.remove(photoTmp);
    			return true;
    		}
    	}
    	return false;
    }
    
    public boolean removePhotoByIdMedia(int idMediaPhoto){
    	for(int i=0; i<photos.size();i++){
    		photoTmp = photos.get(i);
    		// A null entry returns false without looking further.
    		if(photoTmp == null){
    			return false;
    		}
    		if(photoTmp.getIdMedia()==idMediaPhoto){
    			this.photos.remove(photoTmp);
    			return true;
    		}
    	}
    	return false;
    }

    public int getId() {
		return id;
	}
    
    public void setId(int id) {
		this.id = id;
	}
    
    public String getName() {
		return name;
	}
    
    public void setName(String name) {
		this.name = name;
	}
    
    public List<Photo> getPhotos() {
		return photos;
	}
    
    /**
     * Returns a new list in the album's order, so changing it leaves the album's own list as it
     * was.
     */
    public List<Photo> getPhotosSelected() {
    	List<Photo> photosSelec = new ArrayList<Photo>();
    	for(Photo photo : Utils.safe(photos)){
    		if(photo.isSelected()){
    			photosSelec.add(photo);
    		}
    	}
        return photosSelec;
    }
    
    public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

    public void addPhoto(Photo photo){
    	this.photos.add(photo);
    }
    
    public int getIdPhotoThumbnail() {
		return idPhotoThumbnail;
	}
    
    public void setIdPhotoThumbnail(int idPhotoThumbnail) {
		this.idPhotoThumbnail = idPhotoThumbnail;
	}
    
    public void clearCacheThumbnails(){
    	for(Photo photo : Utils.safe(photos)){
    		photo.clearCacheThumbnail();
    	}
    }
    
    /**
     * Returns 0 both for a match at the first position and when there is no match or a null entry.
     * For example, with idMedia values [5, 7], searching 7 gives 1 while searching 5 or 9 both
     * give 0.
     */
    public int getIndexByIdMedia(int idMediaPhoto){
    	for(int i=0; i<photos.size();i++){
    		photoTmp = photos.get(i);
    		if(photoTmp == null){
    			return 0;
    		}
    		if(photoTmp.getIdMedia()==idMediaPhoto){
    			return i;
    		}  
    	}
    	return 0;
    }

	public int getNumberOfPhotos() {
		return numberOfPhotos;
	}

	public void setNumberOfPhotos(int numberOfPhotos) {
		this.numberOfPhotos = numberOfPhotos;
	}

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getPhotosetId() {
        return photosetId;
    }

    public void setPhotosetId(String setId) {
        this.photosetId = setId;
    }

    public int getIdMediaPhotoThumbnail() {
        return idMediaPhotoThumbnail;
    }

    public void setIdMediaPhotoThumbnail(int idMediaPhotoThumbnail) {
        this.idMediaPhotoThumbnail = idMediaPhotoThumbnail;
    }
    
    /**
     * Overloads rather than overrides Object.equals, so collections that call equals(Object) do
     * not use it. Two albums match when thumbnail id, photo count and name agree. The photos
     * themselves are not compared. A null name on this album always gives false, and a null
     * argument or null photo list throws.
     */
    public boolean equals(Album album){
    	boolean isSame = false;
    	
    	if(
			(this.idPhotoThumbnail==album.getIdPhotoThumbnail() )
			&&
    		this.photos.size()==album.getPhotos().size()
			&&
			(this.name != null && this.name.equals(album.getName()))
		){
    		isSame = true;
    	}
    	    	
    	return isSame;
    }

	public int getPhotosSelectedCount() {

		int cont = 0;
    	// Counts the same photos getPhotosSelected would return, without building a list.
    	for(Photo photo : Utils.safe(photos)){
    		if(photo.isSelected()){
    			cont++;
    		}
    	}

        return cont;
    }
	
    public void setSelectedAll(boolean checked){
    	for(Photo photo : Utils.safe(photos)){
    		photo.setSelected(checked);
    	}
    }
    
    public void reloadThumbnail(){
    	// A thumbnail id of 0, the constructor default, skips the lookup entirely.
    	if(this.idPhotoThumbnail!=0){
			Photo photo = null;
			try{
				photo = DbFactory.getPhoto(idPhotoThumbnail);
			}catch(Exception e){
			}
			if(photo!=null){
				this.setThumbnailUrl(photo.getThumbnailUrl());
				this.setIdMediaPhotoThumbnail(photo.getIdMedia());
			}
		}
    }
    
    /**
     * Returns the earliest selected photo in list order, or null when none is selected.
     */
    public Photo getFirstSelected(){
    	for(Photo photo : Utils.safe(photos)){
    		if(photo.isSelected()){
    			return photo;
    		}
		}
		return null;
    }

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

    public String getIdPhotoSource() {
        return idPhotoSource;
    }

    public void setIdPhotoSource(String idPhotoSource) {
        this.idPhotoSource = idPhotoSource;
    }
	
}
