package bratelix.portfolio4android.images;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.dropbox.DropboxHelper;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.BitmapUtils;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.RegisterPictureException;
import bratelix.portfolio4android.util.Utils;

import java.io.File;
import java.io.OutputStream;
import java.util.Date;

public class ImageFactory {
	private static final String		TAG							= ImageFactory.class.toString();
	/**
	 * diskImageManager stays null until MasterData.initImageCache runs. removeImageFromApp calls
	 * that when it finds it null.
	 */
	public static MemoryCache memoryCache = new MemoryCache();
	public static DiskLruCacheFactory	diskImageManager;
	/**
	 * One static bitmap is reused across calls to registerPictureIntoApp. The previous one is
	 * recycled before each new load.
	 */
	private static Bitmap				bitmap						= null;
	public static final int PATH_TYPE_URI=0;
	public static final int PATH_TYPE_URL=1;
	public static final int PATH_TYPE_DROPBOX=2;

	public static boolean removeImageFromApp(Context ctx, Photo photo) {
		boolean ok = false;
		// Only unlinked photos lose their media store row. Linked ones keep it.
		if (!photo.isLinked()) {
			String path = BitmapUtils.getWholePath(photo.getFileName());
			if (ctx == null || ctx.getContentResolver() == null) {
				return ok;
			}
			// The row is matched on the DATA column equal to the full path. Deleting 0 rows is
			// only logged.
			int del = ctx.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?",new String[] { path });
			if (del == 0)
				Log.e(TAG, "No se ha podido borrar la IMAGEN del Media => " + photo.getId());
		}
		if (photo != null) {
			if (diskImageManager == null) {
				MasterData.initImageCache(ctx);
			}
			// Keys are idMedia plus a suffix, the same keys genThumb writes: idMedia 42 gives
			// "42thumb". A false return is ignored.
			diskImageManager.remove(photo.getIdMedia()+"thumb");
			diskImageManager.remove(photo.getIdMedia()+"portfolio");
			diskImageManager.remove(photo.getIdMedia()+"album");
			ok=true;
		}
		return ok;
	}
	

	/**
	 * Registra una imagen dado un photo en el sistema, generando sus thumbs
	 */
	public static int registerPictureIntoApp(Context context, Photo photo, int type) throws RegisterPictureException {
		return registerPictureIntoApp(context, photo, type,false);
	}

