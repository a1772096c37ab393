package hk.com.renlanex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;

import hk.com.renlanex.myapp2.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AppBackend;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	AppBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = StandIns.backend();
		StandIns.device(new PlayBillingService());
	}

	static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
			}
		}
		return titles;
	}

	static String market(HomePage home) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void homeScreenLoadsServerInfoLogsInAndShowsBannerUpdateAndPopup() {
		HomePage home = StandIns.home();
		assertEquals("1.0.0.38", AppConfig.serverVersion);
		assertEquals("Ad", ((TextView) ((LinearLayout) home.findViewById(R.id.AdContainer)).getChildAt(0)).getText().toString());
		assertEquals("[系統更新, 重要訊息]", titles().toString());
		assertEquals("歡迎使用 異動股 追擊手！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(StandIns.logged(backend, "&n2=Login&n3=a1b2c3d4e5f60718&n4=1.0.0.37&n5=1"));
	}

	// the popup shows once per message id; the use count counts days, not starts
	@Test
	public void popupShowsOncePerMessageIdAndDaysAreCountedOnce() {
		StandIns.home();
		StandIns.home();
		assertEquals("[系統更新, 重要訊息, 系統更新]", titles().toString());
		assertEquals(1, AppConfig.serverDayUsed);
	}

	@Test
	public void backupInfoFileWhenPrimaryGivesNothing() {
		AppConfig.primaryServerUrl = backend.url("/testing/missing.txt");
		StandIns.home();
		assertEquals("1.0.0.38", AppConfig.serverVersion);
		assertEquals("", AppConfig.webServiceUrl);
	}

	// a popup message with an id and no text is taken once, without stopping the home screen
	@Test
	public void popupMessageWithoutText() throws Exception {
		File dir = folder.newFolder();
		StandIns.backendOnCopy(dir);
		Files.writeString(new File(dir, "popup.txt").toPath(), "7~:~");
		HomePage home = StandIns.home();
		assertEquals("7", UsageTracker.getPref(home, "MyMsgID"));
	}

	// the popup message is fetched off the main thread: the screen keeps running while the server is slow to answer
	@Test
	public void slowPopupMessageDoesNotHoldTheScreen() throws Exception {
		File dir = folder.newFolder();
		AppBackend slow = StandIns.backendOnCopy(dir);
		File popup = new File(dir, "popup.txt");
		popup.delete();
		new ProcessBuilder("mkfifo", popup.getPath()).start().waitFor();
		CountDownLatch answer = new CountDownLatch(1);
		AtomicBoolean late = new AtomicBoolean();
		Thread server = new Thread(() -> {
			try {
				late.set(!answer.await(5, TimeUnit.SECONDS));
				Files.writeString(popup.toPath(), "102~:~slow");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		Robolectric.buildActivity(HomePage.class).setup();
		Wait.until("the popup request", () -> slow.requests.toString().contains("GetPopupMsg"));
		answer.countDown();
		assertFalse(late.get());
		Wait.until("the popup", () -> titles().contains("重要訊息"));
	}

	// the update dialog only when the server's version code is newer than the app's 37
	@Test
	public void noUpdateDialogWhenServerVersionIsNotNewer() throws Exception {
		File dir = folder.newFolder();
		StandIns.backendOnCopy(dir);
		File info = new File(dir, "info.txt");
		Files.writeString(info.toPath(), Files.readString(info.toPath()).replace("VersionCode:38", "VersionCode:37"));
		StandIns.home();
		assertEquals("[重要訊息]", titles().toString());
	}

	@Test
	public void categoryOpensListsOnItsTabOnlyWhenServerWasReached() {
		HomePage home = StandIns.home();
		home.findViewById(R.id.imageView_PB).performClick();
		ActivityController<MainActivity> lists = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		assertEquals(5, ((TabHost) lists.get().findViewById(R.id.tabHost)).getCurrentTab());
		lists.destroy();

		AppConfig.primaryServerUrl = AppConfig.backupServerUrl = backend.url("/testing/missing.txt");
		AppConfig.serverVersion = "";
		HomePage unreached = StandIns.home();
		unreached.findViewById(R.id.imageView_AO).performClick();
		assertNull(shadowOf(unreached).getNextStartedActivity());
		assertEquals("系統未能連接伺服器，請稍等一下或重啟多次 APP。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tipsExplainEachCategoryAndTheThirdAoTipOpensTheAdsPage() {
		HomePage home = StandIns.home();
		home.findViewById(R.id.imageView_Q_NH).performClick();
		assertEquals("實時 創新高股", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(AppConfig.newHighTip, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		home.findViewById(R.id.imageView_Q_AO).performClick();
		home.findViewById(R.id.imageView_Q_AO).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.imageView_Q_AO).performClick();
		assertEquals(AppConfig.openingAuctionTip, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		MyAdsPage ads = Robolectric.buildActivity(MyAdsPage.class, shadowOf(home).getNextStartedActivity()).setup().get();
		LinearLayout banners = (LinearLayout) ads.findViewById(R.id.AdContainer_MyAds);
		assertTrue(banners.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
		assertTrue(banners.getChildAt(1) instanceof com.facebook.ads.AdView);
	}

	@Test
	public void alertSwitchAndSoundIconAreKeptAcrossStarts() {
		HomePage home = StandIns.home();
		Switch alert = (Switch) home.findViewById(R.id.alertSwitch);
		assertTrue(alert.isChecked());
		alert.setChecked(false);
		home.findViewById(R.id.imageView_Volumn).performClick();
		assertEquals(AppConfig.soundOffLabel, ShadowToast.getTextOfLatestToast());

		HomePage again = StandIns.home();
		assertFalse(((Switch) again.findViewById(R.id.alertSwitch)).isChecked());
		ImageView volume = (ImageView) again.findViewById(R.id.imageView_Volumn);
		assertEquals(R.drawable.mute, shadowOf(volume.getDrawable()).getCreatedFromResId());
		volume.performClick();
		assertEquals(AppConfig.soundOnLabel, ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.volumn, shadowOf(volume.getDrawable()).getCreatedFromResId());
		assertEquals("T", UsageTracker.getSoundSetting(again));
	}

	@Test
	public void storeLinksOpenMarketPages() {
		HomePage home = StandIns.home();
		home.findViewById(R.id.imageView_US).performClick();
		assertEquals("market://details?id=hk.com.renlanex.usstock", market(home));
		home.findViewById(R.id.textView_US).performClick();
		assertEquals("market://details?id=hk.com.renlanex.usstock", market(home));
		home.findViewById(R.id.imageView_Change).performClick();
		assertEquals("market://details?id=hk.com.renlanex.usstock", market(home));
		home.findViewById(R.id.imageView_Forex).performClick();
		assertEquals("market://details?id=hk.com.renlanex.forex", market(home));
		AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		StandIns.click(update, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=hk.com.renlanex.myapp2", market(home));
	}

	@Test
	public void menuOpensPrivacyPageAndDonateIconOpensSponsorPage() {
		HomePage home = StandIns.home();
		assertTrue(shadowOf(home).clickMenuItem(R.id.action_privacy));
		PrivacyPage privacy = Robolectric.buildActivity(PrivacyPage.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(backend.url("/page/privacy"), shadowOf((WebView) privacy.findViewById(R.id.webView_Privacy)).getLastLoadedUrl());
		home.findViewById(R.id.imageView_Donate).performClick();
		assertEquals(SponsorPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksForRatingUntilRatedThenExitShowsTheNetworksInterstitial() {
		HomePage home = StandIns.home();
		home.onBackPressed();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("幫忙評分", shadowOf(rate).getTitle());
		StandIns.click(rate, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=hk.com.renlanex.myapp2", market(home));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您真的想退出嗎 ?", shadowOf(exit).getMessage());
		StandIns.click(exit, AlertDialog.BUTTON_NEGATIVE);

		home.onBackPressed();
		exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您真的想退出嗎 ?", shadowOf(exit).getMessage());
		AppConfig.adNetworks = "FB";
		int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		StandIns.click(exit, AlertDialog.BUTTON_POSITIVE);
		assertEquals(toasts + 1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
		assertEquals("Ad", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
	}

	// the GO exit's interstitial loop, with an interstitial that never loads, ends with the screen
	@Test
	public void exitInterstitialLoopEndsWithTheScreen() throws Exception {
		File dir = folder.newFolder();
		StandIns.backendOnCopy(dir);
		File info = new File(dir, "info.txt");
		Files.writeString(info.toPath(), Files.readString(info.toPath()).replace("IntAds_ShowPage:2", "IntAds_ShowPage:1").replace("AdsNetwork:PS", "AdsNetwork:GO"));
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		Wait.until("the purchase check", () -> ShadowToast.showedToast("<正式版> 並未啟用 !"));
		UsageTracker.putPref(controller.get(), "isRated", "T");
		controller.get().onBackPressed();
		List<Thread> loops = StandIns.threadsStartedBy(HomePage.class,
				() -> StandIns.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE));
		controller.destroy();
		Wait.until("the loop's end", () -> loops.stream().noneMatch(Thread::isAlive));
	}
}
