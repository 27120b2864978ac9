/*
 * Shows one photo thumbnail with left and right arrows that cycle through a list of photos, making
 * each photo shown the cover of the album or portfolio that was set. Call setPhotos and
 * setThumbType first. setAlbum or setPortfolio then moves the start position to the current cover.
 * Each arrow click moves the position, wrapping at either end, loads that thumbnail and writes the
 * new cover to the database.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.images.ImageLoaderThumb;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Portfolio;

import java.util.List;

public class PictureSelectorView extends FrameLayout{

	private static final String 	TAG = PictureSelectorView.class.toString();
	
	private List<Photo> 			photos;
	/**
	 * Thumbnail type handed to every loader, so set it through setThumbType before any arrow is
	 * clicked.
	 */
	private String					thumbTypeId;	
	/**
	 * Stays null until the first arrow click, because finding the start position sets only
	 * currentPosition.
	 */
	private Photo					currentPhoto;
	private int						currentPosition;
	
	private ImageView				image;
	private ImageView				left;
	private ImageView				right;
	private View 					view;
	private Context					mContext;
	
	/**
	 * Album and portfolio may both be set; each one that is set gets the new cover on every move.
	 */
	private Album					album;
	private Portfolio				portfolio;
	
	public PictureSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PictureSelectorView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as this frame's only child.
		view = inflater.inflate(R.layout.picture_selector_view, null);
		image = (ImageView)view.findViewById(R.id.picture_selector_image);
		addView(view);
	}
	
	public void setPhotos(List<Photo> photos){
		this.photos = photos;
	}

	/**
	 * Call after setPhotos; with no photos yet, the search returns at once and the position is not
	 * moved.
	 */
	public void setAlbum(Album album){
		this.album = album;
		findCurrentPhoto(album.getIdMediaPhotoThumbnail());
	}

	public void setPortfolio(Portfolio portfolio){
		this.portfolio= portfolio;
		findCurrentPhoto(portfolio.getIdMediaPhotoThumbnail());
	}

	/**
	 * The index is the photo's place in the whole list, null entries included. If no photo
	 * matches, currentPosition keeps its previous value, which starts at 0.
	 */
	private void findCurrentPhoto(int idMediaThumbnail){
		if(photos == null || photos.size() == 0){
			return;
		}
		int i = 0;
		for(Photo photo : photos){
			if(photo != null){
				if(idMediaThumbnail == photo.getIdMedia()){
					currentPosition = i;
					//Encontrada. Salimos!!
					return;
				}
			}
			i++;
		}
	}
	
	
	public ImageView getImage(){
		return image;
	}
	
	/**
	 * The arrows are looked up and wired only on the first call; later calls just toggle them, and
	 * INVISIBLE keeps their layout space.
	 */
	public void showSelector(boolean show){
		if(left == null){
			left = (ImageView)view.findViewById(R.id.picture_selector_left);
			left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					prev();
				}
			});
		}
		if(right == null){
			right = (ImageView)view.findViewById(R.id.picture_selector_right);
			right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					next();
				}
			});
		}
		if(show && photos != null && photos.size() > 0){
			left.setVisibility(VISIBLE);
			right.setVisibility(VISIBLE);
		}else{
			left.setVisibility(INVISIBLE);
			right.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * Wraps backward: with 5 photos, index 0 becomes 4.
	 */
	private void prev(){
		currentPosition--;
		if(currentPosition < 0){
			currentPosition = photos.size() -1;
		}
		setCurrentPhoto();
	}
	
	private void setCurrentPhoto(){
		// A null entry still becomes current, but no thumbnail loads and no cover is written.
		currentPhoto = photos.get(currentPosition);
		show(currentPhoto);
		
		if(currentPhoto != null){
			// Updating the in-memory object as well as the database row keeps the caller's album
			// in step with the stored cover.
			if(album != null){
				album.setIdMediaPhotoThumbnail(currentPhoto.getIdMedia());
				DbFactory.assignPhotoToAlbumCover(currentPhoto.getId(), album.getId());
			}
			if(portfolio != null){
				portfolio.setIdMediaPhotoThumbnail(currentPhoto.getIdMedia());
				DbFactory.assignPhotoToPortfolioCover(currentPhoto.getId(), portfolio.getId());
			}
		}		
	}
	
	/**
	 * Wraps forward: with 5 photos, index 4 becomes 0.
	 */
	private void next(){
		currentPosition++;
		if(currentPosition >= photos.size()){
			currentPosition = 0;
		}
		setCurrentPhoto();
	}
	
	private void show(Photo currentPhoto){
		// Loads the thumbnail asynchronously into the image view
		if(currentPhoto != null){
			// SERIAL_EXECUTOR runs queued loads one after another, so loads from quick clicks run
			// in click order.
			new ImageLoaderThumb(mContext, currentPhoto.getIdMedia(), thumbTypeId, image).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
	}
	
	public void setThumbType(String thumbType){
		this.thumbTypeId = thumbType;
	}
	
	public Photo getCurrentPhoto() {
		return currentPhoto;
	}
}
