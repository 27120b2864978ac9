/*
 * Fetches 500px photos in the background and hands them, as Photo objects, to a listener on the UI
 * thread. A caller builds the task with a page size, may set the page number, then executes it
 * with one argument. A collection id loads that collection, while null or empty pages through the
 * user's own photos. The shared FivehundredpxHelper.fetching flag is raised before the request and
 * lowered when the list is delivered.
 */
package bratelix.portfolio4android.fivehundredpx.tasks;

import android.os.AsyncTask;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.fivehundredpx.PxApi;
import bratelix.portfolio4android.fivehundredpx.auth.AccessToken;
import bratelix.portfolio4android.interfaces.FivehundredpxPhotoListReadyListener;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncPhotoListTask extends
		AsyncTask<String, Void, List<Photo>> {
	
	private FivehundredpxPhotoListReadyListener listener;
	/**
	 * Both fields are read only in doInBackground, so setNumPage must be called before execute to
	 * affect the request; if it is never called, both stay 0.
	 */
	private int resultsPerPage=0;
	private int numPage=0;

	public AsyncPhotoListTask(FivehundredpxPhotoListReadyListener listener,int rpp) {
		this.listener = listener;
		resultsPerPage=rpp;
	}
	
	public void setNumPage(int num){
		numPage=num;
	}

	@Override
	protected List<Photo> doInBackground(String... params) {
		Portfolio4androidApplication app= Portfolio4androidApplication.getApplication();
		AccessToken at= new AccessToken(app.get500pxToken(), app.get500pxTokenSecret());
		PxApi api= new PxApi(at, "YOUR_500PX_CONSUMER_KEY", "YOUR_500PX_CONSUMER_SECRET");
		// A collection id loads that collection; otherwise the user's photos are paged
		JSONObject json= null;
		// params[0] is always read, so execute needs at least one argument, though that argument
		// may be null.
		if(params[0]!=null && !params[0].isEmpty()){
			json = api.get("/collections/"+ params[0]);
		}else{
			json = api.get("/photos?feature=user&sort=created_at&user_id="+app.get500pxUserId()+"&rpp="+resultsPerPage+"&page="+numPage);
		}
		
		List<Photo> photos= new ArrayList<Photo>();
		Photo p;
		Source source=Source.createSource(Source.KIND_500PX);
		try {
			if(json!=null){
				JSONArray photosJSon=json.getJSONArray("photos");
				for(int i= 0; i < photosJSon.length(); i++) {
					JSONObject photoJSon= (JSONObject) photosJSon.get(i);
					p=new Photo();
					p.setTitle(photoJSon.getString("name"));
					p.setDescription(photoJSon.getString("description"));
					// A 500px id of 123 gives the file name px_123.
					p.setFileName("px_"+photoJSon.getString("id"));
					p.setThumbnailUrl(FivehundredpxHelper.getImageSize(photoJSon.getString("image_url"),1));			
					p.setImageUrl(FivehundredpxHelper.getImageSize(photoJSon.getString("image_url"),5));
					p.setSource(source);
					p.setId500px(photoJSon.getString("id"));
					photos.add(p);
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return photos;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		FivehundredpxHelper.fetching=true;
	}

	@Override
	protected void onPostExecute(List<Photo> photos) {
		super.onPostExecute(photos);
		FivehundredpxHelper.fetching=false;
		if(listener!=null){
			listener.onPhotoListReady(photos);
		}
	}

}
