package hk.com.renlanex.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;

import hk.com.renlanex.myapp2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AppBackend;
import testsupport.Wait;

// Test support: the back end's replacement on stubs/data (or on a copy that a test changes), the device's
// billing service, and the home screen started as the launcher starts it
public class StandIns {
	static AppBackend shared;

	static AppBackend backend() throws IOException {
		if (shared == null) {
			shared = new AppBackend(new File("stubs/data")).start();
		}
		return use(shared);
	}

	static AppBackend backendOnCopy(File dir) throws IOException {
		for (File file : new File("stubs/data").listFiles()) {
			Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
		}
		return use(new AppBackend(dir).start());
	}

	// points the app at the back end, with the state of a new process
	static AppBackend use(AppBackend backend) {
		backend.requests.clear();
		AppConfig.primaryServerUrl = backend.url("/testing/link_new.txt");
		AppConfig.backupServerUrl = backend.url("/testing/link_backup.txt");
		System.setProperty("adsdk.server", backend.url(""));
		AppConfig.webServiceUrl = "";
		AppConfig.adMobListBannerId = "";
		AppConfig.serverVersion = "";
		AppConfig.trialAllowed = false;
		AppConfig.trialExpired = false;
		AppConfig.aoTipClickCount = 0;
		return backend;
	}

	// the device's part: its id, its notification sound, and the billing service that binding to the Play Store reaches
	static void device(IInAppBillingService.Stub billing) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
	}

	// whether the back end received a log with this part
	static boolean logged(AppBackend backend, String part) {
		for (String request : backend.requests.toArray(new String[0])) {
			if (request.startsWith("InsertLog_App_2?") && request.contains(part)) {
				return true;
			}
		}
		return false;
	}

	// the running threads whose code is this screen's own (its inner classes)
	static List<Thread> threads(Class<?> screen) {
		List<Thread> threads = new ArrayList<Thread>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(screen.getName() + "$")) {
					threads.add(thread);
					return;
				}
			}
		});
		return threads;
	}

	// the threads of this screen's own code that an action starts
	static List<Thread> threadsStartedBy(Class<?> screen, Runnable action) {
		List<Thread> before = threads(screen);
		action.run();
		List<Thread> started = new ArrayList<Thread>();
		Wait.until("a thread of " + screen.getSimpleName(), () -> {
			started.addAll(threads(screen));
			started.removeAll(before);
			return !started.isEmpty();
		});
		return started;
	}

	// a dialog button's click reaches its listener through the main looper
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// starts the launcher activity and waits until its server thread's work is done
	static HomePage home() {
		ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
		LinearLayout adContainer = (LinearLayout) controller.get().findViewById(R.id.AdContainer);
		Wait.until("the home screen's banner", () -> adContainer.getChildCount() > 0);
		Wait.until("the purchase check", () -> ShadowToast.showedToast("<正式版> 並未啟用 !") || ShadowToast.showedToast("<正式版> 已啟用 !"));
		return controller.get();
	}
}
