/*
 * Callback interface that receives the downloaded image as a Bitmap.
 */
package bratelix.portfolio4android.interfaces;

import android.graphics.Bitmap;

public interface IImageDownloadDoneListener {

    public void onImageDownloaded(Bitmap bitmap);
}
