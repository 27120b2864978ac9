/*
 * Loads a Flickr photo list off the UI thread behind a progress dialog. onPreExecute raises the
 * shared FlickrHelper.fetching flag, and doInBackground clears the provider's list and fetches it
 * again. onPostExecute or onCancelled then lowers the flag and calls the listener. The second
 * argument of onPhotoListReady tells the listener about a cancel: it is true only when called from
 * onCancelled.
 */
package bratelix.portfolio4android.flickr.tasks;

import android.app.Activity;
import android.util.Log;

import com.googlecode.flickrjandroid.photos.PhotoList;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.flickr.dataprovider.IPhotoListDataProvider;
import bratelix.portfolio4android.interfaces.DefaultPhotoListReadyListener;
import bratelix.portfolio4android.interfaces.IPhotoListReadyListener;

/**
 * Photo list counterpart of AsyncPhotosetsTask: fetches the provider's list in the background and
 * hands it to the listener (null on error).
 */
public class AsyncPhotoListTask extends ProgressDialogAsyncTask<Void, Integer, PhotoList> {
	private IPhotoListDataProvider mPhotoListProvider;
	private IPhotoListReadyListener mPhotoListReadyListener;

	public AsyncPhotoListTask(Activity context, IPhotoListDataProvider photoListProvider, IPhotoListReadyListener listener) {
		super(context, R.string.loading_photos_flickr);
		this.mPhotoListProvider = photoListProvider;
		// A null listener is replaced with the default one.
		if (listener == null)
			this.mPhotoListReadyListener = new DefaultPhotoListReadyListener(context, photoListProvider);
		else
			this.mPhotoListReadyListener = listener;
	}

	@Override
	protected PhotoList doInBackground(Void... params) {
		PhotoList photos = null;
		try {
			// Invalidating first makes the fetch go to Flickr rather than return a list the
			// provider may still hold.
			this.mPhotoListProvider.invalidatePhotoList();
			photos = this.mPhotoListProvider.getPhotoList();
		} catch (Exception e) {
			// Errors are only logged. photos stays null, and the listener receives null as the
			// sign of failure.
			Log.e("AsyncPhotoListTask", "error to get photo list: " + e.getMessage());
		}
		return photos;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		FlickrHelper.fetching = true;
	}

	@Override
	protected void onPostExecute(PhotoList result) {
		super.onPostExecute(result);
		FlickrHelper.fetching = false;
		if (this.mPhotoListReadyListener != null)
			this.mPhotoListReadyListener.onPhotoListReady(result, false);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		FlickrHelper.fetching = false;
		if (this.mPhotoListReadyListener != null)
			this.mPhotoListReadyListener.onPhotoListReady(null, true);
	}
}
