/*
 * A LinearLayout that keeps the Source passed to setSource in a static field, so all instances
 * share whichever value was set last.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import bratelix.portfolio4android.pojo.Source;

public class SourceProvider extends LinearLayout {

	private static Source source;

	public SourceProvider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSource(Source souce) {
		source = souce;
	}
}
