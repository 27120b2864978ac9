/*
 * A Builder makes an instance holding the consumer key pair. Its getAccessToken lets an
 * XAuthProvider sign a POST, sends it over HttpURLConnection and parses oauth_token and
 * oauth_token_secret from the form-encoded answer. The static sign builds an OAuth 1.0a
 * Authorization header from the method, URL, optional form parameters and token pair, and PxApi
 * calls it for every request. encode and read are shared helpers for percent-encoding and for
 * reading response bodies.
 */
package bratelix.portfolio4android.fivehundredpx.auth;

import android.util.Base64;

import bratelix.portfolio4android.fivehundredpx.FiveHundredException;
import bratelix.portfolio4android.fivehundredpx.PxApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;

/**
 * 500px OAuth 1.0a: gets the access token and holds the HMAC-SHA1 signing (RFC 5849) that PxApi
 * uses too.
 */
public class OAuthAuthorization {
	/**
	 * One generator shared by all calls; each sign() draws a 64-bit nonce from it and writes it in
	 * hex.
	 */
	private static final SecureRandom random = new SecureRandom();

	private String consumerKey;
	private String consumerSecret;

	private OAuthAuthorization(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	public static class Builder {
		private String consumerKey;
		private String consumerSecret;

		public Builder consumerKey(String consumerKey) {
			this.consumerKey = consumerKey;
			return this;
		}

		public Builder consumerSecret(String consumerSecret) {
			this.consumerSecret = consumerSecret;
			return this;
		}

		public OAuthAuthorization build() {
			return new OAuthAuthorization(consumerKey, consumerSecret);
		}
	}

	/**
	 * POSTs the provider's signed request to /oauth/access_token. A refused login or a failed
	 * connection throws FiveHundredException (with the HTTP status when the server answered).
	 */
	public AccessToken getAccessToken(XAuthProvider provider) throws FiveHundredException {
		HttpPost post = new HttpPost(PxApi.API_URL + "/oauth/access_token");
		// The provider gets the consumer pair here, before it signs.
		provider.setOAuthConsumer(consumerKey, consumerSecret);
		provider.signForAccessToken(post);
		int status;
		String body;
		try {
			// HttpPost only collects the URI, headers and body that the provider fills in. The
			// request itself goes out through HttpURLConnection, with each header and the body
			// copied across.
			HttpURLConnection conn = (HttpURLConnection) post.getURI().toURL().openConnection();
			conn.setRequestMethod("POST");
			for (Header h : post.getAllHeaders())
				conn.setRequestProperty(h.getName(), h.getValue());
			// The provider must set an entity with a content type. Otherwise this line throws
			// inside the try, and the error becomes a FiveHundredException.
			conn.setRequestProperty("Content-Type", post.getEntity().getContentType().getValue());
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			post.getEntity().writeTo(out);
			out.close();
			status = conn.getResponseCode();
			// Only a 200 answer is read. Any other status leaves body null and is thrown below
			// together with the status.
			body = status == HttpURLConnection.HTTP_OK ? read(conn.getInputStream()) : null;
			conn.disconnect();
		} catch (Exception e) {
			throw new FiveHundredException(e);
		}
		if (body == null)
			throw new FiveHundredException(status);

		String token = null;
		String secret = null;
		try {
			// Example: "oauth_token=ab%2Bc&oauth_token_secret=xyz" gives token "ab+c" and secret
			// "xyz". Pairs without '=' and other names are skipped.
			for (String pair : body.trim().split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) continue;
				String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
				String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				if (name.equals("oauth_token")) token = value;
				else if (name.equals("oauth_token_secret")) secret = value;
			}
		} catch (Exception e) {
			throw new FiveHundredException(e);
		}
		if (token == null || secret == null)
			throw new FiveHundredException("No access token in the answer: " + body);
		return new AccessToken(token, secret);
	}

