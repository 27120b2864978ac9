/*
 * Deletes the album's selected photos on a background thread and shows the count in a horizontal
 * progress dialog, then refreshes the picture screens. onPreExecute saves the selected media IDs
 * into the static IDs list. doInBackground walks that list: it takes each photo out of the album
 * model, deletes it through the picture manager and publishes one progress step. The count is kept
 * in mProgressCount as well as the dialog, so the dialog can be dropped on detach and rebuilt at
 * the same position on attach. Both completion and cancellation end in finishProcess.
 */
package bratelix.portfolio4android.process;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import bratelix.portfolio4android.MainActivity;
import bratelix.portfolio4android.PhotosAlbumActivity;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;

import java.util.ArrayList;
import java.util.List;

public class ProcessPicturesDelete extends CustomAsyncTask<Boolean, Void, Boolean> {

  private static List<Integer> IDs;
  private Album albumManaged;
  private final Activity activity;
  private static final String TAG = ProcessPicturesDelete.class.toString();
  private ProgressDialog mProgressDialog;
  private Photo photo;
  private PictureManagerComp pmc;
  private int mProgressCount = 0;

  /**
   * Runs on the thread that created the task and copies the running count into the dialog. The
   * null check covers the time after a detach, when no dialog exists.
   */
  private final Handler mProgressHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (mProgressDialog != null) {
        mProgressDialog.setProgress(mProgressCount);
      }
    }
  };

  public ProcessPicturesDelete(Activity activity, Album albumManaged, PictureManagerComp pmc) {
    super();
    this.albumManaged = albumManaged;
    this.activity = activity;
    this.pmc = pmc;

    setActivity(activity);
  }

  @Override
  protected Boolean doInBackground(Boolean... params) {
    // With no album, false makes onPostExecute show the warning toast instead of the success one.
    if (albumManaged == null) {
      return false;
    }

    int i = 0;
    int j = 0;

    // If the activity is gone or the task is cancelled, the loop stops early but the method still
    // returns true; only a null album returns false.
    while (i < IDs.size() && !isCancelled() && isActivityAlive(activity)) {
      try {
        photo = albumManaged.getPhotoByIdMedia(IDs.get(i));
        // An ID whose photo is no longer in the album still counts one step, so the bar keeps pace
        // with IDs.size().
        if (photo == null) {
          publishProgress();
          i++;
          continue;
        }
        // The photo leaves the album model before its file deletion is tried, so a failed deletion
        // is only logged and the photo stays out of the album.
        albumManaged.removePhotoByIdMedia(photo.getIdMedia());

        if (!pmc.processPicturesDelete(photo)) {
          Log.e(TAG, "Albun error borrando la foto => " + photo.getIdMedia() + " " + photo.getPath());
        }
        publishProgress();
        j++;
        i++;
      } catch (Exception e) {
        if (e.getMessage() != null) {
          Log.e(TAG, e.getMessage());
        }
        // the photo that failed is skipped, not tried again
        i++;
      }
    }// while

    return true;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    Log.d(TAG, "creando lista IDs");
		/* Almacenamos los IDs de las fotos seleccionadas */
    IDs = new ArrayList<Integer>();

    // Photos are scanned in album order, so IDs keeps that order. With none selected, IDs is empty
    // and doInBackground returns true at once.
    for (int i = 0; i < albumManaged.getPhotos().size(); i++) {
      /* Si son las imagenes seleccionadas. */
      Photo foto = albumManaged.getPhotos().get(i);
      if (foto.isSelected()) {
        IDs.add(foto.getIdMedia());
      }
    }
  }

  private void createDialog() {
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(mActivity);
      mProgressDialog.setIcon(R.drawable.port4droid);
      mProgressDialog.setTitle(R.string.borrar);
      mProgressDialog.setMessage(mActivity.getResources().getString(R.string.dialogDelPictures_message));
      mProgressDialog.setCancelable(false);
      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      mProgressDialog.setProgress(0);
      // One progress step is published per ID, and IDs holds the photos selected at start, so this
      // max matches a full run; a dialog rebuilt while the photos leave the album keeps it.
      mProgressDialog.setMax(getStatus() == Status.PENDING ? albumManaged.getPhotosSelectedCount() : IDs.size());
      // cancel(true) marks the task cancelled, which the loop checks. AsyncTask then calls
      // onCancelled instead of onPostExecute, so no toast appears but finishProcess still runs.
      mProgressDialog.setButton(mActivity.getResources().getString(R.string.finalizar), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          cancel(true);
        }
      });
      mProgressDialog.show();
    }
  }

  @Override
  protected void onProgressUpdate(Void... values) {
    super.onProgressUpdate(values);
    mProgressCount++;
    if (activity != null && mProgressHandler != null) {
      mProgressHandler.sendEmptyMessage(0);
    }
  }

  @Override
  protected void onPostExecute(Boolean stat) {
    super.onPostExecute(stat);

    if (activity != null) {
      // The catch also absorbs a missing dialog, so finishProcess below always runs.
      try {
        mProgressDialog.dismiss();
        mProgressDialog = null;
        if (!stat) {
          Toast.makeText(activity, activity.getResources().getString(R.string.dialogDelPictures_warning), Toast.LENGTH_SHORT).show();
        } else {

          Toast.makeText(activity, activity.getResources().getString(R.string.dialogDelPictures_delete), Toast.LENGTH_SHORT).show();
        }
      } catch (Exception e) {
      }
    }
    finishProcess();
  }

  private void finishProcess() {
    if (activity != null) {
      // The picture manager is fetched again from the current activity's type. For any other
      // activity, the one given to the constructor is kept.
      if (activity instanceof MainActivity) {
        pmc = ((MainActivity) activity).getFragmentLibrary().getPictureManagerComp();
      } else if (activity instanceof PhotosAlbumActivity) {
        pmc = ((PhotosAlbumActivity) activity).getPictureManagerComp();
      }
    }

    Log.d(TAG, "pmc: " + pmc);
    if (pmc != null) {
      pmc.getLibraryComp().reloadDir();
      pmc.getAdapter().notifyDataSetChanged();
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
    mProgressDialog.setProgress(mProgressCount);
  }
}
