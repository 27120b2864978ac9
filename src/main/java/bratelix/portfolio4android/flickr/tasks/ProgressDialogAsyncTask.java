/*
 * Abstract AsyncTask base that keeps the activity and a dialog message for subclasses, taken
 * either as text or as a string resource id resolved through the activity's resources.
 */
package bratelix.portfolio4android.flickr.tasks;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class ProgressDialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Activity mActivity;
	protected String mDialogMessage;

	public ProgressDialogAsyncTask(Activity activity, String msg) {
		this.mActivity = activity;
		this.mDialogMessage = msg;
	}

	public ProgressDialogAsyncTask(Activity activity, int msgResId) {
		this.mActivity = activity;
		this.mDialogMessage = activity.getResources().getString(msgResId);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Does nothing, so subclasses that call super here get no extra behavior.
	 */
	@Override
	protected void onPostExecute(Result result) {
	}

}
