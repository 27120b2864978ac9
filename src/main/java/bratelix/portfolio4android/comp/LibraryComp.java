/*
 * A popup window that hosts an image picker, passes a chosen album to the album manager, and sends
 * chosen photos to a background copy process. Construction inflates the picker layout and
 * registers this object as the picker's listener. show places the window near the top right and
 * asks the picker to open a source kind. The application's add-pictures setting decides whether
 * photos are linked, copied, or whether a dialog asks the user. When the copy process calls
 * processPicturesFinished, the sources are reloaded and every selection is cleared.
 */
package bratelix.portfolio4android.comp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.ui.CopyLinkFragmentDialog;
import bratelix.portfolio4android.comp.ui.ImagePickerComp;
import bratelix.portfolio4android.comp.ui.SourcePicker;
import bratelix.portfolio4android.interfaces.ImagePickerCompInterface;
import bratelix.portfolio4android.interfaces.ProcessPicturesInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.process.ProcessPicturesCopy;
import bratelix.portfolio4android.quickaction.PopupWindows;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

import java.util.List;

public class LibraryComp extends PopupWindows implements
		ImagePickerCompInterface, ProcessPicturesInterface {

	private static final String TAG = LibraryComp.class.getName();

	private Context mContext;

	private AlbumManagerComp amc;

	private PictureManagerComp pmc;
	
	private PortfolioManagerComp tmc;

	private int posX, posY;

	/**
	 * Used as the vertical position of the window in show.
	 */
	private int MARGIN_BETWEEN_COMPONENTS = 50;

	private boolean allowOnlyDirs = false;

	private String titleSelectAlbum = "";

	private static final int WIDTH = 320;

	private static final int HEIGHT = 410;

	private LayoutInflater inflater = null;

	/**
	 * Holds the kind last passed to show; the no-argument show and the constructors use -1.
	 */
	private int sourceKind = -1;

	public LibraryComp(Context context) {
		super(context);
		mContext = context;

		init();
	}

	public LibraryComp(Context context, AttributeSet attr) {
		super(context);

		this.mContext = context;
		init();
	}

	/**
	 * The flag must be stored before init runs, because init passes it on to both the source
	 * picker and the image picker.
	 */
	public LibraryComp(Context context, boolean allowOnlyDirs) {
		super(context);
		this.mContext = context;
		this.allowOnlyDirs = allowOnlyDirs;
		sourceKind = -1;
		init();
	}

	private void init() {

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The inflated root is also the ImagePickerComp that getImagePickerComp casts to, so the
		// root of this layout must be that class.
		mRootView = (ViewGroup) inflater
				.inflate(R.layout.image_select_dialog, null);

		((SourcePicker) mRootView.findViewById(R.id.sourcePicker))
				.setAllowOnlyDirs(allowOnlyDirs);

		((SourcePicker) mRootView.findViewById(R.id.sourcePicker))
				.setTitleSelectAlbum(titleSelectAlbum);

		// titleSelectAlbum is still empty at this point, so setTitleSelectAlbum must be called
		// later to give the source picker a real title.
		String selectSource = mContext.getString(R.string.select_source);

		((TextView) mRootView.findViewById(R.id.select_source))
				.setText(selectSource);

		setContentView(mRootView);

		setWidth(WIDTH);
		setHeight(HEIGHT);

		// Registering here routes albumSelected and photosSelected from the picker back to this
		// class.
		getImagePickerComp().registerInterface(this);

		getImagePickerComp().setAllowOnlyDirs(allowOnlyDirs);

	}

	public ImagePickerComp getImagePickerComp() {
		return (ImagePickerComp) mRootView;
	}

	public void setImagePickerComp(ImagePickerComp sc) {
		this.mRootView = sc;
	}

	public void show() {
		show(-1);
	}

	/**
	 * The position is recomputed on every call; for example, a device width of 1280 gives posX
	 * 1120 and posY 50.
	 */
	public void show(int sourcekind) {

		mRootView.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.incoming));

		preShow();

		this.sourceKind = sourcekind;

		posX = MasterData.deviceWidth - 160;
		posY = MARGIN_BETWEEN_COMPONENTS;

		// If there is no window, nothing is shown, but the picker is still asked to open the
		// source kind.
		if (mWindow != null) {
			mWindow.showAtLocation(new View(mContext), Gravity.NO_GRAVITY, posX, posY);
		}

		((ImagePickerComp) mRootView).showImagePicker(sourcekind);

	}

	@Override
	public void albumSelected(Album as) {
		// The album manager must be set through setAlbumManagerComp before any album is picked.
		amc.albumSelected(as);
	}

	@Override
	public void photosSelected(final List<Photo> selectedPhotos) {

		String type = Portfolio4androidApplication.getApplication()
				.getAddPicturesType();
		// Setting "1" links only, "2" copies, and any other value looks at where the photos come
		// from: if any came from the device, a dialog asks; otherwise they are copied.
		if ((type.equals("1")) || (type.equals("2"))) {

			boolean onlyLinked = false;

			if (type.equals("1")) {
				onlyLinked = true;
			}

			executePicturesAdd(selectedPhotos, onlyLinked);

		} else {

			// check if a picture is from device
			boolean isThereSomeFromDevice = false;

			for (Photo p : selectedPhotos) {

				if (p.isFromDevice()) {
					isThereSomeFromDevice = true;
					break;
				}

			}

			if (isThereSomeFromDevice) {

				Log.d(TAG, "from device");

				// The dialog's link-or-copy choice is read only when it is dismissed, so the add
				// starts after the user closes it.
				final CopyLinkFragmentDialog copyLink = new CopyLinkFragmentDialog(
						mContext);
				copyLink.show();

				copyLink.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						executePicturesAdd(selectedPhotos,
								copyLink.onlyLinked());

					}
				});

			} else {

				Log.d(TAG, "no device");
				executePicturesAdd(selectedPhotos, false);

			}
		}

	}

	private void executePicturesAdd(final List<Photo> selectedPhotos,
			boolean onlyLinked) {

		ImagePickerComp.showPrev();
		ImagePickerComp.showPrev();

		// dismiss clears the picker cache and resets its position before the copy process starts.
		dismiss();

		ProcessPicturesCopy add = new ProcessPicturesCopy(selectedPhotos,
				(Activity) mContext, this, pmc);
		add.execute(onlyLinked);

	}

	/**
	 * Clears the selected flag on every photo of every album in every source, then resets the
	 * select-all button and ip.
	 */
	public void initSelected() {

		for (Source s : Utils.safe(getImagePickerComp().getListSources())) {

			for (Album a : Utils.safe(s.getListAlbum())) {

				for (Photo p : Utils.safe(a.getPhotos())) {

					p.setSelected(false);
				}
			}

		}

		getImagePickerComp().selectAllButton(false);

		getImagePickerComp().ip.selectAll(false);

	}

	public void reloadDir() {

		reloadDir(-99);
	}

	// -99 reloads both sources KIND_P4D and KIND_TABLET
	public void reloadDir(int source) {

		// The kinds KIND_P4D and KIND_TABLET are also positions in the source list, so it must hold
		// at least five entries.
		// Nothing reloads until the picker's adapter exists.
		if (ImagePickerComp.ap != null) {

			// The album list is set to null so the source's albums are built again when
			// startActivity runs.
			if (source == -99 || source == Source.KIND_P4D) {
				ImagePickerComp.ap.initSource(Source.KIND_P4D);

				ImagePickerComp.sp.getListSources().get(Source.KIND_P4D)
						.setListAlbum(null);

				ImagePickerComp.sp.startActivity(Source.KIND_P4D);

				ImagePickerComp.ap.notifyDataSetChanged();
			}
			if (source == -99 || source == Source.KIND_TABLET) {
				ImagePickerComp.ap.initSource(Source.KIND_TABLET);

				ImagePickerComp.sp.getListSources().get(Source.KIND_TABLET)
						.setListAlbum(null);

				ImagePickerComp.sp.startActivity(Source.KIND_TABLET);
			}
		}

	}

	/**
	 * Counts selected photos across all sources and albums; for example, two albums with three and
	 * one selected photos give 4.
	 */
	public int getNumSelected() {

		int r = 0;
		for (Source s : Utils.safe(getImagePickerComp().getListSources())) {

			for (Album a : Utils.safe(s.getListAlbum())) {

				for (Photo p : Utils.safe(a.getPhotos())) {

					if (p.isSelected()) {
						r++;
					}
				}

			}

		}

		return r;
	}

	/**
	 * Runs when the copy process ends: first both sources reload through -99, then all selections
	 * are cleared.
	 */
	@Override
	public void processPicturesFinished() {

		reloadDir();
		initSelected();

	}

	public void setPictureManagerComp(PictureManagerComp pmc) {
		this.pmc = pmc;
	}

	public void setAlbumManagerComp(AlbumManagerComp amc) {
		this.amc = amc;
	}
	

	public void setPortfolioManagerComp(PortfolioManagerComp tmc) {
		this.tmc = tmc;
	}

	public PictureManagerComp getPictureManagerComp() {
		return pmc;
	}

	public void hide() {

		dismiss();

	}

	/**
	 * hide and executePicturesAdd both go through this method, so the cache clear and position
	 * reset happen before the window closes.
	 */
	@Override
	public void dismiss() {

		getImagePickerComp().clearCache();
		ImagePickerComp.restartPosition();

		super.dismiss();

	}

	public void setTitleSelectAlbum(String titleSelectAlbum) {
		this.titleSelectAlbum = titleSelectAlbum;
		((SourcePicker) mRootView.findViewById(R.id.sourcePicker))
				.setTitleSelectAlbum(titleSelectAlbum);
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	/**
	 * For example, a device of 1280 by 800 gives posX 960 and posY 480.
	 */
	public void setPosCenter() {
		posX = MasterData.deviceWidth - WIDTH;
		posY = MasterData.deviceHeight - 320;
	}

}
