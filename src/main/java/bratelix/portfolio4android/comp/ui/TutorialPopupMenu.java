/*
 * A popup menu listing three tutorials, each as a row holding a help button and a label. Tapping a
 * button opens the matching tutorial popup and dismisses the menu. init inflates the layout and
 * builds the rows through registerOptions. It then sizes the window from device dimensions the
 * same way TutorialPopup does, keeping its own static width and height for show to center with.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.quickaction.PopupWindows;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

public class TutorialPopupMenu extends PopupWindows {

	private static final String TAG = TutorialPopupMenu.class.toString();
	private static final int TUTORIAL_WIDTH_MOBILE = 400;
	private static final int TUTORIAL_HEIGHT_MOBILE = 300;
	private static final int TUTORIAL_WIDTH_TABLET = 550;
	private static final int TUTORIAL_HEIGHT_TABLET = 450;

	/**
	 * These are static, shared by all menu instances, and separate from TutorialPopup's fields of
	 * the same names.
	 */
	private static int width = 0;
	private static int height = 0;

	protected View mRootView;
	private LayoutInflater inflater;
	private LinearLayout linear;
	private Context mContext;

	/**
	 * Used with COMPLEX_UNIT_PX below, so labels are 16 raw pixels and do not scale with screen
	 * density or the user's font size.
	 */
	private final int TEXT_MENU_ITEM_SIZE = 16;

	public TutorialPopupMenu(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public TutorialPopupMenu(Context context, AttributeSet attr) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		Log.d(TAG, "init()");
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.tutorial_popup_menu, null);

		linear = (LinearLayout) mRootView.findViewById(R.id.tutorial_popup_menu_layout);

		// registerOptions adds its rows to linear, so it runs only after the lookup above.
		registerOptions();
		setDismissOnTouch(false);

		if (Utils.isDeviceATablet(mContext)) {
			width = TUTORIAL_WIDTH_TABLET;
			height = TUTORIAL_HEIGHT_TABLET;
		} else {
			width = TUTORIAL_WIDTH_MOBILE;
			height = TUTORIAL_HEIGHT_MOBILE;
		}

		// Landscape takes the device width and height as stored, and portrait swaps them. For
		// example, deviceWidth 1280 and deviceHeight 800 in portrait give width 800 and height
		// 1280.
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
			width = MasterData.deviceWidth;
			height = MasterData.deviceHeight;
		} else {
			width = MasterData.deviceHeight;
			height = MasterData.deviceWidth;
		}

		setWidth(width);
		setHeight(height);

		setContentView(mRootView);
	}

	/**
	 * Shows the popup menu centered on the screen.
	 */
	public void show() {
		Log.d(TAG, "show()");
		mRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.incoming));

		// preShow runs before placement. The offsets centre the window, which with the
		// device-sized width and height from init comes to 0,0.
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
		mRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.outcoming));
		super.dismiss();
	}

	private void registerOptions() {
		ImageButton ib1 = new ImageButton(mContext);
		ib1.setImageResource(R.drawable.ic_action_help);
		// Only the image button responds, since the label beside it has no listener. The tutorial
		// is shown before the menu dismisses itself.
		ib1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TutorialAddAlbumsPopup t = new TutorialAddAlbumsPopup(mContext);
				t.show();
				dismiss();
			}
		});
		TextView tv1 = new TextView(mContext);
		// Labels are fixed strings written with Unicode escapes rather than string resources, so
		// they do not change with locale.
		tv1.setText("C\u00f3mo crear un \u00e1lbum");
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MENU_ITEM_SIZE);
		tv1.setGravity(Gravity.NO_GRAVITY);
		LinearLayout ll1 = new LinearLayout(mContext);
		ll1.setOrientation(LinearLayout.HORIZONTAL);
		ll1.setGravity(Gravity.LEFT);
		ll1.addView(ib1);
		ll1.addView(tv1);

		ImageButton ib2 = new ImageButton(mContext);
		ib2.setImageResource(R.drawable.ic_action_help);
		ib2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TutorialImportAlbumsPopup t = new TutorialImportAlbumsPopup(mContext);
				t.show();
				dismiss();
			}
		});
		TextView tv2 = new TextView(mContext);
		tv2.setText("C\u00f3mo importar un \u00e1lbum");
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MENU_ITEM_SIZE);
		tv2.setGravity(Gravity.NO_GRAVITY);
		LinearLayout ll2 = new LinearLayout(mContext);
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		ll2.setGravity(Gravity.LEFT);
		ll2.addView(ib2);
		ll2.addView(tv2);

		ImageButton ib3 = new ImageButton(mContext);
		ib3.setImageResource(R.drawable.ic_action_help);
		ib3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TutorialAddPortfoliosPopup t = new TutorialAddPortfoliosPopup(mContext);
				t.show();
				dismiss();
			}
		});
		TextView tv3 = new TextView(mContext);
		tv3.setText("C\u00f3mo crear un portfolio");
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_MENU_ITEM_SIZE);
		tv3.setGravity(Gravity.NO_GRAVITY);
		LinearLayout ll3 = new LinearLayout(mContext);
		ll3.setOrientation(LinearLayout.HORIZONTAL);
		ll3.setGravity(Gravity.LEFT);
		ll3.addView(ib3);
		ll3.addView(tv3);

		// Rows are added in this order: create album, import album, create portfolio.
		linear.addView(ll1);
		linear.addView(ll2);
		linear.addView(ll3);
	}
}
