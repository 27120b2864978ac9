/*
 * A BitmapDrawable that also carries the worker task loading its image, held by a weak reference.
 * The task can be read back from the drawable, and the drawable does not keep the task from being
 * garbage collected.
 */
package bratelix.portfolio4android.process;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class ProcessPicturesAsyncTask extends BitmapDrawable {
	
	private final WeakReference<ProcessPicturesWorkerTask> bitmapWorkerTaskReference;

    public ProcessPicturesAsyncTask(Bitmap bitmap, ProcessPicturesWorkerTask bitmapWorkerTask) {
       super(bitmap);
       bitmapWorkerTaskReference = new WeakReference<ProcessPicturesWorkerTask>(bitmapWorkerTask);
    }

    /**
     * Returns null once the task has been collected.
     */
    public ProcessPicturesWorkerTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
