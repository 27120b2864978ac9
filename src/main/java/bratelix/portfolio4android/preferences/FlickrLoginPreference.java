/*
 * Settings entry for linking a Flickr account: the summary shows a prompt, or a connected-as label
 * with the stored Flickr user name or id taken from the application. Tapping opens the Flickr auth
 * dialog with this preference as its IAction, and execute re-reads the stored values to refresh
 * the summary.
 */
package bratelix.portfolio4android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.flickr.actions.IAction;

public class FlickrLoginPreference extends Preference implements IAction {
	private static final String TAG = FlickrLoginPreference.class.toString();
	private Context context;

	public FlickrLoginPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.showStatus();
	}

	private void showStatus() {
		Portfolio4androidApplication app = Portfolio4androidApplication
				.getApplication();
		// Connected when either the name or the id is set; the label prefers the name and falls
		// back to the id, e.g. a null name and an id set show the id.
		if (app.getFlickrUserName() == null && app.getFlickrUserId() == null)
			setSummary(context.getString(R.string.summary_flickr_user_preference));
		else
			setSummary(context.getString(R.string.summary_flickr_conectado_como)
					+ " " + (app.getFlickrUserName() != null ? app.getFlickrUserName() : app.getFlickrUserId()));
	}

	@Override
	protected void onClick() {
		super.onClick();
		FlickrHelper.showAuthDialog(context, this);
	}

	@Override
	public void execute() {
		this.showStatus();
	}

}
