/*
 * Callback interface that receives a user id string once the user is ready.
 */
package bratelix.portfolio4android.interfaces;

public interface FivehundredpxUserReadyListener {

    public void onUserReady(String userId);
}
