package hk.com.renlanex.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PlayBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.AdServer;
import standin.AppBackend;
import testsupport.Wait;

// The app's start (README): starts the stand-in servers of stubs/, points the settings at them, launches the
// launcher activity HomePage under Robolectric doing the device's part only, waits until the home screen's
// server thread has posted its work, and prints what the screen shows. Its name keeps it out of a plain mvn test.
@RunWith(RobolectricTestRunner.class)
public class StartHomePage {

	@Test
	public void start() throws Exception {
		AppBackend backend = new AppBackend(new File("stubs/data")).start();
		AdServer adServer = AdServer.start();
		System.setProperty("app.info.url", backend.url("/testing/link_new.txt"));
		System.setProperty("app.backup.url", backend.url("/testing/link_backup.txt"));
		System.setProperty("adsdk.server", adServer.baseUrl());
		StandIns.device(new PlayBillingService());

		HomePage home = StandIns.home();
		Wait.until("the ad SDK's interstitial", () -> !ShadowLog.getLogsForTag("PingStart").isEmpty()
				&& ShadowLog.getLogsForTag("PingStart").get(ShadowLog.getLogsForTag("PingStart").size() - 1).msg.startsWith("Inter"));

		System.out.println("== Home screen ==");
		print(home.getWindow().getDecorView());
		System.out.println("== Dialogs ==");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				System.out.println(shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		System.out.println("== Toasts ==");
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println((String) ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
		System.out.println("== The ad SDK ==");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PingStart")) {
			System.out.println(item.msg.trim());
		}
		System.out.println("== Web service calls the back end received ==");
		for (String request : backend.requests) {
			System.out.println(request);
		}
	}

	// the visible texts, a switch's state, and an icon's word
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof CompoundButton) {
			System.out.println((((CompoundButton) view).isChecked() ? "[on] " : "[off] ") + ((TextView) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			System.out.println("[" + view.getContentDescription() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
