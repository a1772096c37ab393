package com.dorlelor.adsdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentLauncher {

    public static boolean openUri(Context context, String uri) {
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), uri);
    }

    public static boolean openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return start(context, intent, url);
    }

    private static boolean start(Context context, Intent intent, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
