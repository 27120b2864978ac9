/*
 * Describes where photos come from: a fixed kind (one of the six KIND_ constants), a display
 * title, an optional album list and a flag for picture directories. An empty title is replaced
 * with a default name for the kind. createSource builds a new instance on every call, while
 * getSource hands out one shared instance per kind, created the first time it is asked for.
 */
package bratelix.portfolio4android.pojo;

import java.io.Serializable;
import java.util.List;

public class Source implements Serializable {

	private static final String TAG = "Source";

	public final static int KIND_TABLET = 0;
	public final static int KIND_FLICKR = 1;
	public final static int KIND_500PX = 2;
	public final static int KIND_URL = 3;
	public final static int KIND_P4D = 4;
	public final static int KIND_DROPBOX = 5;

	/**
	 * Has no setter, so the kind set by the constructor stays for the object's life.
	 */
	private int kind = KIND_TABLET;

	private String title;

	private List<Album> listAlbum;

	/**
	 * Shared instances per kind, filled lazily by getSource. As static fields they are not part of
	 * any serialized Source.
	 */
	private static Source sourceDevice;
	private static Source sourceP4D;
	private static Source sourceFlickr;
	private static Source source500px;
	private static Source sourceDropbox;
	private static Source sourceURL;
	private boolean allowDirPictures;

	public Source(int kind, String title, boolean allowDicPictures){

		this.kind = kind;

		// The title must not be null because equals is called on it. An empty title takes the
		// kind's default, e.g. KIND_FLICKR gives "flickr", and an unknown kind leaves it null.
		if(title.equals("")) {
			switch (kind) {
			case KIND_FLICKR:
				this.title = "flickr";
				break;
			case KIND_500PX:
				this.title = "500px";
				break;
			case KIND_TABLET:
				this.title = "Device";
				break;
			case KIND_P4D:
				this.title = "port4droid";
				break;
			case KIND_DROPBOX:
				this.title = "Dropbox";
				break;
			case KIND_URL:
				this.title = "URL";
				break;
			default:
				break;
			}
		} 
		else this.title = title;

		this.allowDirPictures = allowDicPictures;
	}

	/**
	 * Each call returns a new object with the default title and the flag off.
	 */
	public static  Source createSource(int kind){

		return new Source(kind, "", false);
	}

	public static  Source createSource(int kind, String title){

		return new Source(kind, title, false);
	}

	public static  Source createSource(int kind, String title, boolean allowDirPictures){

		return new Source(kind, title, allowDirPictures);
	}

	public List<Album> getListAlbum() {
		return listAlbum;
	}

	public void setListAlbum(List<Album> listAlbum) {
		this.listAlbum = listAlbum;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getKind() {
		return kind;
	}

	public boolean isAllowDirPictures() {
		return allowDirPictures;
	}

	public void setAllowDirPictures(boolean allowDirPictures) {
		this.allowDirPictures = allowDirPictures;
	}

	/**
	 * Repeated calls with the same kind return the same object, so setTitle or setListAlbum on it
	 * is seen by every caller. For example, getSource(3) twice yields one source titled "URL". A
	 * kind outside the six constants returns null.
	 */
	public static Source getSource(int kind) {
		
		Source source = null;

		if(kind == KIND_TABLET)  {

			if(sourceDevice == null)
				sourceDevice = new Source(KIND_TABLET, "", false);

			source = sourceDevice;

		} else if(kind == KIND_P4D) {

			if(sourceP4D == null)
				sourceP4D = new Source(KIND_P4D, "", false);

			source = sourceP4D;

		} else if(kind == KIND_FLICKR) {

			if(sourceFlickr == null)
				sourceFlickr = new Source(KIND_FLICKR, "", false);

			source = sourceFlickr;

		}  else if(kind == KIND_500PX) {

			if(source500px == null)
				source500px = new Source(KIND_500PX, "", false);

			source = source500px;

		} else if(kind == KIND_DROPBOX) {

			if(sourceDropbox == null)
				sourceDropbox = new Source(KIND_DROPBOX, "", false);

			source = sourceDropbox;

		} else if(kind == KIND_URL) {

			if(sourceURL == null)
				sourceURL = new Source(KIND_URL, "", false);

			source = sourceURL;
		}

		return source;
	}

}
