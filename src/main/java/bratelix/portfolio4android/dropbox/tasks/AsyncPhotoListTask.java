/*
 * Lists the photos directly inside one Dropbox folder, whose path is the first execute argument,
 * using the stored tokens. It searches that path for .jpg and .png files and keeps only entries
 * whose parent path equals the argument exactly. Each entry becomes a Dropbox Photo, and the list
 * goes to the listener on the main thread while DropboxHelper.fetching is toggled around the run.
 */
package bratelix.portfolio4android.dropbox.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.interfaces.DropboxPhotoListReadyListener;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;

import java.util.ArrayList;
import java.util.List;

public class AsyncPhotoListTask extends AsyncTask<String,Void,List<Photo>> {
	private Context context;
	boolean userInformed = false;
	private int resultsPerPage = 0;
	private int numPage = 0;
	private DropboxPhotoListReadyListener listener;
	private DropboxAPI<AndroidAuthSession> mDBApi;
	
	public AsyncPhotoListTask(DropboxPhotoListReadyListener listener, int resultsPerPage){
		this.listener = listener;
		this.resultsPerPage = resultsPerPage;
	}
	
	public void setNumPage(int numPage) {
		this.numPage = numPage;
	}

	@Override
	protected List<Photo> doInBackground(String... params) {

		Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
		AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        
        AccessTokenPair access = new AccessTokenPair(app.getDropboxKey(), app.getDropboxSecret());

        mDBApi.getSession().setAccessTokenPair(access);
        
        List<DropboxAPI.Entry> list = null;
        try {
			// Capped at 1000 results per extension. If the .png search throws, the .jpg results
			// are kept; if the .jpg search throws, the list stays null and no photos are returned.
			list = mDBApi.search(params[0], ".jpg", 1000, false);
			list.addAll(mDBApi.search(params[0], ".png", 1000, false));
			
		} catch (DropboxException e) {
			e.printStackTrace();
			Log.d("DbAuthLog", "e: " + e.getMessage());
		}
        
		List<Photo> photos = new ArrayList<Photo>();
		
		if(list!=null){
			// keep only images directly inside the requested folder
			for(DropboxAPI.Entry entry:list){
				// An exact string match, so the argument must have the same form as parentPath,
				// which is what AsyncFileSystemTask stores as photosetId; files deeper in
				// subfolders are dropped.
				if(entry.parentPath().equals(params[0])){
					Photo photo = new Photo(); 
					photo.setTitle(entry.fileName());
					// The full path goes into description, which DropboxHelper's photo loaders
					// pass to Dropbox as the file path, and into thumbnailUrl.
					photo.setDescription(entry.path);
					photo.setThumbnailUrl(entry.path);
					// The file revision gives both the id and the "db_" file name, so a file that
					// changes gets a new name.
					photo.setFileName("db_" + entry.rev);
					photo.setIdDropbox(entry.rev);
					
					photo.setSource(Source.getSource(Source.KIND_DROPBOX));
					photos.add(photo);
				}
			}
		}
		return photos;
	}

	
	@Override
	protected void onPreExecute() {
			super.onPreExecute();
			DropboxHelper.fetching = true;
	}
	
	@Override
	protected void onPostExecute(List<Photo> photos) {
		super.onPostExecute(photos);
		DropboxHelper.fetching = false;
		if(listener != null){
			// The listener also receives an empty list when nothing matched or the search failed.
			listener.onPhotoListReady(photos);
		}
	}


}
