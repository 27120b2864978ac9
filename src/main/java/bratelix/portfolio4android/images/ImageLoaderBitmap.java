/*
 * Loads a photo's bitmap from its file path off the UI thread and shows it in a MyImageView2, with
 * a loading animation meanwhile. onPreExecute starts the loading animation, doInBackground decodes
 * photo.getPath() using the flag passed to execute, and onPostExecute stops the animation and
 * shows the bitmap, an out-of-memory drawable when it is null, or recycles it when cancelled.
 */
package bratelix.portfolio4android.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.MyImageView2;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.util.BitmapUtils;

/**
 * AsyncTask para carga de bitmaps en disco cacheados
 */
public class ImageLoaderBitmap extends AsyncTask<Boolean, Void, Bitmap> {
	private Activity				activity;
	private MyImageView2	image;
	private Bitmap				bitmap;
	private Photo				photo;
	private AnimationDrawable animation;

	public ImageLoaderBitmap(Activity activity, MyImageView2 image,	Bitmap bitmap, Photo photo) {
		this.image = image;
		this.activity = activity;
		this.bitmap = bitmap;
		this.photo = photo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setImageResource(R.drawable.loading);
		// The cast needs R.drawable.loading to be an animation drawable; onPostExecute later stops
		// this same animation.
		animation = (AnimationDrawable) image.getDrawable();
		animation.start();
	}

	@Override
	protected Bitmap doInBackground(Boolean... params) {
		if (!isCancelled()) {
			// params[0] must be given to execute, or the indexing throws; if the task is cancelled
			// first, the bitmap passed to the constructor is returned instead.
			bitmap = BitmapUtils.getImageFromFile(photo.getPath(), params[0]);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		animation.stop();
		if (!isCancelled()) {
			image.setScaleType(ImageView.ScaleType.MATRIX);
			image.setAnimation(AnimationUtils.loadAnimation(activity,R.anim.shade_appear));
			if (result == null) {
				image.setImageDrawable(activity.getResources().getDrawable(R.drawable.out_of_memory));

			} else {
				image.setImageBitmap(result);
			}

		} else {
			try {
				result.recycle();
			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onCancelled() {
		if (bitmap != null) {
			try {
				bitmap.recycle();
				bitmap = null;
			} catch (Exception e) {
			}
		}
		super.onCancelled();
	}

}
