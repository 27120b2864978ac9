/*
 * Shows an Album's photos in a grid of square thumbnails and toggles each photo's selection with a
 * two-stage flip animation. setAlbum builds a fresh CustomImageAdapter; getView picks a loader per
 * photo and, when pagination is set and the photos fill whole pages, adds a more-results tile that
 * saves the scroll position and asks the PaginationPhotoInterface for the next page. Every
 * notifyDataSetChanged on the adapter scrolls back to that saved position. selectAll flips visible
 * tiles, sets off-screen photos directly, and reports to a registered AllSelectedButton.
 */
package bratelix.portfolio4android.comp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.images.ImageLoaderDropbox;
import bratelix.portfolio4android.images.ImageLoaderMedia;
import bratelix.portfolio4android.images.ImageLoaderURL;
import bratelix.portfolio4android.interfaces.PaginationPhotoInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.MasterData;

public class ImagePicker extends GridView {
	@SuppressWarnings("unused")
	private static final String TAG = "ImagePicker";
	
	public interface AllSelectedButton{
		public void selectAllButton(boolean value);
	}

	private Context mContext;
	private ImageLoaderURL imageLoaderURL;
	private ImageLoaderMedia imageLoaderMedia;
	private ImageLoaderDropbox imageLoaderDropbox;
	private AllSelectedButton inter;
	/**
	 * Tile edge in pixels; the one-argument constructor truncates getDimension while the
	 * two-argument one uses getDimensionPixelSize, so the two can differ by a pixel.
	 */
	private int size = 0;
	private Album album;
	private PaginationPhotoInterface paginationPhotoInterface;
	private CustomImageAdapter cia;
	/**
	 * Set by selectAll and cleared whenever a flip deselects a photo; selecting every photo by
	 * hand leaves it false.
	 */
	private boolean allSelected = false;

	/**
	 * Saved by a more-results tap and applied on each adapter refresh; init sets both to 0 so the
	 * next refresh returns to the top.
	 */
	private int memScrollY = 0;
	private int memIndex = 0;
	/**
	 * Used only by getCount as a modulus, so it must not be zero or getCount throws
	 * ArithmeticException.
	 */
	private int resultsPerPage = 25;

	public ImagePicker(Context context) {
		super(context);
		mContext = context;
		imageLoaderURL = new ImageLoaderURL(context);
		imageLoaderMedia = new ImageLoaderMedia(context);
		imageLoaderDropbox = new ImageLoaderDropbox();
		size = (int) context.getResources().getDimension(R.dimen.thumb_size_library);
	}

	public ImagePicker(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		imageLoaderURL = new ImageLoaderURL(context);
		imageLoaderMedia = new ImageLoaderMedia(context);
		imageLoaderDropbox = new ImageLoaderDropbox();
		size = context.getResources().getDimensionPixelSize(R.dimen.thumb_size_library);
	}
	
	public void setResultsPerPage(int resultsPerPage){
		this.resultsPerPage = resultsPerPage;
	}
	
	public void setPaginationPhotoInterface(PaginationPhotoInterface inter){
		this.paginationPhotoInterface = inter;
	}
	
	/**
	 * Inits the layout (scroll position)
	 */
	public void init(){
		memIndex = 0;
		memScrollY = 0;
	}

	public void setAlbum(Album album) {
		this.album = album;
		// Must be called before the grid lays out, since getCount and getView read album with no
		// null check.
		cia = new CustomImageAdapter(getContext());
		setAdapter(cia);
		
		if(album.getPhotos().isEmpty()){
			// INVISIBLE keeps the grid's space in the layout, unlike GONE.
			setVisibility(View.INVISIBLE);
		}else{
			setVisibility(View.VISIBLE);
		}
	}
	
	public CustomImageAdapter getCustomAdapter(){
		return this.cia;
	}
	
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();

