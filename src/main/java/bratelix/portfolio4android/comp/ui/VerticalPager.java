/*
 * ViewGroup that stacks its children as equal full-size pages in a vertical column and moves
 * between them by changing its own scroll offset. onInterceptTouchEvent takes a gesture only when
 * a move is mostly vertical and past the touch slop, or when a touch lands during a snap.
 * onTouchEvent then drags the offset and, on release, picks a page from the fling velocity or the
 * position. The Scroller animates to that page, and computeScroll drives the animation frame by
 * frame. currentPage is updated when the snap starts, not when it ends.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pager of full-screen children laid one below another. A vertical drag moves them and, on
 * release, it snaps to the nearest page (or the next one after a fling), telling the registered
 * {@link PageChangedInterface} when the page changes. Horizontal drags stay with the children.
 */
public class VerticalPager extends ViewGroup {

	/**
	 * Length of the snap animation in milliseconds.
	 */
	private static final int SNAP_DURATION = 400;

	private PageChangedInterface inter;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private int currentPage = 0;
	private float lastX, lastY;
	private boolean dragging = false;

	public VerticalPager(Context context) {
		super(context);
		init(context);
	}

	public VerticalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		minFlingVelocity = conf.getScaledMinimumFlingVelocity();
	}

	public void registerInterface(PageChangedInterface inter) {
		this.inter = inter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every child takes the whole pager.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		// Child i is page i, at i times the height.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		if (changed && scroller.isFinished())
			scrollTo(0, currentPage * height);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Each frame asks for another until computeScrollOffset reports that the Scroller has
			// finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// A touch during a snap catches the page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - lastX);
			float dy = Math.abs(event.getY() - lastY);
			// Example with a slop of 16: a move of 20 down and 5 sideways takes the gesture, while
			// 20 sideways and 10 down leaves it to the children. lastY moves to the point of
			// capture, so the first drag step in onTouchEvent starts there.
			if (dy > touchSlop && dy > dx) {
				dragging = true;
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Once this returns true, the children get ACTION_CANCEL and the rest of the gesture comes
		// to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker lives from the first event of a gesture until its UP or CANCEL, where it is
		// recycled.
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a running snap where it is; the page is chosen again on release.
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up gives a positive delta, which scrolls toward later pages.
			int delta = (int) (lastY - event.getY());
			lastY = event.getY();
			// The drag stops at the first and the last page.
			int max = Math.max(0, (getChildCount() - 1) * getHeight());
			int y = Math.max(0, Math.min(max, getScrollY() + delta));
			scrollTo(0, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A unit of 1000 gives pixels per second, which is compared with the fling minimum; a
			// negative velocity is an upward fling.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			int page;
			// A fast upward fling moves one page on only if the drag has already passed the
			// current page, and a fast downward one moves one page back only if it is before it.
			// Otherwise the nearest page wins. With a height of 800, offset 1300 gives (1300 +
			// 400) / 800 = 2 and offset 1100 gives 1. Math.max(1, ...) avoids dividing by 0 before
			// layout.
			if (velocity < -minFlingVelocity && getScrollY() > currentPage * getHeight())
				page = currentPage + 1;
			else if (velocity > minFlingVelocity && getScrollY() < currentPage * getHeight())
				page = currentPage - 1;
			else
				page = (getScrollY() + getHeight() / 2) / Math.max(1, getHeight());
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * Scrolls to the page (kept within the children) and reports it if it is a new one.
	 */
	private void snapToPage(int page) {
		// With no children the clamp still ends at page 0.
		page = Math.max(0, Math.min(getChildCount() - 1, page));
		int dy = page * getHeight() - getScrollY();
		scroller.startScroll(0, getScrollY(), 0, dy, SNAP_DURATION);
		invalidate();
		// pageChanged fires as the animation starts and only on a real change; snapping back to
		// the same page reports nothing.
		if (page != currentPage) {
			currentPage = page;
			if (inter != null)
				inter.pageChanged(page);
		}
	}

	/**
	 * Told of each new current page.
	 */
	public interface PageChangedInterface {
		public void pageChanged(int page);
	}
}
