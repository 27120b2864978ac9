/*
 * Dialog fragment with two buttons: one starts the premium in-app purchase and closes the dialog,
 * the other only closes it. updatePremium is static and uses only the activity passed to it, so
 * the billing callbacks still have an activity after the fragment is dismissed.
 */
package bratelix.portfolio4android.comp.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.billing.IabHelper;
import bratelix.portfolio4android.billing.IabResult;
import bratelix.portfolio4android.billing.Purchase;
import bratelix.portfolio4android.util.MasterData;

/**
 * Shown when a basic user reaches the free-picture limit: update to premium (the store's purchase
 * flow, as in PremiumPreference) or keep the basic mode.
 */
public class BasicLimitExceedFragmentDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getActivity().getString(R.string.dialog_title_update_premium));
		View view = inflater.inflate(R.layout.basic_limit_exceed, null);

		view.findViewById(R.id.button_update_premium_mode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is read before dismiss(), while the fragment is still attached.
				updatePremium(getActivity());
				dismiss();
			}
		});
		view.findViewById(R.id.button_keep_basic_mode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * Buys "premium" through the billing service; only a purchase that goes through makes the user
	 * premium.
	 */
	private static void updatePremium(final Activity act) {
		// Without a connection no billing helper is created.
		if (!MasterData.isConnected(act)) {
			Toast.makeText(act, act.getString(R.string.premium_need_internet), Toast.LENGTH_LONG).show();
			return;
		}
		// A new helper is made for each attempt. Setup runs asynchronously, and the purchase
		// starts only from its callback.
		final IabHelper helper = new IabHelper(act, MasterData.catDogPortDroid);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Toast.makeText(act, act.getString(R.string.premium_purchasing_error), Toast.LENGTH_LONG).show();
					return;
				}
				// "premium" is the product requested. A success that returns another product
				// changes nothing and shows no message.
				helper.launchPurchaseFlow(act, "premium", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						if (result.isFailure()) {
							Toast.makeText(act, act.getString(R.string.premium_purchasing_error), Toast.LENGTH_LONG).show();
						} else if (purchase.getSku().equals("premium")) {
							MasterData.isPremiumUser = true;
							Toast.makeText(act, act.getString(R.string.premium_update_thanks), Toast.LENGTH_LONG).show();
						}
						// Disposed after either outcome of the purchase, which releases the
						// helper.
						helper.dispose();
					}
				}, "38jWx3BQuoEcMsnbXdXyl5qi1FsHvmCYImLsa3swtdA9J0ALeL2rqomTr");
			}
		});
	}
}
