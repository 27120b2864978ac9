/*
 * Drives a three-screen picker inside a ViewFlipper: choose a source, then an album, then photos,
 * or instead select the URL entered in the URL picker. showImagePicker must run first; it looks up
 * the child views, stores them in static fields so static helpers such as showNext and
 * setImagesTitle can reach them, and wires every click handler. Opening a Flickr, 500px or Dropbox
 * album loads its first page through the matching helper, and nextPage appends later pages. Chosen
 * photos or, in directory-only mode, the chosen album go to the registered
 * ImagePickerCompInterface. indexSwitcher mirrors which screen the flipper shows so
 * restartPosition can return to the first one.
 */
package bratelix.portfolio4android.comp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.googlecode.flickrjandroid.photos.PhotoList;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.fivehundredpx.FivehundredpxHelper;
import bratelix.portfolio4android.flickr.FlickrHelper;
import bratelix.portfolio4android.interfaces.DropboxPhotoListReadyListener;
import bratelix.portfolio4android.interfaces.FivehundredpxPhotoListReadyListener;
import bratelix.portfolio4android.interfaces.IPhotoListReadyListener;
import bratelix.portfolio4android.interfaces.ImagePickerCompInterface;
import bratelix.portfolio4android.interfaces.PaginationPhotoInterface;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.BitmapUtils;
import bratelix.portfolio4android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerComp extends LinearLayout implements ImagePicker.AllSelectedButton, PaginationPhotoInterface {

    private static final String TAG = ImagePickerComp.class.toString();
    private Context mContext;
    /**
     * Views are held in static fields so the static methods below can reach them; each
     * showImagePicker call overwrites them, so they refer to the most recently shown picker, and
     * the static methods fail with a null reference if called before it.
     */
    private static TextView labelAlbums, labelImages;
    /**
     * The four pickers are set by showImagePicker; the album and image pickers are used by the
     * click handlers and nextPage, and the source picker owns the source list that selection
     * walks.
     */
    public static AlbumPicker ap;
    public static ImagePicker ip;
    public static URLPicker up;
    public static SourcePicker sp;
    private static ImageButton buttonBackImages, buttonSelectURL, buttonSelect, buttonReloadAlbums;
    private ImageButton buttonBackAlbums;
    /**
     * Holds the URL-add and reload buttons; its tag records which one is currently shown.
     */
    private static ViewFlipper buttonURLReloadFlipper;
    private ImagePickerCompInterface ipci;
    private static Button buttonSelectAll;
    /**
     * Tag values stored on buttonURLReloadFlipper by showURLSelectButton and
     * showReloadSelectButton.
     */
    private static final String TAG_ADD = "ADD";
    private static final String TAG_RELOAD = "RELOAD";
    public static ViewFlipper switcher;
    /**
     * Mirrors the flipper's screen: 0 source, 1 album, 2 pictures. Static, so it is shared by
     * every instance and outlives one showing.
     */
    private static int indexSwitcher = 0;
    private static final int INDEX_SELECT_SOURCE = 0;
    private static final int INDEX_SELECT_ALBUM = 1;
    private static final int INDEX_SELECT_PICTURES = 2;
    /**
     * When true an album is the result: opening one hands it to ipci instead of showing its
     * photos, and remote loads ask for 9999 photos in one page.
     */
    private boolean allowOnlyDirs;
    /**
     * -1 means no fixed source; any other value hides the album back button so the user cannot
     * return to source choice.
     */
    private int sourceKind = -1;
    /**
     * Page last requested for the open album; reset to 1 when an album is opened and advanced by
     * nextPage.
     */
    private int pageNumber = 0;
    /**
     * Page size for remote loads and for the image picker.
     */
    private int resultsPerPage = 25;

    public ImagePickerComp getInstance() {
        return this;
    }

    public ImagePickerComp(Context context) {
        super(context);
        mContext = context;
    }

    public ImagePickerComp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Must run after the layout is inflated, since every view is looked up by id, and before any
     * static method here. sourceKind is stored before registerEvents so that method can hide the
     * album back button, and the picker's pagination callback and page size are set before any
     * album can be opened.
     */
    public void showImagePicker(int sourceKind) {

        switcher = (ViewFlipper) findViewById(R.id.imageSelectDialogSwitcher);
        labelImages = (TextView) findViewById(R.id.labelImages);
        labelAlbums = (TextView) findViewById(R.id.labelAlbums);
        ip = (ImagePicker) findViewById(R.id.imagePicker);
        ap = (AlbumPicker) findViewById(R.id.albumPicker);
        up = (URLPicker) findViewById(R.id.urlPicker);
        sp = (SourcePicker) findViewById(R.id.sourcePicker);

        this.sourceKind = sourceKind;

        ip.setPaginationPhotoInterface(this);
        ip.setResultsPerPage(resultsPerPage);

        registerEvents();

        // Passes the requested source kind, or -1, on to the source picker.
        sp.startActivity(sourceKind);

    }

    /**
     * Uses -1, so the album screen keeps its back button.
     */
    public void showImagePicker() {
        showImagePicker(-1);
    }


    /**
     * Static; usable only after showImagePicker has set labelImages.
     */
    public static void setImagesTitle(String title) {
        labelImages.setText(title);
    }

    public static void setAlbumsTitle(String title) {
        labelAlbums.setText(title);
    }

    public void registerInterface(ImagePickerCompInterface ipci) {
        this.ipci = ipci;
    }

    public List<Source> getListSources() {
        return sp.getListSources();
    }

    /**
     * Walks every source, album and photo in list order, so the result is grouped by source then
     * album. Selections in albums the user has already left are included too, since only
     * initSelectedPhotos clears them.
     */
    public List<Photo> getSelectedPhotos() {
        List<Photo> list = new ArrayList<Photo>();
        for (Source pojoSource : Utils.safe(sp.getListSources())) {
            for (Album pojoAlbum : Utils.safe(pojoSource.getListAlbum())) {
                for (Photo pojoPhoto : Utils.safe(pojoAlbum.getPhotos())) {
                    if (pojoPhoto.isSelected())
                        list.add(pojoPhoto);
                }
            }
        }
        return list;
    }

    /**
     * Clears the selected flag on every photo of every source; called when leaving the pictures
     * screen so a selection does not carry into another album.
     */
    public void initSelectedPhotos() {
        for (Source pojoSource : Utils.safe(sp.getListSources())) {
            for (Album pojoAlbum : Utils.safe(pojoSource.getListAlbum())) {
                for (Photo pojoPhoto : Utils.safe(pojoAlbum.getPhotos())) {
                    if (pojoPhoto.isSelected())
                        pojoPhoto.setSelected(false);
                }
            }
        }
    }

    /**
     * Looks up the buttons and attaches all click handlers; it runs on each showImagePicker call,
     * and setOnClickListener replaces any earlier listener rather than adding to it.
     */
    private void registerEvents() {
        buttonBackImages = (ImageButton) findViewById(R.id.backButtonImages);
        buttonBackImages.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back uses the right-push animations, the reverse of manageAlbum's left push, and
                // drops the whole photo selection after moving.
                switcher.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_out));
                switcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_in));
                showPrev();
                initSelectedPhotos();
            }
        });

        buttonBackAlbums = (ImageButton) findViewById(R.id.backButtonAlbums);
        buttonBackAlbums.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switcher.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_out));
                switcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_in));
                showPrev();
            }
        });

        // With a fixed source kind, going back from albums to source choice is not offered.
        if (sourceKind != -1) {
            buttonBackAlbums.setVisibility(View.INVISIBLE);
        }

        buttonURLReloadFlipper = (ViewFlipper) findViewById(R.id.buttonURLReloadFlipper);

        buttonSelectAll = (Button) findViewById(R.id.selectAllImages);
        buttonSelectAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles: if every photo is already selected all are cleared, otherwise all are
                // selected.
                if (ip.isAllSelected()) {
                    ip.selectAll(false);
                } else {
                    ip.selectAll(true);
                }
            }
        });

        buttonSelect = (ImageButton) findViewById(R.id.selectImages);
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("TestListSelected", "buttonSelect clicked!!");
                // Without a registered interface the click only logs; otherwise an empty selection
                // shows a toast instead of calling photosSelected.
                if (null == ipci) {
                    Log.e(TAG, "ipci no declarado!!");
                } else {
                    List<Photo> list = getSelectedPhotos();
                    if (!list.isEmpty()) {
                        ipci.photosSelected(list);
                    } else {
                        Toast.makeText(mContext, R.string.no_photo_selected, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        buttonReloadAlbums = (ImageButton) findViewById(R.id.reloadAlbums);
        buttonReloadAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current source, then rebinds its album list to the album picker by
                // using the current source as an index into the source list, and refreshes the
                // album list view.
                sp.reloadData(sp.getCurrentSource());
                sp.setListAlbums(sp.getListSources().get(sp.getCurrentSource()).getListAlbum(),
                        sp.getCurrentSource());
                ap.notifyDataSetChanged();
            }
        });

        buttonSelectURL = (ImageButton) findViewById(R.id.selectURL);
        buttonSelectURL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null == ipci) {
                    Log.e(TAG, "ipci no declarado!!");
                } else {
                    // An invalid URL only shows a dialog. A valid one becomes a single Photo of
                    // source kind URL, with the URL's file name used as both title and file name.
                    String URL = up.getSelectedURL();
                    if (!BitmapUtils.checkIsValidURL(URL)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setIcon(getResources().getDrawable(R.drawable.port4droid));
                        builder.setTitle(getResources().getString(R.string.URL));
                        builder.setMessage(getResources().getString(R.string.URL_not_valid));
                        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        List<Photo> photos = new ArrayList<Photo>();
                        Photo p = new Photo();
                        p.setSource(Source.createSource(Source.KIND_URL));
                        String name = Utils.getFileNameOfURL(URL);
                        p.setTitle(name);
                        p.setFileName(name);
                        p.setImageUrl(URL);
                        photos.add(p);
                        ipci.photosSelected(photos);
                    }
                }
            }
        });

        // Remote kinds load the first page of the clicked album before showing it; other kinds
        // show it at once.
        ap.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (null != ap && null != ap.getSource() && null != ap.getSource().getListAlbum() && ap.getSource().getListAlbum().size() >= position) {
                    if (position < ap.getSource().getListAlbum().size()) {
                        // A local, so a load that returns late fills the album it was asked for.
                        final Album album = ap.getSource().getListAlbum().get(position);
                        int kind = ap.getSource().getKind();
                        // Flickr, 500px and Dropbox load their photos remotely before showing the album
                        if (kind == Source.KIND_FLICKR || kind == Source.KIND_500PX || kind == Source.KIND_DROPBOX) {
                            // In directory-only mode, clicking the album whose name matches the
                            // recientes string does nothing.
                            if (album.getName().equals(mContext.getString(R.string.recientes)) && allowOnlyDirs) {
                            } else {
                                // A click while that source's helper reports fetching is dropped
                                // rather than starting a second load.
                                if (kind == Source.KIND_FLICKR && FlickrHelper.fetching) {
                                } else if (kind == Source.KIND_500PX && FivehundredpxHelper.fetching) {
                                } else if (kind == Source.KIND_DROPBOX && DropboxHelper.fetching) {
                                } else {
                                    // Loading indicator: a new copy of the thumbnail becomes the
                                    // background and the loading resource becomes the centered
                                    // image; the same copy is put back when the photos arrive.
                                    final ImageView iv = (ImageView) view.findViewById(R.id.thumbnailGallery);
                                    Drawable draw = null;
                                    if (null == iv.getDrawable()) {
                                        draw = null;
                                    } else {
                                        draw = iv.getDrawable().getConstantState().newDrawable();
                                    }
                                    final Drawable drawable = draw;
                                    if (null != drawable) {
                                        iv.setScaleType(ImageView.ScaleType.CENTER);
                                        iv.setBackgroundDrawable(drawable);
                                        iv.setImageResource(R.drawable.loading);
                                    }
                                    AnimationDrawable anim = null;
                                    // When the thumbnail was empty nothing was replaced, the view
                                    // still has no drawable, and no animation starts; otherwise
                                    // the cast assumes the loading resource is an
                                    // AnimationDrawable.
                                    if (null == iv.getDrawable()) {
                                        anim = null;
                                    } else {
                                        anim = (AnimationDrawable) iv.getDrawable();
                                    }
                                    final AnimationDrawable animationDrawable = anim;
                                    if (null != animationDrawable)
                                        animationDrawable.start();

                                    // Every open starts at page 1 so nextPage continues from here;
                                    // in directory-only mode a page size of 9999 asks for the
                                    // whole album at once, since manageAlbum then returns the
                                    // album without showing the paging picture screen.
                                    pageNumber = 1;
                                    int resultsPerPageExec = resultsPerPage;
                                    if (allowOnlyDirs)
                                        resultsPerPageExec = 9999;

                                    if (ap.getSource().getKind() == Source.KIND_FLICKR) {
                                        FlickrHelper.loadFlickrPhotosFromAlbum(mContext, album.getPhotosetId(), new IPhotoListReadyListener() {
                                            @Override
                                            public void onPhotoListReady(PhotoList photoList, boolean cached) {
                                                // Runs when the helper delivers: the album's photos
                                                // are replaced, the album is shown or returned, and
                                                // the thumbnail is restored only if it was swapped.
                                                album.setPhotos(FlickrHelper.photoListToPhoto(photoList));
                                                manageAlbum(album);
                                                if (null != drawable) {
                                                    animationDrawable.stop();
                                                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                    iv.setImageDrawable(drawable);
                                                    iv.setBackgroundDrawable(null);
                                                }
                                            }
                                        }, resultsPerPageExec, pageNumber);
                                    } else if (ap.getSource().getKind() == Source.KIND_500PX) {
                                        FivehundredpxHelper.load500pxPhotosFromAlbum(mContext, album.getPhotosetId(), new FivehundredpxPhotoListReadyListener() {
                                            @Override
                                            public void onPhotoListReady(List<Photo> photos) {
                                                // Same steps as the Flickr branch, with the helper
                                                // already returning Photo objects.
                                                album.setPhotos(photos);
                                                manageAlbum(album);
                                                if (null != drawable) {
                                                    animationDrawable.stop();
                                                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                    iv.setImageDrawable(drawable);
                                                    iv.setBackgroundDrawable(null);
                                                }
                                            }
                                        }, resultsPerPageExec, pageNumber);
                                    } else if (ap.getSource().getKind() == Source.KIND_DROPBOX) {
                                        DropboxHelper.loadDropboxPhotosFromFolder(mContext, album.getPhotosetId(), new DropboxPhotoListReadyListener() {
                                            @Override
                                            public void onPhotoListReady(List<Photo> photos) {
                                                album.setPhotos(photos);
                                                manageAlbum(album);
                                                if (null != drawable) {
                                                    animationDrawable.stop();
                                                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                    iv.setImageDrawable(drawable);
                                                    iv.setBackgroundDrawable(null);
                                                }
                                            }
                                        }, resultsPerPageExec, pageNumber);
                                    }
                                }
                            }
                        } else {
                            // Other source kinds need no remote load here; the album is used as
                            // is.
                            manageAlbum(album);
                        }
                    }
                }
            }
        });
        // Registers this component with the image picker as its listener.
        ip.registerInterface(this);
    }

    /**
     * In directory-only mode the album goes straight to ipci, which must be registered by then;
     * otherwise the image picker is reset, given the album and its title, and the flipper slides
     * left to the pictures screen.
     */
    private void manageAlbum(Album album) {
        if (allowOnlyDirs) {
            ipci.albumSelected(album);
        } else {
            ip.init();
            ip.setAlbum(album);
            setImagesTitle(album.getName());
            switcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in));
            switcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out));
            showNext();
            Log.d(TAG, "showNext()");
        }
    }

    /**
     * Shows the select_none text when selectAll is true and select_all otherwise, so the label
     * names the action the next click of buttonSelectAll performs.
     */
    public void selectAllButton(boolean selectAll) {
        String text = getResources().getString(R.string.select_all);
        if (selectAll) {
            text = getResources().getString(R.string.select_none);
        }
        buttonSelectAll.setText(text);
    }

    /**
     * showNext toggles the flipper only when the wanted button is not already marked in the tag,
     * so repeat calls do nothing. The tag starts null, so the first call of either method flips.
     */
    public static void showURLSelectButton() {
        if (null == buttonURLReloadFlipper.getTag() || !buttonURLReloadFlipper.getTag().equals(TAG_ADD)) {
            buttonURLReloadFlipper.setTag(TAG_ADD);
            buttonURLReloadFlipper.showNext();

        }
    }

    /**
     * Mirror of showURLSelectButton for the reload button.
     */
    public static void showReloadSelectButton() {
        if (null == buttonURLReloadFlipper.getTag() || !buttonURLReloadFlipper.getTag().equals(TAG_RELOAD)) {
            buttonURLReloadFlipper.setTag(TAG_RELOAD);
            buttonURLReloadFlipper.showNext();
        }
    }

    public void clearCache() {
        ip.clearCache();
    }

    /**
     * Forwarded to the source picker only if showImagePicker has already set it; showImagePicker
     * itself does not forward it, so call this afterwards for the source picker to see it.
     */
    public void setAllowOnlyDirs(boolean allowOnlyDirs) {
        this.allowOnlyDirs = allowOnlyDirs;
        if (null != sp)
            sp.setAllowOnlyDirs(allowOnlyDirs);
    }

    /**
     * Advances the flipper and the index together; the index goes 0 to 1 to 2 and stays at 2.
     */
    public static void showNext() {
        switcher.showNext();
        if (indexSwitcher == INDEX_SELECT_ALBUM)
            indexSwitcher = INDEX_SELECT_PICTURES;
        else if (indexSwitcher == INDEX_SELECT_SOURCE)
            indexSwitcher = INDEX_SELECT_ALBUM;
    }

    /**
     * The index is lowered before the flipper moves back; at the source screen it stays 0.
     */
    public static void showPrev() {
        if (indexSwitcher == INDEX_SELECT_ALBUM)
            indexSwitcher = INDEX_SELECT_SOURCE;
        else if (indexSwitcher == INDEX_SELECT_PICTURES)
            indexSwitcher = INDEX_SELECT_ALBUM;
        switcher.showPrevious();
    }

    /**
     * Returns to the source screen: one step back from albums, two from pictures, none from
     * source.
     */
    public static void restartPosition() {
        switch (indexSwitcher) {
            case INDEX_SELECT_ALBUM:
                showPrev();
                break;
            case INDEX_SELECT_PICTURES:
                showPrev();
                showPrev();
                break;
        }
        Log.d(TAG, "indexSwitcher: " + indexSwitcher);
    }

    /**
     * Fetches the following page at resultsPerPage and appends it to the album's existing photo
     * list, which must be non-null. pageNumber still advances for kinds other than Flickr, 500px and Dropbox, but
     * nothing is loaded.
     */
    @Override
    public void nextPage(final Album album) {
        // Shared counter, so pages follow on from the open: opening the album asked for page 1,
        // the first nextPage asks for page 2, always at resultsPerPage and never 9999.
        pageNumber++;
        // The source kind comes from the album picker's current source, not from the album passed
        // in.
        if (ap.getSource().getKind() == Source.KIND_FLICKR) {
            FlickrHelper.loadFlickrPhotosFromAlbum(mContext, album.getPhotosetId(), new IPhotoListReadyListener() {
                @Override
                public void onPhotoListReady(PhotoList photoList, boolean cached) {
                    List<Photo> photos = FlickrHelper.photoListToPhoto(photoList);
                    // Appends rather than replaces, then rebinds the album and refreshes the
                    // adapter so the new photos appear.
                    album.getPhotos().addAll(photos);
                    ip.setAlbum(album);
                    ip.getCustomAdapter().notifyDataSetChanged();
                }
            }, resultsPerPage, pageNumber);
        } else if (ap.getSource().getKind() == Source.KIND_500PX) {
            FivehundredpxHelper.load500pxPhotosFromAlbum(mContext, album.getPhotosetId(), new FivehundredpxPhotoListReadyListener() {
                @Override
                public void onPhotoListReady(List<Photo> photos) {
                    album.getPhotos().addAll(photos);
                    ip.setAlbum(album);
                    ip.getCustomAdapter().notifyDataSetChanged();
                }
            }, resultsPerPage, pageNumber);
        } else if (ap.getSource().getKind() == Source.KIND_DROPBOX) {
            DropboxHelper.loadDropboxPhotosFromFolder(mContext, album.getPhotosetId(), new DropboxPhotoListReadyListener() {
                @Override
                public void onPhotoListReady(List<Photo> photos) {
                    album.getPhotos().addAll(photos);
                    ip.setAlbum(album);
                    ip.getCustomAdapter().notifyDataSetChanged();
                }
            }, resultsPerPage, pageNumber);
        }
    }
}
