/*
 * Declares the album operations a manager must handle: update, select, delete, duplicate, reload
 * and finish, plus import steps that add an album or photo and return a long, where adding a photo
 * may throw RegisterPictureException.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.RegisterPictureException;

import java.util.List;

public interface AlbumManagerInterface {
    public boolean processAlbumsUpdate(Album album);
	void processAlbumSelected(Album album);
	boolean processAlbumsDelete(Album album);
	boolean processAlbumDuplicate(Album album);
	long processAlbumImportAddAlbum(Album album);
	/**
	 * The onlyLinked flag is passed through to the implementation unchanged.
	 */
	long processAlbumImportAddPhoto(Photo source, Album destAlbum, boolean onlyLinked) throws RegisterPictureException;
	boolean processAlbumImportAddPhotoAsCover(Photo source, Album destAlbum);
	List<Album> processReloadAlbums();
	void processAlbumsFinished();
}
