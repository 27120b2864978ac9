/*
 * Builds the action bar menu for the activity it was given and runs the chosen item. prepareMenu
 * picks the menu from the activity's class and, on MainActivity, from the selected tab. It
 * inflates that menu with the shared main_menu and removes the items that screen lacks. Slide
 * shows get their album through ObjectTransporter and their start photo through the pos extra.
 */
package bratelix.portfolio4android.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import bratelix.portfolio4android.AlbumsPortfolioActivity;
import bratelix.portfolio4android.MainActivity;
import bratelix.portfolio4android.PhotosAlbumActivity;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.comp.AlbumManagerComp;
import bratelix.portfolio4android.comp.PictureManagerComp;
import bratelix.portfolio4android.comp.SlideShowAutoMode;
import bratelix.portfolio4android.comp.SlideShowCurlMode;
import bratelix.portfolio4android.comp.SlideShowPortfolios;
import bratelix.portfolio4android.comp.SlideShowSliderMode;
import bratelix.portfolio4android.comp.ui.TutorialPopupMenu;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.fragment.AlbumsFragment;
import bratelix.portfolio4android.fragment.PortfoliosFragment;
import bratelix.portfolio4android.fragment.PreferencesFragment;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Source;

import java.util.ArrayList;

/**
 * Elige y rellena el menu del ActionBar de cada pantalla y ejecuta sus opciones.
 * MainActivity sigue la pestaña seleccionada (albumes, portfolios, libreria).
 */
public class ActionBarManager {

	/**
	 * Pantalla puesta por el ultimo fragment creado (0 albumes/portfolios, 2 libreria).
	 */
	public static int actionBarScreen = 0;
	/**
	 * 0 normal, 3 ordenando fotos (lo pone PictureManagerComp.setMode).
	 */
	public static int actionBarMode = 0;

	/** La ayuda no tiene id en R, se añade desde aqui */
	private static final int HELP = Menu.FIRST;

	/**
	 * Fixed for the manager's life; every cast below assumes an item appears only on the activity
	 * type that owns it.
	 */
	private Activity activity;

	public ActionBarManager(Activity activity) {
		this.activity = activity;
	}

	public void prepareMenu(Menu menu, MenuInflater inflater) {
		// las presentaciones ya vienen con slide_show_manual inflado
		if (activity instanceof SlideShowSliderMode || activity instanceof SlideShowPortfolios) {
			// la de portfolios no tiene un album que reproducir
			menu.findItem(R.id.play_slide_eshow).setVisible(activity instanceof SlideShowSliderMode);
			// Returning before menu.clear() keeps the slide show's menu and changes only the play
			// item's visibility.
			return;
		}
		// Other screens start from an empty menu each time, so repeated calls never stack items.
		menu.clear();
		if (activity instanceof PhotosAlbumActivity) {
			// ordenando solo se guarda o se cancela
			if (actionBarMode == 3) {
				// Inflated alone, without main_menu, unlike every other screen here.
				inflater.inflate(R.menu.main_menu_sort, menu);
			} else {
				inflate(menu, inflater, R.menu.main_menu_photos_album, R.id.searchPictures);
			}
		} else if (activity instanceof AlbumsPortfolioActivity) {
			inflate(menu, inflater, R.menu.main_menu_albums_portfolio, R.id.searchPictures, R.id.addPictures);
			// solo la presentacion de los albumes del portfolio
			menu.findItem(R.id.magazine).setVisible(false);
			menu.findItem(R.id.auto).setVisible(false);
		} else {
			// Any other activity is taken to be MainActivity, and a tab that is neither library
			// nor portfolios gets the albums menu.
			switch (((MainActivity) activity).getSelectedFragmentIndex()) {
			case MainActivity.FragmentList.INDEX_LIBRARY:
				inflate(menu, inflater, R.menu.main_menu_library);
				break;
			case MainActivity.FragmentList.INDEX_PORTFOLIOS:
				inflate(menu, inflater, R.menu.main_menu_portfolios, R.id.searchPictures, R.id.addPictures, R.id.action_slideshow);
				break;
			default:
				inflate(menu, inflater, R.menu.main_menu_albums, R.id.searchPictures, R.id.addPictures, R.id.action_slideshow);
			}
			// Help is added only on MainActivity tabs, after all the inflated items.
			menu.add(Menu.NONE, HELP, Menu.NONE, R.string.help).setIcon(R.drawable.ic_action_help);
		}
	}

