/*
 * Holds app-wide constants; currently only the non-premium picture limit.
 */
package bratelix.portfolio4android.util;

/**
 * Constantes de la aplicación.
 */
public final class Constants {

	/**
	 * Pictures a basic (non-premium) user may keep in the app.
	 */
	public static final int NUMBER_OF_PICTURES_NO_PREMIUM = 100;

	private Constants() {
	}
}
