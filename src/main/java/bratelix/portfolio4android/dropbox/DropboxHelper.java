/*
 * Static helper for Dropbox access. dropboxLogin starts the login and keeps its session in mDBApi.
 * onReturnLogin finishes that login, saves the tokens in the application object and starts
 * loadDropboxAlbums. loadDropboxAlbums runs AsyncFileSystemTask and stores its albums in a static
 * list. The photo loaders build a fresh session from the stored tokens on each call, try a Dropbox
 * request up to three times and then null out mDBApi. All state is static and shared with the
 * async tasks through the fetching flag.
 */
package bratelix.portfolio4android.dropbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.dropbox.tasks.AsyncFileSystemTask;
import bratelix.portfolio4android.dropbox.tasks.AsyncPhotoListTask;
import bratelix.portfolio4android.flickr.actions.IAction;
import bratelix.portfolio4android.flickr.actions.ShowAuthDialogAction;
import bratelix.portfolio4android.interfaces.DropboxFileSystemReadyListener;
import bratelix.portfolio4android.interfaces.DropboxPhotoListReadyListener;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.MasterData;

import java.util.ArrayList;
import java.util.List;

public final class DropboxHelper{
	private static DropboxHelper instance = null;
	
	private DropboxHelper(){
		
	}
	
	/**
	 * Creates the instance lazily on first call; every other member is static, so the instance
	 * itself carries no state.
	 */
	public static DropboxHelper getInstance(){
		if(instance==null){
			instance = new DropboxHelper();
		}
		return instance;
	}
	
    private static final String TAG = DropboxHelper.class.toString();
     
    
    private static DropboxAPI<AndroidAuthSession> mDBApi;
    
    
    /**
     * Each async task sets this true in onPreExecute and false in onPostExecute, so when tasks
     * overlap the first one to finish clears it.
     */
    public static boolean fetching = false;
    
    /**
     * An empty list counts as "not loaded" and makes loadDropboxAlbums fetch again; the listener
     * replaces the whole list rather than adding to it.
     */
    private static List<Album> albums = new ArrayList<Album>();
    private static List<Photo> photos = new ArrayList<Photo>();
    
    private static Album album;

    /**
     * These four are filled lazily by the two photo loaders; once access is set, later calls reuse
     * it without rereading the stored credentials.
     */
    private static Portfolio4androidApplication app;
    private static AndroidAuthSession session;
    private static AppKeyPair appKeys;
    private static AccessTokenPair access;
    
    /**
     * Call when the user comes back from the login started by dropboxLogin; returns true only if
     * authentication finished and the tokens were saved, and false when mDBApi is null, the login
     * did not succeed, or finishAuthentication throws IllegalStateException (which is logged).
     */
    public static boolean onReturnLogin(Context context){
    	boolean logged = false;
    	if (mDBApi != null && mDBApi.getSession().authenticationSuccessful()) {
            try {
                mDBApi.getSession().finishAuthentication();

                AccessTokenPair tokens = mDBApi.getSession().getAccessTokenPair();
          
                Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
                app.saveDroopboxCredentials(tokens.key, tokens.secret);
            	logged = true;
            	// Clearing mDBApi makes a repeated onReturnLogin return false instead of finishing
            	// the same login twice.
            	mDBApi = null;
            	Toast.makeText(context, context.getResources().getString(R.string.auth_dropbox_success), Toast.LENGTH_LONG).show();
    			loadDropboxAlbums(context);
            } catch (IllegalStateException e) {
                Log.i("DbAuthLog", "Error authenticating", e);
            }
        }
    	return logged;
    }
    
    /**
     * With no stored key or secret this goes straight to login; otherwise mContext is cast to
     * Activity, so a non-Activity context throws ClassCastException here.
     */
    public static void showAuthDialog(Context mContext, IAction inter){
    	Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
    	if(app.getDropboxKey()==null||app.getDropboxSecret()==null){
    		dropboxLogin(mContext);
    	}else{
    		ShowAuthDialogAction showAuthAction = new ShowAuthDialogAction((Activity) mContext, inter);
    		showAuthAction.setSource(Source.createSource(Source.KIND_DROPBOX));
    		showAuthAction.execute();
    		
    	}
    } 
    
    public static void showAuthDialog(Context mContext){
    	dropboxLogin(mContext);
    } 
    
