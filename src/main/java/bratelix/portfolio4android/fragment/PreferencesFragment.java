package bratelix.portfolio4android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.process.ProcessGenThumbs;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.AppPrefs;
import bratelix.portfolio4android.util.Utils;

/**
 * Clase con el setup principal de la aplicación. PreferenceActivity    
 *
 */
public class PreferencesFragment extends PreferenceActivity  {
	/**
	 * Despite its name this is an Activity, a PreferenceActivity.
	 */
	private static final String TAG = PreferencesFragment.class.toString();
	private ActionBarManager actionBarManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		actionBarManager = new ActionBarManager(this);
		// The enter animation is chosen before the activity is created.
		overridePendingTransition(R.anim.delay, R.anim.shade_appear);
		super.onCreate(savedInstanceState);
		// The custom title shows only after setDisplayShowCustomEnabled below.
		getActionBar().setCustomView(Utils.getTitleView(PreferencesFragment.this, getResources().getString(R.string.preferences)));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		addPreferencesFromResource(R.layout.preferences_screen);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When onReturnLogin returns true the activity is recreated, so the preference screen is
		// rebuilt.
		if(DropboxHelper.onReturnLogin(this)) recreate();

	}
	
	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.shade_appear, R.anim.delay);
		// Copies the saved delay, caption and transition settings into the static AppPrefs before
		// the screen below resumes and reads them.
		AppPrefs.reloadPrefs();
		super.onPause();
	}

	/**
	 * Regenerar los thumbnails de todas las fotos (entrada gen_thumbs), tras confirmarlo.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if ("gen_thumbs".equals(preference.getKey())) {
			new AlertDialog.Builder(this).setTitle(R.string.title_gen_thumb).setMessage(R.string.gen_thumbs_confirm)
					.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new ProcessGenThumbs(PreferencesFragment.this, DbFactory.getAllPhotos(), true).execute();
						}
					}).setNegativeButton(R.string.gen_thumbs_later, null).show();
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Menu contextual por defecto
	 * @see View
	 * */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
		// Any menu item, including home, closes the screen.
		finish();
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Cerramos la actividad
	 * @see onBackPressed
	 * @see Activity
	 * */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}







}
