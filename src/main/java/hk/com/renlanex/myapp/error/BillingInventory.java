package hk.com.renlanex.myapp.error;

import java.util.ArrayList;
import java.util.List;

// The items the user owns, as the billing service lists them
public class BillingInventory {
	List<String> purchasedSkus;

	public BillingInventory(List<String> purchasedSkus) {
		this.purchasedSkus = purchasedSkus == null ? new ArrayList<String>() : purchasedSkus;
	}

	public boolean hasPurchase(String sku) {
		return purchasedSkus.contains(sku);
	}
}
