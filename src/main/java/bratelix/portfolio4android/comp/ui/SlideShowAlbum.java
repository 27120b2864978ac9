package bratelix.portfolio4android.comp.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.images.ImageLoaderBitmap;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Slideshow view of the album showing a complex pager view (superposition) 
 * with a {@link ViewPager} and a custom "ImageView" with pinch zooming abilities. 
 * @see MyImageView2
 */
public class SlideShowAlbum extends FrameLayout implements SlideShowThumbs.ItemSelectedListener, MyImageView2.PinchZoomInterface
{
	private static final String TAG = SlideShowAlbum.class.toString();
	/**
	 * Slide pager/pager widget
	 * */
	private SliderViewPager sliderPager;
	/**
	 * Horizontal gallery view
	 * */
	private SlideShowThumbs thumbnails;
	/**
	 * Layout inflater for each slideview
	 * */
	private LayoutInflater inflater;
	/**
	 * Thumbs view container, for slideshow option
	 * */
	private RelativeLayout thumbsContainer;
	/**
	 * Album to show
	 * */
	private Album album;
	/**
	 * Current position at {@link Album}
	 * */
	private int currentPos;
	/**
	 * Current {@link Photo}
	 * */
	private Photo currentPhoto;
	/**
	 * Context
	 * */
	private Context context;
	/**
	 * {@link Map} of {@link ImageLoaderBitmap} per each View
	 * */
	private Map<Integer, ImageLoaderBitmap> imageLoaders;
	/**
	 * Saved {@link Bitmap} of each View
	 * */
	private Map<Integer, Bitmap> bitmaps;
	/**
	 * {@link MyImageView2} current view
	 * */
	private MyImageView2 currentMyImageView2;
	/**
	 * Map of {@link MyImageView2} for each View
	 * */
	private Map<Integer, MyImageView2> myImagesView;
	/**
	 * Visibility of options flag
	 * */
	private	boolean showOptions = Boolean.FALSE;


