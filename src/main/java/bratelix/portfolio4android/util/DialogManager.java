/*
 * Builds the app's blocking dialogs from an integer id, the way an Activity's onCreateDialog would
 * supply them. Three ids give a horizontal progress bar sized from a "max" entry in the Bundle,
 * and two give a plain titled dialog. The last progress dialog built is kept in a static field, so
 * code doing the copy or delete work can reach it through getProgressDialog and advance it.
 */
package bratelix.portfolio4android.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import bratelix.portfolio4android.R;

public class DialogManager {

	public final String				TAG;

	//Identificadores de los dialogos
	public static final int			DIALOG_COPY_PICTURES	= 1;
	public static final int			DIALOG_DELETE_PICTURES	= 2;
	public static final int			DIALOG_ADD_PICTURES		= 3;
	public static final int			DIALOG_SORT_PICTURES	= 4;
	public static final int			DIALOG_DELETE_ALBUMS	= 5;

	//References
	private Context					mContext;

	//Attributes
	private static ProgressDialog	progessDialog;

	public DialogManager(Context context) {
		TAG = Dialog.class.toString();
		mContext = context;
	}

	/**
	 * Returns null for an unknown id, after logging it. For the three progress ids, data must be
	 * non-null, and a missing "max" key reads as 0. None of the dialogs can be cancelled with the
	 * back key, so the caller has to dismiss them.
	 */
	public Dialog createDialog(int id, Bundle data) {
		Log.i(TAG,"Mostrando dialogo: " + id);
		Dialog dialog = null;
		switch (id) {
			case DIALOG_COPY_PICTURES:{
				// Overwrites the shared static reference, so getProgressDialog then returns this
				// dialog rather than any earlier one.
				progessDialog = new ProgressDialog(mContext);
				progessDialog.setIcon(R.drawable.port4droid);
				progessDialog.setTitle(R.string.copiando);
				progessDialog.setMessage(mContext.getResources().getString(R.string.dialogCopyPictures_title));
				progessDialog.setCancelable(false);
				progessDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progessDialog.setMax(data.getInt("max"));
				dialog = progessDialog;
				break;
			}
			case DIALOG_DELETE_PICTURES:{
				progessDialog = new ProgressDialog(mContext);
				progessDialog.setIcon(R.drawable.port4droid);
				progessDialog.setTitle(R.string.borrar);
				progessDialog.setMessage(mContext.getResources().getString(R.string.dialogDelPictures_message));
				progessDialog.setCancelable(false);
				progessDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progessDialog.setMax(data.getInt("max"));
				dialog = progessDialog;
				break;
			}
			case DIALOG_DELETE_ALBUMS:{
				progessDialog = new ProgressDialog(mContext);
				progessDialog.setIcon(R.drawable.port4droid);
				progessDialog.setTitle(R.string.borrar);
				// Album deletion shows the same message text as picture deletion, and it sets the
				// bar to 0 explicitly.
				progessDialog.setMessage(mContext.getResources().getString(R.string.dialogDelPictures_message));
				progessDialog.setCancelable(false);
				progessDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progessDialog.setMax(data.getInt("max"));
				progessDialog.setProgress(0);
				dialog = progessDialog;
				break;
			}
			case DIALOG_ADD_PICTURES:{
				dialog = new Dialog(mContext);
				dialog.setTitle(R.string.dialogAddPictures_add);
				dialog.setCancelable(false);
				break;
			}
			case DIALOG_SORT_PICTURES:{
				dialog = new Dialog(mContext);
				dialog.setTitle(R.string.dialogSortPictures_guardando);
				dialog.setCancelable(false);
				break;
			}
			default:{
				Log.e(TAG,"No dialogo encontrado!!");
				break;
			}
		}
		return dialog;
	}

	/**
	 * Returns null until createDialog has built a progress dialog. After that it returns the most
	 * recent one.
	 */
	public static ProgressDialog getProgressDialog() {
		return progessDialog;
	}
}
