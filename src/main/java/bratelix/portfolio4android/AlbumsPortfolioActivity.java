/*
 * Shows the albums of one portfolio through a single fragment declared in the layout. The
 * portfolio id arrives as the "_id" intent extra and is handed to that fragment before it is
 * initialized. Menu handling goes to an ActionBarManager built on first use, and dialogs come from
 * a DialogManager. Every finish writes the fragment's current portfolio id to
 * ObjectTransporter.id, and every resume re-reads the fragment's metadata and checks for a return
 * from a Dropbox login.
 */
package bratelix.portfolio4android;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.fragment.AlbumsPortfolioFragment;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.DialogManager;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.ObjectTransporter;

public class AlbumsPortfolioActivity extends FragmentActivity {
	private AlbumsPortfolioFragment albumsPortfolioFragment;

	private ActionBarManager actionBarManager;
	private static final String TAG = AlbumsPortfolioActivity.class.toString();

	private DialogManager dialogManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // MasterData sizing values are set before setContentView inflates the layout, and with it
	    // the fragment.
	    MasterData.initWidthAndColsImages(this);
	    MasterData.initWidthHeightDevice(this);
		
		setContentView(R.layout.albums_portfolio);
		dialogManager = new DialogManager(this);
		
		// The starting intent must carry extras; if getExtras() returns null, this line throws
		// before the fragment is set up.
		int idPortfolio = getIntent().getExtras().getInt("_id");

		albumsPortfolioFragment = (AlbumsPortfolioFragment) getSupportFragmentManager().findFragmentById(R.id.albums_portfolio_fragment);
		// The id is set before init() is called, so init works on the requested portfolio.
		albumsPortfolioFragment.setPortfolio(idPortfolio);
		albumsPortfolioFragment.init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "INTO: onCreateOptionsMenu(Menu menu) => " + menu);
		}

		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "INTO:onPrepareOptionsMenu(Menu menu) => " + menu);
		}

		// onCreate does not build the manager, so it is created here; onOptionsItemSelected
		// depends on this having run first.
		if (actionBarManager == null) {
			actionBarManager = new ActionBarManager(this);
		}

		actionBarManager.prepareMenu(menu, getMenuInflater());

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return actionBarManager.onOptionsItemSelected(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return dialogManager.createDialog(id, args);
	}
	
	public AlbumsPortfolioFragment getAlbumsPortfolioFragment() {
		return albumsPortfolioFragment;
	}

	public void setAlbumsPortfolioFragment(AlbumsPortfolioFragment albumsPortfolioFragment) {
		this.albumsPortfolioFragment = albumsPortfolioFragment;
	}

	public DialogManager getDialogManager() {
		return dialogManager;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		// Runs on every finish, including the back-key path, so the static field holds the last
		// shown portfolio once this activity closes.
		ObjectTransporter.id=albumsPortfolioFragment.getPortfolio();
		super.finish();
	}
	
	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.delay, R.anim.push_left_out);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
		// Any exception from the refresh or from the Dropbox login check is dropped, so resuming
		// never fails here.
		albumsPortfolioFragment.refreshMetadata();
		DropboxHelper.onReturnLogin(this);
		}catch(Exception e){}
	}	
	
}
