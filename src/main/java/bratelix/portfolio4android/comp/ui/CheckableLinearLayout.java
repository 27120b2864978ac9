/*
 * Paints a LinearLayout list row to show a checked state without storing one: isChecked always
 * returns false and toggle does nothing. setChecked tints the background and dims unchecked rows
 * while a registered MultiChoiceStateInterface reports multi-choice mode, or while none is
 * registered; otherwise it resets the row to opaque and transparent.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import bratelix.portfolio4android.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	@SuppressWarnings("unused")
	private static final String TAG = CheckableLinearLayout.class.toString();
	private MultiChoiceStateInterface multiActivated;

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public void setChecked(boolean activated) {
		if (multiActivated == null || multiActivated.isMultiChoiceActivated()) {
			setBackgroundColor(getResources().getColor(
					activated ? R.color.ICS
							: android.R.color.transparent));
			// Checked rows stay fully opaque; unchecked ones drop to 30 percent.
			this.setAlpha(activated ? 1.0f : 0.3f);
		} else {
			this.setAlpha(1.0f);
			setBackgroundColor(getResources()
					.getColor(android.R.color.transparent));
		}
	}

	@Override
	public void toggle() {

	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface MultiChoiceStateInterface {
		public boolean isMultiChoiceActivated();
	}

	public void registerInterface(MultiChoiceStateInterface multiActivated) {
		this.multiActivated = multiActivated;
	}

}
