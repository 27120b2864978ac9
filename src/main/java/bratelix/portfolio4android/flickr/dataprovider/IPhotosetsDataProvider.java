package bratelix.portfolio4android.flickr.dataprovider;

import com.googlecode.flickrjandroid.photosets.Photosets;

import java.io.Serializable;

/**
 * Serializable, so every field of an implementation must be serializable or marked transient.
 */
public interface IPhotosetsDataProvider extends Serializable{
    
    public Photosets getPhotosets() throws Exception;
    /**
     * must return YES if the photosets have private information, should return true
     * even if the current user doesnt have permission to obtain them
     */
    public boolean hasPrivateInfo();
    
    /**
     * Tells the provider to "discard" the photosets obtained
     */
    public void invalidatePhotosets();

}
