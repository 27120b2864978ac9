/*
 * A DialogFragment for signing in to or out of 500px. onCreateView picks the layout based on
 * whether a user name is saved in the "fivehundredpx_viewer" preferences. The logout layout clears
 * the saved credentials. The login layout starts XAuth500pxTask with the entered email and
 * password. On success, AsyncUserTask fetches the user id and registerLogin stores the
 * credentials, marks MasterData as connected, loads albums and runs the finish action. On failure
 * the form is re-enabled and an error is shown. showLoading disables or restores the form around
 * the request.
 */
package bratelix.portfolio4android.comp.ui;

import android.app.DialogFragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.fivehundredpx.FiveHundredException;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.fivehundredpx.auth.AccessToken;
import bratelix.portfolio4android.fivehundredpx.tasks.AsyncUserTask;
import bratelix.portfolio4android.fivehundredpx.tasks.XAuth500pxTask;
import bratelix.portfolio4android.flickr.actions.IAction;
import bratelix.portfolio4android.interfaces.FivehundredpxUserReadyListener;
import bratelix.portfolio4android.util.MasterData;

public class AuthFivehundredpxDialog extends DialogFragment implements XAuth500pxTask.Delegate {
	private EditText email;
	private EditText pass;
	private Button authButton; 
	private Button authDoneButton; 
	private TextView status;
	private ImageView loading;
	private AnimationDrawable animation;
	private Portfolio4androidApplication app;
	private View view;
	private IAction mFinishAction;
	private XAuth500pxTask loginTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 getDialog().setTitle(getActivity().getString(R.string.auth_500px_dlg_title));
		 app  = Portfolio4androidApplication.getApplication();
		 // The empty default means no saved user, which selects the login form below.
		 String user = app.getSharedPreferences("fivehundredpx_viewer", 0).getString("token.user.500px", "");
		 
		 if (!user.equals("")) {
			 view = inflater.inflate(R.layout.auth_logout_500px_dlg,null);
				 
			 TextView authHint = (TextView) view.findViewById(R.id.auth_hint);
			 authHint.setText(getResources().getString(R.string.connected_as) + ": " + user + "\n\n" + getResources().getString(R.string.logout_message));
			 authButton = (Button) view.findViewById(R.id.fivehundredpx_button_logout);
			 authButton.setOnClickListener(new View.OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				// Saving all-null credentials is the logout. The finish action runs after
	 				// dismiss so the caller can refresh its view.
	 				app.save500pxCredentials(null, null, null, null);
	 				AuthFivehundredpxDialog.this.dismiss();
	 				Toast.makeText(AuthFivehundredpxDialog.this.getActivity(),getResources().getString(R.string.fivehundredpx_logout_message), Toast.LENGTH_LONG).show();
	 				if (mFinishAction != null) mFinishAction.execute();
	 			}
	 		});
			 authDoneButton = (Button) view.findViewById(R.id.fivehundredpx_button_cancel);
			 authDoneButton.setOnClickListener(new View.OnClickListener() {
		 			
				@Override
			 	public void onClick(View v) {
					AuthFivehundredpxDialog.this.dismiss();
				}
			 });
			 
		 } else {
			 view = inflater.inflate(R.layout.auth_500px_dlg,null);
			 
			 status  = (TextView) view.findViewById(R.id.fivehundredpx_message_result);
			 email   = (EditText) view.findViewById(R.id.fivehundredpx_user_email);
			 pass    = (EditText) view.findViewById(R.id.fivehundredpx_password);
			 authButton = (Button) view.findViewById(R.id.fivehundred_button_login);
			 authButton.setTag(R.id.button_auth);
			 authButton.setOnClickListener(new View.OnClickListener() {
		 			
				@Override
			    public void onClick(View v) {
					connect();
				}
			 });
			 
			 authDoneButton = (Button) view.findViewById(R.id.fivehundred_button_cancel);
			 authDoneButton.setOnClickListener(new View.OnClickListener() {
		 			
			 	@Override
		 		public void onClick(View v) {
			 		// Any running login task is cancelled, with interruption allowed, before the
			 		// dialog closes.
			 		if (loginTask != null) loginTask.cancel(true);
		 			dismiss();
		 		}
			 });
		 }
		 return view;
    }
	
	public void setFinishAction(IAction finishAction) {
		this.mFinishAction = finishAction;
	}

	private void connect() {
		status.setText(getResources().getString(R.string.connecting));
		showLoading(true);
		
		if ((this.email != null) && (this.pass != null)) {
			final String emailText = email.getText().toString();
			final String passText  = pass.getText().toString();
			loginTask = new XAuth500pxTask(this);
			// The values go in this order: consumer key, consumer secret, email, password.
			loginTask.execute(new String[]{ "YOUR_500PX_CONSUMER_KEY","YOUR_500PX_CONSUMER_SECRET",emailText,passText });
		} else {
			Toast.makeText(getActivity(), "Some error trying to connect!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onSuccess(final AccessToken result) {
		// This is the second step. The access token from xAuth is used to fetch the user id, and
		// registerLogin runs only once that id is ready.
		AsyncUserTask user = new AsyncUserTask(new FivehundredpxUserReadyListener() {
			
			@Override
			public void onUserReady(String userId) {
			
					registerLogin(userId,result);
			}
		});
		user.execute(new String[] { result.getToken(), result.getTokenSecret() });
	}
	
	private void registerLogin (String userId, AccessToken result) {
		// The email is read from the field again at this point, so it is whatever the field holds
		// when the user id arrives.
		app.save500pxCredentials(email.getText().toString(),userId,result.getToken(),result.getTokenSecret());
		MasterData.fivehundredpxConnected = true;
		showLoading(false);
		dismiss();
		// getActivity() returns null once the fragment is detached, which skips the toast, album
		// load and finish action. The Runnable runs at once on the current thread through run()
		// and is not posted.
		if (getActivity() != null) {
			Runnable r = new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(getActivity(),getResources().getString(R.string.auth_500px_success), Toast.LENGTH_LONG).show();
					FivehundredpxHelper.load500pxAlbums(getActivity());
					if (mFinishAction != null) mFinishAction.execute();
				}
			};
			r.run();
		}
	}
	
	@Override
	public void onFail(FiveHundredException e) {
		// Only the status text and form state change; loginTask still holds the finished task.
		status.setText(getResources().getString(R.string.fivehundredpx_login_error));
		showLoading(false);
	}
	
    /**
     * show=false uses the loading view and animation set by an earlier show=true call. The email
     * and password fields exist only in the login layout, so this works only for that layout.
     */
    private void showLoading(boolean show) {    	
    	if (show) {
    		loading =  (ImageView) view.findViewById(R.id.fivehundredpx_loading);
            loading.setImageResource(R.drawable.loading);
            loading.setVisibility(View.VISIBLE);
            animation = (AnimationDrawable) loading.getDrawable();
            animation.start();
            authButton.setEnabled(false); // Cancel Button keeps enable
            email.setEnabled(false);
            pass.setEnabled(false);
    	} else {
    		 animation.stop();
             loading.setVisibility(View.INVISIBLE);
             authButton.setEnabled(true);
             authDoneButton.setEnabled(true);
             email.setEnabled(true);
             pass.setEnabled(true);
    	}
    	
    }
}
