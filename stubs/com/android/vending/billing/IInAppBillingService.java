// Stand-in for the interface of the Play Store's in-app billing service (version 3): the store is not rebuilt.
// A service answers in this process through Stub, as a bound service's binder does.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
	// 0 when billing of this type is supported
	int isBillingSupported(int apiVersion, String packageName, String type);

	// RESPONSE_CODE and INAPP_PURCHASE_ITEM_LIST (the owned SKUs)
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	// RESPONSE_CODE: 0 when the purchase of the SKU is completed
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