	private void flipit(View view, final int position) {
		// Both names refer to the same view: the one ImageView turns edge-on, swaps its bitmap,
		// then turns back in from the other side.
		final View normalView = view;
		final View selectedView = view;
		final boolean wasSelected = album.getPhotos().get(position).isSelected();
		// 0 to 90 degrees accelerating, then -90 to 0 decelerating, 300 ms each, so one flip takes
		// about 600 ms.
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(normalView, "rotationY", 0f, 90f);
		oa1.setDuration(300);
		oa1.setInterpolator(accelerator);
		final ObjectAnimator oa2 = ObjectAnimator.ofFloat(selectedView, "rotationY", -90f, 0f);
		oa2.setDuration(300);
		oa2.setInterpolator(decelerator);
		oa1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				normalView.setVisibility(View.GONE);
				oa2.start();

				ImageView image = (ImageView) selectedView;
				// Selection changes when the first half ends, not at tap time, so the photo's
				// state lags the tap by about 300 ms. It turns from the state the flip started
				// with, so a change made meanwhile (another flip, a clear) is not turned back.
				if (wasSelected) {
					// Any deselection also clears the select-all state and tells the button, since
					// the album is no longer fully selected.
					image.setImageBitmap(null);
					album.getPhotos().get(position).setSelected(false);
					if(inter!=null)
						inter.selectAllButton(false);
					allSelected = false;
				} else {
					image.setImageBitmap(MasterData.selected);
					album.getPhotos().get(position).setSelected(true);
				}
				selectedView.setVisibility(View.VISIBLE);
			}
		});
		oa1.start();
	}

	public boolean isAllSelected() {
		return allSelected;
	}


	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}
	
	public void selectAll(boolean selectAll){
		
		if (album != null) {
			for (int i = 0; i < album.getPhotos().size(); i++) {
				// Skips the more-results tile.
				// Child views exist only for the visible tiles, from the first visible position.
				if (this.getChildAt(i - getFirstVisiblePosition()) instanceof RelativeLayout)
					continue;
				// A photo above the visible window gives a negative index, for which getChildAt
				// returns null; with position 10 first visible, photo 3 maps to -7.
				LinearLayout ll = (LinearLayout) this.getChildAt(i - getFirstVisiblePosition());
				Photo photo = album.getPhotos().get(i);
				// Visible tiles change through a flip, about 300 ms later; off-screen photos
				// change at once and show the state when their view is built.
				if (ll != null) {
					if (!photo.isSelected() && selectAll) {
						flipit(ll.getChildAt(0), i);
					} else if(photo.isSelected() && !selectAll){
						flipit(ll.getChildAt(0), i);
					}
				} else {
					photo.setSelected(selectAll);
				}
			}
			// Set right away, before visible flips have changed their photos.
			allSelected = selectAll;
			if(inter!=null)
				inter.selectAllButton(selectAll);
		}
		
	}

	public class CustomImageAdapter extends BaseAdapter {
	    @Override
	    public void notifyDataSetChanged() {
	        super.notifyDataSetChanged();
	        
	        // Jumps to the saved first visible position, then scrolls by the saved offset; after
	        // init this is position 0 with no offset.
	        ImagePicker.this.setSelection(memIndex);
			ImagePicker.this.scrollBy(0, memScrollY);	
	    }

		private Drawable d;

		private Context mContext;
		private Photo photo;
		/**
		 * Reassigned by every getView call, so they hold the last built tile; click listeners rely
		 * on the captured position instead.
		 */
		private ImageView imageView;

		public CustomImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// add 1 to show more results text
			int count = ImagePicker.this.album.getPhotos().size();
			// One extra slot for the more-results tile when the count is a nonzero multiple of
			// resultsPerPage and pagination is set; with 25 per page, 50 photos give 51 items, 49
			// give 49.
			if(count%resultsPerPage == 0 && paginationPhotoInterface!=null && count != 0){
				count = count +1;
			}
			return count;
		}

		public Object getItem(int position) {
			return null; // return null as we do not use this method
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View result = null;
			
			// Reached only when getCount added the extra slot, one past the last photo.
			if (position == ImagePicker.this.album.getPhotos().size() && ImagePicker.this.paginationPhotoInterface != null) {
				//It is the pagination button
				result = createMoreResultsView();
				
			} else {
				final LinearLayout layout;
				// convertView is not reused, so each call builds a new layout and starts a new
				// image load.
				layout = new LinearLayout(mContext);
				layout.setLayoutParams(new GridView.LayoutParams(size, size));
				layout.setPadding(1, 1, 1, 1);
				imageView = new ImageView(mContext);
				photo = ImagePicker.this.album.getPhotos().get(position);
				
				// Source order: a Dropbox id wins, then a non-empty thumbnail URL, then the media
				// id.
				if(photo.getIdDropbox()!=null){
					imageLoaderDropbox.DisplayImage(photo.getThumbnailUrl(), imageView, 2, false);
				}else{
					if(photo.getThumbnailUrl()!=null && !photo.getThumbnailUrl().equals("")){
						imageLoaderURL.DisplayImage(photo.getThumbnailUrl(), imageView, 2);
					}else{
						imageLoaderMedia.DisplayImageMedia(photo.getIdMedia(), 75, false, imageView);
					}
				}
				
				if (photo.isSelected()){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.selected));
				}

				imageView.setLayoutParams(new GridView.LayoutParams(size, size));
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The captured position ties the flip to this photo even after the
						// adapter's shared fields change.
						flipit(v, position);
					}
				});
				
				layout.addView(imageView);
				layout.setBackgroundColor(Color.BLACK);
				result = layout;
			}
			return result;
		}
		
		private View createMoreResultsView(){
			final RelativeLayout layout;
			layout = new RelativeLayout(mContext);
			layout.setLayoutParams(new GridView.LayoutParams(size, size));
			layout.setPadding(1, 1, 1, 1);
			final ImageView iv =new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setBackgroundColor(Color.parseColor("#dddddd"));
			iv.setLayoutParams(new GridView.LayoutParams(size, size));
			// Kept hidden until the tap, when it replaces the text with the loading animation.
			iv.setVisibility(View.INVISIBLE);
			
			final TextView tv = new TextView(mContext);
			tv.setText(mContext.getString(R.string.more_results));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(Color.parseColor("#dddddd"));
			tv.setLayoutParams(new GridView.LayoutParams(size, size));
			
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv.setVisibility(View.INVISIBLE);
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.loading);
					AnimationDrawable animation = (AnimationDrawable) iv
							.getDrawable();
					// The cast yields the loading drawable; the animation starts only if one was
					// set.
					if (animation != null) {
						animation.start();
					} 

					float scale = getResources().getDisplayMetrics().density;
					int dpAsPixels = (int) (25 * scale);
					// Offset of the first visible row: with density 2.0, dpAsPixels is 50, and a
					// first child at top -30 gives memScrollY 80.
					View view = getChildAt(0);
					int top = (view == null ? 0 : view.getTop());
					
					memIndex = getFirstVisiblePosition();
					memScrollY = dpAsPixels - top;
					
					// The tile keeps showing the loading animation until the adapter builds views
					// again.
					ImagePicker.this.paginationPhotoInterface.nextPage(album);
					
				}
			});
			layout.addView(tv);
			layout.addView(iv);
			
			return layout;
		}
	}
	
	public void registerInterface(AllSelectedButton inter){
		this.inter = inter;
	}

	public void clearCache() {
		// Clears all three loaders and closes the shared image cache in MasterData.
		imageLoaderMedia.clearCache();
		imageLoaderURL.clearCache();
		imageLoaderDropbox.clearCache();
		MasterData.closeImageCache();
		
	}
}
