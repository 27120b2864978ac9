/*
 * Callback interface that receives the User object once user info has been fetched.
 */
package bratelix.portfolio4android.interfaces;

import com.googlecode.flickrjandroid.people.User;

public interface IUserInfoFetchedListener {

    public void onUserInfoFetched(User user);

}
