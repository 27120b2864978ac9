/*
 * Registers a list of photos in the app in the background, stores each in the database through the
 * picture manager's DB interface, and shows a progress dialog that is rebuilt on activity
 * reattach. Photos the database accepts are queued in photosAddToComponent. A refusal sets
 * photosNotAdded, which is also the task's result. After a finished run or a cancel, finishProcess
 * hands the queued photos to the current picture manager, notifies ProcessPicturesInterface, and
 * runs the premium-limit check if any photo was refused.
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
import bratelix.portfolio4android.images.ImageFactory;
import bratelix.portfolio4android.interfaces.ProcessPicturesInterface;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.RegisterPictureException;
import bratelix.portfolio4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/*
 * This class process a copy from external file sistem or internet to app, and preserve in database
 *
 * When it finishes call PictureManagerComp.addPicturesToActualAlbum(List<Photo> result);
 */
public class ProcessPicturesCopy extends CustomAsyncTask<Boolean, String, Boolean> {
    private final static String TAG = ProcessPicturesCopy.class.toString();
    private final ProcessPicturesInterface ppi;

    private final List<Photo> photos;
    private boolean limitPremiumExceed = false;
    /**
     * True once any photo is refused by the database. doInBackground returns it, so true means a
     * refusal, not success.
     */
    private boolean photosNotAdded = false;
    /**
     * Built fresh in doInBackground and read by finishProcess after finish or cancel.
     */
    private List<Photo> photosAddToComponent;

    private ProgressDialog mProgressDialog;
    /**
     * Starts at 1 and rises once per publishProgress call, including failure messages. The handler
     * and onActivityAttached copy it into the dialog.
     */
    private int mProgressCount;
    private final Activity activity;
    private PictureManagerComp pmc;
    private String mensaje;

    public ProcessPicturesCopy(List<Photo> photos, Activity activity, ProcessPicturesInterface ppi, PictureManagerComp pmc) {
        mProgressCount = 1;

        // Each empty message copies mProgressCount into the dialog, if one is showing.
        mProgressHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(mProgressCount);
                }
            }
        };

        this.photos = photos;
        this.activity = activity;
		this.ppi = ppi;
        this.pmc = pmc;

        setActivity(activity);
    }

    /*
    When it finishes call ProcessPicturesInterface.processPicturesFinished() to the definitive Destination
     */
    @Override
    protected Boolean doInBackground(Boolean... onlyLinked) {

        photosAddToComponent = new ArrayList<>();

        int counter = 0;
        while (counter < photos.size()) {
            Photo photo = photos.get(counter);
            try {
                // Stopping early leaves the remaining photos unregistered. The queued ones are
                // still handed over by finishProcess.
                if ((isCancelled()) || (!isActivityAlive(activity))) {
                    break;
                }

                //If the photo can be read, then add it
                Boolean existsInApp = ImageFactory.checkRegisterPictureIntoApp(activity, photo, onlyLinked[0]);
                if (existsInApp != null) {
                    // existsInApp tells the database step whether the picture is already in the
                    // app.
                    if (!pmc.getProcessDBInterface().processPicturesAdd(photo, existsInApp)) {
                        photosNotAdded = true;
                    }
                    else {
                        photosAddToComponent.add(photo);
                    }
                    // The bar advances both for stored photos and for refused ones.
                    publishProgress();
                    counter++;
                }
            }
            catch (RegisterPictureException rpe) {
                // Only the listed kinds publish a message. Any other kind skips the photo with no
                // progress step.
                switch(rpe.getKindProblem()) {
                    case RegisterPictureException.PROBLEM_INTERNET_CONNECTION:{
                         publishProgress(activity.getResources().getString(R.string.try_connect_internet_message));
                         break;
                    }
                    case RegisterPictureException.PROBLEM_MALFORMED_URL:
                    case RegisterPictureException.PROBLEM_ID_MEDIA_SOURCE_NULL:
                    case RegisterPictureException.PROBLEM_ID_FLICKR_NULL:
                    case RegisterPictureException.PROBLEM_ID_500PX_NULL:
                    case RegisterPictureException.PROBLEM_ID_MEDIA_NULL:{
                         publishProgress(activity.getResources().getString(R.string.problem_downloading_picture) +" ID: "+rpe.getKindProblem());
                         break;
                    }
                }
                counter++;
            }
            catch (Exception e) {
                // Any other exception shows the internet hint followed by the exception text.
                publishProgress(activity.getResources().getString(R.string.try_connect_internet_message) +" e: "+ e.getMessage());
                if (e.getMessage() != null) {
                    Log.e(TAG, e.getMessage());
                }
                // the photo that failed is skipped, not tried again
                counter++;
            }
        }
        return photosNotAdded;
    }

    @Override
    protected void onProgressUpdate(String... message) {
        super.onProgressUpdate(message);
        // The count rises even when no dialog is showing, so a rebuilt dialog resumes at the right
        // place.
        mProgressCount++;
        if (activity != null) {
            if (mProgressDialog != null) {
                mProgressHandler.sendEmptyMessage(0);
                if (message != null && message.length > 0) {
                    try {
                        mProgressDialog.setMessage(mensaje + "\n" + message[0]);
                    }
                    catch (Exception e) {
                        mProgressDialog.setMessage(mensaje);
                    }
                }
                else {
                    mProgressDialog.setMessage(mensaje);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean stat) {
        super.onPostExecute(stat);
        if (activity != null) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;

                finishProcess();
                Toast.makeText(activity, activity.getResources().getString(R.string.copy_photos_done), Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {

            }
        }
    }

    /**
     * Prefers the manager owned by a PhotosAlbumActivity, then the library fragment's manager from
     * a MainActivity, and otherwise keeps the one given in the constructor.
     */
    private void finishProcess() {
        if(activity != null) {
            if (activity instanceof PhotosAlbumActivity) {
                pmc = ((PhotosAlbumActivity) activity).getPictureManagerComp();
            }
            else if (activity instanceof MainActivity) {
                pmc = ((MainActivity) activity).getFragmentLibrary().getPictureManagerComp();
            }
        }

        if (pmc != null) {
            pmc.addPicturesToActualAlbum(photosAddToComponent);
        }
        // Runs on both finish and cancel, so the caller is notified either way.
        this.ppi.processPicturesFinished();
        if (photosNotAdded) {
            Utils.checkPremiumLimitExceed(activity);
        }
    }

    private final Handler mProgressHandler;
    /**
     * Builds the dialog only when none exists, using the base task's mActivity. The max is the
     * photo count. Back and outside touches do nothing, and the finish button cancels the task
     * with interruption.
     */
    private void createDialog() {
        if (mProgressDialog == null) {
            mensaje = mActivity.getResources().getString(R.string.dialogCopyPictures_title);
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setIcon(R.drawable.port4droid);
            mProgressDialog.setTitle(R.string.copiando);
            mProgressDialog.setMessage(mensaje);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL );
            mProgressDialog.setProgress(mProgressCount);
            mProgressDialog.setMax(photos.size());
            mProgressDialog.setCancelable(false);

            mProgressDialog.setButton(mActivity.getResources().getString(R.string.finalizar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                }
            });
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        finishProcess();
    }

    /**
     * Drops the dialog tied to the leaving activity. onActivityAttached builds a new one.
     */
    protected void onActivityDetached() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Rebuilds the dialog for the new activity and restores the count reached so far.
     */
    protected void onActivityAttached() {
        createDialog();
        mProgressDialog.setProgress(mProgressCount);
    }
}
