/*
 * Settings entry that, when tapped, builds a ChangeLog from the inflating context and shows its
 * full-log dialog, then passes the click on to the base Preference.
 */
package bratelix.portfolio4android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import bratelix.portfolio4android.util.ChangeLog;

public class ChangeLogPreference extends Preference {
	private static final String TAG = ChangeLogPreference.class.toString();

	private Context mContext;

	public ChangeLogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	@Override
	protected void onClick() {
		// A new ChangeLog is built on every click rather than kept in a field.
		ChangeLog changeLog = new ChangeLog(mContext);

		changeLog.getFullLogDialog().show();
		super.onClick();
	}

}
