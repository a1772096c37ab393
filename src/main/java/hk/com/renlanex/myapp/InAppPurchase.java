package hk.com.renlanex.myapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.renlanex.myapp.error.BillingHelper;
import hk.com.renlanex.myapp.error.BillingResult;
import hk.com.renlanex.myapp2.R;

// Buys the full version through the billing service
public class InAppPurchase extends Activity {

	private BillingHelper mhelper;
	private TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_app_purchase);
		messageView = (TextView) findViewById(R.id.textView_PurchaseMessage);
		messageView.setText(AppConfig.trialExpiredMessage.replace("xxxx", String.valueOf(AppConfig.maxFreeWatchItems)));

		mhelper = new BillingHelper(this, AppConfig.billingKey);
		mhelper.startSetup(new BillingHelper.BillingSetupListener() {
			public void onSetupFinished(BillingResult result) {
				Log.d("Purchase", "In-app Billing setup: " + result);
			}
		});

		Button buyButton = (Button) findViewById(R.id.but_Purchase);
		buyButton.setText(AppConfig.upgradeButtonText);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyFullVersion();
			}
		});
	}

	private void buyFullVersion() {
		mhelper.launchPurchase(AppConfig.accountCode, new BillingHelper.BillingPurchaseListener() {
			public void onPurchaseFinished(BillingResult result) {
				if (result.isSuccess()) {
					AppConfig.trialAllowed = true;
					AppConfig.trialExpired = true;
					new Thread() {
						public void run() {
							new ServerClient().sendInAppPurchaseLog(getApplicationContext(), AppConfig.accountCode);
						}
					}.start();
					messageView.setText("<正式版> 已啟用 !");
					Toast.makeText(getApplicationContext(), "<正式版> 已啟用 !", Toast.LENGTH_LONG).show();
				} else {
					messageView.setText("購買未完成。");
				}
			}
		});
	}
}
