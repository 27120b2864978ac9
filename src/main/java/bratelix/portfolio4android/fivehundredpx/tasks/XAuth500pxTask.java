/*
 * Exchanges a 500px username and password for an access token in the background and reports the
 * outcome to a Delegate on the UI thread. Execute takes four arguments in order: consumer key,
 * consumer secret, user and password. A FiveHundredException from the background step is kept in a
 * field and read afterwards to choose the callback.
 */
package bratelix.portfolio4android.fivehundredpx.tasks;

import android.os.AsyncTask;

import bratelix.portfolio4android.fivehundredpx.FiveHundredException;
import bratelix.portfolio4android.fivehundredpx.auth.AccessToken;
import bratelix.portfolio4android.fivehundredpx.auth.OAuthAuthorization;
import bratelix.portfolio4android.fivehundredpx.auth.XAuthProvider;

public class XAuth500pxTask extends AsyncTask<String, Void, AccessToken> {

    private static final String TAG = "XAuth500pxTask";
    private Delegate delegate;
    private FiveHundredException ex;

    public XAuth500pxTask(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected AccessToken doInBackground(String... params) {
        String consumerKey = params[0];
        String consumerSecret = params[1];

        String user = params[2];
        String password = params[3];

        AccessToken accessToken = null;

        OAuthAuthorization oauth = null;
        try {
            oauth = new OAuthAuthorization.Builder().consumerKey(
                    consumerKey).consumerSecret(consumerSecret).build();

            XAuthProvider provider = new XAuthProvider(user, password);
            accessToken = oauth.getAccessToken(provider);
        } catch (FiveHundredException e) {
            // Stored so that onPostExecute, which runs later on the UI thread, can report it.
            ex = e;
        }
        return accessToken;
    }

    @Override
    protected void onPostExecute(AccessToken result) {
        // A cancelled task calls neither method. A failure takes precedence over a token, and a
        // null token without an error triggers no callback.
        if (!this.isCancelled()) {
            if (ex != null) {
                delegate.onFail(ex);
            } else if (result != null) {
                delegate.onSuccess(result);
            }
        }
    }

    public static interface Delegate {
        public void onSuccess(AccessToken token);

        public void onFail(FiveHundredException e);
    }
}
