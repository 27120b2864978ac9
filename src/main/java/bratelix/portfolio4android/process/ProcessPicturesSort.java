/*
 * Saves the order of all photos in an album on a background thread behind a spinner dialog, then
 * reports the result in a toast. doInBackground passes the album's full photo list to the picture
 * manager's processPicturesSetOrder and returns its result. A missing or empty album, or any
 * exception, becomes false. Whether the task finishes or is cancelled, finishProcess tells the
 * picture manager the work is over and leaves multi-choice mode. The dialog exists only while an
 * activity is attached: onActivityDetached drops it and onActivityAttached rebuilds it.
 */
package bratelix.portfolio4android.process;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import bratelix.portfolio4android.MainActivity;
import bratelix.portfolio4android.PhotosAlbumActivity;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;

import java.util.List;

public class ProcessPicturesSort extends CustomAsyncTask<Void, Void, Boolean> {

    private static final String TAG = ProcessPicturesSort.class.toString();
    private static List<Integer> IDs;
    private Album albumManaged;

    private final Activity activity;

    private ProgressDialog mProgressDialog;

    private Photo photo;
    private PictureManagerComp pmc;


    public ProcessPicturesSort(Activity activity, Album albumManaged, PictureManagerComp pmc) {
        super();

        this.albumManaged = albumManaged;
        this.activity = activity;

        this.pmc = pmc;

        setActivity(activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Both early returns skip the picture manager and lead to the error toast in
        // onPostExecute.
        if (albumManaged == null) {
            Log.i(TAG, "albumManaged == null");
            return false;
        } else if (albumManaged.getPhotos().size() < 1) {
            Log.i(TAG, "albumManaged < 1");
            return false;
        }

        Log.i(TAG, "albumManaged length => " + albumManaged.getPhotos().size());

        boolean stat = false;
        try {
            // The whole photo list is passed, not just the selected photos. An exception from the
            // manager is reported as a failure instead of ending the task.
            stat = pmc.processPicturesSetOrder(albumManaged.getPhotos());
        } catch (Exception e) {
            stat = false;
        }

        return stat;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private void createDialog() {
        // The null check stops a repeated attach from stacking a second dialog. A spinner is used
        // because the order is saved in one call, with no steps to count.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setIcon(R.drawable.port4droid);
            mProgressDialog.setTitle(R.string.ordenar);
            mProgressDialog.setMessage(mActivity.getResources().getString(R.string.dialogSortPictures_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean stat) {
        super.onPostExecute(stat);
        if (activity != null) {
            try {
                mProgressDialog.dismiss();
                if (!stat) {
                    Toast.makeText(activity, "Albun error al ordenar las fotos!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.dialogSortPictures_sorted), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // La actividad ya fue destruida por lo que no posee
                // el dialog que queremos quitar.
            }
        }
        finishProcess();
    }

    private void finishProcess() {
        if (activity != null) {
            // The picture manager is fetched again from the current activity's type; for other
            // activities, the constructor's one stays. Only the finish signal and the multi-choice
            // exit follow, with no directory reload or adapter refresh.
            if (activity instanceof PhotosAlbumActivity) {
                pmc = ((PhotosAlbumActivity) activity).getPictureManagerComp();
            } else if (activity instanceof MainActivity) {
                pmc = ((MainActivity) activity).getFragmentLibrary().getPictureManagerComp();
            }
        }

        if (pmc != null) {
            pmc.processPicturesFinished();
            pmc.cancelMultiChoice();
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        finishProcess();
    }

    @Override
    protected void onActivityDetached() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onActivityAttached() {
        createDialog();
    }
}
