package bratelix.portfolio4android.interfaces;

import android.widget.LinearLayout;

//quiero saber que metodos tienen obligatoriamente estas clases
public interface ManagerInterface {
    /**
     * Receives the layout that the quick action is opened for.
     */
    public void openQuickAction(LinearLayout view);
}
