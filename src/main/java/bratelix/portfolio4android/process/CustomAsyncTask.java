/*
 * Registers itself with the application when constructed and removes itself on completion or
 * cancel. setActivity always detaches any current activity before attaching a new one. So on each
 * swap a subclass sees onActivityDetached, then onActivityAttached.
 */
package bratelix.portfolio4android.process;

import android.app.Activity;
import android.os.AsyncTask;

import bratelix.portfolio4android.Portfolio4androidApplication;

/**
 * An AsyncTask that outlives its activity: the application hands it the activity through
 * setActivity (null when the activity goes away), and onActivityAttached / onActivityDetached
 * let a subclass build or drop its progress dialog. The task is known to the application from its
 * creation until it finishes or is cancelled.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Activity mActivity;
	/** Class of the last activity given, so that its next instance gets the task back. */
	private Class<?> mActivityClass;

	public CustomAsyncTask() {
		Portfolio4androidApplication.getApplication().addTask(this);
	}

	public void setActivity(Activity activity) {
		if (mActivity != null) {
			mActivity = null;
			onActivityDetached();
		}
		if (activity != null) {
			mActivity = activity;
			// mActivityClass is kept when the activity is later set to null, so a detached task
			// can still name the screen it belongs to.
			mActivityClass = activity.getClass();
			onActivityAttached();
		}
	}

	public Activity getActivity() {
		return mActivity;
	}

	public Class<?> getActivityClass() {
		return mActivityClass;
	}

	/** Called when the task gets an activity. */
	protected void onActivityAttached() {
	}

	/** Called when the task loses its activity. */
	protected void onActivityDetached() {
	}

	/** False once the activity is gone or finishing. */
	protected boolean isActivityAlive(Activity activity) {
		// isFinishing catches an activity that is closing but not yet gone.
		return activity != null && !activity.isFinishing();
	}

	@Override
	protected void onPostExecute(Result result) {
		// Subclasses that override this must call super, or the task stays in the application's
		// list.
		Portfolio4androidApplication.getApplication().removeTask(this);
	}

	@Override
	protected void onCancelled(Result result) {
		Portfolio4androidApplication.getApplication().removeTask(this);
		super.onCancelled(result);
	}
}
