/*
 * Declares a ListFragment subclass that adds no members of its own.
 */
package bratelix.portfolio4android.comp.ui;

import android.app.ListFragment;

public class MainNavFragment  extends ListFragment {
}
