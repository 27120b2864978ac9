// Stand-in for the Dropbox API v1 (api.dropbox.com, api-content.dropbox.com) as the Java SDK
// org.syncloud:dropbox-client 1.5.3 calls it, with the picture folder as the whole Dropbox:
// search, metadata, media links, thumbnails and files. Any signed-in token is taken (the
// sign-in is the app's AndroidAuthSession stand-in); a request without one is refused.
package standin;

import static standin.ServicesServer.obj;

import standin.ServicesServer.Call;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DropboxService {

	private static final Pattern API = Pattern.compile("/1/(search|metadata|media|thumbnails|files)/(dropbox|sandbox)(/.*)?");
	/** Thumbnail sizes by name: the box the picture is fitted in. */
	private static final List<String> SIZES = Arrays.asList("xs", "small", "s", "medium", "m", "large", "l", "xl");
	private static final int[][] BOXES = { { 32, 32 }, { 32, 32 }, { 64, 64 }, { 64, 64 }, { 128, 128 },
			{ 128, 128 }, { 640, 480 }, { 1024, 768 } };

	static void handle(Call call) throws Exception {
		// Media links: plain downloads, no token needed
		if (call.path.startsWith("/media/")) {
			// The link never expires here, whatever the expires field of the media call said.
			File f = file(call.path.substring("/media".length()));
			if (f == null || !f.isFile())
				call.json(404, obj("error", "File not found"));
			else
				call.send(200, type(f), Files.readAllBytes(f.toPath()));
			return;
		}
		Matcher m = API.matcher(call.path);
		if (!m.matches()) {
			call.json(404, obj("error", "Unknown API call"));
			return;
		}
		if (call.oauthHeader("oauth_token") == null) {
			call.json(401, obj("error", "Unauthorized"));
			return;
		}
		String op = m.group(1);
		String path = m.group(3) == null || m.group(3).equals("/") ? "/" : m.group(3).replaceFirst("/$", "");
		File f = file(path);
		if (f == null || !f.exists()) {
			call.json(404, obj("error", "Path '" + path + "' not found"));
			return;
		}

		if (op.equals("search")) {
			// Files and folders under path whose name holds every word of the query
			int limit = call.intParam("file_limit", 1000);
			List<Object> found = new ArrayList<Object>();
			search(f, path.equals("/") ? "" : path, String.valueOf(call.param("query")).toLowerCase().split("\\s+"), limit, found);
			call.json(200, found);

		} else if (op.equals("metadata")) {
			// The hash parameter is ignored, so there is never a 304 answer for an unchanged
			// folder.
			call.json(200, entry(f, path, !"false".equals(call.param("list")), call.intParam("file_limit", 10000)));

		} else if (op.equals("media")) {
			StringBuilder url = new StringBuilder("https://api-content.dropbox.com/media");
			for (String part : path.substring(1).split("/"))
				url.append('/').append(ServicesServer.encode(part));
			call.json(200, obj("url", url.toString(), "expires", date(System.currentTimeMillis() + 4 * 3600 * 1000L)));

		} else if (f.isDirectory()) {
			call.json(404, obj("error", "Path '" + path + "' is a folder"));

		} else if (op.equals("files")) {
			// The rev parameter is ignored; only the current file is served.
			call.ex.getResponseHeaders().set("X-Dropbox-Metadata", entry(f, path, false, 0).toString());
			call.send(200, type(f), Files.readAllBytes(f.toPath()));

		} else { // thumbnails
			if (!ServicesServer.isPicture(f)) {
				call.json(415, obj("error", "Image is invalid and cannot be thumbnailed"));
				return;
			}
			int[] box = box(call.param("size"));
			String format = "png".equalsIgnoreCase(call.param("format")) ? "png" : "jpg";
			call.ex.getResponseHeaders().set("X-Dropbox-Metadata", entry(f, path, false, 0).toString());
			call.send(200, format.equals("png") ? "image/png" : "image/jpeg", ServicesServer.scaled(f, box[0], box[1], false, format));
		}
	}

	/** The file of a Dropbox path, or null when it would leave the picture folder. */
	private static File file(String path) throws Exception {
		File f = new File(ServicesServer.pictures, path);
		return f.getCanonicalPath().startsWith(ServicesServer.pictures.getCanonicalPath()) ? f : null;
	}

	/** Box of a size name ("small", "m", ...) or of "WxH" / "WxH_bestfit"; small by default. */
	private static int[] box(String size) {
		// Default is the 32 by 32 box, where Dropbox defaults to s, 64 by 64.
		if (size == null)
			return BOXES[1];
		if (SIZES.contains(size))
			return BOXES[SIZES.indexOf(size)];
		Matcher m = Pattern.compile("(\\d+)x(\\d+).*").matcher(size);
		return m.matches() ? new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) } : BOXES[1];
	}

	private static void search(File dir, String path, String[] words, int limit, List<Object> found) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files);
		for (File f : files) {
			if (found.size() >= limit)
				return;
			String name = f.getName().toLowerCase();
			boolean all = true;
			for (String w : words)
				all &= name.contains(w);
			if (all)
				found.add(entry(f, path + "/" + f.getName(), false, 0));
			if (f.isDirectory())
				search(f, path + "/" + f.getName(), words, limit, found);
		}
	}

	/** Metadata of a file or folder as Dropbox gives it; a folder's contents when list. */
	private static Object entry(File f, String path, boolean list, int limit) {
		String modified = date(f.lastModified());
		String rev = Long.toHexString(ServicesServer.crc(path + "@" + f.lastModified()));
		if (f.isDirectory()) {
			List<Object> kv = new ArrayList<Object>(Arrays.asList("size", "0 bytes", "bytes", 0, "path", path,
					"is_dir", true, "icon", "folder", "root", "dropbox", "thumb_exists", false, "rev", rev, "modified", modified));
			if (list) {
				List<Object> contents = new ArrayList<Object>();
				File[] files = f.listFiles();
				Arrays.sort(files);
				// Entries past file_limit are dropped, where Dropbox refuses such a listing with
				// 406.
				for (File c : files)
					if (contents.size() < limit)
						contents.add(entry(c, (path.equals("/") ? "" : path) + "/" + c.getName(), false, 0));
				kv.addAll(Arrays.asList("hash", Long.toHexString(ServicesServer.crc(path + contents)), "contents", contents));
			}
			return obj(kv.toArray());
		}
		long bytes = f.length();
		String size = bytes < 1024 ? bytes + " bytes" : String.format(Locale.US, "%.1f KB", bytes / 1024.0);
		boolean picture = ServicesServer.isPicture(f);
		return obj("size", size, "bytes", bytes, "path", path, "is_dir", false, "icon",
				picture ? "page_white_picture" : "page_white", "root", "dropbox", "thumb_exists", picture,
				"rev", rev, "modified", modified, "client_mtime", modified, "mime_type", type(f));
	}

	private static String type(File f) {
		String n = f.getName().toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".bmp") ? "image/bmp"
				: n.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
	}

	private static String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
