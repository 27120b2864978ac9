/*
 * Base for actions that need the hosting Activity, which subclasses reach through mActivity.
 */
package bratelix.portfolio4android.flickr.actions;

import android.app.Activity;

abstract public class ActivityAwareAction implements IAction {
	
	protected Activity mActivity;
	
	public ActivityAwareAction(Activity activity){
		mActivity = activity; 
	}
	
}
