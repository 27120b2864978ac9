/*
 * Callback interface that receives a list of photos once a photo listing is ready.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Photo;

import java.util.List;

public interface FivehundredpxPhotoListReadyListener {

    public void onPhotoListReady(List<Photo> list);
}
