/*
 * A LinearLayout that shows an album's photos in a GridView. It loads thumbnails through a small
 * memory cache and supports multi-selection through a contextual action mode, drag-and-drop
 * reordering while in mode 3, and editing and deleting of photos. Photos arrive through
 * addPicturesToActualAlbum, which runs ProcessPicturesAdd; that task's callback
 * processPicturesCopyFinished stores the album and only then attaches the adapter, which reads
 * albumManaged's photo list position by position. Persistence calls go to the
 * PictureManagerInterface given to registerProcessDBInterface, and completion is passed on to the
 * listener given to registerManagerInterface. Selection is kept twice, as the grid's checked items
 * and as each Photo's selected flag.
 */
package bratelix.portfolio4android.comp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratelix.portfolio4android.MainActivity;
import bratelix.portfolio4android.PhotosAlbumActivity;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.CheckableLinearLayout;
import bratelix.portfolio4android.comp.ui.PhotoEditDialog;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.images.ImageLoaderThumb;
import bratelix.portfolio4android.images.MemoryCache;
import bratelix.portfolio4android.interfaces.PictureManagerInterface;
import bratelix.portfolio4android.interfaces.ProcessPicturesInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.process.ProcessPicturesAdd;
import bratelix.portfolio4android.process.ProcessPicturesDelete;
import bratelix.portfolio4android.process.ProcessPicturesSort;
import bratelix.portfolio4android.util.ActionBarManager;
import bratelix.portfolio4android.util.AppPrefs;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PictureManagerComp extends LinearLayout implements PictureManagerInterface, ProcessPicturesInterface, CheckableLinearLayout.MultiChoiceStateInterface {

	/**
	 * Static, so every instance of this component shares it; it is only written when a drop lands.
	 */
	private static Photo				draggedPhoto;
	private static final String			TAG						= PictureManagerComp.class.toString();
	private Album						albumManaged;
	private boolean						shadeAnimation			= true;
	/**
	 * Thumbnails are stored under the key idMedia + "thumb", the same key the loader in createView
	 * is given.
	 */
	MemoryCache							memoryCache				= new MemoryCache(8);
	private boolean						sortablePictures		= false;
	private ProcessPicturesInterface	processPicturesInterface;
	private GridView					container				= null;
	private Context						mContext;
	private LayoutInflater				inflater;
	private PictureManagerInterface		processManagerInterface;
	public static final int				MODE_NORMAL				= 0;
	public static final int				MODE_CONTEXTUAL_MENU	= 1;
	public static final int				MODE_MULTISELECTION		= 2;
	/**
	 * setMode and MyTouchListener also use the value 3 as the sorting mode, which has no named
	 * constant here.
	 */
	private int							mode					= MODE_NORMAL;
	private boolean						picturesWithText		= false;
	private LibraryComp					libraryComp;
	/**
	 * getCount and getItem dereference albumManaged, so the adapter is attached to the grid only
	 * in processPicturesCopyFinished, after the album is set.
	 */
	PictureManagerAdapter				adapter					= new PictureManagerAdapter();
	MultiChoice							multiChoice				= new MultiChoice();
	/**
	 * Shared by every BoxDragListener: reset on drag start, set by a successful drop, and read on
	 * drag end to decide whether the dragged item's dimming must be undone.
	 */
	private boolean						dropped					= false;
	private PhotoEditDialog				photoEditDialog;

	public PictureManagerComp(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PictureManagerComp(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		init();
	}

	/**
	 * createContainer must run before initStuff, because setMode calls container.setChoiceMode.
	 * The edit dialog casts the context to Activity, so the context must be an Activity.
	 */
	private void init() {
		MasterData.initImageCache(mContext);
		libraryComp = new LibraryComp(mContext, false);
		libraryComp.setPictureManagerComp(PictureManagerComp.this);
		initPrefs();
		createContainer();
		registerEvents();
		initEditDialog();
		initStuff();
	}

	private void initStuff() {
		setMode(MODE_NORMAL);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setHorizontalScrollBarEnabled(false);
	}

	private void initEditDialog() {
		// When the dialog edited the photo, the closing step saves it through
		// processManagerInterface, redraws the grid with shade animation switched off, and then
		// ends the selection.
		photoEditDialog = new PhotoEditDialog((Activity) mContext) {

			@Override
			public void dismiss() {
				if (photoEditDialog.isModified()) {
					Photo photo = photoEditDialog.getPhotoEdited();
					processManagerInterface.processPicturesUpdate(photo);
					setShadeAnimation(false);
					adapter.notifyDataSetChanged();
					setShadeAnimation(true);
					cancelMultiChoice();
				}
				super.dismiss();
			}
		};
	}

	public void initPrefs() {
		picturesWithText = AppPrefs.showTextBelowPhotos;
	}

	public void addPicturesToActualAlbum(List<Photo> lista) {
		addPicturesToActualAlbum(lista, false);
	}

	public void addPicturesToActualAlbum(List<Photo> lista, boolean clearBefore) {
		// An empty list does nothing, unless clearBefore asks for the grid to be emptied (a search
		// without results).
		if (!lista.isEmpty() || clearBefore) {
			// A cleared search drops the old grid and album; the new grid has no adapter until
			// ProcessPicturesAdd reports back through processPicturesCopyFinished, and the task
			// gets a null album.
			if (clearBefore) {
				removeAllViews();
				createContainer();
				albumManaged = null;
			}
			ProcessPicturesAdd ppa = new ProcessPicturesAdd(this, lista, albumManaged);
			ppa.execute(false);
		}
	}

	/**
	 * Each call builds a fresh GridView bound to the shared MultiChoice listener. The item click
	 * listener belongs to the grid, so it is registered again here.
	 */
	private void createContainer() {
		container = new GridView(mContext);
		container.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.MATCH_PARENT));
		container.setNumColumns(Utils.getNumColsImages(mContext));
		container.setVerticalSpacing(2);
		container.setHorizontalSpacing(2);
		container.setGravity(Gravity.CENTER);
		container.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		container.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		container.setMultiChoiceModeListener(multiChoice);
		container.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		registerEvents();
		addView(container);
	}

	/**
	 * A new item view is inflated on every call; convertView is not reused. The ids set here drive
	 * drag-and-drop: the item view gets the photo's idMedia and the image view gets its position.
	 */
	private View createView(Photo photo, int pos, View convertView) {
		View view = inflater.inflate(R.layout.item_picture_manager_comp, null);
		((CheckableLinearLayout) view).registerInterface(this);
		ViewHolder holder = new ViewHolder();
		holder.layout = (FrameLayout) view.findViewById(R.id.frame_layout_picture_manager_comp);
		holder.layout.setPadding(1, 1, 1, 1);
		holder.imageView = (ImageView) view.findViewById(R.id.image_view_picture_manager_comp);
		holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(MasterData.widthImages, MasterData.widthImages));
		// Para hacer el drag and drop
		view.setOnDragListener(new BoxDragListener());
		// The image view's listener starts drags, while the whole item view accepts drops as a
		// target.
		holder.imageView.setOnTouchListener(new MyTouchListener());
		// The text view is looked up only when titles are shown; the block below checks the same
		// flag, so holder.textView is never null there.
		if (picturesWithText) {
			holder.textView = (TextView) view.findViewById(R.id.text_view_picture_manager_comp);
		}
		view.setTag(holder);

		// Foto
		holder.imageView.setId(pos);
		Bitmap b = memoryCache.get(photo.getIdMedia() + "thumb");
		if (b == null) {
			// On a cache miss the loader runs on the serial executor, so thumbnails load one at a
			// time and are expected to be stored in memoryCache for the next call.
			new ImageLoaderThumb(mContext, photo.getIdMedia(), "thumb", holder.imageView, memoryCache).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} else {
			holder.imageView.setImageBitmap(b);
		}

		// Id de la foto
		view.setId(photo.getIdMedia());

		if (picturesWithText) {
			holder.textView.setId(photo.getId());
			holder.textView.setText(photo.getTitle());
			// Photos with a non-empty title get translucent text, while untitled ones keep the
			// default alpha of the freshly inflated view.
			if (picturesWithText && photo.getTitle() != null && !photo.getTitle().equals(""))
				holder.textView.setAlpha(0.75f);
		}
		return view;
	}
	
	public void addAddPhotoComp(){
		
	}

	public void registerManagerInterface(ProcessPicturesInterface inter) {
		processPicturesInterface = inter;
	}

	public void registerProcessDBInterface(PictureManagerInterface inter) {
		processManagerInterface = inter;
	}

	public Album getAlbum() {
		return albumManaged;
	}

	public boolean isPicturesWithText() {
		return picturesWithText;
	}

	/**
	 * Only MODE_NORMAL and 3 change anything; other values just store the mode and refresh the
	 * menu. In mode 3 the grid's choice mode is NONE, so long presses start no action mode, and
	 * taps select no photo because the click listener requires MODE_NORMAL.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (this.mode == MODE_NORMAL) {
			ActionBarManager.actionBarMode = MODE_NORMAL;
			setSortablePictures(false);
			container.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		} else if (this.mode == 3) {
			ActionBarManager.actionBarMode = 3;
			setSortablePictures(true);
			container.setChoiceMode(GridView.CHOICE_MODE_NONE);
		}
		((Activity) mContext).invalidateOptionsMenu();
	}

	/**
	 * Drops only reorder albumManaged's list in memory; this task receives the album with that
	 * order so it can be stored.
	 */
	public void setOrderToDB() {
		ProcessPicturesSort pps = new ProcessPicturesSort((Activity) mContext, albumManaged, this);
		pps.execute();
	}

	public void deleteSelectedPhotos() {
		deleteSelectedPhotos(false);
	}

	/**
	 * Without fromDiscToo the delete task starts at once. With it, the task starts only if the
	 * user confirms the dialog.
	 */
	public void deleteSelectedPhotos(final boolean fromDiscToo) {
		if (!fromDiscToo) {
			ProcessPicturesDelete ppd = new ProcessPicturesDelete((Activity) mContext, albumManaged, this);
			ppd.execute(fromDiscToo);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(getResources().getString(R.string.dialogDelPictures_confirm_N)).setCancelable(false).setIcon(R.drawable.port4droid)
					.setTitle(getResources().getString(R.string.borrar))
					.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							ProcessPicturesDelete ppd = new ProcessPicturesDelete((Activity) mContext, albumManaged, PictureManagerComp.this);
							ppd.execute(fromDiscToo);
							dialog.dismiss();
						}
					}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Index i in the photo list matches grid position i because the adapter maps positions
	 * straight to list indices. With updateView false only the Photo flags change, as when the
	 * action mode is destroyed.
	 */
	public void selectAllPhotos(boolean selectAll, boolean updateView) {
		for (int i = 0; i < albumManaged.getPhotos().size(); i++) {
			Photo photo = albumManaged.getPhotos().get(i);
			if (photo != null) {
				photo.setSelected(selectAll);
				if (updateView)
					container.setItemChecked(i, selectAll);
			}
		}
	}

	public ViewGroup getContainer() {
		return container;
	}

	public void activateTransition(boolean activate) {
	}

	public void setSortablePictures(boolean sortable) {
		sortablePictures = sortable;
	}

	public PictureManagerInterface getProcessDBInterface() {
		return processManagerInterface;
	}

	public LibraryComp getLibraryComp() {
		return libraryComp;
	}

	public void setLibraryComp(LibraryComp libraryComp) {
		this.libraryComp = libraryComp;
	}

	/**
	 * When the album has no cover (thumbnail id 0) and at least one photo, its first photo becomes
	 * the cover in the database. Setting the adapter afterwards makes the grid query the new list.
	 * The parameter hides the field of the same name until it is assigned.
	 */
	@Override
	public void processPicturesCopyFinished(Album albumManaged) {		
		if(albumManaged.getIdPhotoThumbnail() == 0 && albumManaged.getPhotos().size() > 0){
			DbFactory.assignPhotoToAlbumCover(albumManaged.getPhotos().get(0).getId(),albumManaged.getId());
		}
		this.albumManaged = albumManaged;
		container.setAdapter(adapter);
	}

	/**
	 * The persistence methods forward to processManagerInterface with no null check, so
	 * registerProcessDBInterface must have been called first.
	 */
	@Override
	public boolean processPicturesAdd(Photo photo, boolean existsInApp) {
		return processManagerInterface.processPicturesAdd(photo, existsInApp);
	}

	@Override
	public boolean processPicturesDelete(Photo photo) {
		return processManagerInterface.processPicturesDelete(photo);
	}

	@Override
	public boolean processPicturesUpdate(Photo photo) {
		return processManagerInterface.processPicturesUpdate(photo);
	}

	@Override
	public boolean processPicturesSetOrder(List<Photo> lista) {
		return processManagerInterface.processPicturesSetOrder(lista);
	}
	
	@Override
	public boolean processPicturesPhotoAsAlbum(Photo photo) {
		// Always reports false; the album-cover menu action calls processManagerInterface directly
		// instead of coming through here.
		return false;
	}

	public PictureManagerAdapter getAdapter() {
		return adapter;
	}

	public MultiChoice getMultiChoice() {
		return multiChoice;
	}

	@Override
	public void processPicturesFinished() {
		// Completion is passed on only when a listener was registered through
		// registerManagerInterface.
		if (processPicturesInterface != null)
			processPicturesInterface.processPicturesFinished();
	}

	@Override
	public void processPhotoSelected(Photo photo) {
	}

	public void setShadeAnimation(boolean shadeAnimation) {
		this.shadeAnimation = shadeAnimation;
	}

	public void clearCache() {
		// Closes the image cache held in MasterData and empties this instance's thumbnail cache.
		MasterData.closeImageCache();
		memoryCache.clear();
	}

	public class PictureManagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albumManaged.getPhotos().size();
		}

		@Override
		public Object getItem(int pos) {
			return albumManaged.getPhotos().get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// An empty or missing list yields id 0 instead of failing, unlike getCount and
			// getItem.
			return (albumManaged != null && albumManaged.getPhotos() != null && albumManaged.getPhotos().size() > 0) ? albumManaged.getPhotos().get(pos).getId() : 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Positions past the end of the list yield null and no view.
			if (pos < albumManaged.getPhotos().size()) {
				return createView(albumManaged.getPhotos().get(pos), pos, convertView);
			}
			return null;
		}

	}

	private static class ViewHolder {
		public FrameLayout	layout;
		public ImageView	imageView;
		public TextView		textView;
	}

	/**
	 * A tap reports its photo to processManagerInterface only in MODE_NORMAL, and the tap position
	 * indexes albumManaged's list directly.
	 */
	private void registerEvents() {
		container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> grid, View view, int pos, long id) {
				if (mode == MODE_NORMAL)
					processManagerInterface.processPhotoSelected(albumManaged.getPhotos().get(pos));
			}

		});
	}

	@Override
	public boolean isMultiChoiceActivated() {
		return multiChoice.isActivated();
	}

	// Listener que se ejecuta durante la multiseleccion
	public class MultiChoice implements AbsListView.MultiChoiceModeListener {
		private ActionMode	actionMode;
		private boolean		activated	= false;

		public ActionMode getActionMode() {
			return actionMode;
		}

		public boolean isActivated() {
			return activated;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.main_menu_fotos_multi, menu);
			actionMode = mode;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			activated = true;
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Select all and select none swap which of the two items is visible. Edit and cover
			// act on the first selected photo. Deleting from MainActivity asks for confirmation
			// and passes true; deleting from PhotosAlbumActivity passes false with no dialog; in
			// any other activity the delete item does nothing.
			switch (item.getItemId()) {
			case R.id.selectAllMode:
				selectAllPhotos(true, true);
				mode.getMenu().findItem(R.id.selectAllMode).setVisible(false);
				mode.getMenu().findItem(R.id.selectNoneMode).setVisible(true);
				notifySelected();
				break;
			case R.id.selectNoneMode:
				selectAllPhotos(false, true);
				mode.getMenu().findItem(R.id.selectAllMode).setVisible(true);
				mode.getMenu().findItem(R.id.selectNoneMode).setVisible(false);
				notifySelected();
				break;
			case R.id.editPhoto:
				photoEditDialog.show(container, albumManaged.getFirstSelected());
				break;
			case R.id.deletePictures:
				if (mContext instanceof MainActivity) {
					deleteSelectedPhotos(true);
				} else if (mContext instanceof PhotosAlbumActivity) {
					deleteSelectedPhotos(false);
				}
				break;
			case R.id.albumThumbnail:
				processManagerInterface.processPicturesPhotoAsAlbum(albumManaged.getFirstSelected());
				cancelMultiChoice();
				break;
			case R.id.sharePicture:
				Utils.sharePhoto((Activity) mContext, getResources().getString(R.string.share_photos), albumManaged.getPhotosSelected());
				break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			selectAllPhotos(false, false);
			activated = false;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// Guard for check events that arrive while there is no album or the list is empty.
			if (albumManaged == null || albumManaged.getPhotos() == null || albumManaged.getPhotos().size() == 0)
				return;
			albumManaged.getPhotos().get(position).setSelected(checked);
			notifySelected();
		}

		/**
		 * The subtitle shows checked over total, for example "3/10". With 0 checked, all four
		 * actions are hidden. With 1, edit, delete and share are shown, plus the cover action in
		 * PhotosAlbumActivity. With 2 or more, edit and the cover action are hidden while delete
		 * and share stay visible.
		 */
		public void notifySelected() {
			int checkedCount = albumManaged.getPhotosSelectedCount();
			actionMode.setTitle(getResources().getString(R.string.seleccion));
			actionMode.setSubtitle(checkedCount + "/" + albumManaged.getPhotos().size());
			switch (checkedCount) {
			case 0:
				actionMode.getMenu().findItem(R.id.editPhoto).setVisible(false);
				actionMode.getMenu().findItem(R.id.deletePictures).setVisible(false);
				actionMode.getMenu().findItem(R.id.albumThumbnail).setVisible(false);
				actionMode.getMenu().findItem(R.id.sharePicture).setVisible(false);
				break;
			case 1:
				if (mContext instanceof PhotosAlbumActivity) {
					actionMode.getMenu().findItem(R.id.albumThumbnail).setVisible(true);
				}
				actionMode.getMenu().findItem(R.id.deletePictures).setVisible(true);
				actionMode.getMenu().findItem(R.id.editPhoto).setVisible(true);
				actionMode.getMenu().findItem(R.id.sharePicture).setVisible(true);
				break;
			default:
				actionMode.getMenu().findItem(R.id.editPhoto).setVisible(false);
				actionMode.getMenu().findItem(R.id.deletePictures).setVisible(true);
				actionMode.getMenu().findItem(R.id.albumThumbnail).setVisible(false);
				actionMode.getMenu().findItem(R.id.sharePicture).setVisible(true);
			}
		}
	}

	/**
	 * In sorting mode any touch on a thumbnail starts a drag whose local state is the touched
	 * ImageView. Otherwise the listener returns false, so normal click handling goes on.
	 */
	private class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			if (sortablePictures && mode == 3) {
				// The drag listener reads only the local state, never this clip data.
				ClipData data = ClipData.newPlainText("foo", "bar");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
				v.startDrag(data, shadowBuilder, v, 0);
				ret = true;
			}
			return ret;
		}
	}

	/**
	 * One listener per item view. Every item gets DRAG_STARTED, and each one dims the dragged
	 * item, found as the ImageView's grandparent. The item under the pointer is highlighted on
	 * enter and restored on exit.
	 */
	private class BoxDragListener implements View.OnDragListener {
		boolean	insideOfMe	= false;
		private int dropIndex = -1;

		@Override
		public boolean onDrag(View v, DragEvent event) {

			if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
				dropped = false;
				insideOfMe = true;
				ImageView iv = ((ImageView) event.getLocalState());
				FrameLayout layout = (FrameLayout) iv.getParent();
				LinearLayout dadLayout = (LinearLayout) layout.getParent();
				dadLayout.setAlpha(0.2f);
			} else if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
				insideOfMe = true;
				ViewGroup actual = (ViewGroup) v;
				actual.setAlpha(0.35f);
			} else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {				
				insideOfMe = false;
				ViewGroup actual = (ViewGroup) v;
				actual.setAlpha(1.0f);
			} else if (event.getAction() == DragEvent.ACTION_DROP) {
				if (insideOfMe) {
					ViewGroup actual = (ViewGroup) v;
					actual.setAlpha(1.0f);
					ImageView iv = ((ImageView) event.getLocalState());
					FrameLayout layout = (FrameLayout) iv.getParent();
					LinearLayout dadLayout = (LinearLayout) layout.getParent();
					// The index is taken before the dragged photo is removed. Example with
					// [A,B,C,D]: dragging A onto C gives index 2; removing A leaves [B,C,D], and
					// inserting at 2 gives [B,C,A,D]. Dragging D onto B gives index 1, then
					// [A,B,C], then [A,D,B,C].
					dropIndex = albumManaged.getIndexByIdMedia(actual.getId());
					draggedPhoto = albumManaged.getPhotoByIdMedia(dadLayout.getId());
					if (draggedPhoto != null) {
						albumManaged.removePhotoByIdMedia(dadLayout.getId());
						albumManaged.getPhotos().add(dropIndex, draggedPhoto);
						dropped = true;
						setShadeAnimation(false);
						// The redraw inflates new views with full alpha, so after a drop the
						// dimmed item needs no reset.
						adapter.notifyDataSetChanged();
						setShadeAnimation(true);
					}
				}
			} else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
				// Every listener gets DRAG_ENDED; when nothing was dropped, the dragged item's
				// alpha is restored.
				if (!dropped) {
					ImageView iv = (ImageView) event.getLocalState();
					FrameLayout layout = (FrameLayout) iv.getParent();
					LinearLayout dadLayout = (LinearLayout) layout.getParent();
					dadLayout.setAlpha(1.0f);
				}
			}
			return true;
		}
	}

	// Limpiamos todo en este album
	public void clearPhotos() {
		// Requires a non-null album; the list is replaced, not cleared, and the grid is redrawn
		// empty.
		albumManaged.setPhotos(new ArrayList<Photo>());
		adapter.notifyDataSetChanged();
	}
	
	//Cancelamos la multiseleccion
	public void cancelMultiChoice(){
		container.clearChoices();
		// After clearChoices, unchecking position 0 goes through the modal choice callback, which
		// ends the action mode when nothing is checked; onDestroyActionMode then clears the Photo
		// flags.
		container.setItemChecked(0, false);
	}
}
