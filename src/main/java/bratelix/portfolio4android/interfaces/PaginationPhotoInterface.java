/*
 * Callback interface that asks for the next page of photos for the given source album.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Album;

public interface PaginationPhotoInterface {
    public void nextPage(Album src);
}
