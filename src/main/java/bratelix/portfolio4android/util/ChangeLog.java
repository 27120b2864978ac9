/*
 * Shows the app's change log in dialogs and records which version ran last. The constructor reads
 * the stored version and immediately overwrites it with the running one. The comparison therefore
 * lives only in this object: a second ChangeLog built in the same run sees both versions equal and
 * firstRun false. getDialog builds the partial or full dialog, and getLog turns the raw resource
 * into the message text.
 */
package bratelix.portfolio4android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import bratelix.portfolio4android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Change log of the app, read from res/raw/changelog. Each version starts with a line
 * "$ VERSION" (newest first); "* text" is one change; other lines are shown as they are.
 * The version last run is kept in the default preferences: building a ChangeLog reads it and
 * stores the running one (the manifest's versionName).
 */
public class ChangeLog {

	private static final String TAG = ChangeLog.class.toString();
	private static final String KEY_LAST_VERSION = "changelog.last.version";

	private final Context context;
	private final String lastVersion;
	private final String thisVersion;

	public ChangeLog(Context context) {
		this.context = context;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// "" when the app never ran before.
		lastVersion = sp.getString(KEY_LAST_VERSION, "");
		String version;
		try {
			// If the package cannot be found, thisVersion becomes "". On a first run that also
			// leaves lastVersion "", so firstRun would be false.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		thisVersion = version;
		// commit writes synchronously, so the next launch compares against this version even if
		// the process ends soon after.
		sp.edit().putString(KEY_LAST_VERSION, thisVersion).commit();
	}

	/** The version that ran before this one, "" on the first run ever. */
	public String getLastVersion() {
		return lastVersion;
	}

	public String getThisVersion() {
		return thisVersion;
	}

	/** True when this version did not run before (a new install or an update). */
	public boolean firstRun() {
		// Plain inequality, so going back to an older version also counts as a first run.
		return !lastVersion.equals(thisVersion);
	}

	/** True when the app never ran before. */
	public boolean firstRunEver() {
		// On a new install with a non-empty versionName, both firstRun and firstRunEver are true.
		return lastVersion.equals("");
	}

	/** What changed since the last version run, with a button to the full log. */
	public AlertDialog getLogDialog() {
		return getDialog(false);
	}

	/** The whole change log. */
	public AlertDialog getFullLogDialog() {
		return getDialog(true);
	}

	private AlertDialog getDialog(boolean full) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(full ? R.string.changelog_full_title : R.string.changelog_title))
				.setMessage(getLog(full))
				.setCancelable(true)
				.setPositiveButton(context.getString(R.string.changelog_ok_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if (!full) {
			// Opens a freshly built full-log dialog on top of this one; this button exists only on
			// the partial dialog.
			builder.setNegativeButton(context.getString(R.string.changelog_show_full), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getFullLogDialog().show();
				}
			});
		}
		return builder.create();
	}

	/**
	 * The log as text. Unless full, it stops at the section of the version last run.
	 */
	private String getLog(boolean full) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.changelog), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				// Example: with lines "$ B", "* x", "$ A", "* y" and lastVersion "A", the text is
				// "B\n• x\n". The section of the version last run and everything older are left
				// out. With lastVersion "" no section matches, so the whole log shows.
				if (line.startsWith("$")) {
					String version = line.substring(1).trim();
					if (!full && version.equals(lastVersion)) {
						break;
					}
					// A blank line separates sections but none goes before the first.
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append(version).append("\n");
				} else if (line.startsWith("*")) {
					// Each change gets a bullet in place of the leading asterisk.
					sb.append("\u2022 ").append(line.substring(1).trim()).append("\n");
				} else if (line.length() > 0) {
					sb.append(line).append("\n");
				}
			}
			// The reader is closed only when the whole resource was read.
			br.close();
		} catch (IOException e) {
			// On a read error the text gathered so far is still returned, possibly empty.
			Log.e(TAG, "changelog: " + e.getMessage());
		}
		return sb.toString();
	}
}
