/*
 * Reacts to a finished photo list load by showing a short toast with the no-internet string when
 * the load was not canceled but produced no list. Its constructors chain down to the four-argument
 * one, filling in a null menu handler and a true clear-stack flag.
 */
package bratelix.portfolio4android.interfaces;

import android.content.Context;
import android.widget.Toast;

import com.googlecode.flickrjandroid.photos.PhotoList;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.IContextMenuHandler;
import bratelix.portfolio4android.flickr.dataprovider.IPhotoListDataProvider;

public class DefaultPhotoListReadyListener implements IPhotoListReadyListener {
    private IPhotoListDataProvider mDataProvider;
    private IContextMenuHandler mMenuHandler;
    private Context mContext;
    /**
     * Starts as true, and the shorter constructors pass true again.
     */
    private boolean mClearStack = true;
    
    public DefaultPhotoListReadyListener(Context context, IPhotoListDataProvider dataProvider) {
        this(context, dataProvider, null);
    }

    /**
     * Passes true as the clear-stack flag.
     */
    public DefaultPhotoListReadyListener(Context context, IPhotoListDataProvider dataProvider,
            IContextMenuHandler menuHandler) {
        this(context, dataProvider, menuHandler, true);
    }

    public DefaultPhotoListReadyListener(Context context,
            IPhotoListDataProvider dataProvider, IContextMenuHandler menuHandler,
            boolean clearStack) {
        mContext = context;
        mDataProvider = dataProvider;
        mMenuHandler = menuHandler;
        mClearStack = clearStack;
    }

    @Override
    public void onPhotoListReady(PhotoList list, boolean canceled) {
        // A canceled load shows nothing, so a null list only means failure when the job ran to
        // completion.
        if(!canceled) {
            if(list == null) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.try_connect_internet_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

}
