/*
 * Fetches one page of Flickr photos for the signed-in user, taken either from a given photoset or
 * from all of the user's photos. The caller sets the page with setPage and then calls
 * getPhotoList. Each call builds an authenticated client from the stored token and secret and
 * returns only that page.
 */
package bratelix.portfolio4android.flickr.dataprovider;

import android.content.Context;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photos.PhotosInterface;
import com.googlecode.flickrjandroid.photos.SearchParameters;
import com.googlecode.flickrjandroid.photosets.PhotosetsInterface;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.flickr.FlickrHelper;

public class PhotosFromAlbumPhotoListProvider extends
        PaginationPhotoListDataProvider {

    private static final long serialVersionUID = 7098056872414571883L;

    private String mAuthToken;

    private String mTokenSecret;

    private String photosetId;

    private int perPage;

    /**
     * Stays 0 until setPage is called. It and perPage go unchanged to both Flickr calls.
     */
    private int page;

    public PhotosFromAlbumPhotoListProvider(String authToken,
            String tokenSecret, String photosetId, int perPage) {
        mAuthToken = authToken;
        mTokenSecret = tokenSecret;
        this.photosetId = photosetId;
        this.perPage = perPage;
    }

    @Override
    public String getDescription(Context context) {
        // This provider has no description text, so callers get null.
        return null;
    }

    public void setPage(int p) {
        page = p;
    }

    @Override
    public PhotoList getPhotoList() throws Exception {
        Flickr f = FlickrHelper.getInstance().getFlickrAuthed(mAuthToken,
                mTokenSecret);
        PhotoList pl;

        // Without a photoset id, list the user's own photos, newest first
        if (photosetId.isEmpty()) {
            PhotosInterface pi = f.getPhotosInterface();
            SearchParameters sp = new SearchParameters();
            sp.setUserId(Portfolio4androidApplication.getApplication()
                    .getFlickrUserId());
            sp.setSort(SearchParameters.DATE_POSTED_DESC);
            // Searching by the stored Flickr user id, sorted by date, lists the user's own photos;
            // with page 2 and perPage 20, Flickr returns the 21st to 40th photos.
            pl = pi.search(sp, perPage, page);
        } else {
            PhotosetsInterface pi = f.getPhotosetsInterface();

            pl = pi.getPhotos(photosetId, perPage, page).getPhotoList();
        }

        return pl;
    }

}
