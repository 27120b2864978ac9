/*
 * Dialog fragment that either signs the user out of Flickr or walks through the three-step OAuth
 * sign-in. onCreateView picks the layout from whether a stored token and secret both exist.
 * Sign-in runs RequestTokenTask off the main thread, which stores requestToken in a field, and
 * then showAuthPage opens the web page. The DialogAuthFlickr callback authResponse posts to the
 * main thread, where getAccessToken closes this dialog and hands the request token and the
 * verifier to GetOAuthTokenTask. The finish action, if one is set, runs after a logout or after
 * the token exchange.
 */
package bratelix.portfolio4android.comp.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.flickr.actions.IAction;
import bratelix.portfolio4android.flickr.tasks.DialogAuthFlickr;
import bratelix.portfolio4android.flickr.tasks.GetOAuthTokenTask;
import bratelix.portfolio4android.util.MasterData;

import java.net.URL;

/**
 * Flickr sign-in and sign-out. With a stored token (prefs "flickr_viewer") it offers the logout;
 * otherwise it gets a request token, shows Flickr's authorize page in a {@link DialogAuthFlickr}
 * and, once the page comes back to the callback, trades the verifier for the access token.
 */
public class AuthFragmentDialog extends DialogFragment implements DialogAuthFlickr.AuthResponseInterface {
	private static final String TAG = AuthFragmentDialog.class.toString();
	/**
	 * The authorize page ends on this URL; DialogAuthFlickr catches URLs starting with "bratelix".
	 */
	private static final String CALLBACK_URL = "bratelix-portfolio4android://oauth";
	private TextView authHint;
	private Button authButton;
	private Button authDoneButton;
	private Portfolio4androidApplication app;
	private View view;
	private IAction mFinishAction;
	private OAuthToken requestToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getActivity().getString(R.string.auth_dlg_title));
		app = Portfolio4androidApplication.getApplication();

		// The token and its secret are both needed to count as signed in; one without the other
		// falls through to the sign-in layout.
		if (app.getFlickrToken() != null && app.getFlickrTokenSecret() != null) {
			view = inflater.inflate(R.layout.auth_logout_dlg, null);

			authHint = (TextView) view.findViewById(R.id.auth_hint);
			// Shows the user name, or the user id when no name was stored.
			authHint.setText(getResources().getString(R.string.connected_as) + ": " + (app.getFlickrUserName() != null ? app.getFlickrUserName() : app.getFlickrUserId()) + "\n\n" + getResources().getString(R.string.logout_message));
			authButton = (Button) view.findViewById(R.id.button_auth);
			authButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logout clears the stored token and user, and the albums of that user.
					FlickrHelper.saveOAuthToken(app.getSharedPreferences("flickr_viewer", Context.MODE_PRIVATE), null, null, null, null);
					FlickrHelper.getAlbums().clear();
					MasterData.flickrConnected = false;
					AuthFragmentDialog.this.dismiss();
					Toast.makeText(AuthFragmentDialog.this.getActivity(), getResources().getString(R.string.flick_logout_message), Toast.LENGTH_LONG).show();
					if (mFinishAction != null) mFinishAction.execute();
				}
			});
		} else {
			view = inflater.inflate(R.layout.auth_dlg, null);

			authHint = (TextView) view.findViewById(R.id.auth_hint);
			authButton = (Button) view.findViewById(R.id.button_auth);
			authButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new RequestTokenTask().execute();
				}
			});
		}
		// Both layouts must contain button_auth_done; it only closes the dialog.
		authDoneButton = (Button) view.findViewById(R.id.button_auth_done);
		authDoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	public void setFinishAction(IAction finishAction) {
		this.mFinishAction = finishAction;
	}

	/**
	 * Gets the request token and builds the authorize URL (null on failure).
	 */
	private class RequestTokenTask extends AsyncTask<Void, Void, URL> {

		@Override
		protected void onPreExecute() {
			authHint.setText(getResources().getString(R.string.auth_gen_req_token));
			authButton.setEnabled(false);
		}

		@Override
		protected URL doInBackground(Void... params) {
			try {
				Flickr f = FlickrHelper.getInstance().getFlickr();
				// requestToken is written here on the background thread and read later on the main
				// thread in getAccessToken. CALLBACK_URL is where the authorize page sends the
				// browser once the user approves.
				requestToken = f.getOAuthInterface().getRequestToken(CALLBACK_URL);
				// Only read permission is requested.
				return f.getOAuthInterface().buildAuthenticationUrl(Permission.READ, requestToken);
			} catch (Exception e) {
				Log.e(TAG, "request token: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(URL url) {
			// The fragment may have been dismissed or detached while the network call ran;
			// touching its views or resources then would fail, so the result is dropped.
			if (getActivity() == null)
				return;
			if (url == null) {
				// On failure the button is enabled again so the user can retry.
				authHint.setText(getResources().getString(R.string.fail_to_oauth));
				authButton.setEnabled(true);
			} else {
				showAuthPage(url.toString());
			}
		}
	}

	/**
	 * The authorize page in a dialog of its own, with a button to leave it.
	 */
	private void showAuthPage(String url) {
		final DialogAuthFlickr webDialog = new DialogAuthFlickr(getActivity());
		webDialog.registerInterface(this);
		View page = LayoutInflater.from(getActivity()).inflate(R.layout.auth_flickr_web, null);
		((LinearLayout) page.findViewById(R.id.authPage)).addView(webDialog.getView(url));
		page.findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webDialog.dismiss();
				// Closing the page by hand resets this dialog in the same way as a cancel reported
				// by DialogAuthFlickr.
				onCancel();
			}
		});
		webDialog.setContentView(page);
		webDialog.show();
	}

	@Override
	public void onCancel() {
		// Back to the first step, so the user can try again.
		authHint.setText(getResources().getString(R.string.auth_flickr_hint));
		authButton.setEnabled(true);
	}

	/**
	 * The callback URL, with oauth_token and oauth_verifier. It may come from the web view's
	 * thread, so the rest runs on the main thread.
	 */
	@Override
	public void authResponse(String url) {
		// A URL without oauth_verifier gives null, and that null is passed on as the verifier.
		final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				getAccessToken(verifier);
			}
		});
	}

	/**
	 * GetOAuthTokenTask hands the access token to MainActivity.onOAuthDone, which saves it and
	 * loads the albums. The finish action runs afterwards.
	 */
	private void getAccessToken(String verifier) {
		// Returns quietly if the fragment lost its activity before the post ran. The activity is
		// taken before dismiss() so the task still gets it as the fragment goes away.
		final Activity act = getActivity();
		if (act == null)
			return;
		dismiss();
		// Arguments go to GetOAuthTokenTask in this order: request token, request token secret,
		// verifier. requestToken is set here, because the authorize page is only shown after
		// RequestTokenTask succeeded.
		new GetOAuthTokenTask(act) {

			@Override
			protected void onPostExecute(OAuth result) {
				super.onPostExecute(result);
				// super runs first and the finish action after it; mFinishAction is read only when
				// the result arrives, so the value in place at that moment is the one that runs.
				if (mFinishAction != null) mFinishAction.execute();
			}
		}.execute(requestToken.getOauthToken(), requestToken.getOauthTokenSecret(), verifier);
	}
}
