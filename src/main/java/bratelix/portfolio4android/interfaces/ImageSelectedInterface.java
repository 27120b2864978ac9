/*
 * Callback interface that receives the single photo the user picked.
 */
package bratelix.portfolio4android.interfaces;

import bratelix.portfolio4android.pojo.Photo;

public interface ImageSelectedInterface {
    void imageSelected(Photo picture);
}
