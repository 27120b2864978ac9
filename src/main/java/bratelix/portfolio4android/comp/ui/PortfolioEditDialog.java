/*
 * Wraps an AlertDialog with a name field for renaming a portfolio. Call show before either button
 * can be used, because Accept writes the field's text into the portfolio passed to show, changing
 * that same object, and sets modified; Cancel clears it. Callers read isModified and
 * getPortfolioEdited once the dialog has closed. The inner listener reacts to taps near a text
 * view's right-hand drawable.
 */
package bratelix.portfolio4android.comp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.pojo.Portfolio;

public class PortfolioEditDialog {

	private static final String TAG = PortfolioEditDialog.class.toString();
	
	private Portfolio 		portfolioToEdit;
	private View			view;
	private AlertDialog 	alertDialog;
	private Context 		mContext;
	private LayoutInflater 	inflater;
	
	private boolean 		modified;
	
	public PortfolioEditDialog(Context context) {
		this.mContext = context;
		init();
	}
	
	private void init(){
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused for every show; show overwrites the field with the current name
		// each time.
		view = inflater.inflate(R.layout.portfolio_edit_form, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.edit_portfolio).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "onclick => Cancel");
				cancelAction();
				dismiss();
			}
		}).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "onclick => Accept");
				acceptAction();
				dismiss();
			}
		}).setView(view);
		// Built once in the constructor; each show opens this same dialog.
		alertDialog = builder.create();
	}
	
	private void cancelAction(){
		modified = false;
	}
	
	public void dismiss(){
	}
	
	private void acceptAction(){
		EditText name = (EditText) view.findViewById(R.id.text_portfolio_name);
		// Changes the caller's object in place, since portfolioToEdit is the reference passed to
		// show.
		portfolioToEdit.setName(name.getText().toString());

		modified = true;
	}
	
	public void show(View anchor, Portfolio portfolio){
		Log.i(TAG, "show(View anchor, Portfolio portfolio)");
		portfolioToEdit = portfolio;
		// a back press closes it with no cancel, so an earlier accept is cleared here
		modified = false;
		EditText name = (EditText) view.findViewById(R.id.text_portfolio_name);
		if(name != null){
			name.setText(portfolio.getName());
		}else{
			Log.i(TAG, "name null!");
		}
		alertDialog.show();
	}
	
	public Portfolio getPortfolioEdited() {
		return portfolioToEdit;
	}
	
	public boolean isModified() {
		return modified;
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing PortfolioEditDialog;
	 * subclasses decide what a hit does in onDrawableTouch.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
	    Drawable drawable;
	    /**
	     * Pixels of slack added to each edge of the hit box.
	     */
	    private int fuzz = 10;

	    public RightDrawableOnTouchListener(TextView keyword) {
	        super();
	        final Drawable[] drawables = keyword.getCompoundDrawables();
	        // Android orders compound drawables left, top, right, bottom, so index 2 is the right
	        // one; if it is absent, drawable stays null and no touch is handled.
	        if (drawables != null && drawables.length == 4)
	            this.drawable = drawables[2];
	    }

	    @Override
	    public boolean onTouch(final View v, final MotionEvent event) {
	        // Only the down event is tested, so move and up events always fall through to false.
	        if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
	            final int x = (int) event.getX();
	            final int y = (int) event.getY();
	            final Rect bounds = drawable.getBounds();
	            Log.d(TAG, "value: " + (v.getWidth() - bounds.width() - 100 - v.getPaddingRight() - fuzz));
	            // Example: with width 500, drawable width 40, right padding 10 and fuzz 10, x must
	            // fall between 340 and 500.
	            if (x >= (v.getWidth() - bounds.width() - 100 - v.getPaddingRight() - fuzz) && x <= (v.getWidth() - v.getPaddingRight() + fuzz)
	               && y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
	                return onDrawableTouch(event);
	            }
	        }
	        // Returning false leaves the touch unconsumed, so the view handles it as usual.
	        return false;
	    }

	    public abstract boolean onDrawableTouch(final MotionEvent event);

	}
}
