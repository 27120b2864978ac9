/*
 * Callback interface that receives the collections, already turned into a list of Album objects.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Album;

import java.util.List;

public interface FivehundredpxCollectionsReadyListener {

    public void onCollectionsReady(List<Album> list);
}
