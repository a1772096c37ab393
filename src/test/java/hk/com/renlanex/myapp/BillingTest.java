package hk.com.renlanex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingService;

import hk.com.renlanex.myapp2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.AppBackend;

// the purchase check at start and the billing screens
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	AppBackend backend;

	// the test's own billing service that answers paid: the full version is owned and every purchase completes
	static class PaidBilling extends IInAppBillingService.Stub {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return 0;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle owned = new Bundle();
			owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("full_version")));
			return owned;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			return new Bundle();
		}
	}

	@Before
	public void setUp() throws Exception {
		backend = StandIns.backend();
	}

	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		T opened = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	@Test
	public void unpaidBillingAndTheRefusingExceptionListLeaveTheFreeVersion() {
		StandIns.device(new PlayBillingService());
		StandIns.home();
		assertTrue(ShadowToast.showedToast("<正式版> 並未啟用 !"));
		assertFalse(AppConfig.trialAllowed || AppConfig.trialExpired);
		assertTrue(backend.requests.toString().contains("CheckExceptionList?idx=a1b2c3d4e5f60718&idx2=myapp2"));
	}

	@Test
	public void paidStandInTurnsOnTheFullVersion() {
		StandIns.device(new PaidBilling());
		StandIns.home();
		assertTrue(ShadowToast.showedToast("<正式版> 已啟用 !"));
		assertTrue(AppConfig.trialAllowed && AppConfig.trialExpired);
		assertTrue(StandIns.logged(backend, "&n2=Login_BuyVersion&"));
	}

	// a device without the billing service: setup fails as billing unavailable and the free version stays
	@Test
	public void setupFailsWhenNoBillingServiceAnswers() {
		StandIns.device(null);
		StandIns.home();
		assertEquals("In-app Billing setup failed: BillingResult: Billing service unavailable on device. (response 3)",
				ShadowLog.getLogsForTag("Purchase").get(0).msg);
		assertTrue(ShadowToast.showedToast("<正式版> 並未啟用 !"));
	}

	@Test
	public void donationOffersTheServersAmountsAndIsNotCompletedUnpaid() {
		StandIns.device(new PlayBillingService());
		SponsorPage sponsor = open(StandIns.home(), R.id.imageView_Donate, SponsorPage.class);
		Spinner amounts = (Spinner) sponsor.findViewById(R.id.spinner_Amount);
		assertEquals(4, amounts.getCount());
		assertEquals("選擇金額", amounts.getItemAtPosition(0));
		amounts.setSelection(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("捐助未完成。", ((TextView) sponsor.findViewById(R.id.textView_SponsorMessage)).getText().toString());
		assertFalse(StandIns.logged(backend, "&n2=InAppPurchase&"));
	}

	// MainActivity's donate text and buy button, with the paid stand-in
	@Test
	public void completedPurchasesAreLoggedAndThanked() {
		StandIns.device(new PaidBilling());
		HomePage home = StandIns.home();
		home.findViewById(R.id.imageView_BO).performClick();
		ActivityController<MainActivity> lists = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		try {
			SponsorPage sponsor = open(lists.get(), R.id.TextView_Donate, SponsorPage.class);
			((Spinner) sponsor.findViewById(R.id.spinner_Amount)).setSelection(2, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(AppConfig.thanksMessage, ((TextView) sponsor.findViewById(R.id.textView_SponsorMessage)).getText().toString());
			testsupport.Wait.until("the donation log", () -> StandIns.logged(backend, "&n2=InAppPurchase&n3=a1b2c3d4e5f60718&n4=donate_50&"));

			AppConfig.trialAllowed = AppConfig.trialExpired = false;
			InAppPurchase purchase = open(lists.get(), R.id.but_BuyFullVersion, InAppPurchase.class);
			assertEquals("免費版只顯示首 10 隻股票，升級正式版可看全部。", ((TextView) purchase.findViewById(R.id.textView_PurchaseMessage)).getText().toString());
			Button buy = (Button) purchase.findViewById(R.id.but_Purchase);
			assertEquals(AppConfig.upgradeButtonText, buy.getText().toString());
			buy.performClick();
			assertTrue(AppConfig.trialAllowed && AppConfig.trialExpired);
			testsupport.Wait.until("the purchase log", () -> StandIns.logged(backend, "&n2=InAppPurchase&n3=a1b2c3d4e5f60718&n4=full_version&"));
		} finally {
			lists.destroy();
		}
	}
}
