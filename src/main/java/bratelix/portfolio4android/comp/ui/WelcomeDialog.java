/*
 * Dialog without a title that shows the welcome layout. Its done button only calls dismiss(), so
 * any override of dismiss() also runs for that button.
 */
package bratelix.portfolio4android.comp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import bratelix.portfolio4android.R;

/**
 * Welcome shown on the first run ever. Its button (and Back) goes through dismiss(), which
 * callers override to chain the next dialog.
 */
public class WelcomeDialog extends Dialog {

	public WelcomeDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);
		findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
