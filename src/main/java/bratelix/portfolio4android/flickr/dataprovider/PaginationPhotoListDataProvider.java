/*
 * Gives the paged Flickr photo list providers two fixed answers: their data is always flagged
 * private, and invalidation does nothing. getPhotoList and getDescription are left to the
 * subclass.
 */
package bratelix.portfolio4android.flickr.dataprovider;

import android.content.Context;

/**
 * Base of the Flickr photo list providers that fetch one page at a time. The subclass keeps its
 * own page and page size and queries Flickr anew on every getPhotoList, so there is nothing cached
 * to discard.
 */
public abstract class PaginationPhotoListDataProvider implements IPhotoListDataProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * Label of the list, or null when it has none.
	 */
	public abstract String getDescription(Context context);

	/**
	 * The lists come from the signed-in user's own account, which may hold private photos.
	 */
	@Override
	public boolean hasPrivateInfo() {
		return true;
	}

	/**
	 * Callers such as AsyncPhotoListTask call this before every fetch, and it costs nothing.
	 */
	@Override
	public void invalidatePhotoList() {
		// No list is kept between calls.
	}

}
