// Stand-in for Flickr (api.flickr.com and farm1.static.flickr.com) as flickrj-android 2.1.0 calls
// it: OAuth 1.0a sign-in with a plain authorize page, the REST methods with JSON answers
// (photosets = sub-folders of the picture folder), and the pictures at the sizes of their URLs.
package standin;

import static standin.ServicesServer.obj;

import standin.ServicesServer.Call;
import standin.ServicesServer.Picture;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FlickrService {

	/** The one account: every picture of the folder is his. */
	static final String NSID = "12345678@N00";
	static final String USERNAME = "demo";
	static final String FULLNAME = "Demo User";

	/** Request tokens: token -> { secret, callback, verifier (null until authorized) }. */
	private static final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	/** Access tokens given out: token -> secret. */
	private static final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();

	/** Sizes by URL suffix: longest side, or the side of a square for "s" and "q"; 0 is the original. */
	private static final String SUFFIXES = "s q t m n z c b h k o";
	private static final int[] SIDES = { 75, 150, 100, 240, 320, 640, 800, 1024, 1600, 2048, 0 };
	private static final Pattern PICTURE = Pattern.compile("/(\\w+)/(\\d+)_([0-9a-f]+)(?:_([a-z]))?\\.jpg");

	static void handle(String host, Call call) throws Exception {
		if (host.startsWith("farm"))
			picture(call);
		else if (call.path.equals("/services/oauth/request_token"))
			requestToken(call);
		else if (call.path.equals("/services/oauth/authorize"))
			authorize(call);
		else if (call.path.equals("/services/oauth/access_token"))
			accessToken(call);
		else if (call.path.startsWith("/services/rest"))
			rest(call);
		else
			call.text(404, "Not found");
	}

	private static void requestToken(Call call) throws Exception {
		String token = ServicesServer.randomHex(8);
		String secret = ServicesServer.randomHex(8);
		String callback = call.param("oauth_callback");
		// A missing oauth_callback counts as oob, where Flickr requires the parameter.
		requestTokens.put(token, new String[] { secret, callback == null ? "oob" : callback, null });
		call.text(200, "oauth_callback_confirmed=true&oauth_token=" + token + "&oauth_token_secret=" + secret);
	}

	/** The authorize page: it lets the app in at once and sends the browser to the callback. */
	private static void authorize(Call call) throws Exception {
		String token = call.param("oauth_token");
		String[] request = token == null ? null : requestTokens.get(token);
		if (request == null) {
			call.send(400, "text/html; charset=utf-8", page("Flickr", "<p>Unknown or used token.</p>"));
			return;
		}
		request[2] = ServicesServer.randomHex(8);
		if (request[1].equals("oob")) {
			call.send(200, "text/html; charset=utf-8", page("Flickr", "<p>Verifier: <b id=\"verifier\">" + request[2] + "</b></p>"));
			return;
		}
		String back = request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[2];
		call.send(200, "text/html; charset=utf-8", page("Flickr",
				"<meta http-equiv=\"refresh\" content=\"0; url=" + back + "\">"
				+ "<p>" + FULLNAME + " (" + USERNAME + ") lets the app read the pictures.</p>"
				+ "<p><a id=\"continue\" href=\"" + back + "\">Continue</a></p>"));
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static void accessToken(Call call) throws Exception {
		String token = call.param("oauth_token");
		String[] request = token == null ? null : requestTokens.get(token);
		if (request == null || request[2] == null || !request[2].equals(call.param("oauth_verifier"))) {
			call.text(401, "oauth_problem=token_rejected");
			return;
		}
		requestTokens.remove(token);
		String access = ServicesServer.randomHex(8);
		String secret = ServicesServer.randomHex(8);
		accessTokens.put(access, secret);
		call.text(200, "fullname=" + ServicesServer.encode(FULLNAME) + "&oauth_token=" + access
				+ "&oauth_token_secret=" + secret + "&user_nsid=" + ServicesServer.encode(NSID) + "&username=" + USERNAME);
	}

	private static void rest(Call call) throws Exception {
		String method = String.valueOf(call.param("method"));
		// Neither api_key nor the OAuth signature is checked; Flickr fails a call without a valid
		// key with code 100.
		String token = call.param("oauth_token");
		if (token != null && !accessTokens.containsKey(token)) {
			fail(call, 98, "Invalid auth token");
			return;
		}
		int perPage = Math.min(500, call.intParam("per_page", 100));
		if (perPage < 1)
			perPage = 100;
		int page = Math.max(1, call.intParam("page", 1));

		if (method.equals("flickr.test.login")) {
			if (token == null)
				fail(call, 99, "Insufficient permissions. Method requires read privileges; none granted.");
			else
				ok(call, "user", obj("id", NSID, "username", obj("_content", USERNAME)));

		} else if (method.equals("flickr.photosets.getList")) {
			String user = call.param("user_id");
			if (user != null && !user.isEmpty() && !user.equals(NSID)) {
				fail(call, 1, "User not found");
				return;
			}
			List<Object> sets = new ArrayList<Object>();
			for (String album : ServicesServer.albums()) {
				List<Picture> pics = ServicesServer.pictures(album);
				if (pics.isEmpty())
					continue;
				Picture primary = pics.get(0);
				sets.add(obj("id", setId(album), "primary", String.valueOf(primary.id), "secret", primary.secret(),
						"server", "1", "farm", 1, "photos", pics.size(), "videos", 0,
						"title", obj("_content", album), "description", obj("_content", "")));
			}
			List<Object> shown = ServicesServer.page(sets, page, perPage);
			ok(call, "photosets", obj("page", page, "pages", ServicesServer.pages(sets.size(), perPage),
					"perpage", perPage, "total", sets.size(), "photoset", shown));

		} else if (method.equals("flickr.photosets.getPhotos")) {
			String album = null;
			for (String a : ServicesServer.albums())
				if (setId(a).equals(call.param("photoset_id")))
					album = a;
			List<Picture> pics = album == null ? new ArrayList<Picture>() : ServicesServer.pictures(album);
			if (pics.isEmpty()) {
				fail(call, 1, "Photoset not found");
				return;
			}
			List<Object> photos = new ArrayList<Object>();
			for (Picture p : ServicesServer.page(pics, page, perPage))
				photos.add(photo(p, "isprimary", p == pics.get(0) ? "1" : "0"));
			ok(call, "photoset", obj("id", setId(album), "primary", String.valueOf(pics.get(0).id), "owner", NSID,
					"ownername", USERNAME, "photo", photos, "page", page, "per_page", perPage, "perpage", perPage,
					"pages", ServicesServer.pages(pics.size(), perPage), "total", pics.size(), "title", album));

		} else if (method.equals("flickr.photos.search")) {
			// The user's pictures (all of the folder), narrowed by text, newest first unless asked
			String user = call.param("user_id");
			List<Picture> pics = new ArrayList<Picture>();
			if (user == null || user.isEmpty() || user.equals(NSID) || user.equals("me"))
				for (Picture p : ServicesServer.pictures()) {
					// Text is matched in titles only; Flickr also searches descriptions and tags.
					String text = call.param("text");
					if (text == null || p.title().toLowerCase().contains(text.toLowerCase()))
						pics.add(p);
				}
			// Any other sort, such as date-taken or interestingness, still gives newest first by
			// file time.
			pics.sort((a, b) -> Long.compare(b.file.lastModified(), a.file.lastModified()));
			if ("date-posted-asc".equals(call.param("sort")))
				Collections.reverse(pics);
			List<Object> photos = new ArrayList<Object>();
			for (Picture p : ServicesServer.page(pics, page, perPage))
				photos.add(photo(p, "owner", NSID));
			ok(call, "photos", obj("page", page, "pages", ServicesServer.pages(pics.size(), perPage),
					"perpage", perPage, "total", pics.size(), "photo", photos));

		} else {
			fail(call, 112, "Method \"" + method + "\" not found");
		}
	}

	/** Photoset id of an album. */
	static String setId(String album) {
		return String.valueOf(ServicesServer.crc("set:" + album));
	}

	/**
	 * Extras such as url_m or date_upload are never added, whatever the extras parameter asks.
	 */
	private static Object photo(Picture p, String key, String value) {
		return obj("id", String.valueOf(p.id), "secret", p.secret(), "server", "1", "farm", 1,
				"title", p.title(), key, value, "ispublic", 1, "isfriend", 0, "isfamily", 0);
	}

	private static void ok(Call call, String key, Object value) throws Exception {
		call.json(200, obj(key, value, "stat", "ok"));
	}

	private static void fail(Call call, int code, String message) throws Exception {
		call.json(200, obj("stat", "fail", "code", code, "message", message));
	}

	/** farm1.static.flickr.com/server/id_secret[_size].jpg */
	private static void picture(Call call) throws Exception {
		Matcher m = PICTURE.matcher(call.path);
		// The server part of the path and the farm host's number are not checked.
		Picture p = m.matches() ? ServicesServer.picture(Long.parseLong(m.group(2))) : null;
		String size = m.matches() ? m.group(4) : null;
		int i = size == null ? -1 : SUFFIXES.indexOf(size);
		if (p == null || !p.secret().equals(m.group(3)) || (size != null && i < 0)) {
			call.text(404, "Not found");
			return;
		}
		// Every size, the original o too, uses the photo's own secret, where Flickr gives
		// originals their own originalsecret.
		int side = size == null ? 500 : SIDES[i / 2];
		boolean square = "s".equals(size) || "q".equals(size);
		call.send(200, "image/jpeg", ServicesServer.scaled(p.file, side, side, square, "jpg"));
	}
}
