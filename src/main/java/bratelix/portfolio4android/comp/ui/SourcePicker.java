/*
 * Shows the photo sources in a three-column grid, loads each source's album list, and on selection
 * configures ImagePickerComp's static album picker or URL picker before flipping to the next
 * screen. startActivity must run first, because it creates the query handler, loads the data and
 * registers the click listener. Device albums are requested through an asynchronous content query
 * with this view as the cookie, while Flickr, 500px and Dropbox lists come from their helpers and
 * P4D albums from the database. navigate reads titleSelectAlbum, so it should be set before any
 * navigation, with an empty string meaning "use the source's own title".
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.MyQueryHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery source picker containerview
 * 
 */
public class SourcePicker extends GridView
{
	private static final String TAG = "SourcePicker";
	private Context mContext;
	private List<Source> listSource;
	private String columnTypeMediaDATA = MediaStore.Images.Media.DATA;
	private String columnTypeMediaID = MediaStore.Images.Media._ID;
	private String columnTypeMediaTITLE = MediaStore.Images.Media.TITLE;
	private String columnTypeMediaSIZE = MediaStore.Images.Media.SIZE;
	private Uri contentTypeMedia = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Static, so it is shared across instances; loadSourceData reuses it as its loop variable.
	 */
	private static Source source;
	/**
	 * Static and shared; each startActivity call replaces it with a new handler.
	 */
	private static MyQueryHandler mMyQueryHandler;
	/**
	 * Passed to the adapter and the album picker; when false the P4D list also gets an extra album
	 * holding every photo.
	 */
	private boolean allowOnlyDirs;
	private String titleSelectAlbum;
	/**
	 * -1 means no preselected source; any other value makes setListAlbums and loadSourceData open
	 * that source directly.
	 */
	private int sourceKind = -1;
	/**
	 * Index of the source last opened by navigate, -1 until the first navigation.
	 */
	private int currentSource = -1;

	public SourcePicker(Context context, AttributeSet attr)
	{
		super(context, attr);
		mContext = context;
		// Source kinds: 0 device, 1 Flickr, 2 500px, 3 URL, 4 P4D, 5 Dropbox
		Source sourceTablet = new Source(Source.KIND_TABLET, context.getString(R.string.device), true);
		Source sourceP4D = new Source(Source.KIND_P4D, "", true);
		Source sourceFlickr = new Source(Source.KIND_FLICKR, "", true);
		Source source500px = new Source(Source.KIND_500PX, "", true);
		Source sourceURL = new Source(Source.KIND_URL, "", false);
		Source sourceDropbox = new Source(Source.KIND_DROPBOX, "", true);
		listSource = new ArrayList<Source>();
		// The list index equals the kind, and navigate and loadSourceData look sources up using
		// the kind as the index.
		listSource.add(0, sourceTablet);
		listSource.add(1, sourceFlickr);
		listSource.add(2, source500px);
		listSource.add(3, sourceURL);
		listSource.add(4, sourceP4D);
		listSource.add(5, sourceDropbox);
		// Three columns lay the six sources out in two rows.
		setNumColumns(3);
	}
	/**
	 * A new adapter is built on every call. token is used as an index into listSource, so it must
	 * be a source kind; for example token 0 stores device albums. Because loadSourceData does not
	 * navigate to the device source, this is the point where a preselected source gets opened.
	 */
	public void setListAlbums(List<Album> albums, int token)
	{
		SourcePickerAdapter adapter = new SourcePickerAdapter(mContext, listSource, allowOnlyDirs);
		this.setAdapter(adapter);
		listSource.get(token).setListAlbum(albums);
		if (sourceKind != -1)
			navigate(sourceKind);
	}
	public void startActivity()
	{
		// -1 loads every source that has no list yet and opens none of them.
		startActivity(-1);
	}
	public void startActivity(int sourceKind)
	{
		// Kept so that later setListAlbums calls can navigate to this source.
		this.sourceKind = sourceKind;
		mMyQueryHandler = new MyQueryHandler(getContext());
		loadSourceData(sourceKind, false);
		registerEvents();
	}
	public void reloadData(int sourceKind) {loadSourceData(sourceKind, true);}

