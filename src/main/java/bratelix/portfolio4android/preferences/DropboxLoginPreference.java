/*
 * Settings entry for linking a Dropbox account: its summary shows a hint or a connected label
 * depending on whether the application holds a Dropbox key, and tapping it opens the Dropbox auth
 * dialog. The preference passes itself as the IAction callback, so the dialog can call execute to
 * refresh the summary.
 */
package bratelix.portfolio4android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.flickr.actions.IAction;

public class DropboxLoginPreference extends Preference implements IAction {
	private static final String TAG = DropboxLoginPreference.class.toString();
	private Context context;

	public DropboxLoginPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The summary is set at construction so it matches the stored key before the first tap.
		this.showStatus();
	}

	private void showStatus() {
		Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
		// Only a null key counts as not connected.
		if (app.getDropboxKey() == null)
			setSummary(context.getString(R.string.auth_dropbox_hint));
		else
			setSummary(context.getString(R.string.connected));
	}

	@Override
	protected void onClick() {
		super.onClick();
		DropboxHelper.showAuthDialog(context, this);
	}

	@Override
	public void execute() {
		this.showStatus();
	}

}
