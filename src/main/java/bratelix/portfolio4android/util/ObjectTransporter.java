package bratelix.portfolio4android.util;

import bratelix.portfolio4android.pojo.Album;

import java.util.List;

/**
 * Clase que hará las funciones de un Bundle para compartir ciertos objetos entre Activities y Services
 *
 */
public class ObjectTransporter {

    /**
     * Static, so values are shared process-wide and stay until overwritten.
     */
    public static int id;
    public static List<Album> albums;
    public static Album album;

}
