/*
 * Settings entry for linking a 500px account: the summary reads the stored 500px user name from
 * the application and shows either a prompt or a connected-as label with that name. Tapping opens
 * the 500px auth dialog with this preference as its IAction, whose execute re-reads the name to
 * update the summary.
 */
package bratelix.portfolio4android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.flickr.actions.IAction;

public class FivehundredpxLoginPreference extends Preference implements IAction {
	private static final String TAG = FivehundredpxLoginPreference.class.toString();
	private Context context;

	public FivehundredpxLoginPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.showStatus();
	}

	private void showStatus() {
		Portfolio4androidApplication app = Portfolio4androidApplication
				.getApplication();
		// Only a null name counts as not connected; an empty name still shows the connected-as
		// label.
		if (app.get500pxUserName() == null)
			setSummary(context.getString(R.string.summary_500px_user_preference));
		else
			setSummary(context.getString(R.string.connected_as)
					+ " " + app.get500pxUserName());
	}

	@Override
	protected void onClick() {
		super.onClick();
		FivehundredpxHelper.showAuthDialog(context, this);
	}

	@Override
	public void execute() {
		this.showStatus();
	}

}
