/*
 * Supplies the signed-in user's Flickr photosets, described with the albums string. It gets them
 * through an authenticated client built from the token and secret passed to the constructor.
 */
package bratelix.portfolio4android.flickr.dataprovider;

import android.content.Context;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.photosets.Photosets;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.flickr.FlickrHelper;

public class AlbumPhotosetsProvider extends PaginationPhotosetsDataProvider {
    
    /**
     * A fixed serialVersionUID keeps serialized providers readable after the class changes.
     */
    private static final long serialVersionUID = 786263083339625626L;

    private String mAuthToken;
    private String mTokenSecret;
    
    public AlbumPhotosetsProvider (String authToken, String tokenSecret){
        mAuthToken = authToken;
        mTokenSecret = tokenSecret;
    }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.albumes);
    }

    @Override
    public Photosets getPhotosets() throws Exception{
        // Each call asks for an authenticated client, and the token and secret are only set at
        // construction, so new credentials need a new provider.
        Flickr f = FlickrHelper.getInstance().getFlickrAuthed(mAuthToken, mTokenSecret);        
        return f.getPhotosetsInterface().getList("");
    }
    
}
