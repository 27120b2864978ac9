/*
 * Shows the stored portfolios as a grid of thumbnail cells and lets the user select, edit and
 * delete them. addPortfolios or refreshMetadata fills the shared portfolios list and binds the
 * inner adapter, whose getView builds each cell through createView, taking thumbnails from a small
 * memory cache or starting an ImageLoaderThumb task. A long press starts the MultiChoice action
 * mode, which copies each checked cell into its Portfolio's selected flag and shows edit or delete
 * depending on the count. Edits go through the edit dialog and deletes through
 * ProcessPortfoliosDelete, and updates are passed to the registered PortfolioManagerInterface. The
 * adapter, click handler and action mode all index the same portfolios list, so it must be loaded
 * before the grid is used.
 */
package bratelix.portfolio4android.comp;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratelix.portfolio4android.AlbumsPortfolioActivity;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.CheckableLinearLayout;
import bratelix.portfolio4android.comp.ui.PictureSelectorView;
import bratelix.portfolio4android.comp.ui.PortfolioEditDialog;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.images.ImageLoaderThumb;
import bratelix.portfolio4android.images.MemoryCache;
import bratelix.portfolio4android.interfaces.ImagePickerCompInterface;
import bratelix.portfolio4android.interfaces.PortfolioManagerInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Portfolio;
import bratelix.portfolio4android.process.ProcessPortfoliosDelete;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PortfolioManagerComp extends LinearLayout implements PortfolioManagerInterface,CheckableLinearLayout.MultiChoiceStateInterface,ImagePickerCompInterface{
	public static final int SORTING_MODE_NORMAL = 0;
	public static final int SORTING_MODE_SORT = 1;
	private static final String TAG = PortfolioManagerComp.class.getSimpleName();	
	static final LayoutTransition transitioner = new LayoutTransition();
	/**
	 * Thumbnails are stored under the portfolio's thumbnail media id followed by "portfolio";
	 * createView checks this cache before starting a loader task.
	 */
	private MemoryCache memoryCache = new MemoryCache(8);
	private MultiChoice multiChoice = new MultiChoice();
	private WeakReference<Bitmap> bitmapWeak;
	private Context mContext;
	private GridView container = null;
	private PortfolioEditDialog portfolioEditDialog;
	private static final int TEXT_MARGIN = 30;
	/**
	 * Field initializers run after the LinearLayout super constructor, so getResources is already
	 * usable here.
	 */
	private String textPhoto = getResources().getString(R.string.photo);
	private String textPhotos = getResources().getString(R.string.photos);
	private PortfolioManagerAdapter adapter = new PortfolioManagerAdapter();
	private List<Portfolio> portfolios;
	private LibraryComp libraryComp;
	private PortfolioManagerInterface portfolioManagerInterface;
	/**
	 * Static, so one Intent is shared by every instance and reused on each click; only its "_id"
	 * extra is overwritten.
	 */
	private static Intent intent;
	private static View viewTmp;
	private Drawable drawable;
	private int textSizePortfolioTitle;
	/**
	 * Compared with SORTING_MODE_NORMAL in the item click handler; a tap opens the album screen
	 * only in that mode.
	 */
	private int mode;

	public PortfolioManagerComp(final Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public PortfolioManagerComp(final Context context, final AttributeSet attr) {
		super(context, attr);
		this.mContext = context;
		init();
	}

	/**
	 * Order matters: the grid must exist before registerEvents attaches its click listener to it.
	 */
	private void init() {
		this.libraryComp = new LibraryComp(mContext, true);
		this.libraryComp.setPortfolioManagerComp(this);
		createContainer();
		registerEvents();
		initEditDialog();
		initStuff();
	}
	
	

	private void initStuff() {
		// Picks the tablet or phone dimension resource and truncates it to whole pixels for
		// setTextSize in px.
		textSizePortfolioTitle = (int) getResources().getDimension(Utils.isDeviceATablet(mContext) ? R.dimen.text_size_portfolio_title_tablet : R.dimen.text_size_portfolio_title_mobile);
		setHorizontalScrollBarEnabled(false);
		MasterData.initImageCache(mContext);		
	}

	public LibraryComp getLibraryComp() {
		return libraryComp;
	}

	public void setLibraryComp(final LibraryComp libraryComp) {
		this.libraryComp = libraryComp;
	}

	/**
	 * Album thumbnails are reloaded before the portfolio's own thumbnail. Setting the adapter
	 * again makes the grid rebuild every cell from the new list.
	 */
	public void addPortfolios(final List<Portfolio> lista) {
		portfolios = lista;
		for(Portfolio portfolio : Utils.safe(lista)){
			for(Album album : portfolio.getAlbums()){
				album.reloadThumbnail();
			}
			portfolio.reloadThumbnail();
		}
		container.setAdapter(adapter);
	}
	
	private void initEditDialog() {
		// The dismiss override saves a modified portfolio, but only when an interface is
		// registered. In that case the grid is refreshed and the selection cleared before the
		// dialog closes.
		this.portfolioEditDialog = new PortfolioEditDialog((Activity) mContext) {			
			@Override
			public void dismiss() {
				if (PortfolioManagerComp.this.portfolioEditDialog.isModified()) {
					Portfolio portfolio = PortfolioManagerComp.this.portfolioEditDialog.getPortfolioEdited();
					if (portfolioManagerInterface != null) {
						portfolioManagerInterface.processPortfolioUpdate(portfolio);
						PortfolioManagerComp.this.adapter.notifyDataSetChanged();
						cancelMultiChoice();
					}
				}
				super.dismiss();
			}
		};
	}
	
	/**
	 * Saves a portfolio with the default name. refreshMetadata then reloads the full list from the
	 * database and rebinds the grid.
	 */
	public void addPortfolio() {
		Portfolio p = new Portfolio();
		p.setName(getResources().getString(R.string.crear_portfolio));
		DbFactory.addPortfolio(p);
		refreshMetadata();
	}	

	private void createContainer() {
		if (container == null) {
			container = new GridView(mContext);
			container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			container.setNumColumns(Utils.getNumColsPortfolio(mContext));
			container.setGravity(Gravity.CENTER);
			container.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			container.setMultiChoiceModeListener(multiChoice);
			// In multiple-modal mode a long press starts the action mode handled by multiChoice.
			container.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
			addView(container);
		}
	}

	private void setTextViewPictures(final Album album,final TextView numPicsView) {
		// The singular label is used only for exactly one photo, so 0 photos reads "0 photos".
		if (album.getPhotos().size() == 1) {
			numPicsView.setText(album.getPhotos().size() + " " + textPhoto);
		} else {
			numPicsView.setText(album.getPhotos().size() + " " + textPhotos);
		}
	}

	/**
	 * A new cell is inflated on every call and convertView is ignored. The view id is set to the
	 * portfolio id so getViewByPortfolio can find it, while the image view id is the grid
	 * position.
	 */
	public View createView(final Portfolio portfolio, final int position, final View convertView) {
		View view = ((LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_portfolio_manager_comp, null);
		((CheckableLinearLayout) view).registerInterface(this);
		ViewHolder holder = new ViewHolder();
		holder.layout = (FrameLayout) view.findViewById(R.id.frame_layout_portfolio_manager_comp);
		holder.layout.setPadding(5, 5, 5, 5);
		holder.imageView = (PictureSelectorView) view.findViewById(R.id.image_view_portfolio_manager_comp);
		holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(MasterData.widthPortoflios, 325));
		holder.textView = (TextView) view.findViewById(R.id.text_view_portfolio_manager_comp);
		holder.textView.setGravity(Gravity.CENTER);
		holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePortfolioTitle);
		view.setTag(holder);
		view.setId(portfolio.getId());
		holder.imageView.setId(position);
		holder.imageView.setPhotos(portfolio.getPhotosThumbsAlbums());
		holder.imageView.setPortfolio(portfolio);
		holder.imageView.setThumbType("portfolio");		
		holder.imageView.showSelector(portfolio.isSelected());		
		Bitmap b = memoryCache.get(portfolio.getIdMediaPhotoThumbnail()+"portfolio");
		if(b == null){
			// The serial executor runs thumbnail loads one at a time, in the order the cells are
			// built.
			new ImageLoaderThumb(mContext,portfolio.getIdMediaPhotoThumbnail(),"portfolio",holder.imageView.getImage(),memoryCache).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}else{
			holder.imageView.getImage().setImageBitmap(b);
		}		
		holder.textView.setText(portfolio.getName());
		return view;
	}

	private static class ViewHolder {
		public PictureSelectorView imageView;
		public FrameLayout layout;
		public TextView textView;
	}

	/**
	 * Scans only the grid's current children, which are the cells on screen. It returns null when
	 * the portfolio's cell is not attached.
	 */
	private ViewHolder getViewByPortfolio(Portfolio portfolio) {
		ViewHolder vh = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			if (v.getId() == portfolio.getId()) {
				vh = (ViewHolder) v.getTag();
				break;
			}
		}
		return vh;
	}

	public ViewGroup getContainer() {
		return container;
	}

	public void activateTransition(final boolean activate) {
	}

	public void refreshMetadata() {
		addPortfolios(DbFactory.getAllPortfolios(true));
	}

	public PortfolioManagerAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(final PortfolioManagerAdapter adapter) {
		this.adapter = adapter;
	}

	private void deleteSelectedPortfolios() {
		// The task receives the whole list and runs only if the user confirms. The message is the
		// singular text when exactly one portfolio is selected.
		ProcessPortfoliosDelete ppd = new ProcessPortfoliosDelete((Activity) mContext, portfolios, this, this);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder
		.setMessage(getResources().getString(multiChoice.getPortfoliosSelectedCount(portfolios) == 1 ? R.string.dialogDelPortfolios_confirm_1 : R.string.dialogDelPortfolios_confirm_N))
		.setCancelable(false)
		.setIcon(R.drawable.port4droid)
		.setTitle(getResources().getString(R.string.borrar))
		.setPositiveButton(getResources().getString(R.string.borrar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				ppd.execute();
				dialog.dismiss();
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


	public void registerInterface(final PortfolioManagerInterface portfolioManagerInterface) {
		this.portfolioManagerInterface = portfolioManagerInterface;
	}

	/**
	 * Null entries are skipped, but the index still advances, so grid position i stays matched to
	 * list entry i. With updateView false only the model flags change.
	 */
	public void selectAllPortfolios(boolean selectAll,boolean updateView) {
		for (int i = 0; i < portfolios.size(); i++) {
			Portfolio portfolio = portfolios.get(i);
			if (portfolio != null) {
				portfolio.setSelected(selectAll);
				if(updateView)container.setItemChecked(i, selectAll);
			}
		}
	}

	@Override
	public boolean processPortfolioDelete(final Portfolio portfolio) {
		return portfolioManagerInterface.processPortfolioDelete(portfolio);
	}

	@Override
	public boolean processPortfolioUpdate(final Portfolio portfolio) {
		return portfolioManagerInterface.processPortfolioUpdate(portfolio);
	}

	public MultiChoice getMultiChoice() {
		return multiChoice;
	}
	
	public void clearImageCache() {
		MasterData.closeImageCache();
		memoryCache.clear();
	}

	private void registerEvents() {
		container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> grid, View view, final int pos, long id) {
				if(mode == SORTING_MODE_NORMAL){
					if (intent == null) {
						intent = new Intent(mContext, AlbumsPortfolioActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					}
					// The id of the tapped portfolio replaces any id left from an earlier click on
					// the shared Intent.
					intent.putExtra("_id", portfolios.get(pos).getId());
					mContext.startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean isMultiChoiceActivated() {
		return multiChoice.isActivated();
	}

	/**
	 * clearChoices resets the grid's check states; setItemChecked on position 0 then updates the
	 * modal state, and any exception it raises is ignored.
	 */
	public void cancelMultiChoice() {
		container.clearChoices();
		try{
			container.setItemChecked(0, false);
		}catch(Exception e){

		}
	}

	public List<Portfolio> getPortfolios() {
		return portfolios;
	}
	
	/**
	 * Reads the outer portfolios list directly, so notifyDataSetChanged reflects changes made to
	 * that list in place. Item ids are portfolio ids.
	 */
	public class PortfolioManagerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return portfolios.size();
		}

		@Override
		public Object getItem(final int pos) {
			return portfolios.get(pos);
		}

		@Override
		public long getItemId(final int pos) {
			return portfolios.get(pos).getId();
		}

		@Override
		public View getView(final int pos, final View convertView,final ViewGroup parent) {
			return createView(portfolios.get(pos), pos, convertView);
		}
	}

	/**
	 * activated is true from onPrepareActionMode until onDestroyActionMode. actionMode is kept so
	 * notifySelected can retitle and update the menu.
	 */
	public class MultiChoice implements AbsListView.MultiChoiceModeListener {
		private ActionMode actionMode;
		private boolean activated = false;

		public ActionMode getActionMode() {
			return actionMode;
		}

		public boolean isActivated() {
			return activated;
		}

		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			mode.getMenuInflater().inflate(R.menu.main_menu_portfolios_multi, menu);
			actionMode = mode;		
			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {			
			activated = true;
			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode,final MenuItem item) {
			switch (item.getItemId()) {			
			case R.id.selectAllMode:
				selectAllPortfolios(true,true);
				// Swaps the menu so only "select none" is offered while everything is selected.
				mode.getMenu().findItem(R.id.selectAllMode).setVisible(false);
				mode.getMenu().findItem(R.id.selectNoneMode).setVisible(true);
				notifySelected();
				break;
			case R.id.selectNoneMode:
				selectAllPortfolios(false,true);
				mode.getMenu().findItem(R.id.selectAllMode).setVisible(true);
				mode.getMenu().findItem(R.id.selectNoneMode).setVisible(false);
			    notifySelected();
				break;			
			case R.id.editPortfolio:				
				// Opens the first selected portfolio; notifySelected shows this item only when
				// exactly one is selected.
				portfolioEditDialog.show(container, getFirstSelected(portfolios));
				break;
			case R.id.deletePortfolios:
				deleteSelectedPortfolios();
				break;			
			default:
				break;
			}
			return true;
		}

		private Portfolio getFirstSelected(List<Portfolio> list) {
			for(Portfolio portfolio : Utils.safe(list)){
				if(portfolio.isSelected()){
					return portfolio;
				}
			}
			return null;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Hides the selector on every attached cell. Flags are then cleared with updateView
			// false, so the grid's check states are not touched.
			for(int i=0; i < container.getChildCount(); i++){
				ViewHolder vh = (ViewHolder) container.getChildAt(i).getTag();
				vh.imageView.showSelector(false);
			}
			selectAllPortfolios(false,false);
			activated = false;
		}

		@Override
		public void onItemCheckedStateChanged(final ActionMode mode,final int position, long id, boolean checked) {
			// position is the adapter index, so it addresses the same entry in portfolios.
			portfolios.get(position).setSelected(checked);
			ViewHolder vh = getViewByPortfolio(portfolios.get(position));
			if (vh != null) {
				vh.imageView.showSelector(checked);
			}
			notifySelected();
		}
		private int getPortfoliosSelectedCount(List<Portfolio> list) {
			int count = 0;
			for(Portfolio portfolio : Utils.safe(list)){
				if(portfolio.isSelected()){
					count++;
				}
			}
			return count;
		}
		/**
		 * For example, 2 of 5 selected gives the subtitle "2/5". A count of 0 hides edit and
		 * delete, 1 shows both, and 2 or more shows delete only. This needs actionMode, which
		 * onCreateActionMode sets.
		 */
		public void notifySelected() {
			int checkedCount = getPortfoliosSelectedCount(portfolios);
			actionMode.setTitle(getResources().getString(R.string.seleccion));
			actionMode.setSubtitle(checkedCount + "/" + portfolios.size());
			switch (checkedCount) {
			case 0:
				actionMode.getMenu().findItem(R.id.editPortfolio).setVisible(false);
				actionMode.getMenu().findItem(R.id.deletePortfolios).setVisible(false);
				break;
			case 1:
				actionMode.getMenu().findItem(R.id.editPortfolio).setVisible(true);
				actionMode.getMenu().findItem(R.id.deletePortfolios).setVisible(true);
				break;
			default:
				actionMode.getMenu().findItem(R.id.editPortfolio).setVisible(false);
				actionMode.getMenu().findItem(R.id.deletePortfolios).setVisible(true);
				break;
			}
		}
	}

	@Override
	public void photosSelected(List<Photo> selectedPictures) {
		
	}

	@Override
	public void albumSelected(Album albumSelected) {
		
	}
}