    /**
     * onReturnLogin reads the session from mDBApi, so nothing may replace or clear mDBApi before
     * the user returns.
     */
    private static void dropboxLogin(Context mContext){
    	AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        mDBApi.getSession().startAuthentication(mContext);
    }    
    
    public static List<Album> getAlbums(){
    	return albums;
    }
    
    
    public static List<Photo> getPhotos() {
		return photos;
	}

    
    /**
     * Does nothing once albums exist; the albums arrive later on the listener, so getAlbums right
     * after this call can still return the empty list.
     */
    public static void loadDropboxAlbums(final Context mContext){

		if(albums.size()<=0){

			Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
	    	// Set optimistically, then reset to false when no credentials are stored.
	    	MasterData.dropboxConnected = true;
	    	
	    	if(app.getDropboxKey()!=null && app.getDropboxSecret()!=null){
		    	DropboxFileSystemReadyListener listener = new DropboxFileSystemReadyListener(){
					@Override
					public void onFileSystemReady(List<Album> albums) {
						DropboxHelper.albums = albums;
					}
		    	};
		    	AsyncFileSystemTask fileSystem = new AsyncFileSystemTask(listener);
				fileSystem.execute();
	    	}else{
	    		MasterData.dropboxConnected = false;
	    	}
    	}
	}
    
    /**
     * Makes blocking network calls, so it must run off the main thread; the photo's description is
     * used as the Dropbox path because AsyncPhotoListTask stores entry.path there.
     */
    public static Bitmap loadDropboxPhotoBitmap(Photo photo) {
    	if(app==null){
			app = Portfolio4androidApplication.getApplication();
		}
		if(appKeys==null){
			appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		}
		
		if(access==null){
			access = new AccessTokenPair(app.getDropboxKey(), app.getDropboxSecret());
		}
		
		session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);
		mDBApi.getSession().setAccessTokenPair(access);
		
		// Each DropboxException uses one try and any success breaks out; for example, two failures
		// and then a success make three requests, and three failures return null. A null from
		// decodeStream is not retried.
		int tries = 3;
		Bitmap bitmap = null;
		
		// retry up to three times on Dropbox errors
		while(tries>0){
			try{
				DropboxAPI.DropboxInputStream dis = mDBApi.getThumbnailStream(photo.getDescription(), DropboxAPI.ThumbSize.BESTFIT_1024x768, DropboxAPI.ThumbFormat.JPEG);
				bitmap = BitmapFactory.decodeStream(dis);
			}catch(DropboxException e){
				tries--;
				continue;
			}
			break;
		}
		mDBApi = null;

	    return bitmap;
	}

    
    /**
     * Same session setup and retry scheme as loadDropboxPhotoBitmap, but this returns the media
     * link URL, or "" if all three tries fail.
     */
    public static String loadDropboxPhotoURL(Photo photo) {
    	if(app==null){
			app = Portfolio4androidApplication.getApplication();
		}
		if(appKeys==null){
			appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		}
		
		if(access==null){
			access = new AccessTokenPair(app.getDropboxKey(), app.getDropboxSecret());
		}
		
		session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);
		mDBApi.getSession().setAccessTokenPair(access);
		
		int tries = 3;
		String url = "";
		
		while(tries>0){
			try{
				DropboxAPI.DropboxLink link = mDBApi.media(photo.getDescription(), false);
				url = link.url;
				
			}catch(DropboxException e){
				tries--;
				continue;
			}
			break;
		}
		mDBApi = null;

	    return url;
	}

    


	/**
	 * photosetId is the folder path that AsyncFileSystemTask stored from parentPath; the listener
	 * gets the photos once the task finishes.
	 */
	public static void loadDropboxPhotosFromFolder(final Context mContext, String photosetId, DropboxPhotoListReadyListener listener, int resultsPerPage, int numPage){

		AsyncPhotoListTask photoList = new AsyncPhotoListTask(listener, resultsPerPage);
		photoList.setNumPage(numPage);
		photoList.execute(photosetId);
	}
	

	
	/**
	 * Drops the last five characters and appends the size and ".jpg"; for example, "abc_m.jpg"
	 * with 500 gives "abc_" + "500.jpg" = "abc_500.jpg". URLs shorter than five characters throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getImageSize(String imageUrl, int size){
		return imageUrl.substring(0, imageUrl.length()-5) + size + ".jpg";
	}

}
