/*
 * Groups albums under a named portfolio that has its own selection flag and a thumbnail picked by
 * id. Lookup, removal, selection counting and bulk selection all walk the albums list in order.
 * reloadThumbnail() and getPhotosThumbsAlbums() read photos from DbFactory to fill in thumbnail
 * data.
 */
package bratelix.portfolio4android.pojo;

import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Portfolio implements Serializable{

	private static final String TAG = "Portfolio";

	private static Photo photoTmp;
	
	private static final long serialVersionUID = -254454707819597767L;

	private int id;
	private String name;

	/**
	 * A value of 0 means no thumbnail was chosen; reloadThumbnail() then does nothing.
	 */
	private int idAlbumThumbnail;
	private int idMediaPhotoThumbnail;
	private String thumbnailUrl;
	private String photosetId;

	private int numberOfPhotos;

	private List<Album> albums;

	private boolean isSelected;

	public Portfolio(){

		albums = new ArrayList<>();
		this.idAlbumThumbnail = 0;
	}

	/**
	 * The list is stored as passed in, so later changes to it show in this portfolio.
	 * idMediaPhotoThumbnail and numberOfPhotos start at 0 and photosetId at null.
	 */
	public Portfolio(int id, String name, int idPhotoThumbnail, List<Album> albums, String thumbnailUri, boolean selected){

		this.id = id;
		this.name = name;
		this.idAlbumThumbnail = idPhotoThumbnail;
		this.albums = albums;
		this.thumbnailUrl = thumbnailUri;
		isSelected = selected;
	}

	/**
	 * Linear scan that returns the first album with a matching id. A null entry ends the search,
	 * which then returns null.
	 */
	public Album getAlbumById(int id){

		Album albumTmp;

		for(int i=0; i < albums.size(); i++){

			albumTmp = albums.get(i);

			if(albumTmp == null)
				return null;

			if(albumTmp.getId() == id)
				return albumTmp;
		}

		return null;
	}

	/**
	 * Removes only the first match and reports true. Reaching a null entry or the end of the list
	 * gives false.
	 */
	public boolean removeAlbumById(int id){

		Album albumTmp;

		for(int i=0; i < albums.size(); i++){

			albumTmp = albums.get(i);

			if(albumTmp == null)
				break;

			if(albumTmp.getId() == id){
				albums.remove(albumTmp);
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

	public List<Album> getAlbums() {
		return albums;
	}

	/**
	 * Builds a new list in album order, so changing it does not change the portfolio.
	 */
	public List<Album> getAbumsSelected() {

		List<Album> list = new ArrayList<>();

		for (Album album : Utils.safe(albums)) {
			if(album.isSelected())
				list.add(album);
		}

		return list;
	}

	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}

	public void addAlbum(Album album) {
		this.albums.add(album);
	}

	public int getIdAlbumThumbnail() {
		return idAlbumThumbnail;
	}

	public void setIdAlbumThumbnail(int idAlbumThumbnail) {
		this.idAlbumThumbnail = idAlbumThumbnail;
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

	public void setPhotosetId(String photosetId) {
		this.photosetId = photosetId;
	}

	public int getIdMediaPhotoThumbnail() {
		return idMediaPhotoThumbnail;
	}

	public void setIdMediaPhotoThumbnail(int idMediaPhotoThumbnail) {
		this.idMediaPhotoThumbnail = idMediaPhotoThumbnail;
	}

	/**
	 * Compares only the thumbnail id, the album count and the name; ids and album contents are
	 * ignored. Two portfolios named "Travel" with thumbnail 7 and three albums each count as
	 * equal, and a null name always gives false.
	 */
	public boolean equals(Portfolio portfolio){

		boolean equal = false;

		if( idAlbumThumbnail == portfolio.getIdAlbumThumbnail() &&
				albums.size() == portfolio.getAlbums().size() &&
				name!= null && name.equals(portfolio.getName()) ){

			equal = true;
		}

		return equal;
	}

	public int getAlbumsSelectedCount(){

		int i = 0;

		for (Album album : Utils.safe(albums)) {

			if(album.isSelected()) 
				i++;
		}

		return i;
	}

	public void setSelectedAll(boolean selected){

		for (Album album : Utils.safe(albums)) {

			album.setSelected(selected);
		}
	}

	
	/**
	 * The thumbnail id is looked up as a photo, and that photo's thumbnail URL and MediaStore id
	 * are copied here. When no photo is found, both fields keep their old values.
	 */
	public void reloadThumbnail() {
		
		if(idAlbumThumbnail != 0) {
			
			Photo tmp = DbFactory.getPhoto(idAlbumThumbnail);
			
			if(tmp != null) {
				thumbnailUrl = tmp.getThumbnailUrl();
				idMediaPhotoThumbnail = tmp.getIdMedia();
			}
		}
	}

	public Album getFirstSelected() {

		for (Album album : Utils.safe(albums)) {

			if( album.isSelected()) 
				return album;
		}

		return null;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void clearCacheThumbnails() {
		
		for(Album album : albums)
			album.clearCacheThumbnails();
	}
	
	/**
	 * Each album's thumbnail photo is looked up by its MediaStore id. An album whose lookup throws
	 * is skipped, but a null result is still added.
	 */
	public List<Photo> getPhotosThumbsAlbums(){
		
		List<Photo> list = new ArrayList<>();
		Photo tmp;
		
		for(Album album : albums) {
			
			try{
				
				tmp = DbFactory.getPhotoByIdMedia(album.getIdMediaPhotoThumbnail());
				list.add(tmp);
		
			} catch(Exception e) { }
		}
		
		return list;
	}
}
