/*
 * Hosts three tabs (albums, portfolios and pictures) as ViewPager pages kept in step with
 * action-bar tabs. SectionsPagerAdapter builds each page's fragment on demand and caches it at a
 * fixed index in a FragmentList. onCreate runs setup in a fixed order: MasterData and the database
 * adapter, the static action-bar and dialog managers, the tabs, billing, then the change log,
 * whose database upgrade needs the adapter made earlier. onDestroy closes the database and clears
 * three of the static fields. Search text is kept across state saves, and billing results set
 * MasterData.isPremiumUser.
 */
package bratelix.portfolio4android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;

import bratelix.portfolio4android.billing.IabHelper;
import bratelix.portfolio4android.billing.IabResult;
import bratelix.portfolio4android.billing.Inventory;
import bratelix.portfolio4android.comp.ui.WelcomeDialog;
import bratelix.portfolio4android.database.DbAdapter;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.fragment.AlbumsFragment;
import bratelix.portfolio4android.fragment.LibraryFragment;
import bratelix.portfolio4android.fragment.PortfoliosFragment;
import bratelix.portfolio4android.images.ImageFactory;
import bratelix.portfolio4android.interfaces.ProcessPicturesInterface;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.ChangeLog;
import bratelix.portfolio4android.util.DialogManager;
import bratelix.portfolio4android.util.MasterData;

import java.util.ArrayList;
import java.util.List;

