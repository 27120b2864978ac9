/*
 * Stores photos, albums, portfolios, the two link tables between them and a single preferences row
 * in an SQLite database, and offers add, query, update, delete and count methods over them. Nested
 * constant classes name each table and column. The static block turns those names into projection
 * arrays that the query methods hand to SQLiteQueryBuilder, and the list builders map the
 * resulting cursors back into Photo, Album, Portfolio, PhotosByAlbum and AlbumsByPortfolio objects
 * by column name. DatabaseManager creates the schema on first open and seeds the size, transition
 * and preference tables from string resources read through the static mContext. Most data methods
 * first call checkDbState, which reopens the database through open() whenever the handle is null
 * or closed.
 */
package bratelix.portfolio4android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import bratelix.portfolio4android.Portfolio4androidApplication;
import bratelix.portfolio4android.R;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.AlbumsByPortfolio;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.PhotosByAlbum;
import bratelix.portfolio4android.pojo.Portfolio;
import bratelix.portfolio4android.pojo.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description Oferece os serviços para acesso aos dados, por meio de SQLite
 */
public class DbAdapter {

    // **********************************************************************************
    // ** ATTRIBUTES
    // **********************************************************************************
    private static final String TAG         = DbAdapter.class.getSimpleName();

    /**
     * Per-instance handle and manager. The preference values and context below are static and
     * shared by all DbAdapter instances.
     */
    private SQLiteDatabase mDb;    

    /**
     * Created in the constructor and replaced by every open(); close() sets it to null. The first
     * getWritableDatabase call on it against a new file is what runs DatabaseManager.onCreate.
     */
    private DatabaseManager        mDbManager;
    /**
     * Written only by fillDefaultPreferences during onCreate, so in a process that opens an
     * already existing database file it keeps its initial null. When set, it holds the same three
     * defaults that were inserted as the first MY_PREFERENCES row.
     */
    private static ContentValues   cvMyPreferences;
    /**
     * Read by fillPhotoSizeTable and fillTransitionTypesTable inside onCreate, so it must hold a
     * context before the first getWritableDatabase call that creates the file. The constructor
     * assigns it just before that call.
     */
    private static Context         mContext;

    // **********************************************************************************
    // ** CONTRACT CLASS
    // **********************************************************************************
    /**
     * Tabela PHOTOS
     */
    public static final class PhotosColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME          = "PHOTOS";

        /**
         * Nome da Coluna TITLE
         * 
         * @description Título para a Photo
         */
        public static final String TITLE               = "title";

        /**
         * Nome da Coluna FILE_NAME
         * 
         * @description Nome único e para localizar
         */
        public static final String FILE_NAME           = "file_name";

        /**
         * Nome da Coluna ID_MEDIA
         */
        public static final String ID_MEDIA            = "id_media";

        /**
         * Nome da Coluna ID_MEDIA_SOURCE
         * 
         * @description Guarda o ID_MEDIA_SOURCE
         */
        public static final String ID_MEDIA_SOURCE     = "id_media_source";

        /**
         * Nome da Coluna ID_FLICKR
         */
        public static final String ID_FLICKR           = "id_flickr";

        /**
         * Nome da Coluna ID_500PX
         */
        public static final String ID_500PX            = "id_fivehundredpx";

        /**
         * Nome da Coluna ID_DROPBOX
         */
        public static final String ID_DROPBOX          = "id_dropbox";

        /**
         * Nome da Coluna DESCRIPTION
         * 
         * @description Uma descrição livre para a foto
         */
        public static final String DESCRIPTION         = "description";

        /**
         * Nome da coluna THUMBNAIL_URL
         * 
         * @description Guarda a url da thumbnail
         */
        public static final String THUMBNAIL_URL       = "thumbnail_url";

