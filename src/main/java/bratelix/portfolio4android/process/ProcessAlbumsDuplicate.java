/*
 * Background task that duplicates one album through the AlbumManagerInterface, then on the UI
 * thread reports the result in a toast, refreshes the AlbumManagerComp metadata and closes its
 * multi-choice mode. Only the first album passed to execute is used.
 */
package bratelix.portfolio4android.process;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.AlbumManagerComp;
import bratelix.portfolio4android.interfaces.AlbumManagerInterface;
import bratelix.portfolio4android.pojo.Album;

import java.util.List;

public class ProcessAlbumsDuplicate extends AsyncTask<Album, Void, Boolean> {

	private static final String TAG = ProcessAlbumsDuplicate.class.toString();
	private static List<Integer> IDs;
	private ProgressDialog mProgressDialog;

	private final Activity activity;

	private AlbumManagerComp amc;
	private AlbumManagerInterface inter;

	public ProcessAlbumsDuplicate(Activity activity, AlbumManagerComp amc, AlbumManagerInterface inter) {
		this.activity = activity;
		this.amc = amc;
		this.inter = inter;
	}

	@Override
	protected Boolean doInBackground(Album... album) {
		Boolean stat = false;
		// A null varargs array yields false without calling the interface.
		if (album == null) {
			// No hay album mal.
			stat = false;
		} else {
			stat = inter.processAlbumDuplicate(album[0]);
		}

		return stat;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// Crear el dialogo de progreso.
	private void createDialog() {
		mProgressDialog = new ProgressDialog(activity);
		// Create theDialog.
		mProgressDialog.setIcon(R.drawable.port4droid);
		mProgressDialog.setTitle(R.string.duplicate_album_title);
		mProgressDialog.setMessage(activity.getResources().getString(R.string.duplicate_album_process));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected void onPostExecute(Boolean stat) {
		// Any exception from dismissing, including when no dialog exists, is ignored so the result
		// is still reported.
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
		}

		if (activity != null) {
			if (!stat) {
				Toast.makeText(activity, "Albun error al duplicar album!", Toast.LENGTH_SHORT).show();
			} else {
				// Toast.
				Toast.makeText(activity, activity.getResources().getString(R.string.duplicate_album_done),
						Toast.LENGTH_SHORT).show();
			}

			// Metadata refresh and multi-choice exit run whether or not the duplication succeeded.
			amc.refreshMetadata();
			amc.cancelMultiChoice();

		}
	}
}
