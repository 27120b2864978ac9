/*
 * Regenerates thumbnails for a list of photos in the background behind a cancellable horizontal
 * progress dialog. When overwrite is set, it first empties the thumbnails folder under
 * MasterData.homeDir. It then calls ImageFactory.genThumbs for each photo until cancelled. Every
 * file removal attempt and every photo sends an empty message to mProgressHandler, which advances
 * the bar by one. onPreExecute builds the dialog, and onPostExecute dismisses it and shows a
 * toast.
 */
package bratelix.portfolio4android.process;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.images.ImageFactory;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.io.File;
import java.util.List;

public class ProcessGenThumbs  extends AsyncTask<Void, Void, Void>{
	private Context mContext;
	private List<Photo> list;
	private ProgressDialog mProgressDialog;
	/**
	 * Stays false with the two-argument constructor, so no files are deleted.
	 */
	private boolean overwrite;
	
	/**
	 * Created on the thread that builds the task. All dialog changes, including the posted setup
	 * below, run there.
	 */
	private final Handler mProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mProgressDialog != null) {
            	mProgressDialog.incrementProgressBy(1);
            }

        }
    };

	public ProcessGenThumbs(Context context, List<Photo> list) {
		this.mContext = context;
		this.list = list;
	}
	
	public ProcessGenThumbs(Context context, List<Photo> list, boolean overwrite) {
		this.mContext = context;
		this.list = list;
		this.overwrite = overwrite;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		int i;
        // Gathers the names of files whose delete failed, each with a leading comma.
        String notDeleted = "";

		//Capture the notDeleted files!
		if(overwrite){
			//First delete the files in the thumbnails directory
			File thumbnailsDir = new File(MasterData.homeDir + "/port4droid/thumbnails");
			if(thumbnailsDir.isDirectory()){
				File thumbnail;
				i = 0;

                // The maximum covers both stages. For example, 10 existing files and 4 photos give
                // 14. It is counted here, before the deletes, and the dialog takes it on the UI
                // thread ahead of the steps below.
                final int max = thumbnailsDir.listFiles().length + list.size();
                mProgressHandler.post(new Runnable() {
                    public void run() {
                        mProgressDialog.setMessage(mContext.getResources().getString(R.string.gen_thumbs_message));
                        mProgressDialog.setMax(max);
                    }
                });
				// The folder is listed again on every pass. A deleted file shrinks the list, so i
				// stays put, while an undeletable file moves i past it. For files a, b, c with b
				// undeletable: a goes, b fails and i becomes 1, c goes, and the loop ends with one
				// file left.
				while(i < thumbnailsDir.listFiles().length){
					thumbnail = thumbnailsDir.listFiles()[i];
					if(!thumbnail.delete()){
						i++;
						notDeleted += "," + thumbnail.getName();
					}

					mProgressHandler.sendEmptyMessage(0);

                }
			}
		}
		// Cancellation is checked only here, so the deletion stage always runs to the end.
		for (Photo p : Utils.safe(list)){
			if(this.isCancelled()){
				break;
			}
			ImageFactory.genThumbs(mContext, null, p, overwrite);

            mProgressHandler.sendEmptyMessage(0);
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
        mProgressHandler.sendEmptyMessage(0);

        super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

		mProgressDialog.setIcon(R.drawable.port4droid);
    	mProgressDialog.setTitle(R.string.gen_thumbs_title);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.gen_thumbs_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgress(0);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMax(list.size());
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
        mProgressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}catch(Exception e){

		}
		Toast.makeText(mContext, R.string.gen_thumbs_done, Toast.LENGTH_SHORT).show();
	}

}
