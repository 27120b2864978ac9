/*
 * Loads an album's cover thumbnail for an ImageView through the disk cache, keyed by idPhotoSource
 * plus "dropbox". A cache hit is returned and shown. On a miss, a 128x128 PNG of thumbnailUrl is
 * fetched, center-cropped to 75x75 and stored, but null is returned, so the view gets null and the
 * cover only shows on a later run. Albums missing idPhotoSource or thumbnailUrl are logged and
 * yield null.
 */
package bratelix.portfolio4android.dropbox.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.images.ImageFactory;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.util.BitmapUtils;
import bratelix.portfolio4android.util.MasterData;

public class AsyncPhotoDropboxTask extends AsyncTask<Album,Void,Bitmap> {

	private Context context;
	private ImageView imageView;
	boolean userInformed = false;
	private DropboxAPI<AndroidAuthSession> mDBApi;
	
	public AsyncPhotoDropboxTask(ImageView imageView, Context applicationContext) {
		super();
		this.imageView = imageView;
		context = applicationContext;
		this.userInformed = false;
	}
	
	@Override
	protected Bitmap doInBackground(Album... albums) {
		
		Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
		AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        
        AccessTokenPair access = new AccessTokenPair(app.getDropboxKey(), app.getDropboxSecret());

        mDBApi.getSession().setAccessTokenPair(access);
        
        
        // The cache must exist before the lookup below; it is created here from the stored context
        // when absent.
        if(ImageFactory.diskImageManager == null){
			MasterData.initImageCache(context);
		}
		
		
        Bitmap bitmap = null;
	
		
		// Only the first album is used; executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		Album album = albums[0];

		if(album.getIdPhotoSource()!=null && album.getThumbnailUrl()!=null){
							
			bitmap = ImageFactory.diskImageManager.getBitmap(album.getIdPhotoSource() + "dropbox");
			Log.d("DbAuthLog", album.getIdPhotoSource() + "dropbox" + " = " + bitmap);
			if(bitmap == null){
				// not cached yet: fetch the thumbnail, store it in the disk cache and return nothing
				int tries = 3;
				// A DropboxException, or a null from decoding or cropping, uses one try; after
				// three failures the loop ends with bitmap null.
				while(tries>0){
					try{
						DropboxAPI.DropboxInputStream dis = mDBApi.getThumbnailStream(album.getThumbnailUrl(), DropboxAPI.ThumbSize.ICON_128x128, DropboxAPI.ThumbFormat.PNG);
						bitmap = BitmapFactory.decodeStream(dis);
															
						bitmap = BitmapUtils.scaleCenterCrop(bitmap, 75, 75, true);
						if(bitmap == null){
							tries--;
							continue;
						}	
						ImageFactory.diskImageManager.put(album.getIdPhotoSource() + "dropbox", bitmap);
						// The bitmap is recycled after being cached, so it can't be drawn any
						// more, which is why null is returned instead of it.
						bitmap.recycle();
						return null;
					}catch(DropboxException e){
						tries--;
					}
				
				}
			}
		}else{
			Log.d("DbAuthLog", album.getName() + " idPhotoSource " + album.getIdPhotoSource() + " thumbnailUrl " + album.getThumbnailUrl());
		}
		return bitmap;
	}

	
	@Override
	protected void onPreExecute() {
			super.onPreExecute();
			DropboxHelper.fetching = true;
	}
	
	@Override
	protected void onPostExecute(Bitmap photo) {
		super.onPostExecute(photo);
		DropboxHelper.fetching = false;
		if(imageView != null){
			// A null result clears whatever image the view held.
			imageView.setImageBitmap(photo);
		}
	}


}
