/*
 * Gives the Flickr photosets providers two fixed answers: the data is always flagged private, and
 * invalidatePhotosets does nothing. getPhotosets and getDescription are left to the subclass.
 */
package bratelix.portfolio4android.flickr.dataprovider;

import android.content.Context;

/**
 * Base of the Flickr photosets providers. The subclass queries Flickr anew on every
 * getPhotosets, so there is nothing cached to discard.
 */
public abstract class PaginationPhotosetsDataProvider implements IPhotosetsDataProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * Label of the photosets, or null when they have none.
	 */
	public abstract String getDescription(Context context);

	/**
	 * The photosets come from the signed-in user's own account, which may hold private ones.
	 */
	@Override
	public boolean hasPrivateInfo() {
		return true;
	}

	/**
	 * Calling this before a fetch changes nothing.
	 */
	@Override
	public void invalidatePhotosets() {
		// No photosets are kept between calls.
	}

}
