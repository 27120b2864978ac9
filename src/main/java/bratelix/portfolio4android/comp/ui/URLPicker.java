/*
 * A LinearLayout wrapping a URL text field and a paste button. init wires the button to copy the
 * clipboard's first text item into the field, and getSelectedURL returns whatever the field holds.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import bratelix.portfolio4android.R;

public class URLPicker extends LinearLayout {

	private Context context;

	public URLPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Call this only after the children url_paste and url exist, for example after inflation.
	 * Otherwise findViewById returns null and setting the listener throws.
	 */
	public void init() {
		Button pasteURL = (Button) findViewById(R.id.url_paste);
		pasteURL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

				// Each link from the clipboard service down to the first item's text is checked.
				// If any is missing, such as a clip that holds no text, the empty-URL toast is
				// shown instead.
				if (clip != null && clip.getPrimaryClip() != null && clip.getPrimaryClip().getItemCount() > 0 && clip.getPrimaryClip().getItemAt(0) != null
						&& clip.getPrimaryClip().getItemAt(0).getText() != null) {
					String paste = clip.getPrimaryClip().getItemAt(0).getText().toString();

					EditText URL = (EditText) findViewById(R.id.url);
					URL.setText(paste);
				} else {
					Toast.makeText(context, context.getString(R.string.URL_empty), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Returns the field's raw text, which may be empty; nothing here checks that it is a URL.
	 */
	public String getSelectedURL() {
		EditText URL = (EditText) findViewById(R.id.url);

		return URL.getText().toString();
	}
}
