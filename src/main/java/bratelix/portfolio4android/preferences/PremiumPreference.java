/*
 * Settings entry that shows whether the user is on premium or basic mode, and launches the in-app
 * purchase of the premium item when tapped. On construction with a connection it sets up an
 * IabHelper and queries owned items; the inventory listener stores the result in the shared
 * MasterData.isPremiumUser flag and redraws title and summary. A click with a connection refreshes
 * the display and, for non-premium users, sets up a new helper and starts the purchase flow, whose
 * result goes to mPurchaseFinishedListener. Without a connection only no-internet text is shown.
 */
package bratelix.portfolio4android.preferences;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import bratelix.portfolio4android.R;
import bratelix.portfolio4android.billing.IabHelper;
import bratelix.portfolio4android.billing.IabResult;
import bratelix.portfolio4android.billing.Inventory;
import bratelix.portfolio4android.billing.Purchase;
import bratelix.portfolio4android.database.DbFactory;
import bratelix.portfolio4android.util.Constants;
import bratelix.portfolio4android.util.MasterData;
import bratelix.portfolio4android.util.Utils;

public class PremiumPreference extends Preference {
	private static final String TAG = PremiumPreference.class.toString();

	private Context context;
	private IabHelper mHelper;

	// Si la compra se realizo bien.
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Called by IabHelper when the purchase flow ends; a failure returns without touching any
		// state.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				// Handle error
				return;
			} else {
				purchase.getSku().equals("premium");
			}

		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Utils.complain("Failed to query inventory: " + result, context);
				return;
			} else
				MasterData.isPremiumUser = inventory.hasPurchase("premium");

			// Reached only after a successful query, so the display matches the freshly stored
			// premium flag.
			refreshUI();
		}
	};

	public PremiumPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Without a connection no billing setup starts, so the no-internet title and summary stay
		// until a click finds a connection.
		boolean internetConnection = MasterData.isConnected(context);
		if (!internetConnection) {
			setTitle(context.getString(R.string.try_connect_internet_no_internet));
			setSummary(context.getString(R.string.premium_need_internet));
		} else
			this.initBillingMode();
	}

	@Override
	protected void onClick() {
		super.onClick();

		boolean internetConnection = MasterData.isConnected(context);
		if (!internetConnection)
			Toast.makeText(context, context.getString(R.string.premium_need_internet), Toast.LENGTH_LONG).show();
		else {
			// This uses the current MasterData.isPremiumUser, which still holds its earlier value
			// if the inventory query has not returned yet.
			refreshUI();
			if (!MasterData.isPremiumUser) {
				// A fresh helper replaces mHelper on each non-premium click, and the purchase is
				// launched from inside the setup callback so it runs only after setup reports
				// success.
				mHelper = new IabHelper(context, MasterData.catDogPortDroid);
				mHelper.enableDebugLogging(true);
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							Utils.complain("Problem setting up in-app billing: " + result, context);
							return;
						}

						// The context is cast to Activity, so this preference must be inflated
						// inside an Activity; 10001 is the request code the purchase result comes
						// back with.
						mHelper.launchPurchaseFlow((Activity) context, "premium", 10001,
								mPurchaseFinishedListener,
								"38jWx3BQuoEcMsnbXdXyl5qi1FsHvmCYImLsa3swtdA9J0ALeL2rqomTr");
					}
				});
			}
		}
	}

	private void initBillingMode() {

		mHelper = new IabHelper(context, MasterData.catDogPortDroid);
		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Utils.complain("Problem setting up in-app billing: " + result, context);
					return;
				}
				// The inventory query starts only after setup succeeds, and its result arrives in
				// mGotInventoryListener.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	private void refreshUI() {
		// The picture count is read on every refresh, e.g. 12 stored pictures make the basic
		// summary end in ": 12/" followed by Constants.NUMBER_OF_PICTURES_NO_PREMIUM.
		int num = DbFactory.getNumberAppPictures();
		// Actualizar aspecto del widget.
		if (MasterData.isPremiumUser) {
			setTitle(context.getString(R.string.modalidad) + ": " + context.getString(R.string.premium));
			setSummary(context.getString(R.string.premium_descripcion));
		} else {
			setTitle(context.getString(R.string.modalidad) + ": " + context.getString(R.string.basica));
			setSummary(context.getString(R.string.basica_descripcion) + ": " + num + "/"
					+ Constants.NUMBER_OF_PICTURES_NO_PREMIUM);
		}

	}
}