	public SlideShowAlbum(Context context)
	{
		super(context);
		this.context = context;
	}
	public SlideShowAlbum(Context context, AttributeSet attr)
	{
		super(context, attr);
		this.context = context;
	}
	public void init()
	{
		// Everything below runs only for an album with at least one photo. Otherwise the views,
		// maps and pager stay null, and the other methods here assume they were set.
		if (album != null && album.getPhotos() != null && !album.getPhotos().isEmpty())
		{
			// All three maps are keyed by pager position, and each is wrapped so every access goes
			// through that map's own lock.
			imageLoaders = Collections.synchronizedMap(new HashMap<Integer, ImageLoaderBitmap>());
			bitmaps = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
			myImagesView = Collections.synchronizedMap(new HashMap<Integer, MyImageView2>());
			thumbnails = (SlideShowThumbs)findViewById(R.id.slideshow_gallery);
			thumbnails.registerInterface(this);
			thumbnails.setBackgroundDrawable(getResources().getDrawable(R.drawable.backround_alpha));
			thumbsContainer = (RelativeLayout)findViewById(R.id.thumbs_container);
			// Starts with the options hidden: low-profile system bars here and a hidden action bar
			// below, matching showOptions being false.
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			//Adapter
			SliderAdapter sliderAdapter = new SliderAdapter(this.context);
			//Slide pager (viewpager) action
			sliderPager =  (SliderViewPager)findViewById(R.id.awesomepager);
			sliderPager.setLayoutParams(new FrameLayout.LayoutParams(MasterData.deviceWidth, MasterData.deviceHeight));
			// In portrait the layout params set above are replaced with width and height swapped.
			if (Utils.getOrientation(this.context) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				sliderPager.setLayoutParams(new FrameLayout.LayoutParams(MasterData.deviceHeight, MasterData.deviceWidth));
			sliderPager.setAdapter(sliderAdapter);
			sliderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int page)
				{
					setPhoto(page);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
				@Override
				public void onPageScrollStateChanged(int state){}
			});
			getActionBar().hide();
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.backround_alpha));
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Forward touches to the current image; block paging while zoomed
			sliderPager.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					// Looked up on every event because currentPos changes on each page selection.
					// It is null while that page has no view.
					currentMyImageView2 = myImagesView.get(currentPos);
					if (currentMyImageView2 != null)
						currentMyImageView2.dispatchTouchEvent(event);
					// Returning true consumes the event while paging is disabled during pinch
					// zoom, so only the image reacts. Otherwise the pager swipes as well.
					return !sliderPager.isEnableSlider();
				}
			});
		}
	}

	/** Creates a slideView for each {@link Photo} in the {@link Album} */
	private class SliderAdapter extends PagerAdapter
	{
		private Context mContext;

		public SliderAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return album.getPhotos().size();
		}

		@Override
		public Object instantiateItem(View collection, final int position)
		{
			FrameLayout frameLayout = (FrameLayout)inflater.inflate(R.layout.slideshow_image, null);
			//retrieve view
			final Photo photo = album.getPhotos().get(position);
			MyImageView2 image = (MyImageView2)frameLayout.findViewById(R.id.slideshow_image);
			image.registerPinchZoomInterface(SlideShowAlbum.this);
			// Retrieve bitmap from correspondent ImageLoader not instanced yet
			Bitmap bitmap = null;
			// Keeping one loader per position lets destroyItem cancel the load for a page that
			// leaves the pager.
			ImageLoaderBitmap ilb = imageLoaders.get(position);
			if (ilb != null)
				ilb.execute(true);
			else
			{
				ImageLoaderBitmap ilb1 = new ImageLoaderBitmap((Activity)mContext, image, bitmap, photo)
				{
					@Override
					protected void onPostExecute(Bitmap result)
					{
						super.onPostExecute(result);
						// The loaded bitmap is kept so destroyItem can recycle it.
						bitmaps.put(position, result);
					}
				};
				ilb1.execute(true);
				imageLoaders.put(position, ilb1);
			}
			myImagesView.put(position, image);
			// The view id equals the photo's position in the album.
			frameLayout.setId(position);
			((ViewPager)collection).addView(frameLayout, 0);
			return frameLayout;
		}
		
		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			ImageLoaderBitmap ilb = imageLoaders.get(position);
			if (ilb != null)
			{
				ilb.cancel(true);
				imageLoaders.remove(position);
			}
			// Avoid OOM.
			MyImageView2 iv = (MyImageView2)((FrameLayout)view).findViewById(R.id.slideshow_image);
			if (iv != null)
				iv.setImageBitmap(null);
			MyImageView2 myImageView = myImagesView.get(position);
			if (myImageView != null)
				myImagesView.remove(position);
			Bitmap bitmap = bitmaps.get(position);
			if (bitmap != null)
				try
				{
					bitmap.recycle();
					bitmaps.remove(position);
				}
				catch (Exception e){}
			((ViewPager)collection).removeView((FrameLayout)view);
		}
		@Override
		public boolean isViewFromObject(View view, Object object){
			// instantiateItem returns the page view itself as the key object.
			return view == object;
		}
		@Override
		public void finishUpdate(View container) {}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public Parcelable saveState() { return null; }
		@Override
		public void startUpdate(View container) {}
	}
	/** Passing album to this SlideView to display all its (T = {@link Photo}) */
	public void setAlbum(Album album, int pos)
	{
		this.album = album;
		// init must run before setPhoto and the calls after it, since they use the views and
		// adapter it creates. pos must be a valid photo index.
		init();
		setPhoto(pos);
		thumbnails.addPhotos(album.getPhotos());
		sliderPager.setCurrentItem(pos);
		sliderPager.getAdapter().notifyDataSetChanged();
	}
	/** Passing an {@link Album} to this SlideView to display all its (T = {@link Photo}).<br>
	 * Default <code>position</code> is at <b>0</b> */
	public void setAlbum(Album album) {setAlbum(album, 0);}

	/** Retrieve current {@link ActionBar} */
	private ActionBar getActionBar() {return ((Activity)context).getActionBar();}
	/** Set the correspondent {@link Photo} to the current view position */
	public void setPhoto(int pos)
	{
		this.currentPos = pos;
		// pos must be between 0 and the photo count minus one.
		this.currentPhoto = album.getPhotos().get(pos);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setTextAppearance(context, R.style.TextWithShadowTitleSlideshow);
		TextView summary = new TextView(context);
		summary.setTextSize(15);
		ll.addView(title);
		ll.addView(summary);
		// A null or empty title shows the untitled string instead.
		title.setText(currentPhoto.getTitle() != null && !currentPhoto.getTitle().isEmpty() ? currentPhoto.getTitle() : getResources().getString(R.string.sin_titulo));
		// Shows a one-based counter. For example, pos 2 in an album of 12 photos gives "3/12".
		summary.setText((pos + 1) + "/" + album.getPhotos().size());
		getActionBar().setCustomView(ll);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		thumbnails.setPosition(pos);
	}
	/** Set slideshow options (title bar and thumbnails view) on/off the screen */
	public void showOptions(boolean show)
	{
		// Both branches keep the thumbnails, their container, the flag, the system bars and the
		// action bar in the same state.
		if (show)
		{
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.incoming);
			thumbnails.setAnimation(anim);
			thumbnails.setVisibility(View.VISIBLE);
			thumbsContainer.setVisibility(View.VISIBLE);
			showOptions = Boolean.TRUE;
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			((Activity)context).getActionBar().show();
		}
		else
		{
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.outcoming);
			thumbnails.setAnimation(anim);
			thumbnails.setVisibility(View.INVISIBLE);
			thumbsContainer.setVisibility(View.INVISIBLE);
			showOptions = Boolean.FALSE;
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			((Activity)context).getActionBar().hide();
		}
	}
	/** Callback moving the pager to the selected thumbnail's position */
	public void itemSelected(View view) {sliderPager.setCurrentItem(view.getId());}
	/** Dialog displaying the current {@link Photo} information */
	public void showPhotoInfo()
	{
		// Read again from currentPos so the dialog describes the page currently displayed.
		this.currentPhoto = album.getPhotos().get(currentPos);
		PhotoInfoDialog photoInfoDialog = new PhotoInfoDialog(context, currentPhoto);
		photoInfoDialog.setCanceledOnTouchOutside(true);
		photoInfoDialog.show();
	}
	public int getPosition() {return currentPos;}
	/*
	 * @see bratelix.portfolio4android.comp.ui.MyImageView2.PinchZoomInterface#normalState() 
	 * @see bratelix.portfolio4android.comp.ui.MyImageView2.PinchZoomInterface#pinchZoomState() 
	 * @see bratelix.portfolio4android.comp.ui.MyImageView2.PinchZoomInterface#singleTap()
	 * Actions to take on the correspondent view states
	 */
	public void normalState()
	{
		// Called when the image leaves zoom, so swiping between photos is allowed again.
		sliderPager.setEnableSlider(true);
	}
	public void pinchZoomState()
	{
		// While zoomed, paging is off and the touch listener in init consumes the events.
		sliderPager.setEnableSlider(false);
	}
	public void singleTap()
	{
		// A single tap toggles the title bar and the thumbnails.
		showOptions(!showOptions);
	}
}
