/*
 * Callback interface with no arguments, signalling that picture processing has finished.
 */
package bratelix.portfolio4android.interfaces;

public interface ProcessPicturesInterface {
    public void processPicturesFinished();
}
