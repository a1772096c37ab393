package hk.com.renlanex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingService;
import com.startapp.android.publish.ads.banner.Banner;

import hk.com.renlanex.myapp2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import standin.AppBackend;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	AppBackend backend;
	ActivityController<MainActivity> lists;
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		backend = StandIns.backend();
		StandIns.device(new PlayBillingService());
	}

	@After
	public void tearDown() {
		if (lists != null) {
			lists.destroy();
		}
		TimeZone.setDefault(zone);
	}

	// opens the lists screen from a home screen category and waits for the first lists
	MainActivity open(HomePage home, int category) {
		home.findViewById(category).performClick();
		lists = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		ListView up = (ListView) lists.get().findViewById(R.id.listView_Up);
		Wait.until("the lists", () -> up.getAdapter() != null);
		return lists.get();
	}

	static int count(MainActivity main, int list) {
		return ((ListView) main.findViewById(list)).getAdapter().getCount();
	}

	static View row(MainActivity main, int list, int position) {
		ListView view = (ListView) main.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	static TextView text(View view, int id) {
		return (TextView) view.findViewById(id);
	}

	static int toasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
	}

	// the lists screen, with the free version's row limit and the sign and colour of the change
	@Test
	public void listsScreenFillsTheSixTabsFromTheWebService() {
		MainActivity main = open(StandIns.home(), R.id.imageView_BO);
		assertEquals(10, count(main, R.id.listView_Up));
		assertEquals(2, count(main, R.id.listView_Pending) + count(main, R.id.listView_PB) - 2);
		assertEquals(6, count(main, R.id.listView_AO) + count(main, R.id.listView_NewHigh) + count(main, R.id.listView_MktCap));
		assertTrue(text(main.getWindow().getDecorView(), R.id.TextView_LastUpdateTime).getText().toString().matches("最後更新時間 : \\d\\d:\\d\\d:\\d\\d"));
		View up = row(main, R.id.listView_Up, 0);
		assertEquals("1)", text(up, R.id.FirstText).getText().toString());
		assertEquals("700\n騰訊控股", text(up, R.id.SecondText).getText().toString());
		assertEquals("385.20\n(+3.55)", text(up, R.id.ThirdText).getText().toString());
		assertEquals(0xff13f915, text(up, R.id.ThirdText).getCurrentTextColor());
		View down = row(main, R.id.listView_Up, 1);
		assertEquals("62.40\n(-1.20)", text(down, R.id.ThirdText).getText().toString());
		assertEquals(0xffff9398, text(down, R.id.ThirdText).getCurrentTextColor());
		assertEquals(3, ((TabHost) main.findViewById(R.id.tabHost)).getCurrentTab());
	}

	// the full version, reached through the paid billing stand-in
	@Test
	public void fullVersionListsEveryRow() {
		StandIns.device(new BillingTest.PaidBilling());
		assertEquals(12, count(open(StandIns.home(), R.id.imageView_BO), R.id.listView_Up));
	}

	// a row with too few columns is skipped; a row without the last columns is listed with them blank
	@Test
	public void shortRowsAreSkippedAndRowsWithoutTheLastColumnsAreListed() throws Exception {
		File dir = folder.newFolder();
		StandIns.backendOnCopy(dir);
		File stocks = new File(dir, "stocks.txt");
		Files.writeString(stocks.toPath(), Files.readString(stocks.toPath())
				.replace("Pending:\n", "Pending:\n0~:~1~:~short\n")
				.replace("PB:\n", "PB:\n0~:~9~:~九~:~1.00~:~0.5~:~1億\n"));
		MainActivity main = open(StandIns.home(), R.id.imageView_BO);
		assertEquals(2, count(main, R.id.listView_Pending));
		assertEquals(3, count(main, R.id.listView_PB));
		assertEquals("", text(row(main, R.id.listView_PB, 0), R.id.FifthText).getText().toString());
	}

	static int fetches(AppBackend backend) {
		return backend.requests.toString().split("GetData_ST2").length - 1;
	}

	// with the market closed the data is fetched again only while the counter is not the server's
	@Test
	public void closedMarketWithAnUnchangedCounterIsNotFetchedAgain() throws Exception {
		File dir = folder.newFolder();
		AppBackend copy = StandIns.backendOnCopy(dir);
		File info = new File(dir, "info.txt");
		Files.writeString(info.toPath(), Files.readString(info.toPath()).replace("Sleep:2000", "Sleep:100"));
		closeTheMarket();
		open(StandIns.home(), R.id.imageView_BO);
		Wait.until("the counter's fetch", () -> fetches(copy) >= 2);
		Thread.sleep(1000);
		assertEquals(2, fetches(copy));
	}

	// a time zone in which the market is closed now (tearDown puts the machine's back)
	static void closeTheMarket() {
		for (int offset = -12; ; offset++) {
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
			Calendar now = Calendar.getInstance();
			int day = now.get(Calendar.DAY_OF_WEEK);
			if (day == Calendar.SATURDAY || day == Calendar.SUNDAY || now.get(Calendar.HOUR_OF_DAY) < 9 || now.get(Calendar.HOUR_OF_DAY) > 16) {
				return;
			}
		}
	}

	// jobs 9 and 10: the poll brings a new code in the Up list
	@Test
	public void newCodeInTheUpListAlertsAsTheSettingsSay() throws Exception {
		File dir = folder.newFolder();
		StandIns.backendOnCopy(dir);
		MainActivity main = open(StandIns.home(), R.id.imageView_BO);
		File stocks = new File(dir, "stocks.txt");
		String data = Files.readString(stocks.toPath());
		Files.writeString(stocks.toPath(), data.replace("Up:\n", "Up:\n0~:~2628~:~中國人壽~:~15.20~:~6.30~:~3.3億~:~1.0億~:~11:15\n"));
		// the counter "0" asks for the data whatever the market hours, as an ad click does
		Wait.until("the alert", () -> {
			AppConfig.serverCounter = "0";
			return ShadowToast.showedToast("<< 新 異動股 注意 >> \n2628 - 中國人壽");
		});
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertEquals(200, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals("2628\n中國人壽", text(row(main, R.id.listView_Up, 0), R.id.SecondText).getText().toString());

		UsageTracker.setAlertSetting(main, "F");
		Files.writeString(stocks.toPath(), data.replace("Up:\n", "Up:\n0~:~2688~:~萬洲國際~:~5.20~:~3.30~:~1.3億~:~1.0億~:~11:20\n"));
		Wait.until("the list", () -> {
			AppConfig.serverCounter = "0";
			return text(row(main, R.id.listView_Up, 0), R.id.SecondText).getText().toString().startsWith("2688");
		});
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	// the chart and news pages, with the padding of the stock code
	@Test
	public void rowButtonOpensTheStocksChartAndNewsPages() {
		MainActivity main = open(StandIns.home(), R.id.imageView_BO);
		row(main, R.id.listView_Up, 0).findViewById(R.id.imageButton).performClick();
		webbroswer page = Robolectric.buildActivity(webbroswer.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView1);
		assertEquals(backend.url("/page/chart_min_0700"), shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.butNews).performClick();
		assertEquals(backend.url("/page/news_0700"), shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.butDaily).performClick();
		assertEquals(backend.url("/page/chart_daily_0700"), shadowOf(web).getLastLoadedUrl());
		assertEquals(R.drawable.ipo_menu_button_selected, shadowOf(page.findViewById(R.id.butDaily).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.ipo_menu_button_normal, shadowOf(page.findViewById(R.id.butMin).getBackground()).getCreatedFromResId());
	}

	// a Google banner click records the date, forces a full refresh, thanks and logs; a Facebook row ad click logs
	@Test
	public void adClicksAreRecordedAndLogged() {
		// with the market closed, only the click's full refresh fetches again, even right after the first fetch
		closeTheMarket();
		MainActivity main = open(StandIns.home(), R.id.imageView_BO);
		LinearLayout bar = (LinearLayout) main.findViewById(R.id.Container_LastUpdateTime);
		int fullFetches = backend.requests.toString().split("idx=0&").length;
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Wait.until("the click log", () -> StandIns.logged(backend, "&n2=ClickAd&"));
		Wait.until("the full refresh", () -> backend.requests.toString().split("idx=0&").length > fullFetches);
		assertEquals(AppConfig.thanksMessage, ShadowToast.getTextOfLatestToast());
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), UsageTracker.getPref(main, "ClickDate"));

		AppConfig.adNetworks = "FB";
		((LinearLayout) row(main, R.id.listView_Up, 7).findViewById(R.id.Container_Ads)).getChildAt(0).performClick();
		assertTrue(StandIns.logged(backend, "&n2=ClickAd_FB&"));
	}

	// an ad goes into every eighth row, from the configured network
	@Test
	public void rowAdsEveryEighthRowByNetwork() {
		MainActivity main = open(StandIns.home(), R.id.imageView_BO);
		AppConfig.adNetworks = "SA";
		assertEquals(0, ((LinearLayout) row(main, R.id.listView_Up, 6).findViewById(R.id.Container_Ads)).getChildCount());
		assertTrue(((LinearLayout) row(main, R.id.listView_Up, 7).findViewById(R.id.Container_Ads)).getChildAt(0) instanceof Banner);
		AppConfig.adNetworks = "FB";
		LinearLayout ads = (LinearLayout) row(main, R.id.listView_NewHigh, 0).findViewById(R.id.Container_Ads_NH);
		assertEquals(0, ads.getChildCount());
		assertTrue(((LinearLayout) row(main, R.id.listView_Up, 7).findViewById(R.id.Container_Ads)).getChildAt(0) instanceof com.facebook.ads.AdView);

		// a row view handed back for another row keeps no banner, and an eighth row in a handed-back view gets its own
		ArrayList<HashMap> rows = new ArrayList<HashMap>();
		for (String first : new String[] { "1)", "8)" }) {
			HashMap stock = new HashMap();
			stock.put("First", first);
			rows.add(stock);
		}
		recycledRowsHoldTheirOwnAds(new StockListAdapter(main, rows), R.id.Container_Ads);
		recycledRowsHoldTheirOwnAds(new NewHighListAdapter(main, rows), R.id.Container_Ads_NH);
		recycledRowsHoldTheirOwnAds(new MarketCapListAdapter(main, rows), R.id.Container_Ads_MC);
	}

	static void recycledRowsHoldTheirOwnAds(BaseAdapter adapter, int container) {
		View view = adapter.getView(1, null, null);
		assertEquals(0, ((LinearLayout) adapter.getView(0, view, null).findViewById(container)).getChildCount());
		assertEquals(1, ((LinearLayout) adapter.getView(1, view, null).findViewById(container)).getChildCount());
	}

	// the hidden ads mode shows an extra banner, and a click on the time starts the interstitial loop
	@Test
	public void hiddenAdsModeShowsAnExtraBannerAndTheInterstitialOnTheTimeClick() {
		HomePage home = StandIns.home();
		AppConfig.aoTipClickCount = 5;
		MainActivity main = open(home, R.id.imageView_BO);
		assertTrue(((LinearLayout) main.findViewById(R.id.AdContainer_Main)).getChildAt(0) instanceof com.facebook.ads.AdView);
		int shown = toasts();
		main.findViewById(R.id.TextView_LastUpdateTime).performClick();
		Wait.until("the interstitial", () -> toasts() > shown && "Ad".equals(ShadowToast.getTextOfLatestToast()));
	}

	// the time click's interstitial loop, with an interstitial that never loads, ends with the screen
	@Test
	public void interstitialLoopEndsWithTheScreen() {
		HomePage home = StandIns.home();
		AppConfig.aoTipClickCount = 5;
		AppConfig.adMobIntAdsId = "";
		MainActivity main = open(home, R.id.imageView_BO);
		List<Thread> loops = StandIns.threadsStartedBy(MainActivity.class,
				() -> main.findViewById(R.id.TextView_LastUpdateTime).performClick());
		lists.destroy();
		lists = null;
		Wait.until("the loop's end", () -> loops.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void chatRoomTabShowsTheChatBoxLink() {
		HomePage home = StandIns.home();
		home.findViewById(R.id.imageView_ChatBox).performClick();
		lists = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		assertEquals(0, ((TabHost) lists.get().findViewById(R.id.tabHost)).getCurrentTab());
		assertEquals(backend.url("/page/chatbox"), shadowOf((WebView) lists.get().findViewById(R.id.webView_ChatBox)).getLastLoadedUrl());
	}

	// the market is open on weekdays from 9:00 to 16:59
	@Test
	public void marketHoursRule() throws Exception {
		Method isMarketOpen = MainActivity.class.getDeclaredMethod("isMarketOpen");
		isMarketOpen.setAccessible(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		TimeZone zone = TimeZone.getDefault();
		try {
			for (int offset = -12; offset <= 14; offset++) {
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
				Calendar now = Calendar.getInstance();
				int day = now.get(Calendar.DAY_OF_WEEK);
				int hour = now.get(Calendar.HOUR_OF_DAY);
				boolean open = day != Calendar.SATURDAY && day != Calendar.SUNDAY && hour >= 9 && hour <= 16;
				assertEquals("GMT" + offset, open, isMarketOpen.invoke(main));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
