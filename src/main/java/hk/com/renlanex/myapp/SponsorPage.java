package hk.com.renlanex.myapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import hk.com.renlanex.myapp.error.BillingHelper;
import hk.com.renlanex.myapp.error.BillingResult;
import hk.com.renlanex.myapp2.R;

// Donations: the amounts the server offers, bought through the billing service
public class SponsorPage extends Activity {

	private BillingHelper mhelper;
	private TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sponsor_page);
		messageView = (TextView) findViewById(R.id.textView_SponsorMessage);

		mhelper = new BillingHelper(this, AppConfig.billingKey);
		mhelper.startSetup(new BillingHelper.BillingSetupListener() {
			public void onSetupFinished(BillingResult result) {
				Log.d("Donate", "In-app Billing setup: " + result);
			}
		});

		Spinner amountSpinner = (Spinner) findViewById(R.id.spinner_Amount);
		amountSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AppConfig.amountOptions));
		amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the first item is the prompt
				if (position > 0) {
					donate(AppConfig.amountOptions[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void donate(final String sku) {
		mhelper.launchPurchase(sku, new BillingHelper.BillingPurchaseListener() {
			public void onPurchaseFinished(BillingResult result) {
				if (result.isSuccess()) {
					new Thread() {
						public void run() {
							new ServerClient().sendInAppPurchaseLog(getApplicationContext(), sku);
						}
					}.start();
					messageView.setText(AppConfig.thanksMessage);
				} else {
					messageView.setText("捐助未完成。");
				}
			}
		});
	}
}
