/*
 * ViewPager with a flag that, when false, makes it neither intercept touches from its pages nor
 * handle them itself, so it cannot be swiped; when true, it behaves as a normal ViewPager.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, for example while a picture is zoomed.
 */
public class SliderViewPager extends ViewPager {

	private boolean enableSlider = true;

	public SliderViewPager(Context context) {
		super(context);
	}

	public SliderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Disabled: the touches stay with the page's views.
		return enableSlider && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The check short-circuits, so a disabled pager never passes the event to ViewPager and no
		// drag state starts.
		return enableSlider && super.onTouchEvent(event);
	}

	public void setEnableSlider(boolean enableSlider) {
		this.enableSlider = enableSlider;
	}

	public boolean isEnableSlider() {
		return enableSlider;
	}
}
