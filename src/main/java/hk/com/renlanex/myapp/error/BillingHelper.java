package hk.com.renlanex.myapp.error;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

// Talks to the Play Store's in-app billing service: setup, the owned items and a purchase
public class BillingHelper {
	static final int BILLING_UNAVAILABLE = 3;

	public interface BillingSetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface BillingPurchaseListener {
		void onPurchaseFinished(BillingResult result);
	}

	Context context;
	boolean debugLogging = false;
	IInAppBillingService service;

	public BillingHelper(Context context, String publicKey) {
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	// reports to the listener on the main thread
	public void startSetup(final BillingSetupListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null) {
					listener.onSetupFinished(log(unavailable()));
				} else {
					int response = service.isBillingSupported(3, context.getPackageName(), "inapp");
					listener.onSetupFinished(log(new BillingResult(response, response == 0 ? "Setup successful." : "Billing not supported.")));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onSetupFinished(log(unavailable()));
				}
			});
		}
	}

	public BillingInventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws ApiException {
		if (service == null) {
			throw new ApiException(unavailable());
		}
		Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != 0) {
			throw new ApiException(response, "Error refreshing inventory.");
		}
		return new BillingInventory(owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
	}

	public void launchPurchase(String sku, BillingPurchaseListener listener) {
		if (service == null) {
			listener.onPurchaseFinished(log(unavailable()));
			return;
		}
		int response = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", "").getInt("RESPONSE_CODE");
		listener.onPurchaseFinished(log(new BillingResult(response, (response == 0 ? "Purchase completed: " : "Purchase not completed: ") + sku)));
	}

	BillingResult unavailable() {
		return new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	BillingResult log(BillingResult result) {
		if (debugLogging) {
			Log.d("BillingHelper", result.toString());
		}
		return result;
	}
}
