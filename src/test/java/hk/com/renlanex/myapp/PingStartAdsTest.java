package hk.com.renlanex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.dorlelor.adsdk.InterstitialAdActivity;
import com.dorlelor.adsdk.a.AdShowRecord;
import com.dorlelor.adsdk.view.NativeAdView;

import hk.com.renlanex.myapp2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.AdServer;
import testsupport.Wait;

// The ad SDK as the app reaches it (network PS): its init at start, the exit dialog's interstitial and a list row's
// banner, both from the ad server's mediation config
@RunWith(RobolectricTestRunner.class)
public class PingStartAdsTest {
	AdServer adServer;

	@Before
	public void setUp() throws Exception {
		StandIns.backend();
		StandIns.device(new PlayBillingService());
		adServer = AdServer.start();
		System.setProperty("adsdk.server", adServer.baseUrl());
	}

	@After
	public void tearDown() {
		adServer.stop();
	}

	static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PingStart")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		for (TextView text : views(view, TextView.class)) {
			texts.append(text.getText()).append('|');
		}
		return texts.toString();
	}

	// jobs 14, 15 and 18
	@Test
	public void exitShowsTheInterstitialWhichIsClickedThenClosed() {
		HomePage home = StandIns.home();
		assertEquals("5001", AdShowRecord.getPublisherId(home));
		Wait.until("the interstitial", () -> logged("Inter onAdLoaded"));
		assertTrue(adServer.received("/v3/mediation/config").get(0).endsWith("&slot_id=1002"));

		UsageTracker.putPref(home, "isRated", "T");
		home.onBackPressed();
		StandIns.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup().get();
		View content = screen.findViewById(android.R.id.content);
		assertEquals("X|外匯即時報價|主要貨幣對的即時報價與走勢圖。|安裝|", texts(content));
		Wait.until("the impression", () -> adServer.received("/track/impression").contains("ad=fxquote"));

		views(content, Button.class).get(0).performClick();
		Wait.until("the click", () -> logged("interClick"));
		Wait.until("the store page", () -> {
			Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return store != null && "market://details?id=com.example.fxquote".equals(store.getDataString());
		});
		Wait.until("the click tracking", () -> adServer.received("/track/click").contains("ad=fxquote"));

		views(content, TextView.class).get(0).performClick();
		assertTrue(screen.isFinishing());
		Wait.until("the close reaching the app", () -> shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.dorlelor.interstitial_callback")).isEmpty());

		// with the interstitial closed, a later exit falls back to Facebook's
		home.onBackPressed();
		StandIns.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Ad", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyEighthRowShowsTheBannerInItsAdsContainer() {
		HomePage home = StandIns.home();
		ArrayList<HashMap> rows = new ArrayList<HashMap>();
		HashMap row = new HashMap();
		row.put("First", "8)");
		rows.add(row);
		View view = new StockListAdapter(home, rows).getView(0, null, null);
		LinearLayout ads = (LinearLayout) view.findViewById(R.id.Container_Ads);
		Wait.until("the banner", () -> ads.getChildCount() > 0);
		assertTrue(ads.getChildAt(0) instanceof NativeAdView);
		assertTrue(texts(ads), texts(ads).startsWith("外匯即時報價|"));
		assertTrue(adServer.received("/v3/mediation/config").toString().contains("&slot_id=1001"));
	}
}
