/*
 * Wraps an AlertDialog around an inflated form so the user can rename one Album. show() binds the
 * album, copies its name into the text field and clears the modified flag. Accept writes the field
 * back into that same Album object and sets the flag, while cancel clears it. Afterwards the
 * caller reads isModified() and getAlbumEdited(). The inner abstract listener detects touches near
 * a text view's right compound drawable.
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
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.pojo.Album;

public class AlbumEditDialog {
	private static final String TAG = AlbumEditDialog.class.toString();
	private LayoutInflater inflater;
	private View view;
	private Album albumToEdit;
	private AlertDialog alertDialog;
	private boolean modified;
	private Context mContext;
	
	public AlbumEditDialog(Context context) {
		mContext = context;
		init();
	}
	
	private void init() {
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The form is inflated once and reused on every show(), so each findViewById call finds
		// the same EditText and its text survives until show() overwrites it.
		this.view = inflater.inflate(R.layout.album_edit_form, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.edit_album)
				.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								cancelAction();
								dismiss();
							}
						})
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// acceptAction writes into albumToEdit, so it depends on an
								// earlier show() with a non-null album.
								acceptAction();
								dismiss();
							}
						}).setView(view);

		alertDialog = builder.create();
	}

	private void cancelAction () {
		this.modified = false;
	}
	
	/**
	 * The AlertDialog closes itself after a button click, so the calls made from the listeners add
	 * nothing beyond that.
	 */
	public void dismiss () { }
	
	private void acceptAction() {

		EditText text = (EditText) view.findViewById(R.id.text_album_name);
		// The album passed to show() is changed in place, so the caller's own reference sees the
		// new name without reading getAlbumEdited().
		albumToEdit.setName(text.getText().toString());
		this.modified = true;
	}

	public void show(View anchor, Album album) {
		// On null the dialog is not opened, and albumToEdit and modified keep the values from the
		// previous call.
		if (album == null) {
			Toast.makeText(mContext, "Ops! Something wrong happend. Try it again", Toast.LENGTH_SHORT).show();
		} else {
			this.albumToEdit = album;
			// a back press closes it with no cancel, so an earlier accept is cleared here
			this.modified = false;
			EditText name = (EditText) view.findViewById(R.id.text_album_name);
			// If the layout has no such field, the problem is only logged and the dialog still
			// opens with an empty form.
			if (name != null) {
				name.setText(album.getName());
			} else {
				Log.i(TAG, "name null!");
			}
			alertDialog.show();
		}
	}
	
	/**
	 * Subclasses supply onDrawableTouch. The drawable is captured once in the constructor, so a
	 * drawable set on the view later is not seen.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

		Drawable drawable;
		private int fuzz = 10;

		public RightDrawableOnTouchListener(TextView view) {
			super();
			Drawable[] drawables = view.getCompoundDrawables();
			// getCompoundDrawables returns left, top, right and bottom in that order, so index 2
			// is the right drawable. When there is none, drawable stays null and onTouch always
			// returns false.
			if (drawables != null && drawables.length == 4)
				this.drawable = drawables[2];
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN is tested; move and up events fall through and are not consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& drawable != null) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Example with width 500, drawable width 40, right padding 8 and fuzz 10: x is
				// accepted from 500-40-100-8-10 = 342 to 500-8+10 = 502.
				Rect bounds = drawable.getBounds();
				// Touch lies within the right drawable area (widened to the left and by fuzz)
				if (x >= (v.getWidth() - bounds.width() - 100
						- v.getPaddingRight() - fuzz)
						&& x <= (v.getWidth() - v.getPaddingRight() + fuzz)
						&& y >= (v.getPaddingTop() - fuzz)
						&& y <= ((v.getHeight()) - v
								.getPaddingBottom()) + fuzz) {

					return onDrawableTouch(event);
				}
			}
			// Returning false leaves the touch to the view's normal handling.
			return false;
		}

		public abstract boolean onDrawableTouch(final MotionEvent event);

	}
	
	public Album getAlbumEdited () { return this.albumToEdit; }
	
	/**
	 * True only when accept was pressed after the most recent successful show().
	 */
	public boolean isModified () {
		return this.modified;
	}
	
}
