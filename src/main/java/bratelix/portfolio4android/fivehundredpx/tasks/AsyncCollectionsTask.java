package bratelix.portfolio4android.fivehundredpx.tasks;

import android.content.Context;
import android.os.AsyncTask;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.fivehundredpx.PxApi;
import bratelix.portfolio4android.fivehundredpx.auth.AccessToken;
import bratelix.portfolio4android.interfaces.FivehundredpxCollectionsReadyListener;
import bratelix.portfolio4android.pojo.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's 500px collections in the background and hands them to the listener as albums,
 * with a "recent" entry first.
 */
public class AsyncCollectionsTask extends
		AsyncTask<Void, Void, List<Album>> {
	
	private FivehundredpxCollectionsReadyListener listener;
	private Context mContext;

	public AsyncCollectionsTask(FivehundredpxCollectionsReadyListener listener,Context context) {
		this.listener = listener;
		mContext=context;
	}

	@Override
	protected List<Album> doInBackground(Void... params) {
		Portfolio4androidApplication app= Portfolio4androidApplication.getApplication();
		AccessToken at= new AccessToken(app.get500pxToken(), app.get500pxTokenSecret());
		PxApi api= new PxApi(at, "YOUR_500PX_CONSUMER_KEY", "YOUR_500PX_CONSUMER_SECRET");
		JSONObject json= api.get("/collections");
		
		List<Album> albums= new ArrayList<Album>();
		try {
			if(json!=null){
				Album a;
				// First entry stands for the most recent photos, outside any collection
				a=new Album();
				// The "recent" entry has an empty photoset id and zero photos. It is added only
				// when a response arrived, so an empty list means there was no readable response.
				a.setName(mContext.getString(R.string.recientes));
				a.setNumberOfPhotos(0);
				a.setPhotosetId("");
				albums.add(a);
				JSONArray collections=json.getJSONArray("collections"); 
				for(int i= 0; i < collections.length(); i++) {
					JSONObject collection= (JSONObject) collections.get(i);
					a=new Album();
					a.setName(collection.getString("title"));
					a.setNumberOfPhotos(collection.getJSONArray("photos").length());
					a.setPhotosetId(collection.getString("id"));
					// The thumbnail is set only for collections that have photos, and it comes
					// from the first photo at size 1.
					if(collection.getJSONArray("photos").length()>0){
						a.setThumbnailUrl(FivehundredpxHelper.getImageSize(((JSONObject)collection.getJSONArray("photos").get(0)).getString("image_url"), 1));
					}
					albums.add(a);
				}
			}			
		} catch (JSONException e) {
			// A response that can't be read is returned as no response, so a later call retries.
			albums.clear();
			e.printStackTrace();
		}
		return albums;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		FivehundredpxHelper.fetching=true;
	}

	@Override
	protected void onPostExecute(List<Album> album) {
		super.onPostExecute(album);
		// Cleared on the UI thread before the listener runs.
		FivehundredpxHelper.fetching=false;
		if(listener!=null){
			listener.onCollectionsReady(album);
		}
	}

}
