package hk.com.renlanex.myapp;

import android.os.PowerManager;

import com.facebook.ads.AdView;

import java.util.ArrayList;

// The app's settings: what the server info file sends, the screens' texts and the state the screens share
public class AppConfig {
	public static String appName = "myapp2";
	public static String primaryServerUrl = System.getProperty("app.info.url", "http://www.app-data.example/testing/link_new.txt");
	public static String backupServerUrl = System.getProperty("app.backup.url", "http://www.app-data.example/testing/link_backup.txt");

	// from the server info file
	public static String webServiceUrl = "";
	public static String serverVersion = "";
	public static int serverVersionCode = 0;
	public static int refreshIntervalMs = 10000;
	public static int maxWatchItems = 50;
	public static int trialDayCount = 0;
	public static int maxFreeWatchItems = 5;
	public static String accountCode = "";
	public static String billingKey = "";
	public static String adMobHomeBannerId = "";
	public static String adMobListBannerId = "";
	public static String adMobChartBannerId = "";
	public static String adMobIntAdsId = "";
	public static String chartMinUrl = "";
	public static String chartDailyUrl = "";
	public static String chartNewsUrl = "";
	public static String publicMessage = "";
	public static String chatBoxLink = "";
	public static int adLoopMinutes = 0;
	public static String[] amountOptions = {"選擇金額"};
	public static String fbPlacementIdFirst = "";
	public static String fbPlacementId = "";
	public static String fbIntAdsId = "";
	public static String usStockPackage = "";
	public static String fxQuotePackage = "";
	public static String intAdsShowPage = "";
	public static String adNetworks = "";
	public static String saId = "";
	public static String pingStartAppId = "";
	public static String pingStartSlotId = "";
	public static String psIntAdsId = "";
	public static String privacyPageUrl = "";

	// state the screens share
	public static String serverCounter = "0";
	public static int serverDayUsed = 0;
	public static boolean trialAllowed = false;
	public static boolean trialExpired = false;
	public static String alertSetting = "T";
	public static String soundSetting = "T";
	public static String selectedCategory = "";
	public static String intervalUnit = "Min";
	public static String quoteUrl = "";
	public static String selectedStockCode = "";
	public static String pendingPurchaseToken = "";
	public static int aoTipClickCount = 0;
	public static boolean exitConfirmed = false;
	public static PowerManager.WakeLock wakeLock;
	public static ArrayList<AdView> adViews = new ArrayList<AdView>();

	// texts the screens show
	public static String thanksMessage = "多謝您支持本 APP！";
	public static String trialExpiredMessage = "免費版只顯示首 xxxx 隻股票，升級正式版可看全部。";
	public static String upgradeButtonText = "升級正式版";
	public static String openingAuctionTip = "開市前競價時段 (AO) 出現異動的股票。";
	public static String unusualVolumeTip = "成交量突然大增、正在爆發的股票。";
	public static String surgeVolumeTip = "成交量開始增加、準備爆發的股票。";
	public static String pullbackTip = "由高位回落、大戶可能正在收貨的股票。";
	public static String newHighTip = "股價即時創出52週新高的股票。";
	public static String acquisitionTip = "市值細小、可能成為殼股的股票。";
	public static String updateMessage = "新版本 xxxx 已經推出，請立即更新。";
	public static String ratingMessage = "如果您喜歡這個 APP，請幫忙評分，多謝！";
	public static String soundOnLabel = "提示聲音已開啟";
	public static String soundOffLabel = "提示聲音已關閉";
}
