// Stand-in for the in-app billing service's record of one purchase (see IabHelper).
package bratelix.portfolio4android.billing;

public class Purchase {
	private final String mSku;

	/**
	 * Takes the sku, not purchase JSON and signature.
	 */
	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
