/*
 * Plain data holder for one row that joins a photo id to an album id. It has an id of its own and
 * a customOrder for sorting, and every field is an int read and written through its getter and
 * setter.
 */
package bratelix.portfolio4android.pojo;

/**
 * Links one photo to one album. customOrder stays 0 until it is set.
 */
public class PhotosByAlbum {
	private int id;
	private int idPhoto;
	private int idAlbum;
	private int customOrder;

	public PhotosByAlbum(){
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdPhoto() {
		return idPhoto;
	}

	public void setIdPhoto(int idPhoto) {
		this.idPhoto = idPhoto;
	}

	public int getIdAlbum() {
		return idAlbum;
	}

	public void setIdAlbum(int idAlbum) {
		this.idAlbum = idAlbum;
	}

	public int getCustomOrder() {
		return customOrder;
	}

	public void setCustomOrder(int customOrder) {
		this.customOrder = customOrder;
	}
}
