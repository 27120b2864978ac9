package bratelix.portfolio4android.interfaces;

import com.googlecode.flickrjandroid.photosets.Photosets;

/**
 * Same contract as IPhotoListReadyListener, but the result is a Flickr Photosets.
 */
public interface IPhotosetsReadyListener {

    /**
     * Called when a new Photosets is ready to be used
     *
     * @param list
     *            the photo list
     * @param canceled
     *            if the job was canceled
     */
    public void onPhotosetsReady(Photosets list, boolean canceled);
}
