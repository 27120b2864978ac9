/*
 * Exchanges a request token, its secret and a verifier for an OAuth access token on a background
 * thread, using the Flickr instance from FlickrHelper. It then reports the outcome to
 * MainActivity.onOAuthDone on the UI thread.
 */
package bratelix.portfolio4android.flickr.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;

import bratelix.portfolio4android.MainActivity;
import bratelix.portfolio4android.flickr.FlickrHelper;

public class GetOAuthTokenTask extends AsyncTask<String, Integer, OAuth> {

	private static final String TAG = GetOAuthTokenTask.class.toString();
	private Activity activity;

	public GetOAuthTokenTask(Activity context) {
		this.activity = context;
	}

	@Override
	protected OAuth doInBackground(String... params) {

		// params must hold at least three strings in the order token, secret, verifier; fewer
		// throws ArrayIndexOutOfBoundsException.
		String oauthToken = params[0];
		String oauthTokenSecret = params[1];
		String verifier = params[2];
		Flickr f = FlickrHelper.getInstance().getFlickr();
		OAuthInterface oauthApi = f.getOAuthInterface();
		OAuth accessToken = null;
		try {
			accessToken = oauthApi.getAccessToken(oauthToken,
					oauthTokenSecret, verifier);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage() + " " + e);
		}
		// This is null when the exchange threw, and that null still reaches onOAuthDone.
		return accessToken;
	}

	@Override
	protected void onPostExecute(OAuth result) {

		if (activity != null)
			MainActivity.onOAuthDone(activity, result);
	}
}