public class MainActivity
        extends		    FragmentActivity
		implements		ActionBar.TabListener, SearchView.OnQueryTextListener, ProcessPicturesInterface {
	private final static String TAG = "MainActivity";
	/**
	 * Static so other classes can reach it through getActionBarManager(); onPrepareOptionsMenu
	 * rebuilds it if onDestroy has cleared it.
	 */
	public static ActionBarManager actionBarManager;
	
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private FragmentList frags;
	/**
	 * True at start and after each page selection, false after any scroll-state change, so the
	 * fragments' multi-choice modes are cancelled only on the first scroll-state change after a
	 * selection.
	 */
	private boolean manageScroll = true;
	private SearchView mSearchView;
	/**
	 * The last text submitted while the pictures tab was selected; it is saved under
	 * "searchPhotos" and submitted again on restore.
	 */
	private String memOnQueryTextSubmit;
	private TextView memoryOccuped;
	
    private IabHelper mHelper;
	
	public SharedPreferences preferences; 
    private ChangeLog cl;
	
	boolean	reloadDir			= true;

	public static Bitmap		androidIcon;

	
	public static TextView progressText;
	public static DialogManager dialogManager;
	
    // Listener that is called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query marks the user as not premium; otherwise premium status is whether the
		// inventory holds a purchase named "premium".
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
		        MasterData.isPremiumUser=false;
            } else {
            	MasterData.isPremiumUser=inventory.hasPurchase("premium");
            }
        }
    };
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);

		init();
	}

	/**
	 * Order matters: initStuff creates DbFactory.db, which initChangeLog passes versions to
	 * through forceUpgrade at the end.
	 */
	private void init() {		
		MasterData.initAppStuff(this);
		initStuff();
		initActionBar();
		initTabs();
		initBillingMode();

		initChangeLog();
	}

	private void initStuff() {
		MasterData.initWidthAndColsImages(this);
	    MasterData.initWidthHeightDevice(this);
		androidIcon = BitmapFactory.decodeResource(getResources(), R.drawable.port4droid);
		// Replaces the shared adapter on each onCreate; onDestroy closes it, and
		// onRestoreInstanceState recreates it only when the field is null.
		DbFactory.db = new DbAdapter(getApplication());
	}
	

	private void initActionBar() {
		actionBarManager = new ActionBarManager(this);

		dialogManager = new DialogManager(this);
	}
	
	public AlbumsFragment getFragmentAlbums(){
		// Returns null until getItem or a state restore has filled the albums slot.
		return (AlbumsFragment) frags.getFragment(FragmentList.INDEX_ALBUMS);
	}
	
	public LibraryFragment getFragmentLibrary(){
		return (LibraryFragment) frags.getFragment(FragmentList.INDEX_LIBRARY);
	}

	private void initTabs() {
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// frags must exist before setAdapter, because the adapter's getCount reads the size of its
		// list.
		if (frags == null) {
			frags = new FragmentList();
		}

		
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(getString(R.string.portfolio));
		actionBar.setSubtitle(getString(R.string.for_android));

		progressText = (TextView) findViewById(R.id.progressText);

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.home);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				if (manageScroll) {
					// Slots that are not built yet hold null, and instanceof is false for null, so
					// they are skipped.
					for (Fragment f : frags.getFrags()) {
						if (f instanceof AlbumsFragment) {
							AlbumsFragment af = (AlbumsFragment) f;
							if (af != null && af.getAlbumManagerComp() != null) {
								af.getAlbumManagerComp().cancelMultiChoice();
							}
						} else if (f instanceof PortfoliosFragment) {
							PortfoliosFragment pf = (PortfoliosFragment) f;
							if (pf != null && pf.getPortfolioManagerComp() != null) {
								pf.getPortfolioManagerComp().cancelMultiChoice();
							}
						}else if (f instanceof LibraryFragment) {
							LibraryFragment lf = (LibraryFragment) f;
							if ((lf != null && lf.getPictureManagerComp() != null)) {
								lf.getPictureManagerComp().cancelMultiChoice();
							}
						}
					}
				}
				manageScroll = false;
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the action-bar tab in step with a swipe, and invalidates the menu so
				// onPrepareOptionsMenu runs again for the new page.
				actionBar.setSelectedNavigationItem(position);
				invalidateOptionsMenu();
				manageScroll = true;
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.	
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this).setIcon(mSectionsPagerAdapter.getPageIcon(i)));
		}
	}

	/**
	 * Reads the index from the action bar rather than the pager; onPageSelected and onTabSelected
	 * keep the two equal.
	 */
	public int getSelectedFragmentIndex() {
		return getActionBar().getSelectedNavigationIndex();
	}
	
	public Fragment getSelectedFragment(){
		// Goes through the adapter's getItem, so asking for the selected fragment builds and
		// caches it if its slot is still empty.
		return ((FragmentPagerAdapter) mViewPager.getAdapter()).getItem(getSelectedFragmentIndex());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (actionBarManager == null) {
			actionBarManager = new ActionBarManager(this);
		}

		actionBarManager.prepareMenu(menu, getMenuInflater());

		// The search view is hooked up only when the prepared menu contains the search item, so
		// mSearchView stays null until such a menu has been prepared.
		MenuItem searchItem = menu.findItem(R.id.searchPictures);
		if (searchItem != null) {
			mSearchView = (SearchView) searchItem.getActionView();
			mSearchView.setOnQueryTextListener(this);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return actionBarManager.onOptionsItemSelected(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the intent that later getIntent() calls return; nothing else reacts to the
		// new intent here.
		setIntent(intent);
	}

	@Override
	public void onDestroy() {

		
		// cerramos base de datos.
		if(DbFactory.db != null){
			DbFactory.db.close();
		}

		if(mHelper!=null)
			mHelper.dispose();
		// Nulled after dispose, so the null check in the setup listener skips the inventory query
		// if setup finishes after destruction.
		mHelper = null;

		ImageFactory.diskImageManager=null;
		// the statics that hold this activity let it go
		progressText = null;
		dialogManager = null;
		actionBarManager = null;
		
		super.onDestroy();
	}

	/**
	 * Dialogs handler
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Uses the static dialogManager, so it depends on initActionBar having run and on
		// onDestroy not having cleared it yet.
		return dialogManager.createDialog(id, args);
	}
	
	/*
	 * Tabs stuff
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the primary sections of the app.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public android.support.v4.app.Fragment getItem(int i) {
			// Returns the cached fragment if its slot is filled; otherwise it creates the fragment
			// for that index, stores it with set, and returns it. An index outside 0 to 2 throws
			// inside getFragment, because the list has three slots.
			Fragment f = frags.getFragment(i);
			if (f == null) {
				if (i == FragmentList.INDEX_PORTFOLIOS) {
					f = PortfoliosFragment.newInstance(i);
				}
				// The pictures fragment is registered with this activity as its
				// ProcessPicturesInterface, whose processPicturesFinished refreshes the albums and
				// portfolios managers.
				if (i == FragmentList.INDEX_LIBRARY) {
					f = LibraryFragment.newInstance(i);
					((LibraryFragment) f).registerInterface(MainActivity.this);
				}
				if (i == FragmentList.INDEX_ALBUMS) {
					f = AlbumsFragment.newInstance(i);
				}

				if (f != null) {
					frags.getFrags().set(i, f);
				}
			}
			return f;
		}

		@Override
		public int getCount() {
			// Always 3, the number of slots FragmentList creates, so initTabs adds exactly three
			// tabs.
			return frags.getFrags().size();
		}

		public CharSequence getPageTitle(int position) {
			// Maps each fixed index to its string resource; any other position gets a null title.
			switch (position) {
				case FragmentList.INDEX_ALBUMS:
					return getResources().getString(R.string.albumes);
				case FragmentList.INDEX_PORTFOLIOS:
					return getResources().getString(R.string.portfolios);
				case FragmentList.INDEX_LIBRARY:
					return getResources().getString(R.string.pictures);
			}
			return null;
		}
		
		public Drawable getPageIcon(int position) {
			// Returns null for every position, so the tabs show text and no icon.
			return null;
		}		
		
	}

	public SectionsPagerAdapter getmSectionsPagerAdapter() {
		return mSectionsPagerAdapter;
	}

	public void setmSectionsPagerAdapter(SectionsPagerAdapter mSectionsPagerAdapter) {
		this.mSectionsPagerAdapter = mSectionsPagerAdapter;
	}

	public static ActionBarManager getActionBarManager() {
		return actionBarManager;
	}

	public static void setActionBarManager(ActionBarManager actionBarManager) {
		MainActivity.actionBarManager = actionBarManager;
	}

	/**
	 * Flickr authorization is back: save the token and load the flickr albums, in whichever
	 * activity started the sign-in
	 * 
	 * @param result
	 */
	public static void onOAuthDone(Activity act, OAuth result) {
		// A null result means the sign-in returned nothing, so nothing is saved.
		if (result == null) {
			Toast.makeText(act, "Authorization failed", Toast.LENGTH_LONG).show();
		} else {
			User user = result.getUser();
			OAuthToken token = result.getToken();

			// The user id, the token and the token secret must all be present before anything is
			// saved; otherwise the same failure toast as for a null result is shown.
			if (user != null && user.getId() != null && token != null && token.getOauthToken() != null && token.getOauthTokenSecret() != null) {
				String message = act.getResources().getString(R.string.auth_flickr_success);
				Toast.makeText(act, message, Toast.LENGTH_LONG).show();

				// Use SharedPreferences.Editor to save these values.
				SharedPreferences pref = act.getSharedPreferences("flickr_viewer", Context.MODE_PRIVATE);

				// Stored in the private "flickr_viewer" preferences file, after which album
				// loading starts with the same activity.
				FlickrHelper.saveOAuthToken(pref, user.getUsername(), user.getId(), token.getOauthToken(), token.getOauthTokenSecret());

				// ok we are logged, let's get the flickr albums
				FlickrHelper.loadFlickrAlbums(act);
			} else {
				Toast.makeText(act, "Authorization failed", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the tab index and the last search. Each filled slot is then stored under a key
		// equal to its index ("0" albums, "1" portfolios, "2" pictures), and
		// onRestoreInstanceState reads them back by the same keys.
		savedInstanceState.putInt("indexFragmentList", getSelectedFragmentIndex());
		savedInstanceState.putString("searchPhotos", memOnQueryTextSubmit);
		super.onSaveInstanceState(savedInstanceState);
		// Empty slots are skipped; on restore their keys yield null, which puts the slot back to
		// empty so getItem builds it again.
		if(getFrags().getFragment(FragmentList.INDEX_ALBUMS)!=null)
		getSupportFragmentManager().putFragment(savedInstanceState, "0",getFrags().getFragment(FragmentList.INDEX_ALBUMS));
		if(getFrags().getFragment(FragmentList.INDEX_LIBRARY)!=null)
		getSupportFragmentManager().putFragment(savedInstanceState, "2",getFrags().getFragment(FragmentList.INDEX_LIBRARY));
		if(getFrags().getFragment(FragmentList.INDEX_PORTFOLIOS)!=null)
		getSupportFragmentManager().putFragment(savedInstanceState, "1",getFrags().getFragment(FragmentList.INDEX_PORTFOLIOS));
		
		
		((Portfolio4androidApplication)getApplication()).detach(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the pager position, and recreates the DB adapter if the static was lost. It
		// then rebuilds the fragment list and reruns the remembered search.
		if (savedInstanceState != null) {
			if (mViewPager != null) {
				// The page saved as "indexFragmentList"; Bundle.getInt gives 0, the albums tab, if
				// the key is absent.
				int pos =savedInstanceState.getInt("indexFragmentList");
				mViewPager.setCurrentItem(pos);
			}
			// The adapter is recreated only when the static field has been lost; if it is still
			// set, it is reused.
			if (DbFactory.db == null) {
				DbFactory.db = new DbAdapter(this);
			}
			
			// rebuild the fragment list from the saved fragments
			frags=new FragmentList();
			if(getSupportFragmentManager()!=null){
				// Each saved key is cast to the type of its slot; a key that was skipped on save
				// comes back as null.
				frags.getFrags().set(FragmentList.INDEX_ALBUMS,(AlbumsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "0"));
				frags.getFrags().set(FragmentList.INDEX_PORTFOLIOS,(PortfoliosFragment) getSupportFragmentManager().getFragment(savedInstanceState, "1"));
				frags.getFrags().set(FragmentList.INDEX_LIBRARY,(LibraryFragment) getSupportFragmentManager().getFragment(savedInstanceState, "2"));
			}else{
				frags.getFrags().set(FragmentList.INDEX_ALBUMS, AlbumsFragment.newInstance(FragmentList.INDEX_ALBUMS));
				frags.getFrags().set(FragmentList.INDEX_PORTFOLIOS, PortfoliosFragment.newInstance(FragmentList.INDEX_PORTFOLIOS));
				frags.getFrags().set(FragmentList.INDEX_LIBRARY, LibraryFragment.newInstance(FragmentList.INDEX_LIBRARY));
			}

			// the search runs on the library fragment just restored, the one the tab shows
			memOnQueryTextSubmit=savedInstanceState.getString("searchPhotos");
			// Submitting again goes through onQueryTextSubmit, which searches only when the
			// selected tab index is the pictures index.
			if(memOnQueryTextSubmit!=null){
				onQueryTextSubmit(memOnQueryTextSubmit);
			}
			((Portfolio4androidApplication)getApplication()).attach(this);
		}
	}

	/**
	 * @return the frags
	 */
	public FragmentList getFrags() {
		return frags;
	}

	public static DialogManager getDialogManager() {
		return dialogManager;
	}

	/**
	 * Holds one fragment slot per tab at fixed indexes; it extends ListFragment but is used here
	 * only as a container for that list.
	 */
	public static class FragmentList extends ListFragment {
		public static final int INDEX_ALBUMS = 0;
		public static final int INDEX_PORTFOLIOS = 1;
		public static final int INDEX_LIBRARY = 2;

		private List<Fragment> frags = new ArrayList<Fragment>();

		public FragmentList() {
			// Slots start null and are later filled with set, which keeps the size at 3; add would
			// shift the indexes that follow.
			frags.add(INDEX_ALBUMS, null);
			frags.add(INDEX_PORTFOLIOS, null);
			frags.add(INDEX_LIBRARY, null);
		}
		
		public void createFragments() {
		}

		public List<Fragment> getFrags() {
			return frags;
		}

		/**
		 * Throws IndexOutOfBoundsException for a position outside 0 to 2.
		 */
		public Fragment getFragment(int pos) {
			return frags.get(pos);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView's default handling; a search starts only
		// on submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {

		Fragment f = getSelectedFragment();

		// Only the pictures tab runs a search and remembers the text; a submit on any other tab
		// only closes the keyboard.
		if (getSelectedFragmentIndex() == FragmentList.INDEX_LIBRARY) {
			memOnQueryTextSubmit= text;
			((LibraryFragment) f).searchPhotosByText(text);
		}

		// Close the keyboard as soon as the search is finished.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			try {
				// The catch swallows anything thrown here, including the case where
				// onPrepareOptionsMenu has not yet set mSearchView.
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			} catch (Throwable e) {
			}
		}

		// Returning true marks the submit as handled, so the SearchView does not run its default
		// action.
		return true;
	}

	@Override
	public void processPicturesFinished() {

		if (BuildConfig.DEBUG) {
			Log.d(TAG, "processPicturesFinished");
		}

		// Update albums folder
		// Refreshes through the static amc and tmc managers of the fragment classes.
		AlbumsFragment.amc.refreshMetadata();
		
		// Update portfolios folder
		PortfoliosFragment.tmc.refreshMetadata();
	}
	
	
	@Override
	protected void onPause() {
		// Sets the transition pair on each pause; the detach from the application here is matched
		// by the attach in onResume.
		overridePendingTransition(R.anim.push_left_in, R.anim.delay);
		super.onPause();
		((Portfolio4androidApplication)getApplication()).detach(this);
		
	}
	
	@Override
	protected void onResume() {
		try{
		// Billing runs before super.onResume, inside the same try as the attach and the Dropbox
		// check, so an exception here skips those steps.
		initBillingMode();
		super.onResume();
		((Portfolio4androidApplication)getApplication()).attach(this);
		DropboxHelper.onReturnLogin(this);
		}catch(Exception e){}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}	
	

	/**
	 * Billing mode
	 */
	private void initBillingMode() {
		boolean internetConnection = MasterData.isConnected(this);
		// Setup runs only when online and not yet known as premium. Because onResume also calls
		// this, each qualifying resume creates a new helper in mHelper; once a query finds the
		// purchase, later calls do nothing.
		if(internetConnection && !MasterData.isPremiumUser){
	        // Create the helper, passing it our context and the public key to verify signatures with
	        mHelper = new IabHelper(this, MasterData.catDogPortDroid);

	        mHelper.enableDebugLogging(BuildConfig.DEBUG);
	        
	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        	public void onIabSetupFinished(IabResult result) {
	        		// A failed setup marks the user as not premium and skips the inventory query.
	        		if (!result.isSuccess()) {
	        			MasterData.isPremiumUser=false;
	        			return;
	        		}
	        		
	        		if (mHelper != null)
	        			mHelper.queryInventoryAsync(mGotInventoryListener);
	        		return;
	        	}
	        });
	        
		}
	}	
	
	
    private void initChangeLog(){
    	cl = new ChangeLog(this);
    	// On the very first run, the welcome dialog is shown and the change log opens when it is
    	// dismissed; on the first run of a new version, only the change log is shown.
    	if (cl.firstRunEver()) {
    		WelcomeDialog wd = new WelcomeDialog(this){
    			@Override
    			public void dismiss() {

    				cl.getLogDialog().show();
    				super.dismiss();
    			}
			};
			wd.show();
    	} else if (cl.firstRun()) {
    		cl.getLogDialog().show();
    	}
    	// Runs on every start, whichever dialog is shown, passing the current and last versions;
    	// it needs the DbFactory.db set in initStuff.
    	DbFactory.db.forceUpgrade(cl.getThisVersion(),cl.getLastVersion());
    }    
}
