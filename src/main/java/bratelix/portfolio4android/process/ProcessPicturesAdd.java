/*
 * Adds the selected photos to a managed album in the background, skipping any whose file name the
 * album already has. On the UI thread it then hands the whole album to PictureManagerComp.
 */
package bratelix.portfolio4android.process;

import android.os.AsyncTask;
import android.view.View;

import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.AppPrefs;

import java.util.List;

/*
 * This class runs on background to add all the pictures selected into the "albumManaged" pic list
 */
public class ProcessPicturesAdd extends AsyncTask<Boolean, View, Album> {

    private final static String TAG = ProcessPicturesAdd.class.toString();
    private List<Photo> lista;
    private Album albumManaged;
    private PictureManagerComp pmc;

    public ProcessPicturesAdd(PictureManagerComp pmc, List<Photo> lista, Album albumManaged) {
        this.lista = lista;
        this.pmc = pmc;
        this.albumManaged = albumManaged;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Album doInBackground(Boolean... fromAPI) {

        if (albumManaged == null) {
            albumManaged = new Album();
        }

        Album newPhotos = new Album();
        Photo photo;

        for (int i = 0; i < lista.size(); i++) {
            photo = lista.get(i);
            if (!fromAPI[0]) {
                if (albumManaged.searchByFileName(photo.getFileName()) == null) {
                    photo.setSelected(false);
                    albumManaged.addPhoto(photo);
                    newPhotos.addPhoto(photo);
                    photo.reloadPath();
                }
            }
        }
        return newPhotos;
    }

    @Override
    protected void onProgressUpdate(View... progress) {

        int pos = pmc.getContainer().getChildCount();
        if (AppPrefs.addPhotoMethod.intValue() == 0) {
            pos--;
        }
    }

    @Override
    protected void onPostExecute(Album album) {
        // Passes the managed album, with its earlier photos, rather than the album of new photos
        // returned by doInBackground.
        pmc.processPicturesCopyFinished(albumManaged);

    }
}
