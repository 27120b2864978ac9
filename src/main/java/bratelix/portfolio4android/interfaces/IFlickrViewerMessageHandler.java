package bratelix.portfolio4android.interfaces;

/**
 * Handles Photo List message
 *
 */
public interface IFlickrViewerMessageHandler {
    /**
     * Receives each FlickrViewerMessage sent to the viewer for handling.
     */
    public void handleMessage(FlickrViewerMessage message);
}
