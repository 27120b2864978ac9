// Stand-in for the Dropbox Android SDK's sign-in session (com.dropbox.client2.android, not served
// anywhere): instead of sending the user to the Dropbox app or web page, startAuthentication
// records a plain sign-in whose token pair is made from the app key. The rest of the session is
// the served Java SDK's AbstractSession.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession extends AbstractSession {

	/** Token pair of the sign-in started by startAuthentication, null until then. */
	private AccessTokenPair signedIn;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
		super(appKeyPair, accessType);
	}

	/** The user signs in at once. */
	public void startAuthentication(Context context) {
		String key = getAppKeyPair().key;
		signedIn = new AccessTokenPair("token-" + key, "secret-" + key);
	}

	public boolean authenticationSuccessful() {
		return signedIn != null;
	}

	/** Stores the signed-in token pair in the session. */
	public void finishAuthentication() throws IllegalStateException {
		if (signedIn == null)
			throw new IllegalStateException("Authentication not finished");
		// Returns nothing, where the SDK's finishAuthentication returns the signed-in user's id.
		setAccessTokenPair(signedIn);
	}
}