	private void registerEvents()
	{
		this.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter stores a ViewHolder in each cell's tag.
				SourcePickerAdapter.ViewHolder holder = (SourcePickerAdapter.ViewHolder)view.getTag();
				// The three remote sources need a stored token and secret; device, URL and P4D
				// open directly.
				if (holder.source_kind == Source.KIND_FLICKR || holder.source_kind == Source.KIND_500PX || holder.source_kind == Source.KIND_DROPBOX)
				{
					// A disabled source icon makes the click do nothing.
					if (holder.thumbnail_source_icon.isEnabled())
					{
						Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
						if (holder.source_kind == Source.KIND_FLICKR)
						{
							String token = app.getFlickrToken();
							String tokenSecret = app.getFlickrTokenSecret();
							// If either credential is missing, the service's auth dialog is shown
							// instead of the albums.
							if (token == null || tokenSecret == null)
								FlickrHelper.showAuthDialog(mContext);
							else
								navigate(holder.source_kind);
						}
						else if (holder.source_kind == Source.KIND_500PX)
						{
							String token = app.get500pxToken();
							String tokenSecret = app.get500pxTokenSecret();
							if (token == null || tokenSecret == null)
								FivehundredpxHelper.showAuthDialog(mContext);
							else
								navigate(holder.source_kind);
						}
						else if (holder.source_kind == Source.KIND_DROPBOX)
						{
							String token = app.getDropboxKey();
							String tokenSecret = app.getDropboxSecret();
							if (token == null || tokenSecret == null)
								DropboxHelper.showAuthDialog(mContext);
							else
								navigate(holder.source_kind);
						}
					}
				}
				else
					navigate(holder.source_kind);
			}
		});
		
	}
	
	private void loadSourceData(int sourceKind, boolean forceReload)
	{
		for (int i = 0; i < listSource.size(); i++)
		{
			source = listSource.get(i);
			// -1 matches every kind; a list that is already loaded is skipped unless forceReload
			// is set.
			if (sourceKind == -1 || source.getKind() == sourceKind)
				if (source.getListAlbum() == null || forceReload)
					switch (source.getKind())
					{
						case Source.KIND_TABLET:
							// The query uses KIND_TABLET as its token and leaves out rows whose
							// DATA path contains "port4droid"; the results arrive later through
							// the handler.
							mMyQueryHandler.startQuery(Source.KIND_TABLET, SourcePicker.this, contentTypeMedia, new String[] { columnTypeMediaDATA, columnTypeMediaID, columnTypeMediaTITLE, columnTypeMediaSIZE }, columnTypeMediaDATA + " not like '%" + "port4droid" + "%'", null, null);
							break;
						case Source.KIND_URL:
							// The URL source has no album list to load.
							break;
						case Source.KIND_P4D:
							List<Album> list = DbFactory.getAllAlbums(true);
							// An extra album named from the "all" string, containing every photo,
							// is appended after the database albums.
							if (!allowOnlyDirs)
							{
								Album a = new Album();
								a.setName(getResources().getString(R.string.all));
								a.setPhotos(DbFactory.getAllPhotos());
								list.add(a);
							}
							listSource.get(4).setListAlbum(list);
							break;
						case Source.KIND_FLICKR:
							listSource.get(1).setListAlbum(FlickrHelper.getAlbums());
							break;
						case Source.KIND_500PX:
							listSource.get(2).setListAlbum(FivehundredpxHelper.getAlbums());
							break;
						case Source.KIND_DROPBOX:
							listSource.get(5).setListAlbum(DropboxHelper.getAlbums());
							break;
						default:
							Log.e(TAG, "Unrecognized source Kind");
					}
		}
		// Navigation is skipped for -1, for reloads and for the device source, whose albums are
		// not ready yet. A reload instead hands the refreshed source to the album picker.
		if (sourceKind != -1 && !forceReload && sourceKind != Source.KIND_TABLET)
			navigate(sourceKind);
		else if (forceReload)
		{
			Source source = listSource.get(sourceKind);
			ImagePickerComp.ap.setSource(source);
		}
	}
	/** Navegate to the source selected. */
	private void navigate(int position)
	{
		currentSource = position;
		Source source = listSource.get(position);
		// The URL kind shows the URL picker, and every other kind shows the album picker.
		switch (source.getKind())
		{
			case Source.KIND_URL:
				navigateURL();
				break;
			default:
				navigateAlbums();
				break;
		}
		// Both the picker settings and the title are applied before the switcher moves forward.
		ImagePickerComp.ap.setAllowOnlyDirs(allowOnlyDirs);
		ImagePickerComp.ap.setSource(source);
		// An empty titleSelectAlbum falls back to the source's own title.
		if (titleSelectAlbum.equals(""))
			ImagePickerComp.setAlbumsTitle(source.getTitle());
		else
			ImagePickerComp.setAlbumsTitle(titleSelectAlbum);
		// Push-left animations are set on every navigation, just before showNext.
		ImagePickerComp.switcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in));
		ImagePickerComp.switcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out));
		ImagePickerComp.showNext();
	}
	/** Navigate to Album Picker Grid. */
	private void navigateAlbums()
	{
		ImagePickerComp.ap.setVisibility(View.VISIBLE);
		ImagePickerComp.up.setVisibility(View.INVISIBLE);
		ImagePickerComp.showReloadSelectButton();
	}
	/** Navigate to URL Picker Grid. */
	private void navigateURL()
	{
		ImagePickerComp.ap.setVisibility(View.INVISIBLE);
		ImagePickerComp.up.setVisibility(View.VISIBLE);
		// The URL picker is initialised again each time it is shown.
		ImagePickerComp.up.init();
		ImagePickerComp.showURLSelectButton();
	}
	/**
	 * Getter for List<Source> listSource;
	 */
	public List<Source> getListSources() { return listSource; }
	public void setAllowOnlyDirs(boolean allowOnlyDirs) { this.allowOnlyDirs = allowOnlyDirs; }
	public void setTitleSelectAlbum(String titleSelectAlbum) { this.titleSelectAlbum = titleSelectAlbum; }
	/** Getter and Setter for sourceKind; */
	public void setSourceKind(int sourceKind) { this.sourceKind = sourceKind; }
	public int getSourceKind() { return sourceKind; }
	/**
	 * Returns the index of the source last opened by navigate, or -1 if nothing has been opened
	 * yet.
	 */
	public int getCurrentSource() { return currentSource; }
}
