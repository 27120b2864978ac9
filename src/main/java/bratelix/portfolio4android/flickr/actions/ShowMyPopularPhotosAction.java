/*
 * Action bound to an Activity whose execute method performs no work.
 */
package bratelix.portfolio4android.flickr.actions;

import android.app.Activity;

public class ShowMyPopularPhotosAction extends ActivityAwareAction {

	public ShowMyPopularPhotosAction(Activity activity) {
		super(activity);
	}

	@Override
	public void execute() {
	}

}
