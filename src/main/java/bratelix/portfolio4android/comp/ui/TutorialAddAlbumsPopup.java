/*
 * A tutorial popup whose pages are the eleven add-albums images in this order, with no page texts.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;

import bratelix.portfolio4android.R;

import java.util.List;

public class TutorialAddAlbumsPopup extends TutorialPopup {

	public TutorialAddAlbumsPopup(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TutorialAddAlbumsPopup(Context context) {
		super(context);
	}

	/**
	 * The base constructor calls this during init, before this class's constructor body runs, so
	 * it fills only the list it is given. With registerText empty, showPos never changes the text
	 * view.
	 */
	protected void registerImages(List<Integer> imagesId) {
		imagesId.add(R.drawable.tutorial_add_albums_1);
		imagesId.add(R.drawable.tutorial_add_albums_2);
		imagesId.add(R.drawable.tutorial_add_albums_3);
		imagesId.add(R.drawable.tutorial_add_albums_4);
		imagesId.add(R.drawable.tutorial_add_albums_5);
		imagesId.add(R.drawable.tutorial_add_albums_6);
		imagesId.add(R.drawable.tutorial_add_albums_7);
		imagesId.add(R.drawable.tutorial_add_albums_8);
		imagesId.add(R.drawable.tutorial_add_albums_9);
		imagesId.add(R.drawable.tutorial_add_albums_10);
		imagesId.add(R.drawable.tutorial_add_albums_11);

		super.registerImages(imagesId);
	}

	protected void registerText(List<Integer> textId) {
	}
}
