/*
 * Callback interface that receives the list of albums once a file system listing is ready.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Album;

import java.util.List;

public interface DropboxFileSystemReadyListener {

    public void onFileSystemReady(List<Album> albums);
}
