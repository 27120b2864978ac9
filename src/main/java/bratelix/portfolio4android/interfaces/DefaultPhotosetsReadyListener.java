/*
 * Holds the context, photosets data provider, optional menu handler and clear-stack flag for a
 * photosets-ready callback. Its three constructors chain down to the four-argument one, which
 * means a caller who gives only a context and provider gets a null menu handler and a clear-stack
 * flag of true.
 */
package bratelix.portfolio4android.interfaces;

import android.content.Context;

import com.googlecode.flickrjandroid.photosets.Photosets;

import bratelix.portfolio4android.comp.ui.IContextMenuHandler;
import bratelix.portfolio4android.flickr.dataprovider.IPhotosetsDataProvider;

public class DefaultPhotosetsReadyListener implements IPhotosetsReadyListener {

    private IPhotosetsDataProvider mDataProvider;
    private IContextMenuHandler mMenuHandler;
    private Context mContext;
    private boolean mClearStack = true;
    
    public DefaultPhotosetsReadyListener(Context context, IPhotosetsDataProvider dataProvider) {
        this(context, dataProvider, null);
    }

    /**
     * Fills in true for the clear-stack flag before delegating.
     */
    public DefaultPhotosetsReadyListener(Context context, IPhotosetsDataProvider dataProvider,
            IContextMenuHandler menuHandler) {
        this(context, dataProvider, menuHandler, true);
    }

    public DefaultPhotosetsReadyListener(Context context,
            IPhotosetsDataProvider dataProvider, IContextMenuHandler menuHandler,
            boolean clearStack) {
        mContext = context;
        mDataProvider = dataProvider;
        mMenuHandler = menuHandler;
        mClearStack = clearStack;
    }

    @Override
    public void onPhotosetsReady(Photosets list, boolean canceled) {
    }

}
