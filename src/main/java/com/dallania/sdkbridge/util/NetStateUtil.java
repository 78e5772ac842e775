/*
 * Reports connectivity as one number, so callers can test for zero to see whether any network is
 * up.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtil {

    /**
     * 0 when no network is connected, else the active network's ConnectivityManager type plus
     * one (TYPE_MOBILE is 0).
     */
    public static int checkNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Adding one keeps 0 for no network: mobile, type 0, gives 1, and Wi-Fi, type 1, gives 2.
        return info.getType() + 1;
    }
}
