// Stand-in for the in-app billing helper that talks to the store's billing service (not to be had
// here): setup succeeds, the inventory it answers holds only what a test put in it
// (Inventory.addOwnedSku), and every purchase flow ends as cancelled, so the app stays unpaid.
// The answers come back later on the main thread, as the service's do.
package bratelix.portfolio4android.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final String TAG = "IabHelper";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLog = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * Context and key are ignored; the store's helper keeps the key to check purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("startSetup");
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Neither this nor launchPurchaseFlow checks for finished setup, an earlier dispose or a
	 * running operation, where the store's helper throws IllegalStateException.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		logDebug("queryInventoryAsync");
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	/**
	 * No store to pay in: the flow ends as cancelled by the user, with no purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("launchPurchaseFlow " + sku);
		handler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			}
		});
	}

	public void dispose() {
		logDebug("dispose");
	}

	private void logDebug(String msg) {
		if (debugLog) Log.d(TAG, msg);
	}
}
