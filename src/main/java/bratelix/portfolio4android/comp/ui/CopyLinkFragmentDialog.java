/*
 * Asks whether photos being added should be duplicated or only linked, and can save that choice as
 * a preference. The constructor inflates the layout and wires both buttons to one listener, which
 * reads the remember checkbox, sets onlyLinked, writes the choice under add_pictures_type if
 * asked, and dismisses. Callers read the result through onlyLinked() once the dialog is gone.
 */
package bratelix.portfolio4android.comp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;

public class CopyLinkFragmentDialog extends Dialog {

	private static final String TAG = CopyLinkFragmentDialog.class.toString();
	private Context mContext;
	private static final String ADD_PHOTOS_LINK = "1";
	private static final String ADD_PHOTOS_COPY = "2";
	/**
	 * Starts true, so closing the dialog without pressing a button, such as by back press, reports
	 * linked only.
	 */
	private boolean onlyLinked = true;
	private boolean remember = false;
	private CheckBox rememberDecision;

	public CopyLinkFragmentDialog(Context context) {
		super(context);
		mContext = context;
		setTitle(R.string.copy_linked_title);
		setContentView(R.layout.copy_linked_dialog);

		Button buttonDuplicate = (Button) findViewById(R.id.button_duplicate_photo);
		// Each button's tag is its own view id, which the shared listener compares to tell them
		// apart; any tag other than the duplicate id counts as link.
		buttonDuplicate.setTag(R.id.button_duplicate_photo);
		buttonDuplicate.setOnClickListener(mClickListener);

		Button buttonLink = (Button) findViewById(R.id.button_only_link_photo);
		buttonLink.setTag(R.id.button_only_link_photo);
		buttonLink.setOnClickListener(mClickListener);

		rememberDecision = (CheckBox) findViewById(R.id.copy_link_remember_decision);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Read at click time, so the box's state when a button is pressed is what gets saved.
			remember = rememberDecision.isChecked();
			Integer tag = (Integer) v.getTag();
			if (tag == R.id.button_duplicate_photo) {
				Log.d(TAG, "onlyLinked: false");
				onlyLinked = false;
				if(remember){
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Portfolio4androidApplication.getApplication());
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("add_pictures_type", ADD_PHOTOS_COPY);
					edit.commit();
				}
				dismiss();
			} else {
				Log.d(TAG, "onlyLinked: true");
				onlyLinked = true;
				if(remember){
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Portfolio4androidApplication.getApplication());
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("add_pictures_type", ADD_PHOTOS_LINK);
					edit.commit();
				}
				dismiss();
			}

		}
	};

	public boolean onlyLinked(){
		return onlyLinked;
	}
	

}
