/*
 * Gates debug and error output on one static switch that only ReadLogConfig sets, from the config
 * file's openLog key; nothing is logged before it runs.
 */
package com.dallania.sdkbridge.util;

import android.content.Context;

import com.dallania.sdkbridge.config.SdkConfig;

/**
 * Logging that the config's "openLog" switch turns on.
 */
public class LogUtil {

    private static boolean isOpenLog = false;

    public static boolean ReadLogConfig(Context context) {
        // Case is ignored, so "TRUE" also enables logging; an absent key reads as "" and disables
        // it.
        isOpenLog = SdkConfig.getInstance().preReadParam("openLog", context).equalsIgnoreCase("true");
        return isOpenLog;
    }

    public static void Log(String tag, String msg) {
        if (isOpenLog) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void LogError(String tag, String msg) {
        if (isOpenLog) {
            android.util.Log.e(tag, msg);
        }
    }
}
