package bratelix.portfolio4android.interfaces;

import com.googlecode.flickrjandroid.photos.PhotoList;

/**
 * DefaultPhotoListReadyListener treats a null list from an uncanceled job as no connection.
 */
public interface IPhotoListReadyListener {

    /**
     * Called when a new PhotoList is ready to be used
     * @param list the photo list
     * @param canceled if the job was canceled
     */
    public void onPhotoListReady(PhotoList list, boolean canceled);
}
