package bratelix.portfolio4android.flickr.dataprovider;

import com.googlecode.flickrjandroid.photos.PhotoList;

import java.io.Serializable;

/**
 * Same contract as IPhotoListDataProvider. Serializable, so implementation fields must be
 * serializable or transient.
 */
public interface PhotosetDataProvider extends Serializable{
    
    public PhotoList getPhotoList() throws Exception;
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
