/*
 * Shows one photo album, whose id comes from the "_id" extra of the launching intent, through a
 * PhotosAlbumFragment declared in the photos_album layout. onCreate sets up MasterData sizes and a
 * DialogManager, then gives the album id to the fragment and calls its init. Menu items go to an
 * ActionBarManager and dialogs go to the DialogManager. The activity attaches itself to the
 * application object on resume and restore, and detaches on pause and save. On finish it writes
 * the fragment's current album id to the static ObjectTransporter.id.
 */
package bratelix.portfolio4android;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.fragment.PhotosAlbumFragment;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.DialogManager;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.ObjectTransporter;

public class PhotosAlbumActivity extends FragmentActivity
{
    private static final String     TAG            = PhotosAlbumActivity.class.toString();
    private static final String     FRAGMENT_ID    = "photosAlbumFragment";


    private ActionBarManager        actionBarManager;
    private DialogManager           dialogManager;

    private PhotosAlbumFragment     photoAlbumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MasterData.initWidthAndColsImages( this );
        MasterData.initWidthHeightDevice( this );
        
        setContentView(R.layout.photos_album);

        dialogManager = new DialogManager( this );

        // getExtras() is null when the intent carries no extras, and that throws here; a missing
        // "_id" key yields 0.
        int idAlbum = getIntent().getExtras().getInt("_id");

        photoAlbumFragment = (PhotosAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.photos_album_fragment);
        // The album id is set before init is called on the fragment.
        photoAlbumFragment.setAlbum( idAlbum );
        photoAlbumFragment.init();
    }

    @Override 
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate( R.menu.main_menu, menu );
        return super.onCreateOptionsMenu(menu);
    }

    @Override 
    public boolean onPrepareOptionsMenu (Menu menu)
    {   
        // Built on the first menu preparation; onOptionsItemSelected uses it without a null check,
        // so it relies on this having run.
        if( actionBarManager == null )
            actionBarManager = new ActionBarManager( this );

        actionBarManager.prepareMenu(menu, getMenuInflater());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return actionBarManager.onOptionsItemSelected( item );
    }

    @Override
    protected Dialog onCreateDialog( int id, Bundle args )
    {
        return dialogManager.createDialog(id, args);
    }

    public PhotosAlbumFragment getPhotoAlbumFragment()
    {
        return photoAlbumFragment;
    }

    public void setPhotoAlbumFragment(PhotosAlbumFragment photoAlbumFragment)
    {
        this.photoAlbumFragment = photoAlbumFragment;
    }

    public DialogManager getDialogManager()
    {
        return dialogManager;
    }

    @Override
    public void onBackPressed()
    {
        // Calling finish here runs the override below, so the album id is recorded before the
        // default back handling runs.
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void finish()
    {   
        // Reads the album from the fragment, so photoAlbumFragment must be non-null when the
        // activity finishes.
        ObjectTransporter.id = photoAlbumFragment.getAlbum();
        super.finish();
    }

    @Override
    protected void onPause()
    {
        this.overridePendingTransition(R.anim.delay, R.anim.push_left_out);
        super.onPause();

        ((Portfolio4androidApplication)getApplication()).detach( this );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ((Portfolio4androidApplication)getApplication()).attach( this );

        try 
        {
            // Any exception from the Dropbox login return is caught and ignored, so resuming
            // continues.
            DropboxHelper.onReturnLogin(this);
        } catch (Exception e) {}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if( savedInstanceState != null )
        {
            // Uses the same FRAGMENT_ID key that onSaveInstanceState writes with putFragment.
            photoAlbumFragment = (PhotosAlbumFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_ID);
        }

        ((Portfolio4androidApplication)getApplication()).attach( this );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {        
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, FRAGMENT_ID, photoAlbumFragment);

        ((Portfolio4androidApplication)getApplication()).detach( this );
    }

    public PictureManagerComp getPictureManagerComp()
    {
        // Delegates to the fragment and throws if the fragment reference is null.
        return photoAlbumFragment.getPictureManagerComp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
