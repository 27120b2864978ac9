/*
 * A tutorial popup paging through the five import-albums images in this order, with no page texts.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;

import bratelix.portfolio4android.R;

import java.util.List;

public class TutorialImportAlbumsPopup extends TutorialPopup {

	public TutorialImportAlbumsPopup(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TutorialImportAlbumsPopup(Context context) {
		super(context);
	}

	/**
	 * Called from the base constructor's init; these five entries set the page count and the
	 * number of dots.
	 */
	protected void registerImages(List<Integer> imagesId) {
		imagesId.add(R.drawable.tutorial_import_albums_1);
		imagesId.add(R.drawable.tutorial_import_albums_2);
		imagesId.add(R.drawable.tutorial_import_albums_3);
		imagesId.add(R.drawable.tutorial_import_albums_4);
		imagesId.add(R.drawable.tutorial_import_albums_5);

		super.registerImages(imagesId);
	}

	protected void registerText(List<Integer> textId) {
	}
}
