/*
 * Shows the about layout and writes the app name and its version name into the about text view.
 */
package bratelix.portfolio4android.preferences;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import bratelix.portfolio4android.R;

/**
 * About screen: the app's name and version over the about texts of the layout.
 */
public class AboutScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_about);
		setContentView(R.layout.about);

		String version = "";
		try {
			// If the package lookup fails, version stays empty, and only the app name and a space
			// are shown.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about)).setText(getString(R.string.app_name) + " " + version);
	}
}
