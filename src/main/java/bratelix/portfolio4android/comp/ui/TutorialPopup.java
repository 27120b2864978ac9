/*
 * A device-sized popup that pages through drawable images supplied by subclasses, with a row of
 * dots marking the current page and an optional text for each page. init inflates the layout and
 * lets the registerImages and registerText hooks fill their lists. It then sizes the window from
 * device dimensions, attaches a pager adapter built on the image list, and draws the dots for page
 * zero. Each page change redraws the dots and text. Tapping the pager dismisses the popup, and the
 * back view opens TutorialPopupMenu in its place.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.quickaction.PopupWindows;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *  The Tutorial Popup Class
 */
public class TutorialPopup extends PopupWindows {

	private static final String TAG = TutorialPopup.class.toString();
	private static final int TUTORIAL_WIDTH_MOBILE = 400;
	private static final int TUTORIAL_HEIGHT_MOBILE = 300;
	private static final int TUTORIAL_WIDTH_TABLET = 550;
	private static final int TUTORIAL_HEIGHT_TABLET = 450;

	/**
	 * These are static, so every TutorialPopup shares one size, and show centers the window with
	 * the values from the most recent init.
	 */
	private static int width = 0;
	private static int height = 0;
	private TextView text;
	private TextView message;

	protected View mRootView;
	private List<Integer> textId;
	private List<Integer> imagesId;
	private LayoutInflater inflater;
	private LinearLayout linear;
	private Context mContext;

	public TutorialPopup(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TutorialPopup(Context context, AttributeSet attr) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		Log.d(TAG, "init()");
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.tutorial_popup, null);

		imagesId = new ArrayList<Integer>();
		textId = new ArrayList<Integer>();

		linear = (LinearLayout) mRootView.findViewById(R.id.tutorial_popup_pagination);
		text = (TextView) mRootView.findViewById(R.id.tutorial_popup_text);
		// message and text are the same view, so setMessage overwrites the page text until a page
		// change that has a registered text.
		message = text;
		TextView ib = (TextView) mRootView.findViewById(R.id.tutorial_menu_back_view);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is created and shown first, and this popup closes after it.
				TutorialPopupMenu t = new TutorialPopupMenu(mContext);
				t.show();
				dismiss();
			}
		});

		// The hooks run inside the constructor, before any subclass constructor body. They have to
		// fill both lists before the adapter and showPos below read them.
		registerImages(imagesId);
		registerText(textId);

		setDismissOnTouch(false);

		if (Utils.isDeviceATablet(mContext)) {
			width = TUTORIAL_WIDTH_TABLET;
			height = TUTORIAL_HEIGHT_TABLET;
		} else {
			width = TUTORIAL_WIDTH_MOBILE;
			height = TUTORIAL_HEIGHT_MOBILE;
		}

		// In landscape the stored device width and height are used as they are, and in portrait
		// they are swapped. For example, deviceWidth 1280 and deviceHeight 800 in portrait give
		// width 800 and height 1280.
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
			width = MasterData.deviceWidth;
			height = MasterData.deviceHeight;
		} else {
			width = MasterData.deviceHeight;
			height = MasterData.deviceWidth;
		}

		setWidth(width);
		setHeight(height);

		// The adapter reads imagesId directly, so the page count equals the number of images
		// registered.
		PageAdapterSlider adapter = new PageAdapterSlider(mContext);
		SliderViewPager slider = (SliderViewPager) mRootView.findViewById(R.id.tutorial_popup_pager);
		slider.setAdapter(adapter);
		slider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		slider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				showPos(pos);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		setContentView(mRootView);

		// Draws the starting dots and first text, since no page change has happened yet to trigger
		// showPos.
		showPos(0);
	}

	/**
	 * Shows the popup centered on the screen.
	 */
	public void show() {
		Log.d(TAG, "show()");
		mRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.incoming));

		// preShow runs before placement. The offsets put the window's top-left corner at the
		// screen centre minus half the window size, so with the device-sized width and height from
		// init the window lands at 0,0.
		preShow();

		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
			mWindow.showAtLocation(new View(mContext), Gravity.NO_GRAVITY, MasterData.deviceWidth / 2 - width / 2, MasterData.deviceHeight / 2 - height / 2);
		} else {
			mWindow.showAtLocation(new View(mContext), Gravity.NO_GRAVITY, MasterData.deviceHeight / 2 - width / 2, MasterData.deviceWidth / 2 - height / 2);
		}
	}

	/**
	 * Dismiss the popup
	 */
	@Override
	public void dismiss() {
		// The outgoing animation is started and the window is dismissed straight away, without
		// waiting for the animation to end.
		mRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.outcoming));
		super.dismiss();
	}

	public void setMessage(String message) {
		this.message.setText(message);
	}

	// for page adapter
	class PageAdapterSlider extends PagerAdapter {
		private Context mContext;

		/**
		 * Each page is a fresh ImageView made in instantiateItem and added to the pager. That view
		 * is also the page key, so isViewFromObject compares by identity and destroyItem removes
		 * the same view.
		 */
		public PageAdapterSlider(Context ctx) {
			mContext = ctx;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			((ViewPager) collection).removeView((ImageView) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imagesId.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(imagesId.get(position));
			((ViewPager) collection).addView(iv, 0);
			return iv;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private void showPos(int pos) {
		// remove all views before adding the new one (refresh)
		linear.removeAllViews();

		// The filled dot is one view per call, added at most once, at pos; every other index gets
		// a new empty dot. A pos outside the list therefore leaves every dot empty. With four
		// images and pos 2, the dots read empty, empty, filled, empty.
		ImageView circleFill = new ImageView(mContext);
		circleFill.setImageResource(R.drawable.circle_fill);
		circleFill.setPadding(5, 5, 5, 5);

		for (int i = 0; i < imagesId.size(); i++)
			if (i == pos) // add the circle full image
				linear.addView(circleFill);
			else { // or the circle empty
				ImageView circleVoid = new ImageView(mContext);
				circleVoid.setImageResource(R.drawable.circle_void);
				circleVoid.setPadding(5, 5, 5, 5);
				linear.addView(circleVoid);
			}
		// pages without a registered text keep the current one
		if (pos >= 0 && pos < textId.size()) {
			text.setText(textId.get(pos));
		}
	}

	/**
	 * The base hooks add nothing, so a plain TutorialPopup has no pages and no dots.
	 */
	protected void registerImages(List<Integer> imagesId) {
	}

	protected void registerText(List<Integer> textId) {
	}
}
