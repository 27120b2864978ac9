/*
 * A ViewFlipper that can be inflated from XML layouts; its constructor adds no behaviour of its
 * own.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * View (extends ViewFlipper).
 */
public class SliderAutoView extends ViewFlipper
{
	/**
	 * SliderAutoView Constructor.
	 */
	public SliderAutoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
