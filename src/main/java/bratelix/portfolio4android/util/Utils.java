/*
 * Static helpers shared across the app. Storage paths are built under MasterData.homeDir, and
 * column counts and image widths come from MasterData's device size and per-orientation counts, so
 * MasterData.initAppStuff has to run first. The rest shares photos through a chooser, shows simple
 * alerts, reads free memory and the tablet flag, and checks the non-premium photo limit against
 * the picture count from DbFactory.
 */
package bratelix.portfolio4android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.flickr.actions.ShowBasicLimitExceedDialogAction;
import bratelix.portfolio4android.pojo.Photo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grab-bag utility methods that are useful throughout the application.
 *
 */
public class Utils {
	private static final String TAG = "Utils";

	public static String getAppDir(){
		return getStoreDir("port4droid");
	}
	
	public static String getCacheDir(){
		return getStoreDir("port4droid/cache");
	}

	public static String getImagesDir(){
		return getStoreDir("port4droid/imagenes");
	}
	
	public static String getTempDir(){
		return getStoreDir("port4droid/temp");
	}
	
	public static String getStoreDir(String dir){
		// Throws NullPointerException if MasterData.homeDir is not set yet. With homeDir
		// /storage/emulated/0, getCacheDir returns /storage/emulated/0/port4droid/cache.
		return MasterData.homeDir.getPath() + "/" + dir;
	}

	public static int getOrientation(final Context context) {
        return context.getResources().getConfiguration().orientation;
    }
	
	public static int getNumColsAlbum(final Context context){
		// Any orientation other than landscape, including undefined, uses the portrait count. The
		// two methods below follow the same rule.
		return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE ? 
				MasterData.numColsAlbumsLandscape : MasterData.numColsAlbumsPortrait;
	}
	
	public static int getNumColsPortfolio(final Context context){
		return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE ? 
				MasterData.numColsPortfolioLandscape : MasterData.numColsPortfolioPortrait;
	}
	
	public static int getNumColsImages(final Context context){
		return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE ? 
				MasterData.numColsPicturesLanscape : MasterData.numColsPicturesPortrait;
	}
	
	public static String getFileNameOfURL(String url){
		String split[] = url.split("/");
		return split[split.length - 1];
	}

	//Method to deal with Lists that may or may not be empty
	public static <T> Iterable<T> safe(Iterable<T> iterable) {
		return iterable == null ? Collections.<T>emptyList() : iterable;
	}

	public static int convertPxToDp(final Context context, int px){
		Resources r = context.getResources();
		// Treats the value as dp and returns pixels for the current density, truncated to int. For
		// example, 10 at density 2.0 gives 20.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				px, r.getDisplayMetrics());
	}

	public static int calcImageWidth(final Context	context, int column_number, int PADDING) {
		int orientantion = Utils.getOrientation(context);
		// deviceHeight holds the shorter side, so in portrait it is the available width. For a
		// 1280x720 phone in portrait with 4 columns and padding 2: 720 - 2 = 718, then 718 / 4 =
		// 179 by integer division, then 179 - 2 = 177. column_number must not be zero, or the
		// division throws.
		int h = orientantion == Configuration.ORIENTATION_PORTRAIT ? MasterData.deviceHeight : MasterData.deviceWidth;
		int x = h - PADDING;
		return Math.round(x / column_number) - PADDING;
	}

	/**
	 * Copies the contents of one stream to another.
	 * Neither stream is closed.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 1 KB chunks. A read or write error ends the copy and reaches the caller.
		try {
			byte[] bytes = new byte[1024];
			int count;
			while ((count = is.read(bytes, 0, 1024)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public static void logCursor(Cursor c, String token) {
	}

	public static void sharePhoto(Activity ctx, String sharePhotoTitle, List<Photo> shareList) {
		// Share generator
		Intent sharingIntent;

		if(shareList.size() != 1) {
			sharingIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> shareUris = new ArrayList<Uri>();
			for(Photo p: Utils.safe(shareList)) {
				shareUris.add(Uri.parse("file://" + p.getPath()));
			}
			sharingIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, shareUris);
		} else {
			sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + shareList.get(0).getPath()));
		}
		sharingIntent.setType("image/jpg");

		ctx.startActivity(Intent.createChooser(sharingIntent, sharePhotoTitle));
	}

	public static boolean isDeviceATablet (final Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

	public static long getMemoryAvailableSystem(Context ctx) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes, so dividing by 1048576 gives whole mebibytes, rounded down. For
		// example, 1,572,864,000 bytes gives 1500.
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}

	public static View getTitleView(Activity activity, String title){
		TextView tv= new TextView(activity);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		tv.setText(title);
		tv.setTextSize(20f);
		return tv;
	}

	public static void checkPremiumLimitExceed(Context context){

		//Mira si el usuario es premium, si no lo es tiene un limite de NUMBER_OF_PICTURES_NO_PREMIUM
		//DbFactory.getNumberAppPictures devuelve el numero actual de imagenes que el usuario tiene en su album
		if(!MasterData.isPremiumUser && DbFactory.getNumberAppPictures() >= Constants.NUMBER_OF_PICTURES_NO_PREMIUM){

			// The context must be an Activity for this cast. The dialog runs only for a
			// non-premium user whose stored picture count has reached
			// Constants.NUMBER_OF_PICTURES_NO_PREMIUM.
			ShowBasicLimitExceedDialogAction dialog = new ShowBasicLimitExceedDialogAction((Activity) context);
			dialog.execute();
		}  
	}

	public static void complain(String message, Context ctx) {
		alert("Error: " + message,ctx);
	}

	public static void alert(String message, Context ctx) {
		AlertDialog.Builder bld = new AlertDialog.Builder(ctx);
		bld.setMessage(message);
		// A null listener means the OK button only dismisses the dialog.
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * Same test as checkPremiumLimitExceed, but it shows nothing and only returns the answer.
	 */
	public static boolean isPremiumLimit(){
		if(!MasterData.isPremiumUser && DbFactory.getNumberAppPictures() >= Constants.NUMBER_OF_PICTURES_NO_PREMIUM){
			return true;
		}
		return false;
	}
	
	public static void refreshPrefs(){
		AppPrefs.reloadPrefs();
	}
}