        /**
         * The private constructor keeps the class a holder of name constants. The _ID inherited
         * from BaseColumns supplies the _id key column that every PHOTOS query and list builder in
         * this adapter relies on.
         */
        private PhotosColumns() {
        }
    }

    /**
     * Tabela PROPERTIES
     */
    public static final class PropertiesColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME            = "PROPERTIES";

        /**
         * Nome da Coluna KEY
         */
        public static final String KEY                   = "key";

        /**
         * Nome da Coluna VALUE
         */
        public static final String VALUE                 = "value";

        /**
         * PROPERTIES is created with only key and value columns, so the _ID inherited from
         * BaseColumns names no column of that table and must not be used in queries against it.
         */
        private PropertiesColumns() {
        }
    }

    /**
     * Tabela PhotosSizes
     */
    public static final class PhotosSizesColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME            = "PHOTOS_SIZES";

        /**
         * Nome da Coluna DESCRIPTION
         * 
         * @description Uma descrição livre para o size da Photo
         */
        public static final String DESCRIPTION           = "description";

        /**
         * PHOTOS_SIZES holds the four rows seeded by fillPhotoSizeTable with _id 0 to 3.
         * MyPreferences.PHOTOS_SIZE stores one of those ids as a plain integer, with no constraint
         * tying the two together.
         */
        private PhotosSizesColumns() {
        }
    }

    /**
     * Tabela TransitionTypes
     */
    public static final class TransitionTypesColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME            = "TRANSITION_TYPES";

        /**
         * Nome da Coluna DESCRIPTION
         * 
         * @description Uma descrição livre para o type de Transition
         */
        public static final String DESCRIPTION           = "description";

        /**
         * TRANSITION_TYPES is seeded the same way with _id 0 to 3, and
         * MyPreferences.TRANSITION_TYPE stores one of those ids with no constraint linking them.
         */
        private TransitionTypesColumns() {
        }
    }

    /**
     * Tabela MyPreferences
     */
    public static final class MyPreferencesColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME                          = "MY_PREFERENCES";

        /**
         * columnDefinition tempo para transição dos slideshows
         */
        public static final String SLIDESHOW_TIME_BETWEEN_PHOTOS       = "slideshow_time_between_photos";
        /**
         * Kept as text in the ContentValues but inserted into an INTEGER column, so SQLite's
         * integer affinity stores it as the number 45.
         */
        public static final String DEFAULT_SLIDESHOW_TIME_BETWEEN_PHOTOS = "45";

        /**
         * columnDefinition tipo de transição
         */
        public static final String TRANSITION_TYPE                     = "transition_type";
        /**
         * Refers to the TRANSITION_TYPES row with _id 1, which fillTransitionTypesTable fills from
         * R.string.transition_vertical. Nothing enforces the link, so reordering the seed map
         * changes what this default means.
         */
        public static final String DEFAULT_TRANSITION_TYPE             = "1";   // VER SELECT NA TABELA TRANSITION_TYPES

        /**
         * columnDefinition tamanho das fotos
         */
        public static final String PHOTOS_SIZE                         = "photos_size";
        /**
         * Refers to the PHOTOS_SIZES row with _id 1, which fillPhotoSizeTable fills from
         * R.string.photo_size_tiny. Like the transition default, it is kept as text and converted
         * to an integer by column affinity on insert.
         */
        public static final String DEFAULT_PHOTOS_SIZE                 = "1";   // VER SELECT NA TABELA PHOTOS_SIZES

        private MyPreferencesColumns() {
        }
    }

    /**
     * Tabela Album
     */
    public static final class AlbumColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME          = "ALBUMS";

        /**
         * Nome da Coluna NAME
         * 
         * @description Nome único e para localizar
         */
        public static final String NAME                = "name";

        /**
         * Holds the _id of a PHOTOS row used as the album's thumbnail. The FOREIGN KEY clause in
         * DATABASE_CREATE_TABLE_ALBUMS points this column at PHOTOS._id.
         */
        public static final String ID_PHOTO_THUMBNAIL  = "id_photo_thumbnail";
        /**
         * A trigger name rather than a column. FK_ID_PHOTO_THUMBNAIL__ID_CREATE uses it both as
         * the trigger's name and inside its abort message, and dropDatabase drops the trigger by
         * this name.
         */
        public static final String FK_ID_PHOTO_THUMBNAIL__ID = "fk_id_photo_thumbnail__id";
        
        /**
         * Set to 1 by checkAlbumFieldsBeforeAdd when absent. It is selected by
         * sAlbumProjectionMap, but getListOfAlbumsFromCursor does not copy it into Album.
         */
        public static final String CUSTOM_ORDER        = "custom_order";

        private AlbumColumns() {
        }
    }

    /**
     * Tabela Portfolio
     */
    public static final class PortfolioColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME          = "PORTFOLIO";

        /**
         * Nome da Coluna NAME
         * 
         * @description Nome único e para localizar
         */
        public static final String NAME                = "name";

        /**
         * Holds the _id of an ALBUMS row used as the portfolio's thumbnail. The FOREIGN KEY clause
         * in DATABASE_CREATE_TABLE_PORTFOLIOS points this column at ALBUMS._id.
         */
        public static final String ID_ALBUM_THUMBNAIL  = "id_album_thumbnail";
        public static final String FK_ID_ALBUM_THUMBNAIL__ID = "fk_id_album_thumbnail__id";

        /**
         * Set to 1 by checkPortfolioFieldsBeforeAdd when absent. It is not read back by
         * getListOfPortfoliosFromCursor.
         */
        public static final String CUSTOM_ORDER        = "custom_order";

        private PortfolioColumns() {
        }
    }

    /**
     * Tabela PhotosByAlbum
     */
    public static final class PhotosByAlbumColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME          = "PHOTOS_BY_ALBUM";

        public static final String ID_PHOTO            = "id_photo";
        /**
         * Name of the trigger built in FK_ID_PHOTO__ID_CREATE, also embedded in that trigger's
         * abort message text.
         */
        public static final String FK_ID_PHOTO__ID     = "fk_id_photo__id";

        public static final String ID_ALBUM            = "id_album";
        /**
         * Name of the trigger built in FK_ID_ALBUM__ID_CREATE and of its abort message.
         */
        public static final String FK_ID_ALBUM__ID     = "fk_id_album__id";
        
        /**
         * Set to 0 by checkPhotoByAlbumFieldsBeforeAdd when absent, unlike ALBUMS and PORTFOLIO
         * whose default is 1. Callers of getPhotosByAlbumByWhereSentence can sort on it through
         * the orderBy argument.
         */
        public static final String CUSTOM_ORDER        = "custom_order";

        private PhotosByAlbumColumns() {
        }
    }

    /**
     * Tabela AlbumsByPortfolio
     */
    public static final class AlbumsByPortfolioColumns implements BaseColumns {

        /**
         * Nome da Tabela
         */
        public static final String TABLE_NAME          = "ALBUMS_BY_PORTFOLIO";

        public static final String ID_ALBUM           = "id_album";
        public static final String FK_ID_ALBUM__ID     = "fk_id_album__id";

        public static final String ID_PORTFOLIO       = "id_portfolio";
        public static final String FK_ID_PORTFOLIO__ID = "fk_id_portfolio__id";

        /**
         * Set to 0 by checkAlbumByPortfolioFieldsBeforeAdd when absent.
         * getListOfAlbumsByPortfolioFromCursor copies it into the AlbumsByPortfolio object.
         */
        public static final String CUSTOM_ORDER        = "custom_order";

        private AlbumsByPortfolioColumns() {
        }
    }

    /**
     * Column arrays used as query projections, filled once by the static block below. Being
     * static, they are shared by every DbAdapter instance and built before any of them exists.
     */
    private static String[]         sPhotosProjectionMap;
    private static String[]         sAlbumProjectionMap;
    private static String[]         sPortfolioProjectionMap;
    private static String[]         sAlbumsByPortfolioProjectionMap;
    private static String[]         sPhotosByAlbumProjectionMap;
    private static String[]         sMyPreferencesProjectionMap;

    // Projecoes das consultas de cada tabela
    static {
        // Each map uses the column name as both key and value, and only the values become the
        // array. HashMap iteration order is unspecified, so columns reach the cursor in no fixed
        // order, and every list builder must look them up with getColumnIndex rather than by
        // position.
        Map<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put(PhotosColumns._ID, PhotosColumns._ID);
        projectionMap.put(PhotosColumns.TITLE, PhotosColumns.TITLE);
        projectionMap.put(PhotosColumns.FILE_NAME, PhotosColumns.FILE_NAME);
        projectionMap.put(PhotosColumns.DESCRIPTION, PhotosColumns.DESCRIPTION);
        projectionMap.put(PhotosColumns.THUMBNAIL_URL, PhotosColumns.THUMBNAIL_URL);
        projectionMap.put(PhotosColumns.ID_MEDIA, PhotosColumns.ID_MEDIA);
        projectionMap.put(PhotosColumns.ID_MEDIA_SOURCE, PhotosColumns.ID_MEDIA_SOURCE);
        projectionMap.put(PhotosColumns.ID_FLICKR, PhotosColumns.ID_FLICKR);
        projectionMap.put(PhotosColumns.ID_500PX, PhotosColumns.ID_500PX);
        projectionMap.put(PhotosColumns.ID_DROPBOX, PhotosColumns.ID_DROPBOX);
        // The array is sized from the map, so adding a put above is enough to include a new column
        // in every PHOTOS query. A column left out here is absent from the cursor, and
        // getColumnIndex for it returns -1 in getListOfPhotosFromCursor.
        sPhotosProjectionMap = projectionMap.values().toArray(new String[projectionMap.size()]);

        Map<String, String> albumProjectionMap = new HashMap<String, String>();
        albumProjectionMap.put(AlbumColumns._ID, AlbumColumns._ID);
        albumProjectionMap.put(AlbumColumns.ID_PHOTO_THUMBNAIL, AlbumColumns.ID_PHOTO_THUMBNAIL);
        albumProjectionMap.put(AlbumColumns.NAME, AlbumColumns.NAME);
        albumProjectionMap.put(AlbumColumns.CUSTOM_ORDER, AlbumColumns.CUSTOM_ORDER);
        // custom_order is selected for albums even though the album list builder does not read it;
        // the cursor still carries it for callers reading it directly.
        sAlbumProjectionMap = albumProjectionMap.values().toArray(new String[albumProjectionMap.size()]);

        Map<String, String> portfolioProjectionMap = new HashMap<String, String>();
        portfolioProjectionMap.put(PortfolioColumns._ID, PortfolioColumns._ID);
        portfolioProjectionMap.put(PortfolioColumns.ID_ALBUM_THUMBNAIL, PortfolioColumns.ID_ALBUM_THUMBNAIL);
        portfolioProjectionMap.put(PortfolioColumns.NAME, PortfolioColumns.NAME);
        portfolioProjectionMap.put(PortfolioColumns.CUSTOM_ORDER, PortfolioColumns.CUSTOM_ORDER);
        sPortfolioProjectionMap = portfolioProjectionMap.values().toArray(new String[portfolioProjectionMap.size()]);

        Map<String, String> albumsByPortfolioProjectionMap = new HashMap<String, String>();
        albumsByPortfolioProjectionMap.put(AlbumsByPortfolioColumns._ID, AlbumsByPortfolioColumns._ID);
        albumsByPortfolioProjectionMap.put(AlbumsByPortfolioColumns.ID_ALBUM, AlbumsByPortfolioColumns.ID_ALBUM);
        albumsByPortfolioProjectionMap.put(AlbumsByPortfolioColumns.ID_PORTFOLIO, AlbumsByPortfolioColumns.ID_PORTFOLIO);
        albumsByPortfolioProjectionMap.put(AlbumsByPortfolioColumns.CUSTOM_ORDER, AlbumsByPortfolioColumns.CUSTOM_ORDER);
        sAlbumsByPortfolioProjectionMap = albumsByPortfolioProjectionMap.values()
                        .toArray(new String[albumsByPortfolioProjectionMap.size()]);

        Map<String, String> photosByAlbumProjectionMap = new HashMap<String, String>();
        photosByAlbumProjectionMap.put(PhotosByAlbumColumns._ID, PhotosByAlbumColumns._ID);
        photosByAlbumProjectionMap.put(PhotosByAlbumColumns.ID_PHOTO, PhotosByAlbumColumns.ID_PHOTO);
        photosByAlbumProjectionMap.put(PhotosByAlbumColumns.ID_ALBUM, PhotosByAlbumColumns.ID_ALBUM);
        photosByAlbumProjectionMap.put(PhotosByAlbumColumns.CUSTOM_ORDER, PhotosByAlbumColumns.CUSTOM_ORDER);
        sPhotosByAlbumProjectionMap = photosByAlbumProjectionMap.values()
                        .toArray(new String[photosByAlbumProjectionMap.size()]);

        Map<String, String> myPreferencesProjectionMap = new HashMap<String, String>();
        myPreferencesProjectionMap.put(MyPreferencesColumns._ID, MyPreferencesColumns._ID);
        myPreferencesProjectionMap.put(MyPreferencesColumns.SLIDESHOW_TIME_BETWEEN_PHOTOS,
                        MyPreferencesColumns.SLIDESHOW_TIME_BETWEEN_PHOTOS);
        myPreferencesProjectionMap.put(MyPreferencesColumns.TRANSITION_TYPE, MyPreferencesColumns.TRANSITION_TYPE);
        myPreferencesProjectionMap.put(MyPreferencesColumns.PHOTOS_SIZE, MyPreferencesColumns.PHOTOS_SIZE);
        sMyPreferencesProjectionMap = myPreferencesProjectionMap.values()
                        .toArray(new String[myPreferencesProjectionMap.size()]);
    }

    /**
     * DatabaseManager
     * 
     * @description Responsável por criar/upgrade das tabelas
     */
    public static class DatabaseManager extends SQLiteOpenHelper {

        // **********************************************************************************
        // ** ***** DB ATTRIBUTES ********
        // **********************************************************************************
        private static final String DATABASE_NAME                    = "portfolio4android.db";
        /**
         * Passed to SQLiteOpenHelper, which runs onCreate for a new file and onUpgrade only when
         * an existing file's stored version is lower than this value. At 1, the ALTER statements
         * in onUpgrade run when forceUpgrade calls it directly.
         */
        private static final int    DATABASE_VERSION                 = 1;

        // **********************************************************************************
        // ** ***** CREATES ********
        // **********************************************************************************
        private static final String DATABASE_CREATE_TABLE_ALBUMS     = "CREATE TABLE " + AlbumColumns.TABLE_NAME + //
                                                                                      " (" + //
                                                                                      PhotosColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + //
                                                                                      AlbumColumns.ID_PHOTO_THUMBNAIL + " INTEGER, " + //
                                                                                      AlbumColumns.NAME + " TEXT, " + //
                                                                                      AlbumColumns.CUSTOM_ORDER + " INTEGER, " + //
                                                                                      "FOREIGN KEY(" + AlbumColumns.ID_PHOTO_THUMBNAIL + ") REFERENCES " + //
                                                                                      PhotosColumns.TABLE_NAME + "(" + PhotosColumns._ID + ")" + //
                                                                                      " " + //
                                                                                      ")";
        /**
         * Trigger text that, before each insert into ALBUMS, looks up the new id_photo_thumbnail
         * in PHOTOS and raises ABORT with the trigger name plus " Violation" when no row matches.
         * A NULL thumbnail also matches no row through "_id = NULL", so it would be aborted too.
         */
        private static final String FK_ID_PHOTO_THUMBNAIL__ID_CREATE//
                                                                     = "CREATE TRIGGER " + AlbumColumns.FK_ID_PHOTO_THUMBNAIL__ID + " Before INSERT ON " + AlbumColumns.TABLE_NAME + " FOR EACH ROW BEGIN " + //
                                                                                      "SELECT CASE WHEN ((SELECT " + PhotosColumns._ID + " FROM " + PhotosColumns.TABLE_NAME + " WHERE " + PhotosColumns._ID + " = new." + AlbumColumns.ID_PHOTO_THUMBNAIL + " ) IS NULL) " + //
                                                                                      "THEN RAISE (ABORT,'" + AlbumColumns.FK_ID_PHOTO_THUMBNAIL__ID + " Violation') END; " + //
                                                                                      "END " + //
                                                                                      " ";
        /**
         * Already includes id_fivehundredpx and id_dropbox, so a database made by onCreate has the
         * two columns that the onUpgrade ALTER statements add. id_media and id_media_source are
         * INTEGER, but their empty-string defaults from checkPhotoFieldsBeforeAdd do not look
         * numeric and are stored as text.
         */
        private static final String DATABASE_CREATE_TABLE_PHOTOS     = "CREATE TABLE " + PhotosColumns.TABLE_NAME + " (" + //
                                                                                      PhotosColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + //
                                                                                      PhotosColumns.THUMBNAIL_URL + " TEXT, " + //
                                                                                      PhotosColumns.TITLE + " TEXT, " + //
                                                                                      PhotosColumns.FILE_NAME + " TEXT, " + //
                                                                                      PhotosColumns.ID_MEDIA + " INTEGER, " + //
                                                                                      PhotosColumns.ID_MEDIA_SOURCE + " INTEGER, " + //
                                                                                      PhotosColumns.DESCRIPTION + " TEXT, " + //
                                                                                      PhotosColumns.ID_FLICKR + " TEXT, " + //
                                                                                      PhotosColumns.ID_500PX + " TEXT, " + //
                                                                                      PhotosColumns.ID_DROPBOX + " TEXT" + //
                                                                                      ")";
        /**
         * Only _id plus the three preference columns. fillDefaultPreferences inserts the single
         * starting row, and getMyPreferences reads it with SELECT *.
         */
        private static final String DATABASE_CREATE_TABLE_MY_PREFERENCES = "CREATE TABLE " + MyPreferencesColumns.TABLE_NAME + " ( " + //
                                                                                      MyPreferencesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + //
                                                                                      MyPreferencesColumns.SLIDESHOW_TIME_BETWEEN_PHOTOS + " INTEGER, " + //
                                                                                      MyPreferencesColumns.TRANSITION_TYPE + " INTEGER, " + //
                                                                                      MyPreferencesColumns.PHOTOS_SIZE + " INTEGER" + //
                                                                                      ") ";
        /**
         * Same layout as ALBUMS, but the thumbnail references ALBUMS._id instead of PHOTOS._id.
         * SQLite checks FOREIGN KEY clauses like these only when foreign key enforcement is turned
         * on for the connection.
         */
        private static final String DATABASE_CREATE_TABLE_PORTFOLIOS = "CREATE TABLE " + PortfolioColumns.TABLE_NAME + //
                                                                                      " (" + //
                                                                                      PortfolioColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + //
                                                                                      PortfolioColumns.ID_ALBUM_THUMBNAIL + " INTEGER, " + //
                                                                                      PortfolioColumns.NAME + " TEXT, " + //
                                                                                      PortfolioColumns.CUSTOM_ORDER + " INTEGER, " + //
                                                                                      "FOREIGN KEY(" + PortfolioColumns.ID_ALBUM_THUMBNAIL + ") REFERENCES " + //
                                                                                      AlbumColumns.TABLE_NAME + "(" + AlbumColumns._ID + ")" + //
                                                                                      " " + //
                                                                                      ")";
        /**
         * Link table between PHOTOS and ALBUMS. The schema puts no UNIQUE constraint on the
         * id_photo and id_album pair, so checkPhotoByAlbumFieldsBeforeAdd's count query is what
         * rejects a repeated pair in addPhotoToAlbum.
         */
        private static final String DATABASE_CREATE_TABLE_PHOTOS_BY_ALBUM = "CREATE TABLE " + PhotosByAlbumColumns.TABLE_NAME + //
                                                                                      " (" + //
                                                                                      PhotosByAlbumColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + //
                                                                                      PhotosByAlbumColumns.ID_PHOTO + " INTEGER, " + //
                                                                                      PhotosByAlbumColumns.ID_ALBUM + " INTEGER, " + //
                                                                                      PhotosByAlbumColumns.CUSTOM_ORDER + " INTEGER, " + //
                                                                                      "FOREIGN KEY(" + PhotosByAlbumColumns.ID_PHOTO + ") REFERENCES " + //
                                                                                      PhotosColumns.TABLE_NAME + "(" + PhotosColumns._ID + ")" + //
                                                                                      ", " + //
                                                                                      "FOREIGN KEY(" + PhotosByAlbumColumns.ID_ALBUM + ") REFERENCES " + //
                                                                                      AlbumColumns.TABLE_NAME + "(" + AlbumColumns._ID + ")" + //
                                                                                      " " + //
                                                                                      ")";
        /**
         * Link table between PORTFOLIO and ALBUMS, with id_portfolio declared before id_album. The
         * projection and list builder read columns by name, so this declaration order does not
         * affect them.
         */
        private static final String DATABASE_CREATE_TABLE_ALBUMS_BY_PORTFOLIO = "CREATE TABLE " + AlbumsByPortfolioColumns.TABLE_NAME + //
                                                                                      " (" + //
                                                                                      AlbumsByPortfolioColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + //
                                                                                      AlbumsByPortfolioColumns.ID_PORTFOLIO + " INTEGER, " + //
                                                                                      AlbumsByPortfolioColumns.ID_ALBUM + " INTEGER, " + //
                                                                                      AlbumsByPortfolioColumns.CUSTOM_ORDER + " INTEGER, " + //
                                                                                      "FOREIGN KEY(" + AlbumsByPortfolioColumns.ID_PORTFOLIO + ") REFERENCES " + //
                                                                                      PortfolioColumns.TABLE_NAME + "(" + PortfolioColumns._ID + ")" + //
                                                                                      ", " + //
                                                                                      "FOREIGN KEY(" + AlbumsByPortfolioColumns.ID_ALBUM + ") REFERENCES " + //
                                                                                      AlbumColumns.TABLE_NAME + "(" + AlbumColumns._ID + ")" + //
                                                                                      " " + //
                                                                                      ")";
        /**
         * Trigger text that aborts an insert into PHOTOS_BY_ALBUM whose id_album matches no ALBUMS
         * row, raising ABORT with the trigger name in the message.
         */
        private static final String FK_ID_ALBUM__ID_CREATE           = "CREATE TRIGGER " + PhotosByAlbumColumns.FK_ID_ALBUM__ID + " Before INSERT ON  " + PhotosByAlbumColumns.TABLE_NAME + " FOR EACH ROW BEGIN " + //
                                                                                      " SELECT CASE WHEN ((SELECT " + AlbumColumns._ID + " FROM  " + AlbumColumns.TABLE_NAME + " WHERE " + AlbumColumns._ID + " = new." + PhotosByAlbumColumns.ID_ALBUM + " ) IS NULL) " + //
                                                                                      " THEN RAISE (ABORT,'" + PhotosByAlbumColumns.FK_ID_ALBUM__ID + " Violation') END; " + //
                                                                                      " END " + //
                                                                                      " ";
        /**
         * Same pattern as the album trigger, checking the new id_photo against PHOTOS._id before
         * each PHOTOS_BY_ALBUM insert.
         */
        private static final String FK_ID_PHOTO__ID_CREATE           = "CREATE TRIGGER " + PhotosByAlbumColumns.FK_ID_PHOTO__ID + " Before INSERT ON  " + PhotosByAlbumColumns.TABLE_NAME + " FOR EACH ROW BEGIN " + //
                                                                                      " SELECT CASE WHEN ((SELECT " + PhotosColumns._ID + " FROM  " + PhotosColumns.TABLE_NAME + " WHERE " + PhotosColumns._ID + " = new." + PhotosByAlbumColumns.ID_PHOTO + " ) IS NULL) " + //
                                                                                      " THEN RAISE (ABORT,'" + PhotosByAlbumColumns.FK_ID_PHOTO__ID + " Violation') END; " + //
                                                                                      "END " + //
                                                                                      " ";
        /**
         * _id here is a plain INTEGER rather than a primary key, so SQLite neither assigns it nor
         * rejects duplicates. The seed loop in fillTransitionTypesTable writes 0 to 3 explicitly.
         */
        private static final String DATABASE_CREATE_TABLE_TRANSITION_TYPES = "CREATE TABLE " + TransitionTypesColumns.TABLE_NAME + " ( " + //
                                                                                      TransitionTypesColumns._ID + " INTEGER, " + //
                                                                                      TransitionTypesColumns.DESCRIPTION + " TEXT" + //
                                                                                      ") ";
        private static final String DATABASE_CREATE_TABLE_PHOTOS_SIZES = "CREATE TABLE " + PhotosSizesColumns.TABLE_NAME + "( " + //
                                                                                      PhotosSizesColumns._ID + " INTEGER, " + //
                                                                                      PhotosSizesColumns.DESCRIPTION + " TEXT" + //
                                                                                      "); ";
        /**
         * A key/value table with both columns TEXT and no _id column, even though
         * PropertiesColumns extends BaseColumns.
         */
        private static final String DATABASE_CREATE_TABLE_PROPERTIES = "CREATE TABLE " + PropertiesColumns.TABLE_NAME + "( " + //
                                                                                      PropertiesColumns.KEY + " TEXT, " + //
                                                                                      PropertiesColumns.VALUE + " TEXT" + //
                                                                                      "); ";

        // **********************************************************************************
        // ** ***** UPGRADE ********
        // **********************************************************************************
        private static final String DATABASE_ALTER_TABLE_PHOTOS_COLUMN_DROPBOX = "ALTER TABLE " + PhotosColumns.TABLE_NAME + " ADD " + PhotosColumns.ID_DROPBOX + " TEXT";
        /**
         * SQLite accepts ADD without the COLUMN keyword. Running this on a table that already has
         * the column fails with a duplicate column error, which is why onUpgrade wraps each
         * statement separately.
         */
        private static final String DATABASE_ALTER_TABLE_PHOTOS_COLUMN_500PX = "ALTER TABLE " + PhotosColumns.TABLE_NAME + " ADD " + PhotosColumns.ID_500PX + " TEXT";
        
        /**
         * Private, so only the enclosing DbAdapter builds managers, and every one opens the same
         * file name with the same version.
         */
        private DatabaseManager(Context ctx) {
            // The null factory argument makes SQLite use its default cursor factory.
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper runs this inside a transaction and sets the version only after it
            // returns. If any statement here throws, the creation is rolled back and the next open
            // attempts onCreate again.
            createDatabase(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // As colunas podem ja existir; o erro e ignorado
            try {
                // Each ALTER has its own try block, so a failure of the first, for example because
                // id_fivehundredpx already exists, does not stop the second. oldVersion and
                // newVersion are never read, so both statements are attempted on every call.
                db.execSQL(DATABASE_ALTER_TABLE_PHOTOS_COLUMN_500PX);
            } catch (Exception e) {
            }

            try {
                db.execSQL(DATABASE_ALTER_TABLE_PHOTOS_COLUMN_DROPBOX);
            } catch (Exception e) {
            }
        }

        /**
         * Drops the six tables and three triggers named here. In SQLite, dropping a table also
         * removes its triggers, so the trigger drops that follow rely on IF EXISTS to succeed when
         * nothing is left.
         */
        private void dropDatabase(SQLiteDatabase db) {
            String drop = "DROP TABLE IF EXISTS ";
            String dropTrigger = "DROP TRIGGER IF EXISTS ";
            db.execSQL(drop + AlbumColumns.TABLE_NAME);
            db.execSQL(drop + PhotosByAlbumColumns.TABLE_NAME);
            db.execSQL(drop + PhotosColumns.TABLE_NAME);
            db.execSQL(drop + MyPreferencesColumns.TABLE_NAME);
            db.execSQL(drop + PhotosSizesColumns.TABLE_NAME);
            db.execSQL(drop + TransitionTypesColumns.TABLE_NAME);

            db.execSQL(dropTrigger + PhotosByAlbumColumns.FK_ID_ALBUM__ID);
            db.execSQL(dropTrigger + PhotosByAlbumColumns.FK_ID_PHOTO__ID);
            db.execSQL(dropTrigger + AlbumColumns.FK_ID_PHOTO_THUMBNAIL__ID);
        }

        private void createDatabase(SQLiteDatabase db) {
            // SQLite accepts a FOREIGN KEY clause naming a table that does not exist yet, so
            // PHOTOS_BY_ALBUM can come before ALBUMS. What the order must keep is that every table
            // exists before the fill methods below insert into it.
            db.execSQL(DATABASE_CREATE_TABLE_PHOTOS);
            db.execSQL(DATABASE_CREATE_TABLE_PHOTOS_BY_ALBUM);
            db.execSQL(DATABASE_CREATE_TABLE_ALBUMS);
            db.execSQL(DATABASE_CREATE_TABLE_PORTFOLIOS);
            db.execSQL(DATABASE_CREATE_TABLE_ALBUMS_BY_PORTFOLIO);
            db.execSQL(DATABASE_CREATE_TABLE_MY_PREFERENCES);
            db.execSQL(DATABASE_CREATE_TABLE_PHOTOS_SIZES);
            db.execSQL(DATABASE_CREATE_TABLE_TRANSITION_TYPES);
            db.execSQL(DATABASE_CREATE_TABLE_PROPERTIES);
            // insert values on PHOTO_SIZES table
            fillPhotoSizeTable(db);
            // insert values on TRANSITION_TYPES table
            fillTransitionTypesTable(db);
            // insert initial values on MY_PREFERENCES table
            fillDefaultPreferences(db);
        }

        /**
         * Inserts one row per map entry, building each statement as text. With i = 2 the statement
         * ends in " (2, '<medium size string>'); ". The loop counts 0 to size()-1 and turns i into
         * the key ""+i, so the map keys must stay consecutive from "0"; a gap would look up a
         * missing key and insert the text null.
         */
        private void fillPhotoSizeTable(SQLiteDatabase db) {
            // CRIA INSERTS DE PhotosSizes
            String ins = "INSERT INTO ";
            String v = " VALUES ";
            String insertPhotoSizes = //
            ins + PhotosSizesColumns.TABLE_NAME + "( " + //
                            PhotosSizesColumns._ID + ", " + //
                            PhotosSizesColumns.DESCRIPTION + //
                            ") " + //
                            v;
            // The HashMap only pairs ids with strings. Insertion order comes from the counting
            // loop below, not from the map's own iteration order.
            Map<String, String> valuesMap = new HashMap<String, String>();
            // Uses the static mContext, which the DbAdapter constructor sets before opening. The
            // descriptions are stored in the resource language active at creation time, and
            // nothing in this adapter rewrites them afterwards.
            valuesMap.put("0", mContext.getResources().getString(R.string.photo_size_micro));
            valuesMap.put("1", mContext.getResources().getString(R.string.photo_size_tiny));
            valuesMap.put("2", mContext.getResources().getString(R.string.photo_size_medium));
            valuesMap.put("3", mContext.getResources().getString(R.string.photo_size_large));

            // valuesMap.size() is 4, so ids 0, 1, 2 and 3 are written, matching the four keys put
            // above.
            for (int i = 0; i < valuesMap.size(); i++) {
                String k = "" + i;
                String values = " (" + i + ", '" + valuesMap.get(k) + "'); ";
                String insert = insertPhotoSizes + values;
                db.execSQL(insert);
            }
        }

        /**
         * Same build-and-loop scheme as fillPhotoSizeTable, writing TRANSITION_TYPES ids 0 to 3
         * with their resource strings as descriptions.
         */
        private void fillTransitionTypesTable(SQLiteDatabase db) {
            // CRIA INSERTS DE TransitionTypes
            String ins = "INSERT INTO ";
            String v = " VALUES ";
            String insertTransitionTypes = //
            ins + TransitionTypesColumns.TABLE_NAME + "( " + //
                            TransitionTypesColumns._ID + ", " + //
                            TransitionTypesColumns.DESCRIPTION + //
                            ") " + //
                            v;
            Map<String, String> valuesMap = new HashMap<String, String>();
            // The put order fixes the ids. Id 1, the DEFAULT_TRANSITION_TYPE, is the vertical
            // transition string, and id 0 is the lateral one.
            valuesMap.put("0", mContext.getResources().getString(R.string.transition_lateral));
            valuesMap.put("1", mContext.getResources().getString(R.string.transition_vertical));
            valuesMap.put("2", mContext.getResources().getString(R.string.transition_difuminado));
            valuesMap.put("3", mContext.getResources().getString(R.string.transition_meneo));

            for (int i = 0; i < valuesMap.size(); i++) {
                String k = "" + i;
                String values = " (" + i + ", '" + valuesMap.get(k) + "'); ";
                String insert = insertTransitionTypes + values;
                db.execSQL(insert);
            }
        }

        /**
         * Inserts the one MY_PREFERENCES row with the three defaults and keeps the same
         * ContentValues in the static cvMyPreferences. _id is left out so AUTOINCREMENT assigns
         * it, which is 1 for the first row of a new table.
         */
        private void fillDefaultPreferences(SQLiteDatabase db) {
            cvMyPreferences = new ContentValues();
            cvMyPreferences.put(MyPreferencesColumns.SLIDESHOW_TIME_BETWEEN_PHOTOS,
                            MyPreferencesColumns.DEFAULT_SLIDESHOW_TIME_BETWEEN_PHOTOS);
            cvMyPreferences.put(MyPreferencesColumns.PHOTOS_SIZE,
                            MyPreferencesColumns.DEFAULT_PHOTOS_SIZE);
            cvMyPreferences.put(MyPreferencesColumns.TRANSITION_TYPE,
                            MyPreferencesColumns.DEFAULT_TRANSITION_TYPE);
            db.insert(MyPreferencesColumns.TABLE_NAME, null, cvMyPreferences);
        }
    }

    /**
     * @param ctx
     */
    public DbAdapter(Context ctx) {
        super();
        // The helper is built on the application context, not on ctx; ctx is kept only for
        // resource lookups. mContext is static, so every new DbAdapter replaces the context that
        // all other instances see.
        mDbManager = new DatabaseManager(Portfolio4androidApplication.getApplication());
        mContext = ctx;
        // Must come after mContext is set. When the file does not exist yet, this call runs
        // onCreate, whose fill methods read mContext for their strings. A failure to open surfaces
        // as an exception from the constructor.
        mDb = mDbManager.getWritableDatabase();
    }

    /**
     * @param oldVersionString
     * @param newVersionString
     */
    public void forceUpgrade(String oldVersionString, String newVersionString) {
        int oldVersion = converVersionNumber(oldVersionString);
        int newVersion = converVersionNumber(newVersionString);
        // The strings are mapped first, for example "1.3" to 4 and "1.5" to 6. onUpgrade ignores
        // both numbers and simply retries its two ALTER statements, so the effect is to add the
        // Dropbox and 500px columns where PHOTOS lacks them.
        mDbManager.onUpgrade(mDb, oldVersion, newVersion);
    }

    // **********************************************************************************
    // ** METHODS Photos
    // **********************************************************************************
    /**
     * @param cv propriedades(Colunas) de Photos
     * @return RowId (>= 0) ou -1 se houve erro
     * @ Adiciona uma nova photo ao DB
     */
    public long addPhoto(ContentValues cv) {
        // Reopens the handle if needed before anything touches mDb. The same first step appears in
        // most public methods below.
        checkDbState();

        // Fills defaults into the caller's own ContentValues. After the call, cv also holds every
        // column that was missing, for example title and file_name set to the current time in
        // milliseconds.
        checkPhotoFieldsBeforeAdd(cv);

        // insert returns the new row id, or -1 when SQLite reports an error, instead of throwing.
        return mDb.insert(PhotosColumns.TABLE_NAME, null, cv);
    }

    /**
     * @return qtde photos no DB
     */
    public int getPhotosCount() {
        checkDbState();
        int retValue;
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds even on an empty table
        // and getInt(0) reads 0.
        String select = "SELECT COUNT(*) FROM " + PhotosColumns.TABLE_NAME;
        Cursor c = mDb.rawQuery(select, null);
        c.moveToFirst();
        retValue = c.getInt(0);
        return retValue;
    }

    /**
     * @param cv propriedades(Colunas) de Photos
     * @return cursor
     */
    public Cursor getPhotoByValues(ContentValues cv) {

        // Builds an AND-joined filter from cv: each recognised column present becomes "column = ?"
        // with its value bound as an argument, in the fixed order of the if-chain below rather
        // than cv's order. For example, cv {id_media: 3, title: "a"} yields "title = ? AND
        // id_media = ?" with args ["a", "3"]. A null cv selects every row through "1 = 1".
        String where = "";
        String sAnd = " AND ";
        int cvSize = -1;
        String[] selectionArgs = null;
        String[] selectionWhere = null;
        int currentArgIndex = 0;
        String sStatement = "";
        Cursor c = null;
        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PhotosColumns.TABLE_NAME);

        cvSize = (cv != null ? cv.size() : cvSize);
        // Both arrays are sized by cv.size(), and the join loop reads exactly that many entries.
        // Every key in cv is therefore expected to be one of the ten PHOTOS columns tested below.
        if (cv != null && cvSize != -1) {
            selectionWhere = new String[cvSize];
            selectionArgs = new String[cvSize];
            currentArgIndex = 0;

            if (cv.containsKey(PhotosColumns._ID)) {
                sStatement = PhotosColumns._ID + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                // getAsString turns numeric values into text, so integer ids bind as strings.
                // SQLite's numeric affinity on INTEGER columns still compares them as numbers.
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns._ID);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.TITLE)) {
                sStatement = PhotosColumns.TITLE + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.TITLE);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.FILE_NAME)) {
                sStatement = PhotosColumns.FILE_NAME + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.FILE_NAME);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.DESCRIPTION)) {
                sStatement = PhotosColumns.DESCRIPTION + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.DESCRIPTION);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.ID_MEDIA)) {
                sStatement = PhotosColumns.ID_MEDIA + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.ID_MEDIA);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.ID_MEDIA_SOURCE)) {
                sStatement = PhotosColumns.ID_MEDIA_SOURCE + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.ID_MEDIA_SOURCE);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.ID_FLICKR)) {
                sStatement = PhotosColumns.ID_FLICKR + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.ID_FLICKR);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.ID_500PX)) {
                sStatement = PhotosColumns.ID_500PX + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.ID_500PX);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.ID_DROPBOX)) {
                sStatement = PhotosColumns.ID_DROPBOX + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.ID_DROPBOX);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosColumns.THUMBNAIL_URL)) {
                sStatement = PhotosColumns.THUMBNAIL_URL + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosColumns.THUMBNAIL_URL);
                currentArgIndex++;
            }

            // Joins the collected conditions with " AND " and no trailing AND: with two
            // conditions, i = 0 appends "a = ? AND " and i = 1 appends "b = ?". An empty cv runs
            // the loop zero times and leaves where empty, which SQLiteQueryBuilder treats as no
            // WHERE clause.
            for (int i = 0; i < cvSize; i++) {
                String condition = selectionWhere[i];
                if (i == (cvSize - 1)) {
                    where = where + condition;
                } else {
                    where = where + condition + sAnd;
                }
            }
        } else {
            where = "1 = 1";
            selectionArgs = null;
        }

        // Columns come from sPhotosProjectionMap, so their order in the cursor follows the
        // HashMap. No sort order is given, so rows arrive in whatever order SQLite returns them.
        c = qb.query(
                        //
                        mDb, // db
                        sPhotosProjectionMap, // projection
                        where, // selection
                        selectionArgs, // selectionArgs[]
                        null, // groupBy
                        null, // having
                        null // sortOrder
        );

        // The returned cursor belongs to the caller, who must close it once finished with it.
        return c;
    }

    /**
     * @param where sentence
     * @return cursor ou null
     */
    public Cursor getPhotosByWhereSentence(String where) {
        // where goes in as raw SQL with no bound arguments, so any quoting of text values is the
        // caller's job. A null or empty where selects every row.
        Cursor c = null;
        checkDbState();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PhotosColumns.TABLE_NAME);

        try {
            c = qb.query(
                            // 
                            mDb, // db
                            sPhotosProjectionMap, // projection
                            where, // selection
                            null, // selectionArgs,
                            null, // groupBy
                            null, // having
                            null // sortOrder
            );
        } catch (Exception e) {
            // Any query failure is logged here and not rethrown, so the method returns null.
            // Callers must check for null before reading the cursor or passing it to a list
            // builder.
            Log.e(TAG, e.getMessage());
        }
        return c;
    }

    /**
     * @param photoId
     * @return cursor
     */
    public Cursor getPhotoById(long photoId) {
        Cursor c = null;

        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PhotosColumns.TABLE_NAME);
        // photoId is a long, so the literal built here is always a number, for example "_id = 42".
        String where = PhotosColumns._ID + " = " + photoId;
        c = qb.query(
                        mDb,
                        sPhotosProjectionMap,
                        where,
                        null, // selectionArgs
                        null, // groupBy
                        null, // having
                        null // sortOrder
        );

        return c;
    }

    /**
     * @param c cursor
     * @return List<Photo> (vazia se nao houver registros)
     */
    public List<Photo> getListOfPhotosFromCursor(Cursor c) {
        List<Photo> list = new ArrayList<Photo>();

        // Unlike the album and portfolio builders, this one accepts a null cursor and returns an
        // empty list. moveToFirst also rewinds a cursor that was already read, so the list always
        // starts at the first row.
        if (c == null || !c.moveToFirst()) {
            return list;
        }

        do {
            Photo p = new Photo();
            // Columns are found by name, which suits the unordered projection arrays. The cursor
            // must contain all ten columns read below, as queries using sPhotosProjectionMap do; a
            // missing one makes getColumnIndex return -1.
            p.setId(c.getInt(c.getColumnIndex(PhotosColumns._ID)));
            p.setTitle(c.getString(c.getColumnIndex(PhotosColumns.TITLE)));
            p.setFileName(c.getString(c.getColumnIndex(PhotosColumns.FILE_NAME)));
            p.setDescription(c.getString(c.getColumnIndex(PhotosColumns.DESCRIPTION)));
            p.setPathThumbnail(c.getString(c.getColumnIndex(PhotosColumns.THUMBNAIL_URL)));
            p.setIdMedia(c.getInt(c.getColumnIndex(PhotosColumns.ID_MEDIA)));
            p.setIdMediaSource(c.getInt(c.getColumnIndex(PhotosColumns.ID_MEDIA_SOURCE)));
            p.setIdFlickr(c.getString(c.getColumnIndex(PhotosColumns.ID_FLICKR)));
            p.setId500px(c.getString(c.getColumnIndex(PhotosColumns.ID_500PX)));
            p.setIdDropbox(c.getString(c.getColumnIndex(PhotosColumns.ID_DROPBOX)));
            // Every photo gets the same source kind, KIND_P4D, whatever the row holds.
            p.setSource(Source.createSource(Source.KIND_P4D));
            list.add(p);
        } while (c.moveToNext());

        return list;
    }

    /**
     * @return maxId : int
     */
    public int getMaxPhotoId() {
        checkDbState();
        int retValue;
        // MAX over an empty table still yields one row holding NULL, so moveToFirst succeeds here
        // as well.
        String select = "SELECT MAX(" + PhotosColumns._ID + ") FROM " + PhotosColumns.TABLE_NAME;
        Cursor c = mDb.rawQuery(select, null);
        c.moveToFirst();
        retValue = c.getInt(0);
        return retValue;
    }

    /**
     * Validacao/Formatacao de parametros necessarios/opnionais para adicao de Photos
     * 
     * @param cv
     */
    private void checkPhotoFieldsBeforeAdd(ContentValues cv) {
        // The clock is read once, so when neither title nor file_name is given, both defaults get
        // the same millisecond digit string.
        Long now = System.currentTimeMillis();
        String defaultTitle = now + "";
        String defaultFilename = now + "";
        String defaultDescription = "";
        // Fixed path text stored as thumbnail_url whenever the caller supplies none.
        String defaultThumbnailURL = "myapp/local/store/default_thumb.png";
        // These empty strings go into the INTEGER columns id_media and id_media_source. SQLite
        // stores them as text because they do not look like numbers.
        String defaultIdMedia = "";
        String defaultIdMediaSource = "";
        String defaultIdFlickr = "";
        String defaultId500px = "";
        String defaultIdDropbox = "";

        // Pelo Schema so IDs sao obrigatorios !!!
        if (!cv.containsKey(PhotosColumns.TITLE)) {
            // Each check only fills a missing key. A key present with a null value counts as
            // present for containsKey and is kept as null.
            cv.put(PhotosColumns.TITLE, defaultTitle);
        }
        if (!cv.containsKey(PhotosColumns.DESCRIPTION)) {
            cv.put(PhotosColumns.DESCRIPTION, defaultDescription);
        }
        if (!cv.containsKey(PhotosColumns.THUMBNAIL_URL)) {
            cv.put(PhotosColumns.THUMBNAIL_URL, defaultThumbnailURL);
        }
        if (!cv.containsKey(PhotosColumns.ID_MEDIA)) {
            cv.put(PhotosColumns.ID_MEDIA, defaultIdMedia);
        }
        if (!cv.containsKey(PhotosColumns.ID_MEDIA_SOURCE)) {
            cv.put(PhotosColumns.ID_MEDIA_SOURCE, defaultIdMediaSource);
        }
        if (!cv.containsKey(PhotosColumns.ID_FLICKR)) {
            cv.put(PhotosColumns.ID_FLICKR, defaultIdFlickr);
        }
        if (!cv.containsKey(PhotosColumns.ID_500PX)) {
            cv.put(PhotosColumns.ID_500PX, defaultId500px);
        }
        if (!cv.containsKey(PhotosColumns.ID_DROPBOX)) {
            cv.put(PhotosColumns.ID_DROPBOX, defaultIdDropbox);
        }
        if (!cv.containsKey(PhotosColumns.FILE_NAME)) {
            cv.put(PhotosColumns.FILE_NAME, defaultFilename);
        }
    }

    /**
     * @param where
     * @param whereArgs
     * @return rowsAffected :int
     */
    public int deletePhoto(String where, String[] whereArgs) {
        checkDbState();
        // where and whereArgs pass to SQLiteDatabase.delete unchanged, and a null where deletes
        // every PHOTOS row. Only PHOTOS is touched, so link rows in PHOTOS_BY_ALBUM are removed
        // separately.
        return mDb.delete(PhotosColumns.TABLE_NAME, where, whereArgs);
    }

    /**
     * @param cv
     * @param where
     * @param whereArgs
     * @return rowsAffected : int
     */
    public int updatePhoto(ContentValues cv, String where, String[] whereArgs) {
        checkDbState();
        // Only the columns in cv change. The default filling done by checkPhotoFieldsBeforeAdd
        // does not run for updates.
        return mDb.update(PhotosColumns.TABLE_NAME, cv, where, whereArgs);
    }

    // **********************************************************************************
    // ** METHODS Album
    // **********************************************************************************
    /**
     * @param cv propriedades(Colunas) de Albums
     * @return RowId (>= 0) ou -1 se houve erro
     * @ Adiciona uma novo Album ao DB
     */
    public long addAlbum(ContentValues cv) {
        checkDbState();

        // Sets name and custom_order when absent. id_photo_thumbnail stays as the caller gave it,
        // and if it is absent the column is stored as NULL.
        checkAlbumFieldsBeforeAdd(cv);

        long idRow = -1;
        try {
            // insertOrThrow is used so that errors arrive as exceptions that can be logged. The
            // SQLiteConstraintException catch must come before its superclass SQLiteException or
            // the code would not compile. Either failure returns -1.
            idRow = mDb.insertOrThrow(AlbumColumns.TABLE_NAME, null, cv);
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, e.getMessage());
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }

        return idRow;
    }

    /**
     * @param cv propriedades(Colunas) de Portfolio
     * @return RowId (>= 0) ou -1 se houve erro
     * @ Adiciona uma novo Portfolio ao DB
     */
    public long addPortfolio(ContentValues cv) {
        checkDbState();

        // Same flow as addAlbum, run against PORTFOLIO, whose thumbnail column references ALBUMS.
        checkPortfolioFieldsBeforeAdd(cv);

        long idRow = -1;
        try {
            idRow = mDb.insertOrThrow(PortfolioColumns.TABLE_NAME, null, cv);
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, e.getMessage());
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }

        return idRow;
    }

    /**
     * getListOfAlbumsFromCursor
     */
    public List<Album> getListOfAlbumsFromCursor(Cursor c) {
        List<Album> list = new ArrayList<Album>();

        // c must not be null. getAlbumsByWhereSentence can return null after a logged failure, so
        // its result has to be checked before it reaches this method.
        if (c.moveToFirst()) {
            do {
                Album album = new Album();
                album.setId(c.getInt(c.getColumnIndex(AlbumColumns._ID)));
                album.setName(c.getString(c.getColumnIndex(AlbumColumns.NAME)));
                album.setIdPhotoThumbnail(c.getInt(c.getColumnIndex(AlbumColumns.ID_PHOTO_THUMBNAIL)));
                list.add(album);
            } while (c.moveToNext());
        }

        return list;
    }

    /**
     * getListOfPortfoliosFromCursor
     */
    public List<Portfolio> getListOfPortfoliosFromCursor(Cursor c) {
        List<Portfolio> list = new ArrayList<Portfolio>();

        // Requires a non-null cursor, as getListOfAlbumsFromCursor does. custom_order is in the
        // portfolio projection but is not copied into Portfolio.
        if (c.moveToFirst()) {
            do {
                Portfolio portfolio = new Portfolio();
                portfolio.setId(c.getInt(c.getColumnIndex(PortfolioColumns._ID)));
                portfolio.setName(c.getString(c.getColumnIndex(PortfolioColumns.NAME)));
                portfolio.setIdAlbumThumbnail(c.getInt(c.getColumnIndex(PortfolioColumns.ID_ALBUM_THUMBNAIL)));
                list.add(portfolio);
            } while (c.moveToNext());
        }

        return list;
    }

    /**
     * @return int
     */
    public int getNumberAppPictures() {
        int retValue;
        // Counts PHOTOS rows like getPhotosCount, but without calling checkDbState first. mDb must
        // therefore already be open, which holds from construction until close() is called.
        String select = "SELECT COUNT(1) FROM " + PhotosColumns.TABLE_NAME;

        Cursor c = mDb.rawQuery(select, null);
        c.moveToFirst();
        retValue = c.getInt(0);
        return retValue;
    }

    /**
     * @return maxId : int
     */
    public int getMaxAlbumId() {
        checkDbState();
        int retValue;
        String select = "SELECT MAX(" + AlbumColumns._ID + ") FROM " + AlbumColumns.TABLE_NAME;
        Cursor c = mDb.rawQuery(select, null);
        c.moveToFirst();
        retValue = c.getInt(0);
        return retValue;
    }

    /**
     * @param albumId
     * @return cursor
     */
    public Cursor getAlbumById(long albumId) {
        Cursor c = null;

        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(AlbumColumns.TABLE_NAME);
        // albumId is a long, so the condition is a plain number literal such as "_id = 5".
        String where = AlbumColumns._ID + " = " + albumId;
        c = qb.query(
                        mDb,
                        sAlbumProjectionMap,
                        where,
                        null, // selectionArgs
                        null, // groupBy
                        null, // having
                        null // sortOrder
        );

        return c;
    }

    /**
     * @param portfolioId
     * @return cursor
     */
    public Cursor getPortfolioById(long portfolioId) {
        Cursor c = null;

        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PortfolioColumns.TABLE_NAME);
        String where = PortfolioColumns._ID + " = " + portfolioId;
        c = qb.query(
                        mDb,
                        sPortfolioProjectionMap,
                        where,
                        null, // selectionArgs
                        null, // groupBy
                        null, // having
                        null // sortOrder
        );

        return c;
    }

    /**
     * @param cv propriedades(Colunas) de Album
     * @return cursor
     */
    public Cursor getAlbumByValues(ContentValues cv) {
        // Same filter building as getPhotoByValues, limited to _id, name and id_photo_thumbnail.
        // custom_order is not matched, so every key in cv should be one of those three. Example:
        // {name: "Trips"} gives "name = ?" with ["Trips"].
        String where = "";
        String sAnd = " AND ";
        int cvSize = -1;
        String[] selectionArgs = null;
        String[] selectionWhere = null;
        int currentArgIndex = 0;
        String sStatement = "";
        Cursor c = null;
        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(AlbumColumns.TABLE_NAME);

        cvSize = (cv != null ? cv.size() : cvSize);
        if (cv != null && cvSize != -1) {
            selectionWhere = new String[cvSize];
            selectionArgs = new String[cvSize];
            currentArgIndex = 0;

            if (cv.containsKey(AlbumColumns._ID)) {
                sStatement = AlbumColumns._ID + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(AlbumColumns._ID);
                currentArgIndex++;
            }
            if (cv.containsKey(AlbumColumns.NAME)) {
                sStatement = AlbumColumns.NAME + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(AlbumColumns.NAME);
                currentArgIndex++;
            }
            if (cv.containsKey(AlbumColumns.ID_PHOTO_THUMBNAIL)) {
                sStatement = AlbumColumns.ID_PHOTO_THUMBNAIL + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(AlbumColumns.ID_PHOTO_THUMBNAIL);
                currentArgIndex++;
            }

            for (int i = 0; i < cvSize; i++) {
                String condition = selectionWhere[i];
                if (i == (cvSize - 1)) {
                    where = where + condition;
                } else {
                    where = where + condition + sAnd;
                }
            }
        } else {
            where = "1 = 1";
            selectionArgs = null;
        }

        c = qb.query(
                        //
                        mDb, // db
                        sAlbumProjectionMap, // projection
                        where, // selection
                        selectionArgs, // selectionArgs[]
                        null, // groupBy
                        null, // having
                        null // sortOrder
        );

        return c;
    }

    /**
     * @param where sentence
     * @return cursor ou null
     */
    public Cursor getAlbumsByWhereSentence(String where) {
        // Works like getPhotosByWhereSentence: raw where, no bound arguments, and a logged failure
        // returns null.
        Cursor c = null;
        checkDbState();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(AlbumColumns.TABLE_NAME);

        try {
            c = qb.query(
                            // 
                            mDb, // db
                            sAlbumProjectionMap, // projection
                            where, // selection
                            null, // selectionArgs,
                            null, // groupBy
                            null, // having
                            null // sortOrder
            );
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return c;
    }

    /**
     * @param where sentence
     * @return cursor ou null
     */
    public Cursor getPortfoliosByWhereSentence(String where) {
        // Portfolio version of the same raw-where query. Check its null result before handing it
        // to getListOfPortfoliosFromCursor, which does not accept null.
        Cursor c = null;
        checkDbState();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PortfolioColumns.TABLE_NAME);

        try {
            c = qb.query(
                            // 
                            mDb, // db
                            sPortfolioProjectionMap, // projection
                            where, // selection
                            null, // selectionArgs,
                            null, // groupBy
                            null, // having
                            null // sortOrder
            );
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return c;
    }

    /**
     * @return qtde Albums no DB
     */
    public int getAlbumsCount() {
        checkDbState();
        int retValue;
        String select = "SELECT COUNT(*) FROM " + AlbumColumns.TABLE_NAME;
        Cursor c = mDb.rawQuery(select, null);
        c.moveToFirst();
        retValue = c.getInt(0);
        return retValue;
    }

    /**
     * Validacao/Formatacao de parametros necessarios/opnionais para adicao de Albums
     * 
     * @param cv
     */
    private void checkAlbumFieldsBeforeAdd(ContentValues cv) {
        // name defaults to the current time in milliseconds as text, and custom_order to 1. Keys
        // already present are left alone.
        Long now = System.currentTimeMillis();
        String defaultName = now + "";
        int defaultCustomOrder = 1;

        // Problemas de Implementacao: O esquema permite a entrada de IDs sem que pelo menos um
        // parametro tenha sido colocado (inclusive o PHOTO_THUMBNAIL)
        if (!cv.containsKey(AlbumColumns.NAME)) {
            cv.put(AlbumColumns.NAME, defaultName);
        }
        cv.containsKey(AlbumColumns.ID_PHOTO_THUMBNAIL);
        if (!cv.containsKey(AlbumColumns.CUSTOM_ORDER)) {
            cv.put(AlbumColumns.CUSTOM_ORDER, defaultCustomOrder);
        }
    }

    /**
     * Validacao/Formatacao de parametros necessarios/opnionais para adicao de Portfolios
     * 
     * @param cv
     */
    private void checkPortfolioFieldsBeforeAdd(ContentValues cv) {
        Long now = System.currentTimeMillis();
        String defaultName = now + "";
        int defaultCustomOrder = 1;

        // Problemas de Implementacao: O esquema permite a entrada de IDs sem que pelo menos um
        // parametro tenha sido colocado (inclusive o ALBUM_THUMBNAIL)
        if (!cv.containsKey(PortfolioColumns.NAME)) {
            cv.put(PortfolioColumns.NAME, defaultName);
        }
        cv.containsKey(PortfolioColumns.ID_ALBUM_THUMBNAIL);
        if (!cv.containsKey(PortfolioColumns.CUSTOM_ORDER)) {
            cv.put(PortfolioColumns.CUSTOM_ORDER, defaultCustomOrder);
        }
    }

    /**
     * @param where
     * @param whereArgs
     * @return rowsAffected :int
     */
    public int deleteAlbum(String where, String[] whereArgs) {
        checkDbState();
        // Touches only ALBUMS. Link rows in PHOTOS_BY_ALBUM and ALBUMS_BY_PORTFOLIO are removed
        // separately through deletePhotosFromAlbum and deleteAlbumFromPortfolio.
        return mDb.delete(AlbumColumns.TABLE_NAME, where, whereArgs);
    }

    /**
     * @param where
     * @param whereArgs
     * @return rowsAffected :int
     */
    public int deletePortfolio(String where, String[] whereArgs) {
        checkDbState();
        // Touches only PORTFOLIO. Its ALBUMS_BY_PORTFOLIO link rows are removed separately through
        // deleteAlbumsFromPortfolio.
        return mDb.delete(PortfolioColumns.TABLE_NAME, where, whereArgs);
    }

    /**
     * @param cv
     * @param where
     * @param whereArgs
     * @return rowsAffected : int
     */
    public int updateAlbum(ContentValues cv, String where, String[] whereArgs) {
        checkDbState();
        return mDb.update(AlbumColumns.TABLE_NAME, cv, where, whereArgs);
    }

    /**
     * @param cv
     * @param where
     * @param whereArgs
     * @return rowsAffected : int
     */
    public int updatePortfolio(ContentValues cv, String where, String[] whereArgs) {
        checkDbState();
        return mDb.update(PortfolioColumns.TABLE_NAME, cv, where, whereArgs);
    }

    // **********************************************************************************
    // ** METHODS photos_by_album
    // **********************************************************************************
    /**
     * @param cv
     * @return rowId
     */
    public long addPhotoToAlbum(ContentValues cv) {
        // SIMILAR ADDALBUM
        checkDbState();

        // Throws IllegalArgumentException when either id is missing or the pair already exists.
        // These are not SQLite exceptions, so they pass through the catches below to the caller
        // instead of becoming -1.
        checkPhotoByAlbumFieldsBeforeAdd(cv);

        long idRow = -1;
        try {
            // Any SQLite error raised by the insert itself, after the pair passed the checks, is
            // logged and turned into -1.
            idRow = mDb.insertOrThrow(PhotosByAlbumColumns.TABLE_NAME, null, cv);
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, e.getMessage());
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }

        return idRow;
    }

    /**
     * @param cv
     * @return rowId
     */
    public long addAlbumToPortfolio(ContentValues cv) {
        // SIMILAR ADDALBUM
        checkDbState();

        // Same checks as for photos: a missing id or an existing album/portfolio pair throws
        // IllegalArgumentException to the caller before the insert is attempted.
        checkAlbumByPortfolioFieldsBeforeAdd(cv);

        long idRow = -1;
        try {
            idRow = mDb.insertOrThrow(AlbumsByPortfolioColumns.TABLE_NAME, null, cv);
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, e.getMessage());
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage());
        }

        return idRow;
    }

    /**
     * @param cv propriedades(Colunas) de PhotosByAlbum
     * @return cursor
     */
    public Cursor getPhotosByAlbumByValues(ContentValues cv) {
        // Same filter scheme as getPhotoByValues, for the link table over _id, id_photo and
        // id_album. {id_album: 2} gives "id_album = ?" with ["2"], which selects every link row of
        // album 2.
        String where = "";
        String sAnd = " AND ";
        int cvSize = -1;
        String[] selectionArgs = null;
        String[] selectionWhere = null;
        int currentArgIndex = 0;
        String sStatement = "";
        Cursor c = null;

        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PhotosByAlbumColumns.TABLE_NAME);

        cvSize = (cv != null ? cv.size() : cvSize);
        if (cv != null && cvSize != -1) {
            selectionWhere = new String[cvSize];
            selectionArgs = new String[cvSize];
            currentArgIndex = 0;

            if (cv.containsKey(PhotosByAlbumColumns._ID)) {
                sStatement = PhotosByAlbumColumns._ID + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosByAlbumColumns._ID);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosByAlbumColumns.ID_PHOTO)) {
                sStatement = PhotosByAlbumColumns.ID_PHOTO + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosByAlbumColumns.ID_PHOTO);
                currentArgIndex++;
            }
            if (cv.containsKey(PhotosByAlbumColumns.ID_ALBUM)) {
                sStatement = PhotosByAlbumColumns.ID_ALBUM + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(PhotosByAlbumColumns.ID_ALBUM);
                currentArgIndex++;
            }

            for (int i = 0; i < cvSize; i++) {
                String condition = selectionWhere[i];
                if (i == (cvSize - 1)) {
                    where = where + condition;
                } else {
                    where = where + condition + sAnd;
                }
            }
        } else {
            where = "1 = 1";
            selectionArgs = null;
        }

        // No sort order here. To list photos by custom_order, use getPhotosByAlbumByWhereSentence
        // with an orderBy.
        c = qb.query(
                        mDb, //
                        sPhotosByAlbumProjectionMap, //
                        where, selectionArgs, null, // groupBy
                        null, // having
                        null // sortOrder
        );

        return c;
    }

    /**
     * @param cv propriedades(Colunas) de AlbumsByPortfolio
     * @return cursor
     */
    public Cursor getAlbumsByPortfolioByValues(ContentValues cv) {
        // Filters over _id, id_portfolio and id_album in that fixed order. For example {id_album:
        // 9, id_portfolio: 4} gives "id_portfolio = ? AND id_album = ?" with ["4", "9"],
        // regardless of cv's own order.
        String where = "";
        String sAnd = " AND ";
        int cvSize = -1;
        String[] selectionArgs = null;
        String[] selectionWhere = null;
        int currentArgIndex = 0;
        String sStatement = "";
        Cursor c = null;

        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(AlbumsByPortfolioColumns.TABLE_NAME);

        cvSize = (cv != null ? cv.size() : cvSize);
        if (cv != null && cvSize != -1) {
            selectionWhere = new String[cvSize];
            selectionArgs = new String[cvSize];
            currentArgIndex = 0;

            if (cv.containsKey(AlbumsByPortfolioColumns._ID)) {
                sStatement = AlbumsByPortfolioColumns._ID + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(AlbumsByPortfolioColumns._ID);
                currentArgIndex++;
            }
            if (cv.containsKey(AlbumsByPortfolioColumns.ID_PORTFOLIO)) {
                sStatement = AlbumsByPortfolioColumns.ID_PORTFOLIO + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(AlbumsByPortfolioColumns.ID_PORTFOLIO);
                currentArgIndex++;
            }
            if (cv.containsKey(AlbumsByPortfolioColumns.ID_ALBUM)) {
                sStatement = AlbumsByPortfolioColumns.ID_ALBUM + " = ?";

                selectionWhere[currentArgIndex] = sStatement;
                selectionArgs[currentArgIndex] = cv.getAsString(AlbumsByPortfolioColumns.ID_ALBUM);
                currentArgIndex++;
            }

            for (int i = 0; i < cvSize; i++) {
                String condition = selectionWhere[i];
                if (i == (cvSize - 1)) {
                    where = where + condition;
                } else {
                    where = where + condition + sAnd;
                }
            }
        } else {
            where = "1 = 1";
            selectionArgs = null;
        }

        c = qb.query(
                        mDb, //
                        sAlbumsByPortfolioProjectionMap, //
                        where, selectionArgs, null, // groupBy
                        null, // having
                        null // sortOrder
        );

        return c;
    }

    /**
     * @param c Cursor
     * @return list
     */
    public List<PhotosByAlbum> getListOfPhotosByAlbumsFromCursor(Cursor c) {
        List<PhotosByAlbum> list = new ArrayList<PhotosByAlbum>();
        
        // Requires a non-null cursor containing all four columns read below, as the queries using
        // sPhotosByAlbumProjectionMap provide.
        if (c.moveToFirst()) {
            do {
                // Creates photoByAlbum object
                PhotosByAlbum photosByAlbum = new PhotosByAlbum();
                photosByAlbum.setId(c.getInt(c.getColumnIndex(PhotosByAlbumColumns._ID)));
                photosByAlbum.setIdPhoto(c.getInt(c.getColumnIndex(PhotosByAlbumColumns.ID_PHOTO)));
                photosByAlbum.setIdAlbum(c.getInt(c.getColumnIndex(PhotosByAlbumColumns.ID_ALBUM)));
                // custom_order is copied here, unlike in the album and portfolio builders.
                photosByAlbum.setCustomOrder(c.getInt(c.getColumnIndex(PhotosByAlbumColumns.CUSTOM_ORDER)));
                list.add(photosByAlbum);
                
            } while (c.moveToNext());
        }
        
        return list;
    }

    /**
     * @param c Cursor
     * @return list
     */
    public List<AlbumsByPortfolio> getListOfAlbumsByPortfolioFromCursor(Cursor c) {
        List<AlbumsByPortfolio> list = new ArrayList<AlbumsByPortfolio>();
        if (c.moveToFirst()) {
            do {
                AlbumsByPortfolio albumsByPortfolio = new AlbumsByPortfolio();
                albumsByPortfolio.setId(c.getInt(c.getColumnIndex(AlbumsByPortfolioColumns._ID)));
                albumsByPortfolio.setIdAlbum(c.getInt(c.getColumnIndex(AlbumsByPortfolioColumns.ID_ALBUM)));
                albumsByPortfolio.setIdPortfolio(c.getInt(c.getColumnIndex(AlbumsByPortfolioColumns.ID_PORTFOLIO)));
                albumsByPortfolio.setCustomOrder(c.getInt(c.getColumnIndex(AlbumsByPortfolioColumns.CUSTOM_ORDER)));
                list.add(albumsByPortfolio);
                
            }while (c.moveToNext());
        }

        return list;
    }

    /**
     * @param cv
     */
    private void checkPhotoByAlbumFieldsBeforeAdd(ContentValues cv) {
        // SIMILAR ALBUM
        int defaultCustomOrder = 0;

        // Both ids are required. The exception is thrown before anything is written, so a rejected
        // call leaves both the database and cv unchanged.
        if (!cv.containsKey(PhotosByAlbumColumns.ID_PHOTO)//
                        || !cv.containsKey(PhotosByAlbumColumns.ID_ALBUM)) {
            String msg = "ID_PHOTO or ID_ALBUM weren't setted";
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        } 
        
        // A separate ContentValues holds just the two ids for the duplicate check. getAsInteger
        // also converts numeric strings, so "7" and 7 both become 7.
        ContentValues cv2 = new ContentValues(); 
        cv2.put(PhotosByAlbumColumns.ID_PHOTO, cv.getAsInteger(PhotosByAlbumColumns.ID_PHOTO));
        cv2.put(PhotosByAlbumColumns.ID_ALBUM, cv.getAsInteger(PhotosByAlbumColumns.ID_ALBUM));
        // Example: adding photo 7 to album 2 when a row with id_album 2 and id_photo 7 exists
        // gives rows = 1 and throws. The same photo with album 3 gives 0 and passes.
        int rows = checkPhotoIntoAlbum(cv2);
        if (rows > 0) {
            String msg = "DUPLICATE id_photo and id_album on PHOTOS_BY_ALBUM";
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);            
        }
        

        // custom_order defaults to 0 for link rows, so photos added without an order all tie at 0
        // when sorted.
        if (!cv.containsKey(PhotosByAlbumColumns.CUSTOM_ORDER)) {
            cv.put(PhotosByAlbumColumns.CUSTOM_ORDER, defaultCustomOrder);
        }
    }

    /**
     * @param cv
     */
    private void checkAlbumByPortfolioFieldsBeforeAdd(ContentValues cv) {
        // SIMILAR ALBUM
        int defaultCustomOrder = 0;

        // Mirrors checkPhotoByAlbumFieldsBeforeAdd for ALBUMS_BY_PORTFOLIO: both ids are required,
        // a repeated pair is rejected, and custom_order defaults to 0.
        if (!cv.containsKey(AlbumsByPortfolioColumns.ID_ALBUM)//
                        || !cv.containsKey(AlbumsByPortfolioColumns.ID_PORTFOLIO)) {
            String msg = "ID_PORTFOLIO or ID_ALBUM weren't setted";
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        }
        
        ContentValues cv2 = new ContentValues(); 
        cv2.put(AlbumsByPortfolioColumns.ID_ALBUM, cv.getAsInteger(AlbumsByPortfolioColumns.ID_ALBUM));
        cv2.put(AlbumsByPortfolioColumns.ID_PORTFOLIO, cv.getAsInteger(AlbumsByPortfolioColumns.ID_PORTFOLIO));
        int rows = checkAlbumIntoPortfolio(cv2);
        if (rows > 0) {
            String msg = "DUPLICATE id_portfolio and id_album on ALBUMS_BY_PORTFOLIO";
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);            
        }
        

        if (!cv.containsKey(AlbumsByPortfolioColumns.CUSTOM_ORDER)) {
            cv.put(AlbumsByPortfolioColumns.CUSTOM_ORDER, defaultCustomOrder);
        }
    }

    /**
     * @param cv
     * @param where
     * @param whereArgs
     * @return rowsAffected : int
     */
    public int updatePhotoFromAlbum(ContentValues cv, String where, String[] whereArgs) {
        checkDbState();
        // Passes where and whereArgs straight through. The duplicate-pair check in addPhotoToAlbum
        // does not run on updates.
        return mDb.update(PhotosByAlbumColumns.TABLE_NAME, cv, where, whereArgs);
    }

    /**
     * @param cv (ID_PHOTO e ID_ALBUM)
     * @return int - rows
     */
    public int checkPhotoIntoAlbum(ContentValues cv) {
        checkDbState();
        int retValue = 0;
        final String sCount = "counter";
        // Both values are concatenated into the SQL text, so both are expected to be numbers. For
        // example, id_album 2 and id_photo 7 give " WHERE id_album = 2 AND id_photo = 7".
        String where = " WHERE "//
                + PhotosByAlbumColumns.ID_ALBUM + " = " + cv.getAsString(PhotosByAlbumColumns.ID_ALBUM)
                + " AND "//
                + PhotosByAlbumColumns.ID_PHOTO + " = " + cv.getAsString(PhotosByAlbumColumns.ID_PHOTO) + "";
        String select = "SELECT COUNT(*) as " + sCount + " FROM " + PhotosByAlbumColumns.TABLE_NAME + where;

        Cursor c = mDb.rawQuery(select, null);
        // COUNT(*) yields one row, so moveToFirst succeeds, and the count is read by position 0
        // rather than through the counter alias.
        if (c.moveToFirst()) {
            retValue = c.getInt(0);
        }
        return retValue;
    }

    /**
     * @param cv (ID_ALBUM e ID_PORTFOLIO)
     * @return int - rows
     */
    public int checkAlbumIntoPortfolio(ContentValues cv) {
        checkDbState();
        int retValue = 0;
        final String sCount = "counter";
        // Same count query for ALBUMS_BY_PORTFOLIO. Album 9 and portfolio 4 give " WHERE id_album
        // = 9 AND id_portfolio = 4".
        String where = " WHERE "//
                + AlbumsByPortfolioColumns.ID_ALBUM + " = " + cv.getAsString(AlbumsByPortfolioColumns.ID_ALBUM)
                + " AND "//
                + AlbumsByPortfolioColumns.ID_PORTFOLIO + " = " + cv.getAsString(AlbumsByPortfolioColumns.ID_PORTFOLIO)
                + "";
        String select = "SELECT COUNT(*) as " + sCount + " FROM " + AlbumsByPortfolioColumns.TABLE_NAME + where;

        Cursor c = mDb.rawQuery(select, null);
        if (c.moveToFirst()) {
            retValue = c.getInt(0);
        }
        return retValue;
    }

    /**
     * @param cv - ID_ALBUM
     * @return numero de linhas removidas, ou -1 se ID_ALBUM nao foi informado
     */
    public int deletePhotosFromAlbum(ContentValues cv) {
        checkDbState();
        int rowsAffected = -1;

        // -1 is kept when id_album is absent, so callers can tell a missing argument from an album
        // with no link rows, which returns 0.
        if (cv.containsKey(PhotosByAlbumColumns.ID_ALBUM)) {
            String where = PhotosByAlbumColumns.ID_ALBUM + " = "
                            + cv.getAsString(PhotosByAlbumColumns.ID_ALBUM);
            String[] whereArgs = null;
            // Removes every link row of the album. The ALBUMS and PHOTOS rows themselves stay.
            rowsAffected = mDb.delete(PhotosByAlbumColumns.TABLE_NAME, where, whereArgs);

        }
        return rowsAffected;
    }

    /**
     * @param cv - ID_PORTFOLIO
     * @return numero de linhas removidas, ou -1 se ID_PORTFOLIO nao foi informado
     */
    public int deleteAlbumsFromPortfolio(ContentValues cv) {
        checkDbState();
        int rowsAffected = -1;

        // Same contract for portfolios: -1 without id_portfolio, otherwise the number of link rows
        // removed, while the PORTFOLIO and ALBUMS rows stay.
        if (cv.containsKey(AlbumsByPortfolioColumns.ID_PORTFOLIO)) {
            String where = AlbumsByPortfolioColumns.ID_PORTFOLIO + " = "
                            + cv.getAsString(AlbumsByPortfolioColumns.ID_PORTFOLIO);
            String[] whereArgs = null;
            rowsAffected = mDb.delete(AlbumsByPortfolioColumns.TABLE_NAME, where, whereArgs);

        }
        return rowsAffected;
    }

    /**
     * @param cv - ID_PHOTO e ID_ALBUM
     * @return numero de linhas removidas, ou -1 se faltar algum ID
     */
    public int deletePhotoFromAlbum(ContentValues cv) {
        checkDbState();
        int rowsAffected = -1;

        // Both ids must be present. With only one, nothing is deleted and -1 is returned, instead
        // of removing every link of that single id.
        if (cv.containsKey(PhotosByAlbumColumns.ID_PHOTO) && cv.containsKey(PhotosByAlbumColumns.ID_ALBUM)) {
            String where = //
            PhotosByAlbumColumns.ID_ALBUM + " = "
                            + cv.getAsString(PhotosByAlbumColumns.ID_ALBUM)
                            + " AND "//
                            + PhotosByAlbumColumns.ID_PHOTO + " = "
                            + cv.getAsString(PhotosByAlbumColumns.ID_PHOTO);
            String[] whereArgs = null;
            rowsAffected = mDb.delete(PhotosByAlbumColumns.TABLE_NAME, where, whereArgs);

        }
        return rowsAffected;
    }

    /**
     * @param cv - ID_PORTFOLIO e ID_ALBUM
     * @return numero de linhas removidas, ou -1 se faltar algum ID
     */
    public int deleteAlbumFromPortfolio(ContentValues cv) {
        checkDbState();
        int rowsAffected = -1;

        // Requires both ids like deletePhotoFromAlbum, so exactly the one album/portfolio pair is
        // targeted, or nothing and -1.
        if (cv.containsKey(AlbumsByPortfolioColumns.ID_PORTFOLIO) && cv.containsKey(AlbumsByPortfolioColumns.ID_ALBUM)) {
            String where = //
            AlbumsByPortfolioColumns.ID_ALBUM + " = "
                            + cv.getAsString(AlbumsByPortfolioColumns.ID_ALBUM)
                            + " AND "//
                            + AlbumsByPortfolioColumns.ID_PORTFOLIO + " = "
                            + cv.getAsString(AlbumsByPortfolioColumns.ID_PORTFOLIO);
            String[] whereArgs = null;
            rowsAffected = mDb.delete(AlbumsByPortfolioColumns.TABLE_NAME, where, whereArgs);

        }
        return rowsAffected;
    }

    /**
     * @param photoByAlbumId
     * @return cursor
     */
    public Cursor getPhotosByAlbumById(long photoByAlbumId) {
        Cursor c = null;

        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PhotosByAlbumColumns.TABLE_NAME);
        String where = PhotosByAlbumColumns._ID + " = " + photoByAlbumId;
        c = qb.query(
                        mDb,
                        sPhotosByAlbumProjectionMap,
                        where,
                        null, // selectionArgs
                        null, // groupBy
                        null, // having
                        null // sortOrder
        );

        return c;
    }

    /**
     * @param albumByPortfolioId
     * @return cursor
     */
    public Cursor getAlbumsByPortfolioById(long albumByPortfolioId) {
        Cursor c = null;

        checkDbState();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(AlbumsByPortfolioColumns.TABLE_NAME);
        String where = AlbumsByPortfolioColumns._ID + " = " + albumByPortfolioId;
        c = qb.query(
                        mDb,
                        sAlbumsByPortfolioProjectionMap,
                        where,
                        null, // selectionArgs
                        null, // groupBy
                        null, // having
                        null // sortOrder
        );

        return c;
    }

    /**
     * @param where
     * @return cursor ou null
     */
    public Cursor getPhotosByAlbumByWhereSentence(String where) {
        // An empty orderBy adds no ORDER BY clause in SQLiteQueryBuilder, so this overload returns
        // rows in SQLite's own order.
        return getPhotosByAlbumByWhereSentence(where, "");
    }
    
    /**
     * @param where
     * @param orderBy
     * @return cursor ou null
     */
    public Cursor getPhotosByAlbumByWhereSentence(String where, String orderBy) {
        // orderBy is raw SQL too, for example "custom_order ASC" to list an album's photos in
        // their custom order.
        Cursor c = null;
        checkDbState();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PhotosByAlbumColumns.TABLE_NAME);

        try {
            c = qb.query(
                            // 
                            mDb, // db
                            sPhotosByAlbumProjectionMap, // projection
                            where, // selection
                            null, // selectionArgs,
                            null, // groupBy
                            null, // having
                            orderBy // sortOrder
            );
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return c;
    }

    /**
     * @param where
     * @return cursor ou null
     */
    public Cursor getAlbumsByPortfolioByWhereSentence(String where) {
        // Delegates with an empty orderBy, so rows come back unsorted, just as in the photo
        // overload.
        return getAlbumsByPortfolioByWhereSentence(where, "");
    }

    /**
     * @param where
     * @param orderBy
     * @return cursor ou null
     */
    public Cursor getAlbumsByPortfolioByWhereSentence(String where, String orderBy) {
        Cursor c = null;
        checkDbState();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(AlbumsByPortfolioColumns.TABLE_NAME);

        try {
            c = qb.query(
                            // 
                            mDb, // db
                            sAlbumsByPortfolioProjectionMap, // projection
                            where, // selection
                            null, // selectionArgs,
                            null, // groupBy
                            null, // having
                            orderBy // sortOrder
            );
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return c;
    }

    /**
     * @return qtde PhotosByAlbum no DB
     */
    public int getPhotosByAlbumCount() {
        checkDbState();
        int retValue;
        String select = "SELECT COUNT(*) FROM " + PhotosByAlbumColumns.TABLE_NAME;

        Cursor c = mDb.rawQuery(select, null);
        c.moveToFirst();
        retValue = c.getInt(0);
        return retValue;
    }

    /**
     * @return maxId : int
     */
    public int getMaxPhotoByAlbumId() {
        checkDbState();
        int retValue;
        String select = "SELECT MAX(" + PhotosByAlbumColumns._ID + ") FROM " + PhotosByAlbumColumns.TABLE_NAME;
        Cursor c = mDb.rawQuery(select, null);
        c.moveToFirst();
        retValue = c.getInt(0);
        return retValue;
    }

    // **********************************************************************************
    // ** METHODS MyPreferences
    // **********************************************************************************
    /**
     * @return cursor posicionado no primeiro registro
     */
    public Cursor getMyPreferences() {
        checkDbState();
        // SELECT * does not use sMyPreferencesProjectionMap and returns every column in table
        // order.
        String select = "SELECT * FROM " + MyPreferencesColumns.TABLE_NAME;

        Cursor c = mDb.rawQuery(select, null);
        // The cursor is moved to its first row before returning, so the caller can read the
        // preferences at once. With an empty table, moveToFirst returns false and there is no row
        // to read.
        c.moveToFirst();
        return c;
    }

    /**
     * @param cv
     * @param where
     * @param whereArgs
     * @return rowsAffected : int
     */
    public int updateMyPreferences(ContentValues cv, String where, String[] whereArgs) {
        checkDbState();
        // A null where updates every MY_PREFERENCES row, which after onCreate is the single row
        // inserted there.
        return mDb.update(MyPreferencesColumns.TABLE_NAME, cv, where, whereArgs);
    }

    // **********************************************************************************
    // ** METHODSCOMMON
    // **********************************************************************************
    /**
     * Verifica se a base de dados esta aberta ou nao
     * 
     * @return boolean - True se aberta, false se fechada.
     */
    public boolean isOpen() {
        // Both checks are needed: close() sets mDb to null, while a handle closed elsewhere stays
        // non-null but reports isOpen as false.
        return (mDb != null && mDb.isOpen());
    }

    public void open() {
        // The manager is replaced on every call, even while mDb is still open.
        // getWritableDatabase runs only when the handle is closed or null.
        mDbManager = new DatabaseManager(Portfolio4androidApplication.getApplication());

        if (!isOpen()) {
            mDb = mDbManager.getWritableDatabase();
        }
    }

    public void close() {
        // Closes the handle and then the manager, nulling each so that checkDbState and open()
        // rebuild them on the next data call. Any Throwable is swallowed, so close never throws,
        // and calling it when already closed does nothing.
        if (isOpen()) {
            try {
                mDb.close();
                mDb = null;

                if (mDbManager != null) {
                    mDbManager.close();
                    mDbManager = null;
                }

            } catch (Throwable t) {
            }
        }
    }

    public void checkDbState() {
        // Same test as isOpen. open() builds a fresh DatabaseManager, so an adapter closed earlier
        // becomes usable again at its next data call.
        if (mDb == null || !mDb.isOpen()) {
            open();
        }
    }

    /**
     * @return dbManager
     */
    public DatabaseManager getDatabaseManager() {
        // This adapter's own manager; null after close() until the next open().
        return mDbManager;
    }

    /**
     * @param dbManager
     */
    public void setDatabaseManager(DatabaseManager dbManager) {
        // The next open() replaces this manager with a new one, while close() closes whatever
        // manager is set at that moment.
        mDbManager = dbManager;
    }

    /**
     * @return dbManager : SQLiteDatabase
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return mDb;
    }

    /**
     * @param db SQLiteDatabase
     */
    public void setSQLiteDatabase(SQLiteDatabase db) {
        // Replacing the handle bypasses the manager. If the db given here is null or closed,
        // checkDbState reopens through a new manager.
        mDb = db;
    }

    /**
     * @return context
     */
    public Context getContext() {
        // Returns the static context, which is the one passed to the most recently constructed
        // DbAdapter, not necessarily this instance's.
        return mContext;
    }

    /**
     * @param version versao do app (ex: "1.3")
     * @return numero da versao do banco correspondente (1 se desconhecida)
     */
    private int converVersionNumber(String version) {
        // Unknown strings fall through to 1, so "2.0" gives 1 while "1.4" gives 5. version must
        // not be null, since equals is called on it.
        int result = 1;
        if (version.equals("1.5")) {
            result = 6;
        } else if (version.equals("1.4")) {
            result = 5;
        } else if (version.equals("1.3")) {
            result = 4;
        } else if (version.equals("1.2")) {
            result = 3;
        } else if (version.equals("1.1")) {
            result = 2;
        } else if (version.equals("1.0")) {
            result = 1;
        }
        return result;
    }
}
