/*
 * Talks to a configurable web service over HTTP GET. It reports usage events, fetches text records
 * and login checks, and loads a line-based key/value configuration into static fields of
 * AppConfig. Every other request builds its URL from AppConfig.webServiceUrl, and in this file
 * only loadServerInfo and loadServerInfoLegacy assign that value. The event senders and fetchers
 * identify the device with getDeviceModel and getAndroidId, and the fetchers pick one segment out
 * of each reply by its marker text. Each method opens its own DefaultHttpClient, and network
 * failures are caught and logged rather than thrown.
 */
package hk.com.renlanex.myapp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ServerClient {

    String soapNamespace = "http://www.webserviceX.NET/";
    private String convertWeightUrl = "http://www.webservicex.net/ConvertWeight.asmx";

    a.a.a.d popupListener = null;
    a.a.a.d secondaryListener = null;

    /**
     * Reports a login event. The query carries n1 as the device model, n3 as the Android ID, n4 as
     * a fixed version string and n5 as AppConfig.serverDayUsed. The reply is not read, and any
     * failure ends up only in the log.
     */
    public void sendLoginLog(Context context) {
        try {
            Log.d("SubmitLogin 1 : ", "Step 1");
            String inputPara1 = getDeviceModel();
            Log.d("MobileModel : ", inputPara1);
            String inputPara2 = getAndroidId(context);
            Log.d("EMail : ", inputPara2);
            // The event name depends on AppConfig.trialExpired, so the same call is reported as
            // "Login_BuyVersion" once that flag is set.
            String inputPara3 = AppConfig.trialExpired ? "Login_BuyVersion":"Login";
            // Spaces in the model and ID become underscores before trim, so "Maker M1" is sent as
            // "Maker_M1". The other values go into the query unchanged.
            String url3 = AppConfig.webServiceUrl + "/InsertLog_App_2?n1=" + inputPara1.replace(" ", "_").trim() + "&n2=" + inputPara3 + "&n3=" + inputPara2.replace(" ", "_").trim() + "&n4=1.0.0.37&n5=" + AppConfig.serverDayUsed;
            Log.d("Constant.UrlLink : ", AppConfig.webServiceUrl);
            Log.d("url3 : ", url3);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url3);
            // The response is ignored. The shutdown on the next line releases this client's
            // connections, but it is skipped if execute throws.
            httpClient.execute(httpGet);
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.d("Exception  : ", e.toString());
        }
    }

    /**
     * Same request shape as sendLoginLog, except that n2 is fixed to "ClickAd".
     */
    public void sendClickAdLog(Context context) {
        try {
            String inputPara1 = getDeviceModel();
            Log.d("MobileModel : ", inputPara1);
            String inputPara2 = getAndroidId(context);
            Log.d("EMail : ", inputPara2);
            String inputPara3 = "ClickAd";
            String url3 = AppConfig.webServiceUrl + "/InsertLog_App_2?n1=" + inputPara1.replace(" ", "_").trim() + "&n2=" + inputPara3 + "&n3=" + inputPara2.replace(" ", "_").trim() + "&n4=1.0.0.37&n5=" + AppConfig.serverDayUsed;
            Log.d("Constant.UrlLink : ", AppConfig.webServiceUrl);
            Log.d("url3 : ", url3);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url3);
            httpClient.execute(httpGet);
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.d("Exception  : ", e.toString());
        }
    }

    /**
     * Same request shape as sendLoginLog, except that n2 is fixed to "ClickAd_FB".
     */
    public void sendClickAdFbLog(Context context) {
        try {
            String inputPara1 = getDeviceModel();
            Log.d("MobileModel : ", inputPara1);
            String inputPara2 = getAndroidId(context);
            Log.d("EMail : ", inputPara2);
            String inputPara3 = "ClickAd_FB";
            String url3 = AppConfig.webServiceUrl + "/InsertLog_App_2?n1=" + inputPara1.replace(" ", "_").trim() + "&n2=" + inputPara3 + "&n3=" + inputPara2.replace(" ", "_").trim() + "&n4=1.0.0.37&n5=" + AppConfig.serverDayUsed;
            Log.d("Constant.UrlLink : ", AppConfig.webServiceUrl);
            Log.d("url3 : ", url3);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url3);
            httpClient.execute(httpGet);
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.d("Exception  : ", e.toString());
        }
    }

    /**
     * Here n4 carries userInfo, with spaces turned into underscores, in place of the fixed version
     * string. A null userInfo throws inside the try and is only logged.
     */
    public void sendInAppPurchaseLog(Context context, String userInfo) {
        try {
            String inputPara1 = getDeviceModel();
            Log.d("MobileModel : ", inputPara1);
            String inputPara2 = getAndroidId(context);
            Log.d("EMail : ", inputPara2);
            String inputPara3 = "InAppPurchase";
            String url3 = AppConfig.webServiceUrl + "/InsertLog_App_2?n1=" + inputPara1.replace(" ", "_").trim() + "&n2=" + inputPara3 + "&n3=" + inputPara2.replace(" ", "_").trim() + "&n4=" + userInfo.replace(" ", "_").trim() + "&n5=" + AppConfig.serverDayUsed;
            Log.d("Constant.UrlLink : ", AppConfig.webServiceUrl);
            Log.d("url3 : ", url3);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url3);
            httpClient.execute(httpGet);
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.d("Exception  : ", e.toString());
        }
    }

    /**
     * Asks GetData_ST2_enc for record idx of this app and returns the Base64-decoded message body.
     * The reply is split on the literal "~##~", and the last segment containing "MessageBody:"
     * wins, with that marker removed. For example, "Code:1~##~MessageBody:X" gives X before
     * decoding, and with no such segment the empty result is decoded.
     */
    public String fetchData(String idx) {
        String result;
        try {
            String url2 = AppConfig.webServiceUrl +  "/GetData_ST2_enc?idx=" + idx + "&idx2=" + AppConfig.appName;
            Log.d("Constant.UrlLink : ", AppConfig.webServiceUrl);
            Log.d("url2 : ", url2);
            HttpClient httpClient2 = new DefaultHttpClient();
            HttpGet httpGet2 = new HttpGet(url2);
            HttpResponse httpResponse = httpClient2.execute(httpGet2);
            // EntityUtils.toString reads the whole body into one string before any splitting.
            String returnFromWc = EntityUtils.toString(httpResponse.getEntity());
            result = "";
            // Pattern.quote makes the separator match literally rather than as a regex.
            String[] userInfoParse = returnFromWc.split(Pattern.quote("~##~"));
            for (String inputLine : userInfoParse) {
                Log.d("Debug", inputLine);
                if (inputLine.contains("MessageBody:")) {
                    inputLine = inputLine.replace("MessageBody:", "");
                    result = inputLine;
                }
            }
            // Malformed Base64 makes Base64.decode throw an IllegalArgumentException, which lands
            // in the catch below. On any failure the exception text itself is returned, so an
            // error cannot be told from data by its type.
            result = AesCrypto.decodeBase64(result);
        } catch (Exception e) {
            Log.d("Expection2", e.toString());
            result = e.toString();
        }
        return result;
    }

    /**
     * Same request parsing and decoding as fetchData, but against GetData_ST2_Full_enc.
     */
    public String fetchFullData(String idx) {
        String result;
        try {
            String url2 = AppConfig.webServiceUrl + "/GetData_ST2_Full_enc?idx=" + idx + "&idx2=" + AppConfig.appName;
            Log.d("Constant.UrlLink : ", AppConfig.webServiceUrl);
            Log.d("url2 : ", url2);
            HttpClient httpClient2 = new DefaultHttpClient();
            HttpGet httpGet2 = new HttpGet(url2);
            HttpResponse httpResponse = httpClient2.execute(httpGet2);
            String returnFromWc = EntityUtils.toString(httpResponse.getEntity());
            result = "";
            String[] userInfoParse = returnFromWc.split(Pattern.quote("~##~"));
            for (String inputLine : userInfoParse) {
                Log.d("Debug", inputLine);
                if (inputLine.contains("MessageBody:")) {
                    inputLine = inputLine.replace("MessageBody:", "");
                    result = inputLine;
                }
            }
            result = AesCrypto.decodeBase64(result);
        } catch (Exception e) {
            Log.d("Expection2", e.toString());
            result = e.toString();
        }
        return result;
    }

    /**
     * Asks for this app's popup message and returns the last "MessageBody:" segment as raw text,
     * without Base64 decoding. The result is empty when no segment carries the marker, and it is
     * the exception text on failure.
     */
    public String fetchPopupMessage() {
        String result;
        try {
            String url2 = AppConfig.webServiceUrl + "/GetPopupMsg?idx=" + AppConfig.appName;
            Log.d("Constant.UrlLink : ", AppConfig.webServiceUrl);
            Log.d("url2 : ", url2);
            HttpClient httpClient2 = new DefaultHttpClient();
            HttpGet httpGet2 = new HttpGet(url2);
            HttpResponse httpResponse = httpClient2.execute(httpGet2);
            String returnFromWc = EntityUtils.toString(httpResponse.getEntity());
            result = "";
            String[] userInfoParse = returnFromWc.split(Pattern.quote("~##~"));
            for (String inputLine : userInfoParse) {
                Log.d("Debug", inputLine);
                if (inputLine.contains("MessageBody:")) {
                    inputLine = inputLine.replace("MessageBody:", "");
                    result = inputLine;
                }
            }
        } catch (Exception e) {
            Log.d("Expection2", e.toString());
            result = e.toString();
        }
        return result;
    }

    /**
     * Sends this device's Android ID and the app name to CheckExceptionList. It returns the last
     * "MessageBody:" segment undecoded, or the exception text on failure.
     */
    public String checkExceptionList(Context context) {
        String result;
        try {
            String inputPara2 = getAndroidId(context);
            String url2 = AppConfig.webServiceUrl + "/CheckExceptionList?idx=" + inputPara2 + "&idx2=" + AppConfig.appName;
            Log.d("Constant.UrlLink : ", AppConfig.webServiceUrl);
            Log.d("url2 : ", url2);
            HttpClient httpClient2 = new DefaultHttpClient();
            HttpGet httpGet2 = new HttpGet(url2);
            HttpResponse httpResponse = httpClient2.execute(httpGet2);
            String returnFromWc = EntityUtils.toString(httpResponse.getEntity());
            result = "";
            String[] userInfoParse = returnFromWc.split(Pattern.quote("~##~"));
            for (String inputLine : userInfoParse) {
                Log.d("Debug", inputLine);
                if (inputLine.contains("MessageBody:")) {
                    inputLine = inputLine.replace("MessageBody:", "");
                    result = inputLine;
                }
            }
        } catch (Exception e) {
            Log.d("Expection2", e.toString());
            result = e.toString();
        }
        return result;
    }

    /**
     * Checks a login by sending the Android ID, AppConfig.pendingPurchaseToken, the fixed version
     * string and the two caller strings as n1 to n5. It returns the text inside the reply's string
     * element, or the exception text on failure.
     */
    public String checkLoginApp(Context context, String tempStringU, String tempStringAC) {
        String result;
        try {
            String inputPara2 = getAndroidId(context);
            String inputPara3 = AppConfig.pendingPurchaseToken;
            String url2 = AppConfig.webServiceUrl + "/CheckLogin_App?n1=" + inputPara2 + "&n2=" + inputPara3 + "&n3=1.0.0.37&n4=" + tempStringU  + "&n5=" + tempStringAC;
            HttpClient httpClient2 = new DefaultHttpClient();
            HttpGet httpGet2 = new HttpGet(url2);
            HttpResponse httpResponse = httpClient2.execute(httpGet2);
            String returnFromWc = EntityUtils.toString(httpResponse.getEntity());
            result = "";
            // the XML reply is split after the opening <string ...Service1"> tag
            String[] userInfoParse = returnFromWc.split("\\Service1\">");
            for (String inputLine : userInfoParse) {
                Log.d("Debug", inputLine);
                if (inputLine.contains("string")) {
                    inputLine = inputLine.replace("</string>", "");
                    result = inputLine;
                }
            }
            Log.d("RtnResult : ", result);
        } catch (Exception e) {
            Log.d("Expection2", e.toString());
            result = e.toString();
        }
        return result;
    }

    /**
     * Downloads the configuration at AppConfig.primaryServerUrl and copies each recognised
     * "Key:value" line into AppConfig. Each line is checked against every key independently, and
     * unknown lines are skipped. Key prefixes do not overlap; for example, "VersionCode:" does not
     * start with "Version:" and "AdMob_IntAds:" does not start with "AdMob:". A later line for the
     * same key overwrites the earlier one.
     */
    public void loadServerInfo() {
        String tempString = "";
        try {
            String url = AppConfig.primaryServerUrl;
            HttpParams httpParams = new BasicHttpParams();
            // Sets HTTP/1.1, a BIG5 content charset, and default User-Agent, Accept and
            // Accept-Language headers that go out with every request this client makes.
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "BIG5");
            List<BasicHeader> headerList = new ArrayList<BasicHeader>();
            headerList.add(new BasicHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:19.0) Gecko/20100101 Firefox/19.0"));
            headerList.add(new BasicHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
            headerList.add(new BasicHeader("Accept-Language", "zh-tw,zh;q=0.8,en-us;q=0.5,en;q=0.3"));
            httpParams.setParameter("http.default-headers", headerList);
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpGet httpPost = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpPost);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String inputLine;
            Calendar mcal = Calendar.getInstance();
            // The weekday is read once, before parsing, and decides the AdMob rotation below.
            // tempStringNameBack starts at "F", which means fixed order unless a Rotate line
            // changes it.
            int dayOfWeek=mcal.get(Calendar.DAY_OF_WEEK);
            String tempStringNameBack = "F";
            try {
                // A NumberFormatException from any Integer.parseInt below is not an IOException,
                // so it skips the inner catch and ends the read at that line. It reaches the outer
                // catch, while fields set by earlier lines keep their new values.
                while ((inputLine = in.readLine()) != null) {
                    if (inputLine.startsWith("Link:")) {
                        tempString = inputLine.replace("Link:", "");
                        // A value containing ".asmx" is taken as a plain URL, and anything else is
                        // decrypted with the app name as seed. AesCrypto.decrypt returns an empty
                        // string on failure, and that empty string then becomes the service URL.
                        if (tempString.contains(".asmx")) {
                            AppConfig.webServiceUrl = tempString;
                        } else {
                            AppConfig.webServiceUrl = AesCrypto.decrypt(AppConfig.appName, tempString);
                        }
                    }
                    if (inputLine.startsWith("Version:")) {
                        // After a failed load this field reads "Error", even if a Version line was
                        // seen earlier.
                        AppConfig.serverVersion = inputLine.replace("Version:", "");
                    }

                    if (inputLine.startsWith("VersionCode:")) {
                        tempString = inputLine.replace("VersionCode:", "");
                        AppConfig.serverVersionCode = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("Sleep:")) {
                        tempString = inputLine.replace("Sleep:", "");
                        AppConfig.refreshIntervalMs = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("Depth:")) {
                        tempString = inputLine.replace("Depth:", "");
                        AppConfig.maxWatchItems = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("TrailDay:")) {
                        tempString = inputLine.replace("TrailDay:", "");
                        AppConfig.trialDayCount = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("TrailEndDepth:")) {
                        tempString = inputLine.replace("TrailEndDepth:", "");
                        AppConfig.maxFreeWatchItems = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("Rotate:")) {
                        // Rotate affects only AdMob lines read after it, because the flag is
                        // consulted when the AdMob line is parsed. A value beginning with "F"
                        // keeps the fixed order.
                        tempStringNameBack = inputLine.replace("Rotate:", "");
                    }

                    if (inputLine.startsWith("SkuItem:")) {
                        AppConfig.accountCode = inputLine.replace("SkuItem:", "");
                    }
                    if (inputLine.startsWith("PublicKey:")) {
                        AppConfig.billingKey = inputLine.replace("PublicKey:", "");
                    }
                    if (inputLine.startsWith("AdMob:")) {
                        tempString = inputLine.replace("AdMob:", "");
                        String[] tempStringArray = tempString.split(Pattern.quote(","));
                        int tempStringCounter = 0;
                        for (String tempStringLine : tempStringArray) {
                            // Entries of 10 characters or fewer are skipped without advancing the
                            // counter, so for "x,AAAAAAAAAAA,BBBBBBBBBBB" the first kept entry is
                            // index 0. Indices past 2 assign nothing.
                            if (tempStringLine.length() > 10) {
                                if (tempStringNameBack.startsWith("F")) {
                                if (tempStringCounter == 0) {
                                    AppConfig.adMobHomeBannerId = tempStringLine;
                                } else if (tempStringCounter == 1) {
                                    AppConfig.adMobListBannerId = tempStringLine;
                                } else if (tempStringCounter == 2) {
                                    AppConfig.adMobChartBannerId = tempStringLine;
                                }
                                } else {
                                    // with rotation on, the order of the three ad units shifts with the weekday
                                    if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.WEDNESDAY || dayOfWeek == Calendar.SATURDAY) {
                                        // The rotation maps kept indices to the home, list and
                                        // chart slots. Sunday, Wednesday and Saturday use 0,1,2;
                                        // Monday and Thursday use 1,2,0; Tuesday and Friday use
                                        // 2,0,1. For example, on a Monday the entries A,B,C give
                                        // home B, list C and chart A.
                                        if (tempStringCounter == 0) {
                                            AppConfig.adMobHomeBannerId = tempStringLine;
                                        } else if (tempStringCounter == 1) {
                                            AppConfig.adMobListBannerId = tempStringLine;
                                        } else if (tempStringCounter == 2) {
                                            AppConfig.adMobChartBannerId = tempStringLine;
                                        }
                                    }
                                    if (dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.THURSDAY) {
                                        if (tempStringCounter == 1) {
                                            AppConfig.adMobHomeBannerId = tempStringLine;
                                        } else if (tempStringCounter == 2) {
                                            AppConfig.adMobListBannerId = tempStringLine;
                                        } else if (tempStringCounter == 0) {
                                            AppConfig.adMobChartBannerId = tempStringLine;
                                        }
                                    }
                                    if (dayOfWeek == Calendar.TUESDAY || dayOfWeek == Calendar.FRIDAY) {
                                        if (tempStringCounter == 2) {
                                            AppConfig.adMobHomeBannerId = tempStringLine;
                                        } else if (tempStringCounter == 0) {
                                            AppConfig.adMobListBannerId = tempStringLine;
                                        } else if (tempStringCounter == 1) {
                                            AppConfig.adMobChartBannerId = tempStringLine;
                                        }
                                    }
                                }
                                tempStringCounter++;
                            }
                        }
                    }
                    if (inputLine.startsWith("AdMob_IntAds:")) {
                        tempString = inputLine.replace("AdMob_IntAds:", "");
                        AppConfig.adMobIntAdsId = tempString;
                    }
                    if (inputLine.startsWith("Chart_Min:")) {
                        AppConfig.chartMinUrl = inputLine.replace("Chart_Min:", "");
                    }
                    if (inputLine.startsWith("Chart_Daily:")) {
                        AppConfig.chartDailyUrl = inputLine.replace("Chart_Daily:", "");
                    }
                    if (inputLine.startsWith("Chart_News:")) {
                        AppConfig.chartNewsUrl = inputLine.replace("Chart_News:", "");
                    }
                    if (inputLine.startsWith("Public_Message:")) {
                        AppConfig.publicMessage = inputLine.replace("Public_Message:", "");
                    }
                    if (inputLine.startsWith("ChatBox_Link:")) {
                        AppConfig.chatBoxLink = inputLine.replace("ChatBox_Link:", "");
                    }
                    if (inputLine.startsWith("AdLoop_Min:")) {
                        tempString = inputLine.replace("AdLoop_Min:", "");
                        AppConfig.adLoopMinutes = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("DonateItem:")) {
                        tempString = inputLine.replace("DonateItem:", "");
                        // A fixed label entry is prepended, so index 0 of amountOptions is that
                        // label and the server's amounts follow. For example, "10,50" becomes the
                        // label, "10", "50".
                        AppConfig.amountOptions = ("選擇金額," + tempString).split(",");
                    }
                    if (inputLine.startsWith("FB_Ads:")) {
                        tempString = inputLine.replace("FB_Ads:", "");
                        String[] tempStringArray = tempString.split(Pattern.quote(","));
                        // Takes the first and the last comma-separated entry. With a single entry,
                        // both fields get the same value.
                        AppConfig.fbPlacementIdFirst = tempStringArray[0];
                        AppConfig.fbPlacementId = tempStringArray[tempStringArray.length - 1];
                    }
                    if (inputLine.startsWith("FB_IntAds:")) {
                        tempString = inputLine.replace("FB_IntAds:", "");
                        AppConfig.fbIntAdsId = tempString;
                    }
                    if (inputLine.startsWith("US_AppID:")) {
                        AppConfig.usStockPackage = inputLine.replace("US_AppID:", "");
                    }
                    if (inputLine.startsWith("FX_AppID:")) {
                        AppConfig.fxQuotePackage = inputLine.replace("FX_AppID:", "");
                    }
                    if (inputLine.startsWith("IntAds_ShowPage:")) {
                        AppConfig.intAdsShowPage = inputLine.replace("IntAds_ShowPage:", "");
                    }
                    if (inputLine.startsWith("AdsNetwork:")) {
                        AppConfig.adNetworks = inputLine.replace("AdsNetwork:", "");
                    }
                    if (inputLine.startsWith("SA_ID:")) {
                        AppConfig.saId = inputLine.replace("SA_ID:", "");
                    }
                    if (inputLine.startsWith("PS_ID:")) {
                        AppConfig.pingStartAppId = inputLine.replace("PS_ID:", "");
                    }
                    if (inputLine.startsWith("PS_BanAds:")) {
                        AppConfig.pingStartSlotId = inputLine.replace("PS_BanAds:", "");
                    }
                    if (inputLine.startsWith("PS_IntAds:")) {
                        AppConfig.psIntAdsId = inputLine.replace("PS_IntAds:", "");
                    }
                    if (inputLine.startsWith("PrivacyPage:")) {
                        AppConfig.privacyPageUrl = inputLine.replace("PrivacyPage:", "");
                    }
                }

            } catch (IOException e) {
                Log.d("GetAllInfo Error :", e.toString());
                AppConfig.serverVersion = "Error";
            }
            // Reached only when the read loop ends normally or with an IOException. Any other
            // exception jumps past it to the outer catch.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.d("Expection2", e.toString());
            AppConfig.serverVersion = "Error";
        }
    }

    /**
     * Fallback loader for AppConfig.backupServerUrl, using a client with default parameters and no
     * custom headers. It recognises only the keys from Link to DonateItem that loadServerInfo also
     * handles, applied with the same rules. Fields for keys such as FB_Ads, PublicKey or
     * PrivacyPage keep whatever value they had.
     */
    public void loadServerInfoLegacy() {
        String tempString = "";
        try {
            String url = AppConfig.backupServerUrl;
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse responseGet = client.execute(get);
            BufferedReader in = new BufferedReader(new InputStreamReader(responseGet.getEntity().getContent()));
            String inputLine;
            Calendar mcal = Calendar.getInstance();
            int dayOfWeek=mcal.get(Calendar.DAY_OF_WEEK);
            String tempStringNameBack = "F";
            try {
                while ((inputLine = in.readLine()) != null) {
                    if (inputLine.startsWith("Link:")) {
                        tempString = inputLine.replace("Link:", "");
                        // Unlike in loadServerInfo, the Link value always goes through
                        // AesCrypto.decrypt, with no plain-URL case. A failed decryption stores an
                        // empty string.
                        AppConfig.webServiceUrl = AesCrypto.decrypt(AppConfig.appName, tempString);
                    }
                    if (inputLine.startsWith("Version:")) {
                        AppConfig.serverVersion = inputLine.replace("Version:", "");
                    }
                    if (inputLine.startsWith("VersionCode:")) {
                        tempString = inputLine.replace("VersionCode:", "");
                        AppConfig.serverVersionCode = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("Sleep:")) {
                        tempString = inputLine.replace("Sleep:", "");
                        AppConfig.refreshIntervalMs = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("Depth:")) {
                        tempString = inputLine.replace("Depth:", "");
                        AppConfig.maxWatchItems = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("TrailDay:")) {
                        tempString = inputLine.replace("TrailDay:", "");
                        AppConfig.trialDayCount = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("TrailEndDepth:")) {
                        tempString = inputLine.replace("TrailEndDepth:", "");
                        AppConfig.maxFreeWatchItems = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("Rotate:")) {
                        tempStringNameBack = inputLine.replace("Rotate:", "");
                    }
                    if (inputLine.startsWith("AdMob:")) {
                        tempString = inputLine.replace("AdMob:", "");
                        String[] tempStringArray = tempString.split(Pattern.quote(","));
                        int tempStringCounter = 0;
                        for (String tempStringLine : tempStringArray) {
                            if (tempStringLine.length() > 10) {
                                if (tempStringNameBack.startsWith("F")) {
                                if (tempStringCounter == 0) {
                                    AppConfig.adMobHomeBannerId = tempStringLine;
                                } else if (tempStringCounter == 1) {
                                    AppConfig.adMobListBannerId = tempStringLine;
                                } else if (tempStringCounter == 2) {
                                    AppConfig.adMobChartBannerId = tempStringLine;
                                }
                                } else {
                                    // with rotation on, the order of the three ad units shifts with the weekday
                                    if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.WEDNESDAY || dayOfWeek == Calendar.SATURDAY) {
                                        if (tempStringCounter == 0) {
                                            AppConfig.adMobHomeBannerId = tempStringLine;
                                        } else if (tempStringCounter == 1) {
                                            AppConfig.adMobListBannerId = tempStringLine;
                                        } else if (tempStringCounter == 2) {
                                            AppConfig.adMobChartBannerId = tempStringLine;
                                        }
                                    }
                                    if (dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.THURSDAY) {
                                        if (tempStringCounter == 1) {
                                            AppConfig.adMobHomeBannerId = tempStringLine;
                                        } else if (tempStringCounter == 2) {
                                            AppConfig.adMobListBannerId = tempStringLine;
                                        } else if (tempStringCounter == 0) {
                                            AppConfig.adMobChartBannerId = tempStringLine;
                                        }
                                    }
                                    if (dayOfWeek == Calendar.TUESDAY || dayOfWeek == Calendar.FRIDAY) {
                                        if (tempStringCounter == 2) {
                                            AppConfig.adMobHomeBannerId = tempStringLine;
                                        } else if (tempStringCounter == 0) {
                                            AppConfig.adMobListBannerId = tempStringLine;
                                        } else if (tempStringCounter == 1) {
                                            AppConfig.adMobChartBannerId = tempStringLine;
                                        }
                                    }
                                }
                                tempStringCounter++;
                            }
                        }
                    }
                    if (inputLine.startsWith("Chart_Min:")) {
                        AppConfig.chartMinUrl = inputLine.replace("Chart_Min:", "");
                    }
                    if (inputLine.startsWith("Chart_Daily:")) {
                        AppConfig.chartDailyUrl = inputLine.replace("Chart_Daily:", "");
                    }
                    if (inputLine.startsWith("Chart_News:")) {
                        AppConfig.chartNewsUrl = inputLine.replace("Chart_News:", "");
                    }
                    if (inputLine.startsWith("Public_Message:")) {
                        AppConfig.publicMessage = inputLine.replace("Public_Message:", "");
                    }
                    if (inputLine.startsWith("ChatBox_Link:")) {
                        AppConfig.chatBoxLink = inputLine.replace("ChatBox_Link:", "");
                    }
                    if (inputLine.startsWith("AdLoop_Min:")) {
                        tempString = inputLine.replace("AdLoop_Min:", "");
                        AppConfig.adLoopMinutes = Integer.parseInt(tempString);
                    }
                    if (inputLine.startsWith("DonateItem:")) {
                        tempString = inputLine.replace("DonateItem:", "");
                        AppConfig.amountOptions = ("選擇金額," + tempString).split(",");
                    }
                }

            } catch (IOException e) {
                Log.d("GetAllInfo Error :", e.toString());
                AppConfig.serverVersion = "Error";
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.d("Expection2", e.toString());
            AppConfig.serverVersion = "Error";
        }
    }

    /**
     * Builds a display name from the build constants. If MODEL already starts with MANUFACTURER
     * (case-sensitive), only the capitalised model is used. A maker equal to HTC in any case gets
     * "HTC " plus the raw model. Otherwise the capitalised maker is prefixed, so maker "maker"
     * with model "Z9" gives "Maker Z9", and model "maker m1" gives "Maker M1".
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            return "HTC " + model;
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after any whitespace, and leaves all other
     * characters as they are. Non-letters do not clear the flag, so "4g phone" becomes "4G Phone".
     * Empty or null input is returned unchanged.
     */
    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] array = s.toCharArray();
        String tempString = "";
        boolean capitalizeNext = true;
        for (char c : array) {
            if (capitalizeNext && Character.isLetter(c)) {
                tempString += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            tempString += c;
        }
        return tempString;
    }

    /**
     * Reads the Android ID setting by its key. On any exception, such as a null context, the
     * fallback text is kept.
     */
    public String getAndroidId(Context context) {
        String id = "No AndroidID";
        try {
            id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            // keep the default value
        }
        return id;
    }
}
