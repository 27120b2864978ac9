/*
 * Wraps an AlertDialog that edits a Photo's title and description. The form is inflated and the
 * dialog built once in the constructor; show fills the fields from the given photo and opens it,
 * Accept writes the text back into that same Photo and sets modified, and Cancel clears modified.
 * Callers read isModified and getPhotoEdited once the dialog has closed. An inner abstract touch
 * listener reports presses that land near a TextView's right compound drawable.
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
import bratelix.portfolio4android.pojo.Photo;

public class PhotoEditDialog {

    private final static String TAG = PhotoEditDialog.class.toString();

    private Context mContext;

    /**
     * Form view inflated once and reused by every show, so its EditTexts keep the last photo's
     * text until show refills them.
     */
    private View view;
    private LayoutInflater inflater;
    private AlertDialog alertDialog;

    /**
     * The Photo last passed to show; Accept edits this object itself, so the caller's reference
     * sees the change.
     */
    private Photo photoToEdit;
    /**
     * True only after Accept since the last show.
     */
    private boolean modified;

    public PhotoEditDialog(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the builder attaches it through setView.
        view = inflater.inflate(R.layout.photo_edit_form, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.edit_photo);
        // Cancel clears modified, Accept copies the fields into the photo; the alert dialog closes
        // itself after either button.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "onclick => Cancel");
                cancelAction();
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "onclick => Accept");
                acceptAction();
                dismiss();
            }
        });
        builder.setView(view);
        alertDialog = builder.create();
    }

    private void cancelAction() {
        modified = false;
    }

    public void dismiss() {
    }

    /**
     * Reads the current field text; requires show to have set photoToEdit first.
     */
    private void acceptAction() {
        EditText title = (EditText) view.findViewById(R.id.text_photo_title);
        EditText description = (EditText) view.findViewById(R.id.text_photo_description);
        photoToEdit.setTitle(title.getText().toString());
        photoToEdit.setDescription(description.getText().toString());
        modified = true;
    }

    /**
     * The fields are refilled on each call so text from a previous photo does not linger. modified
     * starts false, as a back press closes the dialog with no button.
     */
    public void show(View anchor, Photo photo) {
        Log.i(TAG, "show(View anchor, Photo photo)");
        photoToEdit = photo;
        modified = false;
        EditText title = (EditText) view.findViewById(R.id.text_photo_title);
        if (null != title)
            title.setText(photo.getTitle());
        else Log.i(TAG, "title null!");
        EditText description = (EditText) view.findViewById(R.id.text_photo_description);
        if (null != description)
            description.setText(photo.getDescription());
        else Log.i(TAG, "description null!");
        alertDialog.show();
    }

    /**
     * Returns the same object given to show, edited in place if Accept was pressed.
     */
    public Photo getPhotoEdited() {
        return photoToEdit;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Non-static inner class, so instances need an enclosing PhotoEditDialog; subclasses supply
     * onDrawableTouch. The right drawable is captured once at construction, so later changes to
     * the TextView's drawables are not seen.
     */
    public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
        Drawable drawable;
        /**
         * Tolerance in pixels added around the hit area on every side.
         */
        private int fuzz = 10;

        public RightDrawableOnTouchListener(TextView tv) {
            super();
            final Drawable[] drawables = tv.getCompoundDrawables();
            if (null != drawables && drawables.length == 4)// index 2 holds the right drawable
                drawable = drawables[2];
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Only a press is tested, not moves or releases; a false return lets the view handle
            // the touch normally.
            if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final Rect bounds = drawable.getBounds();
                // Example: width 500, right padding 10, drawable width 40 gives x from 340
                // (500-40-100-10-10) to 500, over the padded height ±10.
                if (x >= (v.getWidth() - bounds.width() - 100 - v.getPaddingRight() - fuzz)
                        && x <= (v.getWidth() - v.getPaddingRight() + fuzz)
                        && y >= (v.getPaddingTop() - fuzz) && y <= ((v.getHeight() - v.getPaddingBottom()) + fuzz)) {
                    return onDrawableTouch(event);
                }
            }
            return false;
        }

        /**
         * Called with the press event when it falls inside the area; its return value becomes
         * onTouch's.
         */
        public abstract boolean onDrawableTouch(final MotionEvent event);

    }
}
