/*
 * Holds one access token and the consumer key pair. Each get() builds the full URL, signs it as an
 * OAuth 1.0a GET with OAuthAuthorization.sign and parses the body as JSON. Errors are logged and
 * turned into null, so callers must check the result.
 */
package bratelix.portfolio4android.fivehundredpx;

import android.util.Log;

import bratelix.portfolio4android.fivehundredpx.auth.AccessToken;
import bratelix.portfolio4android.fivehundredpx.auth.OAuthAuthorization;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Signed GET requests to the 500px API on behalf of the signed-in user.
 */
public class PxApi {
	public static final String API_URL = "https://api.500px.com/v1";
	private static final String TAG = "PxApi";

	private AccessToken accessToken;
	private String consumerKey;
	private String consumerSecret;

	public PxApi(AccessToken accessToken, String consumerKey, String consumerSecret) {
		this.accessToken = accessToken;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/**
	 * GETs API_URL + pathAndQuery (e.g. "/users") and returns the JSON answer, or null when the
	 * request fails or the server does not answer 200.
	 */
	public JSONObject get(String pathAndQuery) {
		String url = API_URL + pathAndQuery;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The query of pathAndQuery is part of the signed URL, so parameters must be in it
			// before signing. A GET has no form body, hence the null.
			conn.setRequestProperty("Authorization", OAuthAuthorization.sign("GET", url, null,
					consumerKey, consumerSecret, accessToken.getToken(), accessToken.getTokenSecret()));
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "GET " + pathAndQuery + ": HTTP " + status);
				conn.disconnect();
				return null;
			}
			// read closes the input stream before the connection is disconnected.
			String body = OAuthAuthorization.read(conn.getInputStream());
			conn.disconnect();
			// A body that is not a JSON object throws JSONException, which is caught below and
			// gives null.
			return new JSONObject(body);
		} catch (Exception e) {
			Log.e(TAG, "GET " + pathAndQuery + ": " + e);
			return null;
		}
	}
}
