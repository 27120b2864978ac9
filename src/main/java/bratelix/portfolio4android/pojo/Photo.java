/*
 * Holds one photo's metadata (ids for the app, MediaStore and remote services, title, description,
 * URLs) together with a file path built on demand and a thumbnail bitmap cached in memory.
 * getPath() builds the path once through reloadPath(), from fileName alone for a linked photo or
 * as a .jpg under the images dir otherwise. The reloadThumbnail overloads fetch a MediaStore
 * thumbnail by idMedia and keep it only weakly. getThumbnail() falls back to
 * MainActivity.androidIcon whenever nothing is cached, and clearCacheThumbnail() frees the cache.
 * The isFrom* checks read the kind of the attached Source.
 */
package bratelix.portfolio4android.pojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import bratelix.portfolio4android.MainActivity;
import bratelix.portfolio4android.util.BitmapUtils;
import bratelix.portfolio4android.util.Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class Photo implements Serializable {

	private static final String TAG = "Photo";
	private static final long serialVersionUID = 2808857575887575234L;

	private int id;
	private String fileName;
	private String title;
	private String description;

	private String thumbnailUrl;
	private String imageUrl;

	private int idMedia; //MediaStore id of the image
	private int idMediaSource;//when equal to idMedia, the photo is linked and fileName holds its full path

	private String idFlickr;
	private String id500px;
	private String idDropbox;
	private String pathThumbnail;
	private String path;

	private boolean selected = false;
	/**
	 * Transient, so it is left out of serialization and a deserialized Photo starts with no cached
	 * bitmap. The WeakReference lets the bitmap be collected once nothing else holds it, after
	 * which get() yields null.
	 */
	private transient WeakReference<Bitmap> thumbnail;

	private Source source;

	private Album album;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The path is computed only while null and then cached, so a later setFileName does not change
	 * it until reloadPath() or setPath() is called.
	 */
	public String getPath() {

		if(path == null)
			reloadPath();

		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathThumbnail() {
		return pathThumbnail;
	}

	public void setPathThumbnail(String pathThumbnail) {
		this.pathThumbnail = pathThumbnail;
	}

	/**
	 * Never loads anything; a missing reference and a collected bitmap both give the placeholder
	 * icon.
	 */
	public Bitmap getThumbnail() {

		Bitmap bitmap = thumbnail == null ? null : thumbnail.get();

		return bitmap == null ? MainActivity.androidIcon : bitmap;
	}

	/**
	 * Reloads the MediaStore micro thumbnail when the cached bitmap is gone; with none to load it
	 * gives the placeholder icon, as getThumbnail() does.
	 */
	public Bitmap getThumbnail(Context context) {
		
		if (thumbnail == null || thumbnail.get() == null) 
			reloadThumbnail(context);
		
		return getThumbnail();
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = new WeakReference<>(thumbnail);
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	/**
	 * Nothing happens when idMedia is 0, and the current cache is kept. A width of 0 keeps the
	 * MediaStore size; any other width center-crops to a width by width square, e.g. 200 gives
	 * 200x200.
	 */
	public void reloadThumbnail(Context context, int kind, int width) {
		
		if(idMedia != 0) {
			try{

				Bitmap tmp = MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(),
						idMedia, kind, BitmapUtils.bmpFactoryOptions);

				if(width != 0)
					tmp = BitmapUtils.scaleCenterCrop(tmp, width, width);

				this.thumbnail = new WeakReference<>(tmp);

			} catch(Throwable t) {
				Log.e(TAG,"No se ha podido recargar la foto... thumbnail = null!! => "+t.getMessage());
				thumbnail = null;
			    this.thumbnail = new WeakReference<>(MainActivity.androidIcon);
			}
		}
	}
	
	public void reloadThumbnail(Context context, int kind) {
		reloadThumbnail(context, kind, 0);
	}
	
	/**
	 * Uses the micro thumbnail kind with no cropping.
	 */
	public void reloadThumbnail(Context context) {
		reloadThumbnail(context, MediaStore.Images.Thumbnails.MICRO_KIND);
	}
	
	/**
	 * Overwrites any value given to setPath(). With idMedia and idMediaSource both 42 the path is
	 * fileName itself; otherwise fileName "abc" becomes the images dir + "/abc.jpg".
	 */
	public void reloadPath() {

		if(isLinked()) {

			path = fileName;

		} else {

			path = Utils.getImagesDir() + "/" + fileName + ".jpg";
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIdMedia() {
		return idMedia;
	}

	public void setIdMedia(int idMedia) {
		this.idMedia = idMedia;
	}

	public int getIdMediaSource() {
		return idMediaSource;
	}

	public void setIdMediaSource(int idMediaSource) {
		this.idMediaSource = idMediaSource;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Recycling frees the bitmap memory now, so it must not be drawn afterwards; the shared
	 * placeholder icon is never recycled. Errors from recycle are ignored, and the next
	 * getThumbnail(Context) reloads it.
	 */
	public void clearCacheThumbnail() {
		
		if(thumbnail != null && thumbnail.get() != null && thumbnail.get() != MainActivity.androidIcon) {
			try{
				thumbnail.get().recycle();
			} catch(Throwable t) {}
		}
		
		thumbnail = null;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}

	public String getIdFlickr() {
		return idFlickr;
	}

	public void setIdFlickr(String idFlickr) {
		this.idFlickr = idFlickr;
	}

	public String getId500px() {
		return id500px;
	}

	public void setId500px(String id500px) {
		this.id500px = id500px;
	}

	public String getIdDropbox() {
		return idDropbox;
	}

	public void setIdDropbox(String idDropbox) {
		this.idDropbox = idDropbox;
	}

	/**
	 * Two zero ids also count as linked, so reloadPath() then uses fileName unchanged.
	 */
	public boolean isLinked() {
		return idMedia == idMediaSource;
	}

	/**
	 * Each isFrom* check calls getSource().getKind(), so a Source must have been set before any of
	 * them is called.
	 */
	public boolean isFromDevice() {
		return getSource().getKind() == Source.KIND_TABLET;
	}

	public boolean isFromFlickr() {
		return getSource().getKind() == Source.KIND_FLICKR;
	}

	public boolean isFromURL() {
		return getSource().getKind() == Source.KIND_URL;
	}

	public boolean isFromApp() {
		return getSource().getKind() == Source.KIND_P4D;
	}

	public boolean isFrom500px() {
		return getSource().getKind() == Source.KIND_500PX;
	}

	public boolean isFromDropbox() {
		return getSource().getKind() == Source.KIND_DROPBOX;
	}

	@Override
	public String toString() {
		// The thumbnail part prints the WeakReference object, not the bitmap.
		return "Photo [id=" + id + ", fileName=" + fileName + ", title=" + title + ", description=" + description
				+ ", thumbnailUrl=" + thumbnailUrl + ", idMedia=" + idMedia + ", idMediaSource=" + idMediaSource
				+ ", idFlickr=" + idFlickr + ", pathThumbnail=" + pathThumbnail + ", path=" + path + ", imageUrl=" + imageUrl
				+ ", selected=" + selected + ", thumbnail=" + thumbnail
				+ ", source=" + source + ", album=" + album + "]";
	}
}
