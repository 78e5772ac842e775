/*
 * Static fields, so one set of texts is shared by the whole process; each stays null until it is
 * first assigned.
 */
package com.dallania.sdkbridge.privacy;

import org.json.JSONArray;

/**
 * The privacy dialog's texts and assets, as the last successful parseConfig left them.
 */
public class DialogInfo {
    public static String dialogTitle;
    public static String dialogDesc;
    public static String exitButton;
    public static String cancelButton;
    public static String agreeButton;
    public static String disagreeButton;
    public static JSONArray privacyJson;
}
