package bratelix.portfolio4android.comp.ui;

import android.app.Dialog;
import android.content.Context;
import android.media.ExifInterface;
import android.widget.TextView;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.pojo.Album;
import bratelix.portfolio4android.pojo.Photo;
import bratelix.portfolio4android.pojo.Portfolio;
import bratelix.portfolio4android.pojo.Source;
import bratelix.portfolio4android.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog for showing the information of a Photo.
 *
 */
public class PhotoInfoDialog extends Dialog {

	private static final String 	TAG = PhotoInfoDialog.class.toString();
	private Photo 					photo;
	private Context 				context;
	
	/**
	 * The layout is set before init() so that every findViewById call in init() finds its view.
	 */
	public PhotoInfoDialog(Context context, Photo photo) {
		super(context);
		this.photo = photo;
		this.context = context;
		
		setContentView(R.layout.photo_info_dialog);
		init();
	}

	private void init(){
		setTitle(context.getResources().getString(R.string.informacion));
		
		// Albums and portfolios are looked up by getId(), while the dialog shows getIdMedia() as
		// the photo id.
		List<Album> 	albumes 	= DbFactory.getAlbumsByPhoto(this.photo.getId());
		List<Portfolio> portfolios 	= DbFactory.getPortfoliosByPhoto(this.photo.getId());

		// Only the dimensions need the file: if it cannot be read, they stay blank and the other
		// fields are still filled.
		try {
			//Cogemos datos para la imagen con ExifInterface
			ExifInterface 	exif = new ExifInterface(this.photo.getPath());
			// A missing tag prints as "null". For example, 4000 and 3000 give "4000x3000", and a
			// file without size tags gives "nullxnull".
			String dims = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "x" + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			((TextView)findViewById(R.id.photo_info_image_dimensions)).setText(dims);
		} catch (IOException e) {
			e.printStackTrace();
		}

		//Seteamos datos en Text
		((TextView)findViewById(R.id.photo_info_id)).setText(String.valueOf(this.photo.getIdMedia()));
		((TextView)findViewById(R.id.photo_info_title)).setText(this.photo.getTitle());
		((TextView)findViewById(R.id.photo_info_description)).setText(this.photo.getDescription());
		
		((TextView)findViewById(R.id.photo_info_image_path)).setText(this.photo.getPath());
		
		// Entries are keyed by id, so an album returned twice is listed once, as "[name]", in
		// the order first seen.
		Map<Integer, String> tempMap = new HashMap<Integer, String>();
		String albumesText = "";
		for(Album album : Utils.safe(albumes)){
			if(!albumesText.equals("")){
				albumesText += " ";
			}
			if(!tempMap.containsKey(album.getId())){
				tempMap.put(album.getId(), album.getName());
				albumesText += "[" + album.getName() + "]";
			}
		}
		((TextView)findViewById(R.id.photo_info_albumes)).setText(albumesText);
		
		String portfolioText = "";
		// A fresh map is used so that a portfolio sharing an id with an album is still listed.
		tempMap = new HashMap<Integer, String>();
		for(Portfolio portfolio : Utils.safe(portfolios)){
			if(!portfolioText.equals("")){
				portfolioText += " ";
			}
			if(!tempMap.containsKey(portfolio.getId())){
				tempMap.put(portfolio.getId(), portfolio.getName());
				portfolioText += "[" + portfolio.getName() + "]";
			}
		}
		((TextView)findViewById(R.id.photo_info_portfolios)).setText(portfolioText);
		
		// Checks run in priority order: a Flickr id wins over 500px, which wins over Dropbox.
		// idMediaSource is only checked when no remote id is set, and the device source is the
		// fallback.
		String source = Source.createSource(Source.KIND_TABLET).getTitle();
		if(photo.getIdFlickr() != null && !photo.getIdFlickr().isEmpty()){
			source = Source.createSource(Source.KIND_FLICKR).getTitle();
		}else if(photo.getId500px() != null && !photo.getId500px().isEmpty()){
			source = Source.createSource(Source.KIND_500PX).getTitle();
		}else if(photo.getIdDropbox() != null && !photo.getIdDropbox().isEmpty()){
			source = Source.createSource(Source.KIND_DROPBOX).getTitle();
		}else if(photo.getIdMediaSource() == 0){
			source = Source.createSource(Source.KIND_URL).getTitle();
		}
		((TextView)findViewById(R.id.photo_info_origen)).setText(source);
	}
	
}
