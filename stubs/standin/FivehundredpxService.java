// Stand-in for the 500px API v1 (api.500px.com) as the app's PxApi and OAuthAuthorization call it:
// xAuth sign-in of one demo account (demo@example.com / demo), the user, collections (= the
// sub-folders of the picture folder) and the user's photos paged, with image_url at sizes 1 to 5
// served from /pictures/ID/SIZE.jpg on the same host.
package standin;

import static standin.ServicesServer.obj;

import standin.ServicesServer.Call;
import standin.ServicesServer.Picture;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FivehundredpxService {

	public static final String EMAIL = "demo@example.com";
	public static final String PASSWORD = "demo";
	static final int USER_ID = 4242;

	/** Access tokens given out: token -> secret. */
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	/** Sizes 1 to 5: side of a square for 1 to 3, longest side for 4 and 5. */
	private static final int[] SIDES = { 70, 140, 280, 900, 1170 };
	private static final Pattern PICTURE = Pattern.compile("/pictures/(\\d+)/([1-5])\\.jpg");
	private static final Pattern COLLECTION = Pattern.compile("/v1/collections/(\\d+)");

	static void handle(Call call) throws Exception {
		Matcher m;
		if ((m = PICTURE.matcher(call.path)).matches()) {
			Picture p = ServicesServer.picture(Long.parseLong(m.group(1)));
			int size = Integer.parseInt(m.group(2));
			if (p == null)
				call.json(404, obj("status", 404, "error", "Not Found"));
			else
				call.send(200, "image/jpeg", ServicesServer.scaled(p.file, SIDES[size - 1], SIDES[size - 1], size <= 3, "jpg"));
			return;
		}
		if (call.path.equals("/v1/oauth/access_token")) {
			// xAuth: the name and password come in the form body
			if (!EMAIL.equalsIgnoreCase(call.param("x_auth_username")) || !PASSWORD.equals(call.param("x_auth_password"))) {
				call.text(401, "Invalid login");
				return;
			}
			// No OAuth signature or consumer key is checked before the tokens are given.
			String token = ServicesServer.randomHex(20);
			String secret = ServicesServer.randomHex(20);
			tokens.put(token, secret);
			call.text(200, "oauth_token=" + token + "&oauth_token_secret=" + secret);
			return;
		}
		String token = call.oauthHeader("oauth_token");
		if (token == null || !tokens.containsKey(token)) {
			call.json(401, obj("status", 401, "error", "Invalid OAuth Request"));
			return;
		}

		if (call.path.equals("/v1/users")) {
			call.json(200, obj("user", obj("id", USER_ID, "username", "demo", "fullname", FlickrService.FULLNAME,
					"email", EMAIL, "photos_count", ServicesServer.pictures().size())));

		} else if (call.path.equals("/v1/collections")) {
			List<Object> list = new ArrayList<Object>();
			for (String album : ServicesServer.albums())
				list.add(collection(album));
			call.json(200, obj("collections", list));

		} else if ((m = COLLECTION.matcher(call.path)).matches()) {
			for (String album : ServicesServer.albums())
				if (id(album) == Long.parseLong(m.group(1))) {
					call.json(200, collection(album));
					return;
				}
			call.json(404, obj("status", 404, "error", "Not Found"));

		} else if (call.path.equals("/v1/photos")) {
			// Only the "user" feature: the photos of one user, paged, newest first unless asked
			String feature = String.valueOf(call.param("feature"));
			if (!feature.equals("user") || !String.valueOf(USER_ID).equals(call.param("user_id"))) {
				call.json(404, obj("status", 404, "error", "User does not exist"));
				return;
			}
			int rpp = Math.min(100, Math.max(1, call.intParam("rpp", 20)));
			int page = Math.max(1, call.intParam("page", 1));
			List<Picture> pics = ServicesServer.pictures();
			// The sort parameter is ignored; 500px also sorts by rating, votes, views and other
			// keys.
			pics.sort((a, b) -> Long.compare(b.file.lastModified(), a.file.lastModified()));
			if ("asc".equals(call.param("sort_direction")))
				Collections.reverse(pics);
			call.json(200, obj("feature", "user", "filters", obj("user_id", USER_ID), "current_page", page,
					"total_pages", ServicesServer.pages(pics.size(), rpp), "total_items", pics.size(),
					"photos", photos(ServicesServer.page(pics, page, rpp))));

		} else {
			call.json(404, obj("status", 404, "error", "Not Found"));
		}
	}

	static long id(String album) {
		return ServicesServer.crc("collection:" + album) % 1000000;
	}

	private static Object collection(String album) {
		return obj("id", id(album), "title", album, "photos", photos(ServicesServer.pictures(album)));
	}

	private static List<Object> photos(List<Picture> pics) {
		List<Object> list = new ArrayList<Object>();
		// image_url is always size 2, whatever image_size asks for, where 500px answers the sizes
		// requested.
		for (Picture p : pics)
			list.add(obj("id", p.id, "user_id", USER_ID, "name", p.title(), "description", "",
					"created_at", Instant.ofEpochMilli(p.file.lastModified()).toString(),
					"image_url", "https://api.500px.com/pictures/" + p.id + "/2.jpg"));
		return list;
	}
}
