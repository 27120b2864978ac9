/*
 * Shows a portfolio's albums as a grid of tiles and lets the user open, edit, delete, duplicate or
 * multi-select them. Albums come from the registered AlbumManagerInterface through
 * processReloadAlbums and are kept in portfolioManaged, which the inner adapter reads directly on
 * every grid request. A long press starts the grid's modal multi-choice mode, handled by
 * MultiChoice, which keeps each Album's selected flag, the tile overlays and the action menu in
 * step. Edit, delete and duplicate actions run through dialogs and background processes, which
 * call back into this component's process* methods, and those forward to the registered interface.
 * registerInterface must therefore come before refreshMetadata or addAlbum, and albums must be
 * loaded before the adapter is queried.
 */
package bratelix.portfolio4android.comp;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import bratelix.portfolio4android.PhotosAlbumActivity;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.AlbumEditDialog;
import bratelix.portfolio4android.comp.ui.CheckableLinearLayout;
import bratelix.portfolio4android.comp.ui.PictureSelectorView;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.images.ImageLoaderThumb;
import bratelix.portfolio4android.images.MemoryCache;
import bratelix.portfolio4android.interfaces.AlbumManagerInterface;
import bratelix.portfolio4android.interfaces.ImagePickerCompInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Portfolio;
import bratelix.portfolio4android.process.ProcessAlbumsDelete;
import bratelix.portfolio4android.process.ProcessAlbumsDuplicate;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.RegisterPictureException;
import bratelix.portfolio4android.util.Utils;

import java.util.List;

