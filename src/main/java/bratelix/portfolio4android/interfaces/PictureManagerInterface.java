/*
 * Declares the photo operations a manager must handle: update, select, delete, add, use as album
 * and reorder, each taking a photo or list, plus a callback for when a copy into an album is done.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;

import java.util.List;

public interface PictureManagerInterface {
    public boolean processPicturesUpdate(Photo photo);
	void processPhotoSelected(Photo photo);
	boolean processPicturesDelete(Photo photo);
	/**
	 * The existsInApp flag is passed through to the implementation unchanged.
	 */
	boolean processPicturesAdd(Photo photo, boolean existsInApp);
	boolean processPicturesPhotoAsAlbum(Photo photo);
    public void processPicturesCopyFinished(Album album);
    /**
     * Receives the whole list in the new order rather than single moves.
     */
    public boolean processPicturesSetOrder(List<Photo> photos);
}
