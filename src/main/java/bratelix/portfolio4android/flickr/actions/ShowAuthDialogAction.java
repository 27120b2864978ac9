/*
 * Shows the sign-in or sign-out prompt that matches the chosen source, using the Activity held by
 * the base class. A caller sets a source with setSource and then calls execute. The optional
 * finish action goes to the Flickr and 500px dialogs, and it runs after a Dropbox logout is
 * accepted. Both fragment dialogs use the tag "auth_dialog", so an earlier one with that tag is
 * removed first.
 */
package bratelix.portfolio4android.flickr.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.AuthFivehundredpxDialog;
import bratelix.portfolio4android.comp.ui.AuthFragmentDialog;
import bratelix.portfolio4android.pojo.Source;

public class ShowAuthDialogAction extends ActivityAwareAction {

	private IAction mFinishAction;
	private Source source;
	private Activity act;
	
	public ShowAuthDialogAction(Activity activity) {
		this(activity, null);
		this.act=activity;
	}

	public ShowAuthDialogAction(Activity activity, IAction finishAction) {
		super(activity);
		mFinishAction = finishAction;
		this.act=activity;
	}

	public void setSource(Source source) {
		this.source = source;
	}
	
	@Override
	public void execute() {

		// With no source set, execute returns without showing anything, so setSource must be
		// called before execute.
		if (source != null) {
			//show dialog
			FragmentManager fm = mActivity.getFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    // Removing the earlier tagged fragment in the same transaction keeps a second execute
		    // from stacking another auth dialog on top of the first.
		    Fragment prev = fm.findFragmentByTag("auth_dialog");
		    if (prev != null) {
		        ft.remove(prev);
		    }
		    // The back-stack entry lets the Back key pop this transaction, which restores the
		    // removed fragment.
		    ft.addToBackStack(null);
			
		    // Flickr and 500px each get their own fragment dialog and Dropbox gets a logout
		    // prompt; any other kind shows nothing.
		    if(source.getKind()==Source.KIND_FLICKR){
		    	// Create and show the dialog.
		    	AuthFragmentDialog authDialog = new AuthFragmentDialog();
		    	authDialog.setFinishAction(mFinishAction);
		    	// Not cancelable, so Back or a touch outside does not dismiss it, and the dialog
		    	// has to close itself.
		    	authDialog.setCancelable(false);
		    	authDialog.show(ft, "auth_dialog");
		    }else if(source.getKind()==Source.KIND_500PX){
		    	AuthFivehundredpxDialog authDialog = new AuthFivehundredpxDialog();
		    	authDialog.setFinishAction(mFinishAction);
		    	authDialog.setCancelable(false);
		    	authDialog.show(ft, "auth_dialog");
		    }else if(source.getKind()==Source.KIND_DROPBOX){
		    	// The message sits in a LinearLayout with 20 pixels of padding on each side, which
		    	// setView then places in the dialog body.
		    	LinearLayout ll=new LinearLayout(act);
		    	ll.setPadding(20, 20, 20, 20);
		    	TextView tv=new TextView(act);
		    	tv.setText(act.getString(R.string.logout_message));		    	
		    	ll.addView(tv);
				 AlertDialog.Builder builder = new AlertDialog.Builder(act);
				 builder.setTitle(R.string.title_dropbox)				 
				 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the dialog and leaves the stored Dropbox credentials
						// untouched.
						return;
						
					}
				}).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Portfolio4androidApplication app =Portfolio4androidApplication.getApplication();
						// Accepting saves null in place of both Dropbox credential values and then
						// confirms with a long toast.
						app.saveDroopboxCredentials(null, null);
						Toast.makeText(act, act.getString(R.string.dropbox_logout_message), Toast.LENGTH_LONG).show();
						// The finish action is optional: after the one-argument constructor it is
						// null and is skipped.
						if (mFinishAction != null) {
							mFinishAction.execute();
						}						
					}
				}).setView(ll);
				builder.create().show();
		    }
		}
	}

}
