/*
 * Shows the albums linked to one portfolio and lets the user add or remove those links.
 * onCreateView only inflates the layout and sets the image sizes; the caller must then call
 * setPortfolio and init, in that order. init builds the editable action bar title, finds the
 * AlbumManagerComp grid, registers this fragment as its AlbumManagerInterface and fills it with
 * the portfolio's albums. The grid then calls back here: a selection links an album to the
 * portfolio, a delete removes the link, and the import, update and duplicate callbacks return
 * false or 0.
 */
package bratelix.portfolio4android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.AlbumManagerComp;
import bratelix.portfolio4android.comp.ui.PortfolioEditDialog;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.interfaces.AlbumManagerInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.AlbumsByPortfolio;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Portfolio;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento que muestra las opciones sobre un portfolio seleccionado
 * 
 * 
 */
public class AlbumsPortfolioFragment extends Fragment implements
		AlbumManagerInterface {

	/**
	 * Set by onCreateView. init() finds the grid in it.
	 */
	private View welcomeView;
	/**
	 * Grid component found in welcomeView by init; it stays null until init runs, which is why
	 * onStop checks it.
	 */
	private AlbumManagerComp amc;
	/**
	 * Portfolio id from setPortfolio; it stays 0 until set, and addAlbums queries with it.
	 */
	private int currentPortfolio;
	private PortfolioEditDialog portfolioEditDialog;
	/**
	 * Loaded by init from currentPortfolio; processAlbumsDelete, processAlbumSelected and
	 * processAlbumsFinished read its id, so they need init to have found a portfolio.
	 */
	private Portfolio portfolio;
	private final static String TAG = AlbumsPortfolioFragment.class.getName();
	
	public static AlbumsPortfolioFragment newInstance(int index) {
		AlbumsPortfolioFragment f = new AlbumsPortfolioFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	/**
	 * Returns 0 when the "index" argument is absent.
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	public void setPortfolio(int idPortfolio) {
		currentPortfolio = idPortfolio;
	}

	public int getPortfolio() {
		return currentPortfolio;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		welcomeView = inflater.inflate(R.layout.grid_albums_portfolio,
				container, false);
		// Sets the shared image width and column count before the grid is built in init.
		MasterData.initWidthAndColsImages(getActivity());
		return welcomeView;
	}

	public void init() {
		// Anonymous subclass, so saving happens whenever the edit dialog closes.
		portfolioEditDialog = new PortfolioEditDialog(getActivity()) {
			@Override
			public void dismiss() {
				// Writes to the database and retitles the action bar only if the dialog reports a
				// change; otherwise it just closes.
				if (AlbumsPortfolioFragment.this.portfolioEditDialog.isModified()) {
					Portfolio portfolio = AlbumsPortfolioFragment.this.portfolioEditDialog
							.getPortfolioEdited();
					DbFactory.updatePortfolio(portfolio);
					// Casts the action bar's custom view, which init sets from Utils.getTitleView,
					// to a TextView.
					TextView textView = (TextView) AlbumsPortfolioFragment.this.getActivity()
							.getActionBar().getCustomView();
					textView.setText(portfolio.getName());
				}
				super.dismiss();
			}
		};

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        // If no portfolio matches the id, the action bar title setup is skipped but the grid is
        // still filled.
        portfolio = DbFactory.getPortfolio(getPortfolio());
        if (portfolio != null) {
	        View v  = Utils.getTitleView(getActivity(), portfolio.getName());
            v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// amc is assigned later in init, before any click can reach this listener.
					portfolioEditDialog.show(amc.getContainer(), portfolio);
				}
			});
	        getActivity().getActionBar().setTitle("portfolio");
	        getActivity().getActionBar().setSubtitle("for android");
	        getActivity().getActionBar().setCustomView(v);
	        getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_repeat_striped_grey));
	        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        }
        // welcomeView comes from onCreateView, so init must run after the view exists.
        amc = (AlbumManagerComp) welcomeView.findViewById(R.id.grid_albums);
		amc.registerInterface(this);
		amc.setMode(0);
		getActivity().invalidateOptionsMenu();
		// Albums come from currentPortfolio, not from the loaded portfolio object.
		amc.addAlbums(addAlbums());
	}

	private List<Album> addAlbums() {
		return DbFactory.getAlbumsByPortfolio(currentPortfolio, true);
	}

	public View makeView() {
		ImageView iView = new ImageView(getActivity());
		iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iView.setBackgroundColor(Color.BLACK);
		return iView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Frees cached thumbnails of the grid's portfolio when the fragment stops, if both exist.
		if (amc != null) {
			if (amc.getPortfolio() != null) {
				amc.getPortfolio().clearCacheThumbnails();
			}
		}
		super.onStop();
	}

	private void deleteAlbum(Album album, View view) {
		int rows = DbFactory.deleteAlbumFromPortfolio(album.getId(),
				currentPortfolio);
		// A row count of 0 means the link was not removed, so the grid is left unchanged.
		if (rows == 0) {
			Toast.makeText(getActivity(), "No se ha podido quitar la foto de BD :_(", Toast.LENGTH_SHORT).show();
		} else {
			// The album is removed from the grid by the clicked view's id, not by album.getId().
			boolean deleted = amc.getPortfolio().removeAlbumById(view.getId());
			if (deleted) {
				amc.getAdapter().notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), "No se ha podido sincronizar el album con la App!",
						Toast.LENGTH_SHORT).show();
			}
			amc.getLibraryComp().reloadDir();

			Toast.makeText(getActivity(),
					getResources().getString(R.string.borrar_foto_album),
					Toast.LENGTH_SHORT).show();
		}

	}

	public AlbumManagerComp getAlbumManagerComp() {
		return amc;
	}

	/**
	 * Each getView call builds a new ImageView from the Uri at that position; for a null Uri it
	 * returns a plain white view with default layout params.
	 */
	public class ImageAdapterSD extends BaseAdapter {
		private Context context;
		private List<Uri> listUri;

		public ImageAdapterSD(Context c, List<Uri> lUri) {
			context = c;
			listUri = lUri;
		}

		@Override
		public int getCount() {
			return listUri.size();
		}

		@Override
		public Object getItem(int position) {
			return listUri.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			Uri uri = listUri.get(position);
			ImageView i = new ImageView(context.getApplicationContext());
			i.setBackgroundColor(Color.WHITE);
			if (uri != null) {
				i.setImageURI(uri);

				// Fixed 200 by 200 pixel cells, cropped to fill.
				i.setLayoutParams(new AbsListView.LayoutParams(200, 200));
				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			return i;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean processAlbumsDelete(Album album) {
		// Borrar album del portfolio
		int rows = DbFactory.deleteAlbumFromPortfolio(album.getId(),
				portfolio.getId());
		// Reports success when at least one link row was removed.
		if (rows != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean processAlbumsUpdate(Album album) {
		// This fragment does not edit, duplicate or import albums, so these callbacks report false
		// or 0.
		return false;
	}

	@Override
	public boolean processAlbumDuplicate(Album album) {
		return false;
	}

	@Override
	public long processAlbumImportAddAlbum(Album album) {
		return 0;
	}

	@Override
	public long processAlbumImportAddPhoto(Photo photo, Album album,
			boolean onlyLinked) {
		return 0;
	}

	@Override
	public boolean processAlbumImportAddPhotoAsCover(Photo photo, Album album) {
		return false;
	}
	
	/**
	 * Album seleccionado
	 */
	@Override
	public void processAlbumSelected(Album album) {
		// Checks for an existing link first, so selecting an album already in the portfolio only
		// shows a message.
		AlbumsByPortfolio alb = DbFactory.getAlbumByPortfolio(album.getId(),
				portfolio.getId());
		if (alb != null) {
			// El album ya existe en el portfolio
			Toast.makeText(getActivity(),
					getString(R.string.albumPortfolioExists), Toast.LENGTH_SHORT)
					.show();
		} else {
			// El album no esta insertado en el portfolio.
			// Lo insertamos
            boolean coverOn = false;
            if (portfolio.getAlbums().size() == 0) {
            }
			long idAlbumByPortfolio = DbFactory.addAlbumToPortfolio(album,
					portfolio.getId());
			// An id of 0 means the insert did not happen, and the grid is left unchanged.
			if (idAlbumByPortfolio == 0) {
				// hubo impedimentos a la hora de insertar el album.
				Toast.makeText(getActivity(),
						getString(R.string.albumPortfolioError),
						Toast.LENGTH_SHORT).show();
			} else {
				// Se ha importado el album correctamente, se agrega al
				// grid.
				List<Album> list = new ArrayList<Album>();
				list.add(album);
				// Adds just the selected album to the grid, with coverOn false.
				amc.addAlbumsToActualPortfolio(list, coverOn);
				amc.getAdapter().notifyDataSetChanged();
				// Runs DbFactory.validatePortfolioConver for this portfolio after the album is
				// added.
				DbFactory.validatePortfolioConver(portfolio.getId());
			}
		}
	}

	@Override
	public List<Album> processReloadAlbums() {
		return addAlbums();
	}

	public void refreshMetadata() {
		amc.refreshMetadata();
	}

	@Override
	public void processAlbumsFinished() {
		// Runs the same validatePortfolioConver call once the grid reports it has finished.
		DbFactory.validatePortfolioConver(portfolio.getId());
	}
}
