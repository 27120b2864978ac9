package bratelix.portfolio4android.flickr.dataprovider;

import com.googlecode.flickrjandroid.photos.PhotoList;

import java.io.Serializable;

/**
 * Serializable, so every field of an implementation must be serializable or marked transient.
 */
public interface IPhotoListDataProvider extends Serializable{
    
    public PhotoList getPhotoList()  throws Exception;
    /**
     * must return YES if the photolist has private information, should return true
     * even if the current user doesnt have permission to obtain them
     */
    public boolean hasPrivateInfo();
    
    /**
     * Tells the provider to "discard" the photo list obtained
     */
    public void invalidatePhotoList();

}
