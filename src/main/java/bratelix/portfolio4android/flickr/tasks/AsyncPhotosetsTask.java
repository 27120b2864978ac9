/*
 * Loads a Photosets object off the UI thread from an IPhotosetsDataProvider and passes it to a
 * ready listener. The shared static flag FlickrHelper.fetching is set true before the background
 * work and cleared when the task either finishes or is cancelled. The listener's second argument
 * tells it which of those two cases happened.
 */
package bratelix.portfolio4android.flickr.tasks;

import android.app.Activity;
import android.util.Log;

import com.googlecode.flickrjandroid.photosets.Photosets;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.flickr.dataprovider.IPhotosetsDataProvider;
import bratelix.portfolio4android.interfaces.DefaultPhotosetsReadyListener;
import bratelix.portfolio4android.interfaces.IPhotosetsReadyListener;

public class AsyncPhotosetsTask extends ProgressDialogAsyncTask<Void, Integer, Photosets> {
	private IPhotosetsDataProvider mPhotosetsProvider;
	private IPhotosetsReadyListener mPhotosetsReadyListener;

	public AsyncPhotosetsTask(Activity context, IPhotosetsDataProvider photosetsProvider, IPhotosetsReadyListener listener) {
		// This shortest form uses the loading-albums string as the prompt and, through the next
		// constructor, sets cleanStack to true.
		this(context, photosetsProvider, listener, context.getString(R.string.loading_albumes_flickr));
	}

	public AsyncPhotosetsTask(Activity context, IPhotosetsDataProvider photosetsProvider, IPhotosetsReadyListener listener, String prompt) {
		this(context, photosetsProvider, listener, prompt, true);
	}

	public AsyncPhotosetsTask(Activity context, IPhotosetsDataProvider photosetsProvider, IPhotosetsReadyListener listener, String prompt, boolean cleanStack) {
		super(context, prompt);
		this.mPhotosetsProvider = photosetsProvider;
		// With no listener given, a DefaultPhotosetsReadyListener is built from the same context
		// and provider, so mPhotosetsReadyListener is never null after construction.
		if (listener == null)
			this.mPhotosetsReadyListener = new DefaultPhotosetsReadyListener(context, photosetsProvider, null, cleanStack);
		else
			this.mPhotosetsReadyListener = listener;

		// Replaces the message the superclass stored, so a null prompt falls back to the
		// loading-albums string.
		this.mDialogMessage = prompt == null ? context.getResources().getString(R.string.loading_albumes_flickr) : prompt;
	}

	@Override
	protected Photosets doInBackground(Void... params) {
		Photosets photos = null;
		try {
			// Invalidation runs before every fetch. An exception from either call is logged and
			// gives a null result rather than failing the task.
			this.mPhotosetsProvider.invalidatePhotosets();
			photos = this.mPhotosetsProvider.getPhotosets();
		} catch (Exception e) {
			Log.e("AsyncPhotosetsTask", "error to get photo list: " + e.getMessage());
		}

		return photos;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		FlickrHelper.fetching = true;
	}

	@Override
	protected void onPostExecute(Photosets result) {
		super.onPostExecute(result);
		FlickrHelper.fetching = false;
		if (this.mPhotosetsReadyListener != null)
			this.mPhotosetsReadyListener.onPhotosetsReady(result, false);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		FlickrHelper.fetching = false;
		if (this.mPhotosetsReadyListener != null)
			this.mPhotosetsReadyListener.onPhotosetsReady(null, true);
	}
}
