package bratelix.portfolio4android.interfaces;

/**
 * A message sent to the viewer, handed to IFlickrViewerMessageHandler.handleMessage. No code
 * sends one yet, so it carries nothing.
 */
public class FlickrViewerMessage {
}
