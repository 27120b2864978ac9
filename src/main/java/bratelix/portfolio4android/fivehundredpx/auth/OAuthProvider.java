/*
 * Implementations take consumer credentials and a request token pair, then sign the HttpPost that
 * asks for the access token, reporting failure as FiveHundredException.
 */
package bratelix.portfolio4android.fivehundredpx.auth;

import bratelix.portfolio4android.fivehundredpx.FiveHundredException;

import org.apache.http.client.methods.HttpPost;

public interface OAuthProvider {
	public void setOAuthConsumer(String consumerKey, String consumerSecret);
		
	public void signForAccessToken(HttpPost request) throws FiveHundredException;
	
	public void setOAuthRequestToken(String oAuthRequestToken, String oAuthRequestTokenSecret);
}
