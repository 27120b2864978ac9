/*
 * Maps a numeric source id to the SourceProvider view for that source.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.comp.ui.SourceProvider;

public interface SourceProviderInterface {
    public SourceProvider getSourceView(int idSource);
}
