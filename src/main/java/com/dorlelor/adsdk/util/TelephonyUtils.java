package com.dorlelor.adsdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    /**
     * The network operator's MCC followed by its MNC, or "" when there is none.
     */
    public static String getOperatorCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getNetworkOperator();
        return code == null ? "" : code;
    }
}
