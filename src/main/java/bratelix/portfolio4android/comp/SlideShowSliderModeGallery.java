/*
 * Shows one album's photos full screen, taking the album from ObjectTransporter and closing at
 * once when it is null or has no photos. A Gallery strip is filled by ThumbsAdapter, which loads
 * each photo's bitmap from its path. SliderAdapter builds pager pages: each page is a FrameLayout
 * wrapping an ImageView whose image goes through a worker task, and a tap on any page toggles the
 * title and thumbnails between hidden and partly visible. Both adapters read the static album
 * field, so it must be set before either is used.
 */
package bratelix.portfolio4android.comp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.process.ProcessPicturesAsyncTask;
import bratelix.portfolio4android.process.ProcessPicturesWorkerTask;
import bratelix.portfolio4android.util.BitmapUtils;
import bratelix.portfolio4android.util.ObjectTransporter;

/**
 * Slide show (presentacion) de los portfolios en muestra el tab de menu.
 * Solo debe de mostrar un album seleccionado. Cuando se mueve entre albums,
 * solo muestra secuencialmente las imagenes.
 */
public class SlideShowSliderModeGallery extends Activity {

	private static final String TAG = "SlideShowSliderMode";
	/**
	 * Album en cuestion para presentar las imagenes.
	 */
	private static Album album;
	private Gallery thumbnails;
	/**
	 * Titulo de la imagen actual.
	 */
	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.slideshow_slider_mode_gallery);
		this.album = ObjectTransporter.album;

		// Returning right after finish() keeps the adapter from being attached, since getCount
		// would read the photo list of a null album.
		if (this.album == null || this.album.getPhotos().size() == 0) {
			finish();
			return;
		}

		thumbnails = (Gallery) findViewById(R.id.slideshow_gallery );
		thumbnails.setAdapter(new ThumbsAdapter(this));
	}

	
	private void setPhoto(int position) {

		// position indexes the album's photo list directly, so it must lie in 0..size-1.
		Photo p = album.getPhotos().get(position);
		textView.setText(p.getTitle());
	}
	
	private class SliderAdapter extends PagerAdapter {

		private Context mContext;
		/**
		 * One flag per adapter, so every page shares the same shown or hidden state; it starts
		 * false, meaning hidden.
		 */
		private boolean showOptions;

		public SliderAdapter(Context context) {

			showOptions = Boolean.FALSE;
			mContext = context;
		}

		@Override
		public int getCount() {
			
			return album.getPhotos().size();
		}

		@Override
		public Object instantiateItem(View collection, final int position) {
			
			Log.i(TAG, position+"");
			FrameLayout frameLayout = new FrameLayout(mContext);
			ImageView sliderView = new ImageView(mContext);
			
			Photo photo = album.getPhotos().get(position);
			// The bitmap is read here, on the calling thread, before the worker is created.
			Bitmap bitmap = BitmapUtils.getImage(photo.getPath());
			ProcessPicturesWorkerTask worker = new ProcessPicturesWorkerTask(sliderView, ProcessPicturesWorkerTask.SET_KIND_IMAGE);
			ProcessPicturesAsyncTask async = new ProcessPicturesAsyncTask(bitmap, worker);
			// The drawable wraps both the bitmap and the worker, and is set on the view before the
			// worker starts with that same bitmap.
			sliderView.setImageDrawable(async);
			worker.execute(bitmap);
			
			frameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Example: the first tap sets the title alpha to 0.6 and the thumbnails to
					// 0.8; the next tap sets both back to 0.
					if (showOptions) {
						textView.setAlpha(0.0f);
						thumbnails.setAlpha(0.0f);
						showOptions = Boolean.FALSE;
					} else {
						textView.setAlpha(0.6f);
						thumbnails.setAlpha(0.8f);
						showOptions = Boolean.TRUE;
					}
				}
			});

			// The page's id equals its photo position.
			frameLayout.setId(position);
			frameLayout.addView(sliderView);
			((ViewPager) collection).addView(frameLayout, 0);
			return frameLayout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {

			((ViewPager) collection).removeView((FrameLayout) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the frame itself as the key, so identity comparison is
			// enough.
			return view == ((FrameLayout) object);
		}

		@Override
		public void finishUpdate(View container) {
		} 

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no saved state for this adapter.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	
	private class ThumbsAdapter extends BaseAdapter {

		private Context context;
		
		public ThumbsAdapter(Context context) {

			this.context = context;
		}

		@Override
		public int getCount() {
		
			return album.getPhotos().size();
		}

		@Override
		public Object getItem(int pos) {

			// Item and id are both just the position.
			return pos;
		}

		@Override
		public long getItemId(int pos) {

			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			// A new ImageView is built on every call, and the bitmap is read again from the photo
			// path each time.
			ImageView imageView = new ImageView(context);
	
			Photo photo = album.getPhotos().get(position);
			Bitmap bitmap = BitmapUtils.getImage(photo.getPath());
			imageView.setImageBitmap(bitmap);
			// Each thumbnail fills its gallery cell in both directions.
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setId(position);
			
			return imageView;
		}
	}
}