	/**
	 * Registra una imagen dado un photo en el sistema, generando sus thumbs
	 */
	public static int registerPictureIntoApp(Context context, Photo photo, int type,boolean onlyLinked) throws RegisterPictureException {
		// Creamos el fichero, generamos los thumbs y comprimimos
		int ID=0;
		String path = BitmapUtils.getWholePath(photo.getFileName());
		File createdFile = new File(path);
		if (!createdFile.isDirectory()) {
			
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			
			if (type == PATH_TYPE_URI || type == PATH_TYPE_URL || type == PATH_TYPE_DROPBOX) {
				// Up to 3 load attempts are made, stopping at the first non-null bitmap.
				int num=3;
				while (num>0) {
					if (type == PATH_TYPE_URI) {
						bitmap = BitmapUtils.getImageFromFile(photo.getPath());
					} else if (type == PATH_TYPE_URL) {
						bitmap = BitmapUtils.getImageFromURL(photo.getImageUrl(),false);
					} else if (type == PATH_TYPE_DROPBOX) {
						bitmap = DropboxHelper.loadDropboxPhotoBitmap(photo);
					}
					if (bitmap!=null)break;
					num--;
				}
				
				// A result of 0 means not registered. Every failure path below returns 0.
				if (bitmap == null)
					return 0;
				
				try {
					if (!onlyLinked) {
					// The old file goes only now that its replacement is loaded.
					if (createdFile.exists())
						createdFile.delete();
					ContentValues v = new ContentValues();
					// Appending the current millis makes repeated registrations of one file name
					// get different titles.
					v.put(MediaStore.Images.Media.TITLE, photo.getFileName() + (new Date()).getTime());
					v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
					v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					v.put(MediaStore.Images.Media.DATA, path);
					Uri newImg = null;
					if (context != null) {
						if (MasterData.externalStorage)
							newImg = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
						else
							newImg = context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,v);
						// now we get the content id
							String url=newImg.toString();
							// The media id is the last URI segment, so ".../media/123" gives 123.
							// A non-numeric segment returns 0.
							String strId[] = url.split("/");
							try {
								ID = Integer.parseInt(strId[strId.length - 1]);
								photo.setIdMedia(ID);
							} catch (NumberFormatException e) {
								return 0;
							}
						// save the actual bitmap
						OutputStream outstream = context.getContentResolver().openOutputStream(newImg);
						if (outstream != null) {
							// Quality 100 writes the full-quality JPEG into the new media entry.
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
								outstream.flush();
							} finally {
								outstream.close();
							}
						} else {
							Log.e(TAG, "outstream == null error al registrar imagen en App?");
							return 0;
						}
					} else {
						return 0;
					}
					} else {
						// In link-only mode no media row is made. The source path becomes the file
						// name and the existing idMedia is kept.
						photo.setFileName(photo.getPath());
						ID=photo.getIdMedia();
					}
					// Thumbs come after the ID is known because their cache keys start with
					// idMedia.
					if (!genThumbs(context, bitmap, photo)) {
						return 0;
					}
					if (bitmap!=null) {
						bitmap.recycle();
						bitmap=null;
					}
					System.gc();
					Runtime.getRuntime().gc();
					bitmap=null;
				} catch (Exception e) {
					// Any failure, also after the ID was parsed, means not registered.
					return 0;
				}
			} else {
				return 0;
			}
		} else {
			return 0;
		}
		return ID;
	}

	/**
	 * Genera los thumbs a partir de photo (fileName)
	 */
	public static boolean genThumbs(Context context, Bitmap bitmap, Photo photo) {
		return genThumbs(context, bitmap, photo, true);
	}

	/**
	 * @param overwrite Sobreescribir en caso de que ya existan?
	 */
	public static boolean genThumbs(Context context, Bitmap bitmap, Photo photo, boolean overwrite) {
		boolean ok = false;
		// The cache is opened here and closed at the end on every path, including after all
		// attempts fail.
		MasterData.initImageCache(context);
		// The 3 attempts are shared by all three sizes. With overwrite true, a retry regenerates
		// every size again.
		int num=3;
		while (num>0) {
			try {
				// necesitamos thumbs de albumes?
				if (getThumb(photo, "album") == null || overwrite) {
					// Math.round gives the nearest int, so 120.6 becomes 121.
					Bitmap result = genThumb(photo, bitmap, Math.round(MasterData.widthAlbums * 1.0F), "album");
					if (result == null) {
						Log.e(TAG, "Error generando Thumbnail para los albumes => " + photo.getIdMedia());
						num--;
						continue;
					}
				}
				// necesitamos thumbs para imageGrid?
				if (getThumb(photo, "thumb") == null || overwrite) {
					Bitmap result = genThumb(photo, bitmap, Math.round(MasterData.widthImages * 1.0F), "thumb");
					if (result == null) {
						Log.e(TAG, "Error generando Thumbnail para las imagenes => " + photo.getIdMedia());
						num--;
						continue;
					}
				}
				// necesitamos thumbs de portfolios?
				if (getThumb(photo, "portfolio") == null || overwrite) {
					Bitmap result = genThumb(photo, bitmap, Math.round(MasterData.widthPortoflios * 1.0F), "portfolio");
					if (result == null) {
						Log.e(TAG, "Error generando Thumbnail para las portfolios => " + photo.getIdMedia());
						num--;
						continue;
					}
				}
				ok = true;
				break;
			} catch (Throwable t) {
				t.printStackTrace();
				Log.e(TAG, "Error al generar thumbs :" + t.getMessage());
				Log.e(TAG, "Available memory:" + Utils.getMemoryAvailableSystem(context));
				ok = false;
				num--;
			}
		}
		MasterData.closeImageCache();
		return ok;
	}

	/**
	 * Genera un thumb diferente del system, y con distinto tamano
	 */
	public static Bitmap genThumb(Photo photo, Bitmap bitmap, int rectSize, String path) {
		// Without a given bitmap the image is loaded from photo.getPath().
		if (bitmap == null) {
			bitmap = BitmapUtils.getImageFromFile(photo.getPath());
			if (bitmap == null) {
				Log.e(TAG, "bitmap == null en getImageFromFile - genThumbs");
				return null;
			}
		}
		// The crop is square, rectSize by rectSize.
		bitmap = BitmapUtils.scaleCenterCrop(bitmap, rectSize, rectSize, true);
		if (bitmap != null) {
			// The cropped bitmap is returned only if it was stored on disk.
			bitmap = diskImageManager.put(photo.getIdMedia()+path, bitmap) ? bitmap : null;
			if (bitmap == null) {
				Log.e(TAG, "bitmap == null en diskImageManager.put - genThumbs");
				return null;
			}
		} else {
			Log.e(TAG, "bitmap == null en scaleCenterCrop - genThumbs");
			return null;
		}
		return bitmap;
	}

	
	/**
	 * Método propio para la obtención directa del thumb de una foto SIN validación ni comprobación de sea lo generado lo solicitado
	 */
	public static Bitmap getThumb(Photo photo, String path){
		return diskImageManager.getBitmap(photo.getIdMedia()+path);
	}

	/**
	 * Comprueba si la foto ya esta registrada en la app y, si no lo esta, la registra segun su origen
	 * 
	 * @param onlyLink Solo haciendo link, no crea nuevo archivo
	 * @return true si la foto ya existia en la app
	 */
	public static Boolean checkRegisterPictureIntoApp(Context context, Photo photo, boolean onlyLink ) throws RegisterPictureException {
		boolean inApp = true;
		String path = "";
		Photo found = null;
		int fileType = Source.KIND_TABLET;
		if (photo.getSource() != null)
			fileType = photo.getSource().getKind();
		// KIND_TABLET, or no source at all, is a device media image. It needs idMediaSource,
		// otherwise PROBLEM_ID_MEDIA_SOURCE_NULL is thrown.
		if (fileType == Source.KIND_TABLET) {
			if (photo.getIdMediaSource() != 0) {
					found = DbFactory.getPhotoByIdMediaSource(photo.getIdMediaSource());
					if (found == null) {
						inApp = false;
						int ID = registerPictureIntoApp(context, photo, ImageFactory.PATH_TYPE_URI,onlyLink);
						// a link keeps the source file, whose path registerPictureIntoApp left as file name
						path = onlyLink ? photo.getFileName() : BitmapUtils.getWholePath(photo.getFileName());
						if (ID != 0) {
							photo.setIdMedia(ID);
							photo.setPath(path);
						} else {
							// A 0 ID also yields true, so the caller sees the same result as for
							// an existing photo.
							inApp = true;
						}
					} else {
						photo.setDescription(found.getDescription());
						photo.setTitle(found.getTitle());
						photo.setFileName(found.getFileName());
						photo.setId(found.getId());
						photo.setIdMedia(found.getIdMedia());
					}
			} else {
				throw new RegisterPictureException(RegisterPictureException.PROBLEM_ID_MEDIA_SOURCE_NULL);
			}
		} else if (fileType == Source.KIND_FLICKR || fileType == Source.KIND_500PX || fileType == Source.KIND_DROPBOX) {
			if (fileType == Source.KIND_FLICKR) {
				if (!photo.getIdFlickr().equals(""))
					found = DbFactory.getPhotoByIdFlickr(photo.getIdFlickr());
				else
					throw new RegisterPictureException(RegisterPictureException.PROBLEM_ID_FLICKR_NULL);
			} else if (fileType == Source.KIND_500PX) {
				if (!photo.getId500px().equals(""))
					found = DbFactory.getPhotoById500px(photo.getId500px());
				else
					throw new RegisterPictureException(RegisterPictureException.PROBLEM_ID_500PX_NULL);
			} else if (fileType == Source.KIND_DROPBOX) {
				if (!photo.getIdDropbox().equals(""))
					found = DbFactory.getPhotoByIdDropbox(photo.getIdDropbox());
				else
					throw new RegisterPictureException(RegisterPictureException.PROBLEM_ID_DROPBOX_NULL);
			}
			if (found == null) {
				inApp = false;
				int type=PATH_TYPE_URL;
				// KIND_DROPBOX downloads through Dropbox; KIND_FLICKR and KIND_500PX fetch by URL.
				if (fileType == Source.KIND_DROPBOX) type=PATH_TYPE_DROPBOX;
				int ID = registerPictureIntoApp(context, photo, type);
				path = BitmapUtils.getWholePath(photo.getFileName());
				if (ID != 0) {
					photo.setIdMedia(ID);
					photo.setPath(path);
				} else {
					inApp = true;
				}
			} else {
				photo.setId(found.getId());
			}
		} else if (fileType == Source.KIND_URL) {
			// KIND_URL has no lookup and is always registered from its URL.
			inApp = false;
			int ID = registerPictureIntoApp(context, photo, PATH_TYPE_URL);
			path = BitmapUtils.getWholePath(photo.getFileName());
			if (ID != 0) {
				photo.setIdMedia(ID);
				photo.setPath(path);
			} else {
				inApp = true;
			}
		} else if (fileType == Source.KIND_P4D) {
			// KIND_P4D only looks up by idMedia and never registers. It throws PROBLEM_ID_MEDIA_NULL
			// when idMedia is 0.
			if (photo.getIdMedia() != 0) {
				found = DbFactory.getPhotoByIdMedia(photo.getIdMedia());
				if (found == null) {
					photo.setPath(path);
					inApp = false;
				} else {
					photo.setId(found.getId());
				}
			} else {
				throw new RegisterPictureException(RegisterPictureException.PROBLEM_ID_MEDIA_NULL);
			}
		}
		return inApp;
	}

} // end ImageFactory
