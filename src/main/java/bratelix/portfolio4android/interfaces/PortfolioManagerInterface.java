/*
 * Declares update and delete for a Portfolio, each reporting success as a boolean.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Portfolio;

public interface PortfolioManagerInterface {
    public boolean processPortfolioUpdate(Portfolio portfolio);
    boolean processPortfolioDelete(Portfolio portfolio);
}
