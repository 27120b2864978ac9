/*
 * Applies an already decoded bitmap to an ImageView through AsyncTask. doInBackground just passes
 * its first argument on, and onPostExecute sets it on the UI thread as the view's image or
 * background, as setKind says. The view is held weakly, so a view collected before completion is
 * skipped.
 */
package bratelix.portfolio4android.process;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ProcessPicturesWorkerTask extends AsyncTask<Bitmap, Bitmap, Bitmap>
{

  public static final int SET_KIND_IMAGE = 0;
  public static final int SET_KIND_BACKGROUND = 1;

  /**
   * These fields are static, so every instance shares them and each background assignment replaces
   * the previous one.
   */
  private static WeakReference<Bitmap> bitmapWeak;
  private static BitmapDrawable drawable;

  private int setKind;

  private final WeakReference<ImageView> imageViewReference;

  public ProcessPicturesWorkerTask(ImageView imageView, int setKind)
  {
    // Use a WeakReference to ensure the ImageView can be garbage collected
    imageViewReference = new WeakReference<ImageView>(imageView);

    this.setKind = setKind;
  }

  @Override
  protected void onPostExecute(Bitmap bitmap)
  {
    if ((imageViewReference != null) && (bitmap != null))
    {
      final ImageView imageView = imageViewReference.get();
      if (imageView != null)
      {
        // A setKind other than the two constants leaves the view unchanged.
        if (setKind == SET_KIND_IMAGE)
          imageView.setImageBitmap(bitmap);
        else if (setKind == SET_KIND_BACKGROUND)
        {
          bitmapWeak = new WeakReference<Bitmap>(bitmap);
          drawable = new BitmapDrawable(bitmapWeak.get());
          imageView.setBackgroundDrawable(drawable);
        }
      }
    }
  }

  @Override
  protected Bitmap doInBackground(Bitmap... params)
  {
    return params[0];
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
  }

}