public class AlbumManagerComp extends LinearLayout implements AlbumManagerInterface,
      CheckableLinearLayout.MultiChoiceStateInterface, ImagePickerCompInterface {

   /**
    * Values for the mode field, which the item click handler checks; mode starts at 0, which
    * equals SORTING_MODE_NORMAL, so clicks open albums by default.
    */
   public static final int SORTING_MODE_NORMAL = 0;
   public static final int SORTING_MODE_SORT = 1;

   private static final String TAG = "AlbumManagerComp";
   private static final int TEXT_MARGIN = 30;

   /**
    * Static, so every instance shares it; it is built on the first click and reused afterwards,
    * with the "_id" extra replaced on each click.
    */
   private static Intent intent  = null;

   /**
    * Holds thumbnails keyed by media thumbnail id plus the "album" suffix, so that tiles built
    * again skip the background load.
    */
   private MemoryCache memoryCache;
   private GridView container;

   /**
    * Created at field initialisation because createContainer, called from init, attaches it to the
    * grid as the multi-choice listener.
    */
   private MultiChoice multiChoice = new MultiChoice();
   private AlbumEditDialog albumEditDialog;
   private AlbumManagerAdapter adapter;
   private LibraryComp libraryComp;

   private int textSizeAlbumTitle;
   private int mode;

   static final LayoutTransition transitioner = new LayoutTransition();
   private static View viewTmp;
   private String textPhoto, textPhotos;

   /**
    * Stays null until addAlbums or addAlbumsToActualPortfolio runs; the adapter and selection code
    * dereference it without a check.
    */
   private Portfolio portfolioManaged;

   private AlbumManagerInterface albumManagerInterface;

   private Context mContext;


   public AlbumManagerComp(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      mContext = context;
      init();
   }

   public AlbumManagerComp(final Context context) {
      super(context);
      mContext = context;
      init();
   }

   /**
    * Order matters: the adapter must exist before addAlbums binds it, the grid must exist before
    * registerEvents attaches listeners, and initEditDialog casts the context to Activity, so this
    * view must be created with an Activity context.
    */
   private void init() {
      adapter = new AlbumManagerAdapter();
      memoryCache = new MemoryCache(8);
      container = null; // para q se cree nuevo

      textPhoto = getResources().getString(R.string.photo);
      textPhotos = getResources().getString(R.string.photos);

      libraryComp = new LibraryComp(mContext, true);
      libraryComp.setAlbumManagerComp(this);

      createContainer();
      registerEvents();

      initEditDialog();

      initStuff();

   }

   private void initStuff() {

      // getDimension returns pixels, which is why createView applies this size with
      // COMPLEX_UNIT_PX; tablets and phones read different dimension resources.
      textSizeAlbumTitle = (int) getResources().getDimension(
            Utils.isDeviceATablet(mContext) ? R.dimen.text_size_album_title_tablet : R.dimen.text_size_album_title_mobile);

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
    * Replaces the whole album list rather than appending, reloads each album's thumbnail, then
    * re-binds the adapter so the grid rebuilds from the new list.
    */
   public void addAlbums(final List<Album> lista) {
      if (portfolioManaged == null) {
         portfolioManaged = new Portfolio();
      }

      portfolioManaged.setAlbums(lista);

      for (final Album album : Utils.safe(lista)) {
         album.reloadThumbnail();
      }

      //update UI
      container.setAdapter(adapter);

   }

   /**
    * The overridden dismiss persists an edit only when the dialog reports a change: it sends the
    * album to the interface, redraws the grid and ends multi-choice. super.dismiss runs in every
    * case. With no interface registered, the edit is neither persisted nor redrawn.
    */
   private void initEditDialog() {
      albumEditDialog = new AlbumEditDialog((Activity) mContext) {
         @Override
         public void dismiss() {
            if (AlbumManagerComp.this.albumEditDialog.isModified()) {
               final Album album = AlbumManagerComp.this.albumEditDialog.getAlbumEdited();
               if (AlbumManagerComp.this.albumManagerInterface != null) {
                  AlbumManagerComp.this.albumManagerInterface.processAlbumsUpdate(album);
                  AlbumManagerComp.this.adapter.notifyDataSetChanged();
                  AlbumManagerComp.this.cancelMultiChoice();
               }
            }
            super.dismiss();
         }
      };
   }

   /**
    * Stores a new album with the default localized name, then reloads the full list through the
    * interface, so the new album appears only if processReloadAlbums returns it.
    */
   public void addAlbum() {
      final Album album = new Album();
      album.setName(getResources().getString(R.string.crear_album));
      DbFactory.addAlbum(album);

      refreshMetadata();
   }

   /**
    * Builds the grid only when container is null; callers that want a fresh grid must null it
    * first, as init and addAlbumsToActualPortfolio do.
    */
   private void createContainer() {
      if (container == null) {
         container = new GridView(mContext);
         container.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
         container.setNumColumns(Utils.getNumColsAlbum(mContext));
         container.setGravity(Gravity.CENTER);
         container.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
         container.setMultiChoiceModeListener(multiChoice);
         // MULTIPLE_MODAL makes a long press start an action mode driven by the listener set just
         // above.
         container.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
         container.setVerticalSpacing(2);
         container.setHorizontalSpacing(2);

         this.addView(container);
      }
   }

   /**
    * Uses the singular label only for exactly one photo: 1 gives the photo label, while 0 or 3
    * give the plural label.
    */
   private void setTextViewPictures(final Album album, final TextView numPicsView) {
      if (album.getPhotos().size() == 1) {
         numPicsView.setText(album.getPhotos().size() + " " + textPhoto);
      }
      else {
         numPicsView.setText(album.getPhotos().size() + " " + textPhotos);
      }
   }

   /**
    * Stored as the tag of each tile, so multi-choice code can reach a tile's picture view from any
    * visible grid child.
    */
   private static class ViewHolder {
      public PictureSelectorView imageView;
      public FrameLayout layout;
      public TextView textView;
   }

   /**
    * Inflates and configures a new tile on every call. It registers this component on the tile, so
    * the CheckableLinearLayout can query isMultiChoiceActivated.
    */
   public View createView(final Album album, final int position, final View convertView) {

      final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final View v = inflater.inflate(R.layout.item_album_manager_comp, null);
      ((CheckableLinearLayout) v).registerInterface(this);


      ViewHolder holder = new ViewHolder();
      holder.layout = (FrameLayout) v.findViewById(R.id.frame_layout_album_manager_comp);
      holder.layout.setPadding(5, 5, 5, 5);
      holder.imageView = (PictureSelectorView) v.findViewById(R.id.image_view_album_manager_comp);
      holder.imageView.setLayoutParams(new FrameLayout.LayoutParams(MasterData.widthAlbums, MasterData.widthAlbums));
      holder.textView = (TextView) v.findViewById(R.id.text_view_album_manager_comp);
      holder.textView.setGravity(Gravity.CENTER);
      holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeAlbumTitle);
      v.setTag(holder);
      v.setId(album.getId()); //this is to be able to fetch view by album in multi-choice

      // Both the selector view and its inner image get the adapter position as their id.
      holder.imageView.setId(position);

      holder.imageView.setThumbType("album");
      holder.imageView.setAlbum(album);
      holder.imageView.setPhotos(album.getPhotos());
      holder.imageView.showSelector(album.isSelected());
      holder.imageView.getImage().setId(position);

      // A thumbnail id below 1, such as 0, means the album has no cover, so a dashed placeholder
      // background is shown and no image is loaded.
      if (album.getIdPhotoThumbnail() < 1) {
         holder.imageView.setBackgroundResource(R.drawable.rounded_image_dashed);
      }
      else {

         final Bitmap b = memoryCache.get(album.getIdMediaPhotoThumbnail() + "album");
         // On a cache miss a loader task is queued on SERIAL_EXECUTOR, so thumbnail loads run one
         // at a time in the order the tiles are built; the cache is passed to the loader.
         if (b == null) {
            final ImageLoaderThumb imageLoadThumb = new ImageLoaderThumb(mContext, album.getIdMediaPhotoThumbnail(),
                  "album", holder.imageView.getImage(), memoryCache);
            imageLoadThumb.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
         }
         else {
            holder.imageView.getImage().setImageBitmap(b);
         }
      }

      // The title shows the name followed by the photo count, e.g. an album named Trips with 12
      // photos reads "Trips (12)".
      holder.textView.setText(album.getName() + " (" + album.getPhotos().size() + ")");

      return v;

   }

   public ViewGroup getContainer() {
      return container;
   }

   public void activateTransition(final boolean activate) {
   }

   /**
    * Depends on a registered interface, because processReloadAlbums forwards to it without a null
    * check.
    */
   public void refreshMetadata() {
      addAlbums(processReloadAlbums());
   }

   public AlbumManagerAdapter getAdapter() {
      return adapter;
   }

   public void setAdapter(final AlbumManagerAdapter adapter) {
      this.adapter = adapter;
   }

   private void deleteSelectedAlbums() {

      final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

      // The singular confirmation is chosen only when exactly one album is selected. The dialog
      // cannot be cancelled by back or outside taps, so only the two buttons close it.
      builder
            .setMessage(
                  getResources().getString(
                        multiChoice.getAlbumsSelectedCount(portfolioManaged.getAlbums()) == 1 ? R.string.dialogDelAlbums_confirm_1 : R.string.dialogDelAlbums_confirm_N))
                  .setCancelable(false).setIcon(R.drawable.port4droid)
                  .setTitle(getResources().getString(R.string.borrar))
                  .setPositiveButton(getResources().getString(R.string.borrar), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        executeAlbumsDelete();
                     }
                  })
                  .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                     }
                  });
      final AlertDialog alert = builder.create();
      alert.show();

   }

   /**
    * Hands the whole album list to the delete process, not a filtered subset; within this class,
    * the selected flag on each Album is the only record of which albums the user chose.
    */
   private void executeAlbumsDelete() {

      final ProcessAlbumsDelete ppd = new ProcessAlbumsDelete((Activity) mContext, portfolioManaged.getAlbums(), this, this);
      ppd.execute(portfolioManaged.getAlbums());

   }

   /**
    * The task is created when the dialog opens but executes only if the user confirms; each call
    * builds a new task, since an AsyncTask can run only once.
    */
   private void duplicateAlbum(final Album album) {

      final ProcessAlbumsDuplicate ppd = new ProcessAlbumsDuplicate((Activity) mContext, this, this);

      final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

      builder
            .setMessage(getResources().getString(R.string.duplicate_album_message))
            .setTitle(getResources().getString(R.string.duplicate_album_title)).setCancelable(false)
            .setIcon(R.drawable.port4droid)
            .setPositiveButton(getResources().getString(R.string.duplicate_album_title), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(final DialogInterface dialog, final int id) {
                  ppd.execute(album);
                  dialog.dismiss();
               }
            })
            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(final DialogInterface dialog, final int id) {
                  dialog.cancel();
               }
            });
      final AlertDialog alert = builder.create();
      alert.show();

   }

   public void registerInterface(final AlbumManagerInterface albumManagerInterface) {
      this.albumManagerInterface = albumManagerInterface;
   }

   public AlbumManagerInterface getAlbumManagerInterface() {
      return albumManagerInterface;
   }

   public void setMode(final int mode) {
   }

   /**
    * Loop index i is both the list position and the grid position, because the adapter serves
    * albums in list order. When updateView is true, the grid's check state is changed too, which
    * during an action mode also reaches onItemCheckedStateChanged.
    */
   public void selectAllAlbums(final boolean selectAll, final boolean updateView) {

      for (int i = 0; i < portfolioManaged.getAlbums().size(); i++) {
         final Album album = portfolioManaged.getAlbums().get(i);
         if (album != null) {
            album.setSelected(selectAll);
            if (updateView) {
               container.setItemChecked(i, selectAll);
            }
         }
      }
   }

   /**
    * Keeps the current ActionMode for notifySelected to update, and an activated flag read through
    * isMultiChoiceActivated.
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
         final MenuInflater inflater = mode.getMenuInflater();
         inflater.inflate(R.menu.main_menu_albums_multi, menu);
         // Stores the mode so notifySelected can change its title and menu; notifySelected
         // dereferences actionMode, so it must not run before this callback.
         actionMode = mode;
         return true;
      }

      @Override
      public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
         activated = true;
         return true;
      }

      @Override
      public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
         switch (item.getItemId()) {
         // Edit and duplicate act on the first selected album; notifySelected shows these items
         // only when exactly one album is selected.
         case R.id.editAlbum:
            albumEditDialog.show(container, getFirstSelected(portfolioManaged.getAlbums()));
            break;
         case R.id.deleteAlbums:
            deleteSelectedAlbums();
            break;
         case R.id.duplicateAlbums:
            duplicateAlbum(getFirstSelected(portfolioManaged.getAlbums()));
            break;
         case R.id.selectAllMode:
            selectAllAlbums(true, true);
            // The select-all and select-none items swap visibility, so only the one that still has
            // an effect is offered.
            mode.getMenu().findItem(R.id.selectAllMode).setVisible(false);
            mode.getMenu().findItem(R.id.selectNoneMode).setVisible(true);
            notifySelected();
            break;
         case R.id.selectNoneMode:
            selectAllAlbums(false, true);
            mode.getMenu().findItem(R.id.selectAllMode).setVisible(true);
            mode.getMenu().findItem(R.id.selectNoneMode).setVisible(false);
            notifySelected();
            break;
         default:
            break;
         }
         return true;
      }

      /**
       * Returns null when no album in the list is selected.
       */
      private Album getFirstSelected(final List<Album> list) {
         for (final Album album : Utils.safe(list)) {
            if (album.isSelected()) {
               return album;
            }
         }
         return null;
      }

      @Override
      public void onDestroyActionMode(final ActionMode mode) {
         // Only tiles currently laid out are grid children, so overlays are cleared on those;
         // selectAllAlbums(false, false) then clears the flag on every album without touching the
         // grid's check state.
         for (int i = 0; i < container.getChildCount(); i++) {
            ViewHolder vh = (ViewHolder) container.getChildAt(i).getTag();
            vh.imageView.showSelector(false);
         }
         selectAllAlbums(false, false);
         activated = false;
      }

      /**
       * Matches tiles by the view id that createView sets to the album id. Returns null when the
       * album's tile is not currently a grid child, such as when it is scrolled out of view.
       */
      private ViewHolder getViewByAlbum(final Album album) {
         ViewHolder vh = null;
         View v = null;
         for (int i = 0; i < container.getChildCount(); i++) {
            v = container.getChildAt(i);
            if (v.getId() == album.getId()) {
               vh = (ViewHolder) v.getTag();
               break;
            }
         }
         return vh;
      }

      @Override
      public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id, final boolean checked) {
         // The grid position indexes portfolioManaged directly, since the adapter serves albums in
         // that list's order.
         final Album album = portfolioManaged.getAlbums().get(position);
         album.setSelected(checked);
         ViewHolder vh = getViewByAlbum(album);
         if (vh != null) {
            vh.imageView.showSelector(checked);
         }

         notifySelected();
      }

      private int getAlbumsSelectedCount(final List<Album> list) {
         int count = 0;
         for (final Album album : Utils.safe(list)) {
            if (album.isSelected()) {
               count++;
            }
         }
         return count;
      }

      /**
       * Counts the selected flags, not the grid's checked items. For example, 3 of 5 selected
       * gives subtitle "3/5" and leaves only delete visible. With 0 selected all three actions are
       * hidden, and with 1 selected all three are shown.
       */
      public void notifySelected() {
         final int checkedCount = getAlbumsSelectedCount(portfolioManaged.getAlbums());

         actionMode.setTitle(getResources().getString(R.string.seleccion));
         actionMode.setSubtitle(checkedCount + "/" + portfolioManaged.getAlbums().size());
         switch (checkedCount) {
         case 0:
            actionMode.getMenu().findItem(R.id.duplicateAlbums).setVisible(false);
            actionMode.getMenu().findItem(R.id.editAlbum).setVisible(false);
            actionMode.getMenu().findItem(R.id.deleteAlbums).setVisible(false);
            break;
         case 1:
            actionMode.getMenu().findItem(R.id.duplicateAlbums).setVisible(true);
            actionMode.getMenu().findItem(R.id.editAlbum).setVisible(true);
            actionMode.getMenu().findItem(R.id.deleteAlbums).setVisible(true);
            break;
         default:
            actionMode.getMenu().findItem(R.id.duplicateAlbums).setVisible(false);
            actionMode.getMenu().findItem(R.id.editAlbum).setVisible(false);
            actionMode.getMenu().findItem(R.id.deleteAlbums).setVisible(true);

            break;
         }
      }
   }

   /**
    * Reads the live album list on every call, so changing that list takes effect on the next
    * notifyDataSetChanged or setAdapter; item ids are album ids.
    */
   public class AlbumManagerAdapter extends BaseAdapter {

      @Override
      public int getCount() {
         return portfolioManaged.getAlbums().size();
      }

      @Override
      public Object getItem(final int pos) {
         return portfolioManaged.getAlbums().get(pos);
      }

      @Override
      public long getItemId(final int pos) {
         return portfolioManaged.getAlbums().get(pos).getId();
      }

      @Override
      public View getView(final int pos, final View convertView, final ViewGroup parent) {
         return createView(portfolioManaged.getAlbums().get(pos), pos, convertView);
      }

   }

   /**
    * These process* methods let the background processes, which receive this component, reach the
    * registered interface. Each one dereferences albumManagerInterface, so registerInterface must
    * have been called before any process starts.
    */
   @Override
   public void processAlbumsFinished() {
      albumManagerInterface.processAlbumsFinished();
   }

   @Override
   public boolean processAlbumsDelete(final Album album) {
      return albumManagerInterface.processAlbumsDelete(album);

   }

   @Override
   public boolean processAlbumsUpdate(final Album album) {
      return albumManagerInterface.processAlbumsUpdate(album);
   }

   @Override
   public boolean processAlbumDuplicate(final Album albumToDuplicate) {
      return albumManagerInterface.processAlbumDuplicate(albumToDuplicate);
   }

   @Override
   public long processAlbumImportAddAlbum(final Album album) {
      return albumManagerInterface.processAlbumImportAddAlbum(album);
   }

   @Override
   public long processAlbumImportAddPhoto(final Photo photo, final Album album, final boolean onlyLinked)
         throws RegisterPictureException {
      return albumManagerInterface.processAlbumImportAddPhoto(photo, album, onlyLinked);
   }

   @Override
   public boolean processAlbumImportAddPhotoAsCover(final Photo photo, final Album album) {
      return albumManagerInterface.processAlbumImportAddPhotoAsCover(photo, album);
   }

   @Override
   public void processAlbumSelected(final Album album) {
      albumManagerInterface.processAlbumSelected(album);

   }

   @Override
   public List<Album> processReloadAlbums() {
      return albumManagerInterface.processReloadAlbums();
   }

   public MultiChoice getMultiChoice() {
      return multiChoice;
   }

   /**
    * Closes the shared image cache in MasterData and empties this component's own thumbnail cache.
    */
   public void clearImageCache() {
      MasterData.closeImageCache();
      memoryCache.clear();

   }

   /**
    * Listeners belong to one GridView instance, so this must run again whenever createContainer
    * builds a new grid.
    */
   private void registerEvents() {
      container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(final AdapterView<?> grid, final View view, final int pos, final long id) {
            // Clicks open the album only in SORTING_MODE_NORMAL.
            if (mode == SORTING_MODE_NORMAL) {
               if (intent == null) {
                  intent = new Intent(mContext, PhotosAlbumActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               }
               // The album id is sent under the "_id" key; because the intent is shared and
               // reused, each click overwrites the previous value before starting the activity.
               intent.putExtra("_id", portfolioManaged.getAlbums().get(pos).getId());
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
    * clearChoices resets the grid's check state. The extra setItemChecked on position 0 goes
    * through the grid's modal check handling; any exception it throws, such as when the list is
    * empty, is caught and ignored.
    */
   public void cancelMultiChoice() {
      container.clearChoices();
      try {
         container.setItemChecked(0, false);
      }
      catch (final Exception e) {
      }
   }

   /**
    * Returns null until albums have been loaded.
    */
   public Portfolio getPortfolio() {
      return portfolioManaged;
   }

   public List<Album> getAlbums() {
      return portfolioManaged.getAlbums();
   }

   @Override
   public void photosSelected(final List<Photo> selectedPictures) {

   }

   /**
    * Forwards the picked album to the interface's processAlbumSelected.
    */
   @Override
   public void albumSelected(final Album albumSelected) {
      albumManagerInterface.processAlbumSelected(albumSelected);
   }

   /**
    * With clearBefore, the old grid is removed and a new one is built, with its listeners attached
    * again, over an empty portfolio. Without it, albums are appended to the current portfolio,
    * unlike addAlbums, which replaces the list. In both cases the adapter is bound again at the
    * end.
    */
   public void addAlbumsToActualPortfolio(final List<Album> lista, final boolean clearBefore) {
      if (clearBefore) {
         this.removeAllViews();
         container = null; // para q se cree nuevo
         createContainer();
         registerEvents();
         portfolioManaged = new Portfolio();
      }
      if (portfolioManaged == null) {
         portfolioManaged = new Portfolio();
      }

      for (final Album album : Utils.safe(lista)) {
         album.reloadThumbnail();
         portfolioManaged.addAlbum(album);
      }

      //update UI
      container.setAdapter(adapter);

   }

}
