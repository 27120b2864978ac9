/*
 * A fixed 200x50 popup that shows a progress message and cannot be closed by touch, placed by show
 * so that its right and bottom edges land on MasterData's device width and height. setMessage
 * changes the text, and dismiss goes straight to the parent class.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.quickaction.PopupWindows;
import bratelix.portfolio4android.util.MasterData;

public class ProgressPopup extends PopupWindows{

	private Context mContext;
	private LayoutInflater inflater;
	private TextView message;
	
	protected View mRootView;
	
	public ProgressPopup(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * The attribute set is ignored; this builds the same popup as the one-argument constructor.
	 */
	public ProgressPopup(Context context, AttributeSet attr) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mRootView = inflater.inflate(R.layout.progress_popup, null);

		setDismissOnTouch(false);
		
		// These sizes must match the 200 and 50 subtracted in show, or the popup no longer sits at
		// the corner.
		setWidth(200);
		setHeight(50);
		
		message = (TextView)mRootView.findViewById(R.id.progressText);
				
		setContentView(mRootView);
	}

	public void show(){
		mRootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.incoming));
		
		preShow();
		
		// With NO_GRAVITY, x and y are measured from the top-left, so subtracting the popup's own
		// size puts its far corner at the device size.
		mWindow.showAtLocation(new View(mContext), Gravity.NO_GRAVITY, MasterData.deviceWidth - 200, MasterData.deviceHeight - 50);
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
	}

	public void setMessage(String message){
		this.message.setText(message);
	}
}
