/*
 * Signs an HTTP POST that asks for an OAuth access token by the xAuth flow. The constructor keeps
 * the user's name and password, and setOAuthConsumer and setOAuthRequestToken store the keys.
 * signForAccessToken then writes both the form body and the Authorization header. The consumer key
 * and secret must be set before signing. token and tokenSecret stay null unless
 * setOAuthRequestToken was called.
 */
package bratelix.portfolio4android.fivehundredpx.auth;

import bratelix.portfolio4android.fivehundredpx.FiveHundredException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * xAuth: the access token is asked for with the user's name and password, signed with the
 * consumer secret and no token.
 */
public class XAuthProvider implements OAuthProvider {
	private String user;
	private String password;
	private String consumerKey;
	private String consumerSecret;
	private String token;
	private String tokenSecret;

	public XAuthProvider(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	public void setOAuthConsumer(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/**
	 * Puts the xAuth parameters in the body and the OAuth signature in the Authorization header.
	 */
	@Override
	public void signForAccessToken(HttpPost request) throws FiveHundredException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("x_auth_mode", "client_auth"));
		params.add(new BasicNameValuePair("x_auth_username", user));
		params.add(new BasicNameValuePair("x_auth_password", password));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// The params list goes to the signer as well as to the body, so the signature covers
			// the same form fields that are sent.
			request.setHeader("Authorization", OAuthAuthorization.sign("POST", request.getURI().toString(),
					params, consumerKey, consumerSecret, token, tokenSecret));
		} catch (Exception e) {
			// Any failure, in encoding the form or in signing, comes out as a FiveHundredException
			// wrapping the cause.
			throw new FiveHundredException(e);
		}
	}

	@Override
	public void setOAuthRequestToken(String oAuthRequestToken, String oAuthRequestTokenSecret) {
		token = oAuthRequestToken;
		tokenSecret = oAuthRequestTokenSecret;
	}
}
