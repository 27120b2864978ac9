/*
 * A tutorial popup whose pages are the ten add-portfolio images in this order, with no page texts.
 */
package bratelix.portfolio4android.comp.ui;

import android.content.Context;
import android.util.AttributeSet;

import bratelix.portfolio4android.R;

import java.util.List;

public class TutorialAddPortfoliosPopup extends TutorialPopup {

	public TutorialAddPortfoliosPopup(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TutorialAddPortfoliosPopup(Context context) {
		super(context);
	}

	/**
	 * Runs from the base constructor's init, and the pager and pagination dots are then built from
	 * this list.
	 */
	protected void registerImages(List<Integer> imagesId) {
		imagesId.add(R.drawable.tutorial_add_portfolio_1);
		imagesId.add(R.drawable.tutorial_add_portfolio_2);
		imagesId.add(R.drawable.tutorial_add_portfolio_3);
		imagesId.add(R.drawable.tutorial_add_portfolio_4);
		imagesId.add(R.drawable.tutorial_add_portfolio_5);
		imagesId.add(R.drawable.tutorial_add_portfolio_6);
		imagesId.add(R.drawable.tutorial_add_portfolio_7);
		imagesId.add(R.drawable.tutorial_add_portfolio_8);
		imagesId.add(R.drawable.tutorial_add_portfolio_9);
		imagesId.add(R.drawable.tutorial_add_portfolio_10);

		super.registerImages(imagesId);
	}

	/**
	 * Left empty, so the popup's text view keeps its layout text on every page.
	 */
	protected void registerText(List<Integer> textId) {
	}
}
