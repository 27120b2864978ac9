/*
 * Builds a horizontally scrolling strip with one thumbnail per photo, each wrapped in a padded
 * frame whose view id is the photo's index in the list. A click on a frame is handed to the
 * registered listener, which can read that index back through getId. setPosition marks the
 * selected frame with a white background, which shows through the 2-pixel padding as a border, and
 * clears the previously marked one. addPhotos must run before setPosition can highlight anything.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.images.ImageLoaderMedia;
import bratelix.portfolio4android.pojo.Photo;

import java.util.List;

/** Layout composed by a {@link HorizontalScrollView} + a {@link LinearLayout}, 
 * in which {@link Photo} thumbnails are attached to their respective correlative 
 * {@link ImageView} Objects
 */
public class SlideShowThumbs extends HorizontalScrollView
{
	public interface ItemSelectedListener { public void itemSelected(View view); }
	private static final String TAG = SlideShowThumbs.class.toString();
	private LinearLayout lv;
	private Context mContext;
	/**
	 * Static, so every instance shares one params object, and each construction replaces it; it is
	 * 4 pixels larger than the thumbnail to leave room for the 2-pixel padding on every side.
	 */
	private static FrameLayout.LayoutParams layout;
	private ItemSelectedListener isl;
	private int size = 0;
	private ImageLoaderMedia imageLoaderMedia;
	/**
	 * oldPosition is the index last highlighted and starts at 0.
	 */
	private int position, oldPosition;
	
	public SlideShowThumbs(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	    init();
	}
	private void init()
	{
		imageLoaderMedia = new ImageLoaderMedia(mContext);
		setHorizontalScrollBarEnabled(false);
		// getDimension converts the resource to pixels; the cast truncates any fraction.
		this.size = (int)mContext.getResources().getDimension(R.dimen.thumb_size_library);
		layout = new FrameLayout.LayoutParams(size+4,size+4);
	}
	/**
	 * Add Images attached to ImageViews to this horizontal listView
	 */
	public void addPhotos(List<Photo> list)
	{
		// A HorizontalScrollView takes a single child, so the old strip is removed and a repeated
		// call replaces the thumbnails rather than appending them.
		removeAllViews();
		lv = new LinearLayout(mContext);
		for (int i = 0; i < list.size(); i++)
		{
			Photo photo = list.get(i);
			lv.addView(createView(photo, i));
		}
		addView(lv);
	}
	private View createView(Photo photo, int pos)
	{
		FrameLayout view = new FrameLayout(mContext);
		view.setLayoutParams(layout);
		ImageView i = new ImageView(mContext);
		imageLoaderMedia.DisplayImageMedia(photo.getIdMedia(), 75, false, i);
		i.setLayoutParams(new AbsListView.LayoutParams(size,size));
		view.setPadding(2,2,2,2);
		view.addView(i);
		// The id is the list index; SlideShowAlbum.itemSelected passes getId straight to its
		// pager.
		view.setId(pos);
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks made before registerInterface has been called are ignored.
				if (isl != null)
					isl.itemSelected(v);
			}
		});
		return view;
	}
	/** Callback for the class that implements this {@link ItemSelectedListener} */
	public void registerInterface(ItemSelectedListener isl) {
	    this.isl = isl;
	}
	public void clearCache() {this.imageLoaderMedia.clearCache();}
	
	public void setPosition(int position)
	{
		this.position = position;
		if (lv != null)
		{
			// getChildAt returns null for an index outside the strip, so such positions are
			// skipped. Moving from 2 to 5 clears child 2, records 5 and paints child 5 white.
			if (lv.getChildAt(oldPosition) != null)
				lv.getChildAt(oldPosition).setBackgroundColor(getResources().getColor(android.R.color.transparent));
			oldPosition = this.position;
			if (lv.getChildAt(position) != null)
				lv.getChildAt(position).setBackgroundColor(getResources().getColor(android.R.color.white));
		}
	}

}
