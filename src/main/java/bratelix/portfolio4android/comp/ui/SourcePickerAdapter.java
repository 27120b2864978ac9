/*
 * Adapts a list of Source entries to list rows, each showing an icon picked by the entry's kind
 * and the entry's title. The constructor fixes the list once, optionally keeping only entries that
 * allow directory pictures, and decodes every icon bitmap up front so rows only reuse them.
 * getView inflates a row layout the first time and caches its child views in a ViewHolder stored
 * as the row's tag, so recycled rows skip the view lookups.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.pojo.Source;

import java.util.ArrayList;
import java.util.List;

public class SourcePickerAdapter extends BaseAdapter implements android.view.View.OnClickListener {

	private static final String TAG = SourcePickerAdapter.class.getSimpleName();

	private LayoutInflater mInflater;
	private Bitmap dropboxBitmap;
	private Bitmap tabletSourceBitmap;
	private Bitmap librarySourceBitmap;
	private Bitmap flickrSourceBitmap;
	private Bitmap urlSourceBitmap;
	private Bitmap fivehundredpxBitmap;
	private List<Source> listSource;

	public SourcePickerAdapter(Context context, List<Source> listSource) {
		this(context, listSource, false);
	}

	/**
	 * With showOnlyDirs true, a new list holds only the entries whose isAllowDirPictures is true,
	 * so five sources with two such entries give two rows. Otherwise the caller's list object
	 * itself is kept, so later changes to it show up in getCount and getView.
	 */
	public SourcePickerAdapter(Context context, List<Source> listSource, boolean showOnlyDirs) {
		super();
		if (showOnlyDirs) { // Filter from the source list only the kinds of allow directories browsing
			this.listSource = new ArrayList<Source>();
			for (Source source : listSource)
				if (source.isAllowDirPictures()) this.listSource.add(source);
		} else {
			this.listSource = listSource;
		}
		this.mInflater = LayoutInflater.from(context);
		// Each icon is decoded once per adapter, and the same Bitmap is set on every row of that
		// kind.
		tabletSourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tablet);
		librarySourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.port4droid);
		flickrSourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.flickr);
		urlSourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_action_globe);
		fivehundredpxBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo500px);
		dropboxBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_dropbox);
	}

	@Override
	public int getCount() {
		return listSource.size();
	}

	@Override
	public Object getItem(int position) {
		return listSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow row order rather than the entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Source entry = listSource.get(position);
		ViewHolder holder;

		if (convertView == null) {
			// A null convertView means there is no row to recycle, so a new one is inflated and
			// its child views are looked up once and kept in the tag.
			convertView = mInflater.inflate(R.layout.item_source_list, null);
			holder = new ViewHolder();
			holder.thumbnail_source_icon = (ImageView) convertView.findViewById(R.id.thumbnailSource);
			holder.source_name = (TextView) convertView.findViewById(R.id.sourceTitle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The click reads the kind from the holder, so a reused row takes its new entry's kind.
		holder.source_kind = entry.getKind();
		convertView.setPadding(10, 10, 10, 10);
		// Pick the icon by source kind
		switch (entry.getKind()) {
		case Source.KIND_TABLET:
			holder.thumbnail_source_icon.setImageBitmap(tabletSourceBitmap);
			break;
		case Source.KIND_FLICKR:
			holder.thumbnail_source_icon.setImageBitmap(flickrSourceBitmap);
			break;
		case Source.KIND_500PX:
			holder.thumbnail_source_icon.setImageBitmap(fivehundredpxBitmap);
			break;
		case Source.KIND_URL:
			holder.thumbnail_source_icon.setImageBitmap(urlSourceBitmap);
			break;
		case Source.KIND_P4D:
			holder.thumbnail_source_icon.setImageBitmap(librarySourceBitmap);
			break;
		case Source.KIND_DROPBOX:
			holder.thumbnail_source_icon.setImageBitmap(dropboxBitmap);
			break;
		}
		holder.thumbnail_source_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.source_name.setText(entry.getTitle());

		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Per-row cache of the icon and title views, plus the kind of the entry last bound to that
	 * row.
	 */
	static class ViewHolder {

		ImageView thumbnail_source_icon;
		TextView source_name;
		int source_kind;
	}
}
