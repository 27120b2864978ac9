/*
 * A LinearLayout that both constructors size at a fixed 800 by 800 pixels through its own layout
 * params, in place of what a parent would pass.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FixedGridLayout extends LinearLayout {

	int mCellWidth;
	int mCellHeight;

	public FixedGridLayout(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(800, 800));

	}

	public FixedGridLayout(Context context, AttributeSet attr) {
		super(context, attr);
		setLayoutParams(new LayoutParams(800, 800));

	}

}
