/*
 * Single-method command contract: callers run an action by calling execute.
 */
package bratelix.portfolio4android.flickr.actions;

public interface IAction {

	public void execute();
}
