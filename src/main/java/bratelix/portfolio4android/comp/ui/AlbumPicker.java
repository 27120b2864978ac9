/*
 * Shows the albums of one Source in a single reused ListView, or a prompt view in its place when
 * an online source has no network or no login. setSource caches one adapter per source kind in a
 * map and then calls init, which rebuilds the child views. For Flickr, 500px and Dropbox, init
 * first replaces the album list with the matching helper's current list, in both the Source and
 * the adapter. setSource must run before getAlbums, getSource or notifyDataSetChanged return
 * anything useful. The prompt buttons retry the connection or open a login dialog.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.MasterData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumPicker extends LinearLayout {
	private static final String TAG = "AlbumPicker";
	private Context mContext;
	private Source source;
	/**
	 * The same ListView is added back on each init; only its adapter changes between sources.
	 */
	private ListView listView;
	/**
	 * This picker's adapters, keyed by source kind, each bound to this picker's context.
	 */
	private final Map<Integer,AlbumPickerAdapter> listSources = new HashMap<Integer,AlbumPickerAdapter>();
	private boolean allowOnlyDirs;
	private int sourceKind;
	/**
	 * The adapter of the current source; it stays null until the first setSource call.
	 */
	AlbumPickerAdapter apa;
	
	
	public AlbumPicker (Context context, AttributeSet attr)  {
		super(context,attr);
		mContext = context;	
		listView = new ListView(context);
		listView.setBackgroundResource(R.drawable.list_border_album);
	}
	
	public AlbumPicker (Context context)  {
		super(context);
		mContext = context;	
		listView = new ListView(context);
		listView.setBackgroundResource(R.drawable.list_border_album);
	}
	
	public List<Album> getAlbums() {
		return source.getListAlbum();
	}

	public void setSource(Source source) {
		this.source = source;
		
		// A cached adapter is reused, showing this source's albums (the ones a click picks from).
		apa = listSources.get(source.getKind());
		
		if (apa == null) {
			// A new adapter gets its source kind once here. A cached adapter keeps the kind it was
			// created with.
			apa = new AlbumPickerAdapter(mContext,source.getListAlbum());
			listSources.put(source.getKind(), apa);
			apa.setSourceKind(source.getKind());
		}
		// Also runs for a cached adapter, because the source's list may have been replaced since
		// the adapter was stored.
		apa.setListAlbum(source.getListAlbum());
		init();		
	}	
	
	private void init() {
		// Clears the previous list or prompt so that only one child is shown at a time.
		removeAllViews();
		// Online sources: Flickr, 500px and Dropbox
		if (source.getKind() == Source.KIND_FLICKR  || source.getKind() == Source.KIND_500PX || source.getKind() == Source.KIND_DROPBOX) {
			boolean internetConnection = MasterData.isConnected(mContext);		
			if (!internetConnection) {
				addView(createNotInternetView());
				// Returning here skips adding the list and setting the adapter, so the picker
				// shows only the prompt.
				return;
			} else {
				//Going to check if there is an login the user was doing (for flickr)
				if (source.getKind() == Source.KIND_FLICKR) {
					if (!MasterData.flickrConnected) {
						addView(createNotFlickrConnectedView());
						return;
					} else {
						// Both the Source and the adapter get the helper's current list, so
						// getAlbums() and the rows match.
						source.setListAlbum(FlickrHelper.getAlbums());
						listSources.get(source.getKind()).setListAlbum(FlickrHelper.getAlbums());
					}
				}
				//Going to check if there is an login the user was doing (for 500pxs)
				if (source.getKind() == Source.KIND_500PX) {
					if (!MasterData.fivehundredpxConnected) {
						addView(createNot500pxConnectedView());
						return;
					} else {
						source.setListAlbum(FivehundredpxHelper.getAlbums());
						listSources.get(source.getKind()).setListAlbum(FivehundredpxHelper.getAlbums());
						
					}
					
				}
				//Going to check if there is an login the user (for dropbox)
				if (source.getKind() == Source.KIND_DROPBOX){
					if (!MasterData.dropboxConnected) {
						addView(createNotDropboxConnectedView());
						return;
					} else {
						source.setListAlbum(DropboxHelper.getAlbums());
						listSources.get(source.getKind()).setListAlbum(DropboxHelper.getAlbums());
					}
				}
			}
		} 
		// Reached straight away for kinds other than the three online ones, and for an online kind
		// only when it is both connected and logged in.
		addView(listView);
		
		// Pushed on every init() because the setting may have changed since the adapter was
		// made.
		apa.setAllowOnlyDirs(allowOnlyDirs);
		listView.setAdapter(apa);
	}
	
	public Source getSource() { return source; }
	
	public void initSource (int source) {
		// A null entry makes the next setSource for this kind build a fresh adapter, because
		// setSource treats null as absent.
		listSources.put(source,null);
	}
	
	private View createNotInternetView () {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.flickr_check_item, null);
		Button button = (Button) view.findViewById(R.id.flickr_button);
		button.setText(mContext.getString(R.string.try_connect_internet_button));
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connectivity is checked again at click time. Only when it is up are the current
				// kind's albums loaded through its helper and init rerun; init may then show the
				// login prompt or the list.
				boolean internetConnection = MasterData.isConnected(mContext);
				if (!internetConnection) {
					Toast.makeText(mContext,mContext.getString(R.string.try_connect_internet_no_internet), Toast.LENGTH_LONG).show();
				} else {
					if (source.getKind() == Source.KIND_FLICKR) {
						FlickrHelper.loadFlickrAlbums(mContext);
						init();
					} else { 
						if (source.getKind() == Source.KIND_500PX) {
							FivehundredpxHelper.load500pxAlbums(mContext);
							init();
						} else {
							if (source.getKind() == Source.KIND_DROPBOX) {
								DropboxHelper.loadDropboxAlbums(mContext);
								init();
							} 
						}
					}
				}
			}
		});
		TextView text = (TextView) view.findViewById(R.id.flickr_message);
		text.setText(mContext.getString(R.string.try_connect_internet_message));
		return view;
	}
	
	private View createNotFlickrConnectedView () {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.flickr_check_item, null);
		Button button = (Button) view.findViewById(R.id.flickr_button);
		button.setText(mContext.getString(R.string.auth_flickr_btn_title));
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The prompt stays in place after the dialog opens; it is replaced only when init
				// runs again.
				FlickrHelper.showAuthDialog (mContext);
			}
		});
		TextView text = (TextView) view.findViewById(R.id.flickr_message);
		text.setText(mContext.getString(R.string.auth_flickr_hint));
		return view;
	}
	
	//method which display a message, telling that you need to connect to 500px to see pictures
	private View createNot500pxConnectedView () {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fivehundredpx_check_item, null);
		Button button = (Button) view.findViewById(R.id.fivehundredpx_button);
		button.setText(mContext.getString(R.string.connect_500px));
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FivehundredpxHelper.showAuthDialog (mContext);
			}
		});
		TextView text = (TextView) view.findViewById(R.id.fivehundredpx_message);
		text.setText(mContext.getString(R.string.auth_500px_hint));
		return view;
	}
	
	//method which display a message, telling that you need to connect to Dropbox to see pictures
	private View createNotDropboxConnectedView () {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dropbox_check_item, null);
		Button button = (Button) view.findViewById(R.id.dropbox_button);
		button.setText(mContext.getString(R.string.auth_flickr_btn_title));
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DropboxHelper.showAuthDialog (mContext);
			}
		});
		TextView text = (TextView) view.findViewById(R.id.dropbox_message);
		text.setText(mContext.getString(R.string.auth_dropbox_hint));
		return view;
	}
	
	public ListView getListView () { return this.listView; } 
	
	public void setAllowOnlyDirs (boolean allowOnlyDirs) {
		this.allowOnlyDirs = allowOnlyDirs;
	}
	
	public void setSourceKind (int sourceKind) { this.sourceKind = sourceKind; }
	
	/**
	 * The source's current list is pushed into the adapter before the refresh, so a list replaced
	 * through setListAlbum is what the rows show. This needs setSource to have run first.
	 */
	public void notifyDataSetChanged () {
		apa.setListAlbum(source.getListAlbum());
		apa.notifyDataSetChanged();
	}
}
