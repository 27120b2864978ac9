// Stand-in for the OpenGL page-curl renderer (a GLSurfaceView that bends the pages as they are
// turned; no GL here): a plain View that draws the provider's current page, or two pages side by
// side, inside the margins. A touch that starts on the right half turns to the next page, one that
// starts on the left half turns back; there is no curl animation.
package bratelix.portfolio4android.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class CurlView extends View {

	/** Gives the pages: getBitmap draws page index at the given size. */
	public interface BitmapProvider {
		Bitmap getBitmap(int width, int height, int index);

		int getBitmapCount();
	}

	/** Told the view's size, so the caller can choose the view mode and margins. */
	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	private BitmapProvider mBitmapProvider;
	private SizeChangedObserver mSizeChangedObserver;
	/** In one-page mode the page shown; in two-page mode the right page (the left one is index - 1). */
	private int mCurrentIndex = 0;
	private int mViewMode = 1;
	/** Margins as fractions of the view's width (left, right) and height (top, bottom). */
	private float mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;
	/** Pages drawn at the current page size, by index; only the visible ones are kept. */
	private final Map<Integer, Bitmap> mPages = new HashMap<Integer, Bitmap>();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private float mDownX;

	public CurlView(Context context) {
		super(context);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmapProvider(BitmapProvider bitmapProvider) {
		mBitmapProvider = bitmapProvider;
		mPages.clear();
		invalidate();
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public void setCurrentIndex(int index) {
		// Kept unclamped, where the curl view clamps it to the page range; an index out of range
		// here just leaves that page blank.
		mCurrentIndex = index;
		invalidate();
	}

	/** 1 shows one page, 2 shows two pages side by side. */
	public void setViewMode(int viewMode) {
		// Any value but 2 is kept and draws one page; the curl view ignores values other than its
		// one- and two-page modes.
		mViewMode = viewMode;
		mPages.clear();
		invalidate();
	}

	public void setMargins(float left, float top, float right, float bottom) {
		mMarginLeft = left;
		mMarginTop = top;
		mMarginRight = right;
		mMarginBottom = bottom;
		mPages.clear();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mPages.clear();
		if (mSizeChangedObserver != null) {
			mSizeChangedObserver.onSizeChanged(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmapProvider == null) return;
		Rect area = new Rect((int) (getWidth() * mMarginLeft), (int) (getHeight() * mMarginTop),
				getWidth() - (int) (getWidth() * mMarginRight), getHeight() - (int) (getHeight() * mMarginBottom));
		if (area.width() <= 0 || area.height() <= 0) return;

		int count = mBitmapProvider.getBitmapCount();
		Map<Integer, Bitmap> shown = new HashMap<Integer, Bitmap>();
		if (mViewMode == 2) {
			int half = area.width() / 2;
			drawPage(canvas, mCurrentIndex - 1, count, area.left, area.top, half, area.height(), shown);
			drawPage(canvas, mCurrentIndex, count, area.left + half, area.top, half, area.height(), shown);
		} else {
			drawPage(canvas, mCurrentIndex, count, area.left, area.top, area.width(), area.height(), shown);
		}
		mPages.clear();
		mPages.putAll(shown);
	}

	private void drawPage(Canvas canvas, int index, int count, int left, int top, int width, int height,
			Map<Integer, Bitmap> shown) {
		if (index < 0 || index >= count) return;
		Bitmap page = mPages.get(index);
		if (page == null) {
			page = mBitmapProvider.getBitmap(width, height, index);
		}
		if (page == null) return;
		shown.put(index, page);
		canvas.drawBitmap(page, null, new Rect(left, top, left + width, top + height), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
				if (mDownX > getWidth() / 2f) {
					nextPage();
				} else {
					previousPage();
				}
				performClick();
				return true;
		}
		return super.onTouchEvent(event);
	}

	/** In two-page mode the last page may be turned onto the left side. */
	private void nextPage() {
		if (mBitmapProvider == null) return;
		int last = mViewMode == 2 ? mBitmapProvider.getBitmapCount() : mBitmapProvider.getBitmapCount() - 1;
		if (mCurrentIndex < last) {
			setCurrentIndex(mCurrentIndex + 1);
		}
	}

	private void previousPage() {
		if (mCurrentIndex > 0) {
			setCurrentIndex(mCurrentIndex - 1);
		}
	}
}
