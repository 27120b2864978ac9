/*
 * Background task that deletes the selected albums of a list while a horizontal progress dialog
 * tracks them. The constructor keeps the caller's list as shown and works on a copy;
 * doInBackground walks the copy, hands each selected album to the AlbumManagerInterface and
 * removes it, publishing one progress step per loop pass. When the task finishes or is cancelled,
 * shown is trimmed to the albums left in the copy, and the AlbumManagerComp adapter is refreshed
 * and multi-choice closed. The dialog is dismissed on activity detach and rebuilt on attach.
 */
package bratelix.portfolio4android.process;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.AlbumManagerComp;
import bratelix.portfolio4android.interfaces.AlbumManagerInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProcessAlbumsDelete extends CustomAsyncTask<List<Album>, Void, Boolean> {

	private static final String TAG = ProcessAlbumsDelete.class.toString();
	/**
	 * Static, so it is shared by all instances; onPreExecute refills it with the ids of the
	 * selected albums, and its size picks the singular or plural success toast.
	 */
	private static List<Integer> IDs;
	private ProgressDialog mProgressDialog;

	/**
	 * Counts loop passes, both deletions and skipped unselected albums, e.g. three albums with two
	 * selected give three passes.
	 */
	private int mProgressCount = 0;

	/**
	 * Built with the default constructor, so it runs on the thread that creates the task; each
	 * empty message copies mProgressCount into the dialog bar.
	 */
	private final Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mProgressDialog != null)
				mProgressDialog.setProgress(mProgressCount);
		}
	};

	private List<Album> albums;
	/**
	 * The grid's own list: the loop works on a copy, and this one drops the deleted albums on the
	 * UI thread.
	 */
	private final List<Album> shown;
	private final Activity activity;

	private AlbumManagerComp amc;
	private AlbumManagerInterface inter;

	public ProcessAlbumsDelete(Activity activity, List<Album> albums, AlbumManagerComp amc, AlbumManagerInterface inter) {
		this.shown = albums;
		this.albums = new ArrayList<Album>(albums);
		this.activity = activity;
		this.amc = amc;
		this.inter = inter;
		setActivity(this.activity);
	}

	@Override
	protected Boolean doInBackground(List<Album>... fromDisc) {
		// Stays true unless the list is null or empty; an exception mid-loop is swallowed, leaves
		// it true and stops the loop, and albums already deleted stay removed from the copy.
		Boolean stat = true;

		try {
			// Match.
			if (albums != null && albums.size() >= 1) {
				// Init cache.
				MasterData.initImageCache(activity);
				// The image cache is opened before the loop and closed in finally, so it is
				// released even when a deletion throws.
				int i = 0;
				// Removing a selected album shifts the next one into index i, so i advances only
				// past unselected ones, e.g. [A*, B, C*] deletes A at 0, skips B to i=1, deletes C
				// at 1 and leaves [B].
				while (i < albums.size()) {
					// Si se quiere cancelar o se cierra activity salir.
					if (isCancelled() || !this.isActivityAlive(activity))
						break;

					Album album = albums.get(i);
					// Solo borrar albums si estan seleccionados.
					if (album.isSelected()) {
						inter.processAlbumsDelete(album);
						albums.remove(album);
					} else {
						i++;
					}

					// Incrementar contador y mensaje progreso.
					publishProgress();
				}
			} else
				stat = false;
		} catch (Exception e) {
			// Se ignora el error y se devuelve el estado actual.
		} finally {
			// Cerrar cache.
			MasterData.closeImageCache();
		}

		return stat;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Collected before the background loop removes albums from the copy, so the count covers
		// the whole selection.
		IDs = new ArrayList<Integer>();
		for (Album album : Utils.safe(albums)) {
			if (album.isSelected()) {
				IDs.add(album.getId());
			}
		}
	}

	// Crear el dialogo de progreso.
	private void createDialog() {
		// Create dialog if we don't have a saved instance
		if (mProgressDialog == null) {
			// Built on the base class's mActivity, so after recreation the dialog belongs to the
			// current activity.
			mProgressDialog = new ProgressDialog(mActivity);
			// Create theDialog.
			mProgressDialog.setIcon(R.drawable.port4droid);
			mProgressDialog.setTitle(R.string.borrar);
			mProgressDialog.setMessage(mActivity.getResources().getString(
					R.string.dialogDelAlbums_message));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setProgress(mProgressCount);
			mProgressDialog.setMax(albums.size());
			mProgressDialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Void... v) {
		super.onProgressUpdate(v);

		// Runs on the UI thread, so the counter changes only there; the handler message then
		// pushes it into the dialog.
		mProgressCount++;
		if (activity != null)
			mProgressHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onPostExecute(Boolean stat) {
		super.onPostExecute(stat);
		// Keeps in the caller's list only albums still present in the copy, which drops the
		// deleted ones; it runs before the guarded dialog and toast code, so a failure there
		// cannot skip it.
		shown.retainAll(albums);

		try {
			if (activity != null) {
				mProgressDialog.dismiss();

				if (!stat) {
					Toast.makeText(activity, "Albun error al borrar algún album!", Toast.LENGTH_SHORT).show();
				} else {
					// Toast.
					Toast.makeText(
							activity,
							activity.getResources().getString(
									IDs.size() > 1 ? R.string.dialogDelAlbums_delete : R.string.dialogDelAlbum_delete),
							Toast.LENGTH_SHORT).show();

					// Adapter refresh, multi-choice exit and the finished callback happen only on
					// success; the failure path shows just the toast.
					finishProcess();
					inter.processAlbumsFinished();
				}
			}
		} catch (Exception e) {

		}
	}

	private void finishProcess() {
		if (amc != null) {
			amc.getAdapter().notifyDataSetChanged();
			amc.cancelMultiChoice();
		}
	}

	@Override
	protected void onActivityDetached() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onActivityAttached() {
		// Re-create dialog it if the activity was recreated.
		this.createDialog();
		mProgressDialog.setProgress(mProgressCount);
	}

	@Override
	protected void onCancelled(Boolean stat) {
		super.onCancelled(stat);
		// Cancellation also trims shown, so albums deleted before the cancel leave the grid, and
		// the adapter is refreshed.
		shown.retainAll(albums);

		this.finishProcess();
	}
}
