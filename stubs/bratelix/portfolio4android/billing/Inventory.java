// Stand-in for the in-app billing service's inventory of owned items (see IabHelper). It owns
// nothing unless a test calls addOwnedSku; no app code does.
package bratelix.portfolio4android.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

	/**
	 * Shared by every instance, unlike the store's per-query Inventory.
	 */
	private static final Set<String> owned = new HashSet<String>();

	/**
	 * For tests only: every inventory owns sku from now on. null empties them again.
	 */
	public static void addOwnedSku(String sku) {
		if (sku == null) owned.clear();
		else owned.add(sku);
	}

	public boolean hasPurchase(String sku) {
		return owned.contains(sku);
	}
}
