/*
 * Declares a final class with no fields or methods.
 */
package bratelix.portfolio4android.images;

public final class ImageCache {
}
