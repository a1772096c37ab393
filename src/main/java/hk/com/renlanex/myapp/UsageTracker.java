package hk.com.renlanex.myapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Keeps the user's settings and the app's use in the app's SharedPreferences
public class UsageTracker {

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	}

	public static String getPref(Context context, String key)
	{
		return prefs(context).getString(key, "F");
	}

	public static void putPref(Context context, String key, String value)
	{
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getAlertSetting(Context context)
	{
		AppConfig.alertSetting = prefs(context).getString("AlertSetting", "T");
		return AppConfig.alertSetting;
	}

	public static void setAlertSetting(Context context, String value)
	{
		putPref(context, "AlertSetting", value);
		AppConfig.alertSetting = value;
	}

	public static String getSoundSetting(Context context)
	{
		AppConfig.soundSetting = prefs(context).getString("SoundSetting", "T");
		return AppConfig.soundSetting;
	}

	public static void setSoundSetting(Context context, String value)
	{
		putPref(context, "SoundSetting", value);
		AppConfig.soundSetting = value;
	}

	public static void recordClickDate(Context context)
	{
		putPref(context, "ClickDate", today());
	}

	// counts the distinct days the app was opened
	public static void recordDailyUse(Context context)
	{
		SharedPreferences sp = prefs(context);
		int days = sp.getInt("DayUsed", 0);
		if(!today().equals(sp.getString("LastUseDate", "")))
		{
			days++;
			sp.edit().putInt("DayUsed", days).putString("LastUseDate", today()).commit();
		}
		AppConfig.serverDayUsed = days;
	}

	private static String today()
	{
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
