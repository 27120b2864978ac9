/*
 * Settings entry that, when tapped, opens the AboutScreen activity from the context it was
 * inflated with, then passes the click on to the base Preference's own handling.
 */
package bratelix.portfolio4android.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

public class AboutPreference extends Preference {
	private static final String TAG = AboutPreference.class.toString();

	private Context mContext;

	public AboutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	@Override
	protected void onClick() {
		// The stored inflating context starts the activity, so the screen opens on top of whatever
		// screen hosts this preference.
		Intent i = new Intent(mContext, AboutScreen.class);
		mContext.startActivity(i);
		super.onClick();
	}

}
