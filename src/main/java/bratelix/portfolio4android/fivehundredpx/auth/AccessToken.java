/*
 * Immutable pair of a 500px OAuth access token and its secret, returned by
 * OAuthAuthorization.getAccessToken and used by PxApi to sign requests.
 */
package bratelix.portfolio4android.fivehundredpx.auth;

/**
 * A 500px OAuth access token and its secret.
 */
public class AccessToken {
	private String token;
	private String tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
