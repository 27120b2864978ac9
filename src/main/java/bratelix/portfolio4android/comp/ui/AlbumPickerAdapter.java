/*
 * Renders one row per Album with its name, a photo count and a thumbnail. getView stores the row's
 * album in a static field and createView reads it from there. The thumbnail comes from the first
 * available of: a local database photo, a MediaStore micro thumbnail, or a URL loaded by one of
 * two loaders chosen by source kind. An album named like the "recent" string shows a source logo
 * instead. The owner replaces the list and flags through the setters and must then trigger
 * notifyDataSetChanged.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.images.ImageLoaderDropbox;
import bratelix.portfolio4android.images.ImageLoaderURL;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;

import java.lang.ref.WeakReference;
import java.util.List;

public class AlbumPickerAdapter extends BaseAdapter {

	private Context context;
	private List<Album> listAlbum;
	/**
	 * These static fields are shared by every adapter instance and overwritten for each row built.
	 */
	private static TextView albumTitle;
	private static Album entry;
	private static TextView numPicsTitle;
	private static ImageView thumbnailGallery;
	private boolean allowOnlyDirs;
	private ImageLoaderURL imageLoader; 
	private ImageLoaderDropbox imageLoaderDropbox;
	private int sourceKind;
	
	private static final String tag = "AlbumPickerAdapter";
	private static final String TAG = AlbumPickerAdapter.class.toString();

	public AlbumPickerAdapter(Context context, List<Album> listAlbum) {
		this.context = context;
		this.listAlbum = listAlbum;
		//Initialize the imageLoader
		imageLoader = new ImageLoaderURL(context);
		imageLoaderDropbox = new ImageLoaderDropbox();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView stays empty instead of failing.
		return this.listAlbum == null ? 0 : this.listAlbum.size();
	}

	@Override
	public Object getItem(int position) {
		return listAlbum.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		entry = listAlbum.get(position);
		// entry has to be set before createView, which reads it. convertView is ignored and a new
		// row is inflated on every call.
		return createView(convertView);
	}

	private View createView(View convertView) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_gallery_list, null);
		
		// In directory-only mode the next-step arrow is hidden but still keeps its space in the
		// row.
		if (this.allowOnlyDirs) {
			ImageView arrow = (ImageView) view.findViewById(R.id.arrow_right_next_step);
			arrow.setVisibility(View.INVISIBLE);		
		}
		
		albumTitle = (TextView) view.findViewById(R.id.albumTitle);
		albumTitle.setText(entry.getName());
		
		int numberOfPhotos = entry.getNumberOfPhotos();
		
		numPicsTitle = (TextView) view.findViewById(R.id.albumNumPics);
		// A stored count of 0 falls back to the size of the photo list. Example: a count of 0 with
		// 3 photos gives "3 " plus the plural string, and 1 or 0 photos gives the singular string.
		if (numberOfPhotos == 0) numberOfPhotos = entry.getPhotos().size();
		String numPicText = numberOfPhotos + " ";
		if (numberOfPhotos > 1) {
			numPicText += context.getResources().getString(R.string.pictures);
		} else {
			numPicText += context.getResources().getString(R.string.picture);
		}

		numPicsTitle.setText(numPicText);
		
		thumbnailGallery = (ImageView) view.findViewById(R.id.thumbnailGallery);
		/* If thumbnailId is different from zero, load the photo object from local DB
		 * and set thumbnailImage  */ 
		if (entry.getName().equals(context.getString(R.string.recientes))) {
			// Only Flickr and 500px get a logo; for other kinds the image is left as inflated. In
			// every case the count text is cleared.
			if (sourceKind == Source.KIND_FLICKR) {
				thumbnailGallery.setImageDrawable(context.getResources().getDrawable(R.drawable.flickr));
			} else if (sourceKind == Source.KIND_500PX) {
				thumbnailGallery.setImageDrawable(context.getResources().getDrawable(R.drawable.logo500px));
			} 
			numPicsTitle.setText("");
		} else { 
			// The order of precedence is database photo id, then MediaStore id, then URL. When a
			// step finds nothing, or the MediaStore call throws, the dashed placeholder background
			// is used.
			if (entry.getIdPhotoThumbnail() != 0) {
				
				Photo photo = DbFactory.getPhoto(entry.getIdPhotoThumbnail());
				if (photo != null) {
					photo.reloadThumbnail(context);
					thumbnailGallery.setImageBitmap(photo.getThumbnail());
				} else {
					thumbnailGallery.setBackgroundResource(R.drawable.rounded_image_dashed_mini);
				}
			} else if (entry.getIdMediaPhotoThumbnail() != 0) {
				try {
					WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),entry.getIdMediaPhotoThumbnail(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
					thumbnailGallery.setImageBitmap(bitmap.get());
				} catch (Exception e) {
					thumbnailGallery.setBackgroundResource(R.drawable.rounded_image_dashed_mini);
				}
			} else {
				// A null or empty URL goes straight to the placeholder.
				if (entry.getThumbnailUrl() != null && !entry.getThumbnailUrl().equals("")) {					
					// Dropbox thumbnails need their own loader
					if (sourceKind != Source.KIND_DROPBOX) {
						imageLoader.DisplayImage(entry.getThumbnailUrl(), thumbnailGallery);						
					} else {
						imageLoaderDropbox.DisplayImage(entry.getThumbnailUrl(), thumbnailGallery,true);
					}
					
				} else {
					thumbnailGallery.setBackgroundResource(R.drawable.rounded_image_dashed_mini);
				}
			}
		}
		return view;
	}

	/**
	 * Only the reference is replaced; the rows change only after notifyDataSetChanged, which
	 * AlbumPicker.notifyDataSetChanged calls right after this.
	 */
	public void setListAlbum(List<Album> listAlbum) {
		this.listAlbum = listAlbum;
	}
	
	public void setAllowOnlyDirs (boolean allowOnlyDirs) {
		this.allowOnlyDirs = allowOnlyDirs;
	}
	
	public void setSourceKind (int sourceKind) { this.sourceKind = sourceKind; }

}
