/*
 * Builds the album list in the background from the stored tokens. It searches from the root for
 * four image extensions and groups the matching files by parent folder into Album objects, each
 * with a photo count, a thumbnail path and a folder path. The pre and post hooks toggle
 * DropboxHelper.fetching, and the list is handed to the listener on the main thread.
 */
package bratelix.portfolio4android.dropbox.tasks;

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
import bratelix.portfolio4android.interfaces.DropboxFileSystemReadyListener;
import bratelix.portfolio4android.pojo.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncFileSystemTask extends AsyncTask<Void,Void,List<Album>> {

	private DropboxFileSystemReadyListener listener;
	
	private DropboxAPI<AndroidAuthSession> mDBApi;
	
	public AsyncFileSystemTask(DropboxFileSystemReadyListener listener){
		this.listener = listener;
	}
	
	@Override
	protected List<Album> doInBackground(Void... params) {
		
		Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
		
		AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        
        AccessTokenPair access = new AccessTokenPair(app.getDropboxKey(), app.getDropboxSecret());

        mDBApi.getSession().setAccessTokenPair(access);
		
		
        List<Album> albums = new ArrayList<Album>();
        List<DropboxAPI.Entry> list = null;
        
		try {
			// Each search is capped at 1000 results. If a later search throws, the results
			// gathered so far are still grouped; if the first one throws, list stays null and an
			// empty album list is returned.
			list = mDBApi.search("/", ".jpg", 1000, false);
			list.addAll(mDBApi.search("/", ".png", 1000, false));
			list.addAll(mDBApi.search("/", ".tiff", 1000, false));
			list.addAll(mDBApi.search("/", ".bmp", 1000, false));
			
		} catch (DropboxException e) {
			e.printStackTrace();
			Log.d("DbAuthLog", "e: " + e.getMessage());
		}
		
		// group images into albums by their parent folder
		Map<String, Album> albumsMap = new HashMap<String, Album>();
		if(list!=null){
			for(DropboxAPI.Entry entry:list){
				if(entry!=null && !entry.isDir){
					String albumName;
					// String.split drops trailing empty strings: "/" gives length 0, "/Trips/"
					// gives ["", "Trips"] and picks paths[1] = "Trips", while "/Trips" also gives
					// length 2 but, with no trailing slash, picks paths[0] = "".
					String[] paths = entry.parentPath().split("/");
						
					if(paths.length == 1){
						albumName = paths[(paths.length - 1)];
					}else if(paths.length == 0){
						// Pictures at the top of the Dropbox (parent path "/")
						albumName = entry.parentPath();
					}else{
						
						if(entry.parentPath().substring(entry.parentPath().length() - 1).equals("/")){
							albumName = paths[(paths.length - 1)];
						}else{
							albumName = paths[(paths.length - 2)];
						}
					}
					
					
					// Albums are keyed by folder name alone, so two folders with the same name
					// merge: the count grows, while the thumbnail and photosetId stay those of the
					// first entry seen.
					if(albumsMap.containsKey(albumName)){
						Album existingAlbum = albumsMap.get(albumName);
						existingAlbum.setNumberOfPhotos(existingAlbum.getNumberOfPhotos() + 1);
					}else{
						Album album = new Album(); 
						album.setName(albumName);
						album.setNumberOfPhotos(1);
						// The first image found becomes the cover; AsyncPhotoDropboxTask later
						// requests a thumbnail of this path.
						album.setThumbnailUrl(entry.path);
						// The full parent path is later passed to AsyncPhotoListTask, which
						// compares it exactly with each entry's parentPath.
						album.setPhotosetId(entry.parentPath());
						
						albums.add(album);
						albumsMap.put(albumName, album);
					}
				}
			}
		}
		return albums;
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DropboxHelper.fetching = true;
	}
	
	@Override
	protected void onPostExecute(List<Album> album) {
		super.onPostExecute(album);
		DropboxHelper.fetching = false;
		if(listener != null){
			// The listener also receives an empty list when searching failed.
			listener.onFileSystemReady(album);
		}
		
	}
}
