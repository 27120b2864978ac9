/*
 * Imports one album and its photos in the background through AlbumManagerInterface, and shows a
 * horizontal progress dialog that is rebuilt each time the activity reattaches. doInBackground
 * first adds the album and stores the returned id on it. It then adds the photos in list order and
 * makes the first successfully added one the cover. Each publishProgress raises the shared
 * mProgressCount, which the dialog reads through mProgressHandler. A photo that fails is reported
 * in the dialog text and skipped. After a successful run or a cancel, finishProcess refreshes the
 * album manager and leaves its multi-choice mode.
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
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.AlbumManagerComp;
import bratelix.portfolio4android.comp.ui.ProgressPopup;
import bratelix.portfolio4android.interfaces.AlbumManagerInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.RegisterPictureException;

public class ProcessAlbumsImport extends CustomAsyncTask<Boolean, String, Boolean> {

    private static final String TAG = ProcessAlbumsImport.class.toString();
    private ProgressDialog mProgressDialog;
    /**
     * Starts at 1 and rises once per publishProgress call, including the message-only calls made
     * for failed photos. The handler and onActivityAttached copy it into the dialog.
     */
    private int mProgressCount;
    private String mensaje;
    private final Activity activity;
    private AlbumManagerComp amc;

    private Album album;
    private int num;
    private AlbumManagerInterface ami;

    private ProgressPopup popup;

    public ProcessAlbumsImport(Activity activity, AlbumManagerComp amc, AlbumManagerInterface ami, Album album) {
        mProgressCount = 1;
        this.mensaje = "";
        // Each empty message copies mProgressCount into the dialog, if one is showing, so progress
        // survives a dialog rebuilt after reattach.
        mProgressHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(mProgressCount);
                }
            }
        };

        this.activity = activity;
        this.amc = amc;
        this.ami = ami;
        this.album = album;

        setActivity(activity);
    }

    /**
     * finishProcess may overwrite this value when the activity is a MainActivity.
     */
    public void setAlbumManagerComp(AlbumManagerComp albumManagerComp) {
        amc = albumManagerComp;
    }



    @Override
    protected Boolean doInBackground(Boolean... onlyLinked) {
        long ID;
        int counter;
        boolean first;
        Boolean stat;
        Photo photo;
        int num;

        num = 0;
        if ((album == null) || (album.getPhotos().size() < 1)) {
            Log.e(TAG, "albumManaged == null");
            stat = false;
        }
        else {
            if (isCancelled()) {
                stat = false;
            }
            else {

                // The album row is created before any photo, so each photo can be linked to the id
                // set on the album below.
                ID = ami.processAlbumImportAddAlbum(album);
                if (ID == 0) {
                    stat = false;
                } else {
                    // The long id is narrowed to int to fit the album's id.
                    album.setId((int) ID);
                    first = true;
                    counter = 0;
                    // Every path through the body advances counter, so each photo is tried exactly
                    // once.
                    while (counter < album.getPhotos().size()) {
                        // Leaving early keeps num below the photo count, so the result becomes
                        // false.
                        if ((isCancelled()) || (!isActivityAlive(activity))) {
                            break;
                        }
                        photo = album.getPhotos().get(counter);
                        try {
                            ID = ami.processAlbumImportAddPhoto(photo, album, onlyLinked[0]);
                            // first turns false only after an add that does not throw. If photo 0
                            // throws, photo 1 becomes the cover when its id is above 0. If photo 0
                            // returns 0 without throwing, no photo becomes the cover.
                            if (first) {
                                if (ID > 0) {
                                    ami.processAlbumImportAddPhotoAsCover(photo, album);
                                }
                            }
                            // A call without a message advances the bar and resets the dialog text
                            // to the base message.
                            publishProgress();
                            first = false;
                            counter++;
                            num++;
                        }
                        catch (RegisterPictureException rpe) {
                            // Only the listed kinds publish a message, and that also advances the
                            // bar. Any other kind skips the photo silently.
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
                        catch (Exception e){
                            if (e.getMessage() != null) {
                                Log.e(TAG, e.getMessage());
                            }
                            // the photo that failed is skipped, not tried again
                            counter++;
                        }
                    }
                    // For example, with 5 photos of which one fails, num is 4 and the result is
                    // false.
                    stat = (num == album.getPhotos().size());
                }
            }
    }
        return stat;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Builds the dialog only when none exists, using the base task's mActivity. The dialog cannot
     * be dismissed by back or an outside touch. Its finish button cancels the task with
     * interruption.
     */
    private void createDialog() {
        if (mProgressDialog == null) {
            mensaje = mActivity.getResources().getString(R.string.dialogImpAlbums_message);

            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setIcon(R.drawable.port4droid);
            mProgressDialog.setTitle(R.string.importt);
            mProgressDialog.setMessage(mensaje);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(album.getPhotos().size());
            mProgressDialog.setProgress(mProgressCount);

            mProgressDialog.setButton(mActivity.getResources().getString(R.string.finalizar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancel(true);
                }
            });
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    /**
     * On a false result the method returns before finishProcess, so the manager is refreshed only
     * after success. An exception inside the try is swallowed, and finishProcess then still runs.
     */
    @Override
    protected void onPostExecute(Boolean stat) {
        super.onPostExecute(stat);
        if (activity != null) {
            try {
                mProgressDialog.dismiss();
                if (stat == false) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.import_album_warning), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.import_album_done), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
        finishProcess();
    }


    private final Handler mProgressHandler;
    @Override
    protected void onProgressUpdate(String... message) {
        super.onProgressUpdate(message);
        // The counter is raised before the activity check, so a dialog rebuilt later still shows
        // the right count.
        mProgressCount++;
        if (activity != null) {
            mProgressHandler.sendEmptyMessage(0);
            if (mProgressDialog != null) {
                if (message != null && message.length > 0) {
                    mProgressDialog.setMessage(mensaje + "\n" + message[0]);
                }
                else {
                    mProgressDialog.setMessage(mensaje);
                }
            }
        }
    }

    /**
     * Runs instead of onPostExecute after cancel. Photos already added stay added, and the manager
     * is refreshed to show them.
     */
    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        finishProcess();
    }

    /**
     * Prefers the albums fragment's manager from a MainActivity over the one given in the
     * constructor or setter.
     */
    private void finishProcess() {
        if(activity != null) {
            if (activity instanceof MainActivity) {
                amc = ((MainActivity)activity).getFragmentAlbums().getAlbumManagerComp();
            }
        }

        if(amc != null){
            amc.refreshMetadata();
			amc.cancelMultiChoice();
        }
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
