/*
 * Shows the basic-limit-exceeded fragment dialog over the action's Activity, first removing any
 * earlier one tagged "billing_dialog" in the same transaction.
 */
package bratelix.portfolio4android.flickr.actions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import bratelix.portfolio4android.comp.ui.BasicLimitExceedFragmentDialog;

public class ShowBasicLimitExceedDialogAction extends ActivityAwareAction {

	private IAction mFinishAction;
	
	public ShowBasicLimitExceedDialogAction(Activity activity) {
		this(activity, null);
	}

	public ShowBasicLimitExceedDialogAction(Activity activity, IAction finishAction) {
		super(activity);
		mFinishAction = finishAction;
	}


	@Override
	public void execute() {

		//show dialog
		FragmentManager fm = mActivity.getFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    Fragment prev = fm.findFragmentByTag("billing_dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    // The back-stack entry lets the Back key pop this transaction.
	    ft.addToBackStack(null);
	    
    	BasicLimitExceedFragmentDialog authDialog = new BasicLimitExceedFragmentDialog();
    	// Unlike the auth dialogs, this one is cancelable, so Back or a touch outside dismisses
    	// it.
    	authDialog.setCancelable(true);
    	authDialog.show(ft, "billing_dialog");
	} 

}
