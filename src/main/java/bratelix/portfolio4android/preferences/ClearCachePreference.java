/*
 * Settings entry that, when tapped, tries to delete each entry directly under the directory named
 * by Utils.getCacheDir and reports the outcome in a short toast. Names of entries that fail to
 * delete are collected and appended to the error message.
 */
package bratelix.portfolio4android.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.util.Utils;

import java.io.File;

/**
 * Clear img cache.
 **/
public class ClearCachePreference extends Preference {
	private Context context;

	public ClearCachePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onClick() {
		super.onClick();

		// If the path is missing or is not a directory, nothing is deleted and notDeleted stays
		// empty, so the success toast is shown.
		File cacheDir = new File(Utils.getCacheDir());
		String notDeleted = "";
		if (cacheDir.isDirectory()) {
			// The listing shrinks on every deletion, so only advance past files that could not be deleted.
			int i = 0;
			while (i < cacheDir.listFiles().length) {
				File file = cacheDir.listFiles()[i];
				boolean deleted = file.delete();
				if (!deleted) {
					i++;
					// Each failed name is prefixed by a comma, e.g. failures a.jpg then b.jpg give
					// ",a.jpg,b.jpg".
					notDeleted += "," + file.getName();
				}
			}
		}
		// Show alert.
		if (notDeleted.isEmpty())
			Toast.makeText(context, R.string.cache_limpiada, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, context.getString(R.string.error_cache_limpiada) + " = " + notDeleted,
					Toast.LENGTH_SHORT).show();
	}

}
