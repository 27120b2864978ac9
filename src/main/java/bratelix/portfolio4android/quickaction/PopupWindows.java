/*
 * Base for the app's popups. The constructor installs a touch interceptor that closes the window
 * on outside touches when dismissOnTouch is set. Width, height and root view are kept in fields so
 * preShow can apply them to mWindow again just before it is shown.
 */
package bratelix.portfolio4android.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: holds the PopupWindow and its content view. Subclasses set the
 * content and size, call preShow() and then show mWindow where they want it.
 */
public class PopupWindows {

	protected View mRootView;
	protected PopupWindow mWindow;

	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * true: a touch outside the popup closes it.
	 */
	private boolean dismissOnTouch = true;

	public PopupWindows(Context context) {
		mWindow = new PopupWindow(context);
		// Outside touches come here first, so the popup's own dismiss() runs (or nothing runs).
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// A touch counts as outside in two cases. One is ACTION_OUTSIDE, which comes
				// because preShow makes the window outside-touchable. The other is a down whose
				// view-local point lies off the view, e.g. x = -5, or y equal to the view's
				// height.
				boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| (event.getAction() == MotionEvent.ACTION_DOWN
						&& (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()));
				if (outside) {
					if (dismissOnTouch)
						dismiss();
					// Outside touches are consumed even when dismissOnTouch is false, so they
					// never reach the content.
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Sets up the window before it is shown; the content view and the size set earlier are kept.
	 */
	protected void preShow() {
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(width);
		mWindow.setHeight(height);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRootView);
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	public void setWidth(int width) {
		this.width = width;
		mWindow.setWidth(width);
	}

	public void setHeight(int height) {
		this.height = height;
		mWindow.setHeight(height);
	}

	public void setDismissOnTouch(boolean dismissOnTouch) {
		this.dismissOnTouch = dismissOnTouch;
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