	/**
	 * Builds the value of the Authorization header of a request, signed with HMAC-SHA1 as RFC 5849
	 * says. The signature covers the query of url and formParams (the form body, or null). A null
	 * token is left out and a null token secret counts as empty.
	 */
	public static String sign(String method, String url, List<NameValuePair> formParams,
			String consumerKey, String consumerSecret, String token, String tokenSecret) throws Exception {
		// The nonce is a random 64-bit value in hex, and the timestamp is in seconds since the
		// epoch.
		return sign(method, url, formParams, consumerKey, consumerSecret, token, tokenSecret,
				Long.toHexString(random.nextLong()), String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** The same with the given nonce and timestamp (oauth_version, optional, is left out). */
	public static String sign(String method, String url, List<NameValuePair> formParams, String consumerKey,
			String consumerSecret, String token, String tokenSecret, String nonce, String timestamp) throws Exception {
		List<String[]> oauth = new ArrayList<String[]>();
		oauth.add(new String[] { "oauth_consumer_key", consumerKey });
		oauth.add(new String[] { "oauth_nonce", nonce });
		oauth.add(new String[] { "oauth_signature_method", "HMAC-SHA1" });
		oauth.add(new String[] { "oauth_timestamp", timestamp });
		// A null token leaves oauth_token out of both the signature and the header.
		if (token != null)
			oauth.add(new String[] { "oauth_token", token });

		// Every parameter, percent-encoded, sorted by name then value (RFC 5849 3.4.1.3)
		List<String[]> params = new ArrayList<String[]>();
		for (String[] p : oauth)
			params.add(new String[] { encode(p[0]), encode(p[1]) });
		URI uri = new URI(url);
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				// Query values are decoded first and then encoded again the strict way, so "a+b"
				// and "a%20b" in the URL are both signed as a%20b.
				params.add(new String[] { encode(URLDecoder.decode(name, "UTF-8")), encode(URLDecoder.decode(value, "UTF-8")) });
			}
		}
		if (formParams != null)
			for (NameValuePair p : formParams)
				params.add(new String[] { encode(p.getName()), encode(p.getValue()) });
		// Sorting compares the encoded strings; equal names fall back to the value, so a=2&a=1 is
		// signed as a=1&a=2.
		Collections.sort(params, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				int c = a[0].compareTo(b[0]);
				return c != 0 ? c : a[1].compareTo(b[1]);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (String[] p : params) {
			if (normalized.length() > 0) normalized.append('&');
			normalized.append(p[0]).append('=').append(p[1]);
		}

		// Base string URI: scheme and host in lower case, default port left out, no query
		String scheme = uri.getScheme().toLowerCase();
		int port = uri.getPort();
		boolean defaultPort = port == -1 || (scheme.equals("http") && port == 80) || (scheme.equals("https") && port == 443);
		String baseUri = scheme + "://" + uri.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + uri.getRawPath();

		String baseString = method.toUpperCase() + "&" + encode(baseUri) + "&" + encode(normalized.toString());
		// The key is the consumer secret and the token secret, each encoded and joined by '&';
		// with no token secret, the key ends in '&'.
		String key = encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		// NO_WRAP keeps the Base64 on one line, since a header value cannot hold line breaks.
		String signature = Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
		// Added only after it is computed, so the signature appears in the header but not in the
		// signed string.
		oauth.add(new String[] { "oauth_signature", signature });

		StringBuilder header = new StringBuilder("OAuth ");
		for (int i = 0; i < oauth.size(); i++) {
			if (i > 0) header.append(", ");
			// Header parameters are in insertion order, not sorted; each name and value is
			// encoded, and each value is quoted.
			header.append(encode(oauth.get(i)[0])).append("=\"").append(encode(oauth.get(i)[1])).append('"');
		}
		return header.toString();
	}

	/** RFC 3986 percent-encoding: only letters, digits and "-._~" stay as they are. */
	private static String encode(String s) throws Exception {
		// URLEncoder does form encoding: it turns a space into "+", leaves "*" as it is and
		// encodes "~". The replacements switch these to the stricter rule, so "a b*~" becomes
		// "a%20b%2A~".
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** Reads a whole answer as UTF-8 text. */
	public static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Loops until read returns -1 at the end of the stream. The stream is closed here, so
		// callers must not reuse it.
		while ((n = in.read(buf)) > 0)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
