/*
 * Looks up the id of the 500px user whose access token and secret are passed as the first two
 * execute arguments, then passes that id to the listener on the UI thread.
 */
package bratelix.portfolio4android.fivehundredpx.tasks;

import android.os.AsyncTask;

import bratelix.portfolio4android.fivehundredpx.PxApi;
import bratelix.portfolio4android.fivehundredpx.auth.AccessToken;
import bratelix.portfolio4android.interfaces.FivehundredpxUserReadyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncUserTask extends
		AsyncTask<String, Void, String> {
	
	private FivehundredpxUserReadyListener listener;

	public AsyncUserTask(FivehundredpxUserReadyListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		AccessToken at= new AccessToken(params[0], params[1]);
		PxApi api= new PxApi(at, "YOUR_500PX_CONSUMER_KEY", "YOUR_500PX_CONSUMER_SECRET");
		JSONObject json= api.get("/users");
		
		// Stays empty when there is no response or the response lacks user.id, and the listener
		// still receives that empty value.
		String userId="";
		try {
			if(json!=null){
				userId=json.getJSONObject("user").getString("id");
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userId;
	}

	@Override
	protected void onPostExecute(String userId) {
		super.onPostExecute(userId);
		if(listener!=null){
			listener.onUserReady(userId);
		}
	}

}
