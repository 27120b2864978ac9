/*
 * ImageView that does its own pan and pinch zoom through the image matrix. fitImage rebuilds the
 * base fit whenever the drawable or the view size changes, and this resets the zoom. Touches feed
 * a ScaleGestureDetector, which calls zoom, and a GestureDetector for taps and drags. Both zooming
 * and dragging end with keepInBounds, so the picture never drifts off the view. matrix and scale
 * are shared state: matrix is null whenever fitting is impossible, and zoom then does nothing.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom. With scale type MATRIX the picture is fitted to the view, a pinch
 * zooms it (up to MAX_SCALE) through the image matrix and one finger moves it while zoomed.
 * The registered {@link PinchZoomInterface} hears when the zoom starts, when it is back to
 * scale 1 and each single tap.
 */
public class MyImageView2 extends ImageView {

	private static final float MAX_SCALE = 4f;

	private PinchZoomInterface inter;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Current image matrix: the fit of the picture times the zoom.
	 */
	private Matrix matrix;
	/**
	 * Zoom over the fitted picture; 1 is the normal state.
	 */
	private float scale = 1f;

	public MyImageView2(Context context) {
		super(context);
		init(context);
	}

	public MyImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is relative to the previous event, so zoom multiplies it into the
				// running scale.
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (inter != null)
					inter.singleTap();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Moves the zoomed picture with the finger.
				if (scale > 1f && !scaleDetector.isInProgress()) {
					// distanceX and distanceY are the previous position minus the current one,
					// which is why they are negated to follow the finger.
					matrix.postTranslate(-distanceX, -distanceY);
					keepInBounds();
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	public void registerPinchZoomInterface(PinchZoomInterface inter) {
		this.inter = inter;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Fits the picture centered in the view (scale 1). Only for scale type MATRIX; the loading
	 * animation uses CENTER.
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		// Resetting scale here means a new picture or a size change always starts unzoomed, and no
		// normalState is sent for it.
		scale = 1f;
		// getWidth() is 0 before the first layout, so a drawable set that early is fitted again
		// from onSizeChanged. A null matrix marks the view as not zoomable.
		if (d == null || getWidth() == 0 || getScaleType() != ScaleType.MATRIX || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			matrix = null;
			return;
		}
		matrix = new Matrix();
		// CENTER scales the picture as large as it fits, keeping its proportions, and centers it.
		// For example, 2000x1000 in a 1000x1000 view is shown at scale 0.5 as 1000x500, with 250
		// px above and below.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		if (matrix == null || getScaleType() != ScaleType.MATRIX)
			return;
		boolean wasZoomed = scale > 1f;
		// Clamped to the range 1 to MAX_SCALE. For example, scale 3.5 times factor 1.5 gives 5.25,
		// which is cut to 4.
		float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		if (newScale == 1f) {
			// Reaching 1 refits from scratch instead of scaling back, which also removes any
			// leftover pan.
			fitImage();
			if (wasZoomed && inter != null)
				inter.normalState();
			return;
		}
		// The ratio makes the total zoom equal the clamped value. Going from 3.5 to 4, it applies
		// 4/3.5 ≈ 1.14 around the fingers' focus.
		matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
		scale = newScale;
		keepInBounds();
		setImageMatrix(matrix);
		// pinchZoomState is sent only on the step from 1 to above 1, not on every zoom step.
		if (!wasZoomed && inter != null)
			inter.pinchZoomState();
	}

	/**
	 * A picture smaller than the view stays centered; a bigger one leaves no gap at its edges.
	 */
	private void keepInBounds() {
		Drawable d = getDrawable();
		// The drawable's rectangle mapped through the matrix gives where the picture is drawn now.
		// This is reached only from zoom or from a drag at scale above 1, and both need a fitted,
		// non-null matrix.
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float dx = 0, dy = 0;
		// Example with a 1000 px wide view: a drawn width of 800 at left 50 gets dx = 100 - 50 =
		// 50, which centers it; a drawn width of 2000 at left 30 gets dx = -30, so its left edge
		// meets the view's edge.
		if (r.width() <= getWidth())
			dx = (getWidth() - r.width()) / 2 - r.left;
		else if (r.left > 0)
			dx = -r.left;
		else if (r.right < getWidth())
			dx = getWidth() - r.right;
		if (r.height() <= getHeight())
			dy = (getHeight() - r.height()) / 2 - r.top;
		else if (r.top > 0)
			dy = -r.top;
		else if (r.bottom < getHeight())
			dy = getHeight() - r.bottom;
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A second finger (pinch) or a touch on a zoomed picture is kept from the pagers around.
		if (action == MotionEvent.ACTION_POINTER_DOWN || (action == MotionEvent.ACTION_DOWN && scale > 1f))
			getParent().requestDisallowInterceptTouchEvent(true);
		// Always true, so the view keeps the whole gesture, including the MOVE and UP events the
		// detectors need.
		return true;
	}

	/**
	 * Zoom states and taps of the view.
	 */
	public interface PinchZoomInterface {
		public void normalState();

		public void pinchZoomState();

		public void singleTap();
	}
}
