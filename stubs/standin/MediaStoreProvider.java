/*
 * Stands in for the device's media store (the system's "media" content provider), which
 * Robolectric lacks. Its image rows live in an in-memory SQLite table over a folder of real
 * picture files.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One table for both volumes (external and internal), so an id means the same picture in
 * either URI. Rows hold the columns the app reads and writes: _id, _data, _display_name, title,
 * mime_type, _size, date_added and bucket_display_name (the picture's folder name).
 */
public class MediaStoreProvider extends ContentProvider {

	private static File folder;
	private SQLiteDatabase db;

	/**
	 * Points the provider at folder, filling it first when empty. The provider itself is then
	 * set up by the host under the "media" authority, as a device would have it; under Robolectric:
	 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
	 */
	public static void register(File folder) {
		MediaStoreProvider.folder = folder;
		fillWhenEmpty(folder);
	}

	/** Writes a few solid-colour JPEGs in two sub-folders when folder has no files. */
	public static void fillWhenEmpty(File folder) {
		String[] files = folder.list();
		if (files != null && files.length > 0)
			return;
		String[] names = { "Camera/rojo", "Camera/verde", "Camera/azul", "Vacaciones/amarillo", "Vacaciones/gris" };
		int[] colores = { 0xFFD03030, 0xFF30A040, 0xFF3050C0, 0xFFE0C020, 0xFF808080 };
		for (int i = 0; i < names.length; i++) {
			File f = new File(folder, names[i] + ".jpg");
			f.getParentFile().mkdirs();
			Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			b.eraseColor(colores[i]);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Makes the table and scans the folder's image files into it. */
	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
				+ " mime_type TEXT, _size INTEGER, date_added INTEGER, bucket_display_name TEXT)");
		scan(folder);
		return true;
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory())
				scan(f);
			else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				ContentValues v = new ContentValues();
				v.put(Media.DATA, f.getPath());
				v.put(Media.TITLE, f.getName().replaceFirst("\\.[^.]*$", ""));
				v.put(Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
				v.put(Media.DATE_ADDED, f.lastModified() / 1000);
				insert(Media.EXTERNAL_CONTENT_URI, v);
			}
		}
	}

	/** An URI ending in an id (".../media/42") narrows the selection to that row. */
	private static String where(Uri uri, String selection) {
		return TextUtils.isDigitsOnly(uri.getLastPathSegment()) ? DatabaseUtils.concatenateWhere(selection, Media._ID + " = ?") : selection;
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		return TextUtils.isDigitsOnly(uri.getLastPathSegment()) ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("images", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	/** Keeps the _data path the caller gives (as the app's Android versions did) and fills the derived columns. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		File f = new File(v.getAsString(Media.DATA));
		v.put(Media.DISPLAY_NAME, f.getName());
		v.put(Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
		v.put(Media.SIZE, f.length());
		return ContentUris.withAppendedId(uri, db.insert("images", null, v));
	}

	/** Deletes the matching rows and their picture files. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Cursor c = query(uri, new String[] { Media.DATA }, selection, selectionArgs, null);
		while (c.moveToNext())
			new File(c.getString(0)).delete();
		c.close();
		return db.delete("images", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("images", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null; // no caller asks for types
	}

	private String path(Uri uri) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { Media.DATA }, null, null, null);
		try {
			if (!c.moveToFirst())
				throw new FileNotFoundException("No media row for " + uri);
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/** The row's picture file, for ContentResolver.openInputStream and openOutputStream. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * Thumbnails: MediaStore.Images.Thumbnails.getThumbnail calls ContentResolver.loadThumbnail,
	 * which asks for "image/*" with the wanted size in EXTRA_SIZE. The answer is the picture scaled
	 * down to fit that size, written as a JPEG in the cache dir. Without a size (openInputStream)
	 * it is the file itself.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE);
		if (size == null)
			return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
		Bitmap picture = BitmapFactory.decodeFile(path(uri));
		float scale = Math.min(1f, Math.min((float) size.x / picture.getWidth(), (float) size.y / picture.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
				Math.max(1, Math.round(picture.getHeight() * scale)), true);
		File f = new File(getContext().getCacheDir(), "thumb" + uri.getLastPathSegment() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
	}
}