	/**
	 * Menu de la pantalla seguido de main_menu, sin los items que la pantalla no usa.
	 */
	private static void inflate(Menu menu, MenuInflater inflater, int screenMenu, int... quitar) {
		// main_menu is inflated after the screen menu, so its items follow; the removals run last
		// so they can take out items from either menu.
		inflater.inflate(screenMenu, menu);
		inflater.inflate(R.menu.main_menu, menu);
		for (int id : quitar) {
			menu.removeItem(id);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button just finishes the activity, going back to the screen below it.
			activity.finish();
			break;
		case HELP:
			new TutorialPopupMenu(activity).show();
			break;
		case R.id.settings:
			activity.startActivity(new Intent(activity, PreferencesFragment.class));
			break;
		case R.id.addAlbum:
			// These reach the managers through static fields of the fragments, not through this
			// activity.
			AlbumsFragment.amc.addAlbum();
			break;
		case R.id.importarAlbum:
			// selector de carpetas; el album elegido llega a AlbumsFragment.processAlbumSelected
			AlbumsFragment.amc.getLibraryComp().show();
			break;
		case R.id.addPortfolio:
			PortfoliosFragment.tmc.addPortfolio();
			break;
		case R.id.addAlbums:
			// un portfolio solo agrupa albumes de la app
			portfolioAlbums().getLibraryComp().show(Source.KIND_P4D);
			break;
		case R.id.addPictures:
			pictures().getLibraryComp().show();
			break;
		case R.id.searchAll:
			// sin texto se listan todas las fotos
			((MainActivity) activity).getFragmentLibrary().searchPhotosByText("");
			break;
		case R.id.ordenarFotos:
			// Mode 3 is the sort mode; while actionBarMode is 3, prepareMenu shows only the save
			// and cancel menu.
			pictures().setMode(3);
			break;
		case R.id.saveSortedImages:
			// The new order is written to the database before leaving sort mode.
			pictures().setOrderToDB();
			pictures().setMode(PictureManagerComp.MODE_NORMAL);
			break;
		// Only the PhotosAlbumActivity sort menu has this item, so the cast below holds.
		case R.id.cancelSortedImages:
			// se recarga el orden guardado en BD
			int idAlbum = ((PhotosAlbumActivity) activity).getPhotoAlbumFragment().getAlbum();
			pictures().addPicturesToActualAlbum(DbFactory.getPhotosByAlbum(idAlbum), true);
			pictures().setMode(PictureManagerComp.MODE_NORMAL);
			break;
		case R.id.slideshow:
			// On a portfolio screen the slide show covers its albums; elsewhere it plays the
			// current album from its first photo.
			if (activity instanceof AlbumsPortfolioActivity) {
				// solo los albumes con fotos: cada pagina muestra las de su album
				ObjectTransporter.albums = new ArrayList<Album>();
				for (Album album : portfolioAlbums().getAlbums()) {
					if (!album.getPhotos().isEmpty()) {
						ObjectTransporter.albums.add(album);
					}
				}
				activity.startActivity(new Intent(activity, SlideShowPortfolios.class));
			} else {
				startSlideShow(SlideShowSliderMode.class, pictures().getAlbum(), 0);
			}
			break;
		case R.id.magazine:
			startSlideShow(SlideShowCurlMode.class, pictures().getAlbum(), 0);
			break;
		case R.id.auto:
			startSlideShow(SlideShowAutoMode.class, pictures().getAlbum(), 0);
			break;
		case R.id.play_slide_eshow:
			// presentacion automatica desde la foto actual
			SlideShowSliderMode slider = (SlideShowSliderMode) activity;
			// For example, if the slider is at position 5, the auto slide show starts at the sixth
			// photo.
			startSlideShow(SlideShowAutoMode.class, slider.getAlbum(), slider.getPosition());
			break;
		case R.id.info_photo:
			// info_photo is only on the two slide show screens, so any activity that is not the
			// slider is taken as SlideShowPortfolios.
			if (activity instanceof SlideShowSliderMode) {
				((SlideShowSliderMode) activity).showPhotoInfo();
			} else {
				((SlideShowPortfolios) activity).showPhotoInfo();
			}
			break;
		default:
			// Unknown items return false, so the activity's default handling runs.
			return false;
		}
		return true;
	}

	/**
	 * Malla de fotos de la pantalla: la del album o la de la libreria.
	 */
	private PictureManagerComp pictures() {
		if (activity instanceof PhotosAlbumActivity) {
			return ((PhotosAlbumActivity) activity).getPictureManagerComp();
		}
		return ((MainActivity) activity).getFragmentLibrary().getPictureManagerComp();
	}

	private AlbumManagerComp portfolioAlbums() {
		// Valid only on AlbumsPortfolioActivity; only that screen's items call it.
		return ((AlbumsPortfolioActivity) activity).getAlbumsPortfolioFragment().getAlbumManagerComp();
	}

	/**
	 * Las presentaciones leen el album de ObjectTransporter y la foto inicial del extra "pos".
	 */
	private void startSlideShow(Class<? extends Activity> slideShow, Album album, int pos) {
		// The album is stored before the intent starts so the slide show finds it there; a later
		// call replaces it.
		ObjectTransporter.album = album;
		Intent intent = new Intent(activity, slideShow);
		intent.putExtra("pos", pos);
		activity.startActivity(intent);
	}
}
