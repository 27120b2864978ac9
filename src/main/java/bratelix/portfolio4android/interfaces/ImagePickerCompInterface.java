/*
 * Callbacks for an image picker: one for the album that was chosen and one for the list of photos
 * chosen within it.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;

import java.util.List;

public interface ImagePickerCompInterface {
    public void albumSelected(Album album);
    public void photosSelected(List<Photo> photos);
}
