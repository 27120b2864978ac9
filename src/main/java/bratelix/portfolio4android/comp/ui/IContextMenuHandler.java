/*
 * Combines the context-menu creation and menu-item click listeners into one type to implement.
 */
package bratelix.portfolio4android.comp.ui;

import android.view.MenuItem;
import android.view.View;

public interface IContextMenuHandler extends View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener
{
}
