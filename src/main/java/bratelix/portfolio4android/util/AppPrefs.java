/*
 * Keeps static copies of the display settings the screens read. reloadPrefs overwrites three of
 * them from the application object's getters, so until it runs the field initializers are what
 * callers see. addPhotoMethod is never reloaded and keeps its initial value.
 */
package bratelix.portfolio4android.util;

import bratelix.portfolio4android.Portfolio4androidApplication;

/**
 * Copia estática de las preferencias que leen las pantallas. reloadPrefs la rellena desde las
 * preferencias guardadas; PreferencesFragment la actualiza al cerrarse.
 */
public final class AppPrefs {

	/**
	 * 0 adds an "add picture" cell to each picture grid (PictureManagerComp.addAddPhotoComp); 1
	 * adds pictures from the action bar menu only. No setting changes it.
	 */
	public static Integer addPhotoMethod = 1;
	/**
	 * Whether captions are drawn under pictures; reloadPrefs copies it from getShowTextImages.
	 */
	public static boolean showTextBelowPhotos = true;
	/** Seconds between two pictures of the auto slide show. */
	public static int photosDelay = 3;
	/** Transition of the auto slide show, "1" to "3" (SlideShowAutoMode.setAnimation). */
	public static String transicion = "1";

	private AppPrefs() {
	}

	/**
	 * Each value comes through Portfolio4androidApplication.getApplication(), and the static
	 * fields change in place for every reader.
	 */
	public static void reloadPrefs() {
		Portfolio4androidApplication app = Portfolio4androidApplication.getApplication();
		photosDelay = app.getSecondsDelay();
		showTextBelowPhotos = app.getShowTextImages();
		transicion = app.getTransition();
	}
}
